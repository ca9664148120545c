/*
 * Wraps the static ChinaSdkLapper login and purchase flows in an instance API that reports through
 * ResultListener. Each public method first installs a PlatformListener, which ChinaSdkLapper keeps
 * in a static field, and only then starts the flow, so the callback is in place before the
 * platform SDK answers. The listener slots are static and shared, so starting a second login or
 * purchase replaces the listener of one still running.
 */
package com.galnenia.chinasdk.task;

import android.app.Activity;

import com.galnenia.chinasdk.utils.ChinaSdkLapper;

public class ChinaPlatformAuth {

    /**
     * On success only the platform user ID is forwarded; the platform token stays in
     * ChinaSdkLapper and is read through getPlatformToken.
     */
    public void login(final Activity context, final ResultListener result) {
        ChinaSdkLapper.setLoginListener(context, new ChinaSdkLapper.PlatformListener() {
            @Override
            public void onError(String error) {
                result.onError(error);
            }

            @Override
            public void onSuccesed(String platformId) {
                result.onSuccess(platformId);
            }
        });
        // Must follow setLoginListener, because the SDK's answer is delivered to whatever listener
        // is stored at that moment.
        ChinaSdkLapper.login(context);
    }

    private void loginCheck(Activity context, String platformToken, ResultListener result) {
    }


    public interface ResultListener {
        abstract public void onSuccess(String result);
        abstract public void onError(String error);
    }

    public void Purchase(final Activity context, String productTypeCode,
            String sAppName,
            String sAppUserName,
            final String sGalneniaId,
            String sGalneniaToken,
            String sAppExt1,
            String sAppExt2,
            boolean isFixed,
            final ResultListener result) {
        ChinaSdkLapper.setPurchaseListener(context, new ChinaSdkLapper.PlatformListener() {
            @Override
            public void onError(String error) {
                result.onError(error);
            }

            @Override
            public void onSuccesed(String success) {
                result.onSuccess(success);
            }
        });
        ChinaSdkLapper.Purchase(context, productTypeCode, sAppName, sAppUserName, sGalneniaId, sGalneniaToken, sAppExt1, sAppExt2, isFixed);
    }
}
