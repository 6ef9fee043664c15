// Stand-in for the Umeng share SDK, written for this app: a WeChat mini-program card. A plain
// intent cannot carry one, so it is shared like a web page with its fallback url.
package com.umeng.socialize.media;

public class UMMin extends UMWeb {

    public UMMin(String url) {
        super(url);
    }

    public void setPath(String path) {
    }

    public void setUserName(String userName) {
    }
}
