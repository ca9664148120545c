/*
 * Static facade a game calls for platform login, Galnenia account auth, token refresh and
 * purchase; lifecycle calls are forwarded to ChinaSdkLapper. Login chains two steps: the platform
 * login yields a user id that becomes googleId, then execGalneniaAuth signs it and stores the
 * returned Galnenia id and token in static fields read by Purchase and the getters. Most outcomes
 * are delivered on the UI thread to an optional Java listener. When a String overload has set a
 * Unity object and method, the outcome also goes out once as a UnitySendMessage, after which both
 * names are cleared.
 */
package com.galnenia.chinasdk;

import android.app.Activity;
import android.util.Pair;
import android.widget.Toast;

import com.galnenia.chinasdk.task.GalneniaAuth;
import com.galnenia.chinasdk.task.ChinaPlatformAuth;
import com.galnenia.chinasdk.utils.ChinaSdkLapper;
import com.galnenia.chinasdk.utils.Constant;
import com.galnenia.chinasdk.utils.Debug;
import com.galnenia.chinasdk.utils.SdkUtil;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class ChinaGalneniaSdk {
	/**
	 * Set together with m_sGalneniaToken only when execGalneniaAuth succeeds; both stay null until
	 * then and nothing here clears them.
	 */
	static String m_sGalneniaID = null;
	static String m_sGalneniaToken = null;
	/**
	 * Starts empty, not null. Login sets it to distribute code + "_" + platform user id, e.g. "ch01"
	 * and "abc" give "ch01_abc". refreshToken reads it from here.
	 */
	static String googleId = "";
	/**
	 * Unity target for the next result, set by the String overloads of Purchase, login and
	 * refreshToken. Whichever callback fires first sends one message and nulls both fields. A
	 * later String overload call made before that replaces the target.
	 */
	static String m_sUnityObjectName = null;
	static String m_UnityCallbackFunc = null;

	/**
	 * Passes the ID and token stored by the last successful login; both are null before that.
	 * Errors and success are both routed back to the listener and, if set, to Unity.
	 */
	public static void Purchase(final Activity activity,
			final String szProductID, final String szProductName,
			final String szPrice, final String strServerID,
			final String charaName, boolean checkID,
			final PurchaseResultListener listener) {
		Debug.Log("platform Purchase start");
		// checkID is passed through unchanged, along with the stored Galnenia id and token and the
		// product and character details.
		new ChinaPlatformAuth().Purchase(activity, szProductID, szProductName, szPrice, m_sGalneniaID, m_sGalneniaToken, strServerID, charaName, checkID, new ChinaPlatformAuth.ResultListener(){
			@Override
			public void onError(final String info) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onError(info);
						}
						// Both names must be set. The message goes once, then the target is
						// cleared so that later calls made through a listener-only overload do not
						// also reach Unity.
						if(m_sUnityObjectName != null && m_UnityCallbackFunc != null){
							UnityPlayer.UnitySendMessage(m_sUnityObjectName, m_UnityCallbackFunc, info);
							m_sUnityObjectName = null;
							m_UnityCallbackFunc = null;
						}
						Toast.makeText(activity, "账户登陆失败:Login", Toast.LENGTH_SHORT).show();
					}
				});
			}
			@Override
			public void onSuccess(final String result) {
				Debug.Log("platform Purchase success:" + result);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onFinished(result);
						}
						if(m_sUnityObjectName != null && m_UnityCallbackFunc != null){
							UnityPlayer.UnitySendMessage(m_sUnityObjectName, m_UnityCallbackFunc, result);
							m_sUnityObjectName = null;
							m_UnityCallbackFunc = null;
						}
					}
				});
			}
			
		});
	}
	
	/**
	 * Unity entry point: it records the callback target, then passes a null listener, so the
	 * result reaches Unity only through UnitySendMessage.
	 */
	public static void Purchase(final Activity activity,
			final String szProductID, final String szProductName,
			final String szPrice, final String strServerID,
			final String charaName,boolean checkID,
			String strUnityObjectName, String strUnityCallbackFunc) {
		m_sUnityObjectName = strUnityObjectName;
		m_UnityCallbackFunc = strUnityCallbackFunc;
		Purchase(activity, szProductID, szProductName, szPrice, strServerID, charaName, checkID, null);
	}
	
	
	static void execGalneniaAuth(Activity activity, final LoginResultListener listener){
		// googleId is hashed with the key from Constant appended; for googleId "ch01_abc" the hash
		// input is "ch01_abc" followed by that key. googleId must already hold the value set by a
		// platform login.
		new GalneniaAuth().authcate(activity, googleId,
				SdkUtil.sha1(googleId + Constant.getAddSha1Key()),
				new GalneniaAuth.AuthcateListener() {
					@Override
					public void onGetGalneniaIdError() {
						// The listener, Unity message and Toast are all handled on the UI thread;
						// Toast needs a thread with a Looper.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.onError(LoginResultListener.LoginErrorType.GALNENIA_GETASOBIMOID);
								}
								if(m_sUnityObjectName != null && m_UnityCallbackFunc != null){
									UnityPlayer.UnitySendMessage(m_sUnityObjectName, m_UnityCallbackFunc, LoginResultListener.LoginErrorType.GALNENIA_GETASOBIMOID.toString());
									m_sUnityObjectName = null;
									m_UnityCallbackFunc = null;
								}
								Toast.makeText(activity, "账户登陆失败:GetId", Toast.LENGTH_SHORT).show();
							}
						});
					}
	
					@Override
					public void onGetTokenError() {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.onError(LoginResultListener.LoginErrorType.GALNENIA_GETTOKEN);
								}
								if(m_sUnityObjectName != null && m_UnityCallbackFunc != null){
									UnityPlayer.UnitySendMessage(m_sUnityObjectName, m_UnityCallbackFunc, LoginResultListener.LoginErrorType.GALNENIA_GETTOKEN.toString());
									m_sUnityObjectName = null;
									m_UnityCallbackFunc = null;
								}
								Toast.makeText(activity, "账户登陆失败:GetToken", Toast.LENGTH_SHORT).show();
							}
						});
					}
	
					@Override
					public void onSuccess(final String galneniaToken, final String galneniaId) {
						// Stored before the UI-thread hop, so getGalneniaID and getGalneniaToken
						// return the new values from this point on.
						m_sGalneniaID = galneniaId;
						m_sGalneniaToken = galneniaToken;
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.onLogin(galneniaToken, galneniaId);
								}
								
								if(m_sUnityObjectName != null && m_UnityCallbackFunc != null){
									// Unity gets the id first and then the token, the reverse of
									// onLogin's argument order: id "42" and token "t9" send
									// "42,t9".
									UnityPlayer.UnitySendMessage(m_sUnityObjectName, m_UnityCallbackFunc, galneniaId + "," + galneniaToken);
									m_sUnityObjectName = null;
									m_UnityCallbackFunc = null;
								}
							}
						});
					}
				});
	}
	
	public static void onCreate(Activity activity){
		// Logging stays off on this path.
		onCreate(activity, false);
	}
	
	public static void onCreate(Activity activity, String theChannelID, String szKey){
		onCreate(activity, false);
	}
	
	public static void onCreate(Activity activity, String theChannelID, String szKey, boolean bLogEnabled){
		onCreate(activity, bLogEnabled);
	}
	
	/**
	 * Every other onCreate overload ends here. Debug is configured before ChinaSdkLapper.onCreate,
	 * so Debug.Log calls from then on follow bLogEnabled.
	 */
	public static void onCreate(Activity activity, boolean bLogEnabled){
		Debug.SetDebug(bLogEnabled);
		ChinaSdkLapper.onCreate(activity);
	}
	public static void onDestroy(Activity activity){
		ChinaSdkLapper.onDestroy(activity);
	}
	
	public static void onPause(Activity activity){
		ChinaSdkLapper.onPause(activity);
	}
	
	public static void onRestart(Activity activity){
		ChinaSdkLapper.onRestart(activity);
	}
	
	public static void onResume(Activity activity){
		ChinaSdkLapper.onResume(activity);
	}
	
	public static void onStop(Activity activity){
		ChinaSdkLapper.onStop(activity);
	}
	
	public static void login(final Activity activity, final LoginResultListener listener) {
		// Defaults to no logo screen and goes straight to ChinaPlatformAuth.login.
		login(activity, listener, false);
	}
	
	/**
	 * With bShowLogo, the logo screen's login listener starts the chain; otherwise
	 * ChinaPlatformAuth.login does. Both reach resultListener.onSuccess, which then runs
	 * execGalneniaAuth.
	 */
	public static void login(final Activity activity, final LoginResultListener listener, boolean bShowLogo) {
		Debug.Log("platform login start " + (bShowLogo?"with ":"without ") + "LOGO");
		// Used only when bShowLogo is false.
		final ChinaPlatformAuth auth = new ChinaPlatformAuth();
		ChinaPlatformAuth.ResultListener resultListener = new ChinaPlatformAuth.ResultListener() {
			
			@Override
			public void onSuccess(String platformId) {
				Debug.Log("platform login success:" + platformId);
				// Must be assigned before execGalneniaAuth, which reads the static googleId rather
				// than a parameter.
				googleId = ChinaSdkLapper.getDistributeCode() + "_" + platformId;
				
				execGalneniaAuth(activity, listener);
			}
			
			@Override
			public void onError(final String error) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							// Reports PLATFORM_LOGINCHECK whatever the platform error text was;
							// the error string itself is dropped.
							listener.onError(LoginResultListener.LoginErrorType.PLATFORM_LOGINCHECK);
						}
						if(m_sUnityObjectName != null && m_UnityCallbackFunc != null){
							UnityPlayer.UnitySendMessage(m_sUnityObjectName, m_UnityCallbackFunc, LoginResultListener.LoginErrorType.PLATFORM_LOGINCHECK.toString());
							m_sUnityObjectName = null;
							m_UnityCallbackFunc = null;
						}
						Toast.makeText(activity, "账户登陆失败:LoginCheck", Toast.LENGTH_SHORT).show();
					}
				});
				
			}
		};
		
		if(bShowLogo){
			// Registered before startPFLogo, so it is in place when the logo screen starts; both
			// callbacks forward to resultListener unchanged.
			ChinaSdkLapper.setLoginListener(activity, new ChinaSdkLapper.PlatformListener() {
				@Override
				public void onSuccesed(String platformId) {
					resultListener.onSuccess(platformId);				
					}
				@Override
				public void onError(String error) {
					resultListener.onError(error);
					}
			});

			ChinaSdkLapper.startPFLogo(activity);
		}else{
			auth.login(activity, resultListener);
		}

	}
	
	/**
	 * Unity entry point: it sets the callback target and logs in without the logo screen and with
	 * no Java listener.
	 */
	public static void login(Activity activity, String strObjectName, String strUnityCallbackMethod) {
		m_sUnityObjectName = strObjectName;
		m_UnityCallbackFunc = strUnityCallbackMethod;
		login(activity, null);
	}

	public static void setAppData(ArrayList<Pair<String, String>> data){
		ChinaSdkLapper.setAppData(data);
	}
	
	public static void setGalneniaWebServerUrl(String url){
		ChinaSdkLapper.setGalneniaWebServerUrl(url);
	}

	public static void setDistributeCode(String code){
		ChinaSdkLapper.setDistributeCode(code);
	}
	
	/**
	 * Uses googleId from the last platform login. The new token goes to the listener and to Unity,
	 * but it is not stored, so getGalneniaToken keeps returning the old one.
	 */
	public static void refreshToken(final Activity activity, final RefreshResultListener listener) {
		// googleId starts as the empty string, so this catches a refresh before any platform
		// login. This error is delivered at once on the caller's thread, unlike the other
		// callbacks.
		if(googleId == null || googleId.length() == 0) {
			if (listener != null) {
				listener.onError(RefreshResultListener.RefreshErrorType.PLATFORM_NOLOGIN);
			}
			if(m_sUnityObjectName != null && m_UnityCallbackFunc != null){
				UnityPlayer.UnitySendMessage(m_sUnityObjectName, m_UnityCallbackFunc, RefreshResultListener.RefreshErrorType.PLATFORM_NOLOGIN.toString());
				m_sUnityObjectName = null;
				m_UnityCallbackFunc = null;
			}
			return;
		}
		// Signed the same way as in execGalneniaAuth, so the request carries the same googleId and
		// hash pair.
		new GalneniaAuth().getTokenHttp(activity, googleId,
				SdkUtil.sha1(googleId + Constant.getAddSha1Key()),
				new GalneniaAuth.GetTokenListener() {
					@Override
					public void onGetTokenError() {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.onError(RefreshResultListener.RefreshErrorType.GALNENIA_GETTOKEN);
								}
								if(m_sUnityObjectName != null && m_UnityCallbackFunc != null){
									UnityPlayer.UnitySendMessage(m_sUnityObjectName, m_UnityCallbackFunc, RefreshResultListener.RefreshErrorType.GALNENIA_GETTOKEN.toString());
									m_sUnityObjectName = null;
									m_UnityCallbackFunc = null;
								}
							}
						});
					}

					@Override
					public void onSuccess(final String galneniaToken) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.onSuccess(galneniaToken);
								}
								if(m_sUnityObjectName != null && m_UnityCallbackFunc != null){
									UnityPlayer.UnitySendMessage(m_sUnityObjectName, m_UnityCallbackFunc, galneniaToken);
									m_sUnityObjectName = null;
									m_UnityCallbackFunc = null;
								}
							}
						});
					}

				});

	}
	
	/**
	 * Unity entry point: the new token reaches Unity only through UnitySendMessage, because the
	 * listener is null.
	 */
	public static void refreshToken(Activity activity, String strUnityObjectName, String strUnityCallbackMethod) {
		m_sUnityObjectName = strUnityObjectName;
		m_UnityCallbackFunc = strUnityCallbackMethod;
		refreshToken(activity, null);
	}

	public static String getPlatformID(){
		return ChinaSdkLapper.getPlatformID();
	}
	
	public static String getPlatformToken(){
		return ChinaSdkLapper.getPlatformToken();
	}
	
	public static String getGalneniaToken(){
		return m_sGalneniaToken;
	}
	
	public static String getGalneniaID(){
		return m_sGalneniaID;
	}
	
	public static void submitExtendData(String userNickName, String userid, String szServerName, int nLevel, String szRoleName) {
	}

	public static String getVersion(Activity activity){
		return Constant.getVersion();
	}
}
