/*
 * Holds the signed-in account state. Each login method sets authState, authPlatform and the tokens
 * it receives, and logout resets every field to its declared default. getGalneniaId and
 * getGalneniaToken choose the mobile or master pair from authPlatform. isUseGetLegacyAuth reads
 * both state fields to decide whether legacy auth is needed.
 */
package com.galnenia.auth;

public class GalneniaAccountData {
	// ログインに成功した結果の状態
	public static final String AUTHSTATE_ACOUNT = "GalneniaAccount";	// アソビモアカウントでログインしている状態
	public static final String AUTHSTATE_MOBILE = "Mobile";			// アソビモモバイルでログインしている状態
	public static final String AUTHSTATE_FACEBOOK = "Facebook";		// Facebookでログインしている状態
	public static final String AUTHSTATE_NONE = "None";				// ログインしてない状態
	// ログインに成功した結果の種別(ios,androidの場合、マスター連携済みかを問わない)
	public static final String INTEGRATIONPLATFORM_ANDROID = "android";
	public static final String INTEGRATIONPLATFORM_IOS = "ios";
	public static final String INTEGRATIONPLATFORM_MASTER ="master";
	public static final String INTEGRATIONPLATFORM_NONE = "none";

	// アソビモアカウント
	public String mobileGalneniaId   = "";
	/**
	 * The mobile id and token are set by loginWithMobile, loginWithFacebookByMobile and
	 * loginWithAssobimoAccount, and the getters read them when the platform is android or ios.
	 */
	public String mobileGalneniaToken= "";

	// アソビモマスター
	public String masterId   		= "";	// アソビモマスターで発行したID
	public String masterToken		= "";	// アソビモマスターで発行したトークン

	// Facebook
	public String facebookAccesstoken = null;	// Facebookのアクセストークン
	public String facebookAppId = null;			// FacebookのアプリID

	public String authState		= AUTHSTATE_NONE;		// ログイン状態
	public String authPlatform	= INTEGRATIONPLATFORM_NONE;	// ログインした種別

	/**
	 * The android and ios platforms use the mobile id. Master and none use the master id.
	 * getGalneniaToken follows the same rule.
	 */
	public String getGalneniaId() {
		if (authPlatform.equals(INTEGRATIONPLATFORM_ANDROID)
			|| authPlatform.equals(INTEGRATIONPLATFORM_IOS)) {
			return mobileGalneniaId;
		} else {
			return masterId;
		}
	}

	public String getGalneniaToken() {
		if (authPlatform.equals(INTEGRATIONPLATFORM_ANDROID)
			|| authPlatform.equals(INTEGRATIONPLATFORM_IOS)) {
			return mobileGalneniaToken;
		} else {
			return masterToken;
		}
	}

	public boolean isErrorGalneniaId() {
		// Returns true for null or for 9 characters or fewer: "" and "123456789" give true, and a
		// 10-character id gives false.
		return (mobileGalneniaId == null || mobileGalneniaId.length() <= 9);
	}
	// レガシー認証を利用した処理のが必要か
	public boolean isUseGetLegacyAuth() {
		// After loginWithFacebookByMobile with "ios" this returns true. After loginWithMobile it
		// returns false because the state is Mobile, and after loginWithFacebookByMaster it
		// returns false because the platform is master.
		return (!authState.equals(AUTHSTATE_MOBILE)
			&& (authPlatform.equals(INTEGRATIONPLATFORM_ANDROID)
				|| authPlatform.equals(INTEGRATIONPLATFORM_IOS))) ;
	}

	public void loginWithAssobimoAccount(String token, String galneniaId, String facebookToken, String platform) {
		authState = AUTHSTATE_ACOUNT;
		mobileGalneniaToken = token;
		mobileGalneniaId = galneniaId;
		// The Facebook token goes into masterToken, so getGalneniaToken returns it only when the
		// given platform is neither android nor ios.
		this.masterToken = facebookToken;
		authPlatform = platform;
	}
	public void loginWithFacebookByMaster(String galneniaToken, String galneniaId) {
		authState = AUTHSTATE_FACEBOOK;
		masterToken = galneniaToken;
		masterId = galneniaId;
		authPlatform = INTEGRATIONPLATFORM_MASTER;
	}
	public void loginWithFacebookByMobile(String fbToken, String galneniaToken, String galneniaId, String platform) {
		authState = AUTHSTATE_FACEBOOK;
		// Here too the Facebook token is kept as masterToken, while the mobile pair carries the
		// account's own id and token.
		masterToken = fbToken;
		mobileGalneniaToken = galneniaToken;
		mobileGalneniaId = galneniaId;
		authPlatform = platform;
	}
	public void loginWithMobile(String token, String galneniaId) {
		authState = AUTHSTATE_MOBILE;
		mobileGalneniaToken = token;
		mobileGalneniaId = galneniaId;
		// Mobile login always records android as the platform, so the getters return the mobile id
		// and token.
		authPlatform = INTEGRATIONPLATFORM_ANDROID ;
	}
	public void logout() {
		mobileGalneniaId   = "";
		mobileGalneniaToken= "";
		masterId   		= "";
		masterToken		= "";
		authState		= AUTHSTATE_NONE;
		authPlatform	= INTEGRATIONPLATFORM_NONE;
		// The Facebook fields go back to null, not "", matching their declared defaults.
		facebookAccesstoken  = null;
		facebookAppId  = null;
	}
	public void setFacebookLoginParam(String accesstoken, String appId) {
		this.facebookAccesstoken = accesstoken;
		facebookAppId = appId;
	}
}
