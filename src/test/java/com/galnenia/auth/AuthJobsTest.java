/*
 * Drives the account features end to end as a player would: each job calls the game-facing methods
 * on account or taps the dialogs by their button texts, then checks the alerts shown, the screen
 * on top and the messages logged to Unity. Replies come from IntegrationServer and StubServers; a
 * job reaches an error branch by changing a host's reply with StubServers.host or by setting
 * IntegrationServer.maintenance. account, activity, GID and TOKEN come from AuthTestBase.
 */
package com.galnenia.auth;

import static support.Robo.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.webkit.WebView;

import com.galnenia.auth.view.AccountUpdateSelectDialog;
import com.galnenia.auth.view.InitialSelectDialog;
import com.galnenia.auth.view.LoginDialog;
import com.galnenia.auth.view.PlatformSelectDialog;
import com.galnenia.auth.view.ResetPasswordDialog;
import com.galnenia.auth.view.ResistryDialog;
import com.galnenia.auth.view.ResistrySendMailDialog;
import com.galnenia.auth.view.UpdateMailAddressDialog;
import com.galnenia.auth.view.WebViewDialog;
import com.galnenia.auth.util.AuthUtil;
import com.galnenia.chinasdk.utils.SdkUtil;

import org.junit.Test;

import stubs.IntegrationServer;
import stubs.StubServers;

/** Jobs 10-19: the game's calls and a person tapping the account screens. */
public class AuthJobsTest extends AuthTestBase {

	/**
	 * Logs in through the menu and acknowledges the success alert, leaving the account logged in
	 * for the job that called it.
	 */
	private void login(String mail, String password) throws InterruptedException {
		Dialog dialog = loginMenu();
		type(dialog, mail, password);
		tap("Login");
		ok(alert("You are logged in."));
	}

	@Test
	public void job10_automaticAuthenticationWithRetryAndErrors() throws Exception {
		// In maintenance the negative button opens the vendor page; the positive button, pressed
		// after maintenance is cleared, leads to OnAuthFinish(SUCCESS).
		IntegrationServer.maintenance = true;
		account.login();
		press(alert("maintenance"), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("http://www.gamevendor.example/", shadowOf(activity).getNextStartedActivity().getData().toString());
		account.login();
		AlertDialog alert = alert("maintenance");
		IntegrationServer.maintenance = false;
		ok(alert);
		waitUnity("OnAuthFinish(SUCCESS)");
		assertEquals(GID, account.getGalneniaID());

		// Each init swaps in one bad credential, the known ID with an empty token and then an
		// unknown ID with the valid token, and each login shows its own alert.
		account.init(activity, "Auth", "en", GID, "");
		account.login();
		alert("token is not valid");
		account.init(activity, "Auth", "en", "123456", TOKEN);
		account.login();
		alert("ID is not valid");
		// A 503 from static.example shows the connection alert; with every Google account removed
		// afterwards, login ends with ERROR_CANT_FIND_GOOGLE_ACCOUNT once the alert is
		// acknowledged.
		StubServers.host("static.example", ex -> StubServers.reply(ex, 503, ""));
		account.login();
		alert("Could not connect");
		StubServers.start();
		shadowOf(android.accounts.AccountManager.get(activity)).removeAllAccounts();
		account.login();
		ok(alert("No Google account"));
		waitUnity("OnAuthFinish(ERROR_CANT_FIND_GOOGLE_ACCOUNT)");
	}

	@Test
	public void job11_accountMenuFirstScreen() throws Exception {
		account.openMenu();
		Dialog first = screen(InitialSelectDialog.class);
		assertTrue(texts(first).containsAll(java.util.Arrays.asList("Q&A", "Register", "Login")));
		// Full screen, and the same place below the top when shown again.
		android.view.WindowManager.LayoutParams attributes = first.getWindow().getAttributes();
		// FLAG_FULLSCREEN is masked out of the flags, so other window flags don't affect the
		// check.
		assertEquals(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN, attributes.flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
		int y = attributes.y;
		first.show();
		assertEquals(y, first.getWindow().getAttributes().y);
		// Images that can't be opened leave the menu without them instead of failing the load.
		com.galnenia.auth.view.AuthViewManager bare = new com.galnenia.auth.view.AuthViewManager();
		bare.init(activity, null);
		bare.loadResource("missing/");
		// Every button without text is clicked; the menu must be gone afterwards and OnCloseMenu
		// sent.
		for (android.view.View v : views(first)) {
			if (v instanceof android.widget.Button && ((android.widget.Button) v).getText().length() == 0) {
				v.performClick();
			}
		}
		assertFalse(first.isShowing());
		waitUnity("OnCloseMenu()");
	}

	@Test
	public void job12_mailLoginSavedPasswordAndAutoLogin() throws Exception {
		registered("player@mail.example", "secret123");
		account.authData.logout();
		Dialog dialog = loginMenu();
		type(dialog, "player@mail.example", "secret123");
		// The first CheckBox on the login screen is clicked before logging in, and the saved
		// password is then the sha1 of the plain one.
		views(dialog).stream().filter(v -> v instanceof android.widget.CheckBox).findFirst().get().performClick();
		tap("Login");
		ok(alert("You are logged in."));
		waitUnity("OnLoginFinish(" + GID + ")");
		waitUnity("OnCloseMenu()");
		assertEquals(SdkUtil.sha1("secret123"), account.getAccountPassword());

		// the next game start: the saved password logs in from the menu and automatically
		account.authData.logout();
		dialog = loginMenu();
		// The second field shows the fixed placeholder "xxxxxxxxx" rather than the saved password,
		// and Login still succeeds with it.
		assertEquals("xxxxxxxxx", fields(dialog).get(1).getText().toString());
		tap("Login");
		ok(alert("You are logged in."));
		account.authData.logout();
		account.login();
		// String.split drops trailing empty pieces, so this waits for an OnAuthFinish(SUCCESS)
		// followed by more logged text or a second one; the state must then be AUTHSTATE_ACOUNT.
		waitFor(() -> unity().split("OnAuthFinish\\(SUCCESS\\)").length > 1);
		assertEquals(GalneniaAccountData.AUTHSTATE_ACOUNT, account.authData.authState);
	}

	@Test
	public void job13_logout() throws Exception {
		registered("out@mail.example", "secret123");
		account.setSaveFlag(true);
		login("out@mail.example", "secret123");
		Dialog dialog = loginMenu();
		tap("Logout");
		// Logout closes the menu, sets AUTHSTATE_NONE and empties the saved password even though
		// saving was on.
		waitFor(() -> !dialog.isShowing());
		assertEquals(GalneniaAccountData.AUTHSTATE_NONE, account.authData.authState);
		assertEquals("", account.getAccountPassword());
	}

	@Test
	public void job14_registerMailAccount() throws Exception {
		// Automatic login completes first; the newly registered address must then log in with
		// SUCCESS.
		account.login();
		waitUnity("OnAuthFinish(SUCCESS)");
		account.openMenu();
		screen(InitialSelectDialog.class);
		tap("Register");
		type(screen(ResistryDialog.class), "new@mail.example", "abc12345", "abc12345");
		tap("Register");
		// The confirmation screen must name the address the mail went to.
		assertTrue(texts(screen(ResistrySendMailDialog.class)).toString().contains("sent to new@mail.example"));
		tap("OK");
		waitUnity("OnCloseMenu()");
		assertEquals(LoginResultType.SUCCESS, account.loginAccount("new@mail.example", "abc12345", true));
	}

	@Test
	public void job15_passwordResetMail() throws Exception {
		registered("reset@mail.example", "secret123");
		loginMenu();
		tap("Update account");
		screen(AccountUpdateSelectDialog.class);
		tap("Change password");
		// An unknown address gets the no-account alert and the reset screen is used again; the
		// known one gets the sent alert, with the LoginDialog still showing.
		type(screen(ResetPasswordDialog.class), "unknown@mail.example");
		tap("Send");
		ok(alert("No account uses"));
		type(screen(ResetPasswordDialog.class), "reset@mail.example");
		tap("Send");
		alert("reset your password was sent to reset@mail.example");
		assertTrue(org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoginDialog && d.isShowing()));
	}

	@Test
	public void job16_mailAddressUpdate() throws Exception {
		// logged in without "save password": the logged-in mail is still the current address
		registered("old@mail.example", "secret123");
		login("old@mail.example", "secret123");
		loginMenu();
		tap("Update account");
		screen(AccountUpdateSelectDialog.class);
		tap("Change mail address");
		// The new address and the current password are typed; afterwards the new address logs in
		// with SUCCESS.
		type(screen(UpdateMailAddressDialog.class), "renamed@mail.example", "secret123");
		tap("Send");
		ok(alert("confirmation mail was sent"));
		assertEquals(LoginResultType.SUCCESS, account.loginAccount("renamed@mail.example", "secret123", true));
	}

	@Test
	public void job17_accountUpdateChoice() throws Exception {
		loginMenu();
		tap("Update account");
		screen(AccountUpdateSelectDialog.class);
		tap("Change mail address");
		// Without a login the mail change is refused with an alert, and Cancel returns to the
		// LoginDialog.
		ok(alert("log in with your account first"));
		tap("Cancel");
		screen(LoginDialog.class);
	}

	@Test
	public void job18_qAndAAndContactInWebView() throws Exception {
		loginMenu();
		tap("Q&A");
		Dialog web = screen(WebViewDialog.class);
		WebView view = (WebView) views(web).stream().filter(v -> v instanceof WebView).findFirst().get();
		// Q&A loads the vendor page in a WebViewDialog that the back key closes.
		assertEquals("http://www.gamevendor.example/", shadowOf(view).getLastLoadedUrl());
		web.onBackPressed();
		assertFalse(web.isShowing());

		// a failed login offers the contact page
		StubServers.host("integration.example", ex -> StubServers.reply(ex, 200, "{\"status\":true}"));
		type(screen(LoginDialog.class), "player@mail.example", "secret123");
		tap("Login");
		press(alert("Login failed"), AlertDialog.BUTTON_NEGATIVE);
		web = screen(WebViewDialog.class);
		view = (WebView) views(web).stream().filter(v -> v instanceof WebView).findFirst().get();
		assertEquals("http://www.gamevendor.example/contact/", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void job19_platformChoiceRetriesLogin() throws Exception {
		// Registers the mail account directly on the integration server under platform code ios
		// with its own ID and token.
		AuthUtil.httpPost("https://integration.example/registrationPrepareMail", "mail_address=ios@mail.example&password="
				+ SdkUtil.sha1("secret123") + "&galnenia_id=3000000001&galnenia_token=ios-token&platform_code=ios&lang_code=en");
		type(loginMenu(), "ios@mail.example", "secret123");
		tap("Login");
		screen(PlatformSelectDialog.class);
		// For that mail, choosing the Android account is refused; choosing iOS logs in with the
		// iOS ID and platform.
		tap("Android account");
		ok(alert("linked to another device"));
		account.setSaveFlag(true);
		type(loginMenu(), "ios@mail.example", "secret123");
		tap("Login");
		screen(PlatformSelectDialog.class);
		tap("iOS account");
		ok(alert("You are logged in."));
		assertEquals("ios", account.authData.authPlatform);
		assertEquals("3000000001", account.getGalneniaID());

		// the next game start logs the saved account in as an iOS one again
		account.authData.logout();
		// After logout and clearing the selected platform, init with GID and TOKEN still ends with
		// the iOS account, since saving was on for the iOS login.
		account.clearSelectedPlatform();
		account.init(activity, "Auth", "en", GID, TOKEN);
		account.login();
		waitUnity("OnAuthFinish(SUCCESS)");
		assertEquals("ios", account.authData.authPlatform);
		assertEquals("3000000001", account.getGalneniaID());
	}
}
