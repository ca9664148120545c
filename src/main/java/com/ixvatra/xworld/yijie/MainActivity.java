/*
 * Hosts the Unity player and passes each Activity lifecycle callback on to SFOnlineHelper after
 * the superclass call. onCreate starts SDK setup and tells Unity the outcome by sending "success"
 * or "fail" to InitResult on the EJManager object. GetPlatform reads a manifest meta-data value.
 * onResume delays its SDK call through the shared static handler.
 */
package com.ixvatra.xworld.yijie;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineInitListener;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {
    /**
     * Static, so every instance shares it; its runnables run on the thread whose looper it bound
     * when the class loaded.
     */
    public static Handler hd = new Handler();

    /**
     * 读取清单中 thirdplatform 元数据，读取失败时返回 "unknown"
     */
    public String GetPlatform() {
        PackageManager pm = getPackageManager();
        ApplicationInfo appInfo;
        String platform;
        try {
            appInfo = pm.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString returns null for a missing key, so callers can get null as well as
            // "unknown".
            platform = appInfo.metaData.getString("thirdplatform");
        } catch (PackageManager.NameNotFoundException e) {
            platform = "unknown";
            e.printStackTrace();
        }
        return platform;
    }
    
    /*
     * activity 的响应方法onCreate在此时调用SDK的onCreate(Activity)方法，同时处理SDK初始化后的结果回调
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SFOnlineHelper.onCreate(this, new SFOnlineInitListener(){
            @Override
            public void onResponse(String result, String message) {
                // The check ignores case, so "SUCCESS" also matches; any result other than success
                // or fail sends nothing to Unity.
                if (result.equalsIgnoreCase("success")) {
                    Log.e("unity", "success");
                    UnityPlayer.UnitySendMessage("EJManager", "InitResult", "success");
                } else if(result.equalsIgnoreCase("fail")) {
                    Log.e("unity", "fail");
                    UnityPlayer.UnitySendMessage("EJManager", "InitResult", "fail");
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SFOnlineHelper.onDestroy(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SFOnlineHelper.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SFOnlineHelper.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
		/*
		 * 延迟1秒触发SDK的onResume(Activity)方法
		 */
        hd.postDelayed(new Runnable() {
            @Override
            public void run() {
                SFOnlineHelper.onResume(MainActivity.this);
            }
        }, 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SFOnlineHelper.onStop(this);
    }
}
