/*
 * Sets up and drives Robolectric tests of GalneniaAccount through its dialogs. Before each test,
 * startAccount starts the servers of StubServers, clears IntegrationServer's maintenance flag,
 * builds an activity, gives Robolectric's AccountManager one com.google account and resets the
 * GalneniaAccount object before calling init. The static helpers find the newest showing dialog,
 * walk its view tree and tap, type or press on it, idling the main looper after each click so its
 * handlers have run. loginMenu and registered chain these into opening steps that subclasses
 * reuse.
 */
package com.galnenia.auth;

import static support.Robo.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galnenia.auth.view.InitialSelectDialog;
import com.galnenia.auth.view.LoginDialog;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.IntegrationServer;
import stubs.StubServers;

/** Plays the game: starts GalneniaAccount on an activity with the stand-in servers up, and taps the dialogs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AuthTestBase {
	/** The device's mobile account, new for each test since the stand-in keeps its accounts. */
	final String GID = String.valueOf(1000000000L + (long) (Math.random() * 8999999999L)), TOKEN = "mobile-token-" + GID;
	final GalneniaAccount account = GalneniaAccount.getInstance();
	Activity activity;

	@Before
	public void startAccount() throws Exception {
		StubServers.start();
		IntegrationServer.maintenance = false;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(AccountManager.get(activity)).addAccount(new Account("player@gmail.com", "com.google"));
		// Both resets run before init, so it starts from a logged-out account with no platform
		// chosen, whatever an earlier test left.
		account.authData.logout();
		account.clearSelectedPlatform();
		// "Auth" is the object name that waitUnity uses as its prefix. GID is 1000000000 plus a
		// fraction of 8999999999, so it always has ten digits: a random value of 0.5 gives
		// 1000000000 + 4499999999 = 5499999999.
		account.init(activity, "Auth", "en", GID, TOKEN);
	}



	static void waitUnity(String message) throws InterruptedException {
		waitFor(() -> unity().contains("Auth." + message));
	}

	/** Waits for the latest alert to carry text, and returns it. */
	static AlertDialog alert(String text) throws InterruptedException {
		// Checks for null and isShowing before reading the message; String.valueOf turns a missing
		// message into "null" rather than throwing.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(text));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(AlertDialog alert, int which) {
		alert.getButton(which).performClick();
		// Idling runs the work the click posted to the main looper, so its effects are visible
		// when press returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void ok(AlertDialog alert) {
		press(alert, AlertDialog.BUTTON_POSITIVE);
	}

	/** The latest dialog still on screen. */
	static Dialog top() {
		// The list can hold dialogs that are no longer showing, so the scan starts from the newest
		// end and skips those; null means none is showing, and screen then keeps waiting.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** Waits until the top dialog is of the given screen class. */
	static Dialog screen(Class<?> type) throws InterruptedException {
		waitFor(() -> type.isInstance(top()));
		return top();
	}

	/**
	 * Depth-first and parent before children; this order decides which match tap clicks and which
	 * field type fills first.
	 */
	static List<View> views(View view, List<View> out) {
		out.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				views(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}

	static List<View> views(Dialog dialog) {
		return views(dialog.getWindow().getDecorView(), new ArrayList<>());
	}

	static List<String> texts(Dialog dialog) {
		List<String> texts = new ArrayList<>();
		for (View v : views(dialog)) {
			// EditText is a TextView subclass, so it is excluded to keep only labels; this list
			// goes into tap's failure message.
			if (v instanceof TextView && !(v instanceof EditText)) {
				texts.add(((TextView) v).getText().toString());
			}
		}
		return texts;
	}

	static void tap(String text) {
		tap(top(), text);
	}

	/** Taps the view with this text on the dialog. */
	static void tap(Dialog dialog, String text) {
		for (View v : views(dialog)) {
			// The first exact text match in tree order is clicked; with no match the test fails
			// and lists the texts the dialog shows.
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
				v.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no " + text + " in " + texts(dialog));
	}

	static List<EditText> fields(Dialog dialog) {
		List<EditText> fields = new ArrayList<>();
		for (View v : views(dialog)) {
			if (v instanceof EditText) {
				fields.add((EditText) v);
			}
		}
		return fields;
	}

	/** Taps each field in turn and types into it. */
	static void type(Dialog dialog, String... values) {
		for (int i = 0; i < values.length; i++) {
			// fields(dialog) is rebuilt at each step, and the i-th value goes to the i-th EditText
			// in tree order; more values than fields throws IndexOutOfBoundsException.
			fields(dialog).get(i).requestFocus();
			fields(dialog).get(i).setText(values[i]);
		}
	}

	Dialog loginMenu() throws InterruptedException {
		account.openMenu();
		screen(InitialSelectDialog.class);
		tap("Login");
		return screen(LoginDialog.class);
	}

	/** A mail account registered on the stand-in for the device's mobile account. */
	void registered(String mail, String password) {
		// Logs in with the device's mobile token first, so the mail account is registered for GID;
		// anything other than SUCCESS fails the test.
		account.authData.loginWithMobile(TOKEN, GID);
		assertEquals(RegisterResultType.SUCCESS, account.registerAccount(mail, password, password));
	}
}
