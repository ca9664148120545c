package com.galnenia.chinasdk.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Constant {
    public static String getLogincheckUrl(){
        return "https://login-check.example/authcheck";
    }

    /**
     * No trailing slash; GalneniaAuth appends paths that start with "/".
     */
    public static String getGalneniaAuthUrl(){
        return "https://auth.game-platform.example";
    }
    
    /**
     * Reads the "platform" entry from the application meta-data. When that entry, the meta-data or
     * the package is absent the result is "galneniaDebug".
     */
    public static String getPlatform(Activity activity){
        String platform=null;
        ApplicationInfo appInfo = null;
        try {
            appInfo=activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            if (Debug.IsDebug()){
                e.printStackTrace();
            }
        }
        if(appInfo != null && appInfo.metaData != null){
            platform=appInfo.metaData.getString("platform");
        }
        if(platform==null){
            platform="galneniaDebug";
        }
        return platform;
    }
    
    public static String getVersion(){
        return "0.0.1";
    }
    public static String getAddSha1Key(){
        return  "YOUR_SHA1_KEY";
    }
}
