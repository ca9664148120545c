/*
 * Abstract base for the auth dialogs: a title-less, full-screen-flagged dialog with a transparent
 * window whose content is built on every show. show places a 330x180 dp frame near the top of the
 * screen and puts inside it a 300x150 dp panel with the dialog bitmap as background. The subclass
 * fills that panel through createUi, and a close button is then optionally added at the top-right
 * corner. The context passed in must be an Activity, because it is cast and made the owner
 * activity.
 */
package com.galnenia.auth.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.galnenia.auth.GalneniaAccount;
import com.galnenia.auth.util.AuthUtil;
import com.galnenia.auth.util.ResolveDeprecatedUtil;

public abstract class AuthDialogBase extends Dialog {
	protected BitmapDrawable dialogBaseDrawable =   null;
	protected BitmapDrawable button1BaseDrawable =   null;
	protected BitmapDrawable closeBaseDrawable =   null;
	protected AuthViewManager manager;

	protected Bitmap dialogBmp;
	protected Bitmap buttonBmp;
	protected Bitmap buttonBmp2;
	protected Bitmap closeBmp;
	private Boolean closeButtonFlag = true;
	public AuthDialogBase(Context context,AuthViewManager manager, Bitmap dialogBmp,Bitmap buttonBmp,Bitmap buttonBmp2,Bitmap closeBmp) {
		super(context);
		this.manager = manager;
		setOwnerActivity((Activity)context);
		// Window features must be requested before any content is set, which is why this happens
		// in the constructor and content is set only in show.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    // The transparent window background leaves the panel's bitmap as the only visible backdrop
	    // instead of the default dialog frame.
	    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.dialogBmp= dialogBmp;
		this.buttonBmp= buttonBmp;
		this.buttonBmp2 = buttonBmp2;
		this.closeBmp = closeBmp;
		dialogBaseDrawable =  new BitmapDrawable(getOwnerActivity().getResources(),dialogBmp);
		closeBaseDrawable =  new BitmapDrawable(getOwnerActivity().getResources(),closeBmp);
	}
	abstract void createUi(RelativeLayout layout);
	
	public void setCloseButtonOff(){
		closeButtonFlag = false;
	}

	@Override
	public void show() {
		super.show();

		WindowManager.LayoutParams lParams = getWindow().getAttributes();
		lParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		// Gravity pins the dialog to the top center, and this offset moves it 15 dp down from the
		// top edge.
		lParams.y=manager.dpToScaledPix(15);
		getWindow().setAttributes(lParams);

		RelativeLayout baseLayout= new RelativeLayout(getOwnerActivity());
		LayoutParams layoutParams =  new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// The frame size minus 15 dp of padding on every side leaves exactly 300x150 dp, the
		// content panel size set below.
		layoutParams.height = manager.dpToScaledPix(180);
		layoutParams.width = manager.dpToScaledPix(330);

		baseLayout.setPadding(manager.dpToScaledPix(15),manager.dpToScaledPix(15) , manager.dpToScaledPix(15),manager.dpToScaledPix(15));
		baseLayout.setClipChildren(false);
		// Turning off clipping lets the close button, pulled 10 dp outward by negative margins,
		// draw beyond the padding and the frame edges.
		baseLayout.setClipToPadding(false);
		setContentView(baseLayout, layoutParams);

		RelativeLayout contentLayout = new RelativeLayout(getOwnerActivity());
		LayoutParams contentLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		contentLayoutParams.height = manager.dpToScaledPix(150);
		contentLayoutParams.width = manager.dpToScaledPix(300);

		contentLayout.setPadding(manager.dpToScaledPix(15),manager.dpToScaledPix(5) , manager.dpToScaledPix(15),0);
		

		ResolveDeprecatedUtil.setBackGround(contentLayout, dialogBaseDrawable);
		
		baseLayout.addView(contentLayout, contentLayoutParams);
		// Called on every show with a fresh layout, so subclass views and listeners are rebuilt
		// each time.
		createUi(contentLayout);

		// setCloseButtonOff must run before show to omit the button; nothing here sets the flag
		// back to true.
		if(closeButtonFlag)
		{
			Button closeButton = new Button(getOwnerActivity());
			closeButton.setOnClickListener(new View.OnClickListener() {
	
				public void onClick(View v) {
					AuthUtil.DebugOutput("CloseBottunClicked");
					manager.closeDialog();
					// Closing both dismisses through the manager and notifies the account
					// singleton that the menu was closed.
					GalneniaAccount.getInstance().onCloseMenu();
				}
			});
	
			ResolveDeprecatedUtil.setBackGround(closeButton,closeBaseDrawable);
	
			LayoutParams closeButtonLayoutParam = new LayoutParams(manager.dpToScaledPix(30), manager.dpToScaledPix(30));
			closeButtonLayoutParam.setMargins(manager.dpToScaledPix(-10), manager.dpToScaledPix(-10), manager.dpToScaledPix(-10), manager.dpToScaledPix(-10));
			closeButtonLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			baseLayout.addView(closeButton, closeButtonLayoutParam);
		}
	}
}
