package com.cisco.mqtt.client;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * The MQTT publisher implementation
 *
 */
public class MqttPublisher extends MqttClientImpl implements IMqttPublisher {
    private static final Logger logger = LogManager.getLogger(MqttPublisher.class);

    /**
     * constructor
     *
     * @param  config the MQTT general configuration
     */
    public MqttPublisher(MqttConfig config) {
        super(config);
    }

    public MqttPublisher(MqttConfig config, MqttCallBack callBack) {
        super(config, callBack);
    }

    /**
     * publish a message to MQTT broker
     *
     * @param  topics the MQTT topic list
     * @param  payload the message to be published
     * @param  qos the requested quality of service (0, 1 or 2)
     * @param  retain whether messages delivered to the MQTT broker should be retained
     * @return void
     * @see    MqttClient
     */
    @Override
    public void publish(String[] topics, byte[] payload, int qos, boolean retain) throws Exception {
        getLock().lock();
        try {
            // The lock is reentrant, so init() and connect() can take it again here. A new client is
            // created and then connected, like one that lost its connection.
            if (getClient() == null) {
                init();
            }
            if (!getClient().isConnected()) {
                // (re)connect
                connect();
            }

            // An out-of-range QoS is quietly lowered to 0 instead of being rejected.
            if (qos < 0 || qos > 2) {
                qos = 0;
            }

            if (topics == null || topics.length == 0) {
                throw new Exception("topic to publish is empty");
            }

            try {
                // Topics are published in order, and the first failure stops the loop. Topics
                // before it have already received the message.
                for (String topic : topics) {
                    getClient().publish(topic, payload, qos, retain);
                }

            } catch (Exception e) {
                // The error message names the configured topic, not the topic that actually
                // failed.
                throw new Exception(String.format("publish message to topic %s, %s",
                        getConfig().getTopic(), e.getMessage()));
            }
        } finally {
            getLock().unlock();
        }
    }

    /**
     * publish a message to MQTT broker on the topics given as a separated topic string
     *
     * @param  topic the MQTT topic
     * @param  payload the message to be published
     * @param  qos the requested quality of service (0, 1 or 2)
     * @param  retain whether messages delivered to the MQTT broker should be retained
     * @return void
     * @see    #publish(String[], byte[], int, boolean)
     */
    @Override
    public void publish(String topic, byte[] payload, int qos, boolean retain) throws Exception {
        // The topic string is split on semicolons. A null or empty string gives null, which the
        // method above rejects as an empty topic.
        String[] topics = MqttConfig.getTopics(topic);
        publish(topics, payload, qos, retain);
    }

    /**
     * MQTT message arrival callback handler
     *
     * @param  topic the MQTT topic
     * @param  message the MQTT message arrived
     * @return void
     * @see    MqttClient
     */
    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        // we do nothing when we get message from broker
        return;
    }

    @Override
    protected Logger getLogger() {
        return logger;
    }

    /**
     * publish a message to MQTT broker with the specific topic and QoS
     *
     * @param  topic the MQTT topic
     * @param  message the message to be published
     * @param  qos the requested quality of service (0, 1 or 2)
     * @param  retain whether messages delivered to the MQTT broker should be retained
     * @exception Exception if error publishing to topic
     */
    @Override
    public void publish(String topic, String message, int qos, boolean retain) throws Exception {
        // A null message throws a NullPointerException before anything is published.
        publish(topic, message.getBytes("UTF-8"), qos, retain);
    }

    /**
     * publish a message to MQTT broker with the specific topics and QoS
     *
     * @param  topics the MQTT topic list
     * @param  message the message to be published
     * @param  qos the requested quality of service (0, 1 or 2)
     * @param  retain whether messages delivered to the MQTT broker should be retained
     * @exception Exception if error publishing to topic
     */
    @Override
    public void publish(String[] topics, String message, int qos, boolean retain) throws Exception {
        publish(topics, message.getBytes("UTF-8"), qos, retain);
    }

    /**
     * publish a message to MQTT broker using the configured MQTT topic and QoS
     *
     * @param  payload the message to be published
     * @param  retain whether messages delivered to the MQTT broker should be retained
     * @return void
     * @exception Exception if error publishing to at least one of topic list
     */
    @Override
    public void publish(byte[] payload, boolean retain) throws Exception {
        // If no topic is configured, getTopics() returns null and this call throws "topic to
        // publish is empty".
        publish(getConfig().getTopics(), payload, getConfig().getQos(), retain);
    }

    /**
     * publish a message to MQTT broker using the configured MQTT topic and QoS
     *
     * @param  message the message to be published
     * @param  retain whether messages delivered to the MQTT broker should be retained
     * @return void
     * @exception Exception if error publishing
     */
    @Override
    public void publish(String message, boolean retain) throws Exception {
        publish(message.getBytes("UTF-8"), retain);
    }
}
