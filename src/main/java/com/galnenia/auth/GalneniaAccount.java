/*
 * Keeps one shared account session for the game and the auth screens. init stores the activity,
 * the Unity receiver name, the language and the device's mobile id and token, and builds the API
 * and view objects that every other method uses, so init must run before any other call. login
 * picks one of two paths. If the save flag is on and a hashed password is stored, it logs in with
 * the saved mail. Otherwise it uses the device account. Success goes to Unity and failures show an
 * alert on the UI thread. The mail and password calls wait on IntegrationApi and turn JSON errors
 * into result enums. Saved credentials live in private SharedPreferences, and selectedPlatform
 * carries the platform dialog's choice into loginAccount.
 */
package com.galnenia.auth;

import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.galnenia.auth.util.AlertDialogCreater;
import com.galnenia.auth.util.AuthUtil;
import com.galnenia.auth.view.AuthLocalize;
import com.galnenia.auth.view.AuthViewManager;
import com.galnenia.chinasdk.utils.SdkUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;

/**
 * アソビモアカウント認証の窓口。ゲームは init を一度呼び、login() で自動認証、openMenu() でアカウントメニューを開く。
 * 結果は init で渡された GameObject へ UnitySendMessage で伝える。
 */
public class GalneniaAccount {
	private static final String VERSION = "2.7.6";
	// 画像と文言のアセットの置き場所
	private static final String ASSET_PREFIX = "auth/";
	private static final String OFFICIAL_SITE_URL = "http://www.gamevendor.example/";
	private static final String CONTACT_URL = "http://www.gamevendor.example/contact/";
	// パスワードの桁数(MSG_KETAの文言と合わせる)
	private static final int PASSWORD_MIN = 6;
	private static final int PASSWORD_MAX = 16;

	// 保存したアカウント
	private static final String PREF_NAME = "GalneniaAccount";
	private static final String KEY_SAVE = "saveFlag";
	private static final String KEY_MAIL = "accountId";
	private static final String KEY_PASSWORD = "accountPassword";
	private static final String KEY_PASSWORD_NUM = "accountPasswordNum";
	private static final String KEY_PLATFORM = "accountPlatform";

	/**
	 * Created when the class loads. The activity and other fields stay null until init runs.
	 */
	private static GalneniaAccount instance = new GalneniaAccount();

	public boolean debugOutput = false;
	/**
	 * Holds the current login. It is filled by the device path or by a mail login, and cleared by
	 * logoutAccount. getGalneniaID reads it for the id sent to Unity.
	 */
	public GalneniaAccountData authData = new GalneniaAccountData();

	private Activity activity;
	private String gameObject;
	private String lang;
	private String mobileGalneniaId;
	private String mobileGalneniaToken;
	/**
	 * Null means no platform was chosen. loginAccount sends the iOS flag only when this equals
	 * INTEGRATIONPLATFORM_IOS, so null counts as not iOS.
	 */
	private String selectedPlatform = null;
	private IntegrationApi integrationApi;
	private AuthViewManager viewManager;

	public static GalneniaAccount getInstance() {
		return instance;
	}

	/**
	 * ゲーム起動時に一度呼ぶ。galneniaId, galneniaToken は端末のモバイルアカウント(PluginMain.authenticateGoogleIDの結果)。
	 */
	public void init(Activity activity, String gameObject, String lang, String galneniaId, String galneniaToken) {
		this.activity = activity;
		this.gameObject = gameObject;
		this.lang = lang;
		this.mobileGalneniaId = galneniaId;
		this.mobileGalneniaToken = galneniaToken;
		integrationApi = new IntegrationApi();
		viewManager = new AuthViewManager();
		viewManager.init(activity, new AuthLocalize(activity, ASSET_PREFIX, lang));
		viewManager.loadResource(ASSET_PREFIX);
		viewManager.setContactUrl(CONTACT_URL);
		try {
			// The package name and version code go to AuthUtil. If the lookup fails, the failure
			// is only logged and init still completes.
			AuthUtil.setPackageInfo(activity.getPackageName(),
					activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			DebugOutput("setPackageInfo NameNotFound");
		}
	}

	// アカウントメニューを開く
	public void openMenu() {
		// The dialog is built on the UI thread, so openMenu can be called from any thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				viewManager.createDialog(AuthViewManager.INITIALSELECT_DIALOG);
			}
		});
	}

	// 自動認証(リトライボタンからも呼ばれる)
	public void login() {
		// Runs on a new thread because both paths wait on the API. Alerts are posted back with
		// runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				// The stored password defaults to "", so the flag alone is not enough. With the
				// flag on but no saved password, login takes the device path.
				if (getSaveFlag() && getAccountPassword().length() > 0) {
					// 保存したアソビモアカウントで、保存したときのプラットフォームとしてログイン
					onPlatformSelected(getPreferences().getString(KEY_PLATFORM, null));
					// doEncrypt is false because the stored value is already the SdkUtil.sha1
					// result.
					final LoginResultType result = loginAccount(getAccountID(), getAccountPassword(), false);
					if (result == LoginResultType.SUCCESS) {
						onAuthFinish(ResultCode.SUCCESS);
						return;
					}
					activity.runOnUiThread(new Runnable() {
						public void run() {
							AlertDialogCreater.createAutoLoginResultAlert(result, viewManager, activity);
						}
					});
					// A failed saved login stops here and does not fall back to the device
					// account.
					return;
				}
				final ResultCode code = loginMobile();
				if (code == ResultCode.SUCCESS) {
					onAuthFinish(code);
					return;
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						AlertDialogCreater.createAutoAuthAlert(code, viewManager, activity);
					}
				});
			}
		}).start();
	}

	// 端末のモバイルアカウントで認証
	private ResultCode loginMobile() {
		try {
			if (integrationApi.isMaintenance(false)) {
				return ResultCode.MAINTENANCE;
			}
		} catch (NetworkErrorException e) {
			return ResultCode.ERROR_NETWORK;
		}
		// Stops when the device has no Google account, before authData is touched.
		if (AccountManager.get(activity).getAccountsByType("com.google").length == 0) {
			return ResultCode.ERROR_CANT_FIND_GOOGLE_ACCOUNT;
		}
		// authData is replaced before the checks below. So on ERROR_GALNENIA_ID or
		// ERROR_GALNENIA_TOKEN it already holds the device id and token.
		authData.loginWithMobile(mobileGalneniaToken, mobileGalneniaId);
		if (authData.isErrorGalneniaId()) {
			return ResultCode.ERROR_GALNENIA_ID;
		}
		// Checked after the id, so a bad id is reported even when the token is also empty.
		if (TextUtils.isEmpty(mobileGalneniaToken)) {
			return ResultCode.ERROR_GALNENIA_TOKEN;
		}
		return ResultCode.SUCCESS;
	}

	/**
	 * メールアドレスとパスワードでログインする(バックグラウンドで呼ぶ)。doEncryptがfalseならpasswordは暗号化済み。
	 */
	public LoginResultType loginAccount(String mail, String password, boolean doEncrypt) {
		try {
			if (integrationApi.isMaintenance(false)) {
				return LoginResultType.ERROR_MAINTENANCE;
			}
		} catch (NetworkErrorException e) {
			return LoginResultType.ERROR_NETWORK;
		}
		// The only mail check is for '@'. For example, "a@" passes to the server.
		if (!mail.contains("@")) {
			return LoginResultType.ERROR_MAILADRESS;
		}
		String encrypted = doEncrypt ? SdkUtil.sha1(password) : password;
		try {
			IntegrationAuthResult result = integrationApi.getIntegrationAuth(mail, encrypted,
					GalneniaAccountData.INTEGRATIONPLATFORM_IOS.equals(selectedPlatform));
			IntegrationAuthResultType type = result.getResultType();
			// This result is turned into ERROR_OTHER here. Every other type is mapped by name
			// below.
			if (type == IntegrationAuthResultType.ERROR_NOTOKEN_TIME) {
				return LoginResultType.ERROR_OTHER;
			}
			if (type == IntegrationAuthResultType.SUCCESS) {
				String token = result.getPlatformToken();
				// A second API call turns the platform token into the integration id stored in
				// authData.
				authData.loginWithAssobimoAccount(token, integrationApi.getIntegrationId(token),
						result.getMasterToken(), result.getPlatform());
				// メールアドレスは常に、パスワードと選んだプラットフォームは保存フラグがあるときだけ保存する
				SharedPreferences.Editor editor = getPreferences().edit().putString(KEY_MAIL, mail);
				if (getSaveFlag()) {
					editor.putString(KEY_PASSWORD, encrypted).putString(KEY_PLATFORM, selectedPlatform)
							.putInt(KEY_PASSWORD_NUM, doEncrypt ? password.length() : getAccountPasswordNum());
				}
				// commit writes synchronously before the result returns to the caller.
				editor.commit();
			}
			// Each remaining IntegrationAuthResultType constant needs a LoginResultType constant
			// of the same name. Otherwise valueOf throws IllegalArgumentException.
			return LoginResultType.valueOf(type.name());
		} catch (JSONException e) {
			DebugOutput("JsonError:loginAccount");
			return LoginResultType.ERROR_OTHER;
		}
	}

	public void logoutAccount() {
		authData.logout();
		// Only the password and its count are removed. The mail, the save flag and the platform
		// remain, and the next login() takes the device path.
		getPreferences().edit().remove(KEY_PASSWORD).remove(KEY_PASSWORD_NUM).commit();
	}

	public RegisterResultType registerAccount(String mail, String pass, String pass2) {
		// The checks run in order: match, then characters, then length. For example, "abc12"
		// entered twice passes the first two checks and fails the length check (5 < 6). An empty
		// password passes the regex and fails the length check.
		if (!pass.equals(pass2)) {
			return RegisterResultType.ERROR_PASSWORD_NOSAME;
		}
		if (!pass.matches("[A-Za-z0-9]*")) {
			return RegisterResultType.ERROR_PASSWORD_CHARS;
		}
		if (pass.length() < PASSWORD_MIN || pass.length() > PASSWORD_MAX) {
			return RegisterResultType.ERROR_PASSWORD_CHARCOUNT;
		}
		try {
			// The server gets the hashed password together with the current id and token from
			// authData.
			return integrationApi.registrationPrepareMail(mail, SdkUtil.sha1(pass),
					authData.getGalneniaId(), authData.getGalneniaToken(), lang);
		} catch (JSONException e) {
			return RegisterResultType.NETWORK_ERROR;
		}
	}

	public PasswordResetResultType resetPassword(String mail) {
		if (!mail.contains("@")) {
			return PasswordResetResultType.ERROR_MAIL;
		}
		try {
			return integrationApi.requestPasswordReset(mail, lang);
		} catch (JSONException e) {
			return PasswordResetResultType.NETWORK_ERROR;
		}
	}

	public MailAccountReviseResultType changeMailaddress(String newMail, String password) {
		if (!newMail.contains("@")) {
			return MailAccountReviseResultType.ERROR_MAIL;
		}
		String encrypted = SdkUtil.sha1(password);
		try {
			// The old mail comes from the saved preferences, not from authData.
			return integrationApi.requestMailAccountRevise(getGalneniaID(), lang, newMail, getAccountID(),
					encrypted, encrypted, authData.authPlatform);
		} catch (JSONException e) {
			return MailAccountReviseResultType.NETWORK_ERROR;
		}
	}

	private SharedPreferences getPreferences() {
		return activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public boolean getSaveFlag() {
		// Defaults to false, so auto-login with the saved password is off until setSaveFlag(true).
		return getPreferences().getBoolean(KEY_SAVE, false);
	}

	public void setSaveFlag(boolean flag) {
		getPreferences().edit().putBoolean(KEY_SAVE, flag).commit();
	}

	public String getAccountID() {
		return getPreferences().getString(KEY_MAIL, "");
	}

	public String getAccountPassword() {
		return getPreferences().getString(KEY_PASSWORD, "");
	}

	public int getAccountPasswordNum() {
		return getPreferences().getInt(KEY_PASSWORD_NUM, 0);
	}

	// プラットフォーム選択ダイアログで選ばれた種別
	public void onPlatformSelected(String platform) {
		selectedPlatform = platform;
	}

	public void clearSelectedPlatform() {
		selectedPlatform = null;
	}

	public String getSelectedPlatform() {
		return selectedPlatform;
	}

	public void onAuthFinish(ResultCode code) {
		// gameObject comes from init. The ResultCode name is the message payload.
		UnityPlayer.UnitySendMessage(gameObject, "OnAuthFinish", code.name());
	}

	public void onLoginFinish() {
		UnityPlayer.UnitySendMessage(gameObject, "OnLoginFinish", getGalneniaID());
	}

	public void onCloseMenu() {
		UnityPlayer.UnitySendMessage(gameObject, "OnCloseMenu", "");
	}

	public void openOfficialSite() {
		// Throws ActivityNotFoundException when no app can open the link.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(OFFICIAL_SITE_URL)));
	}

	public void DebugOutput(String value) {
		AuthUtil.DebugOutput(value);
	}

	public boolean getIsRetryOff() {
		return false;
	}

	public boolean isDevelop() {
		return false;
	}

	public String getVersion() {
		return VERSION;
	}

	public String getGalneniaID() {
		return authData.getGalneniaId();
	}
}
