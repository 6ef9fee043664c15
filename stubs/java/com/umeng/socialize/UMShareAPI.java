// Stand-in for the Umeng share SDK, written for this app. Shares here go out as plain intents and
// return nothing to the activity, so the forwarded result and the release have nothing to do.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    /**
     * Context ignored; Umeng's SDK builds the instance from it.
     */
    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
