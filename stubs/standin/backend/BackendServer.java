// Stand-in for the vendor's account and session-sync backend (api.backend.example) that APIClient calls.
package standin.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class BackendServer {

	static class Account {
		int id;
		String type, email, name, language = "en", receipt;
		byte[] salt, password;
		boolean confirmed;
	}

	static class Reply extends Exception {
		final int status;
		Reply(int status, String msg) { super(msg); this.status = status; }
	}

	private static final String LINKS = "https://links.editor.example/";
	private final SecureRandom random = new SecureRandom();
	/**
	 * Accounts, logins and session cookies live only in memory and are gone once the process ends.
	 */
	private final Map<Integer, Account> accounts = new HashMap<>();
	private final Map<String, Integer> byLogin = new HashMap<>();
	private final Map<String, Integer> cookies = new HashMap<>();
	private final Map<String, Integer> registerHashes = new HashMap<>();
	private final Map<String, Integer> recoverHashes = new HashMap<>();
	private final Map<String, String> mails = new HashMap<>();
	private int nextId = 1;
	private HttpServer http;
	private File dir;
	private SyncStore sync;

	public static BackendServer start(int port) throws IOException {
		BackendServer s = new BackendServer();
		s.dir = Files.createTempDirectory("standin-backend").toFile();
		s.sync = new SyncStore(s.dir);
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.http.createContext("/", s::handle);
		s.http.start();
		return s;
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
		SyncStore.delete(dir);
	}

	/** The confirm link last mailed to this address, or null. */
	public synchronized String lastMail(String email) {
		return mails.get(email.toLowerCase());
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		byte[] out;
		String type = "application/json; charset=utf-8";
		int status = 200;
		try {
			byte[] body = readAll(ex.getRequestBody());
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath().substring(1);
			if (route.equals("GET profile/avatar")) {
				type = "application/octet-stream";
				out = sync.avatar(user(ex).id);
			} else if (route.equals("POST synchronize/check")) {
				Account a = user(ex);
				type = "application/octet-stream";
				out = sync.check(a.id, cookie(ex), body);
			} else {
				Map<String, String> f = route.endsWith("avatar") || route.contains("synchronize") ? q : form(new String(body, StandardCharsets.UTF_8));
				out = route(route, ex, q, f, body).toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Reply r) {
			status = r.status;
			out = msg(r.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			status = 400;
			out = msg("Bad request: " + e).toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private JsonObject route(String route, HttpExchange ex, Map<String, String> q, Map<String, String> f, byte[] body) throws Exception {
		Account a;
		switch (route) {
			case "GET authorize":
				return profile(user(ex), "Logged in");
			case "POST authorize":
				return authorize(ex, f);
			case "DELETE authorize":
				user(ex);
				cookies.remove(cookie(ex));
				return msg("Logged out");
			case "PUT profile/avatar":
				a = user(ex);
				if (body.length == 0) throw new Reply(400, "The image is empty");
				sync.setAvatar(a.id, body);
				return msg("Photo changed");
			case "PUT profile":
				a = user(ex);
				a.name = required(f, "name");
				return msg("Name changed");
			case "DELETE profile":
				a = user(ex);
				accounts.remove(a.id);
				byLogin.values().remove(a.id);
				cookies.values().removeAll(Arrays.asList(a.id));
				registerHashes.values().removeAll(Arrays.asList(a.id));
				recoverHashes.values().removeAll(Arrays.asList(a.id));
				sync.deleteAccount(a.id);
				return msg("Account deleted");
			case "PUT profile/change_password":
				a = user(ex);
				if (!"local".equals(a.type)) throw new Reply(400, "This account has no password");
				if (!checkPassword(a, required(f, "current_password"))) throw new Reply(400, "Current password is wrong");
				setPassword(a, newPassword(f.get("new_password"), f.get("new_password_confirmation")));
				return msg("Password changed");
			case "POST register":
				return register(f);
			case "GET register/confirm":
				a = byHash(registerHashes, q.get("hash"));
				a.confirmed = true;
				return login(ex, a, "Registration confirmed");
			case "POST recover_password":
				a = local(required(f, "email"));
				if (a == null) throw new Reply(404, "No account with this e-mail");
				mail(a, recoverHashes, "recover_password/confirm");
				return msg("A link to reset the password was sent to " + a.email);
			case "PUT recover_password/confirm":
				String pw = newPassword(f.get("password"), f.get("password_confirmation"));
				a = byHash(recoverHashes, q.get("hash"));
				setPassword(a, pw);
				a.confirmed = true;
				return login(ex, a, "Password changed");
			case "PUT subscription":
				a = user(ex);
				if (!"google".equals(f.get("type"))) throw new Reply(400, "Unknown subscription type");
				a.receipt = receipt(required(f, "receipt"));
				return msg("Subscription saved");
			case "POST synchronize/update":
				a = user(ex);
				sync.update(a.id, cookie(ex), body);
				JsonObject r = new JsonObject();
				r.addProperty("account", a.id);
				return r;
		}
		throw new Reply(404, "Not found: " + route);
	}

	private JsonObject authorize(HttpExchange ex, Map<String, String> f) throws Exception {
		String type = required(f, "authorization_type");
		Account a;
		if (type.equals("local")) {
			a = local(required(f, "email"));
			if (a == null || !checkPassword(a, required(f, "password"))) throw new Reply(401, "Wrong e-mail or password");
			if (!a.confirmed) throw new Reply(403, "Please confirm your e-mail first");
		} else if (type.equals("facebook") || type.equals("google")) {
			String key = type + ":" + required(f, "client_id");
			required(f, "access_token");
			Integer id = byLogin.get(key);
			if (id == null) {
				a = newAccount(type, "", "");
				a.confirmed = true;
				byLogin.put(key, a.id);
			} else a = accounts.get(id);
		} else throw new Reply(400, "Unknown authorization type");
		if (f.get("receipt") != null && "google".equals(f.get("subscription_type"))) a.receipt = receipt(f.get("receipt"));
		return login(ex, a, "Logged in");
	}

	private JsonObject register(Map<String, String> f) throws Exception {
		String name = required(f, "name"), email = required(f, "email").toLowerCase();
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Reply(400, "The e-mail is not valid");
		String pw = newPassword(f.get("password"), f.get("password_confirmation"));
		Account a = local(email);
		if (a != null && a.confirmed) throw new Reply(409, "This e-mail is already registered");
		if (a == null) {
			a = newAccount("local", email, name);
			byLogin.put("local:" + email, a.id);
		}
		a.name = name;
		setPassword(a, pw);
		mail(a, registerHashes, "register/confirm");
		return msg("A confirmation link was sent to " + email);
	}

	private Account newAccount(String type, String email, String name) {
		Account a = new Account();
		a.id = nextId++;
		a.type = type;
		a.email = email;
		a.name = name;
		accounts.put(a.id, a);
		return a;
	}

	private Account local(String email) {
		Integer id = byLogin.get("local:" + email.toLowerCase());
		return id == null ? null : accounts.get(id);
	}

	/**
	 * Nothing is e-mailed: the stub only records the link under the address for lastMail, although
	 * the replies say the link was sent.
	 */
	private void mail(Account a, Map<String, Integer> hashes, String path) {
		hashes.values().removeAll(Arrays.asList(a.id));
		String hash = token();
		hashes.put(hash, a.id);
		mails.put(a.email, LINKS + path + "?hash=" + hash);
	}

	private Account byHash(Map<String, Integer> hashes, String hash) throws Reply {
		Integer id = hash == null ? null : hashes.remove(hash);
		if (id == null || !accounts.containsKey(id)) throw new Reply(404, "The link is not valid or has expired");
		return accounts.get(id);
	}

	private JsonObject login(HttpExchange ex, Account a, String msg) {
		String c = token();
		cookies.put(c, a.id);
		ex.getResponseHeaders().add("Set-Cookie", "session=" + c + "; Path=/");
		return profile(a, msg);
	}

	private JsonObject profile(Account a, String msg) {
		JsonObject p = new JsonObject();
		p.addProperty("name", a.name);
		p.addProperty("email", a.email);
		p.addProperty("authorization_type", a.type);
		p.addProperty("account", a.id);
		p.addProperty("language", a.language);
		p.addProperty("plan", a.receipt != null ? "premium" : "free");
		JsonObject r = msg(msg);
		r.add("profile", p);
		return r;
	}

	private Account user(HttpExchange ex) throws Reply {
		Integer id = cookies.get(cookie(ex));
		if (id == null) throw new Reply(401, "Please log in");
		return accounts.get(id);
	}

	private static String cookie(HttpExchange ex) {
		String h = ex.getRequestHeaders().getFirst("Cookie");
		if (h != null) for (String c : h.split(";")) {
			c = c.trim();
			if (c.startsWith("session=")) return c.substring(8);
		}
		return "";
	}

	private static String receipt(String json) throws Reply {
		try {
			JsonParser.parseString(json).getAsJsonObject();
			return json;
		} catch (Exception e) {
			throw new Reply(400, "The receipt is not valid");
		}
	}

	private static String newPassword(String pw, String confirmation) throws Reply {
		if (pw == null || !pw.matches("[a-zA-Z0-9]{6,30}")) throw new Reply(400, "The password must have 6 to 30 letters or digits");
		if (!pw.equals(confirmation)) throw new Reply(400, "The passwords do not match");
		return pw;
	}

	private void setPassword(Account a, String pw) {
		a.salt = new byte[16];
		random.nextBytes(a.salt);
		a.password = digest(a.salt, pw);
	}

	private static boolean checkPassword(Account a, String pw) {
		return a.password != null && MessageDigest.isEqual(a.password, digest(a.salt, pw));
	}

	private static byte[] digest(byte[] salt, String pw) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(salt);
			return md.digest(pw.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private String token() {
		byte[] b = new byte[24];
		random.nextBytes(b);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
	}

	private static String required(Map<String, String> f, String key) throws Reply {
		String v = f.get(key);
		if (v == null || v.trim().isEmpty()) throw new Reply(400, "The field " + key + " is required");
		return v.trim();
	}

	private static JsonObject msg(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("msg", msg);
		return o;
	}

	public static Map<String, String> form(String s) throws IOException {
		Map<String, String> m = new HashMap<>();
		if (s != null && !s.isEmpty()) for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return m;
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0; ) o.write(b, 0, n);
		return o.toByteArray();
	}
}
