/*
 * Confirms that a registration mail was sent by showing the localized confirmation text, filled
 * with the manager's mail address, and a single OK button. OK asks the manager to close the dialog
 * and then tells GalneniaAccount that the menu has closed, which ends this flow.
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
import android.widget.TextView;

import com.galnenia.auth.GalneniaAccount;
import com.galnenia.auth.util.ResolveDeprecatedUtil;

public class ResistrySendMailDialog extends AuthDialogBase {

    public ResistrySendMailDialog(Context context, AuthViewManager manager,
            Bitmap backgroundBitmap, Bitmap button1Bitmap, Bitmap button2Bitmap, Bitmap closeBitmap) {
        super(context, manager, backgroundBitmap, button1Bitmap, button2Bitmap, closeBitmap);
        button1BaseDrawable = new BitmapDrawable(context.getResources(), button1Bitmap);
    }

    @Override
    protected void createUi(RelativeLayout rl) {
        TextView tv = new TextView(getOwnerActivity());
        tv.setTextColor(0xFFF0F0F0);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, manager.dpToScaledPix(AuthViewConst.FONT_DEFAULT));
        // String.format inserts manager.getMail() into the localized MSG_CONFIRM_MAIL template, so
        // the manager must know the address before this UI is built.
        tv.setText(String.format(manager.getLocalize().GetString(MsgId.MSG_CONFIRM_MAIL), manager.getMail()));
        RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        textParam.topMargin = (manager.dpToScaledPix(10));
        rl.addView(tv, textParam);

        Button okButton = new Button(getOwnerActivity());
        okButton.setText("OK");
        okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, manager.dpToScaledPix(AuthViewConst.FONT_DEFAULT));

        okButton.setTextColor(0xFF0F0F0F);

        okButton.setShadowLayer(manager.dpToScaledPix(1), manager.dpToScaledPix(1), manager.dpToScaledPix(1), 0xFFF0F0F0);

        ResolveDeprecatedUtil.setBackGround(okButton, button1BaseDrawable);
        okButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // closeDialog is requested before onCloseMenu is called.
                manager.closeDialog();
                GalneniaAccount.getInstance().onCloseMenu();
            }
        });

        // A 90 x 30 dp button centered horizontally 5 dp above the bottom edge, the same size as
        // the Send and Cancel buttons of the reset dialog.
        RelativeLayout.LayoutParams okButtonParam = new RelativeLayout.LayoutParams(
                manager.dpToScaledPix(90), manager.dpToScaledPix(30));
        okButtonParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        okButtonParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        okButtonParam.bottomMargin = (manager.dpToScaledPix(5));
        rl.addView(okButton, okButtonParam);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
