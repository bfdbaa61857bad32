/*
 * Turns each incoming MQTT message into iSocket data records. The payload is decrypted with
 * ISocketCodec, parsed as JSON and passed, with the subscriber's name, to ISocketDataFactory,
 * which builds the list that is returned. A payload that is not valid JSON is accepted only when
 * its text contains the heartbeat op code; the device id is then taken from the topic instead of
 * the payload.
 */
package com.cisco.dslink.isocket;

import com.cisco.dslink.isocket.data.ISocketCodec;
import com.cisco.dslink.isocket.data.ISocketConstants;
import com.cisco.dslink.isocket.data.ISocketData;
import com.cisco.dslink.isocket.data.ISocketDataFactory;
import com.cisco.dslink.mqtt.module.AbstractMqttSubscriber;
import com.cisco.dslink.mqtt.module.MqttMessage;
import com.cisco.mqtt.client.MqttConfig;

import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dsa.iot.dslink.node.Node;
import org.json.JSONObject;

public class ISocketMqttSubscriber extends AbstractMqttSubscriber<ISocketData> {
    private static final Logger LOGGER = LogManager.getLogger(ISocketMqttSubscriber.class);

    public ISocketMqttSubscriber(String name, BlockingQueue<ISocketData> dataQueue, int threadNum, Node statusNode, MqttConfig config) {
        super(name, dataQueue, threadNum, statusNode, config);
    }

    protected Logger getLogger() {
        return LOGGER;
    }

    /**
     * Any other payload that cannot be parsed raises IllegalArgumentException carrying the
     * parser's message.
     */
    @Override
    protected List<ISocketData> processImpl(MqttMessage data) {
        ISocketCodec codec = new ISocketCodec();

        String message = codec.decrypt(data.get());
        getLogger().info(String.format("decrypted message: %s", message));

        JSONObject json = null;
        try {
            json = new JSONObject(message);
        } catch(Exception e) {
            if (!message.contains(ISocketConstants.heartBeatOptCode)) {
                throw new IllegalArgumentException(String.format("invalid json message: %s", e.getMessage()));
            }

            // structure of message of heart-beat action is invalid, workaround for that
            String topic = data.getTopic();
            // The device id is the last '/'-separated topic segment, so topic
            // "isockets/Device/ABC" yields "ABC"; the substitute JSON holds only the op code and
            // the device id.
            String[] topicItems = topic.split("/");
            String devId = topicItems[topicItems.length - 1];

            json = new JSONObject();
            json.put(ISocketConstants.optCodeKey, ISocketConstants.heartBeatOptCode);
            json.put(ISocketConstants.devIdKey, devId);
            getLogger().info(String.format("workaround for invalid heartbeat message: %s", json.toString()));
        }

        return ISocketDataFactory.create(getName(), json);
    }

}
