/*
 * Builds and switches the account dialogs for one Activity. It loads the shared dialog bitmaps
 * from assets, works out a scale from the screen width and orientation, and creates dialogs from
 * integer IDs, holding the current one in nowDialog, the web page dialog in webViewDialog and the
 * last result alert in alertDialog. Login, logout, registration, password reset and mail change
 * each run as an AsyncTask behind the isLock flag: the request methods set the flag before
 * starting a task and ignore calls while it is set. init must run before loadResource or
 * createDialog, because the density and the owner Activity come from it.
 */
package com.galnenia.auth.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.Window;
import android.widget.Toast;

import com.galnenia.auth.GalneniaAccount;
import com.galnenia.auth.LoginResultType;
import com.galnenia.auth.MailAccountReviseResultType;
import com.galnenia.auth.PasswordResetResultType;
import com.galnenia.auth.RegisterResultType;
import com.galnenia.auth.util.AlertDialogCreater;
import com.galnenia.auth.util.AuthUtil;
import com.galnenia.auth.util.ResolveDeprecatedUtil;

import java.io.IOException;
import java.io.InputStream;

public class AuthViewManager {

    // 画面遷移時に使用
    public static final int INITIALSELECT_DIALOG = 1;
    public static final int REGISTRY_DIALOG = 2;
    public static final int REGISTRY_SENDMAIL_DIALOG = 3;
    public static final int LOGIN_DIALOG = 4;
    public static final int RESETPASSWORD_DIALOG = 6;
    public static final int LOGIN_DIALOG_NONCANCEL = 7;
    /**
     * Used to return to the login screen after a password reset or mail change succeeds. It reuses
     * the previous login mode to decide whether to hide the close button.
     */
    public static final int LOGIN_DIALOG_AFTERCHANGE = 12;
    public static final int ACCOUNT_UPDATE_SELECT_DIALOG = 9;
    public static final int UPDATE_MAIL_DIALOG = 10;
    public static final int CONTACT_DIALOG = 11;

    /**
     * Pixels per dp, read once in init. reSetActivity does not refresh it.
     */
    private float density;
    /**
     * Width-based multiplier recomputed by refreshScale. dpToScaledPix multiplies it with density,
     * so every dialog measurement follows the current orientation.
     */
    private float scale;
    private Activity ownerActivity;
    private AuthLocalize localizeManager;

    /**
     * True while a network task or a web view dialog is in progress. createDialog and every
     * request method return without doing anything while it is set.
     */
    private boolean isLock;

    /**
     * The single dialog currently managed. createDialog dismisses it before replacing it, and
     * closeDialog clears it.
     */
    private AuthDialogBase nowDialog = null;
    private WebViewDialog webViewDialog = null;

    private AlertDialog alertDialog = null;

    // 登録したメルアドを保持しておく用
    private String mail = "";

    /**
     * Bitmaps shared by every dialog. They stay null if their asset could not be opened, and
     * loadResource replaces them on each call.
     */
    private Bitmap dialogBmp = null;
    private Bitmap buttonBmp = null;
    private Bitmap buttonBmp2 = null;

    private Bitmap closeButtonBmp = null;
    private Bitmap checkBoxOnBmp = null;
    private Bitmap checkBoxOffBmp = null;

    /**
     * Default page for the Q&A web view. setQandAUrl can replace it.
     */
    private String qAndAURL = "http://www.gamevendor.example/";

    /**
     * Stays null until setContactUrl is called. createWebViewContact passes it unchecked, so
     * callers can test hasContactUrl first.
     */
    private String contactURL = null;

    /**
     * Holds either LOGIN_DIALOG or LOGIN_DIALOG_NONCANCEL. openLastOpendLoginMenu reopens it, and
     * the LOGIN_DIALOG_AFTERCHANGE case reads it.
     */
    private int lastOpenedLoginDialog = LOGIN_DIALOG;

    /**
     * Converts pixels to dp by dividing by density and truncating. For example, 1080 px at density
     * 3.0 gives 360 dp.
     */
    private int pixToDp(int pix) {
        return (int) (pix / density);
    }

    // 画面向きも考慮したスケーリング
    private void refreshScale() {
        Configuration config = ownerActivity.getResources().getConfiguration();

        @SuppressWarnings("deprecation")
        int dispWidth = pixToDp(ResolveDeprecatedUtil.getDisplaySize(ownerActivity).x);

        // A 330 dp wide layout is the reference. In portrait, 360 dp gives 360/330 ≈ 1.09. In
        // landscape only half the width is used, boosted by 1.5, so 640 dp gives 320/330*1.5 ≈
        // 1.45.
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT)// 縦の時
        {
            scale = ((float) dispWidth) / 330;
        } else {
            scale = (((float) dispWidth) / 2.0f) / 330 * 1.5f;
        }
    }

    /**
     * Nulling the field after dismiss makes repeated calls no-ops. The lock is left unchanged.
     */
    public void closeDialog() {
        if (nowDialog != null) {
            nowDialog.dismiss();
            nowDialog = null;
        }
    }

    /**
     * Releases the lock taken by createWebViewContact or createWebViewQandA. The lock is only
     * cleared when a web view dialog exists.
     */
    public void closeWebViewDialog() {
        if (webViewDialog != null) {
            webViewDialog.dismiss();
            webViewDialog = null;
            setLock(false);
        }
    }

    /**
     * Ignored while locked, so a running task or open web view cannot be replaced by a new dialog.
     */
    public void createDialog(int dialogID) {
        if (isLock == true) {
            return;
        }

        if (nowDialog != null) {
            nowDialog.dismiss();
        }

        // Recomputed here so that a rotation since the last dialog is reflected in the sizes the
        // new dialog asks for.
        refreshScale();

        switch (dialogID) {
            case INITIALSELECT_DIALOG:
                nowDialog = new InitialSelectDialog(ownerActivity, this,
                        dialogBmp, buttonBmp, buttonBmp2, closeButtonBmp);
                break;
            case REGISTRY_DIALOG:
                nowDialog = new ResistryDialog(ownerActivity, this, dialogBmp,
                        buttonBmp, buttonBmp2, closeButtonBmp);
                break;
            case REGISTRY_SENDMAIL_DIALOG:
                nowDialog = new ResistrySendMailDialog(ownerActivity, this,
                        dialogBmp, buttonBmp, buttonBmp2, closeButtonBmp);
                break;
            // Login screen after a successful change: the text fields are cleared and both the
            // login and logout buttons are shown. lastOpenedLoginDialog is not updated here.
            case LOGIN_DIALOG_AFTERCHANGE: {
                nowDialog = new LoginDialog(ownerActivity, this, dialogBmp,
                        buttonBmp, buttonBmp2, closeButtonBmp, checkBoxOnBmp,
                        checkBoxOffBmp);

                LoginDialog dialog = (LoginDialog) nowDialog;

                // 直前がキャンセル不可のログインメニューならcloseButtonを非表示にする
                if (this.lastOpenedLoginDialog == LOGIN_DIALOG_NONCANCEL) {
                    nowDialog.setCloseButtonOff();
                }

                dialog.clearTextField();

                dialog.setLogoutbutton(true);
                dialog.setLoginbutton(true);

                break;
            }
            // Login screen that cannot be closed. It is recorded as the last login mode, so later
            // reopenings and post-change screens also stay without a close button.
            case LOGIN_DIALOG_NONCANCEL:
                nowDialog = new LoginDialog(ownerActivity, this, dialogBmp,
                        buttonBmp, buttonBmp2, closeButtonBmp, checkBoxOnBmp,
                        checkBoxOffBmp);
                nowDialog.setCloseButtonOff();

                LoginDialog dialog = (LoginDialog) nowDialog;
                dialog.clearTextField();
                dialog.setLogoutbutton(true);
                dialog.setLoginbutton(true);
                // ログインメニュー再度開く用に保持
                lastOpenedLoginDialog = LOGIN_DIALOG_NONCANCEL;
                break;
            // The reset password, account update and mail update screens all hide their close
            // button.
            case RESETPASSWORD_DIALOG:
                nowDialog = new ResetPasswordDialog(ownerActivity, this,
                        dialogBmp, buttonBmp, buttonBmp2, closeButtonBmp);
                nowDialog.setCloseButtonOff();
                break;
            case ACCOUNT_UPDATE_SELECT_DIALOG: {
                // setParameters receives true only when authState equals "GalneniaAccount".
                nowDialog = new AccountUpdateSelectDialog(ownerActivity, this,
                        dialogBmp, buttonBmp, buttonBmp2, closeButtonBmp);
                ((AccountUpdateSelectDialog) nowDialog)
                        .setParameters(GalneniaAccount
                                .getInstance().authData.authState
                                .equals("GalneniaAccount"));
                nowDialog.setCloseButtonOff();
                break;
            }
            case UPDATE_MAIL_DIALOG:
                nowDialog = new UpdateMailAddressDialog(ownerActivity, this,
                        dialogBmp, buttonBmp, buttonBmp2, closeButtonBmp);
                nowDialog.setCloseButtonOff();
                break;
            // Exactly one of the logout and login buttons is enabled, depending on whether
            // authState equals "GalneniaAccount".
            case LOGIN_DIALOG: {
                nowDialog = new LoginDialog(ownerActivity, this, dialogBmp,
                        buttonBmp, buttonBmp2, closeButtonBmp, checkBoxOnBmp,
                        checkBoxOffBmp);
                // ログインメニュー再度開く用に保持
                lastOpenedLoginDialog = LOGIN_DIALOG;

                LoginDialog logDialog = (LoginDialog) nowDialog;
                // 主アカウントログイン中はログアウトボタンを表示する
                logDialog
                        .setLogoutbutton(GalneniaAccount
                                .getInstance().authData.authState
                                .equals("GalneniaAccount"));
                logDialog
                        .setLoginbutton(!GalneniaAccount
                                .getInstance().authData.authState
                                .equals("GalneniaAccount"));
                break;
            }
            default:
                break;
        }

        // The back key cannot dismiss the dialog, so it closes only through its own buttons or
        // closeDialog.
        nowDialog.setCancelable(false);

        nowDialog.show();
    }

    /**
     * Takes the lock, which only closeWebViewDialog releases. A second call while a web view is
     * open or the lock is held does nothing.
     */
    public void createWebViewContact() {
        AuthUtil.DebugOutput("createWebViewContact");
        if (webViewDialog != null || isLock == true) {
            return;
        }
        setLock(true);

        webViewDialog = new WebViewDialog(ownerActivity, this, dialogBmp,
                null, null, closeButtonBmp, contactURL);

        webViewDialog.show();
    }

    /**
     * Follows the same lock rules as createWebViewContact, but opens qAndAURL instead.
     */
    public void createWebViewQandA() {
        AuthUtil.DebugOutput("createWebViewQandA");
        if (webViewDialog != null || isLock == true) {
            return;
        }
        setLock(true);

        webViewDialog = new WebViewDialog(ownerActivity, this, dialogBmp,
                null, null, closeButtonBmp, qAndAURL);

        webViewDialog.show();
    }

    /**
     * Scales a dp value to device pixels, with truncation. For example, 40 dp at density 2.0 and
     * scale 1.09 gives 87 px.
     */
    public int dpToScaledPix(int dp) {

        return (int) (dp * density * scale);
    }

    /**
     * Dismisses all three tracked dialogs. The lock is released only through closeWebViewDialog,
     * that is, only when a web view was open.
     */
    public void forceCloseAllDialog() {
        closeDialog();
        closeWebViewDialog();
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    public AuthLocalize getLocalize() {
        return localizeManager;
    }

    public boolean getLock() {
        return isLock;
    }

    public String getMail() {
        return mail;
    }

    // 問い合わせURLが設定されているか判定用
    public boolean hasContactUrl() {

        // Accepts any string that contains "http" anywhere. Null or an empty string gives false.
        if (contactURL != null && contactURL.contains("http")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Resets the lock as well, so a fresh init starts unlocked.
     */
    public void init(Activity ownerAc, AuthLocalize localize) {
        ownerActivity = ownerAc;
        localizeManager = localize;

        density = ownerAc.getResources().getDisplayMetrics().density;
        isLock = false;
    }

    /**
     * The path is joined directly to each file name, so it needs its own trailing separator, as in
     * "auth/" + "asoauth_container.png". If an asset fails to open, that failure is logged and
     * loading continues. Only a failure while closing a stream returns early, which skips the
     * remaining assets.
     */
    public void loadResource(String path) {
        refreshScale();

        AssetManager am = ownerActivity.getAssets();
        InputStream is = null;

        try {
            is = am.open(path + "asoauth_container.png");
            dialogBmp = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }

        try {
            is = am.open(path + "asoauth_button_a.png");
            buttonBmp = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }

        try {
            is = am.open(path + "asoauth_button_b.png");
            buttonBmp2 = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }

        try {
            is = am.open(path + "asoauth_closebutton.png");
            closeButtonBmp = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }

        // チェックボックス追加
        try {
            is = am.open(path + "asoauth_checkbox_off.png");
            checkBoxOffBmp = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        // Check boxes are pre-scaled to a 40 dp square with the scale computed at the top of this
        // method. At density 3.0 and scale 1.09 that is 130 px per side.
        if (checkBoxOffBmp != null) checkBoxOffBmp = Bitmap.createScaledBitmap(checkBoxOffBmp,
                dpToScaledPix(40), dpToScaledPix(40), true);

        try {
            is = am.open(path + "asoauth_checkbox.png");
            checkBoxOnBmp = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        if (checkBoxOnBmp != null) checkBoxOnBmp = Bitmap.createScaledBitmap(checkBoxOnBmp,
                dpToScaledPix(40), dpToScaledPix(40), true);
    }

    /**
     * Reopens whichever login mode was last recorded, and is subject to the same lock check as
     * createDialog.
     */
    public void openLastOpendLoginMenu() {
        createDialog(lastOpenedLoginDialog);
    }

    /**
     * Only the Activity is replaced. Density is not re-read, and dialogs already built keep the
     * Activity they were created with.
     */
    public void reSetActivity(Activity act) {
        ownerActivity = act;
    }

    /**
     * On success the task clears the lock and returns to the login screen. Otherwise it only
     * creates the reset-password result alert.
     */
    public void sendResetPasswordMail(String mail) {
        if (getLock() == false) {
            setLock(true);
            new PasswordResetAsyncTask(mail).execute();
        }
    }

    public void setContactUrl(String ctUrl) {
        contactURL = ctUrl;
    }

    /**
     * Every change to the lock is logged through GalneniaAccount's debug output.
     */
    public void setLock(boolean flg) {
        GalneniaAccount.getInstance().DebugOutput("setLock:" + flg);
        isLock = flg;
    }

    public void setQandAUrl(String qandaUrl) {
        qAndAURL = qandaUrl;
    }

    // 未ログイン時のメール変更エラーを表示する
    public void showUpDateMailDialogEroor1() {
        // Builds the mail change alert with ERROR_NOLOGIN, without any network call or lock
        // change.
        alertDialog = AlertDialogCreater.createRequestMailAccountReviseAlertDialog(
                MailAccountReviseResultType.ERROR_NOLOGIN, this,
                ownerActivity);
    }

    /**
     * A call made while locked is dropped, not queued.
     */
    public void tryLogin(String email, String pass, boolean doEncrypt) {
        AuthUtil.DebugOutput("TryLogin Mail=" + email);
        if (getLock() == false) {
            setLock(true);
            new LoginAsyncTask(email, pass, doEncrypt).execute();
        }
    }

    public void tryLogout() {
        if (getLock() == false) {
            setLock(true);
            new LogoutAsyncTask().execute();
        }
    }

    /**
     * The address is stored before the task starts, so getMail returns it once registration
     * succeeds and the send-mail dialog opens.
     */
    public void tryResister(String email, String pass, String pass2) {
        AuthUtil.DebugOutput("Resister Mail=" + email);
        if (getLock() == false) {
            setLock(true);
            this.mail = email;
            new RegisterAsyncTask(email, pass, pass2).execute();
        }
    }

    public void updateMailAddress(String newMail, String password) {
        if (getLock() == false) {
            setLock(true);
            new UpdateMailAddresstAsyncTask(newMail, password).execute();
        }
    }

    /**
     * The spinner is created and shown in the constructor, on the calling thread, before execute.
     * Only loginAccount runs in the background, and the result is handled back on the main thread.
     */
    private class LoginAsyncTask extends AsyncTask<Void, Void, LoginResultType> {
        private ProgressDialog dialog = new ProgressDialog(ownerActivity);
        private String mail;
        private String password;
        private Boolean doEncrypt;

        public LoginAsyncTask(String mail, String password, Boolean doEncrypt) {
            this.mail = mail;
            this.password = password;
            this.doEncrypt = doEncrypt;

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setMessage("Now Loading...");
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected LoginResultType doInBackground(Void... params) {
            return (GalneniaAccount.getInstance().loginAccount(mail, password,
                    doEncrypt));
        }

        @Override
        protected void onPostExecute(LoginResultType result) {
            AuthUtil.DebugOutput("login2 result=" + result.toString());

            dialog.dismiss();

            // 別プラットフォームのアカウントなら、選択ダイアログ(ボタンでロック解除)で再ログインする
            if (result == LoginResultType.ERROR_CANNOT_OTHERLOGIN
                    && GalneniaAccount.getInstance().getSelectedPlatform() == null) {
                // The platform choice dialog is built here directly rather than through
                // createDialog, which would return because the lock is still set. The same
                // credentials are passed along so the login can be retried.
                closeDialog();
                nowDialog = new PlatformSelectDialog(ownerActivity, AuthViewManager.this,
                        dialogBmp, buttonBmp, buttonBmp2, closeButtonBmp);
                ((PlatformSelectDialog) nowDialog).SetParameters(mail, password, doEncrypt);
                nowDialog.setCloseButtonOff();
                nowDialog.setCancelable(false);
                nowDialog.show();
                return;
            }
            // Every other result, success included, goes to the login result alert. The lock is
            // not cleared in this method.
            alertDialog = AlertDialogCreater.createMenuLoginResultAlert(result,
                    AuthViewManager.this, ownerActivity);

            if (GalneniaAccount.getInstance().isDevelop() == true) // 開発環境のみ有効
            {
                // The toast reports the version and galneniaId after each login attempt.
                Toast.makeText(
                        ownerActivity,
                        "auth:Account"
                                + ","
                                + "version:"
                                + GalneniaAccount.getInstance().getVersion()
                                + ","
                                + "galneniaId:"
                                + GalneniaAccount.getInstance().getGalneniaID(),
                        Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {

        }
    }

    /**
     * The logout itself runs in onPreExecute on the main thread, and doInBackground does nothing.
     * The task mainly sequences the spinner, the lock release and closing the dialog.
     */
    private class LogoutAsyncTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog = new ProgressDialog(ownerActivity);

        public LogoutAsyncTask() {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setMessage("Now Loading...");
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void voi) {

            // Always releases the lock, whatever logoutAccount did.
            setLock(false);

            dialog.dismiss();
            closeDialog();
        }

        @Override
        protected void onPreExecute() {
            GalneniaAccount.getInstance().logoutAccount();
        }
    }

    private class PasswordResetAsyncTask extends
            AsyncTask<Void, Void, PasswordResetResultType> {
        private ProgressDialog dialog = new ProgressDialog(ownerActivity);
        private String mail;

        public PasswordResetAsyncTask(String mail) {
            this.mail = mail;

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setMessage("Now Loading...");
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected PasswordResetResultType doInBackground(Void... params) {
            return (GalneniaAccount.getInstance().resetPassword(this.mail));
        }

        @Override
        protected void onPostExecute(PasswordResetResultType result) {
            dialog.dismiss();
            // setLock(false) has to come before createDialog, because createDialog returns
            // immediately while the lock is set.
            if (result == PasswordResetResultType.SUCCESS) {
                setLock(false);
                // ログインダイアログへ戻す
                createDialog(LOGIN_DIALOG_AFTERCHANGE);
                // The overload that takes the address is used here; the mail change task uses the
                // one without it.
                alertDialog = AlertDialogCreater.showSendSuccessDialog(mail,
                        AuthViewManager.this, ownerActivity);
            } else {
                // On failure the lock stays set and no dialog is recreated. Only the result alert
                // is shown.
                alertDialog = AlertDialogCreater
                        .createResetPasswordAlertDialog(result,
                                AuthViewManager.this, ownerActivity);
            }
        }

        @Override
        protected void onPreExecute() {

        }
    }

    private class RegisterAsyncTask extends
            AsyncTask<Void, Void, RegisterResultType> {
        private ProgressDialog dialog = new ProgressDialog(ownerActivity);
        private String mail;
        private String password;
        private String password2;

        public RegisterAsyncTask(String mail, String password, String password2) {
            this.mail = mail;
            this.password = password;
            this.password2 = password2;

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setMessage("Now Loading...");
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected RegisterResultType doInBackground(Void... params) {
            // Both password fields are passed through unchanged, and the comparison between them
            // is left to registerAccount.
            return (GalneniaAccount.getInstance().registerAccount(this.mail,
                    this.password, this.password2));
        }

        @Override
        protected void onPostExecute(RegisterResultType result) {
            dialog.dismiss();
            if (result == RegisterResultType.SUCCESS) {
                // The lock is cleared first for the same reason as in the password reset task,
                // otherwise the send-mail dialog would never open.
                setLock(false);
                // RegisterSendMailDialogへとばす
                createDialog(REGISTRY_SENDMAIL_DIALOG);
            } else {
                alertDialog = AlertDialogCreater.createRegisterAlertDialog(
                        result, AuthViewManager.this, ownerActivity);
            }
        }

        @Override
        protected void onPreExecute() {

        }
    }

    /**
     * Unlike the other tasks this one is public, but it is still started only by updateMailAddress
     * in this class.
     */
    public class UpdateMailAddresstAsyncTask extends
            AsyncTask<Void, Void, MailAccountReviseResultType> {
        private ProgressDialog progressDialog = new ProgressDialog(
                ownerActivity);
        private String newMail;
        private String oldPassword;

        public UpdateMailAddresstAsyncTask(String newMail, String oldPassword) {
            this.newMail = newMail;
            this.oldPassword = oldPassword;

            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage("Now Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected MailAccountReviseResultType doInBackground(Void... params) {
            return GalneniaAccount.getInstance().changeMailaddress(this.newMail,
                    this.oldPassword);
        }

        @Override
        protected void onPostExecute(MailAccountReviseResultType result) {

            progressDialog.dismiss();
            if (result == MailAccountReviseResultType.SUCCESS) {
                // Clearing the lock before createDialog lets the login screen reopen. The alert is
                // then created after it.
                setLock(false);
                // ログインダイアログへ戻す
                createDialog(LOGIN_DIALOG_AFTERCHANGE);

                alertDialog = AlertDialogCreater.showSendSuccessDialog(
                        AuthViewManager.this, ownerActivity);
            } else {

                // On failure the lock stays set and only the mail change alert is created.
                alertDialog = AlertDialogCreater
                        .createRequestMailAccountReviseAlertDialog(result,
                                AuthViewManager.this, ownerActivity);
            }
        }

        @Override
        protected void onPreExecute() {

        }

    }
}
