package com.ixvatra.xworld.xiaoyoupf.wxapi;

import com.ixvatra.xiaoyouauthpaysdk.WXBasePayEntryActivity;

/**
 * 微信支付界面
 */
public class WXPayEntryActivity extends WXBasePayEntryActivity {
}
