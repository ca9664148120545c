/*
 * Static helpers that build and place the shared widgets of the auth dialogs. createButton gives a
 * localized button one common text size, colour, shadow and background. The addButtonOnBottom
 * methods then place such a button in a 90 by 30 dp box at the bottom of a RelativeLayout with a
 * 5dp bottom margin. inputRow pairs a localized label with a styled EditText in one TableRow, and
 * mailPasswordInput stacks two such rows with a spacer row between them.
 */
package com.galnenia.auth.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galnenia.auth.util.ResolveDeprecatedUtil;

public class ViewUtil {
	
	public static void addButtonOnBottomCenter(RelativeLayout relative, Button btn, AuthViewManager manager){
		RelativeLayout.LayoutParams btnlay = new RelativeLayout.LayoutParams(manager.dpToScaledPix(90),
				manager.dpToScaledPix(30));
		// alignWithParent makes the parent act as the anchor when an anchor view is missing or
		// gone.
		btnlay.alignWithParent = true;
		btnlay.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Centred horizontally with no side margin.
		btnlay.addRule(RelativeLayout.CENTER_HORIZONTAL);
		btnlay.bottomMargin = manager.dpToScaledPix(5);
		relative.addView(btn, btnlay);
	}

	public static void addButtonOnBottomLeft(RelativeLayout relative, Button btn, AuthViewManager manager){
		RelativeLayout.LayoutParams btnlay = new RelativeLayout.LayoutParams(manager.dpToScaledPix(90),
				manager.dpToScaledPix(30));
		btnlay.alignWithParent = true;
		btnlay.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// No left margin is set, so the button sits flush with the left edge; callers wanting a
		// gap must set their own margin.
		btnlay.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		btnlay.bottomMargin = manager.dpToScaledPix(5);
		relative.addView(btn, btnlay);
	}
	
	public static void addButtonOnBottomRight(RelativeLayout relative, Button btn, AuthViewManager manager){
		RelativeLayout.LayoutParams btnlay = new RelativeLayout.LayoutParams(manager.dpToScaledPix(90),
				manager.dpToScaledPix(30));
		btnlay.alignWithParent = true;
		btnlay.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		btnlay.addRule(RelativeLayout.ALIGN_RIGHT, -1);
		btnlay.bottomMargin = manager.dpToScaledPix(5);
		relative.addView(btn, btnlay);
		
	}
	
	/**
	 * Returns a detached button that the caller still has to add to a layout. The label is looked
	 * up once, at creation, and is not refreshed afterwards.
	 */
	public static Button createButton(MsgId nameId, Drawable baseDrawable, View.OnClickListener listener,AuthViewManager manager, Activity activity) {
		Button btn = new Button(activity);		
		btn.setText(manager.getLocalize().GetString(nameId));
		btn.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, manager.dpToScaledPix(AuthViewConst.FONT_DEFAULT));
		btn.setTextColor(0xff0f0f0f);
		btn.setShadowLayer(manager.dpToScaledPix(1), manager.dpToScaledPix(1),
				manager.dpToScaledPix(1), 0xfff0f0f0);
		ResolveDeprecatedUtil.setBackGround(btn, baseDrawable);
		btn.setPadding(0, 0, 0, 0);
		btn.setOnClickListener(listener);
		return btn;
	}
	
	/**
	 * Builds one row with an 80 by 26 dp centred label on the left and the given EditText on the
	 * right, 180dp wide and as tall as the row. The flag goes straight to setInputType, so it
	 * decides the keyboard and whether text is masked. The EditText becomes a child of the row
	 * here, so it must not already have a parent, or addView throws.
	 */
	public static TableRow inputRow(MsgId msgId, MsgId hintId, EditText edit, AuthViewManager manager , int flag, Activity activity){
		TableRow row = new TableRow(activity);
		TextView text = new TextView(activity); 
		text.setGravity(Gravity.CENTER);
		text.setText(manager.getLocalize().GetString(msgId));
		TableRow.LayoutParams textlay = new TableRow.LayoutParams(
				manager.dpToScaledPix(80),
				manager.dpToScaledPix(26));
		textlay.gravity = Gravity.CENTER_HORIZONTAL;
		row.addView(text,textlay);
		text.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
				manager.dpToScaledPix(AuthViewConst.FONT_SMALL));
		text.setTextColor(0xfff0f0f0);
		edit.setBackgroundResource(android.R.drawable.edit_text);
		edit.setTextColor(0xff0f0f0f);
		edit.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
				manager.dpToScaledPix(AuthViewConst.FONT_SMALL));

		edit.setInputType(flag);
		TableRow.LayoutParams userlay = new TableRow.LayoutParams(
				manager.dpToScaledPix(180),
				TableRow.LayoutParams.MATCH_PARENT);
		row.addView(edit,userlay);
		
		edit.setCursorVisible(true);
		// Every row built here gets a Done action key, including the mail row.
		edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// The hint colour is the field text colour at about 63% alpha (0xa0 / 0xff = 160/255).
		edit.setHintTextColor(0xa00f0f0f);
		edit.setHint(manager.getLocalize().GetString(hintId));		
		return row;
	}
	
    public static TableLayout mailPasswordInput(EditText mail, EditText pass, AuthViewManager manager , Activity activity) {
        TableLayout table = new TableLayout(activity);
        // 入力欄 メールアドレス
        TableRow row1 = inputRow(MsgId.MSG_MAILADDRESS, MsgId.MSG_MAILADDRESS, mail, manager, InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS|InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE,activity);
        table.addView(row1);
        
        // 改行
        TableRow sep = new TableRow(activity);
        table.addView(sep);
        sep.setMinimumHeight(manager.dpToScaledPix(8));
        
        // 入力欄 パスワード
        TableRow row2 = inputRow(MsgId.MSG_PASSWORD,  MsgId.MSG_KETA, pass, manager, InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD,activity);
        table.addView(row2);
        return table;
    }    

}
