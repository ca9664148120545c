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

/**
 * Confirmation shown after registration. It displays the MSG_CONFIRM_MAIL text with the manager's
 * mail address and a single OK button.
 */
public class ResistrySendMailDialog extends AuthDialogBase {

    public ResistrySendMailDialog(Context context, AuthViewManager manager,
            Bitmap backgroundBitmap, Bitmap button1Bitmap, Bitmap button2Bitmap, Bitmap button3Bitmap) {
        super(context, manager, backgroundBitmap, button1Bitmap, button2Bitmap, button3Bitmap);
        button1BaseDrawable = new BitmapDrawable(context.getResources(), button1Bitmap);
    }

    @Override
    protected void createUi(RelativeLayout rl) {
        TextView tv = new TextView(getOwnerActivity());
        tv.setTextColor(0xFFF0F0F0);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, manager.dpToScaledPix(AuthViewConst.FONT_DEFAULT));
        // The localized string is used as a format pattern that the mail address fills. If the
        // pattern has no specifier, the address is silently dropped.
        tv.setText(String.format(manager.getLocalize().GetString(MsgId.MSG_CONFIRM_MAIL), manager.getMail()));
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params2.topMargin = (manager.dpToScaledPix(10));
        rl.addView(tv, params2);

        Button canvel = new Button(getOwnerActivity());
        // The label is a fixed string and is not localized like the other texts.
        canvel.setText("OK");
        canvel.setTextSize(TypedValue.COMPLEX_UNIT_PX, manager.dpToScaledPix(AuthViewConst.FONT_DEFAULT));

        canvel.setTextColor(0xFF0F0F0F);

        canvel.setShadowLayer(manager.dpToScaledPix(1), manager.dpToScaledPix(1), manager.dpToScaledPix(1), 0xFFF0F0F0);

        ResolveDeprecatedUtil.setBackGround(canvel, button1BaseDrawable);
        canvel.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // The dialog is closed before onCloseMenu is notified.
                manager.closeDialog();
                GalneniaAccount.getInstance().onCloseMenu();
            }
        });

        RelativeLayout.LayoutParams layoutParam6 = new RelativeLayout.LayoutParams(
                manager.dpToScaledPix(90), manager.dpToScaledPix(30));
        // Centered at the bottom, 5 dp up, matching the 90 × 30 dp button size the other dialogs
        // use.
        layoutParam6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParam6.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParam6.bottomMargin = (manager.dpToScaledPix(5));
        rl.addView(canvel, layoutParam6);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
