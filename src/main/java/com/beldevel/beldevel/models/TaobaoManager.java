/*
 * Recognises Taobao and Tmall links, extracts item ids from them, and opens items or URLs through
 * the Alibaba Baichuan trade SDK. The static predicates and extractors work on the URL string
 * alone. The instance open methods need the Activity given to the constructor. On every call they
 * read the pid, taoke app key and adzone id from the "MyPreferences" shared preferences and pass
 * these as taoke parameters. The SDK callbacks only log, so callers get no success or failure
 * result back.
 */
package com.beldevel.beldevel.models;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.trade.biz.AlibcTradeCallback;
import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TaobaoManager {

    Context mContext;
    Activity mCallerActivity;

    /**
     * callerActivity must be non-null; its application context is kept for the preference reads.
     */
    public TaobaoManager(Activity callerActivity) {
        mCallerActivity = callerActivity;
        mContext = mCallerActivity.getApplicationContext();
    }

    public static boolean isTaobaoItemLink(String url) {
        if (url == null) {
            return false;
        } else {
            // Each test is a plain substring check anywhere in the string, not a host comparison,
            // so a matching path inside a query also counts.
            return url.contains("detail.tmall.com/item.htm") || url.contains("item.taobao.com/item.htm") || url.contains("ladygo.tmall.com/item.htm") || url.contains("detail.tmall.hk/hk/item.htm") || url.contains("detail.m.tmall.hk/item.htm") || url.contains("h5.m.taobao.com/awp/core/detail.htm") || url.contains("detail.m.tmall.com/item.htm");
        }
    }

    public static boolean isTaobaoUlandItemLink(String url) {
        if (url == null) {
            return false;
        } else {
            // Both substrings must appear somewhere. "id=" is also satisfied by a parameter such
            // as "userid=".
            return url.contains("uland.taobao.com/item/edetail") && url.contains("id=");
        }
    }

    public static boolean isTaobaoAnyLink(String url) {
        if (url == null) {
            return false;
        } else {
            String host = Uri.parse(url).getHost();
            // Uri.parse yields a null host for strings without a scheme and authority. Using ""
            // makes every host test false while the whole-URL tests still run.
            if (host == null) {host = "";}
            return host.contains("uland.taobao.com") || url.contains("tmall.com/shop/view_shop.htm") || host.contains("s.click.taobao.com") || host.contains("s.click.ele.me") || host.contains("pages.tmall.com") || host.contains("mo.m.taobao.com") || url.endsWith(".tmall.com") || url.endsWith(".tmall.com/") || url.contains("fo_tb");
        }
    }

    public static boolean isTaobaoCleanPageLink(String url) {
        if (url == null) {
            return false;
        } else {
            String host = Uri.parse(url).getHost();
            if (host == null) {host = "";}
            // Compared with isTaobaoAnyLink, this adds the item and detail hosts and accepts
            // h5.m.taobao.com only when "id=" is present. It leaves out the s.click hosts.
            return host.contains("uland.taobao.com") || url.contains("tmall.com/shop/view_shop.htm") || host.contains("pages.tmall.com") || host.contains("mo.m.taobao.com") || url.endsWith(".tmall.com") || url.endsWith(".tmall.com/") || host.contains("item.taobao.com") || host.contains("detail.tmall.com") || (host.contains("h5.m.taobao.com") && url.contains("id=")) || host.contains("detail.m.tmall.com") || host.contains("detail.tmall.hk") ||  host.contains("detail.m.tmall.hk") || url.contains("fo_tb");
        }
    }

    public static String getTaobaoItemidFromUrl(String url) {
        if (url == null) {return "";}
        // Turning every "?" into "&" lets one pattern find id as the first or a later parameter.
        // For example, "item.htm?x=1&id=123" finds "&id=123" and returns "123". The first match
        // wins, and "uid=" does not match because "&" must directly precede "id".
        url = url.replace("?", "&");
        Pattern pattern = Pattern.compile("(&id=\\d+)");
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            String foundValue = matcher.group().replace("&id=", "");
            Log.v("asd", "Taobao itemid ["+foundValue+"] get from url.");
            return foundValue;
        } else {
            Log.v("asd", "Taobao itemid not found from url");
            return "";
        }
    }

    public static String getTaobaoUlandItemidFromUrl(String url) {
        if (url == null) {return "";}
        url = url.replace("?","&");
        // Unlike the numeric item pattern, this accepts letters, digits and hyphens and stops at
        // the next other character. For example, "?id=ab-12&x=1" gives "ab-12".
        Pattern pattern = Pattern.compile("(&id=[A-Za-z0-9\\-]+)");
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            String foundValue = matcher.group().replace("&id=","");
            Log.v("asd", "Taobao uland itemid ["+foundValue+"] get from url.");
            return foundValue;
        } else {
            Log.v("asd", "Taobao uland itemid not found from url");
            return "";
        }
    }

    public void openTaobaoItemInApp(String itemid) {
        Log.v("asdf", "Try to request itemid: " + itemid);
        String alipid = getAlipidFromPreference();
        String taokeappkey = getTaokeappkeyFromPreference();
        String adzoneid = getAdzoneidFromPreference();
        AlibcShowParams showParams = new AlibcShowParams();
        showParams.setOpenType(OpenType.Auto);
        showParams.setClientType("taobao");
        showParams.setBackUrl("alisdk://");
        showParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpDOWNLOAD);
        AlibcDetailPage detailParams = new AlibcDetailPage(itemid.trim());
        // The taoke parameters start empty. Then the adzone id, the pid and the "taokeAppkey"
        // extra from preferences are filled in.
        AlibcTaokeParams taokeParams = new AlibcTaokeParams("", "", "");
        taokeParams.adzoneid = adzoneid;
        taokeParams.setPid(alipid);
        taokeParams.extraParams = new HashMap<>();
        taokeParams.extraParams.put("taokeAppkey", taokeappkey);
        Map<String, String> trackParams = new HashMap<>();
        // The result is only logged; nothing is returned or reported to the caller.
        AlibcTrade.openByBizCode(mCallerActivity, detailParams, null, new WebViewClient(), new WebChromeClient(), "detail", showParams, taokeParams, trackParams, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
                Log.v("asdf", "open detail page success");
            }

            @Override
            public void onFailure(int code, String msg) {
                Log.v("asdf", "open detail page failed. code=" + code + ", msg=" + msg);
            }
        });
    }

    /**
     * These are the same steps as openTaobaoItemInApp, with the uland id passed as the detail page
     * id.
     */
    public void openTaobaoUlandItemInApp(String itemid) {
        Log.v("asdf", "Try to request uland itemid: " + itemid);
        String alipid = getAlipidFromPreference();
        String taokeappkey = getTaokeappkeyFromPreference();
        String adzoneid = getAdzoneidFromPreference();
        AlibcShowParams showParams = new AlibcShowParams();
        showParams.setOpenType(OpenType.Auto);
        showParams.setClientType("taobao");
        showParams.setBackUrl("alisdk://");
        showParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpDOWNLOAD);
        AlibcDetailPage detailParams = new AlibcDetailPage(itemid.trim());
        AlibcTaokeParams taokeParams = new AlibcTaokeParams("", "", "");
        taokeParams.adzoneid = adzoneid;
        taokeParams.setPid(alipid);
        taokeParams.extraParams = new HashMap<>();
        taokeParams.extraParams.put("taokeAppkey", taokeappkey);
        Map<String, String> trackParams = new HashMap<>();
        AlibcTrade.openByBizCode(mCallerActivity, detailParams, null, new WebViewClient(), new WebChromeClient(), "detail", showParams, taokeParams, trackParams, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
                Log.v("asdf", "open detail page success");
            }

            @Override
            public void onFailure(int code, String msg) {
                Log.v("asdf", "open detail page failed. code=" + code + ", msg=" + msg);
            }
        });
    }

    public void openTaobaoUrlInApp(String url) {
        Log.v("asdf", "[TBanyurl open] - " + url);
        String alipid = getAlipidFromPreference();
        String taokeappkey = getTaokeappkeyFromPreference();
        String adzoneid = getAdzoneidFromPreference();
        AlibcShowParams showParams = new AlibcShowParams();
        showParams.setOpenType(OpenType.Auto);
        showParams.setClientType("taobao");
        showParams.setBackUrl("com.beldevel.beldevel://");
        showParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpDOWNLOAD);
        AlibcTaokeParams taokeParams = new AlibcTaokeParams("", "", "");
        taokeParams.adzoneid = adzoneid;
        taokeParams.setPid(alipid);
        taokeParams.extraParams = new HashMap<>();
        taokeParams.extraParams.put("taokeAppkey", taokeappkey);
        Map<String, String> trackParams = new HashMap<>();
        AlibcTrade.openByUrl(mCallerActivity, "", url, null, new WebViewClient(), new WebChromeClient(), showParams, taokeParams, trackParams, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(AlibcTradeResult result) {
                Log.v("asdf", "request anyurl success ");
            }

            @Override
            public void onFailure(int code, String msg) {
                Log.v("asdf", "code=" + code + ", msg=" + msg);
            }
        });
    }


    //Retrieve Taobao API IDs
    public String getAlipidFromPreference() {
        // Each getter reads one key on every call and returns its built-in default text when the
        // key is absent. The value read is logged.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        String defaultValue = "YOUR_ALIPID";
        String value = sharedPreferences.getString("alipid", defaultValue);
        Log.v("asd", "alipid: The data read from share preference is: " + value);
        return value;
    }
    /**
     * This value is sent as the "taokeAppkey" entry in the taoke extra parameters.
     */
    public String getTaokeappkeyFromPreference() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        String defaultValue = "YOUR_TAOKE_APPKEY";
        String value = sharedPreferences.getString("taokeappkey", defaultValue);
        Log.v("asd", "taokeappkey: The data read from share preference is: " + value);
        return value;
    }
    /**
     * This value is assigned to taokeParams.adzoneid by each open method.
     */
    public String getAdzoneidFromPreference() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        String defaultValue = "YOUR_ADZONE_ID";
        String value = sharedPreferences.getString("adzoneid", defaultValue);
        Log.v("asd", "adzoneid: The data read from share preference is: " + value);
        return value;
    }
}
