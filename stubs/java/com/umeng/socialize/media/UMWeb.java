// Stand-in for the Umeng share SDK, written for this app: a web page to share. The share sends its
// title and url as text; the description and thumbnail are taken and not sent.
package com.umeng.socialize.media;

public class UMWeb {

    public final String url;
    public String title;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
    }

    public void setThumb(UMImage thumb) {
    }
}
