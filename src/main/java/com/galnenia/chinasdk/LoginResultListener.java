package com.galnenia.chinasdk;

/**
 * When called from ChinaGalneniaSdk these run on the UI thread. onLogin receives the token first,
 * then the id.
 */
public interface LoginResultListener {
	enum LoginErrorType {
		PLATFORM_LOGIN,
		PLATFORM_LOGINCHECK,
		GALNENIA_GETTOKEN,
		GALNENIA_GETASOBIMOID
	};
	void onLogin(String token, String id);
	void onError(LoginErrorType type);
	void onLogout();
}
