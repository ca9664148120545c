/*
 * Shared static helpers for the plugin's activities: a lazily started background handler thread, a
 * cached Vibrator, and dialog creation dispatch by id. Id 3000 goes to the Google account dialog,
 * ids below 1024 go to DialogManager, and anything else is logged with no dialog.
 */
package com.galnenia.androidPlugin;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;

import com.unity3d.player.UnityPlayer;

public class ExtendedSharedActivity {
	static final int NORMAL_DIALOG_MAX = 1024;
	static final int GOOGLE_ACCOUNT_DIALOG = 3000;
	private static HandlerThread bgThread;
	private static Handler bgHandler;
	private static Vibrator vibrator;


	static Handler getBgHandler() {
		if (bgHandler == null) {
			// Created once and never stopped, so every caller posts to the same looper thread.
			bgThread = new HandlerThread("BackGround");
			bgThread.start();

			bgHandler = new Handler(bgThread.getLooper());
		}
		return bgHandler;
	}

	static Vibrator getVibrator() {
		if (vibrator == null) {
			// Cached from whichever activity is current at the first call.
			vibrator = (Vibrator) UnityPlayer.currentActivity
					.getSystemService(Context.VIBRATOR_SERVICE);
		}
		return vibrator;
	}

	static Dialog onCreateDialog(Context context, final int id, Bundle args) {
		Dialog dialog = null;
		if (id == GOOGLE_ACCOUNT_DIALOG) {
			dialog = AuthGoogle.createGoogleAccountDialog(context, args);
		} else {
			// DialogManager further rejects ids above 255, so ids 256..1023 are logged there and
			// also yield null.
			if (id < NORMAL_DIALOG_MAX) {
				dialog = DialogManager.createDialog(id, context, args);
			} else {
				PluginUncaughtExceptionHandler.saveState(new Throwable(
						"DIALOG_ID = " + id));
			}
		}

		return dialog;
	}
}
