/*
 * Tests RpcClient.fetch against a real daemon and against an in-process HTTP server. client()
 * builds a client from an int[2] and sets its URI, auth string and both timeouts directly, so no
 * host settings are needed. The stub server answers 409 with a session id header until a request
 * carries that id, and it logs each request's id header and body, so the test can see the retry,
 * the id being kept for later calls, and the exact JSON the client writes.
 */
package com.rsa.transguip;

import static org.junit.Assert.*;

import com.rsa.transguip.model.ArgumentsReq;
import com.rsa.transguip.model.Request;
import com.rsa.transguip.model.Response;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RpcClientTest {
	private static RpcClient client(int port, String auth) {
		RpcClient c = new RpcClient(new int[2]);
		c.uri = URI.create("http://127.0.0.1:" + port + "/transmission/rpc");
		c.auth = auth;
		c.connectTimeout = c.soTimeout = 5000;
		return c;
	}

	private static Request request(String method) {
		Request r = new Request();
		r.method = method;
		// A fixed tag lets the first test check that the response echoes it, and the second
		// compare whole request bodies.
		r.tag = 7;
		return r;
	}

	@Test
	public void repeatsA409WithTheSessionIdAndSendsBasicAuth() throws Exception {
		try (TestDaemon d = TestDaemon.start("user", "secret")) {
			// user:secret matches the user and password the daemon was started with.
			Response r = client(d.port, "user:secret").fetch(request("session-get"));
			assertEquals("success", r.result);
			assertEquals(7, r.tag);
			assertEquals(d.downloadDir.getPath(), r.arguments.download_dir);
		}
	}

	@Test
	public void keepsTheSessionIdAndLeavesNullFieldsOut() throws Exception {
		List<String> seen = new ArrayList<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			x.getRequestBody().transferTo(body);
			String id = x.getRequestHeaders().getFirst("X-Transmission-Session-Id");
			seen.add(id + " " + body.toString(StandardCharsets.UTF_8));
			x.getResponseHeaders().add("X-Transmission-Session-Id", "s1");
			byte[] answer = "{\"result\":\"success\"}".getBytes(StandardCharsets.UTF_8);
			// Any request without the id s1 gets 409; the same success body is sent either way.
			x.sendResponseHeaders("s1".equals(id) ? 200 : 409, answer.length);
			x.getResponseBody().write(answer);
			x.close();
		});
		server.start();
		RpcClient c = client(server.getAddress().getPort(), "");
		Request set = request("session-set");
		set.arguments = new ArgumentsReq();
		// setLong(40, 5) must come out as speed-limit-down 5, and fields that were never set must
		// not appear in the JSON at all.
		set.arguments.setLong(40, 5);
		assertEquals("success", c.fetch(set).result);
		assertEquals("success", c.fetch(request("session-get")).result);
		String json = "{\"method\":\"session-set\",\"arguments\":{\"speed-limit-down\":5},\"tag\":7}";
		// Three requests: the first with no id (logged as null), its retry with s1, then
		// session-get sending s1 at once with no retry.
		assertEquals(List.of("null " + json, "s1 " + json, "s1 {\"method\":\"session-get\",\"tag\":7}"), seen);
		server.stop(0);
		// With the server stopped, fetch returns null and error starts with the exception's simple
		// name.
		assertNull(c.fetch(set));
		assertTrue(c.error, c.error.startsWith("ConnectException: "));
	}
}
