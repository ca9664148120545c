/*
 * Routes Unity's string-named calls to ChinaGalneniaSdk through one lazily created shared
 * instance. Unity must call setCurrentActivity first, since every action passes m_CurrentActivity
 * on. After that come Init with the app settings, then Login and Pay by name, with results read
 * back through UnityGetProperty.
 */
package com.galnenia.chinasdk;

import android.app.Activity;
import android.util.Pair;

import com.galnenia.chinasdk.utils.Debug;

import java.util.ArrayList;

public class UnityPaymentInterface {
	private static UnityPaymentInterface m_instance = null;
	private Activity m_CurrentActivity = null;
	
	/**
	 * Created on the first call and reused afterwards; nothing resets it.
	 */
	public static UnityPaymentInterface GetPaymentObject() {
		if (m_instance == null) {
			m_instance = new UnityPaymentInterface();
		}
		return m_instance;
	}
	
	private void Init(Object[] params) {
		ArrayList<Pair<String, String>> args = new ArrayList<Pair<String, String>>();
		// The params order is fixed: distribution code, server URL, game id, Wx app id, log flag.
		args.add(new Pair<String, String>("DistributionCode", (String) params[0]));
		// A slash is appended, so "host/api" becomes "host/api/"; a URL that already ends in "/"
		// gets a second one.
		args.add(new Pair<String, String>("WebServerUrl", (String) params[1] + "/"));
		args.add(new Pair<String, String>("GameId", (String) params[2]));
		args.add(new Pair<String, String>("WxAppId", (String) params[3]));
		
		ChinaGalneniaSdk.setAppData(args);
		// Only the exact string "true" enables logging, so "True" or "1" leave it off; a null
		// fifth element throws NullPointerException.
		ChinaGalneniaSdk.onCreate(m_CurrentActivity, ((String) params[4]).equals("true"));
	}
	
	private void Login(Object[] params) {
		// The listener ignores every result; once login succeeds, the stored id and token can be
		// read through UnityGetProperty.
		ChinaGalneniaSdk.login(m_CurrentActivity, new LoginResultListener(){
			public void onError(LoginErrorType ret) {
			}
			public void onLogin(String token, String id) {
			}
			public void onLogout() {
			}
		}, false);
	}
	
	private void pay(Object[] params) {
		// params map to product id, product name, price, server id and character name; checkID is
		// always true here.
		ChinaGalneniaSdk.Purchase(m_CurrentActivity, (String) params[0], (String) params[1], (String) params[2], (String) params[3], (String) params[4], true, new PurchaseResultListener(){
			public void onError(String error) {
			}
			public void onFinished(String data) {
			}
		});
	}
	
	public void UnityCallPayment(String funcName, Object... params) {
		Debug.Log("Call by Unity: " + funcName);
		// Names other than the four checked fall through and do nothing.
		if (funcName.equals("Init")) {
			Init(params);
		} else if (funcName.equals("Login")) {
			Login(params);
		} else if (funcName.equals("Logout")) {
			;
		} else if (funcName.equals("Pay")) {
			pay(params);
		}
	}
	
	/**
	 * Returns null for any other property name; GalneniaID and GalneniaToken are null until a
	 * login has succeeded.
	 */
	public String UnityGetProperty(String property) {
		if (property.equals("PlatformID")) {
			Debug.Log("UnityGetProperty PlatformID = " + ChinaGalneniaSdk.getPlatformID());
			return ChinaGalneniaSdk.getPlatformID();
		} else if (property.equals("PlatformToken")) {
			Debug.Log("UnityGetProperty PlatformToken = " + ChinaGalneniaSdk.getPlatformToken());
			return ChinaGalneniaSdk.getPlatformToken();
		} else if (property.equals("GalneniaID")) {
			Debug.Log("UnityGetProperty GalneniaID = " + ChinaGalneniaSdk.getGalneniaID());
			return ChinaGalneniaSdk.getGalneniaID();
		} else if (property.equals("GalneniaToken")) {
			Debug.Log("UnityGetProperty GalneniaToken = " + ChinaGalneniaSdk.getGalneniaToken());
			return ChinaGalneniaSdk.getGalneniaToken();
		}
		return null;
	}
	
	public void setCurrentActivity(Activity activity) {
		m_CurrentActivity = activity;
	}
}
