// Stand-in for the Galnenia sign-in servers: app.studio.example (Google token -> SACSID cookie ->
// new Galnenia token), auth.studio.example (token check, token -> Galnenia ID) and
// auth.game-platform.example (gid + SHA-1 hash -> token, token -> Galnenia ID). Tokens and IDs are
// issued here and kept in memory; one Galnenia ID per Google token or gid.
package stubs;

import com.galnenia.chinasdk.utils.Constant;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AuthServer {
	private static final Map<String, String> sessions = new ConcurrentHashMap<>();
	private static final Map<String, String> idOfUser = new ConcurrentHashMap<>();
	private static final Map<String, String> idOfToken = new ConcurrentHashMap<>();

	static void install() {
		StubServers.host("app.studio.example", AuthServer::app);
		StubServers.host("auth.studio.example", AuthServer::auth);
		StubServers.host("auth.game-platform.example", AuthServer::auth);
	}

	/** Issues a new token for a user (a Google token or gid), bound to that user's Galnenia ID. */
	public static String issueToken(String user) {
		String id = idOfUser.computeIfAbsent(user, u -> String.valueOf(1000000000L + idOfUser.size()));
		String token = UUID.randomUUID().toString().replace("-", "");
		idOfToken.put(token, id);
		return token;
	}

	private static void app(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = StubServers.query(exchange);
		if (path.equals("/_ah/login")) {
			String googleToken = query.get("auth");
			if (googleToken == null || googleToken.isEmpty()) {
				StubServers.reply(exchange, 401, "no auth");
				return;
			}
			String session = UUID.randomUUID().toString();
			sessions.put(session, googleToken);
			exchange.getResponseHeaders().add("Set-Cookie", "SACSID=" + session + "; Path=/; Secure");
			exchange.getResponseHeaders().add("Location", String.valueOf(query.get("continue")));
			StubServers.reply(exchange, 302, "");
		} else if (path.equals("/authcreate")) {
			String cookie = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
			String googleToken = sessions.get(cookie.replaceFirst("^S?ACSID=", ""));
			if (googleToken == null) {
				StubServers.reply(exchange, 401, "not logged in");
			} else {
				StubServers.reply(exchange, 200, issueToken(googleToken) + "\n");
			}
		} else {
			StubServers.reply(exchange, 404, path);
		}
	}

	private static void auth(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = StubServers.query(exchange);
		String token = String.valueOf(query.get("at"));
		if (path.equals("/checkAuth")) {
			StubServers.reply(exchange, 200, String.valueOf(idOfToken.containsKey(token)));
		} else if (path.equals("/getAsoid")) {
			StubServers.reply(exchange, 200, idOfToken.getOrDefault(token, ""));
		} else if (path.equals("/getAuth")) {
			String gid = String.valueOf(query.get("gid"));
			boolean signed = sha1(gid + Constant.getAddSha1Key()).equals(query.get("hash"));
			StubServers.reply(exchange, 200, signed ? issueToken(gid) : "");
		} else {
			StubServers.reply(exchange, 404, path);
		}
	}

	static String sha1(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
