/*
 * Declares the link's configuration as eight string-backed parameters: server model, HTTPS flag,
 * host, port, credentials, query interval and worker thread count. initParams registers each one
 * with the base class and gives it a default. Typed setters validate or normalize input before
 * storing it as text, and typed getters parse that text back on each call, so every value lives
 * only in its DSLinkStrParam. The string overloads of the numeric setters parse first and then
 * delegate to the int versions, so the range checks live in one place. initParams must have run
 * before any setter or getter, because the param fields stay null until then.
 */
package com.cisco.dslink.panduit;

import com.cisco.dslink.param.DSLinkStrParam;
import com.cisco.dslink.responder.ResponderImplParams;

public class PanduitDSLinkParams extends ResponderImplParams {

    /**
     * Keys under which each parameter is registered; getPasswordKey hands the password key to
     * callers.
     */
    private final static String modelKey = "serverModel";
    private final static String httpsKey = "isHTTPS";
    private final static String hostKey = "serverHost";
    private final static String portKey = "serverPort";
    private final static String usernameKey = "serverUsername";
    private final static String passwordKey = "serverPassword";
    private final static String intervalKey = "queryInterval";
    private final static String threadNumKey = "threadNum";

    private final static String defaultName = "panduit-01";
    private final static String defaultModel = "Panduit_900MHz";
    private final static boolean defaultEnableHttps = false;
    private final static String defaultHost = "10.194.135.110";
    private final static int defaultPort = 80;
    private final static String defaultUsername = "admin";
    private final static String defaultPassword = "<password>";
    /**
     * Serves both as the default interval and as the lowest value setInterval accepts.
     */
    private final static int minInterval = 5;
    private final static int defaultThreadNum = 1;
    /**
     * Upper bound for setThreadNum, fixed when the class loads; on a machine reporting 4
     * processors it is 8.
     */
    private final static int maxThreadNum =
            2 * Runtime.getRuntime().availableProcessors();

    private DSLinkStrParam modelParam;
    private DSLinkStrParam httpsParam;
    private DSLinkStrParam hostParam;
    private DSLinkStrParam portParam;
    private DSLinkStrParam usernameParam;
    private DSLinkStrParam passwordParam;
    private DSLinkStrParam intervalParam;
    private DSLinkStrParam threadNumParam;

    @Override
    protected void initParams() {

        modelParam = new DSLinkStrParam(modelKey);
        modelParam.setDefaultValue(defaultModel);
        append(modelParam);

        httpsParam = new DSLinkStrParam(httpsKey);
        httpsParam.setDefaultValue(String.valueOf(defaultEnableHttps));
        // HTTPS, interval and thread count are marked optional; the other parameters keep whatever
        // required setting DSLinkStrParam has by default.
        httpsParam.setRequired(false);
        append(httpsParam);

        hostParam = new DSLinkStrParam(hostKey);
        hostParam.setDefaultValue(defaultHost);
        append(hostParam);

        portParam = new DSLinkStrParam(portKey);
        portParam.setDefaultValue(String.valueOf(defaultPort));
        append(portParam);

        usernameParam = new DSLinkStrParam(usernameKey);
        usernameParam.setDefaultValue(String.valueOf(defaultUsername));
        append(usernameParam);

        passwordParam = new DSLinkStrParam(passwordKey);
        passwordParam.setDefaultValue(defaultPassword);
        // The password is the only parameter flagged as a hidden value.
        passwordParam.setHiddenValue(true);
        append(passwordParam);

        intervalParam = new DSLinkStrParam(intervalKey);
        intervalParam.setDefaultValue(String.valueOf(minInterval));
        intervalParam.setRequired(false);
        append(intervalParam);

        threadNumParam = new DSLinkStrParam(threadNumKey);
        threadNumParam.setDefaultValue(String.valueOf(defaultThreadNum));
        threadNumParam.setRequired(false);
        append(threadNumParam);
        
    }

    public String getPasswordKey() {
        return passwordKey;
    }
    
    @Override
    protected String getDefaultName() {
        return defaultName;
    }

    public void setModel(String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("model to set is null");
        }

        modelParam.setValue(value);
    }

    public String getModel() {
        return modelParam.getData();
    }

    public void enableHttps(boolean value) {
        httpsParam.setValue(String.valueOf(value));
    }

    public void enableHttps(String valueStr) {
        Boolean value = null;
        try {
            // Boolean.parseBoolean returns true only for a case-insensitive "true" and false for
            // anything else, null included, so "yes" or "1" turn HTTPS off.
            value = Boolean.parseBoolean(valueStr);
        } catch (Exception e) {
            throw new IllegalArgumentException(
                    "https value is not boolean");
        }

        enableHttps(value.booleanValue());
    }

    public boolean isHttps() {
        return Boolean.parseBoolean(httpsParam.getData());
    }

    public void setHost(String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("host to set is null");
        }

        hostParam.setValue(value);
    }

    public String getHost() {
        return hostParam.getData();
    }

    public void setPort(int port) {
        // Only negatives are rejected; 0 and every positive int are stored.
        if (port < 0) {
            throw new IllegalArgumentException("port to set is invalid");
        }

        portParam.setValue(String.valueOf(port));
    }

    public void setPort(String valueStr) {
        int value = 0;
        try {
            // Null or non-numeric text makes parseInt throw, and that is rethrown as
            // IllegalArgumentException; "8080" becomes 8080 and then goes through the int check.
            value = Integer.parseInt(valueStr);
        } catch (Exception e) {
            throw new IllegalArgumentException("port value is not integer");
        }

        setPort(value);
    }

    public Integer getPort() {
        // Parses the stored text on every call, so a non-numeric stored value surfaces here as
        // NumberFormatException.
        return Integer.parseInt(portParam.getData());
    }

    public void setUsername(String value) {
        // Null and empty both store an empty string, so a cleared username reads back as "" rather
        // than null.
        if (value == null || value.isEmpty()) {
            usernameParam.setValue("");
        } else {
        	usernameParam.setValue(value);
        }
    }

    public String getUsername() {
        return usernameParam.getData();
    }

    public void setPassword(String value) {
        // As with the username, null and empty both store an empty string.
        if (value == null || value.isEmpty()) {
            passwordParam.setValue("");
        } else {
        	passwordParam.setValue(value);
        }
    }

    public String getPassword() {
        return passwordParam.getData();
    }

    public void setInterval(int value) {
        // With minInterval at 5, a value of 4 is rejected and 5 is the smallest value accepted.
        if (value < minInterval) {
            throw new IllegalArgumentException(
                    "interval to set is invalid");
        }

        intervalParam.setValue(String.valueOf(value));
    }

    public void setInterval(String valueStr) {
        int value = 0;
        try {
            value = Integer.parseInt(valueStr);
        } catch (Exception e) {
            throw new IllegalArgumentException("interval value is not integer");
        }

        setInterval(value);
    }

    public Integer getInterval() {
        return Integer.parseInt(intervalParam.getData());
    }

    public void setThreadNum(int value) {
        // Accepts 1 through maxThreadNum inclusive; 0, negatives and anything above twice the
        // processor count are rejected.
        if (value <= 0 || value > maxThreadNum) {
            throw new IllegalArgumentException("thread number to set is invalid");
        }

        threadNumParam.setValue(String.valueOf(value));
    }

    public void setThreadNum(String valueStr) {
        int value = 0;
        try {
            value = Integer.parseInt(valueStr);
        } catch (Exception e) {
            throw new IllegalArgumentException("thread number is not integer");
        }

        setThreadNum(value);
    }

    public Integer getThreadNum() {
        return Integer.parseInt(threadNumParam.getData());
    }

}
