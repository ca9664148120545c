/*
 * Calls the Galnenia auth server on background threads to trade a platform token for a Galnenia
 * token, and that token for a Galnenia ID. getToken and getAsoId build GET URLs from
 * Constant.getGalneniaAuthUrl and return the raw response body from SdkUtil.httpGet, which is null
 * on failure. authcate chains both calls with retries; getTokenHttp makes one token call.
 * Listeners run on the worker thread, not the UI thread, so callers that touch views must switch
 * threads themselves.
 */
package com.galnenia.chinasdk.task;

import android.app.Activity;

import com.galnenia.chinasdk.utils.Constant;
import com.galnenia.chinasdk.utils.Debug;
import com.galnenia.chinasdk.utils.SdkUtil;

public class GalneniaAuth {

    /**
     * The token from getToken goes in as the at parameter, and the whole response body is taken as
     * the ID; the value is appended as given, with no URL encoding.
     */
    private String getAsoId(String galneniaAuthUrl, String at) {
        StringBuilder httpPath = new StringBuilder(100);
        httpPath.append(galneniaAuthUrl);
        httpPath.append("/getAsoid?at=");
        httpPath.append(at);
        return SdkUtil.httpGet(httpPath.toString());
    }

    /**
     * Example: gid 42 and platform token abc give <base>/getAuth?gid=42&hash=abc; a null or empty
     * body counts as failure.
     */
    private String getToken(String galneniaAuthUrl, String gid, String platformToken) {
        StringBuilder httpPath = new StringBuilder(100);
        httpPath.append(galneniaAuthUrl);
        httpPath.append("/getAuth?gid=");
        httpPath.append(gid);
        httpPath.append("&hash=");
        httpPath.append(platformToken);
        return SdkUtil.httpGet(httpPath.toString());
    }

    /**
     * Returns at once; exactly one listener method fires later on the worker thread, either
     * onSuccess from inside the loop or one of the two error calls after it.
     */
    public void authcate(final Activity context, final String gid, final String platformToken, final AuthcateListener authcateListener) {

        Thread asyncThread = new Thread(
            new Runnable() {
                @Override
                public void run() {
                    final String galneniaAuthUrl = Constant.getGalneniaAuthUrl();
                    // Retry the token + galnenia id lookup a few times before reporting an error
                    final int LOOP = 3;
                    String token = "";
                    String galneniaId = "";
                    // Each attempt starts again from getToken. A missing galnenia id therefore also
                    // fetches a fresh token. Attempts follow each other with no delay.
                    for (int i = 0; i < LOOP; ++i) {
                        token = getToken(galneniaAuthUrl, gid, platformToken);
                        if (token != null && token.length() != 0) {
                            galneniaId = getAsoId(galneniaAuthUrl, token);
                            if (galneniaId != null && galneniaId.length() != 0) {
                                Debug.Log("Galnenia Login success: asoId = " + galneniaId);
                                authcateListener.onSuccess(token, galneniaId);
                                return;
                            }
                        }
                    }

                    // token holds the last attempt's value. If it is null or empty the token step
                    // failed; otherwise only the galnenia id lookup failed.
                    if (token == null || token.length() == 0) {
                        authcateListener.onGetTokenError();
                    } else {
                        authcateListener.onGetGalneniaIdError();
                    }
                }
            }
        );
        asyncThread.start();
    }

    public void getTokenHttp(final Activity context, final String gid, final String platformToken, final GetTokenListener tokenHttpListener) {

        Thread asyncThread = new Thread(
            new Runnable() {
                @Override
                public void run() {
                    final String galneniaAuthUrl = Constant.getGalneniaAuthUrl();
                    // Single attempt with no retry, unlike authcate.
                    String token = getToken(galneniaAuthUrl, gid, platformToken);
                    if (token != null && token.length() != 0) {
                        tokenHttpListener.onSuccess(token);
                    } else {
                        tokenHttpListener.onGetTokenError();
                    }
                }
            }
        );
        asyncThread.start();
    }

    public interface GetTokenListener {
        abstract public void onSuccess(String token);
        abstract public void onGetTokenError();
    }

    /**
     * authcate calls onSuccess once, or else one error chosen by which step failed in the last
     * attempt.
     */
    public interface AuthcateListener {
        abstract public void onSuccess(String token, String galneniaId);
        abstract public void onGetGalneniaIdError();
        abstract public void onGetTokenError();
    }
}
