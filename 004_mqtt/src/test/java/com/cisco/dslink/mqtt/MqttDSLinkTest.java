/*
 * Runs the MQTT link end to end with a default subscriber instance named sub. A message on inTopic
 * must reach sub's data node, and a publisher made through the create action must republish each
 * value of that node on outTopic. The tests also check how the config reads the type and QoS
 * options, and that a SimpleMqttPublisher keeps a value queued while its broker connection is
 * down. The Relay class stands between that publisher and mosquitto so the test can cut the
 * connection and restore it.
 */
package com.cisco.dslink.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.dsa.iot.dslink.node.value.Value;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cisco.dslink.mqtt.module.SimpleMqttPublisher;
import com.cisco.mqtt.client.MqttConfig;

import stubs.dsabroker.DsaBroker;
import stubs.dsabroker.LocalRequester;

/**
 * The MQTT link started as its main starts it, with a default subscriber instance, against the
 * DSA broker stand-in and mosquitto on localhost:1883.
 */
public class MqttDSLinkTest {
	private static final String linkPath = "/downstream/cisco-dslink-mqtt";
	/**
	 * Random topics keep runs that share the broker from seeing each other's messages.
	 */
	private static final String inTopic = "test/in/" + UUID.randomUUID();
	private static final String outTopic = "test/out/" + UUID.randomUUID();

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static DsaBroker broker;
	private static LocalRequester requester;
	private static MqttDSLink link;
	private static MqttClient client;

	@BeforeClass
	public static void startUp() throws Exception {
		broker = new DsaBroker(0);
		broker.start();
		requester = broker.newRequester();
		File dir = tmp.newFolder();
		MqttDSLinkConfig config = new MqttDSLinkConfig();
		config.parseCommandLine(new String[] { "-b", "http://localhost:" + broker.getPort() + "/conn",
				"-d", new File(dir, "dslink.json").getPath(), "-k", new File(dir, ".key").getPath(),
				"-n", new File(dir, "nodes.json").getPath(),
				"--type", "subscriber", "-mn", "sub", "-mt", inTopic, "-mb", "tcp://localhost:1883" });
		link = new MqttDSLink(config);
		link.start(false);
		client = new MqttClient("tcp://localhost:1883", "test-" + UUID.randomUUID(), new MemoryPersistence());
		client.connect();
		// Tests wait until the subscriber instance reports Subscribed, so nothing is published
		// before it listens.
		assertNotNull(LocalRequester.await(requester.subscribe(linkPath + "/sub/status"),
				v -> "Subscribed".equals(v), 30));
	}

	@AfterClass
	public static void tearDown() throws Exception {
		client.disconnect();
		link.getProvider().stop();
		link.close();
		broker.stop();
	}

	@Test
	public void subscriberPutsMessageOnDataNode() throws Exception {
		BlockingQueue<Object> data = requester.subscribe(linkPath + "/sub/data");
		client.publish(inTopic, "hello".getBytes(StandardCharsets.UTF_8), 0, false);
		assertNotNull(LocalRequester.await(data, "hello"::equals, 20));
	}

	@Test
	public void publisherRepublishesEachValueOfItsPath() throws Exception {
		BlockingQueue<String> out = new LinkedBlockingQueue<>();
		client.subscribe(outTopic, (topic, message) -> out.add(new String(message.getPayload(), StandardCharsets.UTF_8)));
		// The new publisher instance reads sub's data node, so a message on inTopic travels
		// through sub and goes back out on outTopic.
		JSONObject closed = LocalRequester.await(requester.invoke(linkPath + "/create", new JSONObject().put("name", "pub")
				.put("mqttType", "publisher").put("mqttBroker", "tcp://localhost:1883").put("mqttTopic", outTopic)
				.put("dataNodeName", linkPath + "/sub/data")), r -> "closed".equals(r.optString("stream")), 20);
		assertTrue(String.valueOf(closed), closed != null && !closed.has("error"));
		// Each value is awaited before the next is sent, so each of the three must be republished,
		// not just the last.
		for (int i = 0; i < 3; i++) {
			client.publish(inTopic, ("value-" + i).getBytes(StandardCharsets.UTF_8), 0, false);
			final String expected = "value-" + i;
			assertNotNull(expected, LocalRequester.await(out, expected::equals, 20));
		}
	}

	@Test
	public void typeOptionsAndQosBounds() throws Exception {
		MqttDSLinkConfig config = new MqttDSLinkConfig();
		// No link is started here; only the parsed default params are checked.
		config.parseCommandLine(new String[] { "-d", new File(tmp.newFolder(), "dslink.json").getPath(),
				"--type", "relay", "-p", linkPath + "/sub/data", "-q", "3" });
		MqttDSLinkParams params = (MqttDSLinkParams) config.getDefaultParams();
		// an unknown type is a forwarder, which takes the publisher's way in the impl
		assertEquals(MqttDSLinkParams.MqttClientType.FORWARDER, params.getType());
		assertEquals(linkPath + "/sub/data", params.getDataNodeName());
		// -q 3 is kept as the DSA QoS, while the MQTT QoS accepts 2 and refuses 3 and -1, and the
		// DSA QoS refuses 4.
		assertEquals(Integer.valueOf(3), params.getDSAQoS());
		params.setMqttQoS(2);
		for (Runnable bad : new Runnable[] { () -> params.setMqttQoS(3), () -> params.setMqttQoS(-1),
				() -> params.setDSAQoS(4) }) {
			try {
				bad.run();
				throw new AssertionError("QoS accepted");
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void publisherKeepsValuesWhileTheBrokerIsAway() throws Exception {
		String topic = "test/away/" + UUID.randomUUID();
		BlockingQueue<String> out = new LinkedBlockingQueue<>();
		client.subscribe(topic, (t, message) -> out.add(new String(message.getPayload(), StandardCharsets.UTF_8)));
		// Port 0 lets the system pick a free port; the publisher connects through the relay rather
		// than straight to mosquitto.
		Relay relay = new Relay(0);
		MqttConfig config = new MqttConfig("away");
		config.setBrokerUrl("tcp://localhost:" + relay.server.getLocalPort());
		config.setTopic(topic);
		BlockingQueue<Value> values = new LinkedBlockingQueue<>();
		SimpleMqttPublisher publisher = new SimpleMqttPublisher("away", values, 1, null, config);
		publisher.init();
		publisher.start();
		// the connection drops, a value comes, then the broker is back
		relay.close();
		Thread.sleep(500);
		values.put(new Value("kept"));
		Thread.sleep(500);
		relay = new Relay(relay.server.getLocalPort());
		try {
			assertNotNull(LocalRequester.await(out, "kept"::equals, 20));
		} finally {
			publisher.stop();
			publisher.close();
			relay.close();
		}
	}

	/** Forwards a local port to mosquitto; closing it drops every connection made through it. */
	private static class Relay {
		final ServerSocket server = new ServerSocket();
		/**
		 * Both ends of every connection are kept so that close can cut them; the accept thread
		 * writes this list and the test thread reads it in close.
		 */
		final List<Socket> sockets = new CopyOnWriteArrayList<>();

		Relay(int port) throws IOException {
			// setReuseAddress lets a new Relay bind the port of a closed one at once.
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
			new Thread(() -> {
				try {
					while (true) {
						Socket in = server.accept();
						// Each accepted client gets its own connection to mosquitto and two pump
						// threads, one for each direction.
						Socket to = new Socket(InetAddress.getLoopbackAddress(), 1883);
						sockets.add(in);
						sockets.add(to);
						pump(in, to);
						pump(to, in);
					}
				} catch (IOException closed) {
				}
			}).start();
		}

		/**
		 * Copies one socket's input to the other's output until either side is closed; the
		 * IOException that ends the copy also ends the thread.
		 */
		private static void pump(Socket from, Socket to) {
			new Thread(() -> {
				try {
					from.getInputStream().transferTo(to.getOutputStream());
				} catch (IOException closed) {
				}
			}).start();
		}

		void close() throws IOException {
			server.close();
			for (Socket socket : sockets) {
				socket.close();
			}
		}
	}
}
