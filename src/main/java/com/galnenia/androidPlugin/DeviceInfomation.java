/*
 * Reports network and battery state to Unity as JSON messages and tracks which of the two kinds of
 * listening the caller has asked for. The start/stop methods set a flag and register or unregister
 * the matching receiver. pause/resume re-register or drop listeners by those flags without
 * changing them. Wi-Fi broadcasts and telephony signal callbacks both land in the shared
 * type/level fields, and each path sends only for its own network kind. Battery broadcasts are
 * turned straight into a JSON message. Every callback catches Throwable and logs it through
 * PluginUncaughtExceptionHandler.saveState instead of letting it reach the system.
 */
package com.galnenia.androidPlugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class DeviceInfomation {
	private static DeviceInfomation instance;
	/**
	 * Requested listening state. pauseDeviceInfoListener/resumeDeviceInfoListener read these flags
	 * but never change them, so a paused listener comes back on resume.
	 */
	private boolean networkInfoListening = false;
	private boolean batteryInfoListening = false;

	private static final int NUM_LEVEL = 100;
	/**
	 * Type reported when there is no active network; the other reported types are 1 for
	 * Wi-Fi/WiMAX and 0 for mobile.
	 */
	private static final int NETWORKTYPE_NONE = 15;
	/**
	 * RSSI range in dBm that calculateSignalLevel maps onto levels; values at or beyond either end
	 * are clamped.
	 */
	private static final int MIN_RSSI = -100;
	private static final int MAX_RSSI = -55;
	private static final String NETWORKINFO_RECEIVER = "NetworkInfoReceiver";
	private static final String BATTERYINFO_RECEIVER = "BatteryInfoReceiver";

	/**
	 * Last reported network state, written by both the Wi-Fi receiver path and the telephony
	 * listener path and read by sendNetworkInfo.
	 */
	int type = NETWORKTYPE_NONE;
	int level = 0;

	/**
	 * インスタンスの取得
	 * @return
	 */
	public static DeviceInfomation getInstance() {
		// Lazily created on first use, so every caller shares one listener state.
		if (instance == null) {
			instance = new DeviceInfomation();
		}

		return instance;
	}

	/* ========== start broadcast receiver reg & unreg ========== */
	/**
	 * バッテリー情報監視登録
	 */
	private void _startBatteryInfoListener() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering also delivers the current
		// battery state to the receiver right away.
		UnityPlayer.currentActivity.registerReceiver(_batteryReceiver, iFilter);
	}

	/**
	 * ネットワーク情報監視登録
	 */
	private void _startNetworkInfoListener() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		iFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		UnityPlayer.currentActivity.registerReceiver(_networkReceiver, iFilter);
		// Mobile signal strength comes from the telephony listener, not from a broadcast; both
		// must be undone together in _stopNetworkInfoListener.
		getTelephonyManager().listen(_phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	/**
	 * バッテリー情報監視解除
	 */
	private void _stopBatteryInfoListener() {
		UnityPlayer.currentActivity.unregisterReceiver(_batteryReceiver);
	}

	/**
	 * ネットワーク情報監視解除
	 */
	private void _stopNetworkInfoListener() {
		UnityPlayer.currentActivity.unregisterReceiver(_networkReceiver);
		// LISTEN_NONE detaches the listener from all telephony events.
		getTelephonyManager().listen(_phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}
	/* ========== end broadcast receiver reg & unreg ========== */

	/* ========== start system service getter ========== */
	private ConnectivityManager getConnectivityManager() {
		return (ConnectivityManager) UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private TelephonyManager getTelephonyManager() {
		return (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private WifiManager getWifiManager() {
		return (WifiManager) UnityPlayer.currentActivity.getSystemService(Context.WIFI_SERVICE);
	}
	/* ========== end system service getter ========== */

	/* ========== start listener ========== */
	private PhoneStateListener _phoneStateListener = new PhoneStateListener() {
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			try {
				setActiveNetworkInfo3G(signalStrength);
			} catch (Throwable th) {
				// Errors are only logged; the base class call below still runs.
				PluginUncaughtExceptionHandler.saveState(th);
			}
			super.onSignalStrengthsChanged(signalStrength);
		}
	};

	private BroadcastReceiver _networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				// Both actions are handled the same way: the state is re-read from
				// ConnectivityManager rather than taken from the intent extras.
				if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
					setActiveNetworkInfoW();
				} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
					setActiveNetworkInfoW();
				}
			} catch (Throwable th) {
				PluginUncaughtExceptionHandler.saveState(th);
			}
		}
	};

	private BroadcastReceiver _batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
					setBatteryInfo(intent);
				}
			} catch (Throwable th) {
				PluginUncaughtExceptionHandler.saveState(th);
			}
		}
	};
	/* ========== end listener ========== */

	/* ========== start network status setting ========== */
	private void setActiveNetworkInfoW() {
		NetworkInfo netInfo = getConnectivityManager().getActiveNetworkInfo();
		// No active network: reports type 15 with level 0 so Unity sees the disconnect.
		if (netInfo == null) {
			type = NETWORKTYPE_NONE;
			level = 0;
			sendNetworkInfo();
		} else {
			switch (netInfo.getType()) {
			case ConnectivityManager.TYPE_WIFI:
			case ConnectivityManager.TYPE_WIMAX:
				WifiInfo wInfo = getWifiManager().getConnectionInfo();
				type = 1;
				// Example: RSSI -70 gives (30 * 99 / 45) = 66.
				level = calculateSignalLevel(wInfo.getRssi(), NUM_LEVEL);
				sendNetworkInfo();
				break;
			case ConnectivityManager.TYPE_MOBILE:
			case ConnectivityManager.TYPE_MOBILE_MMS:
			case ConnectivityManager.TYPE_MOBILE_SUPL:
			case ConnectivityManager.TYPE_MOBILE_DUN:
			case ConnectivityManager.TYPE_MOBILE_HIPRI:
				// Mobile networks are skipped here; their level is reported by the telephony
				// listener instead.
				break;
			default:
				// Unknown network types are logged and nothing is sent.
				PluginUncaughtExceptionHandler.saveState(new Exception(netInfo.getType() + ":" + netInfo.getTypeName()));
				break;
			}
		}
	}

	private void setActiveNetworkInfo3G(SignalStrength signalStrength) {
		NetworkInfo nInfo = getConnectivityManager().getActiveNetworkInfo();
		if (nInfo == null) {
			type = NETWORKTYPE_NONE;
			level = 0;
			sendNetworkInfo();
		} else {
			switch (nInfo.getType()) {
			case ConnectivityManager.TYPE_WIFI:
			case ConnectivityManager.TYPE_WIMAX:
				// Wi-Fi is skipped here; the Wi-Fi receiver reports it.
				break;
			case ConnectivityManager.TYPE_MOBILE:
			case ConnectivityManager.TYPE_MOBILE_MMS:
			case ConnectivityManager.TYPE_MOBILE_SUPL:
			case ConnectivityManager.TYPE_MOBILE_DUN:
			case ConnectivityManager.TYPE_MOBILE_HIPRI:
				type = 0;
				// Unlike the Wi-Fi path, the level comes from the callback's SignalStrength, not
				// from a system service.
				level = getSignalLevel(signalStrength, NUM_LEVEL);
				sendNetworkInfo();
				break;
			default:
				PluginUncaughtExceptionHandler.saveState(new Exception(nInfo.getType() + ":" + nInfo.getTypeName()));
				break;
			}
		}
	}
	/* ========== end network status setting ========== */

	/* ========== start battery status setting ========== */
	private void setBatteryInfo(Intent intent) {
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
		// This local shadows the level field, so battery updates leave the reported network level
		// unchanged. Missing extras default to 0.
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);

		JSONObject batteryInfo = new JSONObject();
		try {
			batteryInfo.put("status", status);
			batteryInfo.put("level", level);
			batteryInfo.put("scale", scale);
		} catch (Throwable th) {
			PluginUncaughtExceptionHandler.saveState(th);
		}

		// Sent even if a put failed, in which case the JSON may be partial.
		sendBatteryInfo(batteryInfo);
	}
	/* ========== end battery status setting ========== */

	/* ========== start device infomation data send ========== */
	/**
	 * ネットワーク情報送信
	 */
	public void sendNetworkInfo() {
		JSONObject networkInfo = new JSONObject();
		try {
			networkInfo.put("type", type);
			networkInfo.put("level", level);
		} catch (Throwable th) {
			PluginUncaughtExceptionHandler.saveState(th);
		}
		// Example message body: {"type":1,"level":66}, delivered to the NetworkInfoReceiver
		// method.
		PluginMain.getInstance().unitySendMessage(NETWORKINFO_RECEIVER, networkInfo.toString());
	}

	/**
	 * バッテリー情報送信
	 * @param battery
	 */
	public void sendBatteryInfo(JSONObject battery) {
		PluginMain.getInstance().unitySendMessage(BATTERYINFO_RECEIVER, battery.toString());
	}
	/* ========== end device infomation data send ========== */


	/* ========== start utility ========== */
	void resumeDeviceInfoListener() {
		try {
			// Only listeners the caller asked for are re-registered; this assumes pause was called
			// first, since registration here does not check for an existing one.
			if (networkInfoListening) { _startNetworkInfoListener(); }
			if (batteryInfoListening) { _startBatteryInfoListener(); }
		} catch (Throwable th) {
			PluginUncaughtExceptionHandler.saveState(th);
		}
	}
	void pauseDeviceInfoListener() {
		try {
			if (networkInfoListening) { _stopNetworkInfoListener(); }
			if (batteryInfoListening) { _stopBatteryInfoListener(); }
		} catch (Throwable th) {
			PluginUncaughtExceptionHandler.saveState(th);
		}
	}
	void startNetworkInfoListener() {
		// The flag is set before registering so a later pause/resume cycle restores this listener.
		networkInfoListening = true;
		_startNetworkInfoListener();
	}
	void startBatteryInfoListener() {
		batteryInfoListening = true;
		_startBatteryInfoListener();
	}
	void stopNetworkInfoListener() {
		networkInfoListening = false;
		_stopNetworkInfoListener();
	}
	void stopBatteryInfoListener() {
		batteryInfoListening = false;
		_stopBatteryInfoListener();
	}
	/* ========== end utility ========== */


	/* ========== start lib wifimanager (CalculateSignalLevel) ========== */
	private static int calculateSignalLevel(int rssi, int numLevels) {
		// An RSSI of exactly 0 yields level 0 rather than the maximum.
		if (rssi == 0) return 0;

		if (rssi <= MIN_RSSI) {
			return 0;
		} else if (rssi >= MAX_RSSI) {
			return numLevels;
		} else {
			float inputRange = (MAX_RSSI - MIN_RSSI);
			float outputRange = (numLevels - 1);
			// Inside the range the result scales over numLevels - 1, so it tops out at 98 here,
			// while rssi >= -55 returns the full 100.
			return (int) ((float) (rssi - MIN_RSSI) * outputRange / inputRange);
		}
	}
	/* ========== end lib wifimanager (CalculateSignalLevel) ========== */


	/* ========== start lib telephonymanager (GetSignalLevel) ========== */
	private static int getSignalLevel(SignalStrength ss, int numLevels) {
		int level = 0;
		int asu = 0;

		if (ss.isGsm()) {
			asu = ss.getGsmSignalStrength();

			// asu = 99 is a special case, where the signal strength is unknown.
			if (asu == 99) {
				level = 0;
			} else {
				// GSM ASU is scaled against 12: asu 6 gives 6 * 100 / 12 = 50, and asu above 12
				// exceeds 100 until clamped at the end.
				level = asu * numLevels / 12;
			}
		} else {
			int cdmaDbm = ss.getCdmaDbm();
			int cdmaEcio = ss.getCdmaEcio();
			int evdoDbm = ss.getEvdoDbm();
			int evdoSnr = ss.getEvdoSnr();
			int cdmaDbmLevel = 0;
			int cdmaEcioLevel = 0;
			int evdoDbmLevel = 0;
			if (cdmaDbm < 0) {
				// Each reading is offset to a non-negative ASU-like value and scaled by its own
				// range; e.g. cdmaDbm -75 gives 35 * 100 / 35 = 100. Readings of 0 or above leave
				// their level at 0.
				asu = cdmaDbm + 110;
				cdmaDbmLevel = asu * numLevels / 35;
			}
			if (cdmaEcio < 0) {
				asu = cdmaEcio + 170;
				cdmaEcioLevel = asu * numLevels / 80;
			}
			if (evdoDbm < 0) {
				asu = evdoDbm + 120;
				evdoDbmLevel = asu * numLevels / 60;
			}
			// evdoSnr is scaled directly against 7 with no sign check.
			int evdoSnrLevel = evdoSnr * numLevels / 7;

			// Within CDMA and within EVDO, the weaker of the two readings is used.
			int cdmaIconLevel = (cdmaDbmLevel < cdmaEcioLevel ? cdmaDbmLevel : cdmaEcioLevel);
			int evdoIconLevel = (evdoDbmLevel < evdoSnrLevel ? evdoDbmLevel : evdoSnrLevel);

			// use the EVDO level unless it is zero or a non-zero CDMA level is lower
			if (evdoIconLevel == 0) {
				level = cdmaIconLevel;
			} else if (cdmaIconLevel != 0 && cdmaIconLevel < evdoIconLevel) {
				level = cdmaIconLevel;
			} else {
				level = evdoIconLevel;
			}
		}

		// Clamps to 0..numLevels, which catches the overshoot from GSM and CDMA scaling.
		return Math.min(Math.max(level, 0), numLevels);
	}
	/* ========== end lib telephonymanager (GetSignalLevel) ========== */
}
