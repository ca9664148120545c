/*
 * Connects a game activity to an account server and to the WeChat and Alipay payment SDKs, keeping
 * all state in static fields. onCreate must run first, because every other path reads m_sGameId
 * and m_fIxvatraDir and the config starts out null. Register, login, password change and token
 * refresh each put the request fields in a JSON object, AES-encrypt it into a "data" field, and
 * post it with SdkHttpTask. Auth replies go through ParserAuthResponse, which stores the token on
 * disk and reports to the SdkActivity. WxPay and AliPay first refresh the token and install a
 * one-shot auth listener; when that listener fires through InformLoginSuccess, it asks the server
 * for an order and starts the SDK payment, with outcomes going to PayResult and the pay listener.
 */
package com.ixvatra.xiaoyouauthpaysdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.galnenia.chinasdk.utils.Debug;
import com.galnenia.chinasdk.utils.SdkHttpListener;
import com.galnenia.chinasdk.utils.SdkHttpTask;
import com.ixvatra.xiaoyouauthpaysdk.SdkActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so a process has one current session, at most one pending auth listener,
 * one pay listener, one in-flight HTTP task and one paying activity.
 */
public class IxvatraAuthPayUtils {

	// Game Info
	private static String				m_sGameId = "";
	/**
	 * Server user id taken from a successful auth reply; getWxOrder puts it in the order "attach"
	 * field and getAliOrderInfo puts it in the trade number.
	 */
	private static String				m_sIxvatraId = "";
	/**
	 * Session token, read from the token file by CheckLocalToken or set by ParserAuthResponse;
	 * UpdateToken sends it, and AutoLogin does nothing while it is empty.
	 */
	private static String				m_sIxvatraToken = "";
	/**
	 * Phone number of the latest login, register, password change or verification request; on a
	 * successful auth reply this value is written to the account and token files.
	 */
	private static String				m_sUserAccount = "";
	/**
	 * Null until LoadLocalConfig runs; the auto-login getter and setter treat null or an empty
	 * object as no config.
	 */
	private static JSONObject			m_Config;
	/**
	 * Directory for the token and account files, created in onCreate; the config file is kept
	 * directly in getFilesDir instead.
	 */
	private static File					m_fIxvatraDir = null;
	private static String				m_sWxAppId = "";

	// Interface
	public interface IxvatraListener{
		public void onError(String msg); 
	}

	public interface IxvatraAuthListener extends IxvatraListener{
		public void onSuccesed(String ixvatraId, String ixvatraToken);  
	}

	public interface IxvatraPayListener extends IxvatraListener{
		public void onSuccesed(String info);  
	}

	// WxPay
	private static IWXAPI				m_WXapi = null;
	/**
	 * One-shot: InformLoginSuccess and UserCancel clear it after calling it, and WxPay and AliPay
	 * replace it with their own listener before each token refresh.
	 */
	private static IxvatraAuthListener 	m_IxvatraAuthListener = null;
	/**
	 * UserCancel is the only method that clears it; the payment paths call it and keep it set.
	 */
	private static IxvatraPayListener 	m_IxvatraPayListener = null;

	/**
	 * Holds the request in flight; each new request overwrites it, and the callbacks reset it to
	 * null.
	 */
	private static SdkHttpTask 			m_SdkHttpTask = null;
	/**
	 * Set when a payment starts so that PayResult knows which activity to tell; PayResult clears
	 * it.
	 */
	private static SdkActivity			m_SdkActivity = null;

	/**
	 * Delivers a payment outcome once: after the first call clears m_SdkActivity, later calls for
	 * the same payment are ignored until a new payment sets it again.
	 */
	public static void PayResult(boolean success, String message){
		if(m_SdkActivity != null){
			if(success){
				m_SdkActivity.onPaySuccess(message);
			}
			else{
				m_SdkActivity.onPayFail(message);
			}
			m_SdkActivity = null;
		}
	}

	public static void setIxvatraAuthListener(IxvatraAuthListener listener){
		m_IxvatraAuthListener = listener;
	}

	public static void setIxvatraPayListener(IxvatraPayListener listener){
		m_IxvatraPayListener = listener;
	}

	/**
	 * Passes the stored id and token to the pending auth listener. The listener is cleared even
	 * when it is null, so each installed listener fires at most once; for WxPay and AliPay this
	 * call is what moves on to creating the order.
	 */
	public static void InformLoginSuccess(){
		if(m_IxvatraAuthListener!=null){
			Debug.Log("InformLoginSuccess");
			m_IxvatraAuthListener.onSuccesed(m_sIxvatraId, m_sIxvatraToken);
		}
		m_IxvatraAuthListener = null;
	}

	/**
	 * Sends the same message to both the auth listener and the pay listener, then clears both, so
	 * any pending token-refresh continuation is dropped.
	 */
	public static void UserCancel(String message){
		if(m_IxvatraAuthListener!=null){
			m_IxvatraAuthListener.onError(message);
		}
		m_IxvatraAuthListener = null;

		if(m_IxvatraPayListener!=null){
			m_IxvatraPayListener.onError(message);
		}
		m_IxvatraPayListener = null;
	}

	public static String getWxAppId(){
		return m_sWxAppId;
	}

	public static String getUserAccount(){
		return m_sUserAccount;
	}

	/**
	 * Changes the flag in memory only, and does nothing before a config is loaded; it reaches disk
	 * on the next SaveLocalConfig, which Login, NewRegister and ChangePassword run first.
	 */
	public static void ChangeConfigAutoLogin(boolean bIsAutoLogin){
		if(m_Config == null || m_Config.length() == 0){
			return;
		}		
		try {
			m_Config.put(XY_Constants.IXVATRA_GAME_CONFIG_AUTOLOGIN, bIsAutoLogin);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A missing key raises JSONException, which is caught, so the method returns false instead of
	 * failing.
	 */
	public static Boolean CheckConfigAutoLogin(){
		Boolean bIfAutoLogin = false;
		if(m_Config == null || m_Config.length() == 0){
			return bIfAutoLogin;
		}
		try {
			bIfAutoLogin = m_Config.getBoolean(XY_Constants.IXVATRA_GAME_CONFIG_AUTOLOGIN);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bIfAutoLogin;
	}

	/**
	 * Overwrites the config file with the current JSON and then reloads it, so m_Config ends up as
	 * what was parsed back from disk. An empty or null config is never written.
	 */
	private static void SaveLocalConfig(Activity activity){
		if(m_Config==null || m_Config.length() == 0){
			return;
		}
		File dir = activity.getFilesDir();
		File file = new File(dir, XY_Constants.IXVATRA_GAME_CONFIG_FILE);
		Debug.Log("SaveLocalConfig: " + dir.getPath() + XY_Constants.IXVATRA_GAME_CONFIG_FILE);

		Debug.Log("SaveLocalConfig: " + m_Config.toString());
		FileOutputStream outputStream = null;
		try{
			outputStream = new FileOutputStream(file);
		}catch(Exception e){
			Debug.Log("SaveLocalConfig: Save Config Failed = " + dir.getPath() + XY_Constants.IXVATRA_GAME_CONFIG_FILE);
		}

		if(outputStream != null){
			try{
				outputStream.write(m_Config.toString().getBytes());
				outputStream.flush();
			}catch(Exception e){
				Debug.Log("SaveLocalConfig: Save Config Failed = " + dir.getPath() + XY_Constants.IXVATRA_GAME_CONFIG_FILE);
			}finally{
				try{
					outputStream.close();
				}catch(Exception e){
					Debug.Log("SaveLocalConfig: close Config Failed = " + dir.getPath() + XY_Constants.IXVATRA_GAME_CONFIG_FILE);
				}
			}
		}
		// If the write failed, this reload reads whatever file is already there, or creates a
		// default config if there is none.
		LoadLocalConfig(activity);
	}

	/**
	 * Joins the file's lines without newlines, which JSON parsing tolerates. A missing or
	 * unreadable file leaves the data empty, and that leads to a fresh config with auto-login set
	 * to true, so on first run auto-login is on.
	 */
	private static void LoadLocalConfig(Activity activity){
		File dir = activity.getFilesDir();
		File file = new File(dir, XY_Constants.IXVATRA_GAME_CONFIG_FILE);
		Debug.Log("LoadLocalConfig: " + dir.getPath() + XY_Constants.IXVATRA_GAME_CONFIG_FILE);
		// Read config file
		StringBuilder data = new StringBuilder();
		BufferedReader bufferedReader = null;
		try{
			bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
			String str = null;
			while((str = bufferedReader.readLine()) != null) {  
				data.append(str);
			}
		}catch(Exception e){
			Debug.Log("LoadLocalConfig: Read Config Failed = " + dir.getPath() + XY_Constants.IXVATRA_GAME_CONFIG_FILE);
		}finally{
			if(bufferedReader != null){
				try{
					bufferedReader.close();
				}catch(Exception e){}
			}
		}

		// Set Config
		Debug.Log("LoadLocalConfig: data = " + data);
		try {
			// A file with content that is not valid JSON throws JSONException here; it is caught
			// and m_Config keeps its previous value.
			if(data.length() > 0){
				m_Config = new JSONObject(data.toString());
				Debug.Log("LoadLocalConfig: Config = " + m_Config.toString());
			}
			else{
				Debug.Log("LoadLocalConfig: New Config");
				m_Config = new JSONObject();
				m_Config.put(XY_Constants.IXVATRA_GAME_CONFIG_AUTOLOGIN, true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Splits the file content at the first comma into the account and the token. For example,
	 * "user1,tok,x" gives the account "user1" and the token "tok,x". With no comma, or with an
	 * empty or missing file, indexOf returns -1, substring throws, the file is deleted, and the
	 * fields keep their old values.
	 */
	private static void CheckLocalToken(){
		Debug.Log("CheckLocalToken");
		File file = new File(m_fIxvatraDir, XY_Constants.IXVATRA_TOKEN_FILE);
		StringBuilder data = new StringBuilder();
		BufferedReader bufferedReader = null;
		try{
			bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
			String str = null;
			while((str = bufferedReader.readLine()) != null) {  
				data.append(str);
			}
		}catch(Exception e){
		}finally{
			if(bufferedReader != null){
				try{
					bufferedReader.close();
				}catch(Exception e){

				}
			}
		}

		// File format: account,token
		try{
			m_sUserAccount = data.toString().substring(0, data.toString().indexOf(","));
			m_sIxvatraToken = data.toString().substring(data.toString().indexOf(",")+1);
		}catch(Exception e){
			Debug.Log("CheckLocalToken Read File Fail, delete file: " + file.getPath());
			file.delete();
		}
	}

	/**
	 * Overwrites the token file with "account,token"; byte 0x2c is the comma that CheckLocalToken
	 * splits on. Write errors are swallowed.
	 */
	private static void WriteLocalToken(String sUserName, String sToken){
		Debug.Log("WriteLocalToken Account = " + sUserName);
		
		File file = new File(m_fIxvatraDir, XY_Constants.IXVATRA_TOKEN_FILE);
		FileOutputStream outputStream = null;
		try{
			outputStream = new FileOutputStream(file);
			outputStream.write(sUserName.getBytes());
			outputStream.write(0x2c);
			outputStream.write(sToken.getBytes());
			outputStream.flush();
		}catch(Exception e){
			
		}finally{
			if(outputStream != null){
				try{
					outputStream.close();
				}catch(Exception e){
					
				}	
			}		
		}
	}
	
	/**
	 * Appends "name," to the account file unless the name is null, empty or already listed, so the
	 * list never holds the same account twice.
	 */
	public static void AddLocalAccount(String sUserName){
		if(sUserName==null || sUserName.equals("")){
			return;
		}
		
		Debug.Log("AddLocalAccount Acoount = " + sUserName);
		ArrayList<String> savedAccounts = CheckLocalAccount();
		if(savedAccounts.contains(sUserName)){
			return;
		}

		File file = new File(m_fIxvatraDir, XY_Constants.IXVATRA_ACCOUNT_FILE);
		FileOutputStream outputStream = null;
		try{
			outputStream = new FileOutputStream(file, true);
			outputStream.write(sUserName.getBytes());
			outputStream.write(0x2c);
			outputStream.flush();
		}catch(Exception e){
			
		}finally{
			if(outputStream != null){
				try{
					outputStream.close();
				}catch(Exception e){
					
				}	
			}		
		}
	}
	
	/**
	 * Reads the comma-terminated list, for example "a,b," becomes [a, b]. Text after the last
	 * comma is not returned, and the loop stops at a comma in position 0, so entries after an
	 * empty entry are not returned either. A missing file gives an empty list.
	 */
	public static ArrayList<String> CheckLocalAccount(){
		ArrayList<String> data = new ArrayList<String>();
		Debug.Log("CheckLocalAccount");
		File file = new File(m_fIxvatraDir, XY_Constants.IXVATRA_ACCOUNT_FILE);
		StringBuilder strBuilder = new StringBuilder();
		BufferedReader bufferedReader = null;
		try{
			bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
			String str = null;
			while((str = bufferedReader.readLine()) != null) {  
				strBuilder.append(str);
			}
		}catch(Exception e){
		}finally{
			if(bufferedReader != null){
				try{
					bufferedReader.close();
				}catch(Exception e){

				}
			}
		}
		
		// Accounts are stored comma-terminated
		int indexAccount = strBuilder.indexOf(",");
		while (indexAccount > 0) { 
			String sAccount = strBuilder.substring(0, indexAccount);
			data.add(sAccount);
			strBuilder = strBuilder.delete(0, indexAccount + 1);
			indexAccount = strBuilder.indexOf(",");
	    }
		return data;
	}
	
	private static String GetDeviceId(Activity activity){
		Debug.Log("GetDeviceId");
		// Uses the platform's ANDROID_ID as the device id sent with login, register and token
		// refresh.
		String sAndroidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID); 
		Debug.Log("GetAndroidId = " + sAndroidId);
		return sAndroidId;
	}
	
	/**
	 * On "SUCCESS" it decrypts "data", stores userid and token, saves the account and token files,
	 * and tells the SdkActivity. On "FAIL" it passes the server's errcode to onError. Any other
	 * result does nothing. Malformed JSON or an empty reply gives the local code "106".
	 */
	private static void ParserAuthResponse(Activity activity, String strAction, String response){
		Debug.Log("ParserAuthResponse =" + response);

		if(response != null && response.length()!=0){
			try {
				JSONObject jsonRet = new JSONObject(response);
				String sResult = jsonRet.getString("result");
				Debug.Log("ParserAuthResponse =" + sResult);
				if(sResult.equals("SUCCESS")){
					String strData = "";						
					// If decryption throws, strData stays "", and new JSONObject("") then throws
					// JSONException, which ends in error "106".
					try {
						strData = CryptAES.AES_Decrypt(XY_Constants.IXVATRA_ENCRYPTION_KEY, jsonRet.getString("data"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					JSONObject jsonData = new JSONObject(strData);
					m_sIxvatraId = jsonData.getString("userid");
					m_sIxvatraToken = jsonData.getString("token");
			    	// During an auto-login this is the account read by CheckLocalToken; after
			    	// login or register it is the phone number that was just submitted.
			    	AddLocalAccount(m_sUserAccount);
					WriteLocalToken(m_sUserAccount, m_sIxvatraToken);
					
					// The casts are inside try, so if the activity is not an SdkActivity, the
					// ClassCastException is caught after the token has already been saved; for the
					// "Update" action only onLoginSuccess is called.
					try{
						if(strAction == "Login"){
							((SdkActivity)activity).sendMessageToUnity("Login", m_sIxvatraId);
						}
						if(strAction == "Register"){
							((SdkActivity)activity).sendMessageToUnity("Register", m_sIxvatraId);
						}		
						((SdkActivity)activity).onLoginSuccess(m_sIxvatraId);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
		    	else if(sResult.equals("FAIL")){
		    		onError(activity, jsonRet.getString("errcode"));
		    		Debug.Log("ParserAuthResponse onResponse ErrorCode =" + jsonRet.getString("errcode"));
		    	}
		    } catch (JSONException e) {
		    	e.printStackTrace();
		    	onError(activity, "106");
		    }
		}
		else{
			Debug.Log("ParserAuthResponse null");
			onError(activity, "106");
		}
	}
	
	/**
	 * Must be called before any other method. It sets the game id and data directory, loads the
	 * config, and registers the WeChat app id with a new IWXAPI instance.
	 */
	public static void onCreate(Activity activity, final String sGameId, final String sWxAppId){
		Debug.Log("onCreate");

		m_sGameId = sGameId;
		// The constant is added to the path string directly, not through the File(parent, child)
		// constructor.
		m_fIxvatraDir = new File(activity.getFilesDir().getAbsolutePath() + XY_Constants.IXVATRA_PATH);
		Debug.Log("onCreate: m_fIxvatraDir = " + m_fIxvatraDir.getPath());
		if(!m_fIxvatraDir.exists()){
			boolean bMake = m_fIxvatraDir.mkdirs();
			Debug.Log("onCreate: mkdir = " + bMake);
		}
		LoadLocalConfig(activity);
		m_sWxAppId = sWxAppId;
		m_WXapi = WXAPIFactory.createWXAPI(activity, m_sWxAppId);
		boolean bRegistered = m_WXapi.registerApp(m_sWxAppId);
		Debug.Log("WXapi: registerApp result = " + bRegistered);
		Debug.Log("WXapi: registerApp = " + m_sWxAppId);		
	}

	/**
	 * Precondition: the phone number must parse as a long and m_sGameId as an int. Only
	 * JSONException is caught, so a NumberFormatException reaches the caller before any request is
	 * sent.
	 */
	public static void NewRegister(final Activity activity, final String sMobilePhoneNumber, final String sPassword, final String sCode)
	{
		Debug.Log("NewRegister");
		SaveLocalConfig(activity);
		// Set before sending so that ParserAuthResponse saves this number as the account on
		// success.
		m_sUserAccount = sMobilePhoneNumber;
		final String url = XY_Constants.IXVATRA_SERVER_URL + XY_Constants.IXVATRA_SERVER_API_REGISTER;
		JSONObject jsParams = new JSONObject();
		JSONObject jsData = new JSONObject();
		try {
			jsData.put("mobilephone", Long.parseLong(sMobilePhoneNumber));
			jsData.put("userpwd", sPassword);
			jsData.put("deviceid", GetDeviceId(activity));
			jsData.put("verifycode", sCode);
			
			jsParams.put("gameid", Integer.parseInt(m_sGameId));
			String sEncryption = CryptAES.AES_Encrypt(XY_Constants.IXVATRA_ENCRYPTION_KEY, jsData.toString());
			Debug.Log("NewRegister sEncryption = " + sEncryption);
			jsParams.put("data", sEncryption);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Debug.Log("NewRegister postParams = " + jsParams);
		Debug.Log("NewRegister url = " + url);
		m_SdkHttpTask = new SdkHttpTask(activity);
		m_SdkHttpTask.doPost(new SdkHttpListener()
		{
			@Override
			public void onResponse(String response){
				Debug.Log("NewRegister onResponse=" + response);
				ParserAuthResponse(activity, "Register", response);
				m_SdkHttpTask = null;
			}

			@Override
			public void onCancelled(){
				m_SdkHttpTask = null;
			}
		}, jsParams, url);
	}

	/**
	 * Same encrypted request format as registration, but without a device id. A successful reply
	 * is not treated as a login by itself; it chains into Login with the new password.
	 */
	public static void ChangePassword(final Activity activity, final String sMobilePhoneNumber, final String sPassword, final String sCode)
	{
		Debug.Log("ChangePassword");
		SaveLocalConfig(activity);
		m_sUserAccount = sMobilePhoneNumber;
		final String url = XY_Constants.IXVATRA_SERVER_URL + XY_Constants.IXVATRA_SERVER_API_CHANGE_PASSWORD;
		JSONObject jsParams = new JSONObject();
		JSONObject jsData = new JSONObject();
		try {
			jsData.put("mobilephone", Long.parseLong(sMobilePhoneNumber));
			jsData.put("userpwd", sPassword);
			jsData.put("verifycode", sCode);
			
			jsParams.put("gameid", Integer.parseInt(m_sGameId));
			String sEncryption = CryptAES.AES_Encrypt(XY_Constants.IXVATRA_ENCRYPTION_KEY, jsData.toString());
			Debug.Log("ChangePassword sEncryption = " + sEncryption);
			jsParams.put("data", sEncryption);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Debug.Log("ChangePassword postParams = " + jsParams);
		Debug.Log("ChangePassword url = " + url);
		m_SdkHttpTask = new SdkHttpTask(activity);
		m_SdkHttpTask.doPost(new SdkHttpListener()
		{
			@Override
			public void onResponse(String response){
				Debug.Log("ChangePassword onResponse=" + response);
				if(response != null && (!response.equals(""))){
					try {
						JSONObject jsonRet = new JSONObject(response);
						String sResult = jsonRet.getString("result");
						Debug.Log("ChangePassword =" + sResult);
						if(sResult.equals("SUCCESS")){
							Debug.Log("ChangePassword Success");
							// A successful login arrives later through Login's own
							// ParserAuthResponse, which reports to the activity.
							Login(activity, sMobilePhoneNumber, sPassword);
						}
						else if(sResult.equals("FAIL")){
				    		onError(activity,jsonRet.getString("errcode"));
				    		Debug.Log("ChangePassword onResponse ErrorCode =" + jsonRet.getString("errcode"));
				    	}
				    } catch (JSONException e) {
				    	e.printStackTrace();
				    	onError(activity, "106");
				    }
					m_SdkHttpTask = null;
				}
				else{
					Debug.Log("ChangePassword null");
					onError(activity, "106");
				}
			}

			@Override
			public void onCancelled(){
				m_SdkHttpTask = null;
			}
		}, jsParams, url);
	}

	/**
	 * Sends the phone number, password and device id. The reply is handled as the "Login" action,
	 * so on success the activity receives both sendMessageToUnity("Login", id) and onLoginSuccess.
	 */
	public static void Login(final Activity activity, final String sMobilePhoneNumber, final String sPassword)
	{
		SaveLocalConfig(activity);
		m_sUserAccount = sMobilePhoneNumber;
		final String url = XY_Constants.IXVATRA_SERVER_URL + XY_Constants.IXVATRA_SERVER_API_LOGIN;
		JSONObject jsParams = new JSONObject();
		JSONObject jsData = new JSONObject();
		try {
			jsData.put("mobilephone", Long.parseLong(sMobilePhoneNumber));
			jsData.put("userpwd", sPassword);
			jsData.put("deviceid", GetDeviceId(activity));
			
			jsParams.put("gameid", Integer.parseInt(m_sGameId));
			jsParams.put("data", CryptAES.AES_Encrypt(XY_Constants.IXVATRA_ENCRYPTION_KEY, jsData.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Debug.Log("Login postParams = " + jsParams);
		m_SdkHttpTask = new SdkHttpTask(activity);
		m_SdkHttpTask.doPost(new SdkHttpListener()
		{
			@Override
			public void onResponse(String response){
				Debug.Log("Login onResponse=" + response);				
				ParserAuthResponse(activity, "Login", response);
				m_SdkHttpTask = null;
			}

			@Override
			public void onCancelled(){
				m_SdkHttpTask = null;
			}
		}, jsParams, url);
	}
	
	/**
	 * Posts the current token and device id to the validate endpoint and hands the reply to
	 * ParserAuthResponse with the caller's action: "Login" for auto-login and "Update" for the
	 * payment paths.
	 */
	private static void UpdateToken(final Activity activity, final String strAction){
		Debug.Log("UpdateToken");
		final String url = XY_Constants.IXVATRA_SERVER_URL + XY_Constants.IXVATRA_SERVER_API_VALIDATE;
		JSONObject jsParams = new JSONObject();
		JSONObject jsData = new JSONObject();
		try {
			jsData.put("token", m_sIxvatraToken);
			jsData.put("deviceid", GetDeviceId(activity));
			
			String sEncryption = CryptAES.AES_Encrypt(XY_Constants.IXVATRA_ENCRYPTION_KEY, jsData.toString());
			jsParams.put("gameid", Integer.parseInt(m_sGameId));
			jsParams.put("data", sEncryption);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Debug.Log("UpdateToken postParams = " + jsParams);
		Debug.Log("UpdateToken url = " + url);
		m_SdkHttpTask = new SdkHttpTask(activity);
		m_SdkHttpTask.doPost(new SdkHttpListener()
		{
			@Override
			public void onResponse(String response){
				Debug.Log("UpdateToken onResponse=" + response);
				ParserAuthResponse(activity, strAction, response);
				m_SdkHttpTask = null;
			}

			@Override
			public void onCancelled(){
				m_SdkHttpTask = null;
			}
		}, jsParams, url);
	}

	/**
	 * Only success is reported through onGetVerification(true). A "FAIL" reply, bad JSON or an
	 * empty reply go through onError instead, never through onGetVerification(false).
	 */
	public static void GetVerification(final Activity activity, final String sMobilePhoneNumber)
	{
		Debug.Log("GetVerification");
		m_sUserAccount = sMobilePhoneNumber;
		final String url = XY_Constants.IXVATRA_SERVER_URL + XY_Constants.IXVATRA_SERVER_API_GET_VERIFICATION;
		JSONObject jsParams = new JSONObject();
		JSONObject jsData = new JSONObject();
		try {
			jsData.put("mobilephone", Long.parseLong(sMobilePhoneNumber));
			Debug.Log("GetVerification encodeParams = " + jsData);
			
			jsParams.put("gameid", Integer.parseInt(m_sGameId));
			jsParams.put("data", CryptAES.AES_Encrypt(XY_Constants.IXVATRA_ENCRYPTION_KEY, jsData.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Debug.Log("GetVerification postParams = " + jsParams);
		m_SdkHttpTask = new SdkHttpTask(activity);
		m_SdkHttpTask.doPost(new SdkHttpListener()
		{
			@Override
			public void onResponse(String response){
				Debug.Log("GetVerification onResponse=" + response);
				if(response != null && (!response.equals(""))){
					try {
						JSONObject jsonRet = new JSONObject(response);
						String sResult = jsonRet.getString("result");
						Debug.Log("GetVerification =" + sResult);
						if(sResult.equals("SUCCESS")){
							try {
								((SdkActivity)activity).onGetVerification(true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
				    	else if(sResult.equals("FAIL")){
				    		onError(activity, jsonRet.getString("errcode"));
				    		Debug.Log("GetVerification onResponse ErrorCode =" + jsonRet.getString("errcode"));
				    	}
				    } catch (JSONException e) {
				    	e.printStackTrace();
				    	onError(activity, "106");
				    }
					m_SdkHttpTask = null;
				}
				else{
					Debug.Log("GetVerification null");
					onError(activity, "106");
				}
			}

			@Override
			public void onCancelled(){
				m_SdkHttpTask = null;
			}
		}, jsParams, url);
	}

	/**
	 * Returns true once a refresh request has been sent, not when login has succeeded; the outcome
	 * arrives later through ParserAuthResponse. It returns false when auto-login is off or no
	 * stored token was found.
	 */
	public static boolean AutoLogin(Activity activity)
	{
		if(CheckConfigAutoLogin()){// Check auto login config
			// Load Token
			CheckLocalToken();
			// Auto Login
			if(m_sIxvatraToken.length()>0){
				UpdateToken(activity, "Login");
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Server error codes are passed through unchanged, and "106" is the local code for an empty or
	 * unparseable reply. A cast failure is only printed.
	 */
	private static void onError(Activity activity, String sError){
		Debug.Log("onError =" + sError);
		
		try{
			((SdkActivity)activity).onError(sError);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks the server to create a WeChat order. For example, game "7", user "42" and body "gem"
	 * give the attach value "gameid:7|userid:42|pid:gem". The amount is sent as the caller's
	 * string.
	 */
	private static void getWxOrder( final Activity activity,  String sWxOrderId, 
			 String sWxBody, String sWxDetail, final String sWxAmount){
		String url = XY_Constants.IXVATRA_SERVER_URL + XY_Constants.IXVATRA_SERVER_API_WX_ORDER;
		JSONObject jsParams = new JSONObject();
		try {

			jsParams.put("appid", m_sWxAppId);
			jsParams.put("out_trade_no", sWxOrderId);
			jsParams.put("body", sWxBody);
			jsParams.put("detail", sWxDetail);
			jsParams.put("total_fee", sWxAmount);
			jsParams.put("attach", "gameid:" + m_sGameId + "|userid:" + m_sIxvatraId + "|pid:" + sWxBody);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Debug.Log("WxPay: url = " + url);
		Debug.Log("WxPay: postParams = " + jsParams);

		m_SdkHttpTask = new SdkHttpTask(activity);
		m_SdkHttpTask.doPost(new SdkHttpListener()
		{
			@Override
			public void onResponse(String response){
				Debug.Log("getWxOrder onResponse=" + response);
				WxPayTask(activity, response);
				m_SdkHttpTask = null;
			}

			@Override
			public void onCancelled(){
				m_SdkHttpTask = null;
				// A cancelled order request counts as a failed payment for both the activity and
				// the pay listener.
				PayResult(false, "OnCancel");
				if(m_IxvatraPayListener!=null)
					m_IxvatraPayListener.onError("Wx Unified Order failed");
			}
		}, jsParams, url);
	}
	
	/**
	 * Treats a reply without "retcode" as the prepay fields needed for a PayReq and hands it to
	 * WeChat. Success is not reported in this method; every failure branch calls PayResult(false)
	 * and the pay listener.
	 */
	private static void WxPayTask(final Activity activity, String response){
		
		try{
			m_SdkActivity = (SdkActivity) activity;
		}catch(Exception e){
			Debug.Log("WxPayTask: activity casting failed");
			e.printStackTrace();
		}

		Debug.Log("WxPayTask");
		if(m_WXapi!=null){
			try{
				if (response != null && response.length() > 0) {
					
					JSONObject json = new JSONObject(response);
					// A "retcode" key marks an error reply whose "retmsg" is shown in a toast.
					if(null != json && !json.has("retcode") ){					
						// Wx Unified Order										
						PayReq req = new PayReq();
						req.appId = json.getString("appid");
						req.partnerId = json.getString("partnerid");
						req.prepayId = json.getString("prepayid");
						req.nonceStr = json.getString("noncestr");
						req.timeStamp = json.getString("timestamp");
						req.packageValue = json.getString("package");
						req.sign = json.getString("sign");
						Toast.makeText(activity, "正常调起支付", Toast.LENGTH_LONG).show();
						// The app id is registered again before sendReq; registerApp was also
						// called in onCreate.
						m_WXapi.registerApp(m_sWxAppId);
						m_WXapi.sendReq(req);							
					}else{
						Debug.Log("WxPayTask: sendReq = 返回错误" + json.getString("retmsg"));
						Toast.makeText(activity, "返回错误"+json.getString("retmsg"), Toast.LENGTH_LONG).show();
						PayResult(false, "Wx Unified Order failed");
						if(m_IxvatraPayListener!=null)
							m_IxvatraPayListener.onError("Wx Unified Order failed");
					}			
				}else {
					Debug.Log("WxPayTask: sendReq = 服务器请求错误");
					Toast.makeText(activity, "服务器请求错误", Toast.LENGTH_LONG).show();
					PayResult(false, "服务器请求错误");
					if(m_IxvatraPayListener!=null)
						m_IxvatraPayListener.onError("Wx Unified Order failed");
				}
				
			}catch(Exception e){
				Debug.Log("WxPayTask: sendReq = 异常：" + e.getMessage());
				Toast.makeText(activity, "异常："+e.getMessage(), Toast.LENGTH_LONG).show();
				PayResult(false, "异常："+e.getMessage());
				if(m_IxvatraPayListener!=null)
					m_IxvatraPayListener.onError("Wx Unified Order failed");
			}
		}
	}
	
	/**
	 * Replaces any pending auth listener with one that continues to getWxOrder on success, or
	 * fails the payment on error, then refreshes the token under the "Update" action.
	 */
	public static void WxPay(final Activity activity, final String sWxOrderId, final String sWxBody, 
			final String sWxDetail, final String sAmount){
		Debug.Log("WxPay");

		m_IxvatraAuthListener = new IxvatraAuthListener()
		{
			@Override
			public void onError(String msg){
				PayResult(false, "Update Token Failed");
				if(m_IxvatraPayListener!=null)
					m_IxvatraPayListener.onError("Update Token Failed");
			}

			@Override
			public void onSuccesed(String ixvatraId, String ixvatraToken){
				getWxOrder(activity, sWxOrderId, sWxBody, sWxDetail, sAmount);
			}
		};
		// Update Token
		UpdateToken(activity, "Update");
	}
	
	/**
	 * URL-encodes the server signature and appends it to the order string. For example, order
	 * a="1" with signature x becomes a="1"&sign="x"&sign_type="RSA". PayTask.pay then runs on a
	 * new thread, and its result reaches m_Handler on the main looper.
	 */
	private static void AliPayTask( final Activity activity, final String sInfo, final String sSign){
		try{
			m_SdkActivity = (SdkActivity) activity;
		}catch(Exception e){
			Debug.Log("AliPayTask: activity casting failed");
			e.printStackTrace();
		}
		String sign = "";
		try {
			sign = URLEncoder.encode(sSign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// If encoding fails, sign stays "" and the payment is still sent with an empty signature.
		final String payInfo = sInfo + "&sign=\"" + sign + "\"&"
				+ "sign_type=\"RSA\"";
		Debug.Log("AliPayTask: payInfo = " + payInfo);
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activity);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);
				Debug.Log("AliPayTask: result = " + result);
				Message msg = new Message();
				msg.what = XY_Constants.IXVATRA_ALI_SDK_PAY_FLAG;
				msg.obj = result;
				m_Handler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	/**
	 * Builds the Alipay order fields and sends them to the server for signing. The trade number
	 * joins the game id, user id, body and order id with dashes, for example "7-42-gem-1001".
	 */
	private static void getAliOrderInfo( final Activity activity, String sAliOrderId, 
			String sAliBody, String sAliDetail, String sAliAmount){
		Debug.Log("getAliOrderInfo");
		// 1. add sign fields
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("partner", XY_Constants.IXVATRA_ALI_PARTNER));
		params.add(new BasicNameValuePair("seller_id", XY_Constants.IXVATRA_ALI_SELLER));
		
		String out_trade_no = m_sGameId + "-" + m_sIxvatraId + "-" + sAliBody + "-" + sAliOrderId;
		
		params.add(new BasicNameValuePair("out_trade_no", out_trade_no));
		params.add(new BasicNameValuePair("subject", sAliBody));
		params.add(new BasicNameValuePair("body", sAliDetail));
		params.add(new BasicNameValuePair("total_fee", sAliAmount));
		params.add(new BasicNameValuePair("notify_url", XY_Constants.IXVATRA_ALI_NOTIFY_URL));
		
		params.add(new BasicNameValuePair("service", "mobile.securitypay.pay"));
		params.add(new BasicNameValuePair("payment_type", "1"));
		params.add(new BasicNameValuePair("_input_charset", "utf-8"));
		params.add(new BasicNameValuePair("it_b_pay", "30m")); 
		
		// 2. convert to json format
		Collections.sort(params, new Comparator<NameValuePair>() {
			@Override
			public int compare(NameValuePair lhs, NameValuePair rhs) {

				return lhs.getName().compareTo(rhs.getName());
			}
		});

		String orderInfo = "";
		JSONObject jsParams = new JSONObject();
		try {
			for (int i = 0; i < params.size(); i++) {
				jsParams.put(params.get(i).getName(), params.get(i).getValue());
				   // Each value is wrapped in double quotes, with "&" between pairs and none after
				   // the last pair.
				   orderInfo += params.get(i).getName() + "=" + "\""
					+ params.get(i).getValue() + (i < params.size() - 1 ? "\"&" : "\"");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String url = XY_Constants.IXVATRA_SERVER_URL + XY_Constants.IXVATRA_SERVER_API_ALI_SIGN;
		Debug.Log("getAliOrderInfo: orderInfo = " + orderInfo);
		Debug.Log("getAliOrderInfo: url = " + url);
		Debug.Log("getAliOrderInfo: postParams = " + jsParams);

		m_SdkHttpTask = new SdkHttpTask(activity);
		final String AliOrderInfo = orderInfo;
		m_SdkHttpTask.doPost(new SdkHttpListener()
		{
			@Override
			public void onResponse(String response){
				Debug.Log("getAliOrderInfo onResponse=" + response);
				m_SdkActivity = (SdkActivity) activity;
				// A reply without a "sign" key leaves sSign empty through the caught
				// JSONException, so a missing signature and a null reply both fail the payment.
				if(response != null){
					String sSign = "";
					try {
						JSONObject jsonSign = new JSONObject(response);
						sSign = jsonSign.getString("sign");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(sSign.length() > 0){
						AliPayTask(activity, AliOrderInfo, sSign);
					}
					else{
						PayResult(false, "getAliOrderInfo response = " + response);
						if(m_IxvatraPayListener!=null)
							m_IxvatraPayListener.onError("getAliOrderInfo response = " + response);
					}
				}
				else{
					PayResult(false, "getAliOrderInfo response = " + response);
					if(m_IxvatraPayListener!=null)
						m_IxvatraPayListener.onError("getAliOrderInfo response = " + response);
				}				
				m_SdkHttpTask = null;
			}

			@Override
			public void onCancelled(){
				PayResult(false, "OnCancel");
				m_SdkHttpTask = null;
			}
		}, jsParams, url);
	}

	
	/**
	 * Bound to the main looper, so PayResult and the pay listener run on the UI thread even though
	 * PayTask.pay runs on a worker thread.
	 */
	@SuppressLint("HandlerLeak")
	private static Handler  m_Handler = new Handler(Looper.getMainLooper()) {
		@Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case XY_Constants.IXVATRA_ALI_SDK_PAY_FLAG: {
                AliPayResult payResult = new AliPayResult((String) msg.obj);
                // Get Payment Info
                String resultInfo = payResult.getResult();
                // Payment Status
                String resultStatus = payResult.getResultStatus();
                String memo = payResult.getMemo();
                
                // Judge if Payment Status -> 9000: Successful
            	if (resultStatus.equals("9000")) {
            		PayResult(true, memo);
            		if(m_IxvatraPayListener !=null)
						m_IxvatraPayListener.onSuccesed(resultStatus + memo);
                } 
                else {
                    // Pay Failed
                    if (resultStatus.equals("8000")) {
                    	PayResult(false, memo);
                    	if(m_IxvatraPayListener !=null)
    						m_IxvatraPayListener.onError(resultStatus + memo);
                    } else {
                        // other reason
                    	PayResult(false, memo);
                    	if(m_IxvatraPayListener !=null)
    						m_IxvatraPayListener.onError(resultStatus + memo);
                    }
                }
                break;
            }
            }
		}
	};

	/**
	 * Same flow as WxPay: install a one-shot auth listener, refresh the token as "Update", and on
	 * success continue to getAliOrderInfo to get the signed order.
	 */
	public static void AliPay(final Activity activity, final String sAlipayOrderId,  final String sAliBody, 
			final String sAliDetail, final String sAmount)
	{
		Debug.Log("AliPay");
		m_IxvatraAuthListener = new IxvatraAuthListener()
		{
			@Override
			public void onError(String msg){
				PayResult(false, "Update Token Failed");
				if(m_IxvatraPayListener!=null)
					m_IxvatraPayListener.onError("Update Token Failed");
			}

			@Override
			public void onSuccesed(String ixvatraId, String ixvatraToken){
				getAliOrderInfo(activity, sAlipayOrderId, sAliBody, sAliDetail, sAmount);
			}
		};
		// Update Token
		UpdateToken(activity, "Update");
	}
	
}
