/*
 * Keeps one shared manager that gives each Webview a small integer id, forwards per-id calls to
 * it, and owns the full-screen FrameLayout that every Webview is added to. The layout is built on
 * the first successful create and is attached to the Unity activity on the UI thread. A list of
 * URL schemes is shared by all views, and each view checks it when deciding whether to cancel a
 * navigation. Calls with an id that is not in the map do nothing.
 */
package com.galnenia.androidPlugin;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;

public class WebViewManager {
	private static WebViewManager instance;

	/**
	 * Returned by create when no free id is found; it is never a key in the map, so per-id calls
	 * with it do nothing.
	 */
	static final int FAILURE_CREATE_MAX = -1;

	private FrameLayout layout = null;
	/**
	 * Holds the live views by id; destroy removes an entry, which frees its id for reuse.
	 */
	private HashMap<Integer,Webview> webViewList = new HashMap<Integer,Webview>();
	private ArrayList<String> cancelSchemaList = new ArrayList<String>();

	/**
	 * Scans upward from 0 and returns the lowest unused key, so ids freed by destroy are reused:
	 * with 0 and 2 in use, the next id is 1.
	 */
	private int createID() {
		for (int id = 0; id < Integer.MAX_VALUE; ++id) {
			if (webViewList.containsKey(id) == false) {
				return id;
			}
		}
		return FAILURE_CREATE_MAX;
	}
	private void createLayout() {
		final Activity activity = UnityPlayer.currentActivity;
		// The field is set at once on the calling thread, so a Webview's later addView finds it,
		// while attaching the layout to the activity is queued below.
		layout = new FrameLayout(activity.getApplicationContext());
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
				activity.addContentView(layout, params);
			}
		});
	}

	static public WebViewManager getInstance() {
		if (instance == null) {
			instance = new WebViewManager();
		}
		return instance;
	}

	/**
	 * The three schema methods are synchronized on the manager, so a change from one thread never
	 * overlaps a check made from the UI thread.
	 */
	public synchronized void addSchema(String schema) {
		cancelSchemaList.add(schema);
	}
	public void addView(View view) {
		layout.addView(view);
	}

	public int create(String url) {
		final int id = createID();
		if (id != FAILURE_CREATE_MAX) {
			if (layout == null) {
				createLayout();
			}
			Webview webview = new Webview();
			webview.create(url, id);
			webViewList.put(id, webview);
		}
		return id;
	}
	/**
	 * If create returns -1, no view was made, and setRect then finds no entry and does nothing.
	 */
	public int create(String url, final int x, final int y, final int width, final int height) {
		final int id = create(url);
		setRect(id, x, y, width, height);
		return id;
	}
	/**
	 * The Webview tears itself down later on the UI thread, but its id is freed here at once.
	 */
	public void destroy(int id) {
		if (webViewList.containsKey(id) == true) {
			Webview webview = webViewList.get(id);
			webview.destroy();
			webViewList.remove(id);
		}
	}
	public void goBackPage(int id) {
		if (webViewList.containsKey(id) == true) {
			Webview webview = webViewList.get(id);
			webview.goBackPage();
		}
	}
	public void goForwardPage(int id) {
		if (webViewList.containsKey(id) == true) {
			Webview webview = webViewList.get(id);
			webview.goForwardPage();
		}
	}
	public void loadData(int id, final String data, final String mime, final String encoding) {
		if (webViewList.containsKey(id) == true) {
			Webview webview = webViewList.get(id);
			webview.loadData(data, mime, encoding);
		}
	}
	public void loadURL(int id, final String url) {
		if (webViewList.containsKey(id) == true) {
			Webview webview = webViewList.get(id);
			webview.loadURL(url);
		}
	}
	public void postURL(int id, final String url, final byte[] postData) {
		if (webViewList.containsKey(id) == true) {
			Webview webview = webViewList.get(id);
			webview.postURL(url, postData);
		}
	}
	public void reloadPage(int id) {
		if (webViewList.containsKey(id) == true) {
			Webview webview = webViewList.get(id);
			webview.reloadPage();
		}
	}
	public synchronized void removeSchema(String schema) {
		cancelSchemaList.remove(schema);
	}
	public void removeView(View view) {
		layout.removeView(view);
	}
	public synchronized boolean schemaContains(String schema) {
		return cancelSchemaList.contains(schema);
	}
	public void setRect(int id, int x, int y, int width, int height) {
		if (webViewList.containsKey(id) == true) {
			Webview webview = webViewList.get(id);
			webview.setRect(x, y, width, height);
		}
	}
	public void setVisibility(int id, boolean visibility) {
		if (webViewList.containsKey(id) == true) {
			Webview webview = webViewList.get(id);
			webview.setVisibility(visibility);
		}
	}
}
