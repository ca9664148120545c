/*
 * Drives a sign-in state machine that turns a Google account on the device into a server token and
 * then an ID, reporting every step to the Unity side as JSON. The shared static AuthInfo holds the
 * current state and the values collected so far. authMain sends that state on and starts the step
 * that matches it. Each network step runs on the background handler, writes a new state when it
 * ends and calls authMain again, so the chain moves forward until it reaches completion or an
 * error state. The chosen account name and the server token are kept in the activity's private
 * preferences, so a later session that is not new can resume at token checking instead of starting
 * again.
 */
package com.galnenia.androidPlugin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * All members are static, so the class holds one authentication run per process. A later
 * authenticate call replaces the AuthInfo that steps still in flight read and write.
 */
public class AuthGoogle {

    /**
     * Used in two places: as the continue target in the login query and as the path of the token
     * request.
     */
    private static final String APPPATH = "/authcreate";
    private static final String ASCID_PASS = "/_ah/login";
    private static final String ASO_HOST = "auth.studio.example";

    /**
     * Receiver name handed to unitySendMessage together with the JSON from getAuthJson.
     */
    private static final String AUTHINFO_RECEIVER = "AuthInfoReceiver";
    private static final String CHECK_ASOID_PASS = "/checkAuth";
    private static final String GAE_HOST = "app.studio.example";
    private static final String GAE_TOKEN_TYPE = "ah";
    private static final String GET_ASOID_PASS = "/getAsoid";
    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    /**
     * A stored token belongs to the stored account name only. The account dialog removes this key
     * whenever it writes a different name under KEY_GOOGLE_ACCOUNT.
     */
    private static final String KEY_GALNENIA_TOKEN = "ASO_TOK";
    private static final String KEY_GOOGLE_ACCOUNT = "GOO_ACC";
    /**
     * Each limit counts whole request attempts within one background run. An UnknownHostException
     * ends the run early in all four network steps, whatever attempts remain.
     */
    private static final int TRYCHECK_ASOBIMOTOKEN_MAX = 3;
    private static final int TRYGET_ACSID_MAX = 3;
    private static final int TRYGET_ASOBIMOID_MAX = 3;
    private static final int TRYGET_ASOBIMOTOKEN_MAX = 3;
    /**
     * Created lazily by getAuthInfo and replaced by authenticate. It is read and written from the
     * caller's thread, the UI thread, the background handler and the AccountManager callback.
     */
    private static AuthInfo authInfo;

    /**
     * The state is sent before acting, so Unity sees every transition, including terminal ones
     * that do nothing else. Progress states start their step asynchronously and return at once.
     * Each step calls back into this method, so the caller is never blocked.
     */
    private static void authMain() {
        AuthInfo info = getAuthInfo();
        sendAuthInfo();

        switch (info.state) {

            // State 0 is treated like state 1, so both open the account picker.
            case AuthInfo.AUTHSTATE_NONE:
            case AuthInfo.AUTHSTATE_SELECTING_AUTHID:
                selectGoogleID();
                break;

            case AuthInfo.AUTHSTATE_GETTING_GOOGLETOKEN:
                getGoogleAuthToken();
                break;

            case AuthInfo.AUTHSTATE_GETTING_ACSID:
                getACSID();
                break;

            case AuthInfo.AUTHSTATE_GETTING_ASOBIMOTOKEN:
                getGalneniaToken();
                break;

            case AuthInfo.AUTHSTATE_CHECKING_ASOBIMOTOKEN:
                checkGalneniaToken();
                break;

            case AuthInfo.AUTHSTATE_GETTING_ASOBIMOID:
                getGalneniaID();
                break;

            // Completion and every error state stop the machine. The JSON sent above already
            // carries the final code, and nothing runs until authenticate is called again.
            case AuthInfo.AUTHSTATE_COMPLETE:
            case AuthInfo.AUTHSTATE_AUTHID_NOTFOUND:     // GName,IDが設定されていない。
            case AuthInfo.AUTHSTATE_GOOGLETOKEN_USER_DISALLOW:
            case AuthInfo.AUTHSTATE_GOOGLETOKEN_ERROR:
            case AuthInfo.AUTHSTATE_ACSID_NETWORK_ERROR:
            case AuthInfo.AUTHSTATE_ACSID_HTTP_ERROR:
            case AuthInfo.AUTHSTATE_ACSID_COOKIE_ERROR:
            case AuthInfo.AUTHSTATE_ACSID_ERROR:
            case AuthInfo.AUTHSTATE_ASOBIMOTOKEN_NETWORK_ERROR:
            case AuthInfo.AUTHSTATE_ASOBIMOTOKEN_HTTP_ERROR:
            case AuthInfo.AUTHSTATE_ASOBIMOTOKEN_NOTFOUND:
            case AuthInfo.AUTHSTATE_ASOBIMOTOKEN_ERROR:
            case AuthInfo.AUTHSTATE_CHECKTOKEN_NETWORK_ERROR:
            case AuthInfo.AUTHSTATE_ASOBIMOID_NETWORK_ERROR:
            case AuthInfo.AUTHSTATE_ASOBIMOID_NOTFOUND:
            case AuthInfo.AUTHSTATE_ASOBIMOID_HTTP_ERROR:
            case AuthInfo.AUTHSTATE_ASOBIMOID_ERROR:
                break;

            default:
                // An unlisted code is logged with its number, and the run stops as it does in a
                // terminal state.
                PluginUncaughtExceptionHandler.saveState(new Exception("state=" + info.state));
                break;
        }
    }

    /**
     * A new session starts at account selection and ignores anything stored. Otherwise
     * checkPreferences restores the account and token, so the run resumes at Google token
     * retrieval or at token checking.
     */
    static void authenticate(boolean showDialogSingleAccount, boolean isNewSession) {
        if (isNewSession)
            AuthGoogle.authInfo = new AuthInfo();
        else
            checkPreferences();

        // Set after the AuthInfo is replaced, because each new instance starts with the flag
        // false.
        AuthGoogle.getAuthInfo().showDialogSingleAccount = showDialogSingleAccount;

        authMain();

    }

    /**
     * Asks the server whether the stored token is still accepted. A first response line of exactly
     * "true" moves on to fetching the ID. Any other answer, a non-200 status or a null response
     * sets the state back to Google token retrieval and tries again. After three refusals, the run
     * falls back to the full Google sign-in path. A host lookup failure stops the run with the
     * token-check network error.
     */
    static void checkGalneniaToken() {
        ExtendedSharedActivity.getBgHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    String dataToken = getAuthInfo().galneniaToken;
                    for (int i = 0; i < TRYCHECK_ASOBIMOTOKEN_MAX; i++) {

                        // Each attempt builds a fresh client, so no connection or cookie state
                        // carries over between attempts.
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpGet asoTokenGet = new HttpGet(AuthGoogle.checkGalneniaTokenUri(dataToken));
                        HttpResponse asoTokenResponse = httpClient.execute(asoTokenGet);

                        // レスポンスデータがnullチェック
                        if (asoTokenResponse != null) {
                            int statusCode = asoTokenResponse.getStatusLine().getStatusCode();
                            if (statusCode == HttpStatus.SC_OK) {
                                HttpEntity resEntity = asoTokenResponse.getEntity();
                                BufferedReader reader = new BufferedReader(new InputStreamReader(resEntity.getContent()));
                                String resp = reader.readLine();
                                // The match is exact, so "TRUE" or "true " with trailing text
                                // counts as a refusal.
                                if (resp != null && resp.equals("true")) {
                                    getAuthInfo().state = AuthInfo.AUTHSTATE_GETTING_ASOBIMOID;
                                    break;
                                } else
                                    getAuthInfo().state = AuthInfo.AUTHSTATE_GETTING_GOOGLETOKEN;
                            } else
                                getAuthInfo().state = AuthInfo.AUTHSTATE_GETTING_GOOGLETOKEN;       // Unknown Error
                        } else {
                            getAuthInfo().state = AuthInfo.AUTHSTATE_GETTING_GOOGLETOKEN;       // Unknown Error
                            PluginUncaughtExceptionHandler.saveState(new Exception("AsoTokenResponse=null"));
                        }
                    }
                } catch (UnknownHostException e) {
                    getAuthInfo().state = AuthInfo.AUTHSTATE_CHECKTOKEN_NETWORK_ERROR;
                } catch (Throwable t) {
                    // Unexpected failures send the run back through Google sign-in instead of
                    // stopping it, so a broken check leads to a newly issued token.
                    getAuthInfo().state = AuthInfo.AUTHSTATE_GETTING_GOOGLETOKEN;       // Unknown Error
                    PluginUncaughtExceptionHandler.saveState(t);
                }

                authMain();

            }
        });
    }

    private static String checkGalneniaTokenUri(String dataToken) {
        // Builds an https URI on ASO_HOST with the check path and the token as query parameter
        // "at". The builder percent-encodes the token, so a token containing "&" or "=" stays one
        // parameter value.
        String uri = new Uri.Builder().
                scheme("https").
                authority(ASO_HOST).
                path(CHECK_ASOID_PASS).
                appendQueryParameter("at", dataToken).
                build().toString();

        return uri;
    }

    private static void checkPreferences() {
        // An empty string stands for a missing key. An account plus a token resumes at token
        // checking (state 5). An account alone resumes at Google token retrieval (state 2). No
        // account gives the default instance at selection (state 1).
        SharedPreferences pref = UnityPlayer.currentActivity.getPreferences(Context.MODE_PRIVATE);
        String authID = pref.getString(KEY_GOOGLE_ACCOUNT, "");
        if (authID.length() > 0) {
            String galneniaToken = pref.getString(KEY_GALNENIA_TOKEN, "");
            if (galneniaToken.length() > 0)
                AuthGoogle.authInfo = new AuthInfo(authID, galneniaToken);
            else
                AuthGoogle.authInfo = new AuthInfo(authID);
        } else
            AuthGoogle.authInfo = new AuthInfo();

    }

    static Dialog createGoogleAccountDialog(Context context, Bundle bundle) {
        // Three outcomes depend on the account count and the flag. No accounts gives an error
        // state and a notice with only OK. Several accounts, or one account with
        // showDialogSingleAccount set, gives a picker. Exactly one account otherwise is chosen
        // with no UI, and null is returned.
        Dialog dialog = null;
        final Account[] accounts = AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE);
        if (accounts.length == 0) {

            getAuthInfo().state = AuthInfo.AUTHSTATE_AUTHID_NOTFOUND;
            // authMain runs before the notice is built, so Unity receives the not-found state at
            // once. The dialog only informs the user and does not affect the run.
            authMain();

            String title;
            // Locale.equals compares language and country, so only a default of ja_JP gets the
            // Japanese title. Japanese under another country gets the English one.
            if (Locale.JAPAN.equals(Locale.getDefault()))
                title = "GoogleIDが見つかりません";
            else
                title = "Unable to find GoogleID";

            dialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setCancelable(true)
                    .setPositiveButton("OK", null)
                    .create();
        } else if (getAuthInfo().showDialogSingleAccount || accounts.length != 1) {

            // No authMain call here. The machine waits until the user taps an item, and the
            // listener then advances it.
            getAuthInfo().state = AuthInfo.AUTHSTATE_SELECTING_AUTHID;

            String title;
            if (Locale.JAPAN.equals(Locale.getDefault()))
                title = "認証に利用するアカウントを選択してください";
            else
                title = "Please select the account to use for authentication";
            // Items keep the order of accounts, so the index the listener receives selects the
            // matching Account.
            String[] items = new String[accounts.length];
            for (int i = 0; i < items.length; i++)
                items[i] = accounts[i].name;

            // Cancelable is false because the item listener is the only path that calls authMain
            // again. Dismissing the dialog would leave the run stuck at selection.
            dialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setCancelable(false)
                    .setItems(items, new Dialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getAuthInfo().googleID = accounts[which].name;
                            SharedPreferences pref = UnityPlayer.currentActivity.getPreferences(Context.MODE_PRIVATE);
                            // The stored token is reused only when the chosen account matches the
                            // stored one. For a different account the account key is rewritten
                            // and the other account's token dropped.
                            if (pref.getString(KEY_GOOGLE_ACCOUNT, "").equals(getAuthInfo().googleID)) {
                                // The same account with an empty stored token still has to sign in
                                // from the Google token step.
                                String galneniaToken = pref.getString(KEY_GALNENIA_TOKEN, "");
                                if (galneniaToken.length() > 0) {
                                    getAuthInfo().galneniaToken = galneniaToken;
                                    getAuthInfo().state = AuthInfo.AUTHSTATE_CHECKING_ASOBIMOTOKEN;
                                } else
                                    getAuthInfo().state = AuthInfo.AUTHSTATE_GETTING_GOOGLETOKEN;
                            } else {
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString(KEY_GOOGLE_ACCOUNT, getAuthInfo().googleID);
                                editor.remove(KEY_GALNENIA_TOKEN);
                                // commit writes synchronously, so getGoogleAuthToken, which reads
                                // the account name back from preferences on the background thread,
                                // sees the new name.
                                editor.commit();
                                getAuthInfo().state = AuthInfo.AUTHSTATE_GETTING_GOOGLETOKEN;
                            }
                            authMain();
                        }
                    })
                    .create();
        } else {
            // Same rules as the picker listener, applied to the only account without asking.
            getAuthInfo().googleID = accounts[0].name;

            SharedPreferences pref = UnityPlayer.currentActivity.getPreferences(Context.MODE_PRIVATE);
            if (pref.getString(KEY_GOOGLE_ACCOUNT, "").equals(getAuthInfo().googleID)) {
                String galneniaToken = pref.getString(KEY_GALNENIA_TOKEN, "");
                if (galneniaToken.length() > 0) {
                    getAuthInfo().galneniaToken = galneniaToken;
                    getAuthInfo().state = AuthInfo.AUTHSTATE_CHECKING_ASOBIMOTOKEN;
                } else
                    getAuthInfo().state = AuthInfo.AUTHSTATE_GETTING_GOOGLETOKEN;
            } else {
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(KEY_GOOGLE_ACCOUNT, getAuthInfo().googleID);
                editor.remove(KEY_GALNENIA_TOKEN);
                editor.commit();
                getAuthInfo().state = AuthInfo.AUTHSTATE_GETTING_GOOGLETOKEN;
            }
            // Here the run advances before the method returns, and null is returned because no
            // dialog was built.
            authMain();

        }
        return dialog;
    }

    private static void getACSID() {
        // Exchanges the Google token for a login cookie. A fresh client is used on each attempt,
        // so the cookie store read below holds only that attempt's cookies. A 500 status logs the
        // body and retries. Any other status is judged only by whether the cookie arrived, so a
        // redirect that sets it counts as success. A host lookup failure, or any other throwable,
        // stops the loop at once.
        Handler handler = ExtendedSharedActivity.getBgHandler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                String uri = AuthGoogle.getACSIDUri(getAuthInfo().googleToken);
                for (int i = 0; i < TRYGET_ACSID_MAX; i++) {
                    try {
                        DefaultHttpClient httpClient = new DefaultHttpClient();
                        // リダイレクトを追わずにレスポンスのCookieを受け取る
                        httpClient.getParams().setBooleanParameter("http.protocol.handle-redirects", false);
                        HttpGet acsidGet = new HttpGet(uri);

                        // レスポンスデータ取得
                        HttpResponse acsidResponse = httpClient.execute(acsidGet);
                        int statusCode = acsidResponse.getStatusLine().getStatusCode();
                        if (statusCode != HttpStatus.SC_INTERNAL_SERVER_ERROR) {       // 500以外ならCookieを確認する

                            // With redirects off, only cookies set by the login response itself
                            // are here, not any set by the page it redirects to.
                            List<Cookie> cookies = httpClient.getCookieStore().getCookies();
                            for (Cookie cookie : cookies) {
                                if ("SACSID".equals(cookie.getName()) || "ACSID".equals(cookie.getName())) {
                                    success = true;
                                    // Stored as a ready Cookie header value. For example, a cookie
                                    // SACSID with value v gives "SACSID=v", which getGalneniaToken
                                    // sends unchanged. If both cookies are present, the one listed
                                    // last wins.
                                    getAuthInfo().acsID = cookie.getName() + "=" + cookie.getValue();
                                }
                            }
                            if (success) {
                                getAuthInfo().state = AuthInfo.AUTHSTATE_GETTING_ASOBIMOTOKEN;
                                break;
                            } else
                                getAuthInfo().state = AuthInfo.AUTHSTATE_ACSID_COOKIE_ERROR;
                        } else {
                            getAuthInfo().state = AuthInfo.AUTHSTATE_ACSID_HTTP_ERROR;
                            try {
                                StringBuilder builder = new StringBuilder();
                                // The status line is written into the body text as well as the
                                // message, so the log keeps it even if reading the body fails.
                                builder.append(String.format("status:%d\n", statusCode));
                                HttpEntity resEntity = acsidResponse.getEntity();
                                InputStream is = resEntity.getContent();
                                InputStreamReader reader = new InputStreamReader(is);
                                BufferedReader br = new BufferedReader(reader);

                                String s;
                                while (true) {
                                    s = br.readLine();
                                    if (s != null)
                                        builder.append(s + "\n");
                                    else
                                        break;
                                }

                                PluginUncaughtExceptionHandler.saveState(new Exception("ACSID_ERORR : " + statusCode + builder.toString()));
                            } catch (Throwable t) {
                                PluginUncaughtExceptionHandler.saveState(t);
                            }
                        }
                    } catch (UnknownHostException e) {
                        getAuthInfo().state = AuthInfo.AUTHSTATE_ACSID_NETWORK_ERROR;
                        break;
                    } catch (Throwable e) {
                        getAuthInfo().state = AuthInfo.AUTHSTATE_ACSID_ERROR;
                        PluginUncaughtExceptionHandler.saveState(e);
                        break;
                    }
                }
                // Runs whatever the outcome. If every attempt failed, the state left by the last
                // attempt decides what authMain does.
                authMain();
            }
        });
    }

    /**
     * The query carries continue=/authcreate and auth=<token>, both percent-encoded by the
     * builder. After login the server redirects to the same path that getGalneniaTokenUri requests.
     */
    private static String getACSIDUri(String googleToken) {
        String uri = new Uri.Builder()
                .scheme("https")
                .authority(GAE_HOST)
                .path(ASCID_PASS)
                .appendQueryParameter("continue", APPPATH)
                .appendQueryParameter("auth", googleToken)
                .build().toString();

        return uri;
    }

    static void getGalneniaID() {
        // Fetches the ID with the token sent as query parameter "at". A non-empty first line
        // completes the run through setGalneniaID. An empty body, a non-200 status or a null
        // response records its own error and retries. After three failures, the last error code is
        // final.
        ExtendedSharedActivity.getBgHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    String dataToken = getAuthInfo().galneniaToken;
                    for (int i = 0; i < TRYGET_ASOBIMOID_MAX; i++) {
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpGet galneniaIdGet = new HttpGet(AuthGoogle.getGalneniaIDUri(dataToken));

                        // レスポンスデータ取得
                        HttpResponse galneniaIDResponse = httpClient.execute(galneniaIdGet);

                        // レスポンスデータがnullチェック
                        if (galneniaIDResponse != null) {
                            int statusCode = galneniaIDResponse.getStatusLine().getStatusCode();

                            if (statusCode == HttpStatus.SC_OK) {
                                HttpEntity resEntity = galneniaIDResponse.getEntity();
                                BufferedReader reader = new BufferedReader(new InputStreamReader(resEntity.getContent()));
                                String resp = reader.readLine();
                                if (resp != null && resp.length() > 0) {
                                    getAuthInfo().setGalneniaID(resp);
                                    break;
                                } else
                                    getAuthInfo().state = AuthInfo.AUTHSTATE_ASOBIMOID_NOTFOUND;
                            } else
                                getAuthInfo().state = AuthInfo.AUTHSTATE_ASOBIMOID_HTTP_ERROR;
                        } else
                            getAuthInfo().state = AuthInfo.AUTHSTATE_ASOBIMOID_ERROR;
                    }
                } catch (UnknownHostException e) {
                    getAuthInfo().state = AuthInfo.AUTHSTATE_ASOBIMOID_NETWORK_ERROR;
                } catch (Throwable t) {
                    getAuthInfo().state = AuthInfo.AUTHSTATE_ASOBIMOID_ERROR;
                    PluginUncaughtExceptionHandler.saveState(t);
                }

                authMain();
            }
        });
    }

    private static String getGalneniaIDUri(String dataToken) {
        // Same shape as the check URI, with GET_ASOID_PASS as the path. For token t the query is
        // at=t.
        String uri = new Uri.Builder().
                scheme("https").
                authority(ASO_HOST).
                path(GET_ASOID_PASS).
                appendQueryParameter("at", dataToken).
                build().toString();

        return uri;
    }

    private static void getGalneniaToken() {
        // Requests the server token with the login cookie sent as a raw Cookie header, in the
        // "name=value" form stored by getACSID. An empty body is logged and retried. A non-200
        // status and a null response both set the HTTP error code.
        Handler handler = ExtendedSharedActivity.getBgHandler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String acsID = getAuthInfo().acsID;
                    for (int i = 0; i < TRYGET_ASOBIMOTOKEN_MAX; i++) {
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpGet asoTokenGet = new HttpGet(AuthGoogle.getGalneniaTokenUri());
                        asoTokenGet.setHeader("Cookie", acsID);

                        // レスポンスデータ取得
                        HttpResponse asoTokenResponse = httpClient.execute(asoTokenGet);
                        if (asoTokenResponse != null) {
                            int statusCode = asoTokenResponse.getStatusLine().getStatusCode();
                            if (statusCode == HttpStatus.SC_OK) {
                                HttpEntity resEntity = asoTokenResponse.getEntity();
                                BufferedReader reader = new BufferedReader(new InputStreamReader(resEntity.getContent()));
                                String res = reader.readLine();
                                if (res != null && res.length() > 0) {
                                    // The token is saved before the state advances, so a later
                                    // session that is not new resumes at token checking with it.
                                    SharedPreferences pref = UnityPlayer.currentActivity.getPreferences(Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.putString(KEY_GALNENIA_TOKEN, res);
                                    editor.commit();
                                    // Moves straight to ID retrieval, so a newly issued token is
                                    // never sent through checkGalneniaToken.
                                    getAuthInfo().setGalneniaToken(res);
                                    break;
                                } else {
                                    getAuthInfo().state = AuthInfo.AUTHSTATE_ASOBIMOTOKEN_NOTFOUND;
                                    PluginUncaughtExceptionHandler.saveState(new Exception("res=" + res));
                                }
                            } else
                                getAuthInfo().state = AuthInfo.AUTHSTATE_ASOBIMOTOKEN_HTTP_ERROR;
                        } else
                            getAuthInfo().state = AuthInfo.AUTHSTATE_ASOBIMOTOKEN_HTTP_ERROR;
                    }
                } catch (UnknownHostException e) {
                    getAuthInfo().state = AuthInfo.AUTHSTATE_ASOBIMOTOKEN_NETWORK_ERROR;
                } catch (Exception ex) {
                    getAuthInfo().state = AuthInfo.AUTHSTATE_ASOBIMOTOKEN_ERROR;
                }

                authMain();
            }
        });
    }

    private static String getGalneniaTokenUri() {
        // No query parameters. Authentication comes only from the Cookie header set by the caller.
        String uri = new Uri.Builder().
                scheme("https").
                authority(GAE_HOST).
                path(APPPATH).
                build().toString();

        return uri;
    }

    /**
     * Never returns null. A call before authenticate creates a default instance at state 1.
     */
    public static AuthInfo getAuthInfo() {
        if (AuthGoogle.authInfo == null)
            AuthGoogle.authInfo = new AuthInfo();

        return AuthGoogle.authInfo;
    }

    private static void getGoogleAuthToken() {
        // Looks up the account by the name stored in preferences rather than by AuthInfo.googleID;
        // the account dialog and checkPreferences make the two match. If that account is no longer
        // on the device, the run goes back to selection. The result arrives in
        // GetGoogleTokenCallback on the background handler. Passing the activity lets
        // AccountManager show its own consent screen when it needs one.
        Handler handler = ExtendedSharedActivity.getBgHandler();
        handler.post(new Runnable() {
            @Override
            public void run() {

                AccountManager am = AccountManager.get(UnityPlayer.currentActivity);
                Account[] accounts = am.getAccountsByType(GOOGLE_ACCOUNT_TYPE);
                SharedPreferences pref = UnityPlayer.currentActivity.getPreferences(Context.MODE_PRIVATE);
                String googleID = pref.getString(KEY_GOOGLE_ACCOUNT, "");
                Account account = null;
                for (Account a : accounts) {
                    // If several accounts match, the last one in the array is used.
                    if (googleID.equals(a.name))
                        account = a;
                }

                if (account == null) {
                    getAuthInfo().state = AuthInfo.AUTHSTATE_SELECTING_AUTHID;
                    authMain();
                } else {
                    am.getAuthToken(account, GAE_TOKEN_TYPE, null, UnityPlayer.currentActivity, new GetGoogleTokenCallback(), ExtendedSharedActivity.getBgHandler());
                }
            }
        });
    }

    private static void selectGoogleID() {
        // Dialogs must be shown from the UI thread, and authMain may be running on the background
        // handler when it gets here.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayer.currentActivity.showDialog(ExtendedSharedActivity.GOOGLE_ACCOUNT_DIALOG, null);
            }
        });
    }

    public static void sendAuthInfo() {
        // Public so other code can push the current state to Unity without moving the machine
        // forward.
        PluginMain.getInstance().unitySendMessage(AUTHINFO_RECEIVER, getAuthInfo().getAuthJson());
    }

    private static class AuthInfo {

        private static final int AUTHSTATE_ACSID_COOKIE_ERROR = 132;

        private static final int AUTHSTATE_ACSID_ERROR = 139;
        private static final int AUTHSTATE_ACSID_HTTP_ERROR = 131;
        private static final int AUTHSTATE_ACSID_NETWORK_ERROR = 130;
        private static final int AUTHSTATE_ASOBIMOID_ERROR = 169;
        private static final int AUTHSTATE_ASOBIMOID_HTTP_ERROR = 161;
        private static final int AUTHSTATE_ASOBIMOID_NETWORK_ERROR = 160;
        private static final int AUTHSTATE_ASOBIMOID_NOTFOUND = 162;
        private static final int AUTHSTATE_ASOBIMOTOKEN_ERROR = 149;
        private static final int AUTHSTATE_ASOBIMOTOKEN_HTTP_ERROR = 141;
        private static final int AUTHSTATE_ASOBIMOTOKEN_NETWORK_ERROR = 140;
        private static final int AUTHSTATE_ASOBIMOTOKEN_NOTFOUND = 142;
        private static final int AUTHSTATE_AUTHID_NOTFOUND = 110;
        private static final int AUTHSTATE_CHECKING_ASOBIMOTOKEN = 5;
        private static final int AUTHSTATE_CHECKTOKEN_NETWORK_ERROR = 150;

        private static final int AUTHSTATE_COMPLETE = 10;

        private static final int AUTHSTATE_GETTING_ACSID = 3;
        private static final int AUTHSTATE_GETTING_ASOBIMOID = 6;
        private static final int AUTHSTATE_GETTING_ASOBIMOTOKEN = 4;
        private static final int AUTHSTATE_GETTING_GOOGLETOKEN = 2;
        private static final int AUTHSTATE_GOOGLETOKEN_ERROR = 129;
        private static final int AUTHSTATE_GOOGLETOKEN_USER_DISALLOW = 120;
        private static final int AUTHSTATE_NONE = 0;
        private static final int AUTHSTATE_SELECTING_AUTHID = 1;
        public String googleID = "";
        public String googleToken = "";
        /**
         * googleToken and acsID only carry data between steps. getAuthJson never sends them.
         */
        public String acsID = "";
        public String galneniaToken = "";
        public String galneniaID = "";
        /**
         * Defaults to selection, so a fresh instance goes straight to the account picker.
         */
        public int state = AUTHSTATE_SELECTING_AUTHID;
        public boolean showDialogSingleAccount = false;

        private AuthInfo() {
        }

        private AuthInfo(String googleID) {
            this();
            // Used when only an account name was stored, so sign-in resumes at the Google token.
            this.state = AUTHSTATE_GETTING_GOOGLETOKEN;
            this.googleID = googleID;
        }

        private AuthInfo(String googleID, String galneniaToken) {
            this();
            // Used when an account name and a token were stored, so the token is checked before
            // anything is requested again.
            this.state = AUTHSTATE_CHECKING_ASOBIMOTOKEN;
            this.googleID = googleID;
            this.galneniaToken = galneniaToken;
        }

        /**
         * Only state, authID, galneniaToken and galneniaID are sent; googleToken and acsID stay on
         * this side. If a put fails, whatever was added so far is still sent.
         */
        private String getAuthJson() {
            JSONObject json = new JSONObject();

            try {
                json.put("state", state);
                json.put("authID", googleID);
                json.put("galneniaToken", galneniaToken);
                json.put("galneniaID", galneniaID);
            } catch (Throwable t) {
                // A failed put is only logged. The JSON sent still holds the fields added before
                // the failure.
                PluginUncaughtExceptionHandler.saveState(t);
            }

            return json.toString();
        }

        private void setGalneniaID(String id) {
            // Reaching an ID is the only shown path to completion (state 10).
            state = AUTHSTATE_COMPLETE;
            galneniaID = id;
        }

        private void setGalneniaToken(String token) {
            state = AUTHSTATE_GETTING_ASOBIMOID;
            galneniaToken = token;
        }
    }

    private static class GetGoogleTokenCallback implements AccountManagerCallback<Bundle> {

        private void removeAuthTokenCache(Bundle result) {
            // Reads the token and account type back from the same result bundle, so the cached
            // entry that gets invalidated is the one just returned.
            String authToken = result.getString(AccountManager.KEY_AUTHTOKEN);
            String accountType = result.getString(AccountManager.KEY_ACCOUNT_TYPE);
            AccountManager.get(UnityPlayer.currentActivity).invalidateAuthToken(accountType, authToken);
        }

        @Override
        public void run(AccountManagerFuture<Bundle> future) {

            try {
                // getResult throws OperationCanceledException when the user declines the consent
                // screen, and that is mapped to the user-disallow state.
                Bundle result = future.getResult();
                String googleToken = result.getString(AccountManager.KEY_AUTHTOKEN);
                if (googleToken != null && googleToken.length() > 0) {
                    getAuthInfo().googleToken = googleToken;
                    getAuthInfo().state = AuthInfo.AUTHSTATE_GETTING_ACSID;
                } else
                    removeAuthTokenCache(result);
            } catch (OperationCanceledException e) {
                getAuthInfo().state = AuthInfo.AUTHSTATE_GOOGLETOKEN_USER_DISALLOW;
            } catch (Throwable t) {
                getAuthInfo().state = AuthInfo.AUTHSTATE_GOOGLETOKEN_ERROR;
                PluginUncaughtExceptionHandler.saveState(t);
            }
            authMain();
        }
    }
}
