// Stand-in for the Umeng share SDK, written for this app: the share platforms the app names. The
// ones it offers on its board carry a label and the package of the app that takes the share; the
// others are only named in comparisons.
package com.umeng.socialize.bean;

/**
 * Umeng's enum also lists platforms left out here, such as SINA.
 */
public enum SHARE_MEDIA {
    WEIXIN("微信", "com.tencent.mm"),
    WEIXIN_CIRCLE("朋友圈", "com.tencent.mm"),
    WEIXIN_FAVORITE("微信收藏", "com.tencent.mm"),
    QQ("QQ", "com.tencent.mobileqq"),
    QZONE("QQ空间", "com.tencent.mobileqq"),
    MORE, SMS, EMAIL, FLICKR, FOURSQUARE, TUMBLR, POCKET, PINTEREST, INSTAGRAM, YNOTE, EVERNOTE;

    public final String label;
    public final String packageName;

    SHARE_MEDIA() {
        this(null, null);
    }

    SHARE_MEDIA(String label, String packageName) {
        this.label = label;
        this.packageName = packageName;
    }
}
