/*
 * Drives IxvatraAuthPaySdk and its SdkActivity screens under Robolectric the way a game and a
 * player would: the test calls login or Pay on a host activity, builds the SdkActivity that call
 * started and taps views found by resource name. Results are read from three places: the got
 * string that both listeners write, the latest toast matched against a named string resource, and
 * the text unity() returns. start resets the static PayTask and WeChat result codes and the
 * private token before each test. later advances the main looper's clock, so timed steps such as
 * the auto-login delay and the verification-code block are tested without real waiting.
 */
package com.ixvatra.xiaoyouauthpaysdk;

import static support.Robo.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ixvatra.wxsdk.WXBaseEntryActivity;
import com.ixvatra.xiaoyouauthpaysdk.utils.AliPayResult;
import com.ixvatra.xiaoyouauthpaysdk.utils.IxvatraAuthPayUtils;
import com.ixvatra.xiaoyouauthpaysdk.utils.XY_Constants;
import com.ixvatra.xworld.xiaoyoupf.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import stubs.StubServers;
import stubs.XiaoyouServer;

/** Plays the game and the player: chinasdk's calls into IxvatraAuthPaySdk, then taps on SdkActivity's screens. */
@RunWith(RobolectricTestRunner.class)
public class SdkActivityTest {
	Activity host;
	String got;
	/**
	 * Both listeners write into got, for example "ok <id> <token>"; register splits it on spaces
	 * to get the id, and job29 does the same to get the token.
	 */
	final IxvatraAuthPayUtils.IxvatraAuthListener auth = new IxvatraAuthPayUtils.IxvatraAuthListener() {
		public void onSuccesed(String id, String token) { got = "ok " + id + " " + token; }
		public void onError(String msg) { got = "error " + msg; }
	};
	final IxvatraAuthPayUtils.IxvatraPayListener pay = new IxvatraAuthPayUtils.IxvatraPayListener() {
		public void onSuccesed(String info) { got = "paid " + info; }
		public void onError(String msg) { got = "pay error " + msg; }
	};

	@Before
	public void start() throws Exception {
		StubServers.start();
		PayTask.resultStatus = "6001";
		WXAPIFactory.payErrCode = -2;
		setToken("");
		host = Robolectric.buildActivity(Activity.class).setup().get();
		IxvatraAuthPaySdk.onCreate(host, "101", "wx0123456789", true);
	}

	// ---- helpers ----
	static void setToken(String token) throws Exception {
		// m_sIxvatraToken is a private static field, so it is written through reflection with a
		// null target.
		Field f = IxvatraAuthPayUtils.class.getDeclaredField("m_sIxvatraToken");
		f.setAccessible(true);
		f.set(null, token);
	}

	static File file(String name) {
		// Saved files are read from the app's files directory plus IXVATRA_PATH.
		return new File(RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath() + XY_Constants.IXVATRA_PATH, name);
	}

	static String read(String name) throws Exception {
		return new String(Files.readAllBytes(file(name).toPath()), "UTF-8");
	}

	/** Forgets the signed-in token (memory and file), as a fresh install with a saved account. */
	static void forgetToken() throws Exception {
		setToken("");
		file(XY_Constants.IXVATRA_TOKEN_FILE).delete();
	}

	SdkActivity started() {
		// Takes and removes the intent the last call started; Robolectric does not launch it, so
		// the screen is built here.
		Intent intent = shadowOf(host).getNextStartedActivity();
		return Robolectric.buildActivity(SdkActivity.class, intent).setup().get();
	}

	SdkActivity login() {
		IxvatraAuthPaySdk.login(host, auth);
		return started();
	}

	SdkActivity pay() {
		IxvatraAuthPaySdk.Pay(host, "1001", "gem60", "60 Gems", "6.00", pay);
		return started();
	}

	static View v(Activity a, String id) {
		return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
	}

	static void type(Activity a, String id, String text) {
		((TextView) v(a, id)).setText(text);
	}

	static void tap(Activity a, String id) {
		// Clearing toasts first means that toast() afterwards only sees toasts shown by this tap
		// or later.
		ShadowToast.reset();
		v(a, id).performClick();
		idle();
	}

	static void back(Activity a) {
		// Both key events are sent, down then up, because Activity acts on the back key when it is
		// released.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}


	static void later(long ms) {
		// Advances the main looper's clock by ms and runs the messages that fall due, so timed
		// delays pass at once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static String str(String name) {
		Context c = RuntimeEnvironment.getApplication();
		return c.getString(c.getResources().getIdentifier(name, "string", c.getPackageName()));
	}

	static boolean toast(String name) {
		// Compares the latest toast with the named string; with no toast since the last reset it
		// is false.
		return str(name).equals(ShadowToast.getTextOfLatestToast());
	}



	/** Requests a code on the register or forgot-password screen and types it in. */
	static void code(Activity a, String phone) throws Exception {
		type(a, "NewAccountInput", phone);
		tap(a, "GetVerification_btn");
		// The success toast shows that the code request was answered, so the code can then be read
		// from XiaoyouServer.
		waitFor(() -> toast("xy_get_verification_result_success"));
		type(a, "VerificationInput", XiaoyouServer.code(phone));
	}

	/** Registers through the screens from the login screen; returns the user id. */
	String register(String phone, String password) throws Exception {
		SdkActivity a = login();
		tap(a, "newregisterpage");
		code(a, phone);
		type(a, "NewPasswordInput", password);
		tap(a, "newregister_btn");
		// Registration finishes the activity; got then holds "ok id token", and index 1 of the
		// split is the id.
		waitFor(a::isFinishing);
		return got.split(" ")[1];
	}

	// ---- one test a job ----
	@Test
	public void job26AutoLoginWaitsTwoSecondsAndChangeAccountOpensLogin() throws Exception {
		String id = register("13900000026", "secret26");
		SdkActivity a = login();
		assertEquals("13900000026", ((TextView) v(a, "AutoLoginAccount")).getText().toString());
		waitFor(() -> unity().contains("OnLoginSuccess(" + id + ")"));
		got = null;
		// After 1500 ms the listener still has nothing, and at 2000 ms it has the id, so
		// auto-login waits the full two seconds after OnLoginSuccess goes to Unity.
		later(1500);
		assertNull(got);
		later(500);
		assertTrue(got.startsWith("ok " + id + " "));
		assertTrue(a.isFinishing());

		SdkActivity b = login();
		tap(b, "changeaccount_btn");
		// Splitting on OnLoginSuccess gives three pieces once the text holds it twice; after
		// change account the form is usable and the screen stays open.
		waitFor(() -> unity().split("OnLoginSuccess").length == 3);
		assertTrue(v(b, "Login_btn").isEnabled());
		assertFalse(b.isFinishing());
	}

	@Test
	public void job27LoginWithPasswordSuggestsAccountsAndKeepsAutoLoginChoice() throws Exception {
		String id = register("13900000027", "secret27");
		forgetToken();
		SdkActivity a = login();
		// The saved account is offered as the first suggestion, and the auto-login box starts
		// checked.
		assertEquals("13900000027", ((AutoCompleteTextView) v(a, "AccountInput")).getAdapter().getItem(0));
		CheckBox autoLogin = (CheckBox) v(a, "AutoLoginCheckBox");
		assertTrue(autoLogin.isChecked());
		autoLogin.setChecked(false);
		type(a, "AccountInput", "13900000027");
		type(a, "PasswordInput", "secret27");
		tap(a, "Login_btn");
		// The button stays disabled while the login request is in flight.
		assertFalse(v(a, "Login_btn").isEnabled());
		waitFor(a::isFinishing);
		assertTrue(unity().contains("AndroidMessageController.OnLoginSuccess(" + id + ")"));
		assertTrue(got.startsWith("ok " + id + " "));
		// Auto-login is off now: the token is kept but the login screen shows.
		assertTrue(read(XY_Constants.IXVATRA_TOKEN_FILE).startsWith("13900000027,"));
		SdkActivity b = login();
		assertTrue(v(b, "Login_btn").isEnabled());
		assertFalse(((CheckBox) v(b, "AutoLoginCheckBox")).isChecked());
	}

	@Test
	public void job28VerificationCodeThenSixtySecondBlockThatOutlivesAFailedRegistration() throws Exception {
		SdkActivity a = login();
		tap(a, "newregisterpage");
		code(a, "13900000028");
		// The code is six digits; asking again right away is refused with the fail toast.
		assertTrue(XiaoyouServer.code("13900000028").matches("[0-9]{6}"));
		tap(a, "GetVerification_btn");
		assertTrue(toast("xy_get_verification_result_fail"));
		type(a, "VerificationInput", "abc123");
		type(a, "NewPasswordInput", "secret28");
		tap(a, "newregister_btn");
		waitFor(() -> toast("xy_error_auth"));
		assertTrue(v(a, "newregister_btn").isEnabled());
		// 58 s after the first request the button is still blocked and at 60 s it works again; the
		// failed registration in between did not reset that timer.
		later(58000);
		tap(a, "GetVerification_btn");
		assertTrue(toast("xy_get_verification_result_fail"));
		later(2000);
		tap(a, "GetVerification_btn");
		waitFor(() -> toast("xy_get_verification_result_success"));
	}

	@Test
	public void job29RegistrationSendsUnityAndSavesAccountAndToken() throws Exception {
		String id = register("13900000029", "secret29");
		assertTrue(unity().contains("AndroidMessageController.OnRegisterSuccess(" + id + ")"));
		String token = got.split(" ")[2];
		// The token file stores "phone,token" and the account file a comma-ended list of phones.
		assertEquals("13900000029," + token, read(XY_Constants.IXVATRA_TOKEN_FILE));
		assertEquals("13900000029,", read(XY_Constants.IXVATRA_ACCOUNT_FILE));
		// Kept in the app's own storage: nothing on shared storage, where other apps read.
		assertFalse(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + XY_Constants.IXVATRA_PATH, XY_Constants.IXVATRA_TOKEN_FILE).exists());
	}

	@Test
	public void job30ForgottenPasswordSetsNewPasswordAndLogsIn() throws Exception {
		String id = register("13900000030", "oldpass30");
		forgetToken();
		SdkActivity a = login();
		tap(a, "forgotpassword");
		code(a, "13900000030");
		type(a, "NewPasswordInput", "newpass30");
		tap(a, "changepassword_btn");
		waitFor(a::isFinishing);
		assertTrue(unity().contains("OnLoginSuccess(" + id + ")"));
		assertTrue(got.startsWith("ok " + id));

		forgetToken();
		SdkActivity b = login();
		type(b, "AccountInput", "13900000030");
		type(b, "PasswordInput", "oldpass30");
		tap(b, "Login_btn");
		waitFor(() -> toast("xy_error_accountpassword"));
		assertTrue(v(b, "Login_btn").isEnabled());
	}

	@Test
	public void job31AliPayUnpaidShowsFailPaidSendsUnityAndBadTokenReturnsToPayScreen() throws Exception {
		register("13900000031", "secret31");
		SdkActivity a = pay();
		assertEquals("gem60", ((TextView) v(a, "ProductName")).getText().toString());
		assertEquals("6.00", ((TextView) v(a, "ProductPrice")).getText().toString());
		tap(a, "AliPay_Button");
		// Tapping shows the order-generating toast and disables the AliPay button.
		assertTrue(toast("xy_pay_order_generating"));
		assertFalse(v(a, "AliPay_Button").isEnabled());
		waitFor(a::isFinishing);
		assertTrue(toast("xy_pay_result_fail"));
		// With status 6001 the screen closes with the fail toast, and the listener gets the status
		// followed by "not paid".
		assertEquals("pay error 6001not paid", got);
		assertFalse(unity().contains("OnPaySuccess"));

		PayTask.resultStatus = "9000";
		SdkActivity b = pay();
		tap(b, "AliPay_Button");
		waitFor(b::isFinishing);
		// Unity gets the order id and price given to Pay, followed by the payment method.
		assertTrue(unity().contains("AndroidMessageController.OnPaySuccess(1001,6.00,AliPay)"));
		assertEquals("paid 9000paid", got);

		setToken("expired");
		SdkActivity c = pay();
		tap(c, "WxPay_Button");
		// A token the server refuses gives xy_error_auth and leaves the pay screen open with its
		// buttons enabled.
		waitFor(() -> toast("xy_error_auth"));
		assertTrue(v(c, "AliPay_Button").isEnabled());
		assertFalse(c.isFinishing());
	}

	@Test
	public void job32CloseAndBackKeys() throws Exception {
		SdkActivity b = pay();
		// On the pay screen, back cancels with "User Canceled"; on the login screen it does
		// nothing, and on the register page it returns to the login form.
		back(b);
		assertTrue(b.isFinishing());
		assertEquals("pay error User Canceled", got);

		SdkActivity a = login();
		back(a);
		assertFalse(a.isFinishing());
		tap(a, "newregisterpage");
		back(a);
		assertTrue(v(a, "Login_btn").isEnabled());
		tap(a, "forgotpassword");
		tap(a, "Back");
		assertTrue(v(a, "Login_btn").isEnabled());
		type(a, "AccountInput", "13900000032");
		type(a, "PasswordInput", "secret32");
		tap(a, "Login_btn");
		// Back during a login request does not close the screen; the request still ends in its
		// error toast.
		back(a);
		assertFalse(a.isFinishing());
		waitFor(() -> toast("xy_error_accounterror"));
		tap(a, "Close");
		assertTrue(a.isFinishing());
		assertEquals("error User Canceled", got);
	}

	@Test
	public void job33WeChatCallbacks() throws Exception {
		register("13900000033", "secret33");
		// Runs the WeChat path once with errCode -2 and once with 0; only 0 brings the success
		// toast and OnPaySuccess.
		for (int errCode : new int[] { -2, 0 }) {
			WXAPIFactory.payErrCode = errCode;
			SdkActivity a = pay();
			tap(a, "WxPay_Button");
			waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
			// The WeChat result comes in through WXPayEntryActivity, built from the intent the pay
			// screen started; that activity finishes both itself and the pay screen.
			WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
			assertTrue(wx.isFinishing());
			assertTrue(a.isFinishing());
			assertTrue(toast(errCode == 0 ? "xy_pay_result_success" : "xy_pay_result_fail"));
			assertEquals(errCode == 0, unity().contains("AndroidMessageController.OnPaySuccess(1001,6.00,WxPay)"));
		}
		assertTrue(Robolectric.buildActivity(WXBaseEntryActivity.class).setup().get().isFinishing());
	}

	// ---- rules ----
	@Test
	public void formRulesForAccountPasswordCodeAndAgreement() throws Exception {
		SdkActivity a = login();
		// Each pair breaks one length rule: a 5- or 13-digit account, or a 5- or 21-character
		// password; every one gets the length toast and leaves the button enabled.
		String[][] logins = { { "12345", "secret" }, { "1234567890123", "secret" }, { "123456", "12345" }, { "123456", "123456789012345678901" } };
		for (String[] in : logins) {
			type(a, "AccountInput", in[0]);
			type(a, "PasswordInput", in[1]);
			tap(a, "Login_btn");
			assertTrue(toast("xy_error_accountpasswordlength"));
			assertTrue(v(a, "Login_btn").isEnabled());
		}
		tap(a, "newregisterpage");
		type(a, "NewAccountInput", "12345");
		tap(a, "GetVerification_btn");
		assertTrue(toast("xy_error_accountpasswordlength"));
		type(a, "NewAccountInput", "13900000040");
		type(a, "NewPasswordInput", "secret40");
		// On registration, a 7-digit code, a dashed code and an empty code fail the format check,
		// while "ab12" passes it and is stopped by the unchecked agreement box.
		for (String bad : new String[] { "1234567", "12-456", "" }) {
			type(a, "VerificationInput", bad);
			tap(a, "newregister_btn");
			assertTrue(bad, toast("xy_error_verificationformat"));
		}
		((CheckBox) v(a, "UserAgreementCheckBox")).setChecked(false);
		type(a, "VerificationInput", "ab12");
		tap(a, "newregister_btn");
		assertTrue(toast("xy_error_useragreement"));
		assertTrue(v(a, "newregister_btn").isEnabled());

		back(a);
		tap(a, "forgotpassword");
		type(a, "NewAccountInput", "13900000040");
		type(a, "NewPasswordInput", "secret40");
		// The forgot-password form also refuses "12345a" and the 5- and 7-digit codes, and a
		// 5-character password fails the length rule.
		for (String bad : new String[] { "12345a", "12345", "1234567" }) {
			type(a, "VerificationInput", bad);
			tap(a, "changepassword_btn");
			assertTrue(bad, toast("xy_error_verificationformat"));
		}
		type(a, "NewPasswordInput", "12345");
		tap(a, "changepassword_btn");
		assertTrue(toast("xy_error_accountpasswordlength"));
		assertTrue(v(a, "changepassword_btn").isEnabled());
	}

	@Test
	public void serverErrorsShowTheirToastsAndReturnToTheForm() throws Exception {
		SdkActivity a = login();
		// Server codes and the toasts they show: 104 and 106 share xy_error_auth, and an unlisted
		// code such as 999 shows xy_error.
		String[][] codes = { { "101", "xy_error_accountexist" }, { "102", "xy_error_mobileexist" }, { "103", "xy_error_mailexist" },
				{ "104", "xy_error_auth" }, { "105", "xy_error_accountpassword" }, { "106", "xy_error_auth" }, { "107", "xy_error_accounterror" },
				{ "108", "xy_error_server" }, { "109", "xy_error_device" }, { "999", "xy_error" } };
		for (String[] c : codes) {
			a.onError(c[0]);
			assertTrue(c[0], toast(c[1]));
		}
		a.finish();

		// ANDROID_ID is set before registering, so the saved token comes from device-1; once it is
		// changed to device-2, the same token is refused with xy_error_device.
		Settings.Secure.putString(host.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		register("13900000041", "secret41");
		String token = read(XY_Constants.IXVATRA_TOKEN_FILE);
		forgetToken();
		SdkActivity c = login();
		tap(c, "newregisterpage");
		code(c, "13900000041");
		type(c, "NewPasswordInput", "secret41");
		tap(c, "newregister_btn");
		// Registering a phone that already has an account gives xy_error_accountexist and leaves
		// the form usable.
		waitFor(() -> toast("xy_error_accountexist"));
		assertTrue(v(c, "newregister_btn").isEnabled());
		c.finish();

		// The saved token from another device is refused: the login screen shows.
		try (FileOutputStream out = new FileOutputStream(file(XY_Constants.IXVATRA_TOKEN_FILE))) {
			out.write(token.getBytes());
		}
		Settings.Secure.putString(host.getContentResolver(), Settings.Secure.ANDROID_ID, "device-2");
		SdkActivity d = login();
		waitFor(() -> toast("xy_error_device"));
		assertTrue(v(d, "Login_btn").isEnabled());

		// The server down: no answer counts as 106.
		StubServers.host("account.xiaoyou.example", ex -> StubServers.reply(ex, 500, "down"));
		type(d, "AccountInput", "13900000041");
		type(d, "PasswordInput", "secret41");
		tap(d, "Login_btn");
		waitFor(() -> toast("xy_error_auth"));
		assertTrue(v(d, "Login_btn").isEnabled());
	}

	@Test
	public void savedAccountsAreKeptOnceAndABrokenTokenFileIsDropped() throws Exception {
		register("13900000042", "secret42");
		forgetToken();
		register("13900000043", "secret43");
		forgetToken();
		SdkActivity a = login();
		type(a, "AccountInput", "13900000042");
		type(a, "PasswordInput", "secret42");
		tap(a, "Login_btn");
		waitFor(a::isFinishing);
		// Logging in again with the first phone keeps each phone once, in registration order.
		assertEquals("13900000042,13900000043,", read(XY_Constants.IXVATRA_ACCOUNT_FILE));

		setToken("");
		// A token file without the "phone,token" shape is deleted on the next login, and the login
		// form shows.
		try (FileOutputStream out = new FileOutputStream(file(XY_Constants.IXVATRA_TOKEN_FILE))) {
			out.write("broken".getBytes());
		}
		SdkActivity b = login();
		assertTrue(v(b, "Login_btn").isEnabled());
		assertFalse(file(XY_Constants.IXVATRA_TOKEN_FILE).exists());
	}

	@Test
	public void aliPayResultParsesStatusResultAndMemo() {
		// Each value sits in braces after its key; getResult keeps the inner quotes and the
		// ampersand as given.
		AliPayResult r = new AliPayResult("resultStatus={9000};result={partner=\"2088\"&success=\"true\"};memo={paid}");
		assertEquals("9000", r.getResultStatus());
		assertEquals("partner=\"2088\"&success=\"true\"", r.getResult());
		assertEquals("paid", r.getMemo());
	}
}
