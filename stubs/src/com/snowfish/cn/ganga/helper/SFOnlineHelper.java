// Stand-in for the channel SDK's helper that MainActivity drives. onCreate initialises the
// channel for the activity and answers the listener on the main thread; the lifecycle calls
// only track the activity.
package com.snowfish.cn.ganga.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class SFOnlineHelper {
	private static Activity current;

	public static void onCreate(final Activity activity, final SFOnlineInitListener listener) {
		current = activity;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (activity.isFinishing()) {
					listener.onResponse("fail", "activity finishing");
				} else {
					listener.onResponse("success", activity.getPackageName());
				}
			}
		});
	}

	public static void onDestroy(Activity activity) {
		if (current == activity) {
			current = null;
		}
	}

	public static void onPause(Activity activity) {
	}

	public static void onRestart(Activity activity) {
		current = activity;
	}

	public static void onResume(Activity activity) {
		current = activity;
	}

	public static void onStop(Activity activity) {
	}
}
