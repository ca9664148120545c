/*
 * Launcher-style activity that immediately forwards to the game activity and then finishes itself.
 * It prefers the native activity class when the SDK level allows it and the class exists.
 * Otherwise it falls back to the plain one, passes its own intent extras along and opens the
 * target without a transition animation.
 */
package com.galnenia.androidPlugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public class ExtendedProxyActivity extends Activity {
	static final String ACTIVITYNAME = "com.galnenia.androidPlugin.ExtendedActivity";

	static final String ACTIVITYNAME_NATIVE = "com.galnenia.androidPlugin.ExtendedNativeActivity";


	/**
	 * アクティビティ決定
	 * @return Class<?>
	 * @throws ClassNotFoundException
	 */
	private Class<?> getGameActivityClass() throws ClassNotFoundException {
		// The native variant is tried only on Gingerbread or later, and a missing class falls
		// through to ACTIVITYNAME.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			try {
				return Class.forName(ACTIVITYNAME_NATIVE);
			} catch (ClassNotFoundException e) {
				// fall back to the non-native activity
			}
		}

		return Class.forName(ACTIVITYNAME);
	}

	/**
	 * アクティビティ起動
	 * @param gameActivity
	 */
	private void startGameActivity(Class<?> gameActivity) {
		Intent intent = new Intent(this, gameActivity);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			intent.putExtras(bundle);
		}

		startActivity(intent);
	}


	/* ========== start Activity Method ========== */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			Class<?> gameActivity = getGameActivityClass();
			startGameActivity(gameActivity);
		} catch (Throwable th) {
			// Failure is only printed; the finally block still closes this activity, so nothing is
			// launched.
			th.printStackTrace();
		} finally {
			// Runs in every case so this proxy never stays in the back stack.
			finish();
		}
	}
	/* ========== end Activity Method ========== */
}
