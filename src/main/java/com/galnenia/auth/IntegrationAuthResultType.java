/*
 * Outcomes of the linked-account auth call; loginAccount maps these by name onto LoginResultType.
 */
package com.galnenia.auth;

// 連携認証APIの結果
public enum IntegrationAuthResultType {
	SUCCESS, ERROR_NETWORK, ERROR_NOACCOUNT, ERROR_BAN, ERROR_CANNOT_OTHERLOGIN, ERROR_NOTOKEN_TIME
}
