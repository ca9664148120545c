// Stand-in servers for the fixed hosts the code names. One HTTPS listener on 443 and one HTTP
// listener on 80 on this machine (the build's hosts file maps every name to 127.0.0.1) hand each
// request to the stand-in registered for its Host header. Started inside the test JVM.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServers {
	private static final Map<String, HttpHandler> hosts = new ConcurrentHashMap<>();
	private static final Map<String, HttpHandler> standard = new HashMap<>();
	private static boolean started;

	/** Starts both listeners once and registers every stand-in; later calls restore them. */
	public static synchronized void start() throws Exception {
		if (!started) {
			AuthServer.install();
			IntegrationServer.install();
			XiaoyouServer.install();
			GameWebServer.install();
			standard.putAll(hosts);

			char[] pass = "changeit".toCharArray();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
				keys.load(in, pass);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, pass);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);

			HttpsServer https = HttpsServer.create(new InetSocketAddress(System.getProperty("stub.ip", "127.0.0.1"), 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			HttpServer http = HttpServer.create(new InetSocketAddress(System.getProperty("stub.ip", "127.0.0.1"), 80), 0);
			for (HttpServer server : new HttpServer[] { https, http }) {
				server.createContext("/", StubServers::dispatch);
				server.setExecutor(Executors.newCachedThreadPool());
				server.start();
			}
			started = true;
		}
		hosts.clear();
		hosts.putAll(standard);
	}

	/** Serves a host name with a handler; a test may put its own in place until the next start(). */
	public static void host(String name, HttpHandler handler) {
		hosts.put(name, handler);
	}

	private static void dispatch(HttpExchange exchange) throws IOException {
		String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
		HttpHandler handler = hosts.get(host);
		try {
			if (handler == null) {
				reply(exchange, 404, "unknown host " + host);
			} else {
				handler.handle(exchange);
			}
		} catch (RuntimeException e) {
			reply(exchange, 500, String.valueOf(e));
		} finally {
			exchange.close();
		}
	}

	/** The query string's parameters, decoded. */
	public static Map<String, String> query(HttpExchange exchange) {
		return parse(exchange.getRequestURI().getRawQuery());
	}

	/** An application/x-www-form-urlencoded body's fields, decoded. */
	public static Map<String, String> form(HttpExchange exchange) throws IOException {
		return parse(body(exchange));
	}

	public static String body(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		exchange.getRequestBody().transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	public static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		}
	}

	private static Map<String, String> parse(String text) {
		Map<String, String> fields = new LinkedHashMap<>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return fields;
	}
}
