/*
 * Builds the registration form: a table with mail, password and repeat-password rows separated by
 * 8 dp spacer rows, a Q&A button at the bottom left and a register button at the bottom center.
 * The register click passes all three raw strings to manager.tryResister, which receives both
 * password entries; no comparison is made here.
 */
package com.galnenia.auth.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.galnenia.auth.util.AuthUtil;

public class ResistryDialog extends AuthDialogBase {

    private EditText mailInput;
    private EditText passwordInput;
    private EditText passwordInput2;

    private BitmapDrawable button2BaseDrawable;

    public ResistryDialog(Context context, AuthViewManager manager,
            Bitmap backgroundBitmap, Bitmap button1Bitmap, Bitmap button2Bitmap, Bitmap closeBitmap) {
        super(context, manager, backgroundBitmap, button1Bitmap, button2Bitmap, closeBitmap);

        button1BaseDrawable = new BitmapDrawable(context.getResources(), button1Bitmap);
        button2BaseDrawable = new BitmapDrawable(context.getResources(), button2Bitmap);
    }

    @Override
    protected void createUi(RelativeLayout rl) {
        mailInput = new EditText(getOwnerActivity());
        passwordInput = new EditText(getOwnerActivity());
        TableLayout inputLayout = new TableLayout(getOwnerActivity());
        inputLayout.addView(ViewUtil
                .inputRow(MsgId.MSG_MAILADDRESS, MsgId.MSG_MAILADDRESS,
                        mailInput, manager,
                        InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS|InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE,
                        getOwnerActivity()));
        // Empty TableRows with a minimum height act as 8 dp spacers between the input rows.
        TableRow tr = new TableRow(getOwnerActivity());
        inputLayout.addView(tr);
        tr.setMinimumHeight(manager.dpToScaledPix(8));
        // Both password rows use MSG_KETA as their hint and a password input type, so typed
        // characters are masked.
        inputLayout.addView(ViewUtil.inputRow(MsgId.MSG_PASSWORD,
                MsgId.MSG_KETA, passwordInput, manager, InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD, getOwnerActivity()));
        TableRow tr2 = new TableRow(getOwnerActivity());
        inputLayout.addView(tr2);
        tr2.setMinimumHeight(manager.dpToScaledPix(8));
        passwordInput2 = new EditText(getOwnerActivity());
        inputLayout.addView(ViewUtil.inputRow(MsgId.MSG_REPASSWORD,
                MsgId.MSG_KETA, passwordInput2, manager, InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD, getOwnerActivity()));

        // Added without layout params, so the table takes RelativeLayout's default wrap-content
        // size at the top left, pushed down by the 5 dp top padding set below.
        rl.addView(inputLayout);

        inputLayout.setPadding(0, manager.dpToScaledPix(5), 0, 0);

        ViewUtil.addButtonOnBottomLeft(rl, ViewUtil.createButton(MsgId.MSG_QA,
                        button1BaseDrawable, new View.OnClickListener() {
                            public void onClick(View v) {
                                manager.createWebViewQandA();
                            }
                        }, manager, getOwnerActivity()), manager);

        ViewUtil.addButtonOnBottomCenter(rl, ViewUtil.createButton(
                        MsgId.MSG_REGIST,
                        button2BaseDrawable, new View.OnClickListener() {
                            public void onClick(View v) {
                                AuthUtil.DebugOutput("SubmitBottunClicked");

                                // The texts are read when the button is pressed and passed in the
                                // order mail, password, repeated password.
                                manager.tryResister(mailInput.getText()
                                        .toString(), passwordInput.getText()
                                        .toString(), passwordInput2.getText()
                                        .toString());

                            }
                        }, manager, getOwnerActivity()), manager);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
