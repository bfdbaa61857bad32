package com.cisco.mqtt.client;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.Logger;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * The basic MQTT client implementation
 *
 */
public abstract class MqttClientImpl implements MqttCallback, IMqttClient {
    /**
     * the basic MQTT connection status implementation
     *
     */
    public enum BasicMqttStatus implements IMqttStatusEnum {
        UNINITED("Uninited"),
        DISCONNECTED("Disconnected"),
        CONNECTED("Connected"),
        CONNECTIONLOST("ConnectionLost"),
        CLOSED("Closed");
        private final String name;

        private BasicMqttStatus(String name) {
            this.name = name;
        }
        @Override
        public String getName() {
            return name;
        }
    };

    private IMqttStatusEnum status = BasicMqttStatus.UNINITED;           // the client status
    private MqttConfig config = new MqttConfig();      // the MQTT configuration
    private MqttClient client = null;                  // the MQTT client
    private MqttCallBack callBack = null;              // the MQTT callback

    private Lock lock = new ReentrantLock();

    /**
     * Constructor with default MQTT configuration
     */
    public MqttClientImpl() {
    }

    /**
     * Constructor with specific MQTT basic configuration
     *
     * @param  config MQTT configuration
     */
    public MqttClientImpl(MqttConfig config) {
        this();
        this.config.setConfig(config);
    }

    /**
     * Constructor with MQTT configuration and callback
     *
     * @param  config MQTT configuration
     * @param  callBack MQTT callback
     */
    public MqttClientImpl(MqttConfig config, MqttCallBack callBack) {
        this();
        this.config.setConfig(config);
        this.callBack = callBack;
    }

    /**
     * get the implementation specific logger
     *
     * @param  void
     * @return logger
     */
    protected abstract Logger getLogger();

    /**
     * initialize the MQTT so that we can then connect to
     *
     * @param  void
     * @return void
     */
    @Override
    public void init() {
        // The lock is reentrant, so connect() and publish() can call init() while already holding
        // it.
        lock.lock();
        try {
            // Only a fresh or closed client is rebuilt; calling init() in any other state does
            // nothing, so an existing client is never replaced.
            if (status == BasicMqttStatus.UNINITED || status == BasicMqttStatus.CLOSED) {
                getLogger().info(String.format("initializing the MqttClient for %s ...",
                        config.getBrokerUrl()));
                // A new MqttClient is created with in-memory persistence, so in-flight QoS 1 and 2
                // state is lost when the process exits.
                client = new MqttClient(config.getBrokerUrl(), config.getClientId(),
                        new MemoryPersistence());

                // Paho delivers connectionLost, messageArrived and deliveryComplete to this
                // object, so subclasses receive them through these overrides.
                client.setCallback(this);
                getLogger().info(String.format("initialized the MqttClient for %s",
                        config.getBrokerUrl()));
                status = BasicMqttStatus.DISCONNECTED;
            }
        } catch (Exception e) {
            // The status stays as it was, so a later connect() will try init() again; the failure
            // reaches the caller with its cause.
            getLogger().error(String.format("initialize MqttClient, %s", e.getMessage()));
            throw new IllegalArgumentException(String.format("initialize MqttClient, %s", e.getMessage()), e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * connect to MQTT broker
     * throws Exception if error occurs
     */
    @Override
    public void connect() throws Exception {
        // With a reconnect count of N there are N+1 attempts in total. The default of 0 means a
        // single attempt with no retry.
        int reconnectTimes = config.getReconnectCount();
        for (int i = 0; i <= reconnectTimes; i++) {
            lock.lock();
            try {
                // If init() fails, its exception leaves the loop at once; this catch does not retry
                // it.
                if (status == BasicMqttStatus.UNINITED) {
                    init();
                } else if (status == BasicMqttStatus.CLOSED || client.isConnected()) {
                    return;
                }

                getLogger().info(String.format(
                        "Connecting to broker %s with client ID %s ...",
                        config.getBrokerUrl(), client.getClientId()));

                client.connect(config.getMqttConnectOptions());
                getLogger().info(String.format(
                        "Connected to broker %s with client ID %s",
                        config.getBrokerUrl(), client.getClientId()));
                status = BasicMqttStatus.CONNECTED;
                return;

            } catch (MqttException e) {
                // Only MqttException is retried; any other exception leaves the loop immediately.
                status = BasicMqttStatus.DISCONNECTED;
                if (i == reconnectTimes) {
                    throw new Exception(String.format("connect to broker %s, %s",
                            config.getBrokerUrl(), e.getMessage()));
                }

            } finally {
                // The lock is released before sleeping, so other threads are not blocked during
                // the one-second back-off between attempts.
                lock.unlock();
            }

            // sleep 1s if reconnect is needed
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ie) {
                // On interrupt, connect() returns without connecting and without throwing. Callers
                // must check isConnected() afterwards.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * disconnect from the MQTT broker
     */
    @Override
    public void disconnect() {
        lock.lock();
        try {
            if (client != null && client.isConnected()) {
                getLogger().info(String.format(
                        "Disconnecting from broker %s, client ID: %s ...",
                        config.getBrokerUrl(), client.getClientId()));

                client.disconnect();
                getLogger().info(String.format(
                        "Disconnected from broker %s, client ID: %s",
                        config.getBrokerUrl(), client.getClientId()));
            }
        } catch (MqttException e) {
            getLogger().error(String.format("disconnec from broker %s, %s",
                    config.getBrokerUrl(), e.getMessage()));
        } finally {
            // The status becomes DISCONNECTED even if disconnecting failed. Without a client it
            // stays as it was, so a later connect() still creates one.
            if (client != null) {
                status = BasicMqttStatus.DISCONNECTED;
            }
            lock.unlock();
        }
    }

    /**
     * determine if we are currently connected to a MQTT broker
     *
     * @param  void
     * @return true if currently connected to a MQTT broker
     */
    @Override
    public boolean isConnected() {
        lock.lock();
        try {
            if (client == null || !client.isConnected()) {
                return false;
            }

            return true;
        } finally {
            lock.unlock();
        }
    }

    /**
     * close the MQTTclient from broker
     */
    @Override
    public void close() {
        lock.lock();
        try {
            // isConnected() takes the same lock again, which is allowed because it is a
            // ReentrantLock.
            if (isConnected()) {
                getLogger().info(String.format("closing from the broker %s ...",
                        config.getBrokerUrl()));

                client.disconnect();
                getLogger().info(String.format("closed from the broker %s",
                        config.getBrokerUrl()));
            }
            // Closed whether or not it was connected, so its resources are released.
            if (client != null) {
                client.close();
            }
        } catch (MqttException e) {
            getLogger().error(String.format("close MqttClient from broker, %s",
                    e.getMessage()));
        } finally {
            // The client is always dropped, even when not connected or when disconnect fails, so
            // the next init() builds a fresh one.
            status = BasicMqttStatus.CLOSED;
            client = null;
            lock.unlock();
        }
    }

    /**
     * MQTT callback when the connection is lost unexpectedly
     *
     * @param  cause the reason behind the loss of connection
     * @return void
     */
    @Override
    public void connectionLost(Throwable cause) {
        getLogger().warn(String.format("connection lost: %s",
                getDeepestThrowable(cause).getMessage()));

        // The previous status is remembered so a successful reconnect restores it, for example
        // CONNECTED.
        IMqttStatusEnum oldStatus = status;

        // A closed client stays CLOSED, so the reconnect loop below never runs for it.
        if (status != BasicMqttStatus.CLOSED) {
            status = BasicMqttStatus.CONNECTIONLOST;
        }

        if (getCallBack() != null) {
            getCallBack().onConnectionLost(cause);
        }

        // This loop runs on the Paho callback thread and repeats every second with no attempt
        // limit. It ends only on success, on interrupt, or when another thread changes the status,
        // for example by calling close(), which is checked again after each sleep.
        while (status == BasicMqttStatus.CONNECTIONLOST) {
            // sleep 1s if reconnect is needed
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                return;
            }

            lock.lock();
            try {
                if (status != BasicMqttStatus.CONNECTIONLOST) {
                    return;
                }
                getLogger().info(String.format(
                        "reconnecting to broker %s with client ID %s ...",
                        config.getBrokerUrl(), client.getClientId()));
                client.connect(config.getMqttConnectOptions());
                getLogger().info(String.format(
                        "reconnected to broker %s with client ID %s",
                        config.getBrokerUrl(), client.getClientId()));
                status = oldStatus;
                if (getCallBack() != null) {
                    getCallBack().onReconnected();
                }
                return;
            } catch (MqttException e) {
                getLogger().error(String.format(
                        "reconnect to broker %s, %s",
                        config.getBrokerUrl(), e.getMessage()));
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * MQTT callback that is called when delivery for a message has been completed
     * and all acknowledgements have been received.
     *
     * @param  token the delivery token associated with the message
     * @return void
     */
    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    protected MqttClient getClient() {
        return client;
    }

    protected MqttConfig getConfig() {
        return config;
    }

    protected MqttCallBack getCallBack() {
        return callBack;
    }

    protected Lock getLock() {
        return lock;
    }

    public IMqttStatusEnum getStatus() {
        return status;
    }

    protected void setStatus(IMqttStatusEnum status) {
        this.status = status;
    }

    /**
     * find the deepest throwable for the given throwable
     *
     * @param  t the throwable to be evaluated
     * @return the deepest throwable for the given throwable
     */
    protected static Throwable getDeepestThrowable(Throwable t) {
        Throwable parent = t;
        // A throwable without a cause is returned as it is. A null argument throws a
        // NullPointerException.
        Throwable child = t.getCause();

        while (null != child) {
            parent = child;
            child = parent.getCause();
        }

        return parent;
    }
}
