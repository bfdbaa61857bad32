/*
 * Drives HttpClientImpl against one loopback server shared by all tests and started once per
 * class. The server echoes the method, URI and body as UTF-8 text, answers 404 for "/missing" and
 * 302 for "/moved". The tests check GET and POST replies, the HttpQueryException raised for a
 * status other than 200, and redirects followed only when enabled.
 */
package com.cisco.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.common.exception.HttpQueryException;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HttpClientImplTest {
	private static HttpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The "/" context receives every path.
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/moved")) {
				exchange.getResponseHeaders().set("Location", "/echo");
				// A length of -1 sends the 302 with no body, and its Location points at "/echo".
				exchange.sendResponseHeaders(302, -1);
				exchange.close();
				return;
			}
			byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	private static HttpClientImpl.HttpClientImplBuilder client(String path) {
		return HttpClientImpl.custom().setHost("localhost").setPort(server.getAddress().getPort()).setPath(path);
	}

	@Test
	public void getsAndPosts() throws Exception {
		// The query is built as "id=7&", and the space after it precedes an empty GET body.
		assertEquals("GET /echo?id=7& ", client("echo").appendQueryParams("id", "7").build().doGetRequest());
		assertEquals("POST /echo {\"a\":1}", client("echo").build().doPostRequest("application/json", "{\"a\":1}"));
		// The degree sign must survive the round trip in UTF-8.
		assertEquals("POST /echo 21.5\u00b0C", client("echo").build().doPostRequest("text/plain", "21.5\u00b0C"));
	}

	@Test
	public void unexpectedStatusRaisesHttpQueryException() throws Exception {
		try {
			client("missing").build().doGetRequest();
			throw new AssertionError("no exception");
		} catch (HttpQueryException e) {
			assertEquals(404, e.getErrorCode());
			assertTrue(e.getUrl(), e.getUrl().endsWith("/missing"));
		}
	}

	@Test
	public void followsRedirectsOnlyWhenEnabled() throws Exception {
		// With redirects enabled the reply comes from "/echo", so it is a GET with no body.
		assertEquals("GET /echo ", client("moved").enableRedirect(true).build().doGetRequest());
		try {
			client("moved").build().doGetRequest();
			throw new AssertionError("redirect followed");
		} catch (HttpQueryException e) {
			// Without enableRedirect the 302 itself is the error code.
			assertEquals(302, e.getErrorCode());
		}
	}
}
