/*
 * Runs the plugin's Google sign-in against a shadowed AccountManager whose token request is
 * refused. It then checks that the last Unity log line reports state 120 with the account's name.
 * RefusingAccountManager replaces getAuthToken with a future that always cancels. The test polls
 * the main looper so that the posted callback and the plugin's reply get to run.
 */
package com.galnenia.androidPlugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowLog;

/** The user refusing Google's token request (no servers needed, so its own sandbox is safe). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowShowDialogActivity.class, AuthGoogleRefusalTest.RefusingAccountManager.class })
public class AuthGoogleRefusalTest {
	/** An AccountManager whose token requests the user turns down. */
	@Implements(AccountManager.class)
	public static class RefusingAccountManager extends ShadowAccountManager {
		@Implementation
		@Override
		protected AccountManagerFuture<Bundle> getAuthToken(Account account, String type, Bundle options, Activity activity,
				AccountManagerCallback<Bundle> callback, Handler handler) {
			// Every method of this proxy, getResult included, throws OperationCanceledException,
			// so the callback sees a cancelled request.
			@SuppressWarnings("unchecked")
			AccountManagerFuture<Bundle> refused = (AccountManagerFuture<Bundle>) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { AccountManagerFuture.class }, (proxy, method, args) -> {
						throw new OperationCanceledException();
					});
			// The callback is posted rather than run directly. It runs only when the handler's
			// looper is idled, which the polling loop does.
			handler.post(() -> callback.run(refused));
			return refused;
		}
	}

	@Test
	public void refusedGoogleTokenEndsWith120() throws Exception {
		Robolectric.buildActivity(ExtendedProxyActivity.class).setup();
		Activity activity = Robolectric.buildActivity(ExtendedActivity.class).setup().get();
		// Gives the device one Google account. Its name is expected back as authID.
		shadowOf(AccountManager.get(activity)).addAccount(new Account("player@gmail.com", "com.google"));
		PluginMain.getInstance().authenticateGoogleID(false, true);
		String last = "";
		// Polls at most 500 times with 10 ms sleeps, about 5 seconds in all. Each pass idles the
		// main looper and reads the newest Unity log line, and the loop stops once that line
		// contains state 120.
		for (int i = 0; i < 500 && !last.contains("\"state\":120"); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			last = ShadowLog.getLogsForTag("Unity").get(ShadowLog.getLogsForTag("Unity").size() - 1).msg;
		}
		// The message must match exactly, with the account name as authID and an empty token and
		// id.
		assertEquals("PluginController.AuthInfoReceiver({\"state\":120,\"authID\":\"player@gmail.com\",\"galneniaToken\":\"\",\"galneniaID\":\"\"})", last);
	}
}
