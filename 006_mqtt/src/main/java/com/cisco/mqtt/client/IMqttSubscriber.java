package com.cisco.mqtt.client;

/**
 * MQTT subscriber interface
 *
 */
public interface IMqttSubscriber extends IMqttClient {
    /**
     * Subscribe to MQTT broker
     *
     * @param  void
     * @return void
     */
    public void subscribe() throws Exception;

    /**
     * Unsubscribe to MQTT broker
     *
     * @param  void
     * @return void
     */
    public void unsubscribe() throws Exception;

    /**
     * Determine whether we are subscribed to the MQTT broker
     *
     * @param  void
     * @return true if subscribed to the MQTT broker
     */
    public boolean isSubscribed();
}
