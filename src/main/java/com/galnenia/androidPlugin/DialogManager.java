/*
 * Shows list dialogs by id and hands the user's choice back to Unity. showAlertDialog packs the
 * arguments into a Bundle and asks the current activity to show the dialog on the UI thread. The
 * activity's dialog creation path reaches createDialog, which builds the list dialog from that
 * Bundle. A click or cancel stores a result under the dialog id and also pushes it to Unity
 * immediately. getDialogResult lets the caller poll that result once, after which it is removed.
 */
package com.galnenia.androidPlugin;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.util.SparseArray;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class DialogManager {
	private static final String DIALOGRESULT_RECEIVER = "DialogResultReceiver";
	public static final String DIALOG_ID = "id";
	public static final String DIALOG_TITLE = "title";
	public static final String DIALOG_ITEMS = "items";
	public static final String DIALOG_CANCEL = "cancel";
	/**
	 * At most one pending result per id; a newer click or cancel overwrites an unread one. Access
	 * goes through synchronized static methods, which share the class lock between the UI thread
	 * and callers.
	 */
	private static SparseArray<DialogResult> dialogResultList = new SparseArray<DialogResult>();
	/**
	 * Only ids 0..255 build an alert dialog.
	 */
	static final int ALERT_DIALOG_MAX = 255;

	private static class DialogResult {
		private int id;
		private int selectedNum;
		private String selected;

		DialogResult(int id, int selectedNum, String selected) {
			this.id = id;
			this.selectedNum = selectedNum;
			this.selected = selected;
		}

		public String getResultJson() {
			JSONObject result = new JSONObject();

			try {
				result.put(DIALOG_ID, id);
				result.put("selectedNum", selectedNum);
				result.put("selected", selected);
			} catch (Throwable th) {
				PluginUncaughtExceptionHandler.saveState(th);
			}

			// Example: {"id":3,"selectedNum":1,"selected":"B"}.
			return result.toString();
		}
	}

	/**
	 * ダイアログ作成
	 * @param id
	 * @param context
	 * @param args
	 * @return
	 */
	static Dialog createDialog(int id, Context context, Bundle args) {
		Dialog dialog = null;
		// Larger ids are logged and null is returned, so no dialog is shown.
		if (id <= ALERT_DIALOG_MAX) {
			dialog = createAlertDialogID(context, args);
		} else {
			PluginUncaughtExceptionHandler.saveState(new Throwable("DIALOG_ID = " + id));
		}

		return dialog;
	}

	/**
	 * アラートダイアログ作成(ID指定型)
	 * @param context
	 * @param args
	 * @return
	 */
	private static Dialog createAlertDialogID(Context context, final Bundle args) {
		// A missing id becomes -1 and a missing cancel flag makes the dialog cancelable.
		final int id = args.getInt(DIALOG_ID, -1);
		String title = args.getString(DIALOG_TITLE);
		final String[] items = args.getStringArray(DIALOG_ITEMS);
		boolean cancelable = args.getBoolean(DIALOG_CANCEL, true);

		Builder builder = new AlertDialog.Builder(context)
				.setTitle(title)
				.setCancelable(cancelable)
				.setItems(items, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index of the tapped item in the same array the list was
						// built from.
						setDialogResult(id, which, items[which]);
					}
				})
				.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Fires on back press or outside touch, only when the dialog is
						// cancelable.
						setDialogCancel(id);
					}
				});

		return builder.create();
	}

	/**
	 * アラートダイアログ結果取得
	 * @param id
	 * @return
	 */
	synchronized static String getDialogResult(int id) {
		// Returns "" when no result is pending, including after it was already read.
		String result = "";

		DialogResult dResult = dialogResultList.get(id);
		if (dResult != null) {
			// Removing before returning makes each result readable only once.
			removeDialogResult(id);
			result = dResult.getResultJson();
		}

		return result;
	}

	/**
	 * アラートダイアログ結果削除
	 * @param id
	 */
	synchronized static void removeDialogResult(int id) {
		dialogResultList.remove(id);
	}

	/* ========== start dialog event setter ========== */
	synchronized static void setDialogCancel(int id) {
		// A cancel is reported as selectedNum -1 with an empty selection.
		DialogResult dResult = new DialogResult(id, -1, "");
		dialogResultList.put(id, dResult);
		sendDialogResult(dResult.getResultJson());
	}

	synchronized static void setDialogResult(int id, int selectedNum, String selected) {
		DialogResult dResult = new DialogResult(id, selectedNum, selected);
		dialogResultList.put(id, dResult);
		sendDialogResult(dResult.getResultJson());
	}
	/* ========== end dialog event setter ========== */

	/* ========== start exec dialog ========== */
	/**
	 * アラートダイアログの表示(ID指定型)
	 * @param id
	 * @param title
	 * @param items
	 * @param cancel
	 */
	static void showAlertDialog(final int id, String title, String[] items, boolean cancel) {
		// The items are copied into a new array before being bundled.
		String[] newItems = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			newItems[i] = items[i];
		}

		final Bundle args = new Bundle();
		args.putInt(DIALOG_ID, id);
		args.putString(DIALOG_TITLE, title);
		args.putStringArray(DIALOG_ITEMS, newItems);
		args.putBoolean(DIALOG_CANCEL, cancel);

		// Dialog calls must run on the UI thread, while this may be called from Unity's thread.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Activity.showDialog calls onCreateDialog only the first time an id is shown and
				// reuses that dialog afterwards, so the earlier one is removed to build it from args.
				UnityPlayer.currentActivity.removeDialog(id);
				UnityPlayer.currentActivity.showDialog(id, args);
			}
		});
	}
	/* ========== end exec dialog ========== */

	/* ========== start unity data sender ========== */
	public static void sendDialogResult(String json) {
		PluginMain.getInstance().unitySendMessage(DIALOGRESULT_RECEIVER, json);
	}
	/* ========== end unity data sender ========== */
}
