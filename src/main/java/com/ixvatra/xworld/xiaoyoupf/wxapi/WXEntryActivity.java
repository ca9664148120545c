package com.ixvatra.xworld.xiaoyoupf.wxapi;

import com.ixvatra.wxsdk.WXBaseEntryActivity;

/**
 * 微信登录操作界面
 */
public class WXEntryActivity extends WXBaseEntryActivity {

}
