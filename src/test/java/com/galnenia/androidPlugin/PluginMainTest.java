/*
 * Robolectric tests that drive PluginMain's calls against a running ExtendedActivity and read back
 * what the plugin reports to Unity. Each test starts the game through ExtendedProxyActivity in
 * startGame, so the activity under test is the one the proxy launched. Reports are read from the
 * log under the tag "Unity", where a message to a receiver appears as
 * "PluginController.<receiver>(<payload>)"; unity and last cut the payload out. Network, telephony
 * and battery state are set through Robolectric shadows or broadcasts, and idle is called before
 * the log is read.
 */
package com.galnenia.androidPlugin;

import static support.Robo.idle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.StubServers;

/**
 * The shadow lets showDialog reach onCreateDialog(int, Bundle) with its Bundle, which the crash
 * report test reaches through showDialog(2000).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowShowDialogActivity.class)
public class PluginMainTest {
	/**
	 * Taken from getInstance once per test object; startGame resets other singletons by reflection
	 * but leaves this one alone.
	 */
	private final PluginMain plugin = PluginMain.getInstance();
	private ActivityController<ExtendedActivity> controller;
	private ExtendedActivity activity;
	private Intent started;
	private ExtendedProxyActivity proxy;

	/**
	 * Order matters: the servers and the cleared statics must be in place before the proxy starts,
	 * and the game activity can only be built from the Intent the proxy has already started.
	 */
	@Before
	public void startGame() throws Exception {
		StubServers.start();
		// Clears three static fields so a singleton or vibrator kept by an earlier test is not
		// reused; passing null as the receiver to set works because the fields are static.
		for (Field f : new Field[] { DeviceInfomation.class.getDeclaredField("instance"),
				WebViewManager.class.getDeclaredField("instance"), ExtendedSharedActivity.class.getDeclaredField("vibrator") }) {
			f.setAccessible(true);
			f.set(null, null);
		}
		// The extra "arg"="v" is checked later to have been carried into the started Intent.
		proxy = Robolectric.buildActivity(ExtendedProxyActivity.class, new Intent().putExtra("arg", "v")).setup().get();
		started = shadowOf(proxy).getNextStartedActivity();
		controller = Robolectric.buildActivity(ExtendedActivity.class, started).setup();
		activity = controller.get();
	}


	/** Every message sent to PluginController.<receiver>, in order. */
	private static List<String> unity(String receiver) {
		// For a message "PluginController.BatteryInfoReceiver({...})" the head is
		// "PluginController.BatteryInfoReceiver(" and the result is "{...}": the head and the last
		// character are cut, so messages are expected to end with ")".
		String head = "PluginController." + receiver + "(";
		List<String> found = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			if (item.msg.startsWith(head)) found.add(item.msg.substring(head.length(), item.msg.length() - 1));
		}
		return found;
	}

	private static String last(String receiver) {
		List<String> found = unity(receiver);
		// Null when the receiver got nothing, so an assertEquals against it fails instead of
		// throwing.
		return found.isEmpty() ? null : found.get(found.size() - 1);
	}

	private void setNetwork(int type, int rssi) {
		// Reports the given legacy network type as the active, connected network and sets the
		// Wi-Fi RSSI; mobileChange passes 0 for the RSSI.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setRssi(rssi);
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	private String wifiChange(int rssi) {
		setNetwork(ConnectivityManager.TYPE_WIFI, rssi);
		// Wi-Fi changes reach the plugin through the RSSI_CHANGED_ACTION broadcast, while
		// mobileChange sends no broadcast and only sets the telephony signal strength before idle.
		activity.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
		idle();
		return last("NetworkInfoReceiver");
	}

	private String mobileChange(SignalStrength strength) {
		setNetwork(ConnectivityManager.TYPE_MOBILE, 0);
		shadowOf(activity.getSystemService(TelephonyManager.class)).setSignalStrength(strength);
		idle();
		return last("NetworkInfoReceiver");
	}

	private static SignalStrength gsm(int dbm) {
		// Only the GSM part carries dbm; the other technologies use their default constructors.
		return new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(dbm, 0, Integer.MAX_VALUE),
				new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr());
	}

	@Test
	public void networkInfoFollowsWifiAndMobileWhileTheActivityRuns() {
		// Worked values from the asserts: Wi-Fi at -70 dBm reports level 66 and GSM at -73 dBm
		// reports 100, with type 1 for Wi-Fi and 0 for mobile as ConnectivityManager numbers them.
		plugin.startNetworkInfoListener();
		assertEquals("{\"type\":1,\"level\":66}", wifiChange(-70));
		assertEquals("{\"type\":0,\"level\":100}", mobileChange(gsm(-73)));

		// While paused, a Wi-Fi change must add no message; sent is the count taken just before
		// it.
		controller.pause();
		int sent = unity("NetworkInfoReceiver").size();
		wifiChange(-60);
		assertEquals(sent, unity("NetworkInfoReceiver").size());
		controller.resume();
		// After resume the listener reports again: -60 dBm gives level 88.
		assertEquals("{\"type\":1,\"level\":88}", wifiChange(-60));

		plugin.stopNetworkInfoListener();
		wifiChange(-80);
		// Only the message sent after resume is added to sent; after stopNetworkInfoListener the
		// -80 change adds nothing.
		assertEquals(sent + 1, unity("NetworkInfoReceiver").size());
	}

	@Test
	public void signalLevelsStayWithinBounds() {
		plugin.startNetworkInfoListener();
		// Levels stay within 0..100: -100 dBm gives 0, -55 gives 100 and -56 already drops to 96.
		assertEquals("{\"type\":1,\"level\":0}", wifiChange(-100));
		assertEquals("{\"type\":1,\"level\":100}", wifiChange(-55));
		assertEquals("{\"type\":1,\"level\":96}", wifiChange(-56));
		assertEquals("{\"type\":0,\"level\":50}", mobileChange(gsm(-101)));
		// GSM at -101 dBm reports 50, and Integer.MAX_VALUE as the strength reports level 0.
		assertEquals("{\"type\":0,\"level\":0}", mobileChange(gsm(Integer.MAX_VALUE)));
		// With no active network, a NETWORK_STATE_CHANGED_ACTION broadcast yields type 15 with
		// level 0.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		idle();
		assertEquals("{\"type\":15,\"level\":0}", last("NetworkInfoReceiver"));
	}

	@Test
	public void batteryInfoIsSentOnEachChange() {
		// One full ACTION_BATTERY_CHANGED is reported as status, level and scale; the bare one
		// sent after stopping must not add a second message.
		plugin.startBatteryInfoListener();
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, 2)
				.putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100));
		idle();
		assertEquals("{\"status\":2,\"level\":40,\"scale\":100}", last("BatteryInfoReceiver"));
		plugin.stopBatteryInfoListener();
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
		idle();
		assertEquals(1, unity("BatteryInfoReceiver").size());
	}

	@Test
	public void crashReportHoldsVersionSystemDateAndStack() throws Exception {
		// The default handler is process-wide, so it is put back in finally even if showDialog
		// throws, keeping it from leaking into later tests.
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		File report = File.createTempFile("crash", ".txt");
		try {
			plugin.setExceptionHandler(report.getPath());
			assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof PluginUncaughtExceptionHandler);
			// Dialog id 2000 leads to a report in the temp file, checked line by line: a version
			// ending in J, OS, model, a date and time whose fields need no zero padding, the
			// Throwable naming the id, then the onCreateDialog frame.
			activity.showDialog(2000);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
		List<String> lines = Files.readAllLines(report.toPath());
		assertTrue(lines.get(0), lines.get(0).matches("VERSION:.+J"));
		assertTrue(lines.get(1).startsWith("OS:"));
		assertTrue(lines.get(2).startsWith("MODEL:"));
		assertTrue(lines.get(3), lines.get(3).matches("\\d{4}-\\d{1,2}-\\d{1,2}T\\d{1,2}:\\d{1,2}:\\d{1,2}"));
		assertEquals("java.lang.Throwable: DIALOG_ID = 2000", lines.get(4));
		assertTrue(lines.get(5).startsWith("com.galnenia.androidPlugin.ExtendedSharedActivity#onCreateDialog:"));
		// The file must also hold the line " apk Continue", leading space included.
		assertTrue(lines.contains(" apk Continue"));
	}

	@Test
	public void packageInfoNamesThisPackage() throws Exception {
		// The JSON must name the activity's own package and carry version name 1.0 and version
		// code 1.
		JSONObject info = new JSONObject(plugin.getPackageInfo());
		assertEquals(activity.getPackageName(), info.getString("packageName"));
		assertEquals("1.0", info.getString("versionName"));
		assertEquals(1, info.getInt("versionCode"));
	}

	@Test
	public void listDialogSendsTheChoiceAndKeepsItOnce() {
		// Clicking index 1 of the two items sends id, index and item text to DialogResultReceiver
		// and stores the same JSON for getDialogResult.
		plugin.showAlertDialog(7, "Pick", new String[] { "a", "b" }, true);
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Pick", shadowOf(dialog).getTitle());
		shadowOf(dialog).clickOnItem(1);
		String result = "{\"id\":7,\"selectedNum\":1,\"selected\":\"b\"}";
		assertEquals(result, last("DialogResultReceiver"));
		// getDialogResult hands the stored result out once: the second call for id 7 returns the
		// empty string.
		assertEquals(result, plugin.getDialogResult(7));
		assertEquals("", plugin.getDialogResult(7));

		// Reusing id 7 for a new dialog stores the new choice, index 0 with "c".
		plugin.showAlertDialog(7, "Pick again", new String[] { "c", "d" }, true);
		idle();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Pick again", shadowOf(dialog).getTitle());
		shadowOf(dialog).clickOnItem(0);
		assertEquals("{\"id\":7,\"selectedNum\":0,\"selected\":\"c\"}", plugin.getDialogResult(7));
	}

	@Test
	public void cancelledListDialogGivesMinusOneAndCanBeRemoved() {
		plugin.showAlertDialog(8, "Pick", new String[] { "a" }, true);
		idle();
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		idle();
		// Cancelling instead of choosing reports selectedNum -1 and an empty selected text.
		assertEquals("{\"id\":8,\"selectedNum\":-1,\"selected\":\"\"}", last("DialogResultReceiver"));
		// removeDiarogResult drops the stored result for 8 without reading it, so getDialogResult
		// then gives "".
		plugin.removeDiarogResult(8);
		assertEquals("", plugin.getDialogResult(8));
	}

	@Test
	public void vibrationStartsWithDurationOrPatternAndStops() {
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// A plain duration vibrates for that many ms; the pattern call uses repeat index 0, and
		// vibrateOff cancels whichever is running.
		plugin.vibrate(500);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(500, shadowOf(vibrator).getMilliseconds());
		plugin.vibrate(new long[] { 0, 200, 100, 200 }, 0);
		assertArrayEquals(new long[] { 0, 200, 100, 200 }, shadowOf(vibrator).getPattern());
		assertEquals(0, shadowOf(vibrator).getRepeat());
		plugin.vibrateOff();
		assertTrue(shadowOf(vibrator).isCancelled());
	}

	@Test
	public void webViewIsPlacedLoadedAndReportsItsPages() throws Exception {
		// Create arguments are URL, width, height, left and top margin: here 300x200 placed at
		// (10, 20).
		int id = plugin.webViewCreate("https://static.example/a", 300, 200, 10, 20);
		idle();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The WebView is the first child of the container added last to the content view.
		WebView web = (WebView) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) web.getLayoutParams();
		assertEquals(300, params.width);
		assertEquals(200, params.height);
		assertEquals(10, params.leftMargin);
		assertEquals(20, params.topMargin);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals("https://static.example/a", shadowOf(web).getLastLoadedUrl());

		// webViewSetRect takes the same order, so (50, 60, 1, 2) gives width 50 and top margin 2;
		// hiding sets GONE, not INVISIBLE.
		plugin.webViewSetRect(id, 50, 60, 1, 2);
		plugin.webViewSetVisibility(id, false);
		plugin.webViewLoadURL(id, "https://static.example/b");
		idle();
		assertEquals(50, web.getLayoutParams().width);
		assertEquals(2, ((FrameLayout.LayoutParams) web.getLayoutParams()).topMargin);
		assertEquals(View.GONE, web.getVisibility());
		assertEquals("https://static.example/b", shadowOf(web).getLastLoadedUrl());
		plugin.webViewLoadData(id, "<p>x</p>", "text/html", "UTF-8");
		idle();
		assertEquals("<p>x</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);

		// From Unity's own thread, the reload waits for the UI thread.
		Thread unityThread = new Thread(() -> plugin.webViewReloadPage(id));
		unityThread.start();
		unityThread.join();
		// After join the call has returned on its own thread yet the reload count is still 0; one
		// idle raises it to 1.
		assertEquals(0, shadowOf(web).getReloadInvocations());
		idle();
		assertEquals(1, shadowOf(web).getReloadInvocations());

		// The client's callbacks are called directly; each sends only the WebView id as its
		// payload.
		shadowOf(web).getWebViewClient().onPageStarted(web, "https://static.example/b", null);
		shadowOf(web).getWebViewClient().onPageFinished(web, "https://static.example/b");
		assertEquals(String.valueOf(id), last("OnWebViewPageStarted"));
		assertEquals(String.valueOf(id), last("OnWebViewPageFinished"));

		// Destroying detaches the WebView from its parent once idle has run.
		plugin.webViewDestroy(id);
		idle();
		assertNull(web.getParent());
	}

	@Test
	public void addedSchemeIsCancelledAndReportedWithTheId() {
		int id = plugin.webViewCreate("https://static.example/a");
		idle();
		ViewGroup content = activity.findViewById(android.R.id.content);
		WebView web = (WebView) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
		plugin.addSchema("game");
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "game://buy?item=1"));
		assertEquals("{" + id + "}game://buy?item=1", last("OnWebViewShouldOverrideUrlLoading"));
		plugin.removeSchema("game");
		// Once the scheme is removed, both it and https URLs are left to the WebView (false).
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "game://buy"));
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://static.example/c"));
	}

	private Account googleAccount() {
		// Registers a Google-type account with an auth token of type "ah" for the authenticate
		// runs below.
		Account account = new Account("player@gmail.com", "com.google");
		shadowOf(AccountManager.get(activity)).addAccount(account);
		AccountManager.get(activity).setAuthToken(account, "ah", "google-token");
		return account;
	}

	/** The states sent to AuthInfoReceiver by one authenticateGoogleID, once it stops (10 or an error). */
	private List<Integer> authenticate(boolean hide, boolean cache, Integer chosen) throws Exception {
		// Only messages after this count belong to this run, since earlier runs in the same test
		// also log to AuthInfoReceiver.
		int before = unity("AuthInfoReceiver").size();
		plugin.authenticateGoogleID(hide, cache);
		idle();
		// When chosen is given, the latest alert dialog, the account list, is answered by clicking
		// that index.
		if (chosen != null) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(chosen);
		List<Integer> states = new ArrayList<>();
		// Polls at most 500 times with 10 ms sleeps, about five seconds plus idle time, and stops
		// as soon as the latest state is 10 or more.
		for (int i = 0; i < 500 && (states.isEmpty() || states.get(states.size() - 1) < 10); i++) {
			Thread.sleep(10);
			idle();
			states.clear();
			List<String> sent = unity("AuthInfoReceiver");
			// The list is rebuilt from the log on each pass, so it holds every state of this run
			// in order.
			for (String json : sent.subList(before, sent.size())) states.add(new JSONObject(json).getInt("state"));
		}
		return states;
	}

	@Test
	public void googleIdIsAuthenticatedThroughTheChosenAccount() throws Exception {
		googleAccount();
		// With the account at index 0 chosen, a full run reports states 1, 2, 3, 4, 6 and then 10.
		assertEquals(List.of(1, 2, 3, 4, 6, 10), authenticate(true, true, 0));
		JSONObject info = new JSONObject(last("AuthInfoReceiver"));
		assertEquals("player@gmail.com", info.getString("authID"));
		// The token reported to the game is the one saved under ASO_TOK in the activity's private
		// preferences.
		assertEquals(info.getString("galneniaToken"), activity.getPreferences(Context.MODE_PRIVATE).getString("ASO_TOK", ""));
		assertTrue(info.getString("galneniaID").matches("\\d+"));
	}

	@Test
	public void storedTokenIsCheckedAndResumedFromPreferences() throws Exception {
		googleAccount();
		assertEquals(List.of(1, 2, 3, 4, 6, 10), authenticate(false, true, null));
		JSONObject first = new JSONObject(last("AuthInfoReceiver"));
		// With a token already stored, the run starts at 5, goes straight to 6 and 10, and reports
		// the same info as the first run.
		assertEquals(List.of(5, 6, 10), authenticate(false, false, null));
		assertEquals(first.toString(), last("AuthInfoReceiver"));

		// A stored token the server rejects sends the run from 5 back through 2, 3 and 4, giving a
		// new token for the same ID.
		activity.getPreferences(Context.MODE_PRIVATE).edit().putString("ASO_TOK", "forged").commit();
		assertEquals(List.of(5, 2, 3, 4, 6, 10), authenticate(false, false, null));
		JSONObject renewed = new JSONObject(last("AuthInfoReceiver"));
		assertNotEquals(first.getString("galneniaToken"), renewed.getString("galneniaToken"));
		assertEquals(first.getString("galneniaID"), renewed.getString("galneniaID"));

		// Without a stored token and with both flags false, the run starts at 2 and never reports
		// 5.
		activity.getPreferences(Context.MODE_PRIVATE).edit().remove("ASO_TOK").commit();
		assertEquals(List.of(2, 3, 4, 6, 10), authenticate(false, false, null));

		// Another account is chosen and the flow stops before its token is saved: resuming doesn't
		// check it with the first account's token.
		Account other = new Account("other@gmail.com", "com.google");
		shadowOf(AccountManager.get(activity)).addAccount(other);
		AccountManager.get(activity).setAuthToken(other, "ah", "other-token");
		// Every request to app.studio.example now fails with 500, so the run with index 1 chosen
		// ends in 131 after state 3.
		StubServers.host("app.studio.example", exchange -> StubServers.reply(exchange, 500, "down"));
		assertEquals(List.of(1, 2, 3, 131), authenticate(true, true, 1));
		assertEquals(List.of(2, 3, 131), authenticate(false, false, null));
	}

	@Test
	public void authenticationStopsWithTheStepsErrorState() throws Exception {
		Account account = googleAccount();
		// A 500 from the app server ends the run at 131 and a 302 at 132, both after state 3.
		StubServers.host("app.studio.example", exchange -> StubServers.reply(exchange, 500, "down"));
		assertEquals(List.of(1, 2, 3, 131), authenticate(false, true, null));
		StubServers.host("app.studio.example", exchange -> StubServers.reply(exchange, 302, ""));
		assertEquals(List.of(1, 2, 3, 132), authenticate(false, true, null));

		AccountManager.get(activity).removeAccountExplicitly(account);
		// With no account left the run stops at 110 right after 1 and shows the "Unable to find
		// GoogleID" dialog.
		assertEquals(List.of(1, 110), authenticate(false, true, null));
		assertEquals("Unable to find GoogleID", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void proxyStartsTheGameActivityWithItsExtrasAndCloses() {
		// The proxy forwards its own extras to the game activity, finishes itself, and leaves
		// UnityPlayer.currentActivity pointing at the game activity.
		assertEquals(ExtendedActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("v", started.getStringExtra("arg"));
		assertTrue(proxy.isFinishing());
		assertSame(activity, UnityPlayer.currentActivity);
	}
}
