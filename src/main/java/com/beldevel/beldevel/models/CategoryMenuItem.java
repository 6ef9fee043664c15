/*
 * Holds one category menu entry: a numeric identifier, a display name, a parameter string that
 * getRequestParams returns unchanged, and text and background colors for the normal and selected
 * states, all set once by the constructor.
 */
package com.beldevel.beldevel.models;

public class CategoryMenuItem {
    public long mIdentifier;
    public String mDisplayName;
    public String mPara;
    public int mTextColor;
    public int mBkColor;
    public int mSelectedTextColor;
    public int mSelectedBkColor;

    public CategoryMenuItem(long id, String displayName, String para, int textColor, int bkColor, int selectedTextColor, int selectedBkColor) {
        mIdentifier = id;
        mDisplayName = displayName;
        mPara = para;
        mTextColor = textColor;
        mBkColor = bkColor;
        mSelectedTextColor = selectedTextColor;
        mSelectedBkColor = selectedBkColor;

    }


    public String getRequestParams() {
        return mPara;
    }
}
