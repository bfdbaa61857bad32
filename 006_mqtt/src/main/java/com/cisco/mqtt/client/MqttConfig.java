package com.cisco.mqtt.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

/**
 * The MQTT basic configuration
 *
 */
public class MqttConfig {
    // the below is the key define for configuration
    public static final String nameKey = "name";
    public static final String brokerUrlKey = "broker.url";
    public static final String keepaliveKey = "keepalive";
    public static final String usernameKey = "username";
    public static final String passwordKey = "password";
    public static final String qosKey = "qos";
    public static final String topicKey = "topic";
    public static final String clientIDKey = "client.id";
    public static final String cleanSessionKey = "cleansession";
    public static final String reconnectCountKey = "reconnect.count";
    public static final String connectionTimeoutKey = "connect.timeout";

    private static final String defaultName = "localhost";
    /**
     * Topics are joined with a semicolon in one string, for example "a/b;c/d" becomes two topics.
     */
    private static final String topicSeparator = ";";
    private static final String defaultUrl = "tcp://localhost:1883";
    private static final int defaultKeepalive = 60;
    /**
     * The keepalive setters only accept values between 30 and 300 seconds inclusive.
     */
    private static final int minKeepalive = 30;
    private static final int maxKeepalive = 300;
    private static final int defaultQos = 1;
    private static final int minQos = 0;
    private static final int maxQos = 2;
    private static final int defaultReconnectCount = 0;
    private static final boolean defaultCleanSession = false;
    private static final int defaultConnectionTimeout = 5;

    private String name;                       // the name of broker
    private String clientID;                   // the unique ID for MQTT client
    private String brokerUrl;                  // the URL of MQTT broker
    private Integer keepalive;                 // the keep alive seconds
    private String username;                   // the user name for MQTT broker
    private String password;                   // the password for the MQTT user
    private Integer qos;                       // the QoS of MQTT
    private String topic;                      // the combined MQTT topic, separated by semicolon
    private Boolean cleanSession;              // the MQTT clean session flag
    private Integer reconnectCount;            // the count of reconnections
    private Integer connectionTimeout;         // the MQTT connection time out in seconds

    /**
     * constructor with default values and a random client identifier
     */
    public MqttConfig() {
        // Every default config gets its own random UUID client ID, so two default instances do not
        // share a broker session.
        this(defaultName);
    }

    public MqttConfig(String name) {
        this.name = name;
        this.qos = defaultQos;
        this.cleanSession = defaultCleanSession;
        this.keepalive = defaultKeepalive;
        this.reconnectCount = defaultReconnectCount;
        this.connectionTimeout = defaultConnectionTimeout;
        this.topic = null;
        this.clientID = UUID.randomUUID().toString();
        this.brokerUrl = defaultUrl;
    }

    /**
     * constructor to clone a new MQTT config with given configuration
     *
     * @param  config the MQTT configuration
     */
    public MqttConfig(MqttConfig config) {
        // Every field but the topic is copied through the validating setters, so the source must
        // have a non-empty name and broker URL. A source with a null topic, such as a default
        // config, is copied as it is.
        setConfig(config);
    }

    /**
     * get the connection options.
     */
    public MqttConnectOptions getMqttConnectOptions() {
        MqttConnectOptions conOpt = new MqttConnectOptions();

        // Empty credentials are left unset, so the connection is made without a username or
        // password.
        if (username != null && !username.isEmpty()) {
            conOpt.setUserName(username);
        }

        if (password != null && !password.isEmpty()) {
            conOpt.setPassword(password.toCharArray());
        }

        if (cleanSession != null) {
            conOpt.setCleanSession(cleanSession);
        }

        // A keepalive of zero or less keeps the Paho default. Through the setters the value is
        // always between 30 and 300.
        if (keepalive != null && keepalive > 0) {
            conOpt.setKeepAliveInterval(keepalive);
        }
        conOpt.setConnectionTimeout(connectionTimeout);

        return conOpt;
    }

    /**
     * set the MQTT configuration with a new configuration
     * make a copy of the configuration with deep copy
     *
     * @param  config the MQTT configuration
     */
    public void setConfig(MqttConfig config) {
        // The order matters for failures: the first invalid field throws, and the fields already
        // copied before it stay changed.
        setName(config.getName());
        setBrokerUrl(config.getBrokerUrl());
        setUsername(config.getUsername());
        setPassword(config.getPassword());
        // copied as it is, as a config may have no topic yet
        this.topic = config.getTopic();
        setClientId(config.getClientId());
        setQos(config.getQos());
        setKeepalive(config.getKeepalive());
        setReconnectCount(config.getReconnectCount());
        setCleanSession(config.getCleanSession());
        setConnectionTimeout(config.getConnectionTimeout());
    }

    /**
     * get all the configuration item with its value by its a hash map
     *
     * @return the configuration map
     */
    public Map<String, String> getConfig() {
        Map<String, String> configMap = new HashMap<String, String>();
        configMap.put(nameKey, name);
        configMap.put(brokerUrlKey, brokerUrl);
        configMap.put(keepaliveKey, String.valueOf(keepalive));
        configMap.put(usernameKey, username);
        // A null password becomes the text "null" here, while a null username stays null. The
        // connection timeout is not included in this map.
        configMap.put(passwordKey, String.valueOf(password));
        configMap.put(qosKey, String.valueOf(qos));
        configMap.put(topicKey, topic);
        configMap.put(clientIDKey, clientID);
        configMap.put(cleanSessionKey, String.valueOf(cleanSession));
        configMap.put(reconnectCountKey, String.valueOf(reconnectCount));

        return configMap;
    }

    /**
     * Keys are applied in map order, and an unknown key throws after any earlier keys were already
     * applied. client.id and connect.timeout are not accepted here.
     */
    public void setConfig(Map<String, String> config) {
        if (config == null || config.isEmpty()) {
            throw new IllegalArgumentException("empty config to set");
        }

        for (Map.Entry<String, String> entry : config.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            if (key.equals(nameKey)) {
                setName(value);

            } else if (key.equals(brokerUrlKey)) {
                setBrokerUrl(value);

            } else if (key.equals(keepaliveKey)) {
                setKeepalive(value);

            } else if (key.equals(usernameKey)) {
                setUsername(value);

            } else if (key.equals(passwordKey)) {
                setPassword(value);

            } else if (key.equals(qosKey)) {
                setQos(value);

            } else if (key.equals(topicKey)) {
                setTopic(value);

            } else if (key.equals(cleanSessionKey)) {
                setCleanSession(value);

            } else if (key.equals(reconnectCountKey)) {
                setReconnectCount(value);

            } else {
                // Any key not handled above, including the declared client.id and connect.timeout
                // keys, ends up here.
                throw new IllegalArgumentException(String.format("unknown property %s to set", key));
            }
        }
    }

    /**
     * set the name of MQTT broker
     *
     * @param  name the name of broker
     */
    public void setName(String name) {
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("name is null");
        }

        this.name = name;
    }

    /**
     * get the name of MQTT broker
     */
    public String getName() {
        return name;
    }

    /**
     * set the MQTT broker URL
     *
     * @param  brokerUrl the URL of MQTT broker
     */
    public void setBrokerUrl(String brokerUrl) {
        if (brokerUrl == null || brokerUrl.isEmpty()) {
            throw new IllegalArgumentException("broker URL is null");
        }

        this.brokerUrl = brokerUrl;
    }

    /**
     * get the MQTT broker URL
     */
    public String getBrokerUrl() {
        return brokerUrl;
    }

    /**
     * set the MQTT topic
     *
     * @param  topic the MQTT topic
     */
    public void setTopic(String topic) {
        if (topic == null || topic.isEmpty()) {
            throw new IllegalArgumentException("topic is null");
        }

        this.topic = topic;
    }

    /**
     * get the MQTT topic
     */
    public String getTopic() {
        return topic;
    }

    /**
     * get the MQTT topic list
     */
    public String[] getTopics() {
        return getTopics(topic);
    }

    /**
     * get the MQTT topic list
     *
     * @param  topic the MQTT topic with format like topc1;topic2;...
     * @return the MQTT topic array
     */
    public static String[] getTopics(String topic) {
        String[] topics = null;

        if (topic != null && !topic.isEmpty()) {
            // String.split drops trailing empty parts, so "a;b;" gives [a, b]. Empty parts in the
            // middle stay, so "a;;b" gives [a, "", b].
            topics = topic.split(topicSeparator);
        }

        // A null or empty input returns null, not an empty array.
        return topics;
    }

    /**
     * set the MQTT username
     *
     * @param  username the username for MQTT broker
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * get the MQTT username associated with the MQTT broker
     */
    public String getUsername() {
        return username;
    }

    /**
     * set the password for MQTT broker
     *
     * @param  password the password for MQTT broker
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * get the password for MQTT broker
     */
    public String getPassword() {
        return password;
    }

    /**
     * set the client ID for the MQTT
     * We require the ID to be provided
     *
     * @param  clientID the unique ID for client
     */
    public void setClientId(String clientID) {
        // An empty client ID is accepted; only null is rejected.
        if (clientID == null) {
            throw new IllegalArgumentException("clientID is null");
        }

        this.clientID = clientID;
    }

    /**
     * get the client ID for the MQTT
     */
    public String getClientId() {
        return clientID;
    }

    /**
     * set the QoS
     *
     * @param  qos the QoS of MQTT:
     *          "0":  This means at most once, clients neither sending
     *              nor receiving acknowledgement of data delivery
     *          "1":  This means at least once which ensures each data packet
     *              reach the intended destination at least once.
     *              It is achieved by storing a data packet at the sender.
     *              The sender sends the packet and waits for an ack from the
     *              receiver. If ack receives, delete the packet, else retransmit
     *          "2":  This is the extension of "1". It ensure that each packet
     *              reaches the intended destination exactly once. To keep track
     *              of different senders, session ID is to be used exclusively
     */
    public void setQos(int qos) {
        if (qos < minQos || qos > maxQos) {
            throw new IllegalArgumentException(String.format("invalid qos value: %d", qos));
        }

        this.qos = qos;
    }

    /**
     * set the QoS
     *
     * @param  qosStr the QoS of MQTT:
     *          "0":  This means at most once, clients neither sending
     *              nor receiving acknowledgement of data delivery
     *          "1":  This means at least once which ensures each data packet
     *              reach the intended destination at least once.
     *              It is achieved by storing a data packet at the sender.
     *              The sender sends the packet and waits for an ack from the
     *              receiver. If ack receives, delete the packet, else retransmit
     *          "2":  This is the extension of "1". It ensure that each packet
     *              reaches the intended destination exactly once. To keep track
     *              of different senders, session ID is to be used exclusively
     */
    public void setQos(String qosStr) {
        if (qosStr == null || qosStr.isEmpty()) {
            throw new IllegalArgumentException("empty qos to set");
        }

        int qos = 0;
        try {
            qos = Integer.parseInt(qosStr);
        } catch (Exception e) {
            throw new IllegalArgumentException(String.format("invalid qos format: %s", qosStr));
        }

        // The parsed value goes through the int setter, so the range check for 0 to 2 applies to
        // it as well.
        setQos(qos);
    }

    /**
     * get the QoS of MQTT
     */
    public int getQos() {
        return qos;
    }

    /**
     * set the count for the reconnections to MQTT broker
     *
     * @param  count the reconnected count
     */
    public void setReconnectCount(int count) {
        if (count < 0) {
            throw new IllegalArgumentException(String.format("invalid reconnectCount value: %d", count));
        }

        this.reconnectCount = count;
    }

    /**
     * set the count for the reconnections to MQTT broker
     *
     * @param  countStr the reconnected count string
     */
    public void setReconnectCount(String countStr) {
        if (countStr == null || countStr.isEmpty()) {
            throw new IllegalArgumentException("reconnect count string is null");
        }

        int count = 0;
        try {
            count = Integer.parseInt(countStr);
        } catch (Exception e) {
            throw new IllegalArgumentException(String.format("invalid reconnect count format: %s", countStr));
        }

        setReconnectCount(count);
    }

    /**
     * get the reconnect count for MQTT broker
     */
    public int getReconnectCount() {
        return reconnectCount;
    }

    /**
     * set the keep-alive seconds for MQTT broker
     * It indicates the max time of idle before the client sends a
     * control packet to maintain connection with MQTT server
     * It should be minKeepalive <= value <= maxKeepalive
     *
     * @param  keepalive the keep-alive seconds
     */
    public void setKeepalive(int keepalive) {
        if (keepalive < minKeepalive || keepalive > maxKeepalive) {
            throw new IllegalArgumentException(String.format("invalid keepalive value: %d", keepalive));
        }

        this.keepalive = keepalive;
    }

    /**
     * set the keep-alive seconds for MQTT broker
     * It indicates the max time of idle before the client sends a
     * control packet to maintain connection with MQTT server
     * It should be minKeepalive <= value <= maxKeepalive
     *
     * @param  keepaliveStr the keep-alive seconds string
     */
    public void setKeepalive(String keepaliveStr) {
        if (keepaliveStr == null || keepaliveStr.isEmpty()) {
            throw new IllegalArgumentException("keepalive string is null");
        }

        int keepalive = 0;
        try {
            keepalive = Integer.parseInt(keepaliveStr);
        } catch (Exception e) {
            throw new IllegalArgumentException(String.format("invalid keepalive format: %s", keepaliveStr));
        }

        setKeepalive(keepalive);
    }

    /**
     * get the keep-alive seconds for MQTT broker
     */
    public int getKeepalive() {
        return keepalive;
    }

    /**
     * set the clean session for MQTT broker
     * If set to false the server will persist subscription information
     * about the client on disconnect, and provide status for Pub/Sub messages
     * according to the QoS value in future connections. This includes QoS 0
     *
     * @param  cleanSession the clean session flag of broker
     */
    public void setCleanSession(boolean cleanSession) {
        this.cleanSession = cleanSession;
    }

    /**
     * set the clean session for MQTT broker
     * If set to false the server will persist subscription information
     * about the client on disconnect, and provide status for Pub/Sub messages
     * according to the QoS value in future connections. This includes QoS 0
     *
     * @param  cleanSessionStr the cleaning session string of broker
     */
    public void setCleanSession(String cleanSessionStr) {
        if (cleanSessionStr == null || cleanSessionStr.isEmpty()) {
            throw new IllegalArgumentException("empty cleanSession to set");
        }

        boolean cleanSession = false;
        try {
            // Boolean.parseBoolean does not throw. Anything other than "true", in any letter case,
            // becomes false, so this catch never runs.
            cleanSession = Boolean.parseBoolean(cleanSessionStr);
        } catch (Exception e) {
            throw new IllegalArgumentException(String.format("invalid cleanSession format: %s", cleanSessionStr));
        }

        setCleanSession(cleanSession);
    }

    /**
     * get the clean session for MQTT broker
     */
    public Boolean getCleanSession() {
        return cleanSession;
    }

    /**
     * set the MQTT connection time out in seconds
     *
     * @param  timeout the timeout in seconds
     */
    public void setConnectionTimeout(int timeout) {
        // A timeout of zero is accepted.
        if (timeout < 0) {
            throw new IllegalArgumentException(String.format("invalid connectionTimeout value: %d", timeout));
        }

        this.connectionTimeout = timeout;
    }

    /**
     * set the MQTT connection time out in seconds
     *
     * @param  timeoutStr the timeout in seconds
     */
    public void setConnectionTimeout(String timeoutStr) {
        if (timeoutStr == null || timeoutStr.isEmpty()) {
            throw new IllegalArgumentException("connectionTimeout string is null");
        }

        int timeout = 0;
        try {
            timeout = Integer.parseInt(timeoutStr);
        } catch (Exception e) {
            throw new IllegalArgumentException(String.format("invalid connectionTimeout string: %s", timeoutStr));
        }

        setConnectionTimeout(timeout);
    }

    /**
     * get the MQTT connection time out in seconds
     */
    public int getConnectionTimeout() {
        return connectionTimeout;
    }
}
