// Stand-in for the xiaoyou account and pay server at https://account.xiaoyou.example/ (the
// xiaoyou SDK's XY_Constants.IXVATRA_SERVER_URL). Account APIs take {"gameid", "data"} with data
// the AES-encrypted JSON of the request, and answer {"result":"SUCCESS","data":<AES JSON
// {userid, token}>} or {"result":"FAIL","errcode":...}: 101 account exists, 104 wrong or missing
// verification code, 105 wrong password, 106 unknown token, 107 no such account, 108 unreadable
// request, 109 token issued to another device. api/verifycode issues a six-digit code for a phone
// number, kept here (code(phone)) in place of the text message. pay/wx_unifiedorder answers the
// WeChat prepay fields (or retcode/retmsg), pay/ali_sign signs the Alipay order fields; both for
// users this server knows. Signs are HMAC-SHA256 with the stand-in's own key (for WeChat's/RSA).
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class XiaoyouServer {
	/** The AES key the SDK encrypts with (XY_Constants.IXVATRA_ENCRYPTION_KEY). */
	private static final String KEY = "XyAuthPayAesKey1";
	private static final String SIGN_KEY = "xiaoyou-stand-in-sign-key";
	private static final String WX_PARTNER = "1900000001";

	private static final Map<String, String> passwords = new ConcurrentHashMap<>();
	private static final Map<String, String> userIds = new ConcurrentHashMap<>();
	/** token -> {phone, deviceid} */
	private static final Map<String, String[]> tokens = new ConcurrentHashMap<>();
	private static final Map<String, String> codes = new ConcurrentHashMap<>();
	private static final AtomicLong nextUserId = new AtomicLong(10000);
	private static final SecureRandom random = new SecureRandom();

	static void install() {
		StubServers.host("account.xiaoyou.example", XiaoyouServer::handle);
	}

	/** The verification code last issued for a phone number, or null. */
	public static String code(String phone) {
		return codes.get(phone);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			JSONObject request = new JSONObject(StubServers.body(exchange));
			JSONObject answer;
			if (path.startsWith("/api/")) {
				answer = account(path.substring(5), request);
			} else if (path.equals("/pay/wx_unifiedorder")) {
				answer = wxOrder(request);
			} else if (path.equals("/pay/ali_sign")) {
				answer = aliSign(request);
			} else {
				StubServers.reply(exchange, 404, path);
				return;
			}
			StubServers.reply(exchange, 200, answer.toString());
		} catch (Exception e) {
			StubServers.reply(exchange, 400, String.valueOf(e));
		}
	}

	private static JSONObject account(String api, JSONObject request) throws Exception {
		JSONObject data;
		try {
			request.getInt("gameid");
			data = new JSONObject(aes(Cipher.DECRYPT_MODE, request.getString("data")));
		} catch (Exception e) {
			return fail("108");
		}
		String phone = data.optString("mobilephone");
		switch (api) {
		case "verifycode":
			codes.put(phone, String.format("%06d", random.nextInt(1000000)));
			return new JSONObject().put("result", "SUCCESS");
		case "register":
			if (passwords.containsKey(phone)) {
				return fail("101");
			}
			if (!data.optString("verifycode").equals(codes.get(phone))) {
				return fail("104");
			}
			codes.remove(phone);
			userIds.put(phone, String.valueOf(nextUserId.incrementAndGet()));
			passwords.put(phone, data.getString("userpwd"));
			return signedIn(phone, data.optString("deviceid"));
		case "login":
			if (!passwords.containsKey(phone)) {
				return fail("107");
			}
			if (!passwords.get(phone).equals(data.optString("userpwd"))) {
				return fail("105");
			}
			return signedIn(phone, data.optString("deviceid"));
		case "validate":
			String[] owner = tokens.get(data.optString("token"));
			if (owner == null) {
				return fail("106");
			}
			if (!owner[1].equals(data.optString("deviceid"))) {
				return fail("109");
			}
			return success(owner[0], data.getString("token"));
		case "changepassword":
			if (!passwords.containsKey(phone)) {
				return fail("107");
			}
			if (!data.optString("verifycode").equals(codes.get(phone))) {
				return fail("104");
			}
			codes.remove(phone);
			passwords.put(phone, data.getString("userpwd"));
			tokens.values().removeIf(owner2 -> owner2[0].equals(phone));
			return new JSONObject().put("result", "SUCCESS");
		default:
			return fail("108");
		}
	}

	private static JSONObject signedIn(String phone, String deviceId) throws Exception {
		String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		tokens.put(token, new String[] { phone, deviceId });
		return success(phone, token);
	}

	private static JSONObject success(String phone, String token) throws Exception {
		JSONObject data = new JSONObject().put("userid", userIds.get(phone)).put("token", token);
		return new JSONObject().put("result", "SUCCESS").put("data", aes(Cipher.ENCRYPT_MODE, data.toString()));
	}

	private static JSONObject fail(String errcode) throws Exception {
		return new JSONObject().put("result", "FAIL").put("errcode", errcode);
	}

	/** WeChat unified order: prepay fields for an order of a known user ("userid:" in attach). */
	private static JSONObject wxOrder(JSONObject order) throws Exception {
		String userId = order.optString("attach").replaceAll(".*userid:([^|]*).*", "$1");
		String error = order.optString("appid").isEmpty() ? "no appid"
				: order.optString("out_trade_no").isEmpty() ? "no out_trade_no"
				: !userIds.containsValue(userId) ? "unknown user"
				: !(amount(order.optString("total_fee")) > 0) ? "bad total_fee" : null;
		if (error != null) {
			return new JSONObject().put("retcode", -1).put("retmsg", error);
		}
		JSONObject prepay = new JSONObject()
				.put("appid", order.getString("appid"))
				.put("partnerid", WX_PARTNER)
				.put("prepayid", "wx" + sign(order).substring(0, 28))
				.put("noncestr", Long.toHexString(random.nextLong()))
				.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
				.put("package", "Sign=WXPay");
		return prepay.put("sign", sign(prepay));
	}

	/** Alipay: signs the order fields as the SDK joins them, key="value" sorted by key with &. */
	private static JSONObject aliSign(JSONObject order) throws Exception {
		String[] trade = order.optString("out_trade_no").split("-");
		String userId = trade.length > 1 ? trade[1] : "";
		if (order.optString("partner").isEmpty() || !userIds.containsValue(userId) || !(amount(order.optString("total_fee")) > 0)) {
			return new JSONObject().put("error", "bad order");
		}
		return new JSONObject().put("sign", sign(order));
	}

	private static double amount(String fee) {
		try {
			return Double.parseDouble(fee);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String sign(JSONObject fields) throws Exception {
		List<String> keys = new ArrayList<>();
		for (Iterator<String> it = fields.keys(); it.hasNext();) {
			keys.add(it.next());
		}
		Collections.sort(keys);
		StringBuilder text = new StringBuilder();
		for (String key : keys) {
			text.append(text.length() == 0 ? "" : "&").append(key).append("=\"").append(fields.getString(key)).append('"');
		}
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(SIGN_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		StringBuilder hex = new StringBuilder();
		for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}

	private static String aes(int mode, String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
		if (mode == Cipher.ENCRYPT_MODE) {
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		}
		return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
	}
}
