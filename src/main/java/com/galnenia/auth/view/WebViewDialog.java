/*
 * Shows a web page in a dialog close to full-screen size, with a close button on its top-right
 * corner. The constructor records the display size and the page address. show() then replaces the
 * dialog content with an outer layout that carries the close button and a padded inner layout with
 * the dialog background, into which createUi puts a WebView that fills it. Both back and the close
 * button go to manager.closeWebViewDialog rather than dismissing the dialog directly.
 */
package com.galnenia.auth.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.galnenia.auth.util.AuthUtil;
import com.galnenia.auth.util.ResolveDeprecatedUtil;

public class WebViewDialog extends AuthDialogBase {
	private String url;
	/**
	 * The display size is captured once at construction, and show() sizes both layouts from these
	 * values.
	 */
	private int displayHeight;
	private int displayWidth;
	public WebViewDialog(Context context, AuthViewManager manager,
			Bitmap baseBitmap, Bitmap button1Bitmap, Bitmap button2Bitmap, Bitmap closeBitmap, String url) {
		super(context, manager, baseBitmap, button1Bitmap, button2Bitmap, closeBitmap);
		Point size = ResolveDeprecatedUtil.getDisplaySize(this.getOwnerActivity());
		displayHeight = size.y;
		displayWidth = size.x;
			
		// The inherited dialogBaseDrawable is wrapped here so show() can use it as the inner
		// layout's background.
		dialogBaseDrawable = new BitmapDrawable(context.getResources(), baseBitmap);
		this.url = url;
	}

	@Override
	void createUi(RelativeLayout aRelLayout) {
		WebView webView = new WebView(this.getOwnerActivity());
		webView.setWebViewClient(new WebViewClient() {
			

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String requestUrl) {
				// Returning false lets the WebView load each link itself instead of handing it to
				// another app.
				return false;
			}

		});
		// Wide viewport with overview mode lets the page use its own viewport width and start
		// zoomed out to fit the view.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.loadUrl(url);
		aRelLayout.addView(webView,  RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
	}
	@Override
	public void onBackPressed() {
		manager.closeWebViewDialog();
	}
	
	@Override
	public void show(){
		super.show();
		// The window attributes are changed after super.show(), pinning the dialog to the top
		// centre 10 scaled dp down.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
		lp.y = manager.dpToScaledPix(10);
		getWindow().setAttributes(lp);
		
		// Each call builds new layouts and a new WebView through createUi, so showing the dialog
		// again reloads the page.
		RelativeLayout relW = new RelativeLayout(this.getOwnerActivity());
		RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// Both layers take the full display width and the display height minus 30 scaled dp.
		lay.height = displayHeight - manager.dpToScaledPix(30);
		lay.width = displayWidth;
		
		relW.setPadding(0, manager.dpToScaledPix(15), 0, manager.dpToScaledPix(15));

		// 子ビューをクリップしない
		relW.setClipChildren(false);
		relW.setClipToPadding(false);

		this.setContentView(relW, lay);
		
		RelativeLayout rel = new RelativeLayout(this.getOwnerActivity());
		RelativeLayout.LayoutParams relayout =  new RelativeLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		relayout.height = displayHeight - manager.dpToScaledPix(30);
		relayout.width = displayWidth;
		// パディング値指定
		rel.setPadding(manager.dpToScaledPix(5), manager.dpToScaledPix(5), manager.dpToScaledPix(5), manager.dpToScaledPix(5));
		ResolveDeprecatedUtil.setBackGround(rel, dialogBaseDrawable);
		relW.addView(rel, relayout);

		this.createUi(rel);
		
		// 閉じるボタンを作成
		Button closeButton = new Button(this.getOwnerActivity());
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AuthUtil.DebugOutput("CloseBottunClicked");
				manager.closeWebViewDialog();
			}
		});
		ResolveDeprecatedUtil.setBackGround(closeButton, closeBaseDrawable);

		RelativeLayout.LayoutParams closeButtonLayoutParam = new RelativeLayout.LayoutParams(
				manager.dpToScaledPix(30), manager.dpToScaledPix(30));
		
		closeButtonLayoutParam.setMargins(0, manager.dpToScaledPix(-10), 0, 0);
		closeButtonLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The close button is added to the outer layout after the inner one, so it is drawn over
		// the WebView's corner.
		relW.addView(closeButton, closeButtonLayoutParam);
		
		
	}

}
