/*
 * Subclass of the Umeng WeChat callback activity that adds no behavior of its own.
 */
package com.beldevel.beldevel.externals.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity
{
}
