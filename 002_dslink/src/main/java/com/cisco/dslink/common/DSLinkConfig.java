/*
 * Holds a DSLink's settings, fills them from command-line options and a properties file, then sets
 * up logging and writes the dslink.json descriptor. parseCommandLine applies the options first and
 * loads the properties file named by -e afterwards, so a key in that file replaces the value given
 * on the command line; it then calls initLogger. Subclasses add their own options, option handling
 * and property keys through the three abstract hooks, which getOptions, parseCommandLine and
 * loadPropFile call after the common ones. verify checks the name and broker URL and writes the
 * JSON file unless it exists, and generateDSLinkArgs turns the fields into the argument array
 * later handed to DSLinkFactory.start.
 */
package com.cisco.dslink.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.logging.log4j.Level;
import org.json.JSONObject;

/**
 * Fields start at the defaults below; name and className stay null until set, and verify,
 * generateDSLinkArgs and generateDSLinkJsonFile all throw on a null name.
 */
public abstract class DSLinkConfig implements IDSLinkConfig {

  // keys
  protected static final String dslinkNameKey = "dslink.name";
  /**
   * Keys read by loadPropBasic; a key absent from the file leaves its field at the current value.
   */
  protected static final String dslinkBrokerUrlKey = "dslink.broker.url";
  protected static final String dslinkNodesKey = "dslink.nodes";
  protected static final String dslinkTokenKey = "dslink.token";
  protected static final String dslinkKeyKey = "dslink.key";
  protected static final String dslinkJsonFileKey = "dslink.json";

  /**
   * Standard JVM proxy property names, copied into the system properties when the file gives a
   * host.
   */
  protected static final String httpProxyHostPropKey = "http.proxyHost";
  protected static final String httpProxyPortPropKey = "http.proxyPort";

  // default values
  protected static final String defaultBrokerUrl = "http://localhost:8100/conn";
  /**
   * Only stored here and returned by getConfigDir; the -c option replaces it.
   */
  protected static final String defaultConfigFolder = "/usr/local/dslink/conf";
  /**
   * A bare relative name, so the file lands in the process working directory unless -d or the
   * dslink.json key gives a path.
   */
  protected static final String defaultDslinkJsonFile = "dslink.json";
  protected static final String defaultLog4j2xmlName = "log4j2.xml";
  /**
   * Starting level for parseCommandLine, and the fixed default written into the log entry of
   * dslink.json whatever level is set later.
   */
  protected static final String defaultLogLevel = "info";

  // DSLink attributes
  private String name = null;
  private String brokerUrl = defaultBrokerUrl;
  private String nodes = null;
  private String token = null;
  private String key = null;
  private String log4j2xml = null;
  private String logLevel = defaultLogLevel;
  private String logFile = null;
  private String configDir = defaultConfigFolder;
  private String dslinkJsonFile = defaultDslinkJsonFile;
  private String className = null;
  /**
   * Last properties loaded; null when no file was given or the load failed.
   */
  private Properties properties = null;

  // virtual methods implemented by subclasses
  protected abstract void loadPropImpl(Properties prop) ;
  /**
   * Receives each parsed option whose short name is not a common one, with its value, or null for
   * a flag.
   */
  protected abstract void parseCmdOptionImpl(String opt, String value);
  /**
   * Called at the end of getOptions, which builds a new Options on every call, so this runs each
   * time help is printed or the command line is parsed.
   */
  protected abstract void addOptionsImpl(Options opts);

  // implementaions of public methods declared in IDSLinkConfig

  @Override
  public void setName(String name) {
    if (name == null || name.isEmpty()) throw new IllegalArgumentException("dslink name to set is null");
    this.name = name;
  }

  @Override
  public String getName() { return this.name; }

  @Override
  public void setBrokerUrl(String url) {
    if (url == null || url.isEmpty()) throw new IllegalArgumentException("broker url to set is null");
    this.brokerUrl = url;
  }

  @Override
  public String getBrokerUrl() { return this.brokerUrl; }

  @Override
  public void setToken(String token) {
    if (token == null || token.isEmpty()) throw new IllegalArgumentException("token to set is null");
    // Any token not exactly 48 characters long is rejected; both the token property and the -t
    // option go through this check.
    if (token.length() != 48) throw new IllegalArgumentException("token length must be 48");  // TODO: hard-coded
    this.token = token;
  }

  @Override
  public String getToken() { return this.token; }

  @Override
  public void setNodes(String nodes){
    if (nodes == null || nodes.isEmpty()) throw new IllegalArgumentException("nodes path to set is null");
    this.nodes = nodes;
  }

  @Override
  public String getNodes(){return nodes;}

  @Override
  public void setKey(String key) {
    if (key == null || key.isEmpty()) throw new IllegalArgumentException("key file path to set is null");
    this.key = key;
  }

  @Override
  public String getKey() { return this.key; }

  @Override
  public void setConfigDir(String dir) {
    if (dir == null || dir.isEmpty()) throw new IllegalArgumentException("config dir value to set is null");
    this.configDir = dir;
  }

  @Override
  public String getConfigDir() { return this.configDir; }

  @Override
  public void setDSLinkJsonFile(String fileName) {
    if (fileName == null || fileName.isEmpty()) throw new IllegalArgumentException("DSLink JSON file to set is null");
    this.dslinkJsonFile = fileName;
  }

  @Override
  public String getDSLinkJsonFile() {
    return this.dslinkJsonFile;
  }

  @Override
  public void setClassName(String className) {
    if (className == null || className.isEmpty()) throw new IllegalArgumentException("DSLink class name to set is null");
    this.className = className;
  }

  @Override
  public String getClassName() {
    return this.className;
  }

  @Override
  public void loadPropFile(String propFile) {
    // No file named means no change: the fields keep their command-line or default values and
    // properties keeps its old value.
    if (propFile == null || propFile.isEmpty()) return;

    // Cleared first so that a failed load leaves properties null; a missing or unreadable file
    // stops the start with its error instead of running on defaults.
    this.properties = null;
    try {
      this.properties = DSLinkConfigUtils.loadPropFile(propFile);
    } catch (Exception e) {
      // Wraps both the missing-file and the read errors from DSLinkConfigUtils, keeping their
      // message and cause.
      throw new IllegalArgumentException(e.getMessage(), e);
    }

    if (this.properties != null) {
      loadPropBasic(this.properties);
      loadPropImpl(this.properties);
    }

  }

  @Override
  public void setLogConfigFile(String log4j2xmlFile) {
    if (log4j2xmlFile != null && !log4j2xmlFile.isEmpty()) {
      DSLinkConfigUtils.setLogConfigFilePath(log4j2xmlFile);
    }
    this.log4j2xml = log4j2xmlFile;
  }

  @Override
  public String getLogConfigFile() { return this.log4j2xml; }

  @Override
  public void setLogLevel(String logLevel) {
    // A null level is ignored; an unknown name throws from parseLogLevel before the field changes.
    if (logLevel != null) {
      DSLinkConfigUtils.setRootLogLevel(logLevel);
      this.logLevel = logLevel;
    }
  }

  @Override
  public String getLogLevel() { return this.logLevel; }

  @Override
  public void setLogFile(String logFile) {
    // A null or empty path is passed on, where setLogFilePath ignores it, but is still stored.
    DSLinkConfigUtils.setLogFilePath(logFile);
    this.logFile = logFile;
  }

  @Override
  public String getLogFile() { return this.logFile; }

  @Override
  public void verify() {
    if (this.getName() == null) throw new IllegalArgumentException("DSLink name not initialized");
    if (this.getBrokerUrl() == null) throw new IllegalArgumentException("broker url not initialized");

    // generate the DSLink JSON file unless it already exists
    try {
      // Needs className set first, as DSLinkObject does in its constructor, or generation throws;
      // false keeps an existing file, and any error is printed and rethrown as
      // IllegalArgumentException.
      this.generateDSLinkJsonFile(false);
    }
    catch (Exception e) {
      e.printStackTrace();
      throw new IllegalArgumentException(String.format("generate DSLink JSON file: %s", e.getMessage()));
    }
  }

  @Override
  public String getVersion() {
    // Looks up /basic.properties through the subclass's class loader, so the result is null when
    // that resource has no version key.
    return DSLinkConfigUtils.getVersion(this.getClass());
  }

  /**
   * Trims each value; name, broker URL and token go through their setters and are checked, while
   * key and JSON file path are assigned as given, even when empty.
   */
  protected void loadPropBasic(Properties prop) {
    if (prop.containsKey(dslinkNameKey)) {
      this.setName(prop.getProperty(dslinkNameKey).trim());
    }

    if (prop.containsKey(dslinkBrokerUrlKey)) {
      this.setBrokerUrl(prop.getProperty(dslinkBrokerUrlKey).trim());
    }

    if (prop.containsKey(dslinkTokenKey)) {
      this.setToken(prop.getProperty(dslinkTokenKey).trim());
    }

    if (prop.containsKey(dslinkKeyKey)) {
      this.key = prop.getProperty(dslinkKeyKey).trim();
    }

    if (prop.containsKey(dslinkJsonFileKey)) {
      this.dslinkJsonFile = prop.getProperty(dslinkJsonFileKey).trim();
    }

    // HTTP proxy
    if (prop.containsKey(httpProxyHostPropKey)) {
      String httpProxyHost = prop.getProperty(httpProxyHostPropKey).trim();
      // These are JVM-wide system properties, so the proxy applies to every HTTP connection in the
      // process, not only to this link.
      System.setProperty(httpProxyHostPropKey, httpProxyHost);
      if (prop.containsKey(httpProxyPortPropKey)) {
        String httpProxyPort = prop.getProperty(httpProxyPortPropKey).trim();
        System.setProperty(httpProxyPortPropKey, httpProxyPort);
      }
    }
    else {
      // Without a proxy host in the file the JVM is told to use the operating system's proxy
      // settings instead.
      System.setProperty("java.net.useSystemProxies", "true");
    }

  }

  @Override
  public int parseCommandLine(String serviceName, String[] args) throws Exception {
    // The help title is serviceName when given, else the name already set; with neither, an
    // exception is thrown before any option is read.
    String menuName = null;
    if (serviceName != null && !serviceName.isEmpty()) {
      menuName = serviceName;
    }
    else {
      if (this.getName() == null || this.getName().isEmpty())
        throw new IllegalArgumentException("service name of menu is missing");

      // service name in menu is DSLink name
      menuName = this.getName();
    }

    // initialize
    BasicParser parser = new BasicParser();
    // Parses against a fresh option set that includes subclass options; an option not in that set
    // makes the parser throw.
    CommandLine cmd = parser.parse(this.getOptions(), args);

    String propFile = null;
    String logConfigFile = null;
    String logFile = null;
    // Starts from the current level, so without -l the root level stays at info or whatever was
    // set before.
    String logLevel = this.logLevel;

    // Options are handled in the order given; -h or -V returns 0 at once, but options before them
    // are already applied.
    Option[] opts = cmd.getOptions();
    for (Option opt: opts) {
      String option = opt.getOpt();
      String value = opt.getValue();
      if (option.equals("h")) {
        printOptionsHelpMenu(menuName);
        return 0;
      }
      else if (option.equals("V")) {
        System.out.println(getVersion());
        return 0;
      }
      else if (option.equals("c")) {
        // -c takes effect at once, while -e, -L, -l and -f are only collected here and acted on
        // after the loop.
        setConfigDir(value);
      }
      else if (option.equals("e")) {
        propFile = value;
      }
      else if (option.equals("L")) {
        logConfigFile = value;
      }
      else if (option.equals("N")) {
        // Assigned directly, without the empty check in setName.
        this.name = value;
      }
      else if (option.equals("b")) {
        this.setBrokerUrl(value);
      }
      else if (option.equals("n")) {
       this.nodes = value;
      }
      else if (option.equals("t")) {
        this.setToken(value);
      }
      else if (option.equals("k")) {
        this.key = value;
      }
      else if (option.equals("d")) {
        this.dslinkJsonFile = value;
      }
      else if (option.equals("l")) {
        logLevel = value;
      }
      else if (option.equals("f")) {
       logFile = value;
      }
      else {
        // Any other option, including those added by addOptionsImpl, goes to the subclass.
        parseCmdOptionImpl(option, value);
      }

    }// end for loop


    // load property file
    this.loadPropFile(propFile);

    // Runs after the property file load, so its keys have already replaced option values; logging
    // then uses the -L file, or else -f and -l.
    this.initLogger(logConfigFile, logFile, logLevel);

    // 1 means the options were applied, unlike the 0 returned after printing help or the version.
    return 1;
  }

  /**
   * Uses the name already set as the help title, so it throws when none is set.
   */
  public int parseCommandLine(String[] args) throws Exception {
    return this.parseCommandLine(null, args);
  }

  @Override
  public String[] generateDSLinkArgs() {
    List<String> argsList = new ArrayList<String>();
    // Name and broker URL are required, token and key are left out when null; e.g. name a, broker
    // u, default JSON file give --name a -b u -d dslink.json.
    if (this.name != null) {
      argsList.add("--name");
      argsList.add(this.name);
    }
    else {
      throw new IllegalArgumentException("DSLink name not initialized");
    }

    if (this.brokerUrl != null) {
      argsList.add("-b");
      argsList.add(this.brokerUrl);
    }
    else {
      throw new IllegalArgumentException("broker url not initialized");
    }

    if (this.token != null) {
      argsList.add("-t");
      argsList.add(this.token);
    }

    if (this.key != null) {
      argsList.add("-k");
      argsList.add(this.key);
    }

    if (this.dslinkJsonFile != null) {
      argsList.add("-d");
      argsList.add(this.dslinkJsonFile);
    }

    String[] args = new String[argsList.size()];
    return argsList.toArray(args);
  }

  @Override
  public void generateDSLinkJsonFile(boolean override) throws Exception {

    if (this.getDSLinkJsonFile() == null) throw new IllegalArgumentException("DSLink JSON file is null");
    if (this.getName() == null) throw new IllegalArgumentException("DSLink name is null");
    if (this.getClassName() == null) throw new IllegalArgumentException("DSLink class name is null");

    File file = new File(this.getDSLinkJsonFile());
    // An existing regular file is kept unless override is true; anything else at that path falls
    // through to the write below.
    if (file.exists() && file.isFile() && !override) return;

    // Creates missing parent folders; a bare file name has no parent and needs none.
    if (file.getParentFile() != null && !file.getParentFile().exists()) {
      boolean result = file.getParentFile().mkdirs();
      if (!result) {
        throw new IllegalArgumentException(String.format("failed to create directory %s", file.getParent()));
      }
    }

    JSONObject json = new JSONObject();
    JSONObject configsJson = new JSONObject();

    JSONObject nameJson = new JSONObject();
    nameJson.put("type", "string");
    nameJson.put("default", this.getName());
    configsJson.put("name", nameJson);

    JSONObject brokerJson = new JSONObject();
    // broker and token get a type but no default, so the file carries neither the URL nor the
    // token.
    brokerJson.put("type","url");
    configsJson.put("broker",brokerJson);

    JSONObject tokenJson = new JSONObject();
    tokenJson.put("type", "string");
    configsJson.put("token", tokenJson);

    JSONObject nodesJson = new JSONObject();
    nodesJson.put("type", "path");
    String defaultNodes = null;
    // Without nodes set the entry defaults to nodes.json, and the key entry below to .key in the
    // same way.
    if(this.getNodes() == null) {
      defaultNodes = "nodes.json";
    } else {
      defaultNodes = this.getNodes();
    }
    nodesJson.put("default", defaultNodes);
    configsJson.put("nodes", nodesJson);

    JSONObject keyJson = new JSONObject();
    keyJson.put("type", "path");
    String defaultKey = null;
    if(this.getKey() == null) {
      defaultKey = ".key";
    } else {
      defaultKey = this.getKey();
    }
    keyJson.put("default", defaultKey);
    configsJson.put("key", keyJson);

    JSONObject logJson = new JSONObject();
    logJson.put("type", "enum");
    // Always the fixed default info, not the level chosen at run time.
    logJson.put("default", defaultLogLevel);
    configsJson.put("log", logJson);

    JSONObject classJson = new JSONObject();
    classJson.put("type", "string");
    classJson.put("default", this.getClassName());
    // Records the concrete class name, which DSLinkObject sets from getClass in its constructor.
    configsJson.put("handler_class", classJson);

    json.put("configs", configsJson);
    // Written as UTF-8 with two-space indentation, replacing any old content; try-with-resources
    // closes the stream even when the write throws.
    try(Writer writer = new OutputStreamWriter(new FileOutputStream(this.getDSLinkJsonFile()),
        StandardCharsets.UTF_8)) {
      json.write(writer, 2, 0);
    }

  }

  @Override
  public void printOptionsHelpMenu(String name){
    HelpFormatter formatter = new HelpFormatter();
    // Prints usage to standard output with name as the command title.
    formatter.printHelp(name, this.getOptions());
  }

  @Override
  public Options getOptions() {
    Options options = new Options();
    options.addOption("h", "help", false, "display help menu");
    options.addOption("c", "config-dir", true, "config files directory path");
    options.addOption("e", "prop-file", true, "properties file path");
    options.addOption("L", "log4j2xml",true, "log4j2 XML file path");
    options.addOption("V", "version", false, "print version");
    options.addOption("b", "broker", true, "dsa broker host");
    options.addOption("d", "dslink-json", true, "dslink json file location");
    options.addOption("N", "name", true, "the name of dslink");
    options.addOption("n", "nodes", true, "the path for the serialized nodes");
    options.addOption("t", "token", true, "the token for broker connection");
    options.addOption("k", "key", true, "the path for the stored key");
    options.addOption("l", "log", true, "log level");
    options.addOption("f", "logfile", true, "the log file path");

    this.addOptionsImpl(options);
    return options;
  }

  /**
   * A log4j2 XML file takes precedence: when one is given, the -f file and the -l level are not
   * applied at all.
   */
  protected void initLogger(String logConfig, String logFile, String logLevel) {
    // set log configuration first
    if (logConfig != null && !logConfig.isEmpty()) {
      this.setLogConfigFile(logConfig);
    }
    else {
      this.setLogFile(logFile);
      this.setLogLevel(logLevel);
    }

    // Applied after the file or root level, so these package levels override both; by default
    // org.dsa.iot is held at ERROR.
    Map<String, Level> packageLogLevels = getPackageLogLevels();
    for (Map.Entry<String, Level> entry : packageLogLevels.entrySet()) {
      DSLinkConfigUtils.setPackageLogLevel(entry.getKey(), entry.getValue());
    }
  }

  /*
   * override this function if the sub-dslink wants to specify log level for some packages
   * it does not override the log level set by the log4j2xml,
   * since the setLogConfigFile() is executed before this
   */
  protected Map<String, Level> getPackageLogLevels() {
    Map<String, Level> map = new HashMap<>();
    // suppress warnings from the org.dsa.iot packages
    map.put("org.dsa.iot", Level.ERROR);

    return map;
  }
}
