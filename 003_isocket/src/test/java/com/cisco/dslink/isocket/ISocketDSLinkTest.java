/*
 * Runs the iSocket link end to end. A report encrypted with ISocketCodec and published on
 * isockets/Device/<devID> must reach the instance's data node and its sensor tree. A heartbeat and
 * the control action must come back as encrypted commands on isockets/Web/<id>. Bad payloads must
 * be dropped without stopping the stream, and ISocketDataFactory must refuse reports outside the
 * protocol. All tests share one link, one gateway client and the commands queue, which is filled
 * from every isockets/Web message.
 */
package com.cisco.dslink.isocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cisco.dslink.isocket.data.ISocketCodec;
import com.cisco.dslink.isocket.data.ISocketDataFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.dsabroker.DsaBroker;
import stubs.dsabroker.LocalRequester;

/**
 * The iSocket link started as its main starts it, against the DSA broker stand-in and mosquitto
 * on localhost:1883; a test MQTT client plays the gateway.
 */
public class ISocketDSLinkTest {
	private static final String instancePath = "/downstream/cisco-dslink-isocket/gw-test";
	private static final String devId = "D14F13A287FBC4AFBD71FB1464F18D15";

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static DsaBroker broker;
	private static LocalRequester requester;
	private static ISocketDSLink link;
	private static MqttClient gateway;
	/**
	 * Each entry is the topic, a space and the decrypted payload, which still ends in its pad
	 * bytes, so tests match with startsWith and contains rather than equals.
	 */
	private static final BlockingQueue<String> commands = new LinkedBlockingQueue<>();
	private static final ISocketCodec codec = new ISocketCodec();

	@BeforeClass
	public static void startUp() throws Exception {
		broker = new DsaBroker(0);
		broker.start();
		requester = broker.newRequester();
		File dir = tmp.newFolder();
		ISocketDSLinkConfig config = new ISocketDSLinkConfig();
		// -mn and -mb give the default instance the name gw-test and the local MQTT broker; the
		// link's files go to a fresh temporary folder.
		config.parseCommandLine(new String[] { "-b", "http://localhost:" + broker.getPort() + "/conn",
				"-d", new File(dir, "dslink.json").getPath(), "-k", new File(dir, ".key").getPath(),
				"-n", new File(dir, "nodes.json").getPath(),
				"-mn", "gw-test", "-mb", "tcp://localhost:1883" });
		link = new ISocketDSLink(config);
		link.start(false);
		gateway = new MqttClient("tcp://localhost:1883", "test-gateway-" + UUID.randomUUID(), new MemoryPersistence());
		gateway.connect();
		gateway.subscribe("isockets/Web/#", (topic, message) ->
				commands.add(topic + " " + codec.decrypt(new String(message.getPayload(), StandardCharsets.UTF_8))));
		// Tests wait until the instance reports Subscribed, so no gateway message is published
		// before the link listens.
		assertNotNull(LocalRequester.await(requester.subscribe(instancePath + "/status"), "Subscribed"::equals, 30));
	}

	@AfterClass
	public static void tearDown() throws Exception {
		gateway.disconnect();
		link.getProvider().stop();
		link.close();
		broker.stop();
	}

	/**
	 * Builds a report with one device, one sensor and one parameter; only the error code,
	 * parameter type and value vary between tests.
	 */
	private static String report(String errCode, String paramType, String value) {
		return "{\"optCode\":\"0030\",\"errCode\":\"" + errCode + "\",\"timeOut\":\"946994196652\",\"devArray\":[{\"devID\":\""
				+ devId + "\",\"numOfSen\":\"1\",\"senArray\":[{\"senID\":\"3\",\"senType\":\"0011\",\"numOfParam\":\"1\","
				+ "\"paramArray\":[{\"paramType\":\"" + paramType + "\",\"paramValue\":\"" + value + "\",\"paramValueType\":\"float\","
				+ "\"paramUnit\":\"C\",\"paramTime\":\"946994196643\",\"paramPre\":\"0.1\"}]}]}]}";
	}

	private static void publish(String payload) throws Exception {
		gateway.publish("isockets/Device/" + devId, payload.getBytes(StandardCharsets.UTF_8), 0, false);
	}

	@Test
	public void sensorReportShowsOnDataNodeAndSensorTree() throws Exception {
		BlockingQueue<Object> data = requester.subscribe(instancePath + "/data");
		publish(codec.encrypt(report("9999", "0002", "21.5")));
		// Other records may already be on the data node, so the wait looks for the one that
		// carries this test's value.
		Object record = LocalRequester.await(data, v -> v.toString().contains("21.5"), 20);
		assertNotNull(record);
		JSONObject json = new JSONObject(record.toString());
		assertEquals("THERMAL_AND_HUMIDITY_SENSOR", json.getString("sensorType"));
		assertNotNull(LocalRequester.await(requester.list(instancePath + "/THERMAL_AND_HUMIDITY_SENSOR"),
				r -> r.toString().contains(json.getString("sensorId")), 20));
	}

	@Test
	public void heartbeatIsAnswered() throws Exception {
		publish(codec.encrypt("{\"optCode\":\"heart\",\"devID\":\"" + devId + "\"}"));
		assertNotNull(LocalRequester.await(commands,
				c -> c.startsWith("isockets/Web/" + devId + " ") && c.contains("\"optCode\":\"heart\""), 20));
	}

	@Test
	public void controlActionPublishesActCommand() throws Exception {
		JSONObject closed = LocalRequester.await(requester.invoke(instancePath + "/control",
				new JSONObject().put("controllerId", "D14F").put("actValue", "1")), r -> "closed".equals(r.optString("stream")), 20);
		assertTrue(String.valueOf(closed), closed != null && !closed.has("error"));
		String command = LocalRequester.await(commands, c -> c.startsWith("isockets/Web/D14F "), 20);
		assertNotNull(command);
		// The command text starts after the first space, where the topic ends.
		JSONObject json = new JSONObject(command.substring(command.indexOf(' ') + 1));
		assertEquals("0050", json.getString("optCode"));
		assertEquals("1", json.getString("actValue"));
	}

	@Test
	public void undecryptableOrUnparsablePayloadIsDroppedAndNextArrives() throws Exception {
		BlockingQueue<Object> data = requester.subscribe(instancePath + "/data");
		// The first payload is not Base64 at all, and the second decrypts to JSON that does not
		// parse; the third, valid report must still arrive.
		publish("not the codec's text!");
		publish(codec.encrypt("{broken"));
		publish(codec.encrypt(report("9999", "0002", "33.3")));
		assertNotNull(LocalRequester.await(data, v -> v.toString().contains("33.3"), 20));
	}

	@Test
	public void reportsOutsideTheProtocolAreRefused() {
		try {
			// Four Base64 characters decode to three bytes, less than one 16-byte block, so the
			// NoPadding cipher fails and run rethrows the failure as IllegalArgumentException.
			codec.decrypt("AAAA");
			throw new AssertionError("a partial block decrypted");
		} catch (IllegalArgumentException expected) {
		}
		// Parameter type 0999 and error code 1234 must each be refused, while error code 1111 with
		// type 0002 yields one record.
		for (String bad : new String[] { report("9999", "0999", "1.0"), report("1234", "0002", "1.0") }) {
			try {
				ISocketDataFactory.create("gw-test", new JSONObject(bad));
				throw new AssertionError("accepted: " + bad);
			} catch (IllegalArgumentException expected) {
			}
		}
		assertEquals(1, ISocketDataFactory.create("gw-test", new JSONObject(report("1111", "0002", "1.0"))).size());
	}
}
