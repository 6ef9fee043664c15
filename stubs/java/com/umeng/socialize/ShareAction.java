// Stand-in for the Umeng share SDK, written for this app. The share board is a plain list dialog of
// the platforms and added buttons that tells the board listener which one was chosen. A share sends
// the media's title and url as text to the platform's app when it is installed, else reports an
// error to the share listener.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Gravity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {

    private final Activity mActivity;
    private SHARE_MEDIA[] mDisplayList = new SHARE_MEDIA[0];
    private final List<String> mButtonWords = new ArrayList<>();
    private ShareBoardlistener mBoardListener;
    private AlertDialog mBoard;
    private UMWeb mMedia;
    private SHARE_MEDIA mPlatform;
    private UMShareListener mListener;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        mDisplayList = platforms;
        return this;
    }

    /** Adds a board entry after the platforms. The board has no icons, so only showWord is used. */
    public ShareAction addButton(String showWord, String keyWord, String icon, String grayIcon) {
        mButtonWords.add(showWord);
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        mBoardListener = listener;
        return this;
    }

    public void open(ShareBoardConfig config) {
        final int platformCount = mDisplayList.length;
        String[] words = new String[platformCount + mButtonWords.size()];
        for (int i = 0; i < platformCount; i++) {
            words[i] = mDisplayList[i].label;
        }
        for (int i = 0; i < mButtonWords.size(); i++) {
            words[platformCount + i] = mButtonWords.get(i);
        }
        mBoard = new AlertDialog.Builder(mActivity).setItems(words, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SHARE_MEDIA media = which < platformCount ? mDisplayList[which] : null;
                String word = media != null ? media.label : mButtonWords.get(which - platformCount);
                // Only the shown word reaches the board listener, so callers must tell entries
                // apart by that word. Umeng's SnsPlatform also carries the keyWord given to
                // addButton, and this stub drops it.
                mBoardListener.onclick(new SnsPlatform(word), media);
            }
        }).create();
        mBoard.getWindow().setGravity(config.position == ShareBoardConfig.SHAREBOARD_POSITION_CENTER
                ? Gravity.CENTER : Gravity.BOTTOM);
        mBoard.show();
    }

    public void close() {
        if (mBoard != null) {
            mBoard.dismiss();
        }
    }

    public ShareAction withMedia(UMWeb media) {
        mMedia = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * onResult is called as soon as the platform app has been started, and onCancel is never
     * called. In Umeng, onResult waits for the platform to report a finished share, and onCancel
     * reports a share the user backed out of.
     */
    public void share() {
        String pkg = mPlatform.packageName;
        try {
            mActivity.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            mListener.onError(mPlatform, new IllegalStateException(pkg + " is not installed", e));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .setPackage(pkg)
                .putExtra(Intent.EXTRA_SUBJECT, mMedia.title)
                .putExtra(Intent.EXTRA_TEXT, mMedia.title + " " + mMedia.url);
        mListener.onStart(mPlatform);
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            mListener.onError(mPlatform, e);
            return;
        }
        mListener.onResult(mPlatform);
    }
}
