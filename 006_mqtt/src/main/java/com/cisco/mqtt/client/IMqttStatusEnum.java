package com.cisco.mqtt.client;

/**
 * An MQTT status enumeration must have carried string based name
 *
 */
public interface IMqttStatusEnum {
    /**
     * get the name of the enumeration
     *
     * @param  void
     * @return the name of enumeration
     */
    public String getName();
}
