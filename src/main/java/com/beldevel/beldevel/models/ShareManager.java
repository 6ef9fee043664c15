/*
 * Opens a Umeng share board for one item, described by the public url, image, title, description
 * and mini-program path fields. The caller must set those fields and mCallerActivity before
 * calling shareViaUmengBoard. The board shows five platforms plus a copy-link button. Copy-link
 * puts the title and URL on the clipboard. A platform tap builds a mini-program card or a web card
 * and shares it with a listener that counts finished shares through BaseinfoManager.
 */
package com.beldevel.beldevel.models;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.lang.ref.WeakReference;

public class ShareManager {

    /**
     * This is required: shareViaUmengBoard returns without opening anything when it is null. It
     * also supplies the clipboard service, the toast and the image context.
     */
    public Activity mCallerActivity;
    private UMShareListener mShareListener;
    public Context mContext;
    public ShareAction mShareAction;
    public String mShareurl;
    public String mShareimg;
    public String mSharetitle;
    public String mSharedesc;
    public String mSharewxpath;

    /**
     * This is a static nested class, so it holds no implicit reference to the enclosing
     * ShareManager.
     */
    private static class CustomShareListener implements UMShareListener {

        private WeakReference<Activity> mActivity;
        private Context mContext;

        private CustomShareListener(Activity activity, Context context) {
            mActivity = new WeakReference<>(activity);
            mContext = context;
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Each reported result on any platform except WEIXIN_FAVORITE adds one to the
            // "sharecnt" counter through BaseinfoManager, using the context given at construction.
            // The check compares the enum's name string.
            if (!platform.name().equals("WEIXIN_FAVORITE")) {
                BaseinfoManager.starsWithKeyAndPlus("sharecnt", 1, mContext);
                if(platform!= SHARE_MEDIA.MORE && platform!= SHARE_MEDIA.SMS && platform!= SHARE_MEDIA.EMAIL && platform!= SHARE_MEDIA.FLICKR && platform!= SHARE_MEDIA.FOURSQUARE && platform!= SHARE_MEDIA.TUMBLR  && platform!= SHARE_MEDIA.POCKET && platform!=SHARE_MEDIA.PINTEREST && platform!=SHARE_MEDIA.INSTAGRAM && platform!=SHARE_MEDIA.YNOTE && platform!=SHARE_MEDIA.EVERNOTE){}
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if(platform!= SHARE_MEDIA.MORE && platform!= SHARE_MEDIA.SMS && platform!= SHARE_MEDIA.EMAIL && platform!= SHARE_MEDIA.FLICKR && platform!= SHARE_MEDIA.FOURSQUARE && platform!= SHARE_MEDIA.TUMBLR  && platform!= SHARE_MEDIA.POCKET && platform!=SHARE_MEDIA.PINTEREST && platform!=SHARE_MEDIA.INSTAGRAM && platform!=SHARE_MEDIA.YNOTE && platform!=SHARE_MEDIA.EVERNOTE){}
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    }


    public void shareViaUmengBoard() {
        if (mCallerActivity == null) {
            return;
        }
        // These are the only platforms shown on the board, besides the custom copy-link button
        // added below.
        final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};
        // A new listener is made each time the board opens, so it captures whichever activity and
        // context are set at that moment.
        mShareListener = new CustomShareListener(mCallerActivity, mContext);
        mShareAction = new ShareAction(mCallerActivity).setDisplayList(displaylist)
                .addButton("复制链接", "复制链接", "umeng_socialize_copyurl", "umeng_socialize_copyurl")
                .setShareboardclickCallback(new ShareBoardlistener() {

            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                // The custom button is recognised by its show word. That word must stay identical
                // to the text passed to addButton above, or copy-link taps fall into the sharing
                // branch.
                if (snsPlatform.mShowWord.equals("复制链接") ){
                    ClipboardManager cm = (ClipboardManager) mCallerActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The copied text is the title, one space, then the URL. A null title or URL
                    // appears as the text "null", through string concatenation.
                    cm.setPrimaryClip(ClipData.newPlainText("text", mSharetitle + " " + mShareurl));
                    Toast.makeText(mCallerActivity, "复制成功", Toast.LENGTH_LONG).show();
                } else {
                    // Only plain WEIXIN with a non-empty path other than "no" gets a mini-program
                    // card. WEIXIN_CIRCLE, WEIXIN_FAVORITE, QQ and QZONE always get the web card.
                    if (share_media == SHARE_MEDIA.WEIXIN && mSharewxpath != null && !mSharewxpath.isEmpty() && !mSharewxpath.equals("no")) {
                        UMMin umMin = new UMMin(mShareurl);
                        UMImage image = new UMImage(mCallerActivity, mShareimg);
                        umMin.setThumb(image);
                        umMin.setTitle(mSharetitle);
                        umMin.setDescription(mSharedesc);
                        umMin.setPath(mSharewxpath);
                        umMin.setUserName("YOUR_MINI_PROGRAM_ID");
                        // A fresh ShareAction is built per tap for the chosen platform.
                        // mShareAction only drives the board itself.
                        new ShareAction(mCallerActivity).withMedia(umMin)
                                .setPlatform(share_media)
                                .setCallback(mShareListener)
                                .share();
                    } else {
                        UMWeb umWeb = new UMWeb(mShareurl);
                        UMImage image = new UMImage(mCallerActivity, mShareimg);
                        umWeb.setTitle(mSharetitle);
                        umWeb.setDescription(mSharedesc);
                        umWeb.setThumb(image);
                        new ShareAction(mCallerActivity).withMedia(umWeb)
                                .setPlatform(share_media)
                                .setCallback(mShareListener)
                                .share();
                    }
                }
            }
        });
        // The board is shown centred, with circular icon backgrounds.
        ShareBoardConfig config = new ShareBoardConfig();
        config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_CENTER);
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR);
        mShareAction.open(config);
    }
}
