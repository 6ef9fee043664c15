/*
 * Holds one entry of a deal list as strings, plus a read flag and an optional InfoHead. Most
 * setters store their values as given. setFromSite and setBuyUrl turn null, empty and the literal
 * text "null" into "", and getPubTime applies the same test before formatting through
 * BaseinfoManager. getItemType derives a list row type from the paratitle field.
 */
package com.beldevel.beldevel.models;

public class DealItem {
    public static final String TAG = "DealItem";

    private String mCountry;
    private String mId;
    private String mIfToBuy;
    private String mDealFeature;
    private String mBuyUrl;
    private String mPubTime;
    private String mThumbImage;
    private String mInfo;
    private String mMallName;
    private String mDealTitle;
    private String mExtitle;
    private String mFirstTag;
    private String mFirstTagColor;
    private String mFirstTagStyle;
    private String mSecondTag;
    private String mSecondTagStyle;
    private String mSecondTagColor;
    private String mRepsign;
    private String mParaIcon;
    /**
     * Starts as "", so a new item reports item type 0 until setParatitle stores something else.
     */
    private String mParatitle = "";
    /**
     * False by default, and only setRead changes it.
     */
    private boolean mIsRead;
    private String mFromSite;
    /**
     * Null unless setInfoHead is called. getItemType does not look at it.
     */
    private InfoHead mInfoHead;

    public String getParatitle() {
        return mParatitle;
    }

    public void setParatitle(String paratitle) {
        this.mParatitle = paratitle;
    }

    public boolean isRead() {
        return mIsRead;
    }

    public void setRead(boolean read) {
        this.mIsRead = read;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        this.mCountry = country;
    }

    public String getFromSite() {
        return mFromSite;
    }

    public void setFromSite(String mFromSite) {
        // Null, "" and the four-character text "null" are all stored as "", so getFromSite never
        // returns null once this setter has run. Before that it returns null.
        if (mFromSite == null || mFromSite.equals("") || mFromSite.equals("null") || mFromSite.isEmpty()) {
            this.mFromSite = "";
        } else {
            this.mFromSite = mFromSite;
        }
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getIfToBuy() {
        return mIfToBuy;
    }

    public void setIfToBuy(String ifToBuy) {
        this.mIfToBuy = ifToBuy;
    }

    public String getDealFeature() {
        return mDealFeature;
    }

    public void setDealFeature(String DealFeature) {
        this.mDealFeature = DealFeature;
    }

    public String getBuyUrl() {
        return mBuyUrl;
    }

    public void setBuyUrl(String buyUrl) {
        // Same normalization as setFromSite: a missing URL or the text "null" becomes "".
        if (buyUrl == null || buyUrl.equals("") || buyUrl.equals("null") || buyUrl.isEmpty()) {
            this.mBuyUrl = "";
        } else {
            this.mBuyUrl = buyUrl;
        }
    }

    public String getPubTime() {
        // The raw value is checked on every call rather than in setPubTime. A stored null or
        // "null" therefore reads as "" here, while getRawPubTime still returns it unchanged. Any
        // other value is passed to BaseinfoManager.convertTimeToFriendlyRead with false as the
        // second argument.
        if (mPubTime == null || mPubTime.equals("") || mPubTime.equals("null") || mPubTime.isEmpty()) {
            return "";
        } else {
            return BaseinfoManager.convertTimeToFriendlyRead(mPubTime, false);
        }
    }

    public String getRawPubTime() {
        return mPubTime;
    }

    public void setPubTime(String pubTime) {
        this.mPubTime = pubTime;
    }

    public String getThumbImage() {
        return mThumbImage;
    }

    public void setThumbImage(String mThumbImage) {
        this.mThumbImage = mThumbImage;
    }

    public String getInfo() {
        return mInfo;
    }

    public void setInfo(String info) {
        this.mInfo = info;
    }

    public String getMallName() {
        return mMallName;
    }

    public void setMallName(String mallName) {
        this.mMallName = mallName;
    }

    public String getDealTitle() {
        return mDealTitle;
    }

    public void setDealTitle(String dealTitle) {
        this.mDealTitle = dealTitle;
    }

    public String getExtitle() {
        return mExtitle;
    }

    public void setExtitle(String extitle) {
        this.mExtitle = extitle;
    }

    public String getFirstTag() {
        return mFirstTag;
    }

    public void setFirstTag(String firstTag) {
        this.mFirstTag = firstTag;
    }

    public String getFirstTagStyle() {
        return mFirstTagStyle;
    }

    public void setFirstTagStyle(String firstTagStyle) {
        this.mFirstTagStyle = firstTagStyle;
    }

    public String getFirstTagColor() {
        return mFirstTagColor;
    }

    public void setFirstTagColor(String firstTagColor) {
        this.mFirstTagColor = firstTagColor;
    }

    public String getSecondTag() {
        return mSecondTag;
    }

    public void setSecondTag(String secondTag) {
        this.mSecondTag = secondTag;
    }

    public String getSecondTagStyle() {
        return mSecondTagStyle;
    }

    public void setSecondTagStyle(String secondTagStyle) {
        this.mSecondTagStyle = secondTagStyle;
    }

    public String getSecondTagColor() {
        return mSecondTagColor;
    }

    public void setSecondTagColor(String secondTagColor) {
        this.mSecondTagColor = secondTagColor;
    }

    public String getRepsign() {
        return mRepsign;
    }

    public void setRepsign(String repsign) {
        this.mRepsign = repsign;
    }

    public String getParaIcon() {
        return mParaIcon;
    }

    public void setParaIcon(String paraIcon) {
        this.mParaIcon = paraIcon;
    }

    public void setInfoHead(InfoHead infoHead) {
        this.mInfoHead = infoHead;
    }

    public InfoHead getInfoHead() {
        return mInfoHead;
    }

    /**
     * Maps mParatitle to a row type: null, "" or "null" give 0, "INSIDE" gives 2, "ONLYTITLE" 3,
     * "UPDATETIP" 4, "INFOHEAD" 5, and any other text gives 1. The comparison is exact and
     * case-sensitive, so "inside" gives 1.
     */
    public int getItemType() {
        if (mParatitle == null || mParatitle.equals("") || mParatitle.equals("null") || mParatitle.isEmpty()) {
            return 0;
        }
        if (mParatitle.equals("INSIDE")) {
            return 2;
        } else if (mParatitle.equals("ONLYTITLE")) {
            return 3;
        } else if (mParatitle.equals("UPDATETIP")) {
            return 4;
        } else if (mParatitle.equals("INFOHEAD")) {
            return 5;
        }
        return 1;
    }
}
