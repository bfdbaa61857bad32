package com.cisco.mqtt.client;

/**
 * MQTT Publisher interface
 *
 */
public interface IMqttPublisher extends IMqttClient {
    /**
     * publish a message to MQTT broker on multiple topics
     *
     * @param  topics the MQTT topic list
     * @param  payload the message to be published
     * @param  qos the requested quality of service (0, 1 or 2)
     * @param  retain whether messages delivered to the MQTT broker should be retained
     * @return void
     * @see    MqttClient
     * @exception Exception if error publishing to at least one of topic list
     */
    public void publish(String[] topics, byte[] payload, int qos, boolean retain)
            throws Exception;

    /**
     * publish a message to MQTT broker
     *
     * @param  topic the MQTT topic
     * @param  payload the message to be published
     * @param  qos the requested quality of service (0, 1 or 2)
     * @param  retain whether messages delivered to the MQTT broker should be retained
     * @return void
     * @see    MqttClient
     * @exception Exception if error publishing to topic
     */
    public void publish(String topic, byte[] payload, int qos, boolean retain)
            throws Exception;

    /**
     * publish a message to MQTT broker. the topic and qos are from configuration.
     *
     * @param  payload the message to be published
     * @param  retain whether messages delivered to the MQTT broker should be retained
     * @return void
     * @see    MqttClient
     * @exception Exception if error publishing to topic
     */
    public void publish(byte[] payload, boolean retain) throws Exception;

    /**
     * publish a message to MQTT broker on multiple topics
     *
     * @param  topics two or more metrics topics
     * @param  message the message to be published
     * @param  qos the requested quality of service (0, 1 or 2)
     * @param  retain whether messages delivered to the MQTT broker should be retained
     * @return void
     * @see #publish(String[], byte[], int, boolean)
     * @exception Exception if error publishing to at least one of topic list
     */
    public void publish(String[] topics, String message, int qos, boolean retain)
            throws Exception;

    /**
     * publish a message to MQTT broker
     *
     * @param  topic the MQTT topic
     * @param  message the message to be published
     * @param  qos the requested quality of service (0, 1 or 2)
     * @param  retain whether messages delivered to the MQTT broker should be retained
     * @return void
     * @see    #publish(String, byte[], int, boolean)
     * @exception Exception if error publishing to topic
     */
    public void publish(String topic, String message, int qos, boolean retain)
            throws Exception;

    /**
     * publish a message to MQTT broker. the topic and qos are from configuration
     *
     * @param  message the message to be published
     * @param  retain whether messages delivered to the MQTT broker should be retained
     * @return void
     * @see    #publish(byte[], boolean)
     * @exception Exception if error publishing to topic
     */
    public void publish(String message, boolean retain) throws Exception;
}
