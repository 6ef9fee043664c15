// Stand-in for the Umeng share SDK, written for this app: one entry of the share board, named by the
// word it shows.
package com.umeng.socialize.shareboard;

public class SnsPlatform {

    public final String mShowWord;

    public SnsPlatform(String showWord) {
        mShowWord = showWord;
    }
}
