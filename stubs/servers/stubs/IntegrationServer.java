// Stand-in for the Galnenia integration server (https://integration.example/ and its test host
// https://integration-test.example/, each with its own accounts) and for the maintenance flags at
// http://static.example/auth_integration/authMaintenance.json and ...Test.json. Mail accounts are
// made by registrationPrepareMail, linked to the Galnenia ID and token sent for the platform sent,
// and usable at once; each has a master ID and token issued here. Facebook tokens are linked by
// getIntegrationAuth's registration form. Tokens stay valid for a day from their issue.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class IntegrationServer {
	/** A run sets this to put the integration server under maintenance. */
	public static volatile boolean maintenance;

	private static final long VALID_MS = 24 * 3600 * 1000L;
	private static final AtomicLong masterIds = new AtomicLong(2000000000L);

	private static class Link {
		final String id, token;
		final long issued = System.currentTimeMillis();

		Link(String id, String token) {
			this.id = id;
			this.token = token;
		}
	}

	private static class Account {
		String mail, password;
		final Link master = new Link(String.valueOf(masterIds.incrementAndGet()), UUID.randomUUID().toString());
		final Map<String, Link> links = new ConcurrentHashMap<>();
	}

	private final Map<String, Account> byMail = new ConcurrentHashMap<>();
	private final Map<String, Account> byFacebook = new ConcurrentHashMap<>();

	static void install() {
		StubServers.host("integration.example", new IntegrationServer()::api);
		StubServers.host("integration-test.example", new IntegrationServer()::api);
		StubServers.host("static.example", exchange -> StubServers.reply(exchange,
				exchange.getRequestURI().getPath().startsWith("/auth_integration/authMaintenance") ? 200 : 404,
				"{\"status\":" + maintenance + "}"));
	}

	private void api(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> p = StubServers.form(exchange);
		try {
			JSONObject reply;
			switch (path) {
			case "/getIntegrationAuth": reply = auth(p); break;
			case "/checkIntegrationAuth": reply = new JSONObject().put("status", byFacebook.containsKey(String.valueOf(p.get("token")))); break;
			case "/getIntegrationId": reply = integrationId(String.valueOf(p.get("token"))); break;
			case "/getLegacyAuth": reply = code(legacy(p.get("token"), p.get("platform_code"))); break;
			case "/registrationPrepareMail": reply = code(register(p)); break;
			case "/requestPasswordReset": reply = code(byMail.containsKey(String.valueOf(p.get("account"))) ? "00000" : "20002"); break;
			case "/requestMailAccountRevise": reply = code(revise(p)); break;
			default: StubServers.reply(exchange, 404, path); return;
			}
			StubServers.reply(exchange, 200, reply.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject code(String resultCode) throws JSONException {
		return new JSONObject().put("result", resultCode.equals("00000")).put("result_code", resultCode);
	}

	private static boolean missing(Map<String, String> p, String... keys) {
		for (String key : keys) {
			if (p.get(key) == null || p.get(key).isEmpty()) {
				return true;
			}
		}
		return false;
	}

	private JSONObject auth(Map<String, String> p) throws JSONException {
		Account account;
		if ("mail".equals(p.get("auth_type_code"))) {
			account = byMail.get(String.valueOf(p.get("account")));
			if (account != null && !account.password.equals(p.get("password"))) {
				account = null;
			}
		} else {
			String facebook = String.valueOf(p.get("access_token"));
			Account linked = find("android", p.get("galnenia_id"));
			if (linked != null && linked.links.get("android").token.equals(p.get("galnenia_token"))) {
				byFacebook.put(facebook, linked);
			}
			account = byFacebook.get(facebook);
		}
		JSONObject reply = new JSONObject().put("status", account != null);
		if (account != null) {
			reply.put("ban", false).put("master", token(account.master));
			for (Map.Entry<String, Link> link : account.links.entrySet()) {
				reply.put(link.getKey(), token(link.getValue()));
			}
		}
		return reply;
	}

	private static JSONObject token(Link link) throws JSONException {
		long remaining = (link.issued + VALID_MS - System.currentTimeMillis()) / 1000;
		return new JSONObject().put("status", true).put("token", link.token).put("remaining_time", remaining);
	}

	private Account find(String platform, String id) {
		for (Account account : byMail.values()) {
			Link link = account.links.get(platform);
			if (link != null && link.id.equals(id)) {
				return account;
			}
		}
		return null;
	}

	private JSONObject integrationId(String token) throws JSONException {
		for (Account account : byMail.values()) {
			for (Link link : account.links.values()) {
				if (link.token.equals(token)) {
					return new JSONObject().put("integration_id", link.id);
				}
			}
			if (account.master.token.equals(token)) {
				return new JSONObject().put("integration_id", account.master.id);
			}
		}
		return new JSONObject().put("status", false);
	}

	private String legacy(String token, String platform) {
		if (token == null || token.isEmpty() || platform == null || platform.isEmpty()) {
			return "10002";
		}
		for (Account account : byMail.values()) {
			Link link = account.links.get(platform);
			if (link != null && link.token.equals(token)) {
				return "00000";
			}
		}
		return "20001";
	}

	private String register(Map<String, String> p) {
		if (missing(p, "mail_address", "password", "galnenia_id", "galnenia_token", "platform_code")) {
			return "10001";
		}
		String mail = p.get("mail_address");
		if (!mail.contains("@")) {
			return "40003";
		}
		if (byMail.containsKey(mail)) {
			return "40001";
		}
		if (find(p.get("platform_code"), p.get("galnenia_id")) != null) {
			return "40002";
		}
		Account account = new Account();
		account.mail = mail;
		account.password = p.get("password");
		account.links.put(p.get("platform_code"), new Link(p.get("galnenia_id"), p.get("galnenia_token")));
		byMail.put(mail, account);
		return "00000";
	}

	private synchronized String revise(Map<String, String> p) {
		if (missing(p, "after_mail_address", "after_password", "mail_address", "password", "galnenia_id", "platform_code")) {
			return "10001";
		}
		Account account = byMail.get(p.get("mail_address"));
		String after = p.get("after_mail_address");
		if (account == null) {
			return "20001";
		} else if (!account.password.equals(p.get("password"))) {
			return "40005";
		} else if (find(p.get("platform_code"), p.get("galnenia_id")) != account) {
			return "40004";
		} else if (after.equals(account.mail)) {
			return "40002";
		} else if (byMail.containsKey(after)) {
			return "40001";
		}
		byMail.remove(account.mail);
		account.mail = after;
		account.password = p.get("after_password");
		byMail.put(after, account);
		return "00000";
	}
}
