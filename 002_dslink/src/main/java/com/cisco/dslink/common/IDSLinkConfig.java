/*
 * Configuration contract that DSLinkConfig implements and DSLinkObject relies on: getters and
 * setters for each setting, properties and command-line loading, verification, and generation of
 * start arguments and the dslink.json file. Settings are parsed or loaded first; DSLinkObject then
 * sets the class name and calls verify, and its start calls generateDSLinkArgs.
 */
package com.cisco.dslink.common;

import org.apache.commons.cli.Options;

public interface IDSLinkConfig {

  void setName(String name);
  String getName();

  void setBrokerUrl(String url);
  String getBrokerUrl();

  void setToken(String token);
  String getToken();

  void setNodes(String nodes);
  String getNodes();

  void setKey(String key);
  String getKey();

  void setConfigDir(String dir);
  String getConfigDir();

  void setDSLinkJsonFile(String fileName);
  String getDSLinkJsonFile();

  void setClassName(String className);
  String getClassName();

  void setLogLevel(String logLevel);
  String getLogLevel();

  void setLogFile(String logFile);
  String getLogFile();

  void setLogConfigFile(String log4j2xmlFile);
  String getLogConfigFile();

  String getVersion();

  void loadPropFile(String propFile);

  void verify();
  int parseCommandLine(String serviceName, String[] args) throws Exception;
  String[] generateDSLinkArgs();
  void generateDSLinkJsonFile(boolean override) throws Exception;

  void printOptionsHelpMenu(String name);
  Options getOptions();

}
