/*
 * Exercises ChinaGalneniaSdk and UnityPaymentInterface end to end under Robolectric: the test
 * calls the SDK the way the game would, then builds each SdkActivity the SDK started and taps or
 * types into its views by resource name. start resets the static fields of ChinaGalneniaSdk,
 * IxvatraAuthPayUtils and PayTask, which outlive a test, and runs Init through Unity before each
 * case. All three listeners write into the one got string, so a test sets got to null before each
 * step it waits on, and checks the Unity side through the text unity() returns.
 */
package com.galnenia.chinasdk;

import static support.Robo.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.galnenia.chinasdk.utils.ChinaSdkLapper;
import com.galnenia.chinasdk.utils.Debug;
import com.galnenia.chinasdk.utils.PurchaseDetail;
import com.ixvatra.xiaoyouauthpaysdk.SdkActivity;
import com.ixvatra.xiaoyouauthpaysdk.utils.IxvatraAuthPayUtils;
import com.ixvatra.xiaoyouauthpaysdk.utils.XY_Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubs.StubServers;
import stubs.XiaoyouServer;

/** Plays Unity and the player: UnityPaymentInterface / ChinaGalneniaSdk calls, then taps on the xiaoyou screens. */
@RunWith(RobolectricTestRunner.class)
public class ChinaSdkTest {
	Activity game;
	UnityPaymentInterface unity;
	String got;
	/**
	 * Each callback overwrites got with a tag and its arguments; for id 42 and token abc, login
	 * gives "login 42,abc".
	 */
	final LoginResultListener login = new LoginResultListener() {
		public void onLogin(String token, String id) { got = "login " + id + "," + token; }
		public void onError(LoginErrorType type) { got = "error " + type; }
		public void onLogout() { }
	};
	final PurchaseResultListener purchase = new PurchaseResultListener() {
		public void onFinished(String data) { got = "finished " + data; }
		public void onError(String error) { got = "error " + error; }
	};
	final RefreshResultListener refresh = new RefreshResultListener() {
		public void onSuccess(String token) { got = "token " + token; }
		public void onError(RefreshErrorType type) { got = "error " + type; }
	};

	@Before
	public void start() throws Exception {
		StubServers.start();
		xiaoyouToken().set(null, "");
		ChinaGalneniaSdk.googleId = "";
		ChinaGalneniaSdk.m_sGalneniaID = ChinaGalneniaSdk.m_sGalneniaToken = null;
		ChinaGalneniaSdk.m_sUnityObjectName = ChinaGalneniaSdk.m_UnityCallbackFunc = null;
		PayTask.resultStatus = "6001";
		game = Robolectric.buildActivity(Activity.class).setup().get();
		unity = UnityPaymentInterface.GetPaymentObject();
		unity.setCurrentActivity(game);
		// job21 reads these values back: ch01 as the distribution code, the URL with a trailing
		// slash added, "true" as debug on, and the WeChat app id.
		unity.UnityCallPayment("Init", "ch01", "https://game-web.example", "101", "wx0123456789", "true");
	}

	// ---- helpers ----
	static Field xiaoyouToken() throws Exception {
		Field token = IxvatraAuthPayUtils.class.getDeclaredField("m_sIxvatraToken");
		token.setAccessible(true);
		return token;
	}




	static View v(Activity a, String id) {
		// Looks a view up by its resource name; a name missing from the layout gives id 0 and a
		// null view, so type or tap then throws.
		return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
	}

	static void type(Activity a, String id, String text) {
		((TextView) v(a, id)).setText(text);
	}

	static void tap(Activity a, String id) {
		v(a, id).performClick();
		idle();
	}

	/** The xiaoyou screen the game's last call opened. */
	Intent screenIntent() throws Exception {
		Intent[] intent = new Intent[1];
		// A one-element array because the lambda can only capture effectively final locals; once
		// it is filled, the short-circuit stops further getNextStartedActivity calls, which remove
		// intents from the queue.
		waitFor(() -> intent[0] != null || (intent[0] = shadowOf(game).getNextStartedActivity()) != null);
		return intent[0];
	}

	SdkActivity screen() throws Exception {
		// Robolectric records started activities without launching them, so the screen is built
		// here from the recorded intent.
		return Robolectric.buildActivity(SdkActivity.class, screenIntent()).setup().get();
	}

	/** On the xiaoyou login screen the game opened: registers a new account and waits for the Galnenia login to end. */
	void register(String phone, BooleanSupplier done) throws Exception {
		SdkActivity a = screen();
		tap(a, "newregisterpage");
		type(a, "NewAccountInput", phone);
		tap(a, "GetVerification_btn");
		// The code is read from XiaoyouServer only once it is there, so the request is awaited
		// before the code is typed.
		waitFor(() -> XiaoyouServer.code(phone) != null);
		type(a, "VerificationInput", XiaoyouServer.code(phone));
		type(a, "NewPasswordInput", "secret");
		tap(a, "newregister_btn");
		// done decides when registration counts as finished: a listener result on the login path,
		// or a stored Galnenia token on the Unity path.
		waitFor(done);
	}

	// ---- one test a job ----
	@Test
	public void job21InitStoresAppDataAndLogoScreenGivesWayToLogin() throws Exception {
		assertEquals("ch01", ChinaSdkLapper.getDistributeCode());
		assertEquals("https://game-web.example/", ChinaSdkLapper.getGalneniaWebServerUrl());
		assertTrue(Debug.IsDebug());
		assertEquals("wx0123456789", IxvatraAuthPayUtils.getWxAppId());

		ArrayList<Pair<String, String>> data = new ArrayList<>();
		data.add(new Pair<>("DistributionCode", "ch02"));
		data.add(new Pair<>("LogoFileName", "galnenia_logo.png"));
		ChinaGalneniaSdk.setAppData(data);
		ChinaGalneniaSdk.onCreate(game, "channel", "key", false);
		// onCreate with false turns debug off, even though Init passed "true".
		assertFalse(Debug.IsDebug());
		ViewGroup content = game.findViewById(android.R.id.content);
		View logo = content.getChildAt(content.getChildCount() - 1);
		assertTrue(logo instanceof ImageView);
		ChinaGalneniaSdk.m_sUnityObjectName = "Game";
		ChinaGalneniaSdk.m_UnityCallbackFunc = "OnLogin";
		ChinaGalneniaSdk.login(game, login, true);
		// The logo stays while the UI thread is free to draw it, then gives way to the login screen.
		assertNotNull(logo.getParent());
		waitFor(() -> logo.getParent() == null);
		Intent intent = screenIntent();
		assertEquals(SdkActivity.class.getName(), intent.getComponent().getClassName());
		// The person closes the login screen: the error reaches the listener and Unity.
		tap(Robolectric.buildActivity(SdkActivity.class, intent).setup().get(), "Close");
		waitFor(() -> got != null);
		// Closing the screen reports PLATFORM_LOGINCHECK to the listener and, with the object and
		// method names set above, to Unity as Game.OnLogin(PLATFORM_LOGINCHECK).
		assertEquals("error PLATFORM_LOGINCHECK", got);
		assertTrue(unity().contains("Game.OnLogin(PLATFORM_LOGINCHECK)"));
	}

	@Test
	public void job22LoginGivesIdAndTokenToListenerAndUnity() throws Exception {
		ChinaGalneniaSdk.m_sUnityObjectName = "Game";
		ChinaGalneniaSdk.m_UnityCallbackFunc = "OnLogin";
		ChinaGalneniaSdk.login(game, login);
		register("13900000122", () -> got != null);
		String id = ChinaGalneniaSdk.getGalneniaID();
		String token = ChinaGalneniaSdk.getGalneniaToken();
		assertEquals("login " + id + "," + token, got);
		assertTrue(unity().contains("Game.OnLogin(" + id + "," + token + ")"));
		// googleId is the Init distribution code, an underscore and the platform ID; platform ID
		// 10001 would give ch01_10001.
		assertEquals("ch01_" + ChinaGalneniaSdk.getPlatformID(), ChinaGalneniaSdk.googleId);

		// Again through the login screen with the password, the Unity variant: same Galnenia ID, new token.
		new File(RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath() + XY_Constants.IXVATRA_PATH, XY_Constants.IXVATRA_TOKEN_FILE).delete();
		// Together with the deleted file, clearing both in-memory tokens makes the second login go
		// through the password form.
		xiaoyouToken().set(null, "");
		ChinaGalneniaSdk.m_sGalneniaToken = null;
		ChinaGalneniaSdk.login(game, "Game", "OnLogin2");
		SdkActivity a = screen();
		type(a, "AccountInput", "13900000122");
		type(a, "PasswordInput", "secret");
		tap(a, "Login_btn");
		waitFor(() -> unity().contains("Game.OnLogin2(" + id + ","));
		assertNotEquals(token, ChinaGalneniaSdk.getGalneniaToken());
	}

	@Test
	public void job23PurchaseRegistersOrderThenPayScreenUnpaidErrorOrPaidResultReachesUnity() throws Exception {
		ChinaGalneniaSdk.login(game, login);
		register("13900000123", () -> got != null);
		// The product ID's last segment, gem60, is what the pay screen shows as the product name.
		ChinaGalneniaSdk.Purchase(game, "com.galnenia.security.gem60", "60 Gems", "6.00", "s1", "chara", true, "Game", "OnPay");
		SdkActivity a = screen();
		assertEquals("gem60", ((TextView) v(a, "ProductName")).getText().toString());
		assertEquals("6.00", ((TextView) v(a, "ProductPrice")).getText().toString());
		tap(a, "AliPay_Button");
		waitFor(() -> unity().contains("Game.OnPay("));
		// With resultStatus 6001 the error string is the status followed by "not paid", and no
		// success message reaches Unity.
		assertTrue(unity().contains("Game.OnPay(onError: 6001not paid)"));
		assertFalse(unity().contains("OnPaySuccess"));

		// Paid: the result reaches the listener and the Unity target, which is then cleared.
		PayTask.resultStatus = "9000";
		got = null;
		ChinaGalneniaSdk.m_sUnityObjectName = "Game";
		ChinaGalneniaSdk.m_UnityCallbackFunc = "OnPaid";
		ChinaGalneniaSdk.Purchase(game, "com.galnenia.security.gem60", "60 Gems", "6.00", "s1", "chara", true, purchase);
		tap(screen(), "AliPay_Button");
		waitFor(() -> got != null);
		assertEquals("finished 9000paid", got);
		assertTrue(unity().contains("Game.OnPaid(9000paid)"));
		// The Unity target is cleared once the paid result has been delivered.
		assertNull(ChinaGalneniaSdk.m_sUnityObjectName);
	}

	@Test
	public void job24RefreshGivesNewTokenToListenerAndUnityButKeepsStoredOne() throws Exception {
		ChinaGalneniaSdk.login(game, login);
		register("13900000124", () -> got != null);
		String token = ChinaGalneniaSdk.getGalneniaToken();
		got = null;
		ChinaGalneniaSdk.refreshToken(game, refresh);
		waitFor(() -> got != null);
		// A refreshed token is 32 lowercase hex characters and differs from the login token, while
		// getGalneniaToken still returns the one from login.
		assertTrue(got.matches("token [0-9a-f]{32}"));
		assertNotEquals("token " + token, got);
		assertEquals(token, ChinaGalneniaSdk.getGalneniaToken());
		ChinaGalneniaSdk.refreshToken(game, "Game", "OnRefresh");
		waitFor(() -> unity().matches("(?s).*Game\\.OnRefresh\\([0-9a-f]{32}\\).*"));
	}

	@Test
	public void job25PropertiesAfterUnityLogin() throws Exception {
		assertNull(unity.UnityGetProperty("GalneniaID"));
		unity.UnityCallPayment("Login");
		register("13900000125", () -> ChinaGalneniaSdk.getGalneniaToken() != null);
		assertTrue(unity().contains("OnRegisterSuccess(" + unity.UnityGetProperty("PlatformID") + ")"));
		assertEquals(32, unity.UnityGetProperty("GalneniaToken").length());
		assertTrue(unity.UnityGetProperty("GalneniaID").matches("[0-9]+"));
		assertEquals(xiaoyouToken().get(null), unity.UnityGetProperty("PlatformToken"));
		assertNull(unity.UnityGetProperty("Nothing"));
		assertEquals("0.0.1", ChinaGalneniaSdk.getVersion(game));
	}

	// ---- rules and error paths ----
	@Test
	public void authServerRefusingHashOrGivingNoIdEndsInErrors() throws Exception {
		ChinaGalneniaSdk.googleId = "ch01_10001";
		ChinaGalneniaSdk.m_sUnityObjectName = "Game";
		ChinaGalneniaSdk.m_UnityCallbackFunc = "OnLogin";
		// An empty 200 answer from the auth host ends both login and refresh in GALNENIA_GETTOKEN.
		StubServers.host("auth.game-platform.example", ex -> StubServers.reply(ex, 200, ""));
		ChinaGalneniaSdk.execGalneniaAuth(game, login);
		waitFor(() -> "error GALNENIA_GETTOKEN".equals(got));
		assertTrue(unity().contains("Game.OnLogin(GALNENIA_GETTOKEN)"));
		got = null;
		ChinaGalneniaSdk.refreshToken(game, refresh);
		waitFor(() -> "error GALNENIA_GETTOKEN".equals(got));

		// Next, /getAuth answers tok1, tok2 and so on while every other path is empty, so a token
		// is got but no ID; the count shows three /getAuth requests before GALNENIA_GETASOBIMOID.
		AtomicInteger asks = new AtomicInteger();
		StubServers.host("auth.game-platform.example", ex -> StubServers.reply(ex, 200,
				ex.getRequestURI().getPath().equals("/getAuth") ? "tok" + asks.incrementAndGet() : ""));
		got = null;
		ChinaGalneniaSdk.execGalneniaAuth(game, login);
		waitFor(() -> got != null);
		assertEquals("error GALNENIA_GETASOBIMOID", got);
		assertEquals(3, asks.get());
		assertNull(ChinaGalneniaSdk.getGalneniaID());
	}

	@Test
	public void purchaseDetailParsing() {
		// parseJson returns null when result is false or price_total is absent; 12.3456 becomes
		// 12.34, cut to two decimals rather than rounded to 12.35.
		assertNull(PurchaseDetail.parseJson("{\"result\":false,\"order_id\":\"1\"}"));
		assertNull(PurchaseDetail.parseJson("{\"result\":true,\"order_id\":\"7\",\"onetime_payment_name_display\":\"Gems\",\"onetime_payment_type_code\":\"gem\"}"));
		PurchaseDetail d = PurchaseDetail.parseJson("{\"result\":true,\"order_id\":\"7\",\"onetime_payment_name_display\":\"Gems\","
				+ "\"onetime_payment_type_code\":\"gem\",\"price_total\":\"12.3456\"}");
		assertEquals("12.34", d.getMoneyAmount());
		assertEquals("7", d.getOrderID());
	}

	@Test
	public void failedOrderReachesListenerAndLongProductIdsAreShortened() throws Exception {
		// Not signed in: the web server refuses the order.
		ChinaGalneniaSdk.Purchase(game, "com.galnenia.security.gem60", "60 Gems", "6.00", "s1", "chara", true, purchase);
		waitFor(() -> got != null);
		assertEquals("error PurchaseDetailTask Get Purchase Detail Error.", got);

		// The reply echoes the request's productTypeCode form field, so each order succeeds and
		// the pay screen opens.
		StubServers.host("game-web.example", ex -> StubServers.reply(ex, 200, "{\"result\":true,\"order_id\":\"9\",\"onetime_payment_name_display\":\"x\","
				+ "\"onetime_payment_type_code\":\"" + StubServers.form(ex).get("productTypeCode") + "\",\"price_total\":\"1.00\"}"));
		// Of these cases, only the com.galnenia ID is cut to its last segment; the other two pass
		// unchanged, and the description always keeps the full ID.
		String[][] cases = { { "com.galnenia.a.gem60", "gem60" }, { "a.b.c.d.e.f.g.h", "a.b.c.d.e.f.g.h" }, { "abcdefghijklmnop", "abcdefghijklmnop" } };
		for (String[] c : cases) {
			ChinaGalneniaSdk.Purchase(game, c[0], "n", "1.00", "s1", "chara", true, purchase);
			Intent pay = screenIntent();
			assertEquals(c[1], pay.getStringExtra(XY_Constants.IXVATRA_ACTIVITY_PRODUCT_NAME));
			assertEquals(c[0], pay.getStringExtra(XY_Constants.IXVATRA_ACTIVITY_PRODUCTDESCRIBTION));
		}
	}

	@Test
	public void refreshBeforeLoginReportsNoLoginAndAsksNothing() throws Exception {
		AtomicInteger asks = new AtomicInteger();
		StubServers.host("auth.game-platform.example", ex -> StubServers.reply(ex, 200, "tok" + asks.incrementAndGet()));
		ChinaGalneniaSdk.refreshToken(game, refresh);
		// No wait is needed: without a login the error arrives before refreshToken returns.
		assertEquals("error PLATFORM_NOLOGIN", got);
		ChinaGalneniaSdk.refreshToken(game, "Game", "OnRefresh");
		assertTrue(unity().contains("Game.OnRefresh(PLATFORM_NOLOGIN)"));
		assertNull(ChinaGalneniaSdk.m_sUnityObjectName);
		// The pause and the idle give any request time to reach the auth host; zero asks shows
		// that none was sent.
		Thread.sleep(300);
		idle();
		assertEquals(0, asks.get());
	}
}
