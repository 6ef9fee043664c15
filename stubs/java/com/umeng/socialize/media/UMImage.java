// Stand-in for the Umeng share SDK, written for this app: a share thumbnail. Shares go out as text,
// so the image is not fetched.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, String imageUrl) {
    }
}
