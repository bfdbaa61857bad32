package com.cisco.mqtt.client;

/**
 * The basic MQTT client interface
 *
 */
public interface IMqttClient {
    /**
     * Initialize the MQTT client
     *
     * @param  void
     * @return void
     */
    public void init();

    /**
     * Connect to MQTT broker
     *
     * @param  void
     * @return void
     * @exception Exception if error occurs
     */
    public void connect() throws Exception;

    /**
     * Disconnect from MQTT broker
     *
     * @param  void
     * @return void
     */
    public void disconnect();

    /**
     * Close the MQTT client
     *
     * @param  void
     * @return void
     */
    public void close();

    /**
     * Determine whether the MQTT client is connected to broker
     *
     * @param  void
     * @return true if connected to broker, otherwise false
     */
    public boolean isConnected();

}
