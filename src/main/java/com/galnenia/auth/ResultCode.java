/*
 * Auto-login outcomes; onAuthFinish sends the constant's name, so renaming one changes what Unity
 * receives.
 */
package com.galnenia.auth;

// 自動認証の結果(OnAuthFinishでゲームへ渡す)
public enum ResultCode {
	SUCCESS, ERROR_NETWORK, MAINTENANCE, ERROR_CANT_FIND_GOOGLE_ACCOUNT, ERROR_GALNENIA_ID, ERROR_GALNENIA_TOKEN
}
