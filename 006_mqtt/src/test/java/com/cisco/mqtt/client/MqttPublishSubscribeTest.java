package com.cisco.mqtt.client;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * What the two samples do: a message published with MqttPublisher reaches an MqttSubscriber of
 * its topic through the MQTT broker on localhost:1883 (mosquitto).
 */
public class MqttPublishSubscribeTest {

    @Test
    public void publishedMessageReachesSubscriber() throws Exception {
        String topic = "test/" + System.nanoTime();
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        MqttConfig subConfig = new MqttConfig();
        subConfig.setTopic(topic);
        MqttSubscriber subscriber = new MqttSubscriber(subConfig, new MqttCallBack() {
            @Override
            public void onMessageArrived(String t, String message) {
                received.add(t + ":" + message);
            }
            @Override
            public void onReconnected() {}
            @Override
            public void onConnectionLost(Throwable cause) {}
        });
        MqttConfig pubConfig = new MqttConfig();
        pubConfig.setTopic(topic);
        MqttPublisher publisher = new MqttPublisher(pubConfig);
        try {
            subscriber.init();
            subscriber.connect();
            subscriber.subscribe();
            publisher.init();
            publisher.connect();
            publisher.publish("hello", false);
            assertEquals(topic + ":hello", received.poll(10, TimeUnit.SECONDS));
        } finally {
            publisher.close();
            subscriber.close();
        }
    }
}
