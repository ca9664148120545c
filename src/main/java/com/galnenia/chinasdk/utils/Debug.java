/*
 * Process-wide logging switch: messages go to the Android log under one tag only while the flag is
 * set. The flag starts true, and onCreate in ChinaSdkLapper passes it on to the platform SDK.
 */
package com.galnenia.chinasdk.utils;

import android.util.Log;

public class Debug {
    private static final String _tag="ChinaAuthPayment";
    private static boolean _isDebug=true;
    public static void SetDebug(boolean isDebug){
        _isDebug=isDebug;
    }
    public static boolean IsDebug(){
        return _isDebug;
    }
    public static void Log(String msg){
        if(_isDebug){
            Log.i(_tag,msg);
        }
    }
    public static void LogError(String errMsg){
        if(_isDebug){
            Log.e(_tag,errMsg);
        }
    }
    public static void LogWarn(String msg){
        if(_isDebug){
            Log.w(_tag,msg);
        }
    }
}
