/*
 * Calls the integration server's account APIs. Each public method builds a form body from
 * URL-encoded values, posts it with AuthUtil.httpPost to integrationHost plus the API name, and
 * maps the JSON reply to a result value. A null reply is read as a network failure. A reply with a
 * missing key raises JSONException to the caller, except where a method catches it. The login
 * calls share integrationAuth, which picks the linked platform and checks the token time.
 * setTestServer switches the host and maintenance URL for all later calls on this instance.
 */
package com.galnenia.auth;

import android.accounts.NetworkErrorException;

import com.galnenia.auth.util.AuthUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class IntegrationApi {
	// マスターサイドのサーバー
	private static final String INTEGRATION_HOST = "https://integration.example/";
	private static final String TEST_INTEGRATION_HOST = "https://integration-test.example/";

	/**
	 * This is the base URL that each API name is appended to, for example integrationHost +
	 * "getLegacyAuth"; only setTestServer changes it.
	 */
	private String integrationHost = INTEGRATION_HOST;

	// ログインを担う
	private static final String INTEGRATION_API = "getIntegrationAuth";
	private String integrationLoginAPI = INTEGRATION_API;
	// 更新、新規登録を担う
	private static final String REGISTER_API = "registrationPrepareMail";
	// 認証でトークンがあるかどうかを確認
	private static final String CHECK_INTEGRATION_API = "checkIntegrationAuth";

	private static final String GET_INTEGRATIONID_API = "getIntegrationId";

	// パスワード再発行
	private static final String RESET_PASSWORD_API = "requestPasswordReset";

	// アソビモアカウント更新
	private static final String MAILACCOUNT_REVISE_API = "requestMailAccountRevise";

	// メンテナンスチェック
	private static final String MAINTENANCE_URL = "http://static.example/auth_integration/authMaintenance.json" ;
	private static final String MAINTENANCE_TEST_URL = "http://static.example/auth_integration/authMaintenanceTest.json" ;
	private String integrationMaintenanceCheckHost = MAINTENANCE_URL;

	// レガシーログイン
	private static final String LEGACY_AUTH_API = "getLegacyAuth";


	// JSONで指定したStringがなければ(status=trueがなければ)falseを返す
	private boolean checkJSONStatus(JSONObject json, final String checkStr){
		// Returns true only when the key holds an object whose status is true.
		// {"android":{"status":true}} gives true for "android", while {"android":true} makes
		// getJSONObject throw, which is caught here and gives false.
		if (json.has(checkStr)){
			try {
				JSONObject checkStatus = json.getJSONObject(checkStr);
				if ( checkStatus.getBoolean("status")) {
					return true;
				}
			} catch (JSONException e) {
				AuthUtil.DebugOutput("checkJSONStatus exception");
			}
		}
		return false;
	}

	// POSTパラメータの値をURLエンコードする
	private static String urlEncode(String value) {
		// A null value stays null. Otherwise UTF-8 form encoding turns "a b&c" into "a+b%26c", so
		// a value cannot split the body at & or =.
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// The Java platform is required to support UTF-8, so this raw fallback is not expected
			// to run.
			return value;
		}
	}

	//***********************
	// 認証API
	// canLoginIOS		iOSのアソビモアカウントでのログインを許可するか
	// canLoginMaster	連携がなくてもマスターでのログインを許可するか
	// 返答にはクライアント毎のtokenとマスター用のtokenが格納されている

	private IntegrationAuthResult integrationAuth(String url, String parameter, boolean canLoginIOS, boolean canLoginMaster) throws JSONException {
		// The reply is checked in order: top-level status, then ban, then master.status, then the
		// linked platform; the first failing check decides the result.
		JSONObject json = AuthUtil.httpPost(url, parameter);
		if (json == null) {
			return new IntegrationAuthResult(IntegrationAuthResultType.ERROR_NETWORK);
		}

		IntegrationAuthResultType authResultType;
		// getBoolean, getJSONObject and getString each throw JSONException if their key is
		// missing, for example when a reply has status true but no ban key.
		if (!json.getBoolean("status")) {
			authResultType = IntegrationAuthResultType.ERROR_NOACCOUNT;
		}else if (json.getBoolean("ban")) {
			authResultType = IntegrationAuthResultType.ERROR_BAN;
		}else{
			JSONObject masterJson = json.getJSONObject("master");
			// masterのstatusがfalseならアソビモアカウントが存在しない
			boolean masterStatus = masterJson.getBoolean("status");
			if (!masterStatus) {
				authResultType = IntegrationAuthResultType.ERROR_NOACCOUNT;
			} else {
				// マスター用トークン取得
				String masterToken = masterJson.getString("token");
				// The master remaining_time is only logged, yet getInt still throws if it is
				// absent.
				AuthUtil.DebugOutput("loginAccount masterTime = "+ masterJson.getInt("remaining_time"));

				// アソビモアカウント確認
				String platformCode = null;
				// Android wins over iOS: if both are linked and canLoginIOS is true, android is
				// chosen. canLoginMaster is checked only when no linked platform is accepted.
				if (checkJSONStatus(json, GalneniaAccountData.INTEGRATIONPLATFORM_ANDROID)){
					//ANDROID連携済みの場合android連携優先
					platformCode = GalneniaAccountData.INTEGRATIONPLATFORM_ANDROID;
				} else if (canLoginIOS && checkJSONStatus(json, GalneniaAccountData.INTEGRATIONPLATFORM_IOS)){
					//IOS連携済みの場合IOS
					platformCode = GalneniaAccountData.INTEGRATIONPLATFORM_IOS;
				} else if (canLoginMaster) {
					//連携なしでもOK
					platformCode = GalneniaAccountData.INTEGRATIONPLATFORM_MASTER;
				} else {
					// マスター連携をしていないとアカウント作れないメッセージ
					return new IntegrationAuthResult(IntegrationAuthResultType.ERROR_CANNOT_OTHERLOGIN);
				}
				if (platformCode.equals(GalneniaAccountData.INTEGRATIONPLATFORM_ANDROID)
						|| platformCode.equals(GalneniaAccountData.INTEGRATIONPLATFORM_IOS)){
					JSONObject jsonObject = json.getJSONObject(platformCode);
					String platformToken = jsonObject.getString("token");
					int remainingTime = jsonObject.getInt("remaining_time");
					// A remaining_time of 0 or less still returns both tokens, but as
					// ERROR_NOTOKEN_TIME: an ios object with token "t" and time 0 gives that type
					// with platform token "t".
					if (remainingTime > 0) {
						authResultType = IntegrationAuthResultType.SUCCESS;
					} else {
						// トークンの有効期限が切れている
						authResultType = IntegrationAuthResultType.ERROR_NOTOKEN_TIME;
					}

					return new IntegrationAuthResult(authResultType, masterToken, platformCode, platformToken);
				} else {
					// マスターログインはマスターのトークンのみ
					authResultType = IntegrationAuthResultType.SUCCESS;
				}

				// Reached only for the master platform, so the platform token is null.
				return new IntegrationAuthResult(authResultType, masterToken, platformCode, null);
			}
		}

		// Reached for ERROR_NOACCOUNT and ERROR_BAN, which carry no tokens.
		return new IntegrationAuthResult(authResultType);
	}

	/**
	 * アソビモアカウントとFacebookのトークンの認証状態を確認
	 */
	public boolean checkIntegrationAuth(String facebookToken) {
		String url = integrationHost + CHECK_INTEGRATION_API;
		String body = "token=" + urlEncode(facebookToken) + "&auth_type_code=facebook&platform_code=android";

		// アクセスする
		JSONObject json = AuthUtil.httpPost(url, body);
		if (json == null) {
			return false;
		}

		// Facebookトークン認証しているか
		try {
			// Returns false when there is no reply, and when the reply's status is missing or not
			// a boolean.
			return json.getBoolean("status");
		}catch (JSONException e) {
		}
		return false;
	}
	/**
	 *  アソビモアカウントと連携しているか
	 */
	public IntegrationAuthResult getIntegrationAuth(String email, String password, boolean canLoginIOS) throws JSONException {
		String parameter = "account="+ urlEncode(email) + "&password=" + urlEncode(password) + "&auth_type_code=mail&version=1.0.0&platform_code=android";
		// canLoginMaster is false here, so an account linked to neither android nor an allowed ios
		// gets ERROR_CANNOT_OTHERLOGIN.
		return integrationAuth(integrationHost+integrationLoginAPI, parameter, canLoginIOS, false);
	}

	/**
	 * Facebookアクセストークンが連携しているかをAPIサーバに確認する
	 */
	public IntegrationAuthResult getIntegrationAuthWithFacebook(String facebookAccesstoken, String facebookAppId, boolean canLoginIOS, boolean canLoginMaster)  throws JSONException {
		String parameter = "auth_type_code=facebook&platform_code=android&access_token="+ urlEncode(facebookAccesstoken) + "&app_id=" + urlEncode(facebookAppId);
		return integrationAuth(integrationHost + integrationLoginAPI, parameter, canLoginIOS, canLoginMaster);
	}
	/**
	 * Facebookアクセストークンが連携しているかをAPIサーバに確認する　アソビモアカウント登録時に連携するため
	 */
	public IntegrationAuthResult getIntegrationAuthWithFacebookRegister(String facebookAccesstoken, String facebookAppId, String assobimoAccesstoken, String assobimoId, boolean canLoginIOS, boolean canLoginMaster)  throws JSONException {
		// Same request as getIntegrationAuthWithFacebook, plus galnenia_token and galnenia_id for
		// linking during registration.
		String parameter = "auth_type_code=facebook&platform_code=android&access_token="+ urlEncode(facebookAccesstoken) + "&app_id=" + urlEncode(facebookAppId) + "&galnenia_token=" + urlEncode(assobimoAccesstoken) + "&galnenia_id=" + urlEncode(assobimoId) ;
		return integrationAuth(integrationHost + integrationLoginAPI, parameter, canLoginIOS, canLoginMaster);
	}
	// 連携IDを取得
	public String getIntegrationId(String token) {
		String url = integrationHost + GET_INTEGRATIONID_API;
		// Unlike the other calls, platform_code here is facebook, not android.
		String parameter = "auth_type_code=facebook&token="+ urlEncode(token) + "&platform_code=facebook";
		// アクセスする
		JSONObject json = AuthUtil.httpPost(url, parameter);
		// Stays null when there is no reply or it has no integration_id.
		String id = null;
		if (json == null) {
			return id;
		}
		try {
			id = json.getString("integration_id");
		} catch (JSONException e) {
			GalneniaAccount.getInstance().DebugOutput("JsonError:getIntegrationId");
		}
		return id;
	}

	/**
	 * レガシーログインを行う
	 */
	public LegacyAuthResultType getlegacyAuth(String token, String platformCode) throws JSONException {
		String url = integrationHost + LEGACY_AUTH_API;
		String parameter = "token="+ urlEncode(token) + "&platform_code=" + urlEncode(platformCode);

		// アクセスする
		JSONObject json = AuthUtil.httpPost(url, parameter);
		if (json == null) {
			return LegacyAuthResultType.ERROR_NETWORK;
		}

		// Unknown codes fall through to ERROR_DEFAULT_10001, the same value as "10001": "20003"
		// gives ERROR_UNNECESSARY_20003, while "99999" gives ERROR_DEFAULT_10001.
		String resultCode = json.getString("result_code");
		if (resultCode.equals("00000")){
			return LegacyAuthResultType.SUCCESS;
		} else if (resultCode.equals("10001")) {
			return LegacyAuthResultType.ERROR_DEFAULT_10001;
		} else if (resultCode.equals("10002")) {
			return LegacyAuthResultType.ERROR_NOPARAM_10002;
		} else if (resultCode.equals("10003")) {
			return LegacyAuthResultType.ERROR_MASTERTOKEN_EXPIRATION_10003;
		} else if (resultCode.equals("20001")) {
			return LegacyAuthResultType.ERROR_NOUSER_20001;
		} else if (resultCode.equals("20002")) {
			return LegacyAuthResultType.ERROR_UPDATE_MISS_20002;
		} else if (resultCode.equals("20003")) {
			return LegacyAuthResultType.ERROR_UNNECESSARY_20003;
		}
		return LegacyAuthResultType.ERROR_DEFAULT_10001;
	}

	public boolean isMaintenance( boolean skipCheck) throws NetworkErrorException
	{
		// With skipCheck true, no request is made and the answer is false.
		if( !skipCheck )
		{
			// メンテナンスチェックする
			String retMes = AuthUtil.httpGet(integrationMaintenanceCheckHost);
			// The body must match one of these four strings exactly; any other text, even
			// {"status": true} with a single space, throws NetworkErrorException.
			if (retMes.equals("{\"status\":true}")|| retMes.equals("{status:true}")) {
				return true;
			} else if (retMes.equals("{\"status\":false}") || retMes.equals("{status:false}")) {
				// 何もしない（正常時）
			}else{
				throw new NetworkErrorException();
			}
		}
		return false;
	}

	// アカウント登録メール送信
	public RegisterResultType registrationPrepareMail(String email, String password, String assobimoId, String assobimoToken, String langCode) throws JSONException
	{
		String registerParameter = "mail_address=" + urlEncode(email) + "&password=" + urlEncode(password) + "&galnenia_id=" + urlEncode(assobimoId) + "&galnenia_token=" + urlEncode(assobimoToken) + "&platform_code=android&lang_code=" + urlEncode(langCode);

		// アクセスする
		JSONObject json = AuthUtil.httpPost(integrationHost+REGISTER_API, registerParameter);
		// NETWORK_ERROR is also the result for any result_code not listed below, for example
		// "30000".
		RegisterResultType ret = RegisterResultType.NETWORK_ERROR;
		if( json == null )
		{
			ret = RegisterResultType.NETWORK_ERROR;
		}else{
			// The logged result flag is read with getBoolean, so a reply without it throws before
			// result_code is read.
			AuthUtil.DebugOutput("registerAccount\u3000result:"+json.getBoolean("result"));
			String resultCode = json.getString("result_code");
			if( resultCode.equals("00000") )
			{
				ret = RegisterResultType.SUCCESS;
			}else if( resultCode.equals("10001") ){
				ret = RegisterResultType.ERROR_PARAM_10001;
			}else if( resultCode.equals("40001") ){
				ret = RegisterResultType.ERROR_REGISTERED_40001;
			}else if( resultCode.equals("40002")){
				ret = RegisterResultType.ERROR_SAME_ID_40002;
			}else if( resultCode.equals("40003")){
				ret = RegisterResultType.ERROR_MAIL_40003;
			}
		}
		return ret;
	}

	// アカウント情報変更登録メール送信
	public MailAccountReviseResultType requestMailAccountRevise(String assobimoId, String langCode, String new_mail_address, String mail_address, String password, String new_password, String platform_code) throws JSONException
	{
		// ERROR_MAIL is kept for any result_code not matched below, while a null reply returns
		// NETWORK_ERROR instead.
		MailAccountReviseResultType ret = MailAccountReviseResultType.ERROR_MAIL ;

		// The new address and password go in the after_ fields, and the current ones go in
		// mail_address and password.
		String registerParameter = "after_mail_address=" + urlEncode(new_mail_address) + "&after_password="+ urlEncode(new_password) +
				"&mail_address="+urlEncode(mail_address) + "&password=" + urlEncode(password) +
				"&galnenia_id=" + urlEncode(assobimoId) + "&platform_code="+ urlEncode(platform_code) + "&lang_code=" + urlEncode(langCode);

		// アクセスする
		JSONObject json = AuthUtil.httpPost(integrationHost+MAILACCOUNT_REVISE_API, registerParameter);
		if( json == null )
		{
			ret = MailAccountReviseResultType.NETWORK_ERROR;
			return ret;
		}

		String resultCode = json.getString("result_code");
		if (resultCode.equals("00000")) {
			ret = MailAccountReviseResultType.SUCCESS;
		} else if (resultCode.equals("10001")) {
			ret = MailAccountReviseResultType.ERROR_NOPARAM_10001;
		} else if (resultCode.equals("20001")) {
			ret = MailAccountReviseResultType.ERROR_NOACCOUNT_20001;
		} else if (resultCode.equals("20002")) {
			ret = MailAccountReviseResultType.ERROR_SENDMAIL_20002;
		} else if (resultCode.equals("40001")) {
			ret = MailAccountReviseResultType.ERROR_REGISTERED_40001;
		} else if (resultCode.equals("40002")) {
			ret = MailAccountReviseResultType.ERROR_SAME_ID_40002;
		} else if (resultCode.equals("40003")) {
			ret = MailAccountReviseResultType.ERROR_SENDMAIL4_40003;
		} else if (resultCode.equals("40004")) {
			ret = MailAccountReviseResultType.ERROR_NOASSOBIMOID_40004;
		} else if (resultCode.equals("40005")) {
			ret = MailAccountReviseResultType.ERROR_PASSWORD_40005;
		}
		AuthUtil.DebugOutput("updateMailaddress resultCode=" + resultCode);

		return ret;
	}

	// パスワード再発行
	public PasswordResetResultType requestPasswordReset(String mail, String langCode)  throws JSONException{
		// As in registrationPrepareMail, a result_code that is not matched, such as "10001",
		// leaves NETWORK_ERROR.
		PasswordResetResultType ret = PasswordResetResultType.NETWORK_ERROR;
		String parameter = "account=" + urlEncode(mail) + "&lang_code=" + urlEncode(langCode);
		JSONObject json = AuthUtil.httpPost(integrationHost+RESET_PASSWORD_API, parameter);
		if( json == null )
		{
			ret = PasswordResetResultType.NETWORK_ERROR;
		}else{
			String resultCode = json.getString("result_code");
			if (resultCode.equals("00000")) {
				ret = PasswordResetResultType.SUCCESS;
			} else if( resultCode.equals("20001")){
				ret = PasswordResetResultType.ERROR_MAILSERVERTIMEOUT_20001;
			}else if( resultCode.equals("20002")){
				ret = PasswordResetResultType.ERROR_NOACCOUNT_20002;
			}else if( resultCode.equals("40003")){
				ret = PasswordResetResultType.ERROR_MAIL_COUNT_40003;
			}

			AuthUtil.DebugOutput("requestPasswordReset ret = " + ret.toString());
		}
		return ret;
	}
	public void setTestServer(){
		// This affects only this instance, and only the requests made after the call.
		this.integrationHost = TEST_INTEGRATION_HOST;
		integrationMaintenanceCheckHost = MAINTENANCE_TEST_URL;
	}
}
