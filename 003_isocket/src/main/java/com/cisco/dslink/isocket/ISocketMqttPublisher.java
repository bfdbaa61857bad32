/*
 * Turns each queued ISocketData record into one outgoing MQTT message. The record's raw string
 * form is encrypted with ISocketCodec and addressed to the output topic prefix plus the record's
 * controller id, on the broker URL from the configuration. A new codec is made on each call, so no
 * codec state carries over between records.
 */
package com.cisco.dslink.isocket;

import com.cisco.dslink.isocket.data.ISocketCodec;
import com.cisco.dslink.isocket.data.ISocketConstants;
import com.cisco.dslink.isocket.data.ISocketData;
import com.cisco.dslink.mqtt.module.AbstractMqttPublisher;
import com.cisco.dslink.mqtt.module.MqttMessage;
import com.cisco.mqtt.client.MqttConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dsa.iot.dslink.node.Node;

public class ISocketMqttPublisher extends AbstractMqttPublisher<ISocketData> {
    private static final Logger LOGGER = LogManager.getLogger(ISocketMqttPublisher.class);

    public ISocketMqttPublisher(String name, BlockingQueue<ISocketData> queue, int threadNum, Node statusNode, MqttConfig config) {
        super(name, queue, threadNum, statusNode, config);
    }

    protected Logger getLogger() {
        return LOGGER;
    }

    /**
     * Returns a one-element list; for controller id "ABC" the topic is "isockets/Web/ABC". The log
     * line records both the plain text and the encrypted text.
     */
    @Override
    protected List<MqttMessage> processImpl(ISocketData data) {
        ISocketCodec codec = new ISocketCodec();

        String origin = data.toRawString();
        String message = codec.encrypt(origin);

        String topic = String.format("%s%s", ISocketConstants.mqttOutputTopicPrefix, data.getControllerId());
        getLogger().info(String.format("isocket data to publish: %s, encrypted message: %s", origin, message));

        List<MqttMessage> array = new ArrayList<MqttMessage>();
        array.add(new MqttMessage(getConfig().getBrokerUrl(), topic, message));
        return array;
    }

}
