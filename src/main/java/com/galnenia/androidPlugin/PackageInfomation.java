/*
 * Reads the app's package name, version name and version code once and serves them as JSON. The
 * values are captured when the singleton is first built and reused for the life of the process.
 * Failures are logged and leave the defaults in place.
 */
package com.galnenia.androidPlugin;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class PackageInfomation {
	private static PackageInfomation instance;

	String packageName = "";
	String versionName = "";
	int versionCode = 0;

	/* コンストラクタ */
	private PackageInfomation() {
		try {
			this.packageName = UnityPlayer.currentActivity.getPackageName();
			// If this lookup fails, packageName may already be set while versionName stays "" and
			// versionCode stays 0.
			PackageInfo pInfo = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
			this.versionName = pInfo.versionName;
			this.versionCode = pInfo.versionCode;
		} catch (Throwable th) {
			PluginUncaughtExceptionHandler.saveState(th);
		}
	}

	/**
	 * 自身のインスタンスを返す
	 * @return
	 */
	public static PackageInfomation getInstance() {
		// The package lookup runs only here, on first access.
		if (instance == null) { instance = new PackageInfomation(); }

		return instance;
	}

	/**
	 * 呼び出しが行われた時点でのパッケージ情報を返す
	 * @return
	 */
	public static String getPackageInfo() {
		return getInstance().jsonConvert();
	}


	/* ========== start utility ========== */
	private String jsonConvert() {
		JSONObject packageInfo = new JSONObject();
		try {
			packageInfo.put("packageName", this.packageName);
			packageInfo.put("versionName", this.versionName);
			packageInfo.put("versionCode", this.versionCode);
		} catch (Throwable th) {
			PluginUncaughtExceptionHandler.saveState(th);
		}
		// Example shape: {"packageName":"...","versionName":"1.0","versionCode":1}.
		return packageInfo.toString();
	}
	/* ========== end utility ========== */
}
