/*
 * Wraps one Android WebView for a manager id, and queues every call onto the Unity activity's UI
 * thread, where the view is built, configured, moved and destroyed. create builds the view hidden
 * and adds it to the manager's layout. It also installs a client that reports page start, finish
 * and errors to PluginMain with the id, and that cancels navigations whose scheme the manager has
 * registered. The other methods act on the view only once create's runnable has run.
 */
package com.galnenia.androidPlugin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

public class Webview {
	/**
	 * These are the message names passed to PluginMain.unitySendMessage; each callback sends the
	 * manager id, and the override callback sends the id together with the URL.
	 */
	private static final String ON_PAGE_FINISHED = "OnWebViewPageFinished";
	private static final String ON_PAGE_STARTED = "OnWebViewPageStarted";
	private static final String ON_RECEIVED_ERROR = "OnWebViewReceivedError";
	private static final String ON_SHOULD_OVERRIDE_URL_LOADING = "OnWebViewShouldOverrideUrlLoading";

	/**
	 * Assigned only inside create's UI runnable and cleared by destroy, so it is null before the
	 * first and after the second.
	 */
	private WebView webView;

	public void create(final String url, final int id) {
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView = new WebView(activity);

				// The view starts GONE so it is not shown before its settings and first load are
				// set; setVisibility(true) at the end of this runnable shows it.
				webView.setVisibility(View.GONE);
				webView.setFocusable(true);
				webView.setFocusableInTouchMode(true);

				// Needs the manager layout to exist; WebViewManager.create builds it before
				// calling here.
				WebViewManager.getInstance().addView(webView);

				webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView webView,String url) {
						Webview.this.webView.requestFocus();
						Webview.this.webView.requestLayout();

						PluginMain.getInstance().unitySendMessage(ON_PAGE_FINISHED, String.valueOf(id));
					}
					@Override
					public void onPageStarted(WebView webView, String url, Bitmap favicon) {
						PluginMain.getInstance().unitySendMessage(ON_PAGE_STARTED, String.valueOf(id));
					}
					@Override
					public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
						PluginMain.getInstance().unitySendMessage(ON_RECEIVED_ERROR, String.valueOf(id));
					}
					@Override
					public boolean shouldOverrideUrlLoading(WebView webview, String url) {
						int position = url.indexOf(":");
						String scheme = url.substring(0, position);
						WebViewManager webViewManager = WebViewManager.getInstance();
						boolean cancel = webViewManager.schemaContains(scheme);

						if (cancel) {
							// "{InstanceID}"+URLの形で送る
							String sendMessageURL = "{" + id + "}";
							sendMessageURL += url;
							PluginMain.getInstance().unitySendMessage(ON_SHOULD_OVERRIDE_URL_LOADING, sendMessageURL);
						}
						return cancel;
					}
				} );

				WebSettings webSettings = webView.getSettings();
				webSettings.setSupportZoom(false);
				webSettings.setJavaScriptEnabled(true);
				webSettings.setPluginState(WebSettings.PluginState.ON);

				webView.loadUrl(url);

				// This code is already on the UI thread, so runOnUiThread runs the visibility
				// runnable at once rather than queuing it.
				setVisibility(true);
			}
		});
	}
	public void destroy() {
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (webView != null) {
					WebViewManager webViewManager = WebViewManager.getInstance();
					// The view is taken out of the layout before it is destroyed, so the layout
					// never holds a destroyed view.
					webViewManager.removeView(webView);
					webView.stopLoading();
					webView.clearCache(true) ;
					webView.clearHistory();
					webView.removeAllViews();
					webView.setWebViewClient(null);
					webView.setWebChromeClient(null);
					webView.destroy();
					// Nulling the field makes runnables queued after destroy that check for null
					// skip the view.
					webView = null;
				}
			}
		});
	}
	/**
	 * Runs on the UI thread. This, goForwardPage and reloadPage do nothing while the view is still
	 * null.
	 */
	public void goBackPage() {
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if ((webView != null) && (webView.canGoBack())) {
					webView.goBack();
				}
			}
		});
	}
	public void goForwardPage() {
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if ((webView != null) && (webView.canGoForward())) {
					webView.goForward();
				}
			}
		});
	}
	public void loadData(final String data, final String mime, final String encoding) {
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.loadDataWithBaseURL(null, data, mime, encoding, null);
			}
		});
	}
	public void loadURL(final String url) {
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(url);
			}
		});
	}
	public void postURL(final String url, final byte[] postData) {
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.postUrl(url, postData);
			}
		});
	}
	public void reloadPage() {
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (webView != null) {
					webView.reload();
				}
			}
		});
	}
	public void setRect(final int x, final int y, final int width, final int height) {
		Activity activity = UnityPlayer.currentActivity;
		// The params are built on the calling thread; with NO_GRAVITY the margins place the
		// top-left corner, so x=10, y=20, width=300, height=200 gives a 300 by 200 view 10 px from
		// the left and 20 px from the top of the layout.
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.NO_GRAVITY);
		params.leftMargin = x;
		params.topMargin = y;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.setLayoutParams(params);
			}
		});
	}
	public void setVisibility(final boolean visibility) {
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (visibility) {
					webView.setVisibility(View.VISIBLE);
					// Focus and layout are requested so the newly shown view takes input and is
					// measured at its current size.
					webView.requestFocus();
					webView.requestLayout();
				} else {
					webView.setVisibility(View.GONE);
				}
			}
		});
	}
}
