/*
 * Single-method callback taking a UserInfo; the parsers in UserInfo can return null, so
 * implementations should handle a null argument.
 */
package com.galnenia.chinasdk.utils;

public interface UserInfoListener {
    abstract public void onGotUserInfo(UserInfo userInfo);
}
