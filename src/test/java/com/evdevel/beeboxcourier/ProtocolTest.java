/*
 * Exercises the secure request path through addSecRequest: the key exchange, a decrypted answer
 * read as JsonResult and then CommentResult, a session the server does not know, and an empty or
 * undecryptable body. The key, session id and user phone are static fields of ContantsUtil, and
 * the session id is also kept in the shared preference. That is why the tests read and overwrite
 * those fields directly and check both places.
 */
package com.evdevel.beeboxcourier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evdevel.beeboxcourier.activity.user.LoginActivity;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.dto.CommentResult;
import com.evdevel.beeboxcourier.dto.CompanyDto;
import com.evdevel.beeboxcourier.dto.JsonResult;
import com.evdevel.beeboxcourier.utils.ContantsUtil;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The key exchange and the encrypted transport against the stand-in server. */
public class ProtocolTest extends AppTestCase {

	@Test
	public void keyExchangeThenSecureRequestReadsTheDecryptedAnswer() {
		MainActivity main = launch(MainActivity.class);
		final JsonResult[] answer = new JsonResult[1];
		// The first secure request with an empty parameter map is enough; afterwards securiteKey
		// is set and the session id matches the stored preference.
		main.addSecRequest(new HashMap<String, Object>(), ContantsUtil.COMPANY_LIST, response -> answer[0] = response);
		waitUntil(() -> answer[0] != null);
		assertNotNull(ContantsUtil.securiteKey);
		assertEquals(ContantsUtil.sessionId, BasicActivity.preference.getString("session_id"));
		assertEquals(1, answer[0].status);
		CommentResult result = answer[0].get(CommentResult.class);
		assertTrue(result.checkStatusOk());
		// The anonymous TypeToken subclass carries the generic ArrayList<CompanyDto> type to Gson
		// at runtime.
		List<CompanyDto> companies = result.get(new TypeToken<ArrayList<CompanyDto>>() {});
		assertFalse(companies.isEmpty());
		assertNotNull(companies.get(0).compName);
	}

	@Test
	public void unknownSessionClearsItAndAsksToLogInAgain() {
		MainActivity main = launch(MainActivity.class);
		// The start's own requests are answered first, under the key they went out with.
		settle();
		// Replaces the key and session with ones the server has no record of.
		ContantsUtil.securiteKey = new byte[16];
		ContantsUtil.sessionId = "no-such-session";
		ContantsUtil.userPhone = COURIER;
		BasicActivity.preference.putString("session_id", "no-such-session");
		final boolean[] called = new boolean[1];
		main.addSecRequest(new HashMap<String, Object>(), ContantsUtil.COMPANY_LIST, response -> called[0] = true);
		waitUntil(() -> ContantsUtil.sessionId == null);
		// For a rejected session the response listener is never called; instead phone, key and
		// session id are all cleared and the login screen is started.
		assertFalse(called[0]);
		assertNull(ContantsUtil.userPhone);
		assertNull(ContantsUtil.securiteKey);
		assertEquals("", BasicActivity.preference.getString("session_id"));
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("请重新登录", toast());
	}

	@Test
	public void anEmptyOrUndecryptableAnswerReachesTheErrorListener() throws Exception {
		MainActivity main = launch(MainActivity.class);
		// An empty body and a short base64 text the app cannot decrypt must both reach the error
		// listener.
		for (String body : new String[] {"", "bm90IGVuY3J5cHRlZA=="}) {
			// A server of its own on the loopback, which the proxy setting leaves out.
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", ex -> {
				byte[] b = body.getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("X-Status", "1");
				// sendResponseHeaders takes -1 to mean no body, because 0 would mean a chunked
				// body of any length.
				ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
				ex.getResponseBody().write(b);
				ex.close();
			});
			server.start();
			try {
				final boolean[] called = new boolean[1];
				// Shows the loading dialog so the test can check that the error path dismisses it.
				main.loading.show();
				main.addSecRequest(new HashMap<String, Object>(), "http://127.0.0.1:" + server.getAddress().getPort() + "/x",
						response -> called[0] = true);
				settle();
				assertFalse(called[0]);
				assertFalse(main.loading.isShowing());
				assertEquals("网络连接失败，请检查网络", toast());
			} finally {
				// Stopped with no delay in each round; binding port 0 gave each server a free port
				// of its own.
				server.stop(0);
			}
		}
	}
}
