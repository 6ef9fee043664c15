// Stand-in for the JD Kepler SDK, written for this app: opens a JD page in the JD app when it is
// installed, and reports the outcome through OpenAppAction statuses.
package com.kepler.jd.login;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.Listener.OpenSchemeCallback;
import com.kepler.jd.sdk.bean.KelperTask;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;

import org.json.JSONException;

public class KeplerApiManager {

    private static final String JD_PACKAGE = "com.jingdong.app.mall";
    private static final KeplerApiManager INSTANCE = new KeplerApiManager();

    public static KeplerApiManager getWebViewService() {
        return INSTANCE;
    }

    /** The attach parameter and timeout are taken and not used: the JD app is started at once. */
    public KelperTask openAppWebViewPage(Context context, String url, KeplerAttachParameter parameter,
            OpenAppAction action, int timeout, OpenSchemeCallback schemeCallback) throws JSONException {
        KelperTask task = new KelperTask();
        try {
            context.getPackageManager().getPackageInfo(JD_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            action.onStatus(3, url);
            return task;
        }
        action.onStatus(1, url);
        schemeCallback.callback(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .setPackage(JD_PACKAGE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            action.onStatus(2, url);
            return task;
        }
        action.onStatus(0, url);
        return task;
    }
}
