/*
 * Password reset outcomes; resetPassword itself returns ERROR_MAIL and NETWORK_ERROR.
 */
package com.galnenia.auth;

// パスワード再発行の結果
public enum PasswordResetResultType {
	SUCCESS, NETWORK_ERROR, ERROR_MAILSERVERTIMEOUT_20001, ERROR_NOACCOUNT_20002, ERROR_MAIL_COUNT_40003, ERROR_MAIL
}
