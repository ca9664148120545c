/*
 * Shows a message and two stacked buttons that let the user choose between an Android and an iOS
 * account, then repeats a login with that choice. SetParameters stores the mail, password and
 * encrypt flag that either button later hands unchanged to manager.tryLogin, so it has to be
 * called before the user can press a button. Each click records the platform on the shared
 * GalneniaAccount, unlocks the manager, opens the non-cancelable login dialog and then retries the
 * login.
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

public class PlatformSelectDialog extends AuthDialogBase {
    private String mail;
    private String password;
    /**
     * A boxed Boolean passed straight through as the third tryLogin argument; it is null until
     * SetParameters runs.
     */
    private Boolean doEncrypt;

    public PlatformSelectDialog(Context context, AuthViewManager manager,
            Bitmap backgroundBitmap, Bitmap button1Bitmap, Bitmap button2Bitmap, Bitmap closeBitmap) {
        super(context, manager, backgroundBitmap, button1Bitmap, button2Bitmap, closeBitmap);
        button1BaseDrawable = new BitmapDrawable(context.getResources(), button1Bitmap);
    }

    public void SetParameters(String mail, String password, Boolean doEncrypt) {
        this.mail = mail;
        this.password = password;
        this.doEncrypt = doEncrypt;
    }

    @Override
    protected void createUi(RelativeLayout rl) {
        TextView tv = new TextView(getOwnerActivity());
        tv.setText(manager.getLocalize().GetString(MsgId.MSG_MULTI_ACCOUNT));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, manager.dpToScaledPix(AuthViewConst.FONT_DEFAULT));

        tv.setTextColor(0xFFF0F0F0);
        RelativeLayout.LayoutParams tvParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        tvParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvParam.topMargin = (manager.dpToScaledPix(10));
        rl.addView(tv, tvParam);

        Button android = new Button(getOwnerActivity());
        android.setText(manager.getLocalize().GetString(MsgId.MSG_ANDROID_ACCOUNT));
        android.setTextSize(TypedValue.COMPLEX_UNIT_PX, manager.dpToScaledPix(AuthViewConst.FONT_DEFAULT));

        android.setTextColor(0xFF0F0F0F);
        android.setShadowLayer(manager.dpToScaledPix(1), manager.dpToScaledPix(1), manager.dpToScaledPix(1), 0xFFF0F0F0);
        android.setPadding(0, 0, 0, 0);
        
        RelativeLayout.LayoutParams android_layoutParam = new RelativeLayout.LayoutParams(
                manager.dpToScaledPix(250), manager.dpToScaledPix(30));
        // Both buttons are 30 dp tall and aligned to the parent's bottom. The 40 dp margin here,
        // against 10 dp for the iOS button, puts this one directly on top of it, since 40 = 10 +
        // 30.
        android_layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        android_layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        android_layoutParam.bottomMargin = (manager.dpToScaledPix(40));
        ResolveDeprecatedUtil.setBackGround(android, button1BaseDrawable);
        rl.addView(android, android_layoutParam);

        android.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // The platform is recorded and the lock released before the login dialog opens, so
                // the retried tryLogin runs with the choice already set.
                GalneniaAccount.getInstance().onPlatformSelected("android");
                manager.setLock(false);
                manager.createDialog(AuthViewManager.LOGIN_DIALOG_NONCANCEL);
                manager.tryLogin(mail, password, doEncrypt);
            }
        });

        Button ios = new Button(getOwnerActivity());
        ios.setText(manager.getLocalize().GetString(MsgId.MSG_IOS_ACCOUNT));
        ios.setTextSize(TypedValue.COMPLEX_UNIT_PX, manager.dpToScaledPix(AuthViewConst.FONT_DEFAULT));

        ios.setTextColor(0xFFF0F0F0);
        ios.setShadowLayer(manager.dpToScaledPix(1), manager.dpToScaledPix(1), manager.dpToScaledPix(1), 0xFFF0F0F0);
        ios.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams ios_layoutParam = new RelativeLayout.LayoutParams(
                manager.dpToScaledPix(250), manager.dpToScaledPix(30));
        ios_layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ios_layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ios_layoutParam.bottomMargin = (manager.dpToScaledPix(10));
        ResolveDeprecatedUtil.setBackGround(ios, button1BaseDrawable);
        rl.addView(ios, ios_layoutParam);

        ios.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Same sequence as the Android button, differing only in the platform string.
                GalneniaAccount.getInstance().onPlatformSelected("ios");
                manager.setLock(false);
                manager.createDialog(AuthViewManager.LOGIN_DIALOG_NONCANCEL);
                manager.tryLogin(mail, password, doEncrypt);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
