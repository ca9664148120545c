/*
 * Builds and immediately shows Android alert dialogs that report the results of the account flows:
 * automatic login and authentication, menu login, registration, mail and password revision,
 * password reset and send confirmations. Each public builder picks a localized message from the
 * result value and attaches buttons through shared private helpers. It then passes the builder and
 * message to createTitleAlertDialog, which splits off an optional bracketed title, makes the
 * dialog non-cancelable, shows it and returns it. The button helpers bind clicks either to the
 * AuthViewManager, which releases its lock, opens web views or opens the non-cancelable login
 * dialog, or to the GalneniaAccount singleton, which retries login, opens the official site or
 * reports that the flow has finished. A builder keeps only the last listener set for each button
 * slot. So each dialog has one positive button (OK or retry) and at most one negative link button.
 */
package com.galnenia.auth.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Window;

import com.galnenia.auth.GalneniaAccount;
import com.galnenia.auth.LoginResultType;
import com.galnenia.auth.MailAccountReviseResultType;
import com.galnenia.auth.PasswordResetResultType;
import com.galnenia.auth.RegisterResultType;
import com.galnenia.auth.ResultCode;
import com.galnenia.auth.view.AuthLocalize;
import com.galnenia.auth.view.AuthViewManager;
import com.galnenia.auth.view.MsgId;

/**
 * 各種ダイアログ生成
 */
public class AlertDialogCreater {
    // 自動認証、メニュー表示時
    /**
     * 自動ログイン結果Alertダイアログ(メール・パスワードを用いたログイン)
     * @param result ログイン結果
     * @param viewManager ViewManager
     * @param activity Activity
     * @return 自動ログイン結果Alertダイアログ
     */
    public static AlertDialog createAutoLoginResultAlert(
                LoginResultType result,
                AuthViewManager viewManager,
                Activity activity) {
        // A new builder is made on every call, so buttons from one dialog never carry over into
        // another; the matching case below fills the positive and negative slots before the dialog
        // is built.
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        // Results without a case, such as SUCCESS, which this automatic path does not handle,
        // leave this empty, so the dialog then shows an empty message and has no buttons.
        String message = "";
        // A null result throws NullPointerException here, as switching on a null enum always does.
        switch (result) {
        // A network failure offers retry in the positive slot and the official site in the
        // negative slot, with no OK button, so the user either calls login() again or leaves for
        // the site.
        case ERROR_NETWORK:
            // 通信エラー
            message = viewManager.getLocalize().GetString("MSG_ERROR_004");

            // リトライボタン設定
            setReconnect(viewManager.getLocalize(), viewManager, alert);

            // 公式サイトへ行くボタンを設置
            setOfficialSiteButton(viewManager.getLocalize(), viewManager, alert);
            break;
        // Maintenance gets the same retry and official-site pair as a network failure; only the
        // message differs.
        case ERROR_MAINTENANCE:
            // サーバーダウンを伝達
            message = viewManager.getLocalize().GetString("MSG_ERROR_005");

            // リトライボタン設定
            setReconnect(viewManager.getLocalize(), viewManager, alert);

            // 公式サイトへ行くボタンを設置
            setOfficialSiteButton(viewManager.getLocalize(), viewManager, alert);
            break;
        // Only OK is offered, and in this automatic path OK does not clear the view lock but hands
        // over to the login dialog through setOkButtonAtAutologin.
        case ERROR_NOACCOUNT:
            // アカウント情報無し エラー
            message = viewManager.getLocalize().GetString("MSG_ERROR_006");
            // OKボタンの設定
            setOkButtonAtAutologin(viewManager, alert);
            break;
        // A banned account gets OK plus a contact button, but the contact button is only added
        // when the view manager reports a contact URL; otherwise the negative slot stays empty.
        case ERROR_BAN:
            message = viewManager.getLocalize().GetString("MSG_ERROR_007");
            // OKボタン設置
            setOkButtonAtAutologin(viewManager, alert);

            // お問合せボタンを設置
            setContactButtonAtAuto(viewManager.getLocalize(), viewManager, alert);

            break;
        // OK plus a Q&A button; unlike the contact button, the Q&A button is added without any
        // condition.
        case ERROR_CANNOT_OTHERLOGIN:
            // 異なる端末/容量からログイン
            message = viewManager.getLocalize().GetString("MSG_ERROR_008");
            // OKボタン設置
            setOkButtonAtAutologin(viewManager, alert);

            // Q&Aへ行くボタンを設置
            setQandAButtonAtAutoLogin(viewManager.getLocalize(), viewManager, alert);
            break;
        // A mail address error gets OK only.
        case ERROR_MAILADRESS:
            message = viewManager.getLocalize().GetString("MSG_ERROR_009");
            // OKボタン設置
            setOkButtonAtAutologin(viewManager, alert);
            break;
        // Uses the same pairing as a ban, OK plus the conditional contact button, with a different
        // message.
        case ERROR_OTHER:
            message = viewManager.getLocalize().GetString("MSG_ERROR_010");
            // OKボタン設置
            setOkButtonAtAutologin(viewManager, alert);

            // お問合せボタン設置
            setContactButtonAtAuto(viewManager.getLocalize(), viewManager, alert);
            break;
        default:
            break;
        }
        // The dialog is shown inside createTitleAlertDialog, so callers receive a dialog that is
        // already showing.
        return createTitleAlertDialog(alert, message);
    }

    /**
     * 自動認証結果Alertダイアログ
     * @param result 認証結果
     * @param viewManager ViewManager
     * @param activity Activity
     * @return 自動認証結果Alertダイアログ
     */
    public static AlertDialog createAutoAuthAlert(ResultCode result,
                AuthViewManager viewManager,
                Activity activity) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        String message = "";
        // ResultCode values without a case fall to default and leave the message empty.
        switch (result) {
        // Network, ID and token errors share autoAuthConnectionErrorDialog, which attaches retry
        // and the official site and returns the localized text; they differ only in message ID.
        case ERROR_NETWORK:
            // 通信エラー
            message = autoAuthConnectionErrorDialog("MSG_ERROR_001", viewManager, alert);
            break;
        // Maintenance builds the same retry and official-site pair inline rather than through the
        // helper.
        case MAINTENANCE:
            // サーバーダウンを伝達
            message = viewManager.getLocalize().GetString("MSG_ERROR_002");

            // リトライボタン設定
            setReconnect(viewManager.getLocalize(), viewManager, alert);

            // 公式サイトへ行くボタンを設置
            setOfficialSiteButton(viewManager.getLocalize(), viewManager, alert);
            break;
        // Sent through the connection helper, so this dialog offers retry and the official site
        // just as a network error does.
        case ERROR_GALNENIA_ID:
            message = autoAuthConnectionErrorDialog("MSG_ERROR_043", viewManager, alert);
            break;
        case ERROR_GALNENIA_TOKEN:
            message = autoAuthConnectionErrorDialog("MSG_ERROR_042", viewManager, alert);
            break;
        case ERROR_CANT_FIND_GOOGLE_ACCOUNT:
            message = viewManager.getLocalize().GetString("MSG_ERROR_003");
            // A single literal "OK" whose click passes this same code to onAuthFinish, ending
            // authentication instead of retrying; the view lock is not touched here.
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // ログイン終了を伝達
                    GalneniaAccount.getInstance().onAuthFinish(ResultCode.ERROR_CANT_FIND_GOOGLE_ACCOUNT);
                }
            });
            break;
        default:
            break;
        }
        // As in the other builders, the returned dialog is already showing.
        return createTitleAlertDialog(alert, message);
    }

    // 自動認証、メニュー表示時に必要
    /**
     * 接続エラーダイアログ作成
     * @param msgId メッセージID
     * @param manager ViewManager
     * @param alert AlertDialog.Builder
     * @return メッセージ文字列
     */
    private static String autoAuthConnectionErrorDialog(String msgId, AuthViewManager manager,
                AlertDialog.Builder alert) {
        // 通信エラー
        String message = manager.getLocalize().GetString(msgId);

        // リトライボタン設定
        setReconnect(manager.getLocalize(), manager, alert);

        // 公式サイトへ行くボタンを設置
        setOfficialSiteButton(manager.getLocalize(), manager, alert);

        // Only the text is returned; the buttons are side effects on the caller's builder, so the
        // caller must later pass that same builder to createTitleAlertDialog.
        return message;
    }

    /**
     * メニューログイン結果Alertダイアログ
     * @param result ログイン結果
     * @param viewManager ViewManager
     * @param activity Activity
     * @return メニューログイン結果Alertダイアログ
     */
    public static AlertDialog createMenuLoginResultAlert(
                            LoginResultType result,
                            AuthViewManager viewManager,
                            Activity activity) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        String message = "";
        switch (result) {
        case SUCCESS:
            // 成功
            viewManager.closeDialog();
            message = viewManager.getLocalize().GetString("MSG_LOGIN_SUCCESS");
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // In this order: clear the view lock, then report login finished, then ask for
                    // the menu to close.
                    viewManager.setLock(false);
                    // ログイン成功を伝達
                    GalneniaAccount.getInstance().onLoginFinish();
                    // メニューを閉じるように伝達
                    GalneniaAccount.getInstance().onCloseMenu();
                }
            });
            break;
        // Menu-flow errors use setOkButtonAtView, whose OK only clears the view lock, unlike the
        // automatic-login OK, which opens the login dialog; a network error also adds the official
        // site button rather than retry.
        case ERROR_NETWORK:
            // 通信エラー
            message = viewManager.getLocalize().GetString("MSG_ERROR_011");

            // OKボタン設置
            setOkButtonAtView(viewManager, alert);

            // 公式サイトへ行くボタンを設置
            setOfficialSiteButton(viewManager.getLocalize(), viewManager, alert);
            break;
        // Missing account: OK only.
        case ERROR_NOACCOUNT:
            message = viewManager.getLocalize().GetString("MSG_ERROR_012");
            // OKボタン設置
            setOkButtonAtView(viewManager, alert);
            break;
        // The contact button here comes from setContactButton, which clears the lock before it
        // opens the contact web view; it is still skipped when no contact URL exists.
        case ERROR_BAN:
            // アカウントBAN
            message = viewManager.getLocalize().GetString("MSG_ERROR_013");

            // OKボタン設置
            setOkButtonAtView(viewManager, alert);

            // お問合せボタンを設置
            setContactButton(viewManager.getLocalize(), viewManager, alert);
            break;
        // Q&A in the menu flow clears the lock and then opens the Q&A web view.
        case ERROR_CANNOT_OTHERLOGIN:
            // 異なる端末/容量からログイン
            message = viewManager.getLocalize().GetString("MSG_ERROR_014");

            // OKボタン設置
            setOkButtonAtView(viewManager, alert);

            // Q&Aへ行くボタンを設置
            setQandAButton(viewManager.getLocalize(), viewManager, alert);
            break;
        case ERROR_MAILADRESS:
            // アドレス間違い
            message = viewManager.getLocalize().GetString("MSG_ERROR_015");
            // OKボタン設置
            setOkButtonAtView(viewManager, alert);
            break;
        // OK plus the conditional contact button, the same pairing as a ban.
        case ERROR_OTHER:
            message = viewManager.getLocalize().GetString("MSG_ERROR_016");

            // OKボタン設置
            setOkButtonAtView(viewManager, alert);

            // お問い合わせボタン設置
            setContactButton(viewManager.getLocalize(), viewManager, alert);
            break;
        default:
            break;
        }
        return createTitleAlertDialog(alert, message);
    }

    /**
     * 新規登録結果Alertダイアログ
     * @param result 新規登録結果
     * @param viewManager ViewManager
     * @param activity Activity
     * @return 新規登録結果Alertダイアログ
     */
    public static AlertDialog createRegisterAlertDialog(
                            RegisterResultType result,
                            AuthViewManager viewManager,
                            Activity activity) {
        // Logs the result name first, so a null result already throws here, before the switch is
        // reached.
        AuthUtil.DebugOutput("createRegisterAlertDialog:" + result.toString());
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        String message = "";
        switch (result) {
        // Every registration case gets OK; only the network, already-registered and same-ID cases
        // add a negative button.
        case ERROR_CHECKMAILERROR:
            // メールアドレス入力と確認入力の欄が異なる
            message = viewManager.getLocalize().GetString("MSG_ERROR_017");

            // OKボタン設置
            setOkButtonAtView(viewManager, alert);
            break;
        case ERROR_PASSWORD_CHARS:
            message = viewManager.getLocalize().GetString("MSG_ERROR_018");

            // OKボタン設置
            setOkButtonAtView(viewManager, alert);
            break;
        case ERROR_PASSWORD_CHARCOUNT:
            message = viewManager.getLocalize().GetString("MSG_ERROR_019");

            // OKボタン設置
            setOkButtonAtView(viewManager, alert);
            break;
        // A network error in registration offers OK and the official site, not retry as the
        // automatic flows do.
        case NETWORK_ERROR:
            message = viewManager.getLocalize().GetString("MSG_ERROR_020");

            // OKボタン設置
            setOkButtonAtView(viewManager, alert);

            // 公式サイトへ行くボタンを設置
            setOfficialSiteButton(viewManager.getLocalize(), viewManager, alert);
            break;
        case ERROR_PARAM_10001:
            message = viewManager.getLocalize().GetString("MSG_ERROR_021");

            // OKボタン設置
            setOkButtonAtView(viewManager, alert);
            break;
        // Already-registered and same-ID results both add a Q&A button next to OK.
        case ERROR_REGISTERED_40001:
            message = viewManager.getLocalize().GetString("MSG_ERROR_022");

            // OKボタン設置
            setOkButtonAtView(viewManager, alert);

            // Q&Aへ行くボタンを設置
            setQandAButton(viewManager.getLocalize(), viewManager, alert);
            break;
        case ERROR_SAME_ID_40002:
            message = viewManager.getLocalize().GetString("MSG_ERROR_023");
            // OKボタン設置
            setOkButtonAtView(viewManager, alert);

            // Q&Aへ行くボタンを設置
            setQandAButton(viewManager.getLocalize(), viewManager, alert);
            break;
        case ERROR_MAIL_40003:
            message = viewManager.getLocalize().GetString("MSG_ERROR_024");
            // OKボタン設置
            setOkButtonAtView(viewManager, alert);
            break;
        case ERROR_PASSWORD_NOSAME:
            message = viewManager.getLocalize().GetString("MSG_ERROR_039");
            // OKボタン設置
            setOkButtonAtView(viewManager, alert);
            break;
        default:
            break;
        }
        return createTitleAlertDialog(alert, message);
    }

    /**
     * メールアドレス・パスワードの再発行結果Alertダイアログ
     * @param result 再発行結果
     * @param viewManager ViewManager
     * @param activity Activity
     * @return メールアドレス・パスワードの再発行結果Alertダイアログ
     */
    public static AlertDialog createRequestMailAccountReviseAlertDialog(
                            MailAccountReviseResultType result,
                            AuthViewManager viewManager,
                            Activity activity) {
        // Logs the result name; as with registration, a null result throws here.
        AuthUtil.DebugOutput("createRequestMailAccountReviseAlertDialog:" + result.toString());
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        String message = "";
        // Every revision case gets OK; only the network case adds the official site, and only the
        // missing-parameter and 40004 cases add the conditional contact button.
        switch (result) {
        case ERROR_NOLOGIN:
            message = viewManager.getLocalize().GetString("MSG_ERROR_025");

            // OKボタン設置
            setOkButtonAtView(viewManager, alert);
            break;
        case ERROR_REGISTERED_40001:
            message = viewManager.getLocalize().GetString("MSG_ERROR_026");

            // OKボタン設置
            setOkButtonAtView(viewManager, alert);
            break;
        case ERROR_SAME_ID_40002:
            message = viewManager.getLocalize().GetString("MSG_ERROR_027");

            // OKボタン設置
            setOkButtonAtView(viewManager, alert);
            break;
        case NETWORK_ERROR:
            message = viewManager.getLocalize().GetString("MSG_ERROR_028");

            // OKボタン設置
            setOkButtonAtView(viewManager, alert);

            // 公式サイトへ行くボタンを設置
            setOfficialSiteButton(viewManager.getLocalize(), viewManager, alert);
            break;
        // Contact is offered only if the view manager has a contact URL; otherwise the dialog
        // shows OK alone.
        case ERROR_NOPARAM_10001:
            message = viewManager.getLocalize().GetString("MSG_ERROR_029");

            // OKボタン設置
            setOkButtonAtView(viewManager, alert);

            // お問い合わせへ行くボタンを設置
            setContactButton(viewManager.getLocalize(), viewManager, alert);
            break;
        case ERROR_NOACCOUNT_20001:
            message = viewManager.getLocalize().GetString("MSG_ERROR_030");

            // OKボタン設置
            setOkButtonAtView(viewManager, alert);
            break;
        case ERROR_SENDMAIL_20002:
            message = viewManager.getLocalize().GetString("MSG_ERROR_031");

            // OKボタン設置
            setOkButtonAtView(viewManager, alert);
            break;
        case ERROR_SENDMAIL4_40003:
            message = viewManager.getLocalize().GetString("MSG_ERROR_032");

            // Okボタン設置
            setOkButtonAtView(viewManager, alert);
            break;
        // Paired with MSG_ERROR_033 and the conditional contact button.
        case ERROR_NOASSOBIMOID_40004:
            message = viewManager.getLocalize().GetString("MSG_ERROR_033");
            // OKボタン表示
            setOkButtonAtView(viewManager, alert);

            // お問い合わせボタンを設置
            setContactButton(viewManager.getLocalize(), viewManager, alert);
            break;
        case ERROR_PASSWORD_40005:
            message = viewManager.getLocalize().GetString("MSG_ERROR_034");
            // OKボタン設置
            setOkButtonAtView(viewManager, alert);
            break;
        case ERROR_MAIL:
            message = viewManager.getLocalize().GetString("MSG_ERROR_040");
            // OKボタン設置
            setOkButtonAtView(viewManager, alert);
            break;
        default:
            break;
        }
        return createTitleAlertDialog(alert, message);
    }

    /**
     * パスワードリセット結果Alertダイアログ
     * @param result リセット結果
     * @param viewManager ViewManager
     * @param activity Activity
     * @return パスワードリセット結果Alertダイアログ
     */
    public static AlertDialog createResetPasswordAlertDialog(
                            PasswordResetResultType result,
                            AuthViewManager viewManager,
                            Activity activity) {
        // Logs the result name before the switch.
        AuthUtil.DebugOutput("createResetPasswordAlertDialog:" + result.toString());
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        String message = "";
        // The message IDs do not follow the enum order, since 20001 uses MSG_ERROR_037 and 20002
        // uses MSG_ERROR_036, so keep each pair together when editing.
        switch (result) {
        case NETWORK_ERROR:
            message = viewManager.getLocalize().GetString("MSG_ERROR_035");

            // OKボタン設置
            setOkButtonAtView(viewManager, alert);

            // 公式サイトへ行くボタンを設置
            setOfficialSiteButton(viewManager.getLocalize(), viewManager, alert);
            break;
        // A mail server timeout is the only reset error that adds the conditional contact button.
        case ERROR_MAILSERVERTIMEOUT_20001:
            message = viewManager.getLocalize().GetString("MSG_ERROR_037");

            // OKボタン設置
            setOkButtonAtView(viewManager, alert);

            // お問い合わせボタンを設置
            setContactButton(viewManager.getLocalize(), viewManager, alert);
            break;
        case ERROR_NOACCOUNT_20002:
            message = viewManager.getLocalize().GetString("MSG_ERROR_036");

            // OKボタン設置
            setOkButtonAtView(viewManager, alert);
            break;
        case ERROR_MAIL_COUNT_40003:
            message = viewManager.getLocalize().GetString("MSG_ERROR_038");
            // OKボタン設置
            setOkButtonAtView(viewManager, alert);
            break;
        case ERROR_MAIL:
            message = viewManager.getLocalize().GetString("MSG_ERROR_041");
            // OKボタン設置
            setOkButtonAtView(viewManager, alert);
            break;
        default:
            break;
        }
        return createTitleAlertDialog(alert, message);
    }

    /**
     * タイトル付きAlertDialogを生成
     * @param alert AlertDialog.Builder
     * @param message メッセージ
     * @return タイトル付きAlertDialog
     */
    public static AlertDialog createTitleAlertDialog(AlertDialog.Builder alert, String message) {
        // Logs through GalneniaAccount rather than AuthUtil; a null message throws
        // NullPointerException at the contains call below.
        GalneniaAccount.getInstance().DebugOutput("createTitleAlertDialog:" + message);
        // A message containing "[" is read as "[title]body": every "[" is removed, the text is
        // split on "]", the first piece becomes the title and the second the message. For example,
        // "[Error]Try again" becomes "Error]Try again" and then ["Error","Try again"]. In "[A]B]C"
        // the text after the second "]" is dropped.
        if (message.contains("[")) {
            String str = message.replace("[", "");
            String[] titles = str.split("]");
            alert.setTitle(titles[0]);
            alert.setMessage(titles[1]);
        } else {
            // Without "[" the whole text becomes the message and no title is set.
            alert.setMessage(message);
        }

        // create() fixes the buttons and texts set on the builder, so later changes to the builder
        // do not affect this dialog.
        AlertDialog result = alert.create();
        // requestWindowFeature must be called before the dialog's content is installed, which is
        // why it comes after create() but before show().
        result.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key and touches outside the dialog cannot dismiss it, so it closes only through
        // its buttons, whose listeners clear the lock or hand control to the next flow.
        result.setCancelable(false);
        result.show();
        return result;
    }

    /**
     * OKボタン設定
     * @param viewManager ViewManager
     * @param alert AlertDialog.Builder
     */
    private static void setOkButtonAtView(final AuthViewManager viewManager,
              AlertDialog.Builder alert) {
        // OKボタン
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Menu-flow OK clears the view manager's lock and does nothing else; AlertDialog
                // closes itself when one of its buttons is clicked.
                viewManager.setLock(false);
            }
        });
    }

    /**
     * 自動認証OKボタン設定
     * @param viewManager ViewManager
     * @param alert AlertDialog.Builder
     */
    private static void setOkButtonAtAutologin(
            final AuthViewManager viewManager,
            AlertDialog.Builder alert) {
        // OKボタン
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            // The label is the literal "OK", not a localized string, the same as in
            // setOkButtonAtView.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The auto-login OK button opens LOGIN_DIALOG_NONCANCEL instead of releasing the lock
                // as setOkButtonAtView does.
                viewManager.createDialog(AuthViewManager.LOGIN_DIALOG_NONCANCEL);
            }
        });
    }

    /**
     * リトライボタン設定
     * @param localize AuthLocalize
     * @param manager ViewManager
     * @param alert AlertDialog.Builder
     */
    private static void setReconnect(AuthLocalize localize, AuthViewManager manager,
            AlertDialog.Builder alert) {
        // Retry takes the positive slot, so an OK button set later on the same builder would
        // replace it.
        alert.setPositiveButton(localize.GetString(MsgId.MSG_NETWORK_RETRY), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Starts login() again on the singleton without clearing the view lock.
                GalneniaAccount.getInstance().login();
            }
        });
    }

    /**
     * 公式サイトボタン設定
     * @param localize AuthLocalize
     * @param viewManager ViewManager
     * @param alert AlertDialog.Builder
     */
    private static void setOfficialSiteButton(AuthLocalize localize,
            final AuthViewManager viewManager,
            AlertDialog.Builder alert) {
        // The official site button shares the negative slot with the contact and Q&A buttons, so
        // at most one of these appears in a dialog.
        alert.setNegativeButton(localize.GetString(MsgId.MSG_OFFICIALSITE),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The lock is cleared before the site is opened.
                                        viewManager.setLock(false);
                                        GalneniaAccount.getInstance().openOfficialSite();
                                    }
                                });
    }

    /**
     * お問い合わせボタン設定
     * @param localize AuthLocalize
     * @param viewManager ViewManager
     * @param alert AlertDialog.Builder
     */
    private static void setContactButton(AuthLocalize localize, final AuthViewManager viewManager,
            AlertDialog.Builder alert) {
        // Without a contact URL nothing is added, and the dialog keeps only its positive button.
        if (viewManager.hasContactUrl()) {
            ////////////////////////////////////////
            // お問い合わせボタン
            ////////////////////////////////////////
            alert.setNegativeButton(
                    localize.GetString(MsgId.MSG_CONTACT),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The lock is cleared before the contact web view is created.
                            viewManager.setLock(false);
                            viewManager.createWebViewContact();
                        }
                    });
        }
    }

    /**
     * Q&Aボタン設定
     * @param localize AuthLocalize
     * @param viewManager ViewManager
     * @param alert AlertDialog.Builder
     */
    private static void setQandAButton(AuthLocalize localize, final AuthViewManager viewManager,
            AlertDialog.Builder alert) {
        // Added without any condition, unlike the contact button, which depends on hasContactUrl.
        alert.setNegativeButton(
                localize.GetString(MsgId.MSG_QA),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The lock is cleared before the Q&A web view is created.
                        viewManager.setLock(false);
                        viewManager.createWebViewQandA();
                    }
                });
    }

    /**
     * 自動認証お問い合わせボタン設定
     * @param localize AuthLocalize
     * @param viewManager ViewManager
     * @param alert AlertDialog.Builder
     */
    private static void setContactButtonAtAuto(AuthLocalize localize, final AuthViewManager viewManager,
            AlertDialog.Builder alert) {
        // お問い合わせボタン
        if (viewManager.hasContactUrl()) {
            // Unlike setContactButton, this automatic-flow variant never clears the view lock.
            alert.setNegativeButton(
                    localize.GetString(MsgId.MSG_CONTACT),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The same LOGIN_DIALOG_NONCANCEL as the auto-login OK button opens
                            // before the contact web view is opened.
                            viewManager.createDialog(AuthViewManager.LOGIN_DIALOG_NONCANCEL);
                            viewManager.createWebViewContact();
                        }
                    });
        }
    }

    /**
     * 自動ログインQ&Aボタン設定
     * @param localize AuthLocalize
     * @param viewManager ViewManager
     * @param alert AlertDialog.Builder
     */
    private static void setQandAButtonAtAutoLogin(AuthLocalize localize, final AuthViewManager viewManager,
            AlertDialog.Builder alert) {
        // Q&Aボタン
        alert.setNegativeButton(
                localize.GetString(MsgId.MSG_QA),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens LOGIN_DIALOG_NONCANCEL first, as the other auto-login buttons do, then
                        // opens the Q&A web view.
                        viewManager.createDialog(AuthViewManager.LOGIN_DIALOG_NONCANCEL);
                        viewManager.createWebViewQandA();
                    }
                });
    }

    /**
     * 送信結果確認ダイアログ
     * @param viewManager ViewManager
     * @param activity Activity
     * @return 送信結果確認ダイアログ
     */
    public static AlertDialog showSendSuccessDialog(
                            AuthViewManager viewManager,
                            Activity activity) {
        // The OK button is set before the message is looked up; the order does not matter, because
        // the dialog is only built in createTitleAlertDialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        // OKボタン設置
        setOkButtonAtView(viewManager, alert);
        // If this localized text carries a "[title]" prefix, createTitleAlertDialog splits it into
        // title and message.
        String message = viewManager.getLocalize().GetString(MsgId.MSG_CONFIRM_UPDATE_MAIL);
        return createTitleAlertDialog(alert, message);
    }

    /**
     * 送信結果確認ダイアログ(パスワードリセット)
     * @param email メールアドレス
     * @param viewManager ViewManager
     * @param activity Activity
     * @return 送信結果確認ダイアログ
     */
    public static AlertDialog showSendSuccessDialog(
                            final String email,
                            AuthViewManager viewManager,
                            Activity activity) {
        // The localized template is expected to contain a format specifier such as %s for the
        // address.
        String message = viewManager.getLocalize().GetString(MsgId.MSG_RESET_CONFIRM);
        // String.format fills the address into the template; a null email becomes the text "null",
        // and if the template has no specifier the address is simply not shown.
        String target = String.format(message, email);

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        // OKボタン設置
        setOkButtonAtView(viewManager, alert);
        // This dialog has only the OK button set above, which clears the lock.
        return createTitleAlertDialog(alert, target);
    }
}
