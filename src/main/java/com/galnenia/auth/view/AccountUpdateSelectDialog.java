/*
 * Dialog offering three stacked choices: update mail, reset password, and cancel. createUi,
 * invoked by the base class when the dialog is shown, places the password button at the center of
 * the content area and positions the other two above and below it through its view id. The mail
 * button consults isLogined, which stays false until setParameters sets it, so a logged-in user
 * can reach the mail-update dialog only after that call. All navigation goes through the
 * AuthViewManager passed in.
 */
package com.galnenia.auth.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.galnenia.auth.util.ResolveDeprecatedUtil;

public class AccountUpdateSelectDialog extends AuthDialogBase {
	private boolean isLogined;
	
	// id of the middle button; the other two buttons are placed above and below it
	private int centerViewId =  1;
	public AccountUpdateSelectDialog(Context context,AuthViewManager manager,Bitmap dialogBmp,Bitmap buttonBmp,Bitmap buttonBmp2,Bitmap closeBmp){
		super(context, manager,dialogBmp,buttonBmp,buttonBmp2,closeBmp);
		// The base class leaves this drawable null, so it is built here from buttonBmp; all three
		// buttons share this one instance as their background.
		button1BaseDrawable =  new BitmapDrawable(context.getResources(),buttonBmp);
	}
	@Override
	protected void createUi(RelativeLayout contentLayout) {

		Button button = new Button(getOwnerActivity());
		button.setText(manager.getLocalize().GetString(MsgId.MSG_UPDATE_MAIL));
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, manager.dpToScaledPix(AuthViewConst.FONT_DEFAULT));
		button.setTextColor(0xFF0F0F0F);
		button.setShadowLayer(manager.dpToScaledPix(1), manager.dpToScaledPix(1), manager.dpToScaledPix(1), 0xfff0f0f0);
		button.setPadding(0, 0, 0,0);

		// Each button is 250 by 30 dp, scaled by the manager. With two 15 dp margins the stack
		// spans 30*3 + 15*2 = 120 dp, inside the 150 dp content panel the base class builds.
		LayoutParams buttonlayoutParams = new LayoutParams(manager.dpToScaledPix(250), manager.dpToScaledPix(30));
		buttonlayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		buttonlayoutParams.bottomMargin = manager.dpToScaledPix(15);
		// This ABOVE rule names an id not yet assigned. RelativeLayout resolves rules at layout
		// time, so it works once button2 receives centerViewId below.
		buttonlayoutParams.addRule(RelativeLayout.ABOVE,centerViewId);

		ResolveDeprecatedUtil.setBackGround(button,button1BaseDrawable);
		
		contentLayout.addView(button, buttonlayoutParams);
		
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When not logged in, this shows an error dialog instead of opening the mail-update dialog.
				if(!isLogined)
				{
					manager.showUpDateMailDialogEroor1();
				}else
				{
					manager.createDialog(AuthViewManager.UPDATE_MAIL_DIALOG);
				}
			}
			
		});

		Button button2 = new Button(getOwnerActivity());
		button2.setText(manager.getLocalize().GetString(MsgId.MSG_UPDATE_PASSWORD));
		button2.setTextSize(TypedValue.COMPLEX_UNIT_PX, manager.dpToScaledPix(AuthViewConst.FONT_DEFAULT));
		button2.setTextColor(0xFF0F0F0F);
		button2.setShadowLayer(manager.dpToScaledPix(1), manager.dpToScaledPix(1), manager.dpToScaledPix(1), 0xfff0f0f0);
		button2.setPadding(0, 0, 0,0);

		LayoutParams button2layoutParams = new LayoutParams(manager.dpToScaledPix(250), manager.dpToScaledPix(30));
		button2layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		button2layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);


		ResolveDeprecatedUtil.setBackGround(button2,button1BaseDrawable);
		
		contentLayout.addView(button2, button2layoutParams);
		// Gives the anchor its id; without it, the mail and cancel buttons lose their vertical
		// anchor.
		button2.setId(centerViewId);
	
		button2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				manager.createDialog(AuthViewManager.RESETPASSWORD_DIALOG);
			}
			
		});
		
	
		Button button3 = new Button(getOwnerActivity());
		button3.setText(manager.getLocalize().GetString(MsgId.MSG_CANCEL));
		button3.setTextSize(TypedValue.COMPLEX_UNIT_PX, manager.dpToScaledPix(AuthViewConst.FONT_DEFAULT));
		button3.setTextColor(0xFF0F0F0F);
		button3.setShadowLayer(manager.dpToScaledPix(1), manager.dpToScaledPix(1), manager.dpToScaledPix(1), 0xfff0f0f0);
		button3.setPadding(0, 0, 0,0);

		LayoutParams button3layoutParams = new LayoutParams(manager.dpToScaledPix(250), manager.dpToScaledPix(30));
		button3layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		button3layoutParams.topMargin = manager.dpToScaledPix(15);
		button3layoutParams.addRule(RelativeLayout.BELOW,centerViewId);

		ResolveDeprecatedUtil.setBackGround(button3,button1BaseDrawable);
		
		contentLayout.addView(button3, button3layoutParams);
		
		button3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel hands control to the login menu the manager last opened.
				manager.openLastOpendLoginMenu();
			}

		});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Affects only the mail button's click. Because the listener reads the field at click time, a
	 * value set after show still takes effect.
	 */
	public void setParameters(boolean isLogined){
		this.isLogined = isLogined;
	}
}
