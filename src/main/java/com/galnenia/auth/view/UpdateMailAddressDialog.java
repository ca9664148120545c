/*
 * Builds the dialog content where a user enters a new mail address and a password, then hands both
 * to the manager. createUi puts a title at the top, the shared mail/password table from ViewUtil
 * below it, and two buttons in the bottom corners. The send button reads both fields only when it
 * is clicked, while cancel asks the manager for the account-update selection dialog. Every size
 * goes through manager.dpToScaledPix and every text through the manager's localizer.
 */
package com.galnenia.auth.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.galnenia.auth.util.ResolveDeprecatedUtil;

public class UpdateMailAddressDialog extends AuthDialogBase {

	/**
	 * Fixed view id given to the input table after it is added to the layout.
	 */
	private final int InputLayoutId = 1;
	/**
	 * Both fields are created fresh in each createUi call and are read only when send is clicked,
	 * so they hold whatever is typed at that moment.
	 */
	private EditText mailInput;
	private EditText passwordInput;
	
	/**
	 * Background for the cancel button; the send button uses button1BaseDrawable from the base
	 * class.
	 */
	private BitmapDrawable button2BaseDrawable;

	public UpdateMailAddressDialog(Context context, AuthViewManager aManager, Bitmap dialogBitmap, Bitmap button1Bitmap, Bitmap button2Bitmap, Bitmap closeBitmap) {
		super(context, aManager, dialogBitmap, button1Bitmap, button2Bitmap, closeBitmap);
		// BitmapDrawable is built with the context's resources so its density matches the display.
		this.button1BaseDrawable = new BitmapDrawable(context.getResources(), button1Bitmap);
		this.button2BaseDrawable = new BitmapDrawable(context.getResources(), button1Bitmap);
	}

	@Override
	protected void createUi(RelativeLayout relative) {

		// タイトルの設定
		TextView textView = new TextView(this.getOwnerActivity());
		textView.setText(manager.getLocalize().GetString(MsgId.MSG_UPDATE_MAIL_MSG));
		textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, manager.dpToScaledPix(AuthViewConst.FONT_DEFAULT));
		textView.setTextColor(0xfff0f0f0);
		// The title box is 60 scaled dp tall and pinned to the top, and the input table below uses
		// a 90dp top margin to start under it.
		RelativeLayout.LayoutParams titlelay= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,manager.dpToScaledPix(60));
		titlelay.topMargin = manager.dpToScaledPix(5);
		titlelay.leftMargin = manager.dpToScaledPix(0);
		titlelay.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		relative.addView(textView, titlelay);
		
		mailInput = new EditText(this.getOwnerActivity());
		passwordInput = new EditText(this.getOwnerActivity());
		// Both EditTexts must be new and unattached, because the helper adds them to table rows
		// and sets their styling and input types.
		TableLayout table = ViewUtil.mailPasswordInput(mailInput, passwordInput, manager, getOwnerActivity());
		
		//パスワードのテキストニア」を選択したときデフォルトのテキストを消す
		passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == true) {
					passwordInput.setText("");
				}
			}
		});
		
		RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);
		layoutparams.topMargin = manager.dpToScaledPix(90);
		layoutparams.addRule(RelativeLayout.CENTER_VERTICAL);
		relative.addView(table, layoutparams);
		table.setId(this.InputLayoutId);
		
		// ボタンを作成する。
		Button okbtn = new Button(this.getOwnerActivity());
		okbtn.setPadding(0, 0, 0, 0);
		okbtn.setText(manager.getLocalize().GetString(MsgId.MSG_SEND));
		okbtn.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, manager.dpToScaledPix(AuthViewConst.FONT_DEFAULT));
		okbtn.setTextColor(0xff0f0f0f);
		okbtn.setShadowLayer(manager.dpToScaledPix(1), manager.dpToScaledPix(1), manager.dpToScaledPix(1),
				0xfff0f0f0);
		ResolveDeprecatedUtil.setBackGround(okbtn, button1BaseDrawable);
		okbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Values are passed on exactly as typed, with no trimming or empty check here, so
				// empty fields reach updateMailAddress as empty strings.
				String mail    = mailInput.getText().toString();
				String password = passwordInput.getText().toString();
				manager.updateMailAddress(mail, password);
				
			}
		});
		
		// Send sits at the bottom left in a 90 by 30 dp box, 30dp in from the edge and 5dp up;
		// cancel mirrors it at the bottom right.
		RelativeLayout.LayoutParams okbtnlay = new RelativeLayout.LayoutParams(manager.dpToScaledPix(90),manager.dpToScaledPix(30));
		okbtnlay.alignWithParent = true;
		okbtnlay.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		okbtnlay.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		okbtnlay.leftMargin = manager.dpToScaledPix(30);
		okbtnlay.bottomMargin = manager.dpToScaledPix(5);
		relative.addView(okbtn, okbtnlay);

		Button calbtn = new Button(this.getOwnerActivity());
		calbtn.setPadding(0, 0, 0, 0);
		calbtn.setText(manager.getLocalize().GetString(MsgId.MSG_CANCEL));
		calbtn.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, manager.dpToScaledPix(AuthViewConst.FONT_DEFAULT));
		calbtn.setTextColor(0xff0f0f0f);
		calbtn.setShadowLayer(manager.dpToScaledPix(1), manager.dpToScaledPix(1), manager.dpToScaledPix(1),
				0xfff0f0f0);
		ResolveDeprecatedUtil.setBackGround(calbtn, button2BaseDrawable);
		
		calbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel only requests the account-update selection dialog from the manager, and
				// nothing typed here is sent.
				manager.createDialog(AuthViewManager.ACCOUNT_UPDATE_SELECT_DIALOG);
				
			}
		});
		RelativeLayout.LayoutParams calbtnlay = new RelativeLayout.LayoutParams(manager.dpToScaledPix(90),manager.dpToScaledPix(30));
		calbtnlay.alignWithParent = true;
		calbtnlay.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		calbtnlay.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		calbtnlay.rightMargin = manager.dpToScaledPix(30);
		calbtnlay.bottomMargin = manager.dpToScaledPix(5);
		relative.addView(calbtn, calbtnlay);
		
	}

}
