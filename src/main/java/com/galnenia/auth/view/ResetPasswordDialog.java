/*
 * Builds the reset-password form: an info text at the top, a single mail field in a table near the
 * bottom, and Send and Cancel buttons along the bottom edge. Send hands the field's raw text to
 * manager.sendResetPasswordMail without checking it here.
 */
package com.galnenia.auth.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.galnenia.auth.util.AuthUtil;

/**
 * Takes a mail address and requests a password-reset mail. Cancel opens the account-update select
 * dialog, the same one the login form's update-account button opens.
 */
public class ResetPasswordDialog extends AuthDialogBase {
    private final int InputLayoutId = 1;

    private EditText mailInput;

    private BitmapDrawable button2BaseDrawable;

    public ResetPasswordDialog(Context context, AuthViewManager manager,
            Bitmap backgroundBitmap, Bitmap button1Bitmap, Bitmap button2Bitmap, Bitmap closeBitmap) {
        super(context, manager, backgroundBitmap, button1Bitmap, button2Bitmap, closeBitmap);

        button1BaseDrawable = new BitmapDrawable(context.getResources(), button1Bitmap);
        // Cancel gets its own BitmapDrawable of the first-button image rather than sharing the
        // Send button's drawable object.
        button2BaseDrawable = new BitmapDrawable(context.getResources(), button1Bitmap);
    }

    @Override
    protected void createUi(RelativeLayout rl) {
        TextView tv = new TextView(getOwnerActivity());
        tv.setText(manager.getLocalize().GetString(MsgId.MSG_RESET_INFO));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, manager.dpToScaledPix(AuthViewConst.FONT_DEFAULT));

        tv.setTextColor(0xFFF0F0F0);
        RelativeLayout.LayoutParams tvParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, manager.dpToScaledPix(60));
        tvParam.topMargin = (manager.dpToScaledPix(10));
        tvParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rl.addView(tv, tvParam);
        TableLayout inputLayout = new TableLayout(getOwnerActivity());

        RelativeLayout.LayoutParams inputLayoutParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        inputLayoutParam.alignWithParent = true;

        inputLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        // The 65 dp bottom margin keeps the mail row clear of the buttons. The buttons end 35 dp
        // up (30 dp height plus 5 dp margin), which leaves a 30 dp gap.
        inputLayoutParam.bottomMargin = manager.dpToScaledPix(65);
        rl.addView(inputLayout, inputLayoutParam);
        inputLayout.setId(InputLayoutId);
        mailInput = new EditText(getOwnerActivity());
        // The same message ID serves as both label and hint, and the input type asks the keyboard
        // for e-mail text with autocomplete.
        inputLayout.addView(ViewUtil.inputRow(MsgId.MSG_MAILADDRESS,
                MsgId.MSG_MAILADDRESS, mailInput, manager,
                InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS|InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE,
                getOwnerActivity()));
        Button sendButton = ViewUtil.createButton(MsgId.MSG_SEND,
                button1BaseDrawable, new Button.OnClickListener() {
                    public void onClick(View v) {
                        // The mail is read at click time, so whatever the field holds then is
                        // sent, including an empty string.
                        String mail = mailInput.getText().toString();
                        manager.sendResetPasswordMail(mail);
                    }
                }, manager, getOwnerActivity());
        RelativeLayout.LayoutParams sendButtonParam = new RelativeLayout.LayoutParams(
                manager.dpToScaledPix(90), manager.dpToScaledPix(30));
        sendButtonParam.alignWithParent = true;
        sendButtonParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        sendButtonParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        sendButtonParam.leftMargin = manager.dpToScaledPix(30);
        sendButtonParam.bottomMargin = manager.dpToScaledPix(5);
        rl.addView(sendButton, sendButtonParam);
        Button cancelButton = ViewUtil.createButton(MsgId.MSG_CANCEL,
                button2BaseDrawable, new Button.OnClickListener() {
                    public void onClick(View v) {
                        AuthUtil.DebugOutput("SubmitBottunClicked");
                        manager.createDialog(AuthViewManager.ACCOUNT_UPDATE_SELECT_DIALOG);
                    }
                }, manager, getOwnerActivity());
        RelativeLayout.LayoutParams cancelButtonParam = new RelativeLayout.LayoutParams(
                manager.dpToScaledPix(90), manager.dpToScaledPix(30));
        cancelButtonParam.alignWithParent = true;
        cancelButtonParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        cancelButtonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        cancelButtonParam.rightMargin = manager.dpToScaledPix(30);
        cancelButtonParam.bottomMargin = manager.dpToScaledPix(5);
        rl.addView(cancelButton, cancelButtonParam);
    }

}
