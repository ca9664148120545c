/*
 * Checks IntegrationApi and the account layer against fixed replies: job20 runs the API calls in a
 * row against IntegrationServer, and the other tests swap in JSON bodies with serverReplies to
 * reach each result type. serverReplies also records the form of the latest request in sent, which
 * lets tests check which password hash goes out. Later tests use the dialog helpers from
 * AuthTestBase to check texts, password rules, the saved-password placeholder and the dialog lock.
 */
package com.galnenia.auth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.NetworkErrorException;
import android.app.AlertDialog;
import android.app.Dialog;

import com.galnenia.auth.util.AlertDialogCreater;
import com.galnenia.auth.view.AuthLocalize;
import com.galnenia.auth.view.InitialSelectDialog;
import com.galnenia.auth.view.MsgId;
import com.galnenia.auth.view.ResistryDialog;
import com.galnenia.auth.view.WebViewDialog;
import com.galnenia.chinasdk.utils.SdkUtil;

import org.junit.Test;

import java.util.Map;

import stubs.IntegrationServer;
import stubs.StubServers;

/** Job 20 (IntegrationApi against the stand-in), then the rules the account jobs rest on. */
public class AuthRulesTest extends AuthTestBase {
	/**
	 * Used directly, without the account layer, where a test needs the raw result types.
	 */
	private final IntegrationApi api = new IntegrationApi();
	/**
	 * Form fields of the latest request to integration.example while serverReplies is in effect;
	 * each request overwrites it.
	 */
	private Map<String, String> sent;

	/** The integration server answers every request with this body, and keeps the form sent. */
	private void serverReplies(String body) {
		// Replaces the host's handler, so the body answers every request until the next call.
		StubServers.host("integration.example", ex -> {
			sent = StubServers.form(ex);
			StubServers.reply(ex, 200, body);
		});
	}

	@Test
	public void job20_integrationApiCalls() throws Exception {
		String pass = SdkUtil.sha1("secret123");
		// Registration, mail login and ID lookup chain on one account: the platform token returned
		// for the mail is the TOKEN registered with it.
		assertEquals(RegisterResultType.SUCCESS, api.registrationPrepareMail("api@mail.example", pass, GID, TOKEN, "en"));
		IntegrationAuthResult mail = api.getIntegrationAuth("api@mail.example", pass, false);
		assertEquals(IntegrationAuthResultType.SUCCESS, mail.getResultType());
		assertEquals(TOKEN, mail.getPlatformToken());
		assertEquals(GID, api.getIntegrationId(TOKEN));
		assertNotNull(api.getIntegrationId(mail.getMasterToken()));

		// A Facebook ID unknown at first gives ERROR_NOACCOUNT, becomes known after the register
		// call, and then logs in as android.
		String fb = "fb-" + GID;
		assertFalse(api.checkIntegrationAuth(fb));
		assertEquals(IntegrationAuthResultType.ERROR_NOACCOUNT, api.getIntegrationAuthWithFacebook(fb, "app", false, true).getResultType());
		assertEquals(TOKEN, api.getIntegrationAuthWithFacebookRegister(fb, "app", TOKEN, GID, false, false).getPlatformToken());
		assertTrue(api.checkIntegrationAuth(fb));
		assertEquals("android", api.getIntegrationAuthWithFacebook(fb, "app", false, false).getPlatform());

		// Legacy auth for TOKEN succeeds as android but not as ios; a revise with the wrong
		// password fails with 40005 before the right one succeeds.
		assertEquals(LegacyAuthResultType.SUCCESS, api.getlegacyAuth(TOKEN, "android"));
		assertEquals(LegacyAuthResultType.ERROR_NOUSER_20001, api.getlegacyAuth(TOKEN, "ios"));
		assertEquals(PasswordResetResultType.SUCCESS, api.requestPasswordReset("api@mail.example", "en"));
		assertEquals(PasswordResetResultType.ERROR_NOACCOUNT_20002, api.requestPasswordReset("none@mail.example", "en"));
		assertEquals(MailAccountReviseResultType.ERROR_PASSWORD_40005,
				api.requestMailAccountRevise(GID, "en", "api2@mail.example", "api@mail.example", "wrong", "wrong", "android"));
		assertEquals(MailAccountReviseResultType.SUCCESS,
				api.requestMailAccountRevise(GID, "en", "api2@mail.example", "api@mail.example", pass, pass, "android"));
		assertEquals(IntegrationAuthResultType.SUCCESS, api.getIntegrationAuth("api2@mail.example", pass, false).getResultType());

		assertFalse(api.isMaintenance(false));
		// After setTestServer the renamed account is not found, and the maintenance flag of
		// IntegrationServer is seen by isMaintenance(false).
		api.setTestServer();
		assertEquals(IntegrationAuthResultType.ERROR_NOACCOUNT, api.getIntegrationAuth("api2@mail.example", pass, false).getResultType());
		IntegrationServer.maintenance = true;
		assertTrue(api.isMaintenance(false));
	}

	@Test
	public void platformChoiceAndLoginResults() throws Exception {
		// remaining_time is filled in through %d, so one template gives a live android token (60)
		// and an expired one (0).
		String android = "\"android\":{\"status\":true,\"token\":\"at\",\"remaining_time\":%d}";
		String ios = "\"ios\":{\"status\":true,\"token\":\"it\",\"remaining_time\":60}";
		String head = "{\"status\":true,\"ban\":false,\"master\":{\"status\":true,\"token\":\"mt\",\"remaining_time\":60}";
		serverReplies(head + "," + ios + "," + String.format(android, 60) + "}");
		// With true the android token "at" is returned when present; with only iOS present, false
		// refuses with ERROR_CANNOT_OTHERLOGIN and true falls back to ios with master token "mt".
		assertEquals("at", api.getIntegrationAuth("a@b", "p", true).getPlatformToken());
		serverReplies(head + "," + ios + "}");
		assertEquals(IntegrationAuthResultType.ERROR_CANNOT_OTHERLOGIN, api.getIntegrationAuth("a@b", "p", false).getResultType());
		IntegrationAuthResult result = api.getIntegrationAuth("a@b", "p", true);
		assertEquals("ios", result.getPlatform());
		assertEquals("mt", result.getMasterToken());
		serverReplies(head + "}");
		// With only a master entry, the Facebook call refuses unless its last flag is true, then
		// reports platform "master" with no platform token.
		assertEquals(IntegrationAuthResultType.ERROR_CANNOT_OTHERLOGIN, api.getIntegrationAuthWithFacebook("f", "a", true, false).getResultType());
		result = api.getIntegrationAuthWithFacebook("f", "a", true, true);
		assertEquals("master", result.getPlatform());
		assertNull(result.getPlatformToken());
		serverReplies(head + "," + String.format(android, 0) + "}");
		// remaining_time 0 gives ERROR_NOTOKEN_TIME, which loginAccount reports as ERROR_OTHER.
		assertEquals(IntegrationAuthResultType.ERROR_NOTOKEN_TIME, api.getIntegrationAuth("a@b", "p", false).getResultType());
		assertEquals(LoginResultType.ERROR_OTHER, account.loginAccount("a@b", "p", true));
		serverReplies("{\"status\":true,\"ban\":true}");
		// A ban gives ERROR_BAN, and the form sent carries the sha1 of "p", not "p" itself.
		assertEquals(LoginResultType.ERROR_BAN, account.loginAccount("a@b", "p", true));
		assertEquals(SdkUtil.sha1("p"), sent.get("password"));
		serverReplies("{\"status\":true}");
		assertEquals(LoginResultType.ERROR_OTHER, account.loginAccount("a@b", "p", true));
		// "ab" has no @ and gives ERROR_MAILADRESS; maintenance turns the same valid login into
		// ERROR_MAINTENANCE.
		assertEquals(LoginResultType.ERROR_MAILADRESS, account.loginAccount("ab", "p", true));
		IntegrationServer.maintenance = true;
		assertEquals(LoginResultType.ERROR_MAINTENANCE, account.loginAccount("a@b", "p", true));
	}

	@Test
	public void resultCodeMappings() throws Exception {
		// Code 40002 maps to each method's own SAME_ID type; the unknown code 99999 falls back
		// differently per method, as the four asserts below show.
		serverReplies("{\"result\":false,\"result_code\":\"40002\"}");
		assertEquals(RegisterResultType.ERROR_SAME_ID_40002, api.registrationPrepareMail("a@b", "p", "i", "t", "en"));
		assertEquals(MailAccountReviseResultType.ERROR_SAME_ID_40002, api.requestMailAccountRevise("i", "en", "n@b", "a@b", "p", "p", "android"));
		serverReplies("{\"result\":false,\"result_code\":\"40003\"}");
		assertEquals(PasswordResetResultType.ERROR_MAIL_COUNT_40003, api.requestPasswordReset("a@b", "en"));
		serverReplies("{\"result\":false,\"result_code\":\"10003\"}");
		assertEquals(LegacyAuthResultType.ERROR_MASTERTOKEN_EXPIRATION_10003, api.getlegacyAuth("t", "android"));
		serverReplies("{\"result\":false,\"result_code\":\"99999\"}");
		assertEquals(RegisterResultType.NETWORK_ERROR, api.registrationPrepareMail("a@b", "p", "i", "t", "en"));
		assertEquals(MailAccountReviseResultType.ERROR_MAIL, api.requestMailAccountRevise("i", "en", "n@b", "a@b", "p", "p", "android"));
		assertEquals(PasswordResetResultType.NETWORK_ERROR, api.requestPasswordReset("a@b", "en"));
		assertEquals(LegacyAuthResultType.ERROR_DEFAULT_10001, api.getlegacyAuth("t", "android"));
		// Against this body registration gives NETWORK_ERROR, while the malformed mail "ab" gives
		// ERROR_MAIL for both reset and change.
		serverReplies("{\"result_code\":\"00000\"}");
		assertEquals(RegisterResultType.NETWORK_ERROR, account.registerAccount("a@b", "abc123", "abc123"));
		assertEquals(PasswordResetResultType.ERROR_MAIL, account.resetPassword("ab"));
		assertEquals(MailAccountReviseResultType.ERROR_MAIL, account.changeMailaddress("ab", "p"));
		// On HTTP 500 the auth call gives ERROR_NETWORK, checkIntegrationAuth false and
		// getIntegrationId null.
		StubServers.host("integration.example", ex -> StubServers.reply(ex, 500, "down"));
		assertEquals(IntegrationAuthResultType.ERROR_NETWORK, api.getIntegrationAuth("a@b", "p", false).getResultType());
		assertFalse(api.checkIntegrationAuth("fb"));
		assertNull(api.getIntegrationId("t"));
	}

	@Test
	public void maintenanceAcceptsOnlyExactBodies() throws Exception {
		// Quoted and unquoted keys are both read, but the spaced body throws
		// NetworkErrorException, which a null in expected stands for.
		String[] bodies = { "{\"status\":true}", "{status:true}", "{\"status\":false}", "{status:false}", "{ \"status\": true }" };
		Boolean[] expected = { true, true, false, false, null };
		for (int i = 0; i < bodies.length; i++) {
			String body = bodies[i];
			StubServers.host("static.example", ex -> StubServers.reply(ex, 200, body));
			try {
				assertEquals(body, expected[i], api.isMaintenance(false));
			} catch (NetworkErrorException e) {
				assertNull(body, expected[i]);
			}
		}
		// With true the answer is false even though the last body hosted can't be read.
		assertFalse(api.isMaintenance(true));
	}

	@Test
	public void textsAndTitleSplit() throws Exception {
		AuthLocalize texts = new AuthLocalize(activity, "auth/", "en");
		// Every MsgId must have an English text under auth/.
		for (MsgId id : MsgId.values()) {
			assertNotNull(id.name(), texts.GetString(id));
		}
		// A leading bracketed part becomes the title: "[Error]Try again" gives title "Error" and
		// message "Try again"; text without it becomes the message alone.
		AlertDialog titled = AlertDialogCreater.createTitleAlertDialog(new AlertDialog.Builder(activity), "[Error]Try again");
		assertEquals("Error", shadowOf(titled).getTitle().toString());
		assertEquals("Try again", shadowOf(titled).getMessage().toString());
		AlertDialog plain = AlertDialogCreater.createTitleAlertDialog(new AlertDialog.Builder(activity), "Just text");
		assertEquals("Just text", shadowOf(plain).getMessage().toString());
	}

	@Test
	public void registerChecksPasswords() throws Exception {
		// Logged in by mobile with TOKEN and GID before registering.
		account.authData.loginWithMobile(TOKEN, GID);
		// Rules shown by the asserts: both passwords equal, no '-', 5 characters too few, 17 too
		// many, 16 accepted; a second mail for the same ID gives ERROR_SAME_ID_40002.
		assertEquals(RegisterResultType.ERROR_PASSWORD_NOSAME, account.registerAccount("r@mail.example", "abc123", "abc124"));
		assertEquals(RegisterResultType.ERROR_PASSWORD_CHARS, account.registerAccount("r@mail.example", "abc-123", "abc-123"));
		assertEquals(RegisterResultType.ERROR_PASSWORD_CHARCOUNT, account.registerAccount("r@mail.example", "abc12", "abc12"));
		assertEquals(RegisterResultType.ERROR_PASSWORD_CHARCOUNT, account.registerAccount("r@mail.example", "abcdefgh123456789", "abcdefgh123456789"));
		assertEquals(RegisterResultType.SUCCESS, account.registerAccount("r" + GID + "@mail.example", "abcdefgh12345678", "abcdefgh12345678"));
		assertEquals(RegisterResultType.ERROR_SAME_ID_40002, account.registerAccount("r2" + GID + "@mail.example", "abc123", "abc123"));
		account.openMenu();
		screen(InitialSelectDialog.class);
		tap("Register");
		// On the register screen a mismatch is shown as an alert.
		type(screen(ResistryDialog.class), "r3@mail.example", "abc123", "abc999");
		tap("Register");
		ok(alert("The passwords do not match."));
	}

	@Test
	public void savedPasswordPlaceholderAndWhichPasswordIsSent() throws Exception {
		// With saving on, logging in with the placeholder sends the sha1 of the saved password;
		// typing a new one sends the sha1 of that instead.
		account.setSaveFlag(true);
		registered("saved" + GID + "@mail.example", "secret123");
		assertEquals(LoginResultType.SUCCESS, account.loginAccount("saved" + GID + "@mail.example", "secret123", true));
		account.authData.logout();
		// Every login now fails, so only the password sent is compared.
		serverReplies("{\"status\":false}");
		Dialog dialog = loginMenu();
		assertEquals("xxxxxxxxx", fields(dialog).get(1).getText().toString());
		tap("Login");
		ok(alert("mail address or password is wrong"));
		assertEquals(SdkUtil.sha1("secret123"), sent.get("password"));
		type(dialog, "saved" + GID + "@mail.example", "other123");
		tap(dialog, "Login");
		ok(alert("mail address or password is wrong"));
		assertEquals(SdkUtil.sha1("other123"), sent.get("password"));
	}

	@Test
	public void createDialogIgnoredWhileLocked() throws Exception {
		account.openMenu();
		Dialog first = screen(InitialSelectDialog.class);
		// While the WebViewDialog is open, tapping Register on the first screen opens nothing and
		// the web dialog stays on top; after back closes it, the same tap opens the register
		// screen.
		tap("Q&A");
		Dialog web = screen(WebViewDialog.class);
		tap(first, "Register");
		assertSame(web, top());
		web.onBackPressed();
		tap(first, "Register");
		screen(ResistryDialog.class);
	}
}
