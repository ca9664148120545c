package start;

import static support.Robo.idle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.galnenia.androidPlugin.ExtendedActivity;
import com.galnenia.androidPlugin.ExtendedProxyActivity;
import com.galnenia.androidPlugin.PluginMain;
import com.galnenia.androidPlugin.ShadowShowDialogActivity;
import com.galnenia.auth.GalneniaAccount;
import com.galnenia.chinasdk.UnityPaymentInterface;
import com.ixvatra.xworld.yijie.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.regex.Pattern;

import stubs.StubServers;

/**
 * The start: plays the host's part once. Android starts the launcher activities, a person picks
 * the device's Google account, and the game makes its start-up calls into the plug-in; every
 * Unity message and each screen that opens is printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowShowDialogActivity.class)
public class StartExample {
	/**
	 * Index of the next Unity log entry to print. It carries over between await calls, so each
	 * message is printed once and a later await only looks at messages logged after the last
	 * match.
	 */
	private int printed;
	/**
	 * The last dialog printed, so the same dialog is not printed again on later rounds.
	 */
	private Dialog shown;

	@Test
	public void start() throws Exception {
		// Starts the listeners on the first call. Every call puts back the standard host handlers.
		StubServers.start();

		step("Android starts MainActivity");
		Robolectric.buildActivity(MainActivity.class).setup();
		await("EJManager.InitResult");

		step("Android starts ExtendedProxyActivity");
		ExtendedProxyActivity proxy = Robolectric.buildActivity(ExtendedProxyActivity.class).setup().get();
		// The intent the proxy started is passed to ExtendedActivity so that activity sees the
		// same extras. If the proxy started nothing, this is null and the next line throws.
		Intent game = shadowOf(proxy).getNextStartedActivity();
		System.out.println("  screen: " + game.getComponent().getClassName() + " (proxy finishing: " + proxy.isFinishing() + ")");
		Activity activity = Robolectric.buildActivity(ExtendedActivity.class, game).setup().get();

		step("Unity: PluginMain.getPackageInfo()");
		System.out.println("  -> " + PluginMain.getInstance().getPackageInfo());

		step("Unity: PluginMain.authenticateGoogleID(true, true); the person picks the device's Google account");
		Account google = new Account("player@gmail.com", "com.google");
		// The account and its token of type "ah" must exist before authenticateGoogleID runs, so
		// the account choice can list it and a token lookup for it returns this value.
		shadowOf(AccountManager.get(activity)).addAccount(google);
		AccountManager.get(activity).setAuthToken(google, "ah", "google-token-of-player");
		PluginMain.getInstance().authenticateGoogleID(true, true);
		idle();
		ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		System.out.println("  screen: account choice " + java.util.Arrays.toString(choice.getItems()));
		// Item 0 is the only account added above.
		choice.clickOnItem(0);
		// The pattern requires "state":10 in the message. The text inside its parentheses is
		// parsed as JSON.
		JSONObject auth = new JSONObject(await("AuthInfoReceiver.*\"state\":10"));

		step("Unity: UnityPaymentInterface Init");
		UnityPaymentInterface payment = UnityPaymentInterface.GetPaymentObject();
		payment.setCurrentActivity(activity);
		// The URL is the host GameWebServer is registered for.
		payment.UnityCallPayment("Init", "xiaoyou", "https://game-web.example", "1", "wx-app-id", "true");
		idle();

		step("Unity: GalneniaAccount init and login()");
		GalneniaAccount account = GalneniaAccount.getInstance();
		account.init(activity, "GalneniaAccount", "en", auth.getString("galneniaID"), auth.getString("galneniaToken"));
		account.login();
		await("GalneniaAccount.OnAuthFinish");
	}

	private void step(String what) {
		System.out.println("== " + what);
	}


	/** Prints new Unity messages and screens until one matches, and returns that message's text. */
	private String await(String regex) throws InterruptedException {
		// Up to 1000 rounds with a 10 ms sleep each, so roughly ten seconds plus looper time,
		// before failing.
		for (int i = 0; i < 1000; i++) {
			idle();
			List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(UnityPlayer.TAG);
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Only the newest dialog is seen. A dialog that opens and is replaced within one round
			// is never printed.
			if (dialog != null && dialog != shown && dialog.isShowing()) {
				shown = dialog;
				System.out.println("  screen: " + dialog.getClass().getSimpleName());
			}
			while (printed < logs.size()) {
				String msg = logs.get(printed++).msg;
				System.out.println("  unity: " + msg);
				// find() matches anywhere in the message, not the whole text.
				if (Pattern.compile(regex).matcher(msg).find()) {
					// Returns the text between the first '(' and the last character. For example,
					// "GalneniaAccount.OnAuthFinish(ok)" gives "ok". Without a '(' the result is
					// the whole message minus its last character.
					return msg.substring(msg.indexOf('(') + 1, msg.length() - 1);
				}
			}
			Thread.sleep(10);
		}
		// This throws AssertionError, so the return below is not reached.
		assertTrue("no Unity message " + regex, false);
		return null;
	}
}
