/*
 * Subscribes a client to a set of topics and passes incoming messages to a handler, building on
 * MqttClientImpl's client, lock and status. subscribe starts the client if needed, then subscribes
 * only to configured topics not already held and records them in curTopics. unsubscribe drops
 * every held topic at once. Both run under the inherited lock, so they do not interleave with each
 * other. messageArrived passes each message that has a payload, as text, to the supplied callback,
 * or to the overridable onMessageArrived when there is none.
 */
package com.cisco.mqtt.client;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Cisco MQTT Subscriber
 *
 */
public class MqttSubscriber extends MqttClientImpl implements IMqttSubscriber {
    private static final Logger logger = LogManager.getLogger(MqttSubscriber.class);

    /**
     * Subscriber Status
     */
    public enum SubscriberStatus implements IMqttStatusEnum {
        /**
         * Status values this class records through setStatus; isSubscribed compares the current
         * status against SUBSCRIBED.
         */
        SUBSCRIBED("Subscribed"),
        UNSUBSCRIBED("Unsubscribed")
        ;

        /**
         * String presentation of status name
         */
        private final String name;

        /**
         * Constructor
         * @param name
         */
        SubscriberStatus(final String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return this.name;
        }
    }

    /**
     * Snapshot of current topics
     */
    private Set<String> curTopics;

    /**
     * Constructor
     * @param config
     */
    public MqttSubscriber(final MqttConfig config) {
        super(config);
        // Starts empty, so the first subscribe treats every configured topic as new.
        this.curTopics = new HashSet<String>();
    }

    /**
     * Constructor
     * @param config
     * @param callBack
     */
    public MqttSubscriber(final MqttConfig config, final MqttCallBack callBack) {
        super(config, callBack);
        this.curTopics = new HashSet<String>();
    }

    @Override
    protected Logger getLogger() {
        return logger;
    }

    /**
     * subscribe the topic
     */
    @Override
    public void subscribe() throws Exception {
        // Taken before the client checks so concurrent callers do not both start the client or
        // subscribe the same topics; the finally block releases it on every exit, including the
        // early return.
        this.getLock().lock();

        try {
            // check if the client's instance exists
            if (this.getClient() == null) {
                // With no client yet it is initialised, and then connected as a disconnected
                // client is.
                this.init();
            }
            if (!this.getClient().isConnected()) {
                this.connect();
            }

            // subscribe the topic(s)
            String[] topics = this.getConfig().getTopics();
            // A missing or empty topic list is an error, even when topics are already held.
            if (topics == null || topics.length == 0) {
                throw new Exception("topic to subscribe is empty");
            } else {
                // Keeps only topics not yet held, and the HashSet also collapses duplicates, e.g.
                // configured [a, b, b] with {a} held gives {b}.
                Set<String> newTopics = new HashSet<String>();
                for (String topic : topics) {
                    if (!this.curTopics.contains(topic)) {
                        newTopics.add(topic);
                    }
                }

                if (newTopics.isEmpty()) {
                    // Nothing new to add, so return with no broker call and no status change.
                    return;
                }

                topics = newTopics.toArray(new String[newTopics.size()]);
                // The array form of subscribe takes one QoS per topic, so every entry gets the
                // single configured QoS.
                int[] qoslist = new int[topics.length];
                for (int i = 0; i < topics.length; i++) {
                    qoslist[i] = this.getConfig().getQos();
                }

                try {
                    this.getClient().subscribe(topics, qoslist);
                    // curTopics and status change only after the broker call returns, so a failed
                    // subscribe leaves them unchanged and the same topics count as new on the next
                    // call.
                    this.curTopics.addAll(newTopics);
                    this.setStatus(SubscriberStatus.SUBSCRIBED);
                } catch (Exception e) {
                    throw new Exception(String.format("subscribe the topic %s, %s",
                                                      Arrays.toString(topics),
                                                      e.getMessage()));
                }
            }
        } finally {
            this.getLock().unlock();
        }
    }

    /**
     * unsubscribe the topic
     * @throws Exception
     */
    @Override
    public void unsubscribe() throws Exception {
        this.getLock().lock();

        try {
            // With no client, no connection or no held topics this does nothing, and the status
            // stays as it was.
            if (this.getClient() != null && this.getClient().isConnected() && !this.curTopics.isEmpty()) {
                try {
                    String[] topics = this.curTopics.toArray(new String[this.curTopics.size()]);
                    this.getClient().unsubscribe(topics);
                    this.curTopics.clear();
                    this.setStatus(SubscriberStatus.UNSUBSCRIBED);
                } catch (Exception e) {
                    // curTopics has not been cleared when this runs, so the message lists the
                    // topics still held.
                    throw new Exception(String.format("unsubscribe the topic %s, %s",
                                                      this.curTopics,
                                                      e.getMessage()));
                }
            }
        } finally {
            this.getLock().unlock();
        }
    }

    /**
     * check if subscribed
     */
    @Override
    public boolean isSubscribed() {
        return (this.getStatus() == SubscriberStatus.SUBSCRIBED);
    }

    /**
     * receive message
     * @param topic
     * @param message
     */
    public void messageArrived(final String topic, final MqttMessage message) throws MqttException {
        // Messages without a payload are dropped before any handler sees them.
        if (message == null || message.getPayload() == null) {
            return;
        }

        // Handler exceptions are logged here and not rethrown, so they never reach the caller of
        // messageArrived.
        try {
            if (this.getCallBack() != null) {
                this.getCallBack().onMessageArrived(topic, message.toString());
            } else {
                onMessageArrived(topic, message.toString());
            }
        } catch (Exception e) {
            this.getLogger().error(String.format("handle arrived data: %s, %s", e.getMessage(), message));
        }
    }

    /**
     * Default handler, used only when no callback was given; it just logs, and subclasses can
     * override it to act on the text.
     */
    protected void onMessageArrived(final String topic, final String message) throws Exception {
        this.getLogger().info(String.format("received message from topic '%s': %s", topic, message));
    }
}
