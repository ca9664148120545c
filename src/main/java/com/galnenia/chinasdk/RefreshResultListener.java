package com.galnenia.chinasdk;

/**
 * onSuccess receives only the new token, which is not stored for getGalneniaToken.
 */
public interface RefreshResultListener {
	enum RefreshErrorType {
		PLATFORM_NOLOGIN,
		GALNENIA_GETTOKEN
	};
	void onSuccess(String token);
	void onError(RefreshErrorType type);
}
