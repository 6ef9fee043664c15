/*
 * Shows a web page in a WebView and decides, link by link, whether the WebView loads it, an
 * installed app opens it, or another screen opens it. onCreate configures the WebView and loads
 * the URL passed in the extras under "anyurl". onCreateOptionsMenu then builds the toolbar buttons
 * and title view that later callbacks depend on. Page script calls the "Android" bridge to fill
 * mShareInfo; the share button appears once every entry is non-empty, and the entries are handed
 * to ShareManager. MyWebViewClient routes each navigation by its scheme, by whether the user
 * tapped, and by switches read from the "MyPreferences" preferences.
 */
package com.beldevel.beldevel.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beldevel.beldevel.R;
import com.beldevel.beldevel.models.BaseinfoManager;
import com.beldevel.beldevel.models.KeplerManager;
import com.beldevel.beldevel.models.LinkManager;
import com.beldevel.beldevel.models.ShareManager;
import com.beldevel.beldevel.models.TaobaoManager;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.Collection;
import java.util.HashMap;

public class WebviewActivity extends AppCompatActivity {

    @BindView(R.id.detailWebView)
    WebView mWebviewWebView;
    /**
     * Application context, set in onCreate and used for preferences, analytics, app-installed
     * checks and for building the intents started below.
     */
    Context mContext;
    /**
     * The URL from the "anyurl" extra; the redirect branch compares it with the jump hosts to
     * decide whether this screen closes after handing a link to another app.
     */
    public String mUrl;
    /**
     * Prefix that marks links to this app's own pages; a link must start with it and contain
     * "#INGDAPP" to be turned into a local screen.
     */
    public String mBaseurl;
    /**
     * Comma-separated host list read once in onCreate and split again on every isAmongJumphost
     * call.
     */
    public String mJumphost;
    /**
     * Assigned in onCreateOptionsMenu and hidden there, so it is null until the menu exists and
     * stays invisible until complete share info arrives.
     */
    public ImageButton mSharebtn;
    /**
     * Made visible by onPageFinished only while the WebView has history to go back to.
     */
    public ImageButton mClosebtn;
    /**
     * The same object as this, kept so the nested client can call the preference and jump-host
     * helpers.
     */
    private WebviewActivity mWebviewActivity;
    public TextView mDetailTitleView;
    public ShareManager mShareManager;
    /**
     * Share fields keyed by sharetitle, sharedesc, shareimg, shareurl and, after the first bridge
     * call, wxpath; the script bridge writes them and the UI thread reads them.
     */
    private HashMap<String,String> mShareInfo = new HashMap<String,String>();
    //调试时统一使用这一个tag，这样方便查看log
    public static final String TAG = "asd";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        mBaseurl = BaseinfoManager.getLatestPageBaseUrl(mContext);
        mJumphost = getJumphostFromPreference();
        mWebviewActivity = this;
        // setContentView must come before ButterKnife.bind below, which looks up detailWebView in
        // this layout and assigns mWebviewWebView.
        setContentView(R.layout.activity_webview);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        //Must have to use ButterKnife
        ButterKnife.bind(this);
        //----------------------------//
        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is configured or loaded, and the WebView stays empty.
        if(bundle == null){
            return;
        }else{
            mUrl = bundle.getString("anyurl");
            HashMap<String, Object> dataForStats = new HashMap<>();
            dataForStats.put("url",mUrl);
            // Records one analytics event per opened screen, with the URL as its only attribute.
            MobclickAgent.onEventObject(mContext, "webviewVisit", dataForStats);

            //启用支持javascript
            mWebviewWebView.getSettings().setJavaScriptEnabled(true);
            //设置自适应屏幕，两者合用
            mWebviewWebView.getSettings().setUseWideViewPort(true); //将图片调整到适合webview的大小
            mWebviewWebView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
            //缩放操作
            mWebviewWebView.getSettings().setBuiltInZoomControls(true); //支持缩放
            mWebviewWebView.getSettings().setDisplayZoomControls(false); //不显示内置的缩放控件
            //https页面不加载http内容
            mWebviewWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            //启用DOM存储
            mWebviewWebView.getSettings().setDomStorageEnabled(true);
            //使得字体不跟随系统的大小变化：
            mWebviewWebView.getSettings().setTextZoom(100);
            //网页标题更新时同步到界面标题
            mWebviewWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    // Titles that are really URLs, starting with http or beldevel, are skipped.
                    // This client only stays in place until onCreateOptionsMenu replaces it.
                    if(!title.startsWith("http") & !title.startsWith("beldevel")) {
                        setTitle(title);
                    }
                }
            });
            //拦截页面内的链接跳转
            mWebviewWebView.setWebViewClient(new MyWebViewClient());
            //为了让页面可以调用本app的函数，需要有下面的设置
            mWebviewWebView.addJavascriptInterface(new WebAppInterface(), "Android");
            //先初始化分享信息
            mShareInfo.put("sharetitle","");
            // The seeded empty strings keep isShareInfoComplete false until the page calls
            // updateShareInfo. wxpath is not seeded, so only the bridge adds it.
            mShareInfo.put("sharedesc","");
            mShareInfo.put("shareimg","");
            mShareInfo.put("shareurl","");
            Log.v(TAG, "Any url to be loaded: " + mUrl);
            //----------------------------------------------------
            mWebviewWebView.loadUrl(mUrl);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // All four controls live in the action view of the single detailtitleitem menu item, so
        // each findItem call below returns the same item.
        getMenuInflater().inflate(R.menu.detail_menu, menu);

        //设定返回按钮
        MenuItem backarrow = menu.findItem(R.id.detailtitleitem);
        View backarrowactionview = MenuItemCompat.getActionView(backarrow);
        ImageButton backButton = backarrowactionview.findViewById(R.id.backarrow);
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Back steps through the WebView history first and closes the screen only when
                // there is no history left.
                if(mWebviewWebView.canGoBack()){
                    mWebviewWebView.goBack();
                }else{
                    finish();
                }
            }
        });

        //设定分享按钮
        MenuItem sharebutton = menu.findItem(R.id.detailtitleitem);
        mSharebtn = MenuItemCompat.getActionView(sharebutton).findViewById(R.id.share_to_sns_btn);
        //一开始设定成看不见的
        mSharebtn.setVisibility(View.INVISIBLE);

        //设定关闭按钮
        MenuItem closebutton = menu.findItem(R.id.detailtitleitem);
        mClosebtn = MenuItemCompat.getActionView(closebutton).findViewById(R.id.closeoption);
        mClosebtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //一开始设定成看不见的
        mClosebtn.setVisibility(View.GONE);

        //设定好标题，这里要同步地更新标题
        MenuItem detailtitle = menu.findItem(R.id.detailtitleitem);
        // The chrome client installed just below writes into this view, so the view must be looked
        // up first.
        mDetailTitleView = MenuItemCompat.getActionView(detailtitle).findViewById(R.id.detailtitle);

        //The following displays the title
        mWebviewWebView.setWebChromeClient(new WebChromeClient() {
            // Replaces the client set in onCreate. From now on, page titles go to mDetailTitleView
            // instead of the activity title.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Log.v(TAG, "Any onReceivedTitle: " + title);
                //跳过以url形式出现的标题
                if(!title.startsWith("http") & !title.startsWith("beldevel")) {
                    mDetailTitleView.setText(title);
                }
            }
        });
        Log.v(TAG, "I am being onCreateOptionsMenu - WebviewActivity.");
        return true;
    }


    /**
     * Returns false as soon as any stored value is the empty string. For example, right after
     * onCreate all four seeded values are "", so the result stays false until updateShareInfo
     * fills them. Keys that were never added are not checked.
     */
    private boolean isShareInfoComplete(){
        Collection<String> values = mShareInfo.values();

        for(String value:values){
            if(value.equals("")){
                return false;
            }
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This method is a part of umeng analytics
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();

        // This method is a part of umeng analytics
        MobclickAgent.onPause(this);
    }


    /**
     * Copies the current share entries into a new ShareManager and opens its share board. Both
     * callers run it on the UI thread. The wxpath entry is null if the page has never called
     * updateShareInfo.
     */
    public void shareWebReturnInfoToSns(){
        mShareManager = new ShareManager();
        mShareManager.mCallerActivity = this;
        //先把一般分享所必须的信息更新了
        mShareManager.mSharedesc = mShareInfo.get("sharedesc");
        mShareManager.mSharetitle = mShareInfo.get("sharetitle");
        mShareManager.mShareimg = mShareInfo.get("shareimg");
        mShareManager.mShareurl = mShareInfo.get("shareurl");
        //小程序分享所需的path
        mShareManager.mSharewxpath =  mShareInfo.get("wxpath");
        mShareManager.mContext = mContext;
        mShareManager.shareViaUmengBoard();
    }


    /**
     * Makes the share button visible and attaches its listener only when isShareInfoComplete
     * holds. Nothing here hides the button, so once it is shown it stays shown. Needs mSharebtn,
     * which exists only after onCreateOptionsMenu.
     */
    public void showShareButton(){
        //完整得有title, desc, img, url, wxpath
        if(isShareInfoComplete()){
            mSharebtn.setVisibility(View.VISIBLE);
            mSharebtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    shareWebReturnInfoToSns();
                }
            });
        }
    }


    /**
     * Exposed to page script as the "Android" object. Its annotated methods run on a WebView
     * background thread rather than the UI thread, which is why both of them switch to
     * runOnUiThread before touching views.
     */
    public class WebAppInterface {

        @JavascriptInterface
        public void updateShareInfo(String sharetitle, String sharedesc, String shareimg, String shareurl, String wxpath){
            // Each call replaces all five entries, including wxpath, which isShareInfoComplete
            // then also requires to be non-empty.
            mShareInfo.put("sharetitle",sharetitle);
            mShareInfo.put("sharedesc",sharedesc);
            mShareInfo.put("shareimg",shareimg);
            mShareInfo.put("shareurl",shareurl);
            mShareInfo.put("wxpath",wxpath);
            Log.v(TAG,"sharetitle: " + mShareInfo.get("sharetitle"));
            Log.v(TAG,"sharedesc: " + mShareInfo.get("sharedesc"));
            Log.v(TAG,"shareimg: " + mShareInfo.get("shareimg"));
            Log.v(TAG,"shareurl: " + mShareInfo.get("shareurl"));
            Log.v(TAG,"wxpath: " + mShareInfo.get("wxpath"));
            //更新shareinfo后就show，界面要在UI线程里改
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showShareButton();
                }
            });
        }

        @JavascriptInterface
        public void popupShareBoard(){
            // Opens the share board whatever the state of the entries, unlike the button path,
            // which waits until every entry is filled.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareWebReturnInfoToSns();
                }
            });
        }
    }

    //根据url判断如何拦截处理
    private class MyWebViewClient extends WebViewClient {

        //在网页之间点击链接
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            // Returning true tells the WebView not to load the URL, whether or not anything else
            // opened it. Returning false lets the WebView load the URL in place. Only this
            // request-based overload is overridden.
            String test_url = request.getUrl().toString();
            String redirect_type;

            // hasGesture separates user taps from script or server redirects. The two web branches
            // below use different matchers, and only the redirect branch may close this screen.
            if(request.hasGesture()){
                redirect_type = "[Click]";
            }else{
                redirect_type = "[Redirect]";
            }

            Log.v(TAG, redirect_type + "[URL(any)] - " + test_url);

            //拼多多APP内的地址，已安装时才跳转
            if(test_url.startsWith("pinduoduo:")){
                //返回true，表示在APP内处理了
                if(BaseinfoManager.checkHasInstalledApp(mContext,"com.xunmeng.pinduoduo")){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(test_url));
                    startActivity(intent);
                }
                // An app scheme is consumed even when the target app is missing, so the WebView
                // never tries to load a scheme it cannot handle. The blocks below follow the same
                // pattern.
                return true;
            }

            //微信支付或微信业务链接
            if(test_url.startsWith("weixin://wap/pay") || test_url.startsWith("weixin://dl/business")){
                if(BaseinfoManager.checkHasInstalledApp(mContext,"com.tencent.mm")){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(test_url));
                    startActivity(intent);
                }else{
                    //Do nothing
                }
                //返回true，表示在APP内处理了
                return true;
            }

            //小红书APP内的地址
            if(test_url.startsWith("xhsdiscover://")){
                if(BaseinfoManager.checkHasInstalledApp(mContext,"com.xingin.xhs")){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(test_url));
                    startActivity(intent);
                }else{
                    //Do nothing
                }
                //返回true，表示在APP内处理了
                return true;
            }

            //抖音APP内的地址
            if(test_url.startsWith("snssdk1128://") && test_url.contains("forop")){
                // Only links that also contain "forop" are caught here. Other links in this scheme
                // fall through to the unsupported-scheme branch at the end and are consumed there.
                if(BaseinfoManager.checkHasInstalledApp(mContext,"com.ss.android.ugc.aweme")){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(test_url));
                    startActivity(intent);
                }else{
                    //Do nothing
                }
                //返回true，表示在APP内处理了
                return true;
            }

            //快手APP内的地址
            if(test_url.startsWith("kwai://") && test_url.contains("forop")){
                if(BaseinfoManager.checkHasInstalledApp(mContext,"com.smile.gifmaker")){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(test_url));
                    startActivity(intent);
                }else{
                    //Do nothing
                }
                //返回true，表示在APP内处理了
                return true;
            }

            //支付宝APP内的地址
            if(test_url.startsWith("alipays://platformapi/startApp")){
                if(BaseinfoManager.checkHasInstalledApp(mContext,"com.eg.android.AlipayGphone")){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(test_url));
                    startActivity(intent);
                }else{
                    //Do nothing
                }
                //返回true，表示在APP内处理了
                return true;
            }

            // Any scheme not matched above and not http or https reaches the final else branch,
            // where it is logged and dropped.
            if(test_url.startsWith("http:") || test_url.startsWith("https:")) {
                //在本APP内直接打开的情形
                if(test_url.startsWith(mBaseurl) && test_url.contains("#INGDAPP")){
                    Log.v(TAG, "This url can be opened in GD app:" + test_url);
                    // BaseinfoManager turns the marked link into an intent, and the keys in that
                    // intent's extras choose how it is handled below.
                    Intent intent = BaseinfoManager.extractLocalOpenIntentFromUrl(test_url, mBaseurl, mContext);

                    Bundle extras = intent.getExtras();
                    // With no extras, nothing is started here, and the link continues into the tap
                    // and redirect branches below like an ordinary web link.
                    if (extras == null) {
                        //If it goes here, it means this url needs further process
                    } else {
                        //如果小程序还没有安装好，我们就先打开webview，至少给个链接方便用户自行获取吧。
                        if(extras.containsKey("wxminip")) {
                            //检查是否已经安装了app
                            if (BaseinfoManager.checkHasInstalledApp(mContext, "com.tencent.mm")) {
                                Log.v(TAG, "URL of wxminip found:" + test_url);
                                String wxminipath = extras.getString("path");
                                String wxminigdh = extras.getString("ghid");
                                String WXAPPID = "YOUR_WECHAT_APP_ID";
                                // 通过WXAPIFactory工厂，获取IWXAPI的实例
                                IWXAPI wxapi = WXAPIFactory.createWXAPI(mContext, WXAPPID);
                                // The ghid extra becomes the mini program's userName, and path
                                // selects the page inside it. The release build is always
                                // requested. When WeChat is missing, the else branch opens the
                                // same URL in a new WebviewActivity instead.
                                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                                req.userName = wxminigdh; // 填小程序原始id
                                req.path = wxminipath;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
                                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 正式版
                                wxapi.sendReq(req);
                            } else {
                                Bundle temp_bundle = new Bundle();
                                temp_bundle.putString("anyurl", test_url);
                                Intent anyintent = new Intent(mContext, WebviewActivity.class);
                                anyintent.putExtras(temp_bundle);
                                startActivity(anyintent);
                            }
                            return true;
                        }else if(extras.containsKey("wxkf")) {
                            //检查是否已经安装了app
                            if (BaseinfoManager.checkHasInstalledApp(mContext, "com.tencent.mm")) {
                                Log.v(TAG, "URL of wxkf found:" + test_url);
                                String corpid = extras.getString("corpid");
                                String url = extras.getString("url");
                                String WXAPPID = "YOUR_WECHAT_APP_ID";
                                // 通过WXAPIFactory工厂，获取IWXAPI的实例
                                IWXAPI wxapi = WXAPIFactory.createWXAPI(mContext, WXAPPID);
                                // check if WeChat supports WXOpenCustomerServiceChat
                                if (wxapi.getWXAppSupportAPI() >= Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT) {
                                    // The customer service request is sent only when the installed
                                    // WeChat reports API support of at least
                                    // SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT. Otherwise nothing opens,
                                    // but the link is still consumed.
                                    WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                                    // 企业 ID，必填
                                    req.corpId = corpid;
                                    // 客服 URL，必填
                                    req.url = url;
                                    wxapi.sendReq(req);
                                }
                            } else {
                                Bundle temp_bundle = new Bundle();
                                temp_bundle.putString("anyurl", test_url);
                                Intent anyintent = new Intent(mContext, WebviewActivity.class);
                                anyintent.putExtras(temp_bundle);
                                startActivity(anyintent);
                            }
                            return true;
                        }else if(extras.containsKey("anyurl")) {
                            //说明该url的格式不对
                            Log.v(TAG, "This url is in wrong form:" + test_url);
                            // Returning false lets the WebView load the malformed local link as a
                            // normal page.
                            return false;
                        }
                        //这里要跳转的话，不一定是百川类，可能是分类页或者推荐页，要加载新的PageFragment
                        startActivity(intent);
                        //结束返回，展示本地性的页面即可。
                        return true;
                    }
                }
                //直接由百川打开，或者因攻略而打开webview的情形
                if (request.hasGesture()) {
                    // For tapped links, the first matching check wins. When that check's
                    // preference switch is off, the branch ends without returning, and the final
                    // return false lets the WebView load the page.
                    if (KeplerManager.canBeOpenedWithKepler(test_url, mContext)) {
                        if (mWebviewActivity.getIfTurnOnKeplerFromPreference()) {
                            //先解压,返回正常链接
                            if (test_url.contains("to.php?u=")) {
                                // Links containing "to.php?u=" carry their target in a parameter;
                                // KeplerManager.extractUrlParamFrom replaces the link with that
                                // target before it is opened.
                                test_url = KeplerManager.extractUrlParamFrom(test_url);
                                Log.v(TAG, "[After extract] - " + test_url);
                            }

                            //再在APP内打开
                            KeplerManager newKM = new KeplerManager(mContext);
                            newKM.openKeplerUrlInApp(test_url);
                            return true;
                        }
                    } else if (TaobaoManager.isTaobaoItemLink(test_url)) {
                        if (mWebviewActivity.getIfTurnOnBaichuanFromPreference()) {
                            String itemid = TaobaoManager.getTaobaoItemidFromUrl(test_url);
                            // An empty item id means none could be extracted, so the WebView loads
                            // the page normally instead.
                            if (itemid.isEmpty()) {
                                return false;
                            } else {
                                TaobaoManager taomanager = new TaobaoManager(mWebviewActivity);
                                taomanager.openTaobaoItemInApp(itemid);
                                return true;
                            }
                        }
                    } else if (TaobaoManager.isTaobaoUlandItemLink(test_url)) {
                        if (mWebviewActivity.getIfTurnOnBaichuanFromPreference()) {
                            String itemid = TaobaoManager.getTaobaoUlandItemidFromUrl(test_url);
                            if (itemid.isEmpty()) {
                                return false;
                            } else {
                                TaobaoManager taomanager = new TaobaoManager(mWebviewActivity);
                                taomanager.openTaobaoUlandItemInApp(itemid);
                                return true;
                            }
                        }
                    } else if (TaobaoManager.isTaobaoAnyLink(test_url)){
                        if (mWebviewActivity.getIfTurnOnBaichuanFromPreference()) {
                            TaobaoManager taomanager = new TaobaoManager(mWebviewActivity);
                            taomanager.openTaobaoUrlInApp(test_url);
                            return true;
                        }
                    } else {
                        //如果是jumphost而且点击了其他没有opensource的url，那么用新的WebviewActivity打开
                        if (mWebviewActivity.isAmongJumphost(test_url)) {
                            Bundle temp_bundle = new Bundle();
                            temp_bundle.putString("anyurl", test_url);
                            Intent anyintent = new Intent(mContext, WebviewActivity.class);
                            anyintent.putExtras(temp_bundle);
                            startActivity(anyintent);
                            return true;
                        } else {
                            //如果是普通网页界面，那就不做处理，让它直接打开网页。
                            return false;
                        }
                    }
                } else {
                    // Navigations without a tap are matched here. Unlike the tap branch, a
                    // recognised clean-page link is passed through LinkManager.decps before it is
                    // opened, and this screen may finish afterwards.
                    if (KeplerManager.isJdCleanPage(test_url, mContext)) {
                        if (mWebviewActivity.getIfTurnOnKeplerFromPreference()) {
                            if (test_url.contains("to.php?u=")) {
                                test_url = KeplerManager.extractUrlParamFrom(test_url);
                                Log.v(TAG, "[After extract] - " + test_url);
                            }

                            // The same "to.php?u=" unwrapping as in the tap branch runs before
                            // decoding, so decps receives the inner link.
                            Log.v(TAG, "[Bfdec] - " + test_url);
                            //先解码
                            String decurl = LinkManager.decps(test_url);
                            Log.v(TAG, "[Afdec] - " + decurl);
                            //再打开
                            KeplerManager newKM = new KeplerManager(mContext);
                            newKM.openKeplerUrlInApp(decurl);
                            //由JumpHost打开的页面，已经打开了正常链接，所以这里应该finish
                            if(mWebviewActivity.isAmongJumphost(mWebviewActivity.mUrl)){
                                mWebviewActivity.finish();
                            }
                            return true;
                        }
                    } else if (TaobaoManager.isTaobaoUlandItemLink(test_url)) {
                        if (mWebviewActivity.getIfTurnOnBaichuanFromPreference()) {
                            String itemid = TaobaoManager.getTaobaoUlandItemidFromUrl(test_url);
                            if (itemid.isEmpty()) {
                                return false;
                            } else {
                                TaobaoManager taomanager = new TaobaoManager(mWebviewActivity);
                                taomanager.openTaobaoUlandItemInApp(itemid);

                                //由JumpHost打开的页面，已经打开了正常链接，所以这里应该finish
                                if(mWebviewActivity.isAmongJumphost(mWebviewActivity.mUrl)){
                                    mWebviewActivity.finish();
                                }
                                return true;
                            }
                        }
                    } else if (TaobaoManager.isTaobaoItemLink(test_url)) {
                        if (mWebviewActivity.getIfTurnOnBaichuanFromPreference()) {
                            String itemid = TaobaoManager.getTaobaoItemidFromUrl(test_url);
                            if (itemid.isEmpty()) {
                                return false;
                            } else {
                                TaobaoManager taomanager = new TaobaoManager(mWebviewActivity);
                                taomanager.openTaobaoItemInApp(itemid);

                                //由JumpHost打开的页面，已经打开了正常链接，所以这里应该finish
                                if(mWebviewActivity.isAmongJumphost(mWebviewActivity.mUrl)){
                                    mWebviewActivity.finish();
                                }
                                return true;
                            }
                        }
                    } else if (TaobaoManager.isTaobaoCleanPageLink(test_url)) {
                        //终于到百川的链接了啊
                        if (mWebviewActivity.getIfTurnOnBaichuanFromPreference()) {

                            Log.v(TAG, "[Bfdec] - " + test_url);
                            //先解码
                            String decurl = LinkManager.decps(test_url);
                            Log.v(TAG, "[Afdec] - " + decurl);
                            //再打开
                            TaobaoManager taomanager = new TaobaoManager(mWebviewActivity);
                            taomanager.openTaobaoUrlInApp(decurl);

                            //由JumpHost打开的页面，已经打开了正常链接，所以这里应该finish掉：
                            if(mWebviewActivity.isAmongJumphost(mWebviewActivity.mUrl)){
                                mWebviewActivity.finish();
                            }
                            return true;
                        }

                    } else {
                        //普通网页，让WebView直接打开
                        return false;
                    }
                }
            }else{
                Log.v(TAG, "Unsupported protocal of url:" + test_url);
                return true;
            }
        //该return,对应着shouldOverrideUrlLoading
        return false;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after every page load, so the close button appears as soon as there is history
            // and hides again when there is none. Needs mClosebtn from onCreateOptionsMenu.
            if(mWebviewWebView.canGoBack()){
                mClosebtn.setVisibility(View.VISIBLE);
            }else{
                mClosebtn.setVisibility(View.GONE);
            }
        }
    }


    public boolean isAmongJumphost(String any_url){
        if(any_url==null){
            return false;
        }

        String[] jumphosts = mJumphost.split(",");
        for (String eachhost:jumphosts) {
            if(any_url.contains(eachhost)){
                return true;
            }
        }
        return false;
    }

    //提取打开时，用户的设置状态
    public boolean getIfTurnOnKeplerFromPreference(){
        // A missing key defaults to "1", so the switch is on until something else is stored. Any
        // other stored value, including "0", turns it off.
        SharedPreferences settings = mContext.getSharedPreferences("MyPreferences", MODE_PRIVATE);
        String result = settings.getString("keperison","1");
        Log.v(TAG, "keperison: The data read from share preference is: " + result + "(WebviewActivity)" );
        if(result.equals("1")){
            return true;
        }else{
            return false;
        }
    }

    //提取打开时，用户的设置状态
    public boolean getIfTurnOnBaichuanFromPreference(){
        // Same rule as the Kepler switch, applied to the bcison key.
        SharedPreferences settings = mContext.getSharedPreferences("MyPreferences", MODE_PRIVATE);
        String result = settings.getString("bcison","1");
        Log.v(TAG, "bcison: The data read from share preference is: " + result + "(WebviewActivity)");
        if(result.equals("1")){
            return true;
        }else{
            return false;
        }
    }

    //提取url：
    public String getBaseurlFromPreference(){
        SharedPreferences settings = mContext.getSharedPreferences("MyPreferences", MODE_PRIVATE);
        String baseurl = settings.getString("baseurl","https://deals.example");//如果访问不了的话，要更新
        Log.v(TAG, "baseurl: (WebviewActivity) The data read from share preference is: " + baseurl + "(WebviewActivity)");
        return baseurl;
    }

    //提取jumphost：
    public String getJumphostFromPreference(){
        // Read only once, in onCreate, so a changed preference takes effect only for activities
        // created afterwards.
        SharedPreferences settings = mContext.getSharedPreferences("MyPreferences", MODE_PRIVATE);
        return settings.getString("jumphost","go.smzdm.com");//如果访问不了的话，要更新
    }

    //返回键优先在WebView内后退
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the default handling does not also close the
        // activity. With no history left, the event goes to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebviewWebView.canGoBack()) {
            mWebviewWebView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode,event);

    }
}
