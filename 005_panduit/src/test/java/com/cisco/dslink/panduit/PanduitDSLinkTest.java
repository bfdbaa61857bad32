package com.cisco.dslink.panduit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.dsabroker.DsaBroker;
import stubs.dsabroker.LocalRequester;
import stubs.panduitapi.PanduitApiServer;

/**
 * The Panduit link started as its main starts it, against the DSA broker and Panduit API
 * stand-ins; instances are made through the link's create action.
 */
public class PanduitDSLinkTest {
	private static final String linkPath = "/downstream/cisco-dslink-panduit";

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static DsaBroker broker;
	private static LocalRequester requester;
	private static PanduitApiServer api;
	/**
	 * The API's first port is kept so that a restarted server can listen on the same one.
	 */
	private static int apiPort;
	private static File dir;
	private static PanduitDSLink link;

	@BeforeClass
	public static void startUp() throws Exception {
		broker = new DsaBroker(0);
		broker.start();
		requester = broker.newRequester();
		api = startApi(0);
		apiPort = api.getPort();
		dir = tmp.newFolder();
		link = startLink(broker);
	}

	@AfterClass
	public static void tearDown() {
		link.getProvider().stop();
		link.close();
		api.stop();
		broker.stop();
	}

	@Test
	public void createdInstancePublishesSensorRecords() throws Exception {
		create("job", "secret");
		JSONObject record = new JSONObject((String) LocalRequester.await(requester.subscribe(linkPath + "/job/data"),
				v -> v.toString().contains("\"sensorType\":\"TEMPERATURE\""), 20));
		assertEquals("job", record.getString("namespace"));
		assertNotNull(LocalRequester.await(requester.subscribe(linkPath + "/job/status"), "Connected"::equals, 20));
		String sensorId = record.getString("sensorId");
		assertNotNull(LocalRequester.await(requester.list(linkPath + "/job/TEMPERATURE"),
				r -> r.toString().contains(sensorId), 20));
		// The reading must also show on the sensor's value node under its type.
		assertNotNull(LocalRequester.await(requester.subscribe(linkPath + "/job/TEMPERATURE/" + sensorId + "/Values/TEMPERATURE/value"),
				"-4.5"::equals, 20));
		// a humidity sensor below zero
		JSONObject humidity = new JSONObject((String) LocalRequester.await(requester.subscribe(linkPath + "/job/data"),
				v -> v.toString().contains("\"sensorType\":\"HUMIDITY\""), 20));
		assertNotNull(LocalRequester.await(requester.subscribe(linkPath + "/job/HUMIDITY/" + humidity.getString("sensorId")
				+ "/Values/TEMPERATURE/value"), "-3.2"::equals, 20));
	}

	@Test
	public void wrongPasswordGivesNoToken() throws Exception {
		create("wrong", "guess");
		assertNotNull(LocalRequester.await(requester.subscribe(linkPath + "/wrong/status"), "NoToken"::equals, 20));
	}

	@Test
	public void forgottenTokenFailsOnceThenIsRenewed() throws Exception {
		create("renew", "secret");
		BlockingQueue<Object> status = requester.subscribe(linkPath + "/renew/status");
		assertNotNull(LocalRequester.await(status, "Connected"::equals, 20));
		// a new server knows none of the tokens the old one gave
		api.stop();
		api = startApi(apiPort);
		assertNotNull(LocalRequester.await(status, "AuthorizationFailed"::equals, 20));
		assertNotNull(LocalRequester.await(status, "Connected"::equals, 20));
	}

	@Test
	public void createRefusesDuplicateName() throws Exception {
		create("twice", "secret");
		// ResponderImplFactory.create throws an IllegalArgumentException naming the instance when
		// the name is in use; the closed response must carry an error message with that name.
		JSONObject second = LocalRequester.await(requester.invoke(linkPath + "/create", params("twice", "secret")),
				r -> "closed".equals(r.optString("stream")), 20);
		assertTrue(second.toString(), second.getJSONObject("error").getString("msg").contains("twice"));
	}

	@Test
	public void instanceComesBackAfterRestartWithItsPassword() throws Exception {
		// A second broker and a new folder keep this restart away from the shared link and its
		// nodes.json.
		DsaBroker broker2 = new DsaBroker(0);
		broker2.start();
		File saved = dir;
		dir = tmp.newFolder();
		PanduitDSLink first = startLink(broker2);
		LocalRequester requester2 = broker2.newRequester();
		assertNotNull(LocalRequester.await(requester2.invoke(linkPath + "/create", params("kept", "secret")),
				r -> "closed".equals(r.optString("stream")) && !r.has("error"), 20));
		File nodes = new File(dir, "nodes.json");
		// Waits up to 100 × 200 ms for nodes.json to hold the instance, since the restart can only
		// restore what was saved there.
		for (int i = 0; i < 100 && !(nodes.exists() && new String(java.nio.file.Files.readAllBytes(nodes.toPath())).contains("kept")); i++) {
			Thread.sleep(200);
		}
		first.getProvider().stop();
		first.close();
		// Waits up to 100 × 100 ms for the first link to leave the broker; otherwise startLink's
		// wait would see the old link and return at once.
		for (int i = 0; i < 100 && !broker2.linkNames().isEmpty(); i++) {
			Thread.sleep(100);
		}
		PanduitDSLink second = startLink(broker2);
		try {
			// ResponderImplFactory.init restores kept from its params config, and its password
			// from the node's password, where create stored it apart from the params; Connected
			// shows the password came back.
			assertNotNull(LocalRequester.await(requester2.subscribe(linkPath + "/kept/status"), "Connected"::equals, 30));
		} finally {
			second.getProvider().stop();
			second.close();
			broker2.stop();
			// The shared folder is put back for any later startLink.
			dir = saved;
		}
	}

	private static void create(String name, String password) throws Exception {
		JSONObject closed = LocalRequester.await(requester.invoke(linkPath + "/create", params(name, password)),
				r -> "closed".equals(r.optString("stream")), 30);
		assertNotNull(closed);
		assertTrue(closed.toString(), !closed.has("error"));
	}

	private static JSONObject params(String name, String password) {
		return new JSONObject().put("name", name).put("serverModel", "Panduit_900MHz").put("serverHost", "localhost")
				.put("serverPort", String.valueOf(apiPort)).put("serverUsername", "admin")
				.put("serverPassword", password);
	}

	private static PanduitDSLink startLink(DsaBroker to) throws Exception {
		PanduitDSLinkConfig config = new PanduitDSLinkConfig();
		config.parseCommandLine(new String[] { "-b", "http://localhost:" + to.getPort() + "/conn",
				"-d", new File(dir, "dslink.json").getPath(), "-n", new File(dir, "nodes.json").getPath(),
				"-k", new File(dir, ".key").getPath() });
		PanduitDSLink started = new PanduitDSLink(config);
		started.start(false);
		// Waits up to 300 × 100 ms until the broker lists a link.
		for (int i = 0; i < 300 && to.linkNames().isEmpty(); i++) {
			Thread.sleep(100);
		}
		return started;
	}

	private static PanduitApiServer startApi(int port) throws Exception {
		// The items file path is relative to the working directory.
		PanduitApiServer server = new PanduitApiServer(port, "admin", "secret", Paths.get("../stubs/panduit-api/items.json"));
		server.start();
		return server;
	}
}
