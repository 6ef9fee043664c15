// Stand-in for the Alibaba Baichuan trade SDK, written for this app: opens a Taobao page in the
// Taobao app when it is installed, else reports the failure to the callback. Nothing is shown in the
// given web view. What the user then buys happens in the Taobao app, so no trade success is reported.
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.trade.biz.AlibcTradeCallback;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;

import java.util.Map;

public class AlibcTrade {

    private static final int FAIL_NOT_INSTALLED = 1;
    private static final int FAIL_NO_PAGE = 2;

    private static final String TAOBAO_PACKAGE = "com.taobao.taobao";

    public static void openByBizCode(Activity activity, AlibcDetailPage page, WebView webView,
            WebViewClient webViewClient, WebChromeClient webChromeClient, String bizCode,
            AlibcShowParams showParams, AlibcTaokeParams taokeParams, Map<String, String> trackParams,
            AlibcTradeCallback callback) {
        open(activity, page.getUrl(), callback);
    }

    public static void openByUrl(Activity activity, String identity, String url, WebView webView,
            WebViewClient webViewClient, WebChromeClient webChromeClient, AlibcShowParams showParams,
            AlibcTaokeParams taokeParams, Map<String, String> trackParams, AlibcTradeCallback callback) {
        open(activity, url, callback);
    }

    private static void open(Activity activity, String url, AlibcTradeCallback callback) {
        try {
            activity.getPackageManager().getPackageInfo(TAOBAO_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            callback.onFailure(FAIL_NOT_INSTALLED, "Taobao app not installed");
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(TAOBAO_PACKAGE));
        } catch (ActivityNotFoundException e) {
            callback.onFailure(FAIL_NO_PAGE, "Taobao app cannot open " + url);
        }
    }
}
