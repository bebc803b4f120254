// Stand-in for the app's back end (post.parcelbox.example / admin.parcelbox.example): a small HTTP
// server on 127.0.0.1 that speaks the app's protocol (RSA key exchange, AES transport, X-Status,
// sessions) over an in-memory Store. The app reaches it through the JVM proxy setting
// (http.proxyHost / http.proxyPort), so it routes on the request URI's path only.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public final class StandInServer {
	static final Gson GSON = new Gson();
	static final SecureRandom RANDOM = new SecureRandom();
	static Store store = Store.load();
	private static final Map<String, Session> sessions = new ConcurrentHashMap<>();
	private static HttpServer server;

	private StandInServer() {
	}

	/** A key-exchange session: the AES key and the account it is bound to (null = not logged in). */
	static final class Session {
		final byte[] key;
		String phone;

		Session(byte[] key, String phone) {
			this.key = key;
			this.phone = phone;
		}
	}

	/** Starts the server once (daemon threads) and returns its port. */
	public static synchronized int start() {
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			server.createContext("/", StandInServer::serve);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "standin-server");
				t.setDaemon(true);
				return t;
			}));
			// The dispatcher thread takes its daemon flag from the thread that starts it.
			Thread starter = new Thread(server::start);
			starter.setDaemon(true);
			starter.start();
			try {
				starter.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return server.getAddress().getPort();
	}

	public static void main(String[] args) throws InterruptedException {
		int port = start();
		System.out.println("stand-in server on 127.0.0.1:" + port
				+ " (run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port + ")");
		for (Store.Account a : store.accounts) {
			System.out.println("account " + a.phone + " / " + a.password + " status " + a.status + " roles " + a.roles);
		}
		for (Store.Terminal t : store.terminals) {
			System.out.println("terminal " + t.terminalNo + " aliveCode " + t.aliveCode + " " + t.name);
		}
		Thread.currentThread().join();
	}

	// ---- test hooks (tests and tries only; the app never calls them) ----

	/** The last SMS text sent to a phone (captchas, reminders), or null. */
	public static synchronized String lastSms(String phone) {
		return store.sms.get(phone);
	}

	/** Puts the store back to the seed of data.json (sessions stay; their accounts may be gone). */
	public static synchronized void reset() {
		store = Store.load();
	}

	/** Sets an account's verification status (0 待审核, 1 已实名验证, 2 未通过); false if unknown. */
	public static synchronized boolean setStatus(String phone, int status) {
		Store.Account a = store.account(phone);
		if (a != null) a.status = status;
		return a != null;
	}

	/** An account as JSON (status, messageId, photo names, ...), or null if unknown. */
	public static synchronized String account(String phone) {
		Store.Account a = store.account(phone);
		return a == null ? null : GSON.toJson(a);
	}

	/** Sets the latest version number that /version/findLatest compares with the app's. */
	public static synchronized void setLatestVersion(int number) {
		store.latestVersion.number = number;
	}

	/** Marks an unpaid booking as paid by WeChat (as the payment callback would); false otherwise. */
	public static synchronized boolean markPaid(String orderId) {
		Store.Order o = store.order(orderId, null);
		if (o == null || !"0".equals(o.status)) return false;
		store.pay(o);
		return true;
	}

	/** Marks an unpaid booking as paid through the channel (payMode "1" WeChat, "2" Alipay); false otherwise. */
	public static synchronized boolean markPaid(String orderId, String payMode) {
		if (!markPaid(orderId)) return false;
		store.order(orderId, null).payMode = payMode;
		return true;
	}

	/** Gives an account n more score records of 1 point, each an hour older than the one before. */
	public static synchronized void addScores(String phone, int n) {
		Store.Account a = store.account(phone);
		long oldest = System.currentTimeMillis();
		for (Store.Score sc : a.scores) oldest = Math.min(oldest, sc.time);
		for (int i = 1; i <= n; i++) {
			Store.Score sc = new Store.Score();
			sc.score = 1;
			sc.description = "积分记录" + i;
			sc.time = oldest - i * 3_600_000L;
			a.scores.add(sc);
		}
	}

	/** Ages every captcha sent so far past its 5 minutes. */
	public static synchronized void expireCaptchas() {
		for (Store.Captcha c : store.captchas.values()) c.time -= 6 * 60_000L;
	}

	/** The recipient takes a deposited mail out of its locker (status "1"); false if unknown. */
	public static synchronized boolean collect(String mailNo) {
		for (Store.Deposit d : store.deposits) {
			if (d.mailNo.equals(mailNo)) {
				d.status = "1";
				return true;
			}
		}
		return false;
	}

	/** Takes the phone off a parcel's recipient, as a contact kept without one. */
	public static synchronized void dropRecipientPhone(String parcelId) {
		store.parcel(parcelId).recipient.phone = null;
	}

	/** Posts a new message (type "0" order, "1" notice) stamped now; returns its id. */
	public static synchronized String addMessage(String type, String title, String content) {
		Store.Message m = new Store.Message();
		m.id = store.newId();
		m.type = type;
		m.oid = "";
		m.title = title;
		m.content = content;
		m.time = System.currentTimeMillis();
		store.messages.add(m);
		return m.id;
	}

	// ---- shared with the handlers ----

	static void sms(String phone, String text) {
		store.sms.put(phone, text);
		System.out.println("stand-in SMS to " + phone + ": " + text);
	}

	/** A new session bound to phone; answered as KeyDto {xid, key}. */
	static Map<String, Object> newSession(String phone) {
		String xid = hex(random(16)), key = hex(random(16));
		sessions.put(xid, new Session(unhex(key), phone));
		return map("xid", xid, "key", key);
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static final class Reply {
		int code;
		Object content;
		String message = "";
		String status = "1";

		Reply status(String s) {
			status = s;
			return this;
		}
	}

	static Reply ok(Object content) {
		return ok(content, "");
	}

	static Reply ok(Object content, String message) {
		Reply r = new Reply();
		r.code = 1;
		r.content = content;
		r.message = message;
		return r;
	}

	static Reply fail(String message) {
		Reply r = new Reply();
		r.message = message;
		return r;
	}

	/** Ends a request with only an X-Status and an empty body (402 = the session has no account). */
	static final class Halt extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String status;

		Halt(String status) {
			super(status, null, false, false);
			this.status = status;
		}
	}

	/** One request's JSON params and session. */
	static final class Call {
		final JsonObject params;
		final Session session;

		Call(JsonObject params, Session session) {
			this.params = params;
			this.session = session;
		}

		String str(String k) {
			return text(params.get(k));
		}

		int num(String k) {
			return (int) dbl(k);
		}

		double dbl(String k) {
			try {
				String s = str(k);
				return s == null ? 0 : Double.parseDouble(s.trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		JsonArray arr(String k) {
			JsonElement e = params.get(k);
			return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
		}

		Store.Account accountOrNull() {
			return session.phone == null ? null : store.account(session.phone);
		}

		Store.Account account() {
			Store.Account a = accountOrNull();
			if (a == null) throw new Halt("402");
			return a;
		}
	}

	/** A JSON value as text; whole numbers without ".0"; null for missing or JSON null. */
	static String text(JsonElement e) {
		if (e == null || e.isJsonNull()) return null;
		if (!e.isJsonPrimitive()) return e.toString();
		JsonPrimitive p = e.getAsJsonPrimitive();
		if (p.isNumber() && p.getAsDouble() == Math.rint(p.getAsDouble())) return String.valueOf(p.getAsLong());
		return p.getAsString();
	}

	// ---- transport ----

	private static void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/file/image/")) {
				image(ex, path.substring("/file/image/".length()));
				return;
			}
			if (!"POST".equals(ex.getRequestMethod())) {
				send(ex, 405, null, null);
				return;
			}
			String text = formField(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "text");
			if ("/postman/getKey2".equals(path)) {
				send(ex, 200, null, keyExchange(text));
				return;
			}
			String xid = ex.getRequestHeaders().getFirst("X-User-ID");
			Session session = xid == null ? null : sessions.get(xid);
			if (session == null) {
				send(ex, 200, "403", null);
				return;
			}
			JsonObject params;
			try {
				JsonElement e = JsonParser.parseString(aes(Cipher.DECRYPT_MODE, session.key, text));
				params = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
			} catch (RuntimeException e) {
				send(ex, 400, null, null);
				return;
			}
			Reply r;
			synchronized (StandInServer.class) {
				try {
					r = AccountApi.handle(path, new Call(params, session));
					if (r == null) r = ServiceApi.handle(path, new Call(params, session));
				} catch (Halt h) {
					send(ex, 200, h.status, null);
					return;
				}
			}
			if (r == null) {
				send(ex, 404, null, null);
				return;
			}
			String json = GSON.toJson(map("code", r.code, "type", 0, "content", r.content, "message", r.message));
			send(ex, 200, r.status, aes(Cipher.ENCRYPT_MODE, session.key, json));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, null, null);
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int http, String status, String body) throws IOException {
		if (status != null) ex.getResponseHeaders().set("X-Status", status);
		byte[] b = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(http, b.length == 0 ? -1 : b.length);
		if (b.length > 0) ex.getResponseBody().write(b);
	}

	private static String formField(String body, String name) {
		for (String pair : body.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0 && URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8).equals(name)) {
				return URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
			}
		}
		return "";
	}

	/** /postman/getKey2: a new session whose {xid, key} goes back RSA-encrypted with the app's modulus. */
	private static String keyExchange(String text) {
		JsonElement e;
		try {
			e = JsonParser.parseString(text);
		} catch (RuntimeException bad) {
			e = null;
		}
		String modulus = e != null && e.isJsonObject() ? text(e.getAsJsonObject().get("publicKey")) : null;
		if (modulus == null || modulus.isEmpty()) {
			return GSON.toJson(map("code", 0, "type", 0, "message", "缺少公钥"));
		}
		try {
			BigInteger n = new BigInteger(modulus, 16);
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
					.generatePublic(new RSAPublicKeySpec(n, BigInteger.valueOf(65537))));
			byte[] plain = GSON.toJson(newSession(null)).getBytes(StandardCharsets.UTF_8);
			int block = (n.bitLength() + 7) / 8 - 11;
			StringBuilder out = new StringBuilder();
			for (int i = 0; i < plain.length; i += block) {
				out.append(hex(rsa.doFinal(plain, i, Math.min(block, plain.length - i))));
			}
			return GSON.toJson(map("code", 1, "type", 0, "message", "", "content", out.toString()));
		} catch (GeneralSecurityException | NumberFormatException bad) {
			return GSON.toJson(map("code", 0, "type", 0, "message", "公钥无效"));
		}
	}

	/** AES/ECB/PKCS5 (= the app's PKCS7); ciphertext travels as URL-safe Base64 with padding. */
	private static String aes(int mode, byte[] key, String data) {
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(mode, new SecretKeySpec(key, "AES"));
			if (mode == Cipher.ENCRYPT_MODE) {
				return Base64.getUrlEncoder().encodeToString(c.doFinal(data.getBytes(StandardCharsets.UTF_8)));
			}
			String b64 = data.replaceAll("\\s", "").replace('+', '-').replace('/', '_');
			return new String(c.doFinal(Base64.getUrlDecoder().decode(b64)), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** /file/image/<name>: an uploaded photo, or a small solid PNG for a cover the store names. */
	private static void image(HttpExchange ex, String name) throws IOException {
		byte[] b;
		synchronized (StandInServer.class) {
			b = store.images.get(name);
			if (b == null && store.isImage(name)) {
				BufferedImage img = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
				Color color = new Color(0x808080 | (name.hashCode() & 0x7f7f7f));
				for (int y = 0; y < img.getHeight(); y++) {
					for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, color.getRGB());
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(img, "png", out);
				b = out.toByteArray();
			}
		}
		if (b == null) {
			send(ex, 404, null, null);
			return;
		}
		boolean png = b.length > 4 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
		ex.getResponseHeaders().set("Content-Type", png ? "image/png" : "image/jpeg");
		ex.sendResponseHeaders(200, b.length);
		ex.getResponseBody().write(b);
	}

	static byte[] random(int n) {
		byte[] b = new byte[n];
		RANDOM.nextBytes(b);
		return b;
	}

	static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) s.append(String.format("%02x", x));
		return s.toString();
	}

	static byte[] unhex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	/** Base64 as the app sends it (URL-safe, maybe with line breaks); null if it isn't. */
	static byte[] decodeBase64(String s) {
		try {
			return s == null || s.isEmpty() ? null
					: Base64.getUrlDecoder().decode(s.replaceAll("\\s", "").replace('+', '-').replace('/', '_'));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
