// Stand-in for the game's web server (the WebServerUrl given to chinasdk's Init), at
// https://game-web.example/: china_register/register_purchase/ registers an order for the posted
// product when the posted Galnenia token belongs to the posted Galnenia ID (asked of the auth
// server), and answers the order with the product's name and price from the game's product list.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class GameWebServer {
	/** The game's products: type code -> display name, price. */
	private static final Map<String, String[]> products = Map.of(
			"com.galnenia.security.gem60", new String[] { "60 Gems", "6.00" },
			"com.galnenia.security.gem300", new String[] { "300 Gems", "30.00" });
	private static final AtomicLong orders = new AtomicLong(1000);

	static void install() {
		StubServers.host("game-web.example", GameWebServer::handle);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (!path.equals("/china_register/register_purchase/")) {
			StubServers.reply(exchange, 404, path);
			return;
		}
		Map<String, String> form = StubServers.form(exchange);
		String code = form.get("productTypeCode");
		String[] product = code == null ? null : products.get(code);
		JSONObject answer = new JSONObject();
		try {
			String id = galneniaId(form.get("galnenia_token"));
			boolean ok = product != null && !id.isEmpty() && id.equals(form.get("galnenia_id"));
			answer.put("result", ok);
			if (ok) {
				answer.put("order_id", String.valueOf(orders.incrementAndGet()));
				answer.put("onetime_payment_name_display", product[0]);
				answer.put("onetime_payment_type_code", code);
				answer.put("price_total", product[1]);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		StubServers.reply(exchange, 200, answer.toString());
	}

	/** The Galnenia ID the auth server gives for a token ("" when it issued none). */
	private static String galneniaId(String token) throws IOException {
		URL url = new URL("https://auth.game-platform.example/getAsoid?at=" + URLEncoder.encode(String.valueOf(token), StandardCharsets.UTF_8));
		try (InputStream in = url.openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		}
	}
}
