/*
 * Shows the first screen of the auth flow: a localized title with three buttons along the bottom.
 * The buttons open the Q&A web view, the registration dialog or the login dialog through the
 * AuthViewManager passed in. The constructor wraps the shared bitmaps in drawables, and createUi
 * places the views with sizes scaled by the manager.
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

import com.galnenia.auth.util.AuthUtil;

public class InitialSelectDialog extends AuthDialogBase {

    private BitmapDrawable button2BaseDrawable = null;
    /**
     * The left and right buttons each get their own BitmapDrawable wrapping the same button1Bmp,
     * so the two look alike without sharing one drawable object.
     */
    private BitmapDrawable button3BaseDrawable = null;

    public InitialSelectDialog(Context context, AuthViewManager vManager,
            Bitmap dialogBmp, Bitmap button1Bmp, Bitmap button2Bmp,
            Bitmap closeButtonBmp) {
        super(context, vManager, dialogBmp, button1Bmp, button2Bmp,
                closeButtonBmp);

        button1BaseDrawable = new BitmapDrawable(context.getResources(),
                button1Bmp);
        button2BaseDrawable = new BitmapDrawable(context.getResources(),
                button2Bmp);
        button3BaseDrawable = new BitmapDrawable(context.getResources(),
                button1Bmp);

        dialogBaseDrawable = new BitmapDrawable(context.getResources(),
                dialogBmp);
    }

    @Override
    protected void createUi(RelativeLayout rLayout) {
        TextView title = new TextView(getOwnerActivity());
        // The text size is set in raw pixels from dpToScaledPix, so it follows the manager's
        // current orientation-based scale rather than the system font scale.
        title.setText(manager.getLocalize().GetString(MsgId.MSG_FIRST));

        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                manager.dpToScaledPix(AuthViewConst.FONT_DEFAULT));
        title.setTextColor(0xFFF0F0F0);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The top margin is 15 dp, scaled the same way as the font.
        params.topMargin = manager.dpToScaledPix(15);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rLayout.addView(title, params);

        Button button1 = ViewUtil.createButton(MsgId.MSG_QA,
                button1BaseDrawable, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing happens if a web view is already open or the manager is locked.
                        manager.createWebViewQandA();
                    }
                }, manager, getOwnerActivity());
        ViewUtil.addButtonOnBottomLeft(rLayout, button1, manager);

        Button button2 = ViewUtil.createButton(MsgId.MSG_REGIST,
                button2BaseDrawable, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // createDialog dismisses this dialog and replaces it with the registration
                        // dialog, unless the manager is locked.
                        manager.createDialog(AuthViewManager.REGISTRY_DIALOG);
                    }
                }, manager, getOwnerActivity());
        ViewUtil.addButtonOnBottomCenter(rLayout, button2, manager);

        Button button3 = ViewUtil.createButton(MsgId.MSG_LOGIN,
                button3BaseDrawable, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the normal login dialog, which records LOGIN_DIALOG as the last
                        // login mode.
                        manager.createDialog(AuthViewManager.LOGIN_DIALOG);
                    }
                }, manager, getOwnerActivity());
        ViewUtil.addButtonOnBottomRight(rLayout, button3, manager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AuthUtil.DebugOutput("onCreate dialog");

    }
}
