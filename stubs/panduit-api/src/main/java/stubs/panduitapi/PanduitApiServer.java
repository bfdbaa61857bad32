/*
 * Stand-in for the Panduit API server, which can't be had here: the two calls the Panduit DSLink
 * makes, served on loopback with the JDK's HTTP server.
 *   GET /json/GetAuthToken?username=..&password=..  {"Result":"<new token>"}, or a null Result for
 *                                                   a wrong username or password
 *   GET /json/SensorList/<token>                    {"Result":[items of the items file, read on
 *                                                   each call]}, or a string Result for a token it
 *                                                   never gave
 *
 * Start: java -jar stubs/panduit-api/target/panduit-api.jar --port 8180 --username admin
 *        --password secret --items stubs/panduit-api/items.json
 */
package stubs.panduitapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PanduitApiServer {
	private final String username;
	private final String password;
	private final Path items;
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private final HttpServer server;

	public PanduitApiServer(int port, String username, String password, Path items) throws IOException {
		this.username = username;
		this.password = password;
		this.items = items;
		this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/json/GetAuthToken", this::getAuthToken);
		server.createContext("/json/SensorList/", this::sensorList);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void getAuthToken(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		JSONObject result = new JSONObject();
		if (username.equals(query.get("username")) && password.equals(query.get("password"))) {
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.add(token);
			result.put("Result", token);
		} else {
			result.put("Result", JSONObject.NULL);
		}
		reply(exchange, result);
	}

	private void sensorList(HttpExchange exchange) throws IOException {
		String token = exchange.getRequestURI().getPath().substring("/json/SensorList/".length());
		JSONObject result = new JSONObject();
		if (tokens.contains(token)) {
			result.put("Result", new JSONArray(new String(Files.readAllBytes(items), StandardCharsets.UTF_8)));
		} else {
			result.put("Result", "Invalid token");
		}
		reply(exchange, result);
	}

	private static void reply(HttpExchange exchange, JSONObject body) throws IOException {
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws Exception {
		Map<String, String> settings = new HashMap<>();
		settings.put("--port", "8180");
		settings.put("--username", "admin");
		settings.put("--password", "secret");
		settings.put("--items", "stubs/panduit-api/items.json");
		for (int i = 0; i + 1 < args.length; i += 2) {
			settings.put(args[i], args[i + 1]);
		}
		PanduitApiServer server = new PanduitApiServer(Integer.parseInt(settings.get("--port")),
				settings.get("--username"), settings.get("--password"), Paths.get(settings.get("--items")));
		server.start();
		System.out.println(String.format("Panduit API stand-in on http://localhost:%d, items from %s",
				server.getPort(), settings.get("--items")));
	}
}
