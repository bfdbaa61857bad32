/*
 * Runs the common library's parts once each on inputs built here and prints each result. The steps
 * are independent and run in order: entity records from a JSON schema, a producer and consumer
 * sharing one termination token, an HTTP client against a loopback server started and stopped
 * here, a file written in a temp folder, then JSON, object, property, string and resource helpers.
 * Only the HTTP step catches an exception, the expected HttpQueryException for a 404, so any other
 * failure ends main.
 */
package com.cisco.common.example;

import com.cisco.common.data.entity.Entity;
import com.cisco.common.data.entity.EntityFactory;
import com.cisco.common.exception.HttpQueryException;
import com.cisco.common.pattern.procos.BlockingQueueChannel;
import com.cisco.common.pattern.procos.Consumer;
import com.cisco.common.pattern.procos.Producer;
import com.cisco.common.pattern.termination.TerminationToken;
import com.cisco.common.utils.FileUtils;
import com.cisco.common.utils.FileWriterImpl;
import com.cisco.common.utils.HttpClientImpl;
import com.cisco.common.utils.JsonUtils;
import com.cisco.common.utils.ObjectParser;
import com.cisco.common.utils.PropParser;
import com.cisco.common.utils.Resource;
import com.cisco.common.utils.StringUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/**
 * The README's example of the common library: each purpose called once on input made here, its
 * result printed.
 */
public class CommonExample {

	public static void main(String[] args) throws Exception {
		// entity model: records made from a JSON schema, then updated
		EntityFactory factory = new EntityFactory();
		factory.loadSchema(com.cisco.common.data.entity.Resource.readJsonResFile("/example/entity-schema.json"));
		// EntityFactoryTest uses the same range and step and expects update() to move the
		// timestamp on by exactly 60000.
		factory.setTimeRange(0L, 3600000L, 60000L);
		List<Entity> sensors = factory.create("sensor", 2);
		for (Entity sensor : sensors) {
			System.out.println("entity made: " + sensor.generate());
			System.out.println("entity updated: " + sensor.update());
		}

		// producer and consumer over a channel, ended by two-phase termination
		BlockingQueueChannel<String> channel = new BlockingQueueChannel<String>();
		TerminationToken consumerToken = new TerminationToken();
		StringBuilder consumed = new StringBuilder();
		// The consumer and the producer share consumerToken, so reservations left on it keep the
		// consumer's run loop going after terminate().
		Consumer<String> consumer = new Consumer<String>(channel, consumerToken) {
			@Override
			protected void doRun() throws Exception {
				consumed.append(take()).append(' ');
				// Releasing the reservation only after the product is appended means run() cannot
				// see zero reservations while a taken product is still unrecorded.
				getTerminationToken().getReservations().decrementAndGet();
			}
		};
		Producer<String> producer = new Producer<String>(channel, consumerToken) {
			private int next = 0;

			@Override
			protected void doRun() throws Exception {
				if (next < 3) {
					put("product-" + next++);
				} else {
					// After three products the producer calls terminate() on itself instead of
					// putting more.
					terminate();
				}
			}
		};
		// The consumer is terminated only after the producer has been joined. terminate()
		// interrupts it only if no reservations remain; otherwise it keeps taking until they
		// drain.
		consumer.start();
		producer.start();
		producer.join();
		consumer.terminate();
		consumer.join();
		// Each product is followed by a space, and trim drops the last one.
		System.out.println("consumed: " + consumed.toString().trim());

		// HTTP client: GET and POST against a local server, and an unexpected status
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Port 0 in the bind address lets the system pick a free port, read back below through
		// getAddress().getPort(). The "/echo" context also serves "/echo/missing". Double quotes
		// in the request body become single quotes so the body fits inside the JSON string reply.
		server.createContext("/echo", exchange -> {
			byte[] body = ("{\"method\":\"" + exchange.getRequestMethod() + "\",\"body\":\""
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).replace("\"", "'")
					+ "\"}").getBytes(StandardCharsets.UTF_8);
			// A path ending in "missing" gets 404. Otherwise the reply is 200, with the body
			// length sent as the fixed content length.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith("missing") ? 404 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// The finally block stops the server even when a request throws.
		try {
			HttpClientImpl client = HttpClientImpl.custom().setHost("localhost").setPort(server.getAddress().getPort())
					.setPath("echo").build();
			System.out.println("HTTP GET: " + client.doGetRequest());
			// The posted {"a":1} comes back inside the reply as {'a':1}.
			System.out.println("HTTP POST: " + client.doPostRequest("application/json", "{\"a\":1}"));
			try {
				// The 404 from "echo/missing" surfaces as HttpQueryException, whose getErrorCode()
				// is 404 as in HttpClientImplTest.
				HttpClientImpl.custom().setHost("localhost").setPort(server.getAddress().getPort())
						.setPath("echo/missing").build().doGetRequest();
			} catch (HttpQueryException e) {
				System.out.println("HTTP error: " + e.getErrorCode() + " " + e.getMessage());
			}
		} finally {
			// A delay of 0 stops the server without waiting for open exchanges.
			server.stop(0);
		}

		// file writer and file utilities on a temporary folder
		File dir = Files.createTempDirectory("common-example").toFile();
		String fileName = new File(dir, "lines.txt").getPath();
		FileWriterImpl writer = new FileWriterImpl(fileName);
		writer.writeLine("first line");
		writer.writeLine("second line", true);
		// The writer is closed before the file is read back.
		writer.close();
		System.out.println("file written: " + new String(Files.readAllBytes(FileUtils.openFile(fileName).toPath()),
				StandardCharsets.UTF_8).trim().replace('\n', '|'));

		// JSON and object parsing
		JSONObject json = new JSONObject("{\"name\":\"probe\",\"count\":7,\"nothing\":null,\"tags\":[\"a\",null]}");
		// With true, a JSON null on an object key becomes a Java null, but the null inside the
		// "tags" array stays JSONObject.NULL, as UtilsTest asserts.
		System.out.println("JSON to map: " + JsonUtils.jsonToMap(json.toString(), true));
		// The arguments after the key are the optional flag, max 10, min 0 and default null, and 7
		// lies within [0, 10].
		System.out.println("JSON count: " + JsonUtils.parse(json, "count", false, 10, 0, null));
		// The second object's count of 8 replaces the first one's 7 in the merged result.
		System.out.println("JSON merged: " + JsonUtils.merge(true, json, new JSONObject("{\"count\":8}")));
		// The string "0.25" becomes a Double within [0.0, 1.0]. UtilsTest shows that the type of
		// the bounds decides the result type.
		System.out.println("object ratio: " + ObjectParser.parse("0.25", "ratio", false, 1.0, 0.0, null));

		// typed properties
		Properties props = new Properties();
		props.setProperty("port", "8080");
		props.setProperty("enabled", "true");
		PropParser parser = new PropParser(props);
		// Both getters convert from the string values: port 8080 as an Integer, enabled as Boolean
		// true.
		System.out.println("properties: port " + parser.getIntProp("port") + ", enabled " + parser.getBoolProp("enabled"));

		// strings
		System.out.println("split: " + StringUtils.splitToSet(" a, b ;c", true, ",", ";"));
		Map<String, Object> vars = new HashMap<String, Object>();
		vars.put("name", "world");
		// ${name} is replaced by its value in vars, giving "hello world".
		System.out.println("template: " + StringUtils.replaceVarPattern("hello ${name}", vars));
		System.out.println("md5: " + StringUtils.md5("hello"));

		// resources
		System.out.println("version: " + Resource.getVersion(CommonExample.class));
	}
}
