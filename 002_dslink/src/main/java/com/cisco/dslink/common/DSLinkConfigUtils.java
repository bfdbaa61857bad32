/*
 * Static helpers behind DSLinkConfig: they reconfigure log4j2 at run time with a config file, a
 * rolling log file, and root or per-package levels; map level names to Level values; and read
 * properties from the classpath or from a file. Logging changes act on the current LoggerContext
 * and its live Configuration, so they take effect in the running process. The version string comes
 * from the version key of basic.properties at the classpath root.
 */
package com.cisco.dslink.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.rolling.DefaultRolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.SizeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;

public class DSLinkConfigUtils {
  // default properties filename in resources
  private static final String defaultPropResFile = "basic.properties";

  // version key in basic.properties
  private static final String versionKey = "version";

  // default log4j2.xml PatternLayout
  private static final String defaultLoggerPatternLayout = "%d{ISO8601} %-5p (%t) [%c{1}(%M:%L)] %m%n";

  /**
   * Not instantiable; only the static methods are used.
   */
  private DSLinkConfigUtils() {}

  public static void setLogConfigFilePath(String configFilePath) {
    File file = new File(configFilePath);
    // A missing path or a directory throws before the logger context is touched.
    if (!file.exists() || !file.isFile())
      throw new IllegalArgumentException(String.format("file not existed: %s", configFilePath));
    LoggerContext context = (LoggerContext) LogManager.getContext(false);
    // Setting the location makes log4j2 reload its whole configuration from that file.
    context.setConfigLocation(file.toURI());
  }

  public static void setLogFilePath(String filePath) {
    // Null or empty keeps logging as it is configured.
    if (filePath == null || filePath.isEmpty()) return;

    LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
    Configuration config = ctx.getConfiguration();

    // programmatically add a rolling file appender writing to the given file
    final PatternLayout layout = PatternLayout.newBuilder()
        .withPattern(defaultLoggerPatternLayout)
        .build();
    // Rolls the file once it passes 50MB, keeping up to 10 archives numbered from 1,
    // gzip-compressed because the pattern ends in .gz; e.g. app.log rolls to
    // app.log-<MM-dd-yyyy>-1.log.gz.
    final SizeBasedTriggeringPolicy policy = SizeBasedTriggeringPolicy.createPolicy("50MB");
    final DefaultRolloverStrategy strategy = DefaultRolloverStrategy.createStrategy("10",
        "1",null, null, null, true, config);

    final Appender appender = RollingFileAppender.newBuilder().withName("RollingFile")
        .withFileName(filePath).withFilePattern(filePath + "-%d{MM-dd-yyyy}-%i.log.gz")
        .withPolicy(policy).withStrategy(strategy)
        .withLayout(layout)
        .setConfiguration(config)
        .build();

    // An appender must be started before it writes events.
    appender.start();
    // Add to loggers
    config.addAppender(appender);
    // Attached to each configured logger and to the root, so events reach the file through any
    // logger.
    for (final LoggerConfig loggerConfig : config.getLoggers().values()) {
      loggerConfig.addAppender(appender, null, null);
    }
    config.getRootLogger().addAppender(appender, null, null);
  }

  /*
   * set all log level by package name,
   * the log level set here will override the log level set by the log4j2xml
   */
  public static void setPackageLogLevel(String name, Level level) {
    Configurator.setAllLevels(name, level);
  }

  public static void setLogLevel(Logger logger, Level level) {
    Configurator.setLevel(logger.getName(), level);
  }

  /*
   * set log level for root Logger,
   * the log level set here will override the log level set by the log4j2xml
   */
  public static void setRootLogLevel(Level level) {
    Configurator.setRootLevel(level);
  }

  public static void setRootLogLevel(String levelStr) {
    // An unknown name throws IllegalArgumentException before the root level changes.
    Level level = parseLogLevel(levelStr);
    Configurator.setRootLevel(level);
  }

  public static Level parseLogLevel(String levelStr) {
    Level level = null;
    // Case is ignored, so WARN, warn and Warn all give Level.WARN; any other name, such as off,
    // throws, and a null string throws NullPointerException.
    if (levelStr.equalsIgnoreCase("trace")) {
      level = Level.TRACE;
    }
    else if (levelStr.equalsIgnoreCase("debug")) {
      level = Level.DEBUG;
    }
    else if (levelStr.equalsIgnoreCase("info")) {
      level = Level.INFO;
    }
    else if (levelStr.equalsIgnoreCase("warn")) {
      level = Level.WARN;
    }
    else if (levelStr.equalsIgnoreCase("error")) {
      level = Level.ERROR;
    }
    else if (levelStr.equalsIgnoreCase("fatal")) {
      level = Level.FATAL;
    }
    else{
      throw new IllegalArgumentException("unknown log level");
    }
    return level;
  }

  public static Properties loadResourceProperties(Class<?> className, String path, String file) {
    String url = null;

    // With no file name there is nothing to look up, so null is returned.
    if (file == null) return null;

    if (path == null) {
      // A null path makes the name absolute from the classpath root, e.g. basic.properties becomes
      // /basic.properties; otherwise path and file are joined with a slash.
      url = String.format("/%s", file);
    }
    else {
      url = String.format("%s/%s", path, file);
    }

    Properties props = null;
    InputStream in = null;
    try {
      if (className == null) className = DSLinkConfigUtils.class;
      in = className.getResourceAsStream(url);
      // Created before loading, so a missing resource prints the load error and returns an empty
      // Properties, not null.
      props = new Properties();
      props.load(in);
    }
    catch (Exception e) {
      System.err.println(e.getMessage());
    }
    finally {
      if (in != null) {
        try {
          in.close();
        }
        catch (IOException e) {
          System.err.println(String.format("failed to close InputStream in readResourceFile, %s", e.getMessage()));
        }
      }
    }
    return props;
  }

  public static String getVersion(Class<?> className) {
    String version = null;
    Properties props = loadResourceProperties(className, null, defaultPropResFile);
    if (props != null && props.containsKey(versionKey)) {
      version = props.getProperty(versionKey);
    }
    return version;
  }

  public static Properties loadPropFile(String propFile) throws Exception {
    Properties prop = null;
    if (propFile != null) {
      File file = new File(propFile);
      // A missing file throws here with its path; read errors are rethrown below with the path
      // added.
      if (!file.exists()) throw new Exception(String.format("property file not existed: %s", propFile));

      InputStream input = null;
      try {
        input = new FileInputStream(propFile);
        prop = new Properties();
        prop.load(input);
      }
      catch (Exception e) {
        throw new Exception(String.format("failed to read property file %s: %s", propFile, e.getMessage()));
      }
      finally {
        // Close errors are ignored; the properties already read are still returned.
        if (input != null) try {
          input.close();
        }
        catch (IOException e) {
        }
      }
    }
    return prop;
  }

}
