// Stand-in for the channel SDK's init listener: result is "success" or "fail".
package com.snowfish.cn.ganga.helper;

public interface SFOnlineInitListener {
	void onResponse(String result, String message);
}
