/*
 * Decides whether a URL should open through the Kepler SDK, unwraps and adds the to.php?u=
 * redirect wrapper, and opens URLs in the SDK's web view. The static checks need a Context only to
 * ask BaseinfoManager whether the package com.jingdong.app.mall is installed. An instance is built
 * per Context. openKeplerUrlInApp stores the returned KelperTask, and the shared OpenAppAction
 * clears it on the handler thread when a status other than 1 arrives.
 */
package com.beldevel.beldevel.models;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.jd.kepler.res.ApkResources;
import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.Listener.OpenSchemeCallback;
import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.bean.KelperTask;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;

public class KeplerManager {
    public static final int timeOut = 15;

    Context mContext;
    Handler mHandler;
    KeplerAttachParameter mKeplerAttachParameter;
    KelperTask mKelperTask;
    public KeplerManager(Context context) {
        mContext = context;
        // new Handler() binds to the Looper of the constructing thread, so the constructor must
        // run on a thread that has one. The status callbacks are later posted there, and that is
        // where Toast.show runs.
        mHandler = new Handler();
        mKeplerAttachParameter = new KeplerAttachParameter();
    }

    /**
     * One listener is shared by every open call, so statuses from overlapping opens all update the
     * same mKelperTask field.
     */
    OpenAppAction mOpenAppAction = new OpenAppAction() {
        @Override
        public void onStatus(final int status, final String url) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Status 1 keeps the task. Every other status drops the reference, so after a
                    // finished or failed open mKelperTask is null.
                    if (status != 1) {
                        mKelperTask = null;
                    }
                    if (status == 3) {
                        Log.v("asdf", "[您未安装京东app] - " + url);
                    } else if (status == 4) {
                        Log.v("asdf", "[url不在白名单] - " + url);
                    } else if (status == 2) {
                        Log.v("asdf", "[呼起协议异常] - " + url);
                    } else if (status == 0) {
                    } else if (status == 5) {
                    } else if (status == -1100) { // 没有网络。
                        // Builds the message from the SDK string resource kepler_check_net,
                        // followed by the status code and the URL.
                        Toast.makeText(mContext, ApkResources.getSingleton().getString("kepler_check_net") + " ," + "code=" + status + " ,url=" + url, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    };

    /**
     * 是否可以使用Kepler打开
     */
    public static boolean canBeOpenedWithKepler(String url, Context context) {
        if (url == null) {
            return  false;
        }

        // The install check comes before any URL test, so without the package every URL returns
        // false, even a matching one.
        if (!BaseinfoManager.checkHasInstalledApp(context, "com.jingdong.app.mall")) {
            return false;
        }

        // Matching is by substring on the whole URL, so listed host text appearing anywhere, even
        // inside a query value, passes this test.
        if (url.contains(".jd.com") || url.contains(".jd.hk")) {
            if (url.contains("deals.example/detail.php") || url.contains("deals.example/m/mdetail.php")
                    || url.contains("deals.example/api/showdetail.php")) {
                return false;
            }

            // A URL carrying another URL as a parameter value is refused unless it uses the
            // to.php?u= wrapper. Example: a URL containing "?r=http" but no "to.php?u=" returns
            // false, while one containing "to.php?u=http" goes on to the next checks.
            if (url.contains("=http") && !url.contains("to.php?u=")) {
                return false;
            }

            if (url.contains("ccc-x.jd")) {
                return false;
            }

            if (url.contains("re.m.jd") || url.contains("re.jd")) {
                return false;
            }

            // Reached only when none of the refusing patterns matched.
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否是Clean类型的京东页面
     */
    public static boolean isJdCleanPage(String url, Context context) {
        if (url == null) {
            return false;
        }

        if (!BaseinfoManager.checkHasInstalledApp(context, "com.jingdong.app.mall")) {
            return false;
        }

        boolean isClean = false;
        // A wrapped URL is replaced by its decoded inner URL, so the host test below runs on the
        // destination rather than on the wrapper. If decoding fails the result is "", and the next
        // check returns false.
        if (url.contains("to.php?u=")) {
            url = extractUrlParamFrom(url);
        }

        if (url.equals("")) {
            return false;
        }

        // Uri.parse does not validate its input. A string without a scheme, such as "abc", yields
        // a null host, which is treated below as not clean.
        Uri uri = Uri.parse(url);
        String domain = uri.getHost();

        if (domain == null) {
            isClean = false;
        } else if (domain.contains("item.jd.com") || domain.contains("item.m.jd.com") || domain.contains("npcitem.jd.hk") || domain.contains("mitem.jd.hk") || domain.contains("kpl.m.jd.com")
                || domain.contains("pro.jd.com") || domain.contains("prodev.jd.com") || domain.contains("pro.m.jd.com") || domain.contains("jingfen.jd.com") || domain.contains("prodev.m.jd.com")
                || domain.contains("shop.m.jd.com") || domain.contains("shop.jd.com") || domain.contains("coupon.jd.com") || domain.contains("coupon.m.jd.com")
                || domain.contains("h5.m.jd.com")){
            isClean = true;
        }

        return isClean;
    }

    /**
     * 把to.php?u=后面的URL解码出来
     */
    public static String extractUrlParamFrom(String urlParam) {
        String realUrl = "";
        if (urlParam.contains("to.php?u=")) {
            String adParam;
            adParam = urlParam.substring(urlParam.indexOf("to.php?u=") + 9, urlParam.length());  // 9是指"to.php?u="的位数
            try {
                realUrl = URLDecoder.decode(adParam, "UTF-8");
            } catch (Exception e) {
            }
        }
        return realUrl;
    }

    /**
     * 给京东的Clean类型商品页添加外跳链接
     */
    public static String addOuterJumpLink(String url, String rootDomain) {
        if ((url.contains("item.jd.com") || url.contains("item.m.jd.com") || url.contains("npcitem.jd.hk") || url.contains("mitem.jd.hk") || url.contains("kpl.m.jd.com") || url.contains("pro.jd.com")
                || url.contains("prodev.jd.com") || url.contains("pro.m.jd.com") || url.contains("jingfen.jd.com") || url.contains("jingfen.m.jd.com") || url.contains("prodev.m.jd.com") || url.contains("shop.m.jd.com")
                || url.contains("shop.jd.com") || url.contains("h5.m.jd.com"))
                && !url.contains("to.php?")) {
            try {
                url = (rootDomain + "/to.php?u=" + URLEncoder.encode(url, "UTF-8"));
            } catch (Exception e) {
            }
        }
        return url;
    }

    /**
     * 用Kepler方式打开
     */
    public void openKeplerUrlInApp(String url) {

        // url must not be null. This branch only chooses the log label.
        if (url.contains("item.m.jd.") || url.contains("item.jd.")) {
            Log.v("asdf", "[JDitem] - " + url);
        } else {
            Log.v("asdf", "[JDanyurl] - " + url);
        }

        try {
            // The returned task overwrites any previous one, and mOpenAppAction reports the
            // outcome later through onStatus. If the SDK throws JSONException, it is only printed
            // and mKelperTask keeps its old value.
            mKelperTask = KeplerApiManager.getWebViewService().openAppWebViewPage(mContext, url, mKeplerAttachParameter, mOpenAppAction, 1, new OpenSchemeCallback() {
                        @Override
                        public void callback(String scheme) {
                            Log.v("asdf", "OpenSchemeCallback: " + scheme);
                        }
                    }
            );


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }




}
