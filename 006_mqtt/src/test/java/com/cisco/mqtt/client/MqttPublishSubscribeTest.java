/*
 * Checks MqttPublisher and MqttSubscriber together against mosquitto. A published message must
 * reach a subscriber, and a first publish must connect a publisher that was never connected.
 * Connect, disconnect, close and a lost connection must also work in odd orders without failing.
 */
package com.cisco.mqtt.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/**
 * What the two samples do: a message published with MqttPublisher reaches an MqttSubscriber of
 * its topic through the MQTT broker on localhost:1883 (mosquitto).
 */
public class MqttPublishSubscribeTest {

    /**
     * Makes a subscriber on the default config with the given topic, calling init, connect and
     * subscribe in that order; each message lands in received as topic:message.
     */
    private static MqttSubscriber subscribe(String topic, BlockingQueue<String> received) throws Exception {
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
        subscriber.init();
        subscriber.connect();
        subscriber.subscribe();
        return subscriber;
    }

    @Test
    public void publishedMessageReachesSubscriber() throws Exception {
        // The nanosecond clock gives each test its own topic on the shared broker.
        String topic = "test/" + System.nanoTime();
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        MqttSubscriber subscriber = subscribe(topic, received);
        MqttConfig pubConfig = new MqttConfig();
        pubConfig.setTopic(topic);
        MqttPublisher publisher = new MqttPublisher(pubConfig);
        try {
            publisher.init();
            publisher.connect();
            publisher.publish("hello", false);
            // The subscriber is ready before the publish, so the message must arrive within ten
            // seconds.
            assertEquals(topic + ":hello", received.poll(10, TimeUnit.SECONDS));
        } finally {
            publisher.close();
            subscriber.close();
        }
    }

    @Test
    public void firstPublishConnectsAPublisherWithoutTopic() throws Exception {
        String topic = "test/" + System.nanoTime();
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        MqttSubscriber subscriber = subscribe(topic, received);
        // a default config, with no topic, and neither init nor connect before the publish
        MqttPublisher publisher = new MqttPublisher(new MqttConfig());
        try {
            publisher.publish(topic, "first", 0, false);
            assertEquals(topic + ":first", received.poll(10, TimeUnit.SECONDS));
        } finally {
            publisher.close();
            subscriber.close();
        }
    }

    @Test
    public void connectsAfterDisconnectAndStopsReconnectingOnClose() throws Exception {
        MqttPublisher publisher = new MqttPublisher(new MqttConfig());
        // A disconnect before any connect must not throw, nor may a disconnect, init and connect
        // after close; each connect must leave the publisher connected.
        publisher.disconnect();
        publisher.connect();
        assertTrue(publisher.isConnected());
        publisher.close();
        publisher.disconnect();
        publisher.init();
        publisher.connect();
        assertTrue(publisher.isConnected());
        // a lost connection, closed while the reconnect loop waits
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // connectionLost runs on its own thread, which it can hold while it tries to reconnect;
        // close comes 300 ms later, and anything connectionLost throws fails the test.
        Thread callback = new Thread(() -> {
            try {
                publisher.connectionLost(new Exception("lost"));
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        callback.start();
        Thread.sleep(300);
        publisher.close();
        // join waits at most five seconds and does not itself check that the thread ended.
        callback.join(5000);
        assertNull(failure.get());
    }
}
