/*
 * Holds one saved deal as plain string fields with getters and setters. The getters for publish
 * time, read time and mall name turn null, empty or the literal text "null" into "", so
 * getFullInfo can build a one-line summary from them and skip any part that is empty.
 */
package com.beldevel.beldevel.models;

public class SavedItem {
    /**
     * Fields are package-private, so other classes in this package can read or write them directly
     * and bypass the normalising getters.
     */
    String dealTitle;
    String extitle;
    String goodid;
    String pubTime;
    String readTime;
    String mallName;
    String thumbImage;

    public String getDealTitle() {
        return dealTitle;
    }

    public void setDealTitle(String dealTitle) {
        this.dealTitle = dealTitle;
    }

    public String getExtitle() {
        return extitle;
    }

    public void setExtitle(String extitle) {
        this.extitle = extitle;
    }

    public String getPubTime() {
        // The literal string "null" is treated like a missing value, so callers only ever need to
        // test isEmpty().
        if (pubTime == null || pubTime.equals("") || pubTime.equals("null") || pubTime.isEmpty()) {
            return "";
        } else {
            return pubTime;
        }
    }

    public void setPubTime(String pubTime) {
        this.pubTime = pubTime;
    }

    public String getReadTime() {
        if (readTime == null || readTime.equals("") || readTime.equals("null") || readTime.isEmpty()) {
            return "";
        } else {
            return readTime;
        }
    }

    public void setReadTime(String readTime) {
        this.readTime = readTime;
    }

    public String getGoodid() {
        return goodid;
    }

    public void setGoodid(String goodid) {
        this.goodid = goodid;
    }

    public String getMallName() {
        if (mallName == null || mallName.equals("") || mallName.equals("null") || mallName.isEmpty()) {
            return "";
        } else {
            return mallName;
        }
    }

    public void setMallName(String mallName) {
        this.mallName = mallName;
    }

    public String getThumbImage() {
        return thumbImage;
    }

    public void setThumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }

    public String getFullInfo() {
        String mallString = getMallName();
        String readString = BaseinfoManager.convertTimeToFriendlyRead(getReadTime(), true);
        String pubTimeString = BaseinfoManager.convertTimeToFriendlyRead(getPubTime(), true);
        String info = "";
        if (!mallString.isEmpty()) {
            info += mallString;
        }
        if (!pubTimeString.isEmpty()) {
            // Each part gets a " · " separator only when something precedes it; for example mall
            // "M", publish text "P" and empty read text give "M · P发布".
            info += (info.isEmpty() ? "" : " · ") + pubTimeString + "发布";
        }
        if (!readString.isEmpty()) {
            info += (info.isEmpty() ? "" : " · ") + readString + "浏览";
        }
        return info;
    }
}
