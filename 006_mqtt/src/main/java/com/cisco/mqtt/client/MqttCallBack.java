package com.cisco.mqtt.client;

/**
 * An MQTT callback interface
 *
 */
public interface MqttCallBack {
    /**
     * callback when a message arrived
     *
     * @param topic the topic of the message
     * @param message a message to process from broker
     * @return void
     * @see MqttClient
     * @exception Exception when error processing
     */
    public void onMessageArrived(String topic, String message)
            throws Exception;

    /**
     * callback to handle connection lost
     *
     * @param cause the reason behind the loss of connection
     * @return void
     */
    public void onConnectionLost(Throwable cause);

    /**
     * callback after reconnected after lost
     *
     * @param void
     * @return void
     */
    void onReconnected();
}
