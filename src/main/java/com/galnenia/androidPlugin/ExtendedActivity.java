package com.galnenia.androidPlugin;

import android.app.Dialog;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * Game activity started by ExtendedProxyActivity. Dialogs shown through showDialog are built by
 * ExtendedSharedActivity, and the device listeners follow the activity's pause and resume.
 */
public class ExtendedActivity extends UnityPlayerActivity {

	/* ========== start Activity Method ========== */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		return ExtendedSharedActivity.onCreateDialog(this, id, args);
	}

	@Override
	protected void onPause() {
		super.onPause();
		DeviceInfomation.getInstance().pauseDeviceInfoListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		DeviceInfomation.getInstance().resumeDeviceInfoListener();
	}
	/* ========== end Activity Method ========== */
}
