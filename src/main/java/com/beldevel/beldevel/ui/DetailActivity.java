/*
 * Shows one deal page in a WebView. onCreate needs a deal id from the launching intent, joins
 * optional intent extras, stored preferences and device data into a query string on the stored
 * base URL, and loads it. Page scripts push share fields through the bridge named Android into
 * mShareInfo; the share button uses them when complete, otherwise fetches them from the share-info
 * endpoint, and both paths end in ShareManager. MyWebViewClient routes each navigation to an
 * installed app, a local screen, KeplerManager, TaobaoManager or a separate WebviewActivity. The
 * options menu supplies the back, close and share buttons and the title view.
 */
package com.beldevel.beldevel.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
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
import com.beldevel.beldevel.models.ShareManager;
import com.beldevel.beldevel.models.TaobaoManager;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The web view exists after onCreate, but the title view, close button and chrome client exist
 * only after onCreateOptionsMenu, so code touching those must tolerate the menu not being built
 * yet.
 */
public class DetailActivity extends AppCompatActivity {
    public static final String TAG = "asd";
    /**
     * Filled by ButterKnife.bind in onCreate through the generated binder; it is null before that
     * call, so no WebView setup can move above it.
     */
    @BindView(R.id.detailWebView)
    WebView mDetailWebView;
    /**
     * Set from the menu's action view; only the chrome client installed in onCreateOptionsMenu
     * writes to it.
     */
    public TextView mDetailTitleView;
    /**
     * Set from the menu; onPageFinished null-checks it because a page can finish loading before
     * the menu is created.
     */
    public ImageButton mClosebtn;
    Context mContext;
    /**
     * Read at the start of onCreate; prefix for the detail page, the share-info endpoint and the
     * outer jump links built in MyWebViewClient.
     */
    public String mBaseurl;
    /**
     * Share-info endpoint for this deal id, requested by shareViaApi only when the page has not
     * supplied complete share data.
     */
    public String mInfourl;
    /**
     * The share fields here are written on the OkHttp callback thread and then read on the UI
     * thread when the ShareManager is built.
     */
    public String mShareurl;
    public String mSharetitle;
    public String mSharedesc;
    public String mShareimg;
    public String mSharewxpath;
    /**
     * Self reference that MyWebViewClient uses to read the Kepler and bc preference flags.
     */
    private DetailActivity mDetailActivity;
    /**
     * Replaced on every share; onConfigurationChanged uses it to close an open share board.
     */
    public ShareManager mShareManager;
    private ShareAction mShareAction;
    private UMShareListener mShareListener;
    /**
     * Share fields pushed by page scripts, keyed sharetitle, sharedesc, shareimg, shareurl and
     * wxpath. initShareInfo seeds them empty, so isShareInfoComplete stays false until the page
     * calls updateShareInfo.
     */
    private HashMap<String, String> mShareInfo = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context serves preferences, analytics and manager calls; the activity
        // itself is kept separately in mDetailActivity.
        mContext = getApplicationContext();
        mDetailActivity = this;
        // Must be read before the detail and share-info URLs are built below, since both start
        // with it.
        mBaseurl = BaseinfoManager.getLatestPageBaseUrl(mContext);

        setContentView(R.layout.activity_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // The bar title is blanked because the page title is shown in the custom menu view
        // instead.
        actionBar.setTitle("");

        // Everything below that touches mDetailWebView depends on this call having filled the
        // field.
        ButterKnife.bind(this);

        // Holds only the visit type (rep or normal) and is sent once as the detailVisit event
        // after the extras are parsed.
        Map<String, Object> analyticsMap = new HashMap<>();

        // EXTRACT ENTIRE BUNDLE PARAS
        Bundle bundle = getIntent().getExtras();
        // Without extras there is no deal id, so the screen closes before any analytics event or
        // page load.
        if (bundle == null) {
            Log.e(TAG, "No bundle paras.");
            finish();
            return;
        }

        // EXTRACT DEAL ID
        String dealid = "";
        if (bundle.containsKey("dealid")) {
            dealid = bundle.getString("dealid");
        }
        // A missing key, a null value and an empty string all end the activity; every URL below
        // assumes a non-empty id.
        if (dealid == null || dealid.isEmpty()) {
            Log.e(TAG, "No deal id.");
            finish();
            return;
        }

        // EXTRACT REP SIGN
        String repsign;
        String repPartial = "";
        // The key's presence alone marks the visit as rep in analytics, but the value goes into
        // the URL only if it contains rep. For repsign=rep12 the part is &rep=rep12; for
        // repsign=abc nothing is appended, yet the type is still rep.
        if (bundle.containsKey("repsign")) {
            analyticsMap.put("type", "rep");
            repsign = bundle.getString("repsign");
            if (repsign != null && repsign.contains("rep")) {
                repPartial = "&rep=" + repsign;
            }
        } else {
            analyticsMap.put("type", "normal");
        }

        // EXTRACT PUSH FROM SCENE
        String pushFromScene;
        String pushFromScenePartial = "";
        // Scene and para values are appended as given, without URL encoding, whenever the key
        // holds a non-null value; an empty value still yields &fc= or &fp=.
        if (bundle.containsKey("fromscene")) {
            pushFromScene = bundle.getString("fromscene");
            if (pushFromScene != null) {
                pushFromScenePartial = "&fc=" + pushFromScene;
            }
        }

        // EXTRACT PUSH FROM PARA
        String pushFromPara;
        String pushFromParaPartial = "";
        if (bundle.containsKey("frompara")) {
            pushFromPara = bundle.getString("frompara");
            if (pushFromPara != null) {
                pushFromParaPartial = "&fp=" + pushFromPara;
            }
        }

        // SEND ANALYTICS
        MobclickAgent.onEventObject(mContext, "detailVisit", analyticsMap);

        // KEPLER ON OFF
        String kepPartial = "";
        // Both flags read as on when the preference was never written, so a fresh install adds
        // &kepler=1 and &bc=1.
        if (getIfTurnOnKeplerFromPreference()) {
            kepPartial = "&kepler=1";
        }

        // BAICHUAN ON OFF
        String bcPartial = "";
        if (getIfTurnOnBaichuanFromPreference()) {
            bcPartial = "&bc=1";
        }

        // EXTRACT USER UUID
        String uuuid = BaseinfoManager.getUserUuid(mContext);
        String uuidPartial = "";
        // The user id and connection type are added only when non-null and non-empty.
        if (uuuid != null && !uuuid.isEmpty()) {
            uuidPartial = "&usid=" + uuuid;
        }

        // EXTRACT CONNECTION STATUS
        String connstatus = BaseinfoManager.getConnectionType(mContext);
        String conPartial = "";
        if (connstatus != null && !connstatus.isEmpty()) {
            conPartial = "&net=" + connstatus;
        }

        // EXTRACT INSTALLED APPS
        SharedPreferences prefs = mContext.getSharedPreferences("MyPreferences", MODE_PRIVATE);
        // The stored installed-apps string defaults to empty and, when present, is appended raw as
        // the isa parameter.
        String sa = prefs.getString("installedApps", "");
        String saPartial = "";
        if (!sa.isEmpty()) {
            saPartial = "&isa=" + sa;
        }

        // EXTRACT STAR INFO
        String starPartial = BaseinfoManager.getStarParas(mContext);

        // BUILD DETAIL URL
        String url = mBaseurl + "/api/showdetail.php?ver=33&id=" + dealid + "&btn=1" + kepPartial + bcPartial + repPartial + starPartial + pushFromScenePartial + pushFromParaPartial + uuidPartial + conPartial + saPartial;
        // The share-info request carries only the deal id, none of the tracking parts above.
        mInfourl = mBaseurl + "/api/getshareinfo.php?id=" + dealid;

        // SETUP WEBVIEW
        mDetailWebView.getSettings().setJavaScriptEnabled(true);
        mDetailWebView.getSettings().setUseWideViewPort(true);
        mDetailWebView.getSettings().setLoadWithOverviewMode(true);
        mDetailWebView.getSettings().setBuiltInZoomControls(true);
        mDetailWebView.getSettings().setDisplayZoomControls(false);
        mDetailWebView.getSettings().setDomStorageEnabled(true);
        // Never allowing mixed content means http resources requested by an https page are
        // blocked.
        mDetailWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        mDetailWebView.getSettings().setDomStorageEnabled(true);
        // Fixed at 100 percent so the page does not scale with the WebView's default text zoom.
        mDetailWebView.getSettings().setTextZoom(100);

        // Runs before the page loads, so a share tapped before the page reports data takes the API
        // path.
        initShareInfo();

        // Page scripts reach WebAppInterface as window.Android; only its @JavascriptInterface
        // methods are callable.
        mDetailWebView.addJavascriptInterface(new WebAppInterface(), "Android");

        // Installed before loadUrl so that redirects and clicks from the first page pass through
        // MyWebViewClient.
        mDetailWebView.setWebViewClient(new MyWebViewClient());

        Log.v(TAG, "Detail url to be loaded: " + url);
        mDetailWebView.loadUrl(url);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail_menu, menu);

        // All three buttons and the title view live inside the action view of the single
        // detailtitleitem menu entry.
        ImageButton backbtn = menu.findItem(R.id.detailtitleitem).getActionView().findViewById(R.id.backarrow);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back steps through page history first and closes the screen only when there is
                // nothing to go back to.
                if (mDetailWebView.canGoBack()) {
                    mDetailWebView.goBack();
                } else {
                    finish();
                }

            }
        });

        // CLOSE ACTIVITY BUTTON
        mClosebtn = menu.findItem(R.id.detailtitleitem).getActionView().findViewById(R.id.closeoption);
        mClosebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Starts hidden; onPageFinished shows it once the WebView has history to go back through.
        mClosebtn.setVisibility(View.GONE);

        ImageButton sharetosnsbtn = menu.findItem(R.id.detailtitleitem).getActionView().findViewById(R.id.share_to_sns_btn);
        sharetosnsbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToSns();
            }
        });

        mDetailTitleView = menu.findItem(R.id.detailtitleitem).getActionView().findViewById(R.id.detailtitle);

        // Installed here rather than in onCreate because it writes to mDetailTitleView, which
        // exists only after the menu is inflated; titles reported before this point are not
        // delivered to it.
        mDetailWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Log.v(TAG, "Detail onReceivedTitle: " + title);
                // Titles beginning with "http" or "beldevel" are skipped, so an address does not
                // replace the heading.
                if (!title.startsWith("http") && !title.startsWith("beldevel")) {
                    mDetailTitleView.setText(title);
                }
            }
        });

        Log.v(TAG, "I am being onCreateOptionsMenu - ReadHisActivity.");
        // Returning true makes the menu, and with it the custom title bar, appear.
        return true;
    }

    /* ----------------- SHARING ----------------- START */
    public void shareToSns() {
        // Page-supplied data is used immediately; the API path is asynchronous, so there the board
        // appears only after the response arrives.
        boolean shareInfoComplete = isShareInfoComplete();
        if (shareInfoComplete) {
            Log.v(TAG, "Using WebAppInterface share data");
            shareWebReturnInfoToSns();
        } else {
            Log.v(TAG, "Using getshareinfo API");
            shareViaApi();
        }
    }

    private void shareViaApi() {
        // With no connected active network this method does nothing and no share board is shown.
        boolean networkAvailable = isNetworkAvailable();
        if (networkAvailable) {
            OkHttpClient client = new OkHttpClient();

            Request request = new Request.Builder()
                .url(mInfourl)
                .build();
            Log.v(TAG, "Current info url: " + mInfourl);

            // enqueue runs these callbacks on an OkHttp worker thread, which is why the board is
            // built through runOnUiThread below.
            client.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG + "w", "[shareViaApi] Network request failed: " + e.getMessage());
                    // Every failure path in this callback, network, HTTP status, IO or JSON, ends
                    // by putting BaseinfoManager into standby mode.
                    BaseinfoManager.setStandbyMode(mContext);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try
                    {
                        if (response.isSuccessful())
                        {
                            // The body can be read only once, so it is taken as a string before
                            // parsing.
                            String rbody = response.body().string();

                            JSONObject robj = new JSONObject(rbody);

                            robj.optString("status");
                            // optString returns an empty string for absent keys, so missing fields
                            // reach ShareManager as empty strings rather than null; wxpath
                            // defaults to empty explicitly.
                            mSharetitle = robj.optString("sharetitle");
                            mSharedesc = robj.optString("sharedesc");
                            mShareurl = robj.optString("shareurl");
                            mShareimg = robj.optString("shareimg");
                            mSharewxpath = robj.optString("wxpath", "");

                            // The board is UI, so the ShareManager is created on the main thread
                            // from the fields just parsed into the activity.
                            DetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mShareManager = new ShareManager();
                                    mShareManager.mCallerActivity = DetailActivity.this;
                                    mShareManager.mSharedesc = mSharedesc;
                                    mShareManager.mSharetitle = mSharetitle;
                                    mShareManager.mShareimg = mShareimg;
                                    mShareManager.mShareurl = mShareurl;
                                    mShareManager.mSharewxpath = mSharewxpath;
                                    mShareManager.mContext = mContext;
                                    mShareManager.shareViaUmengBoard();
                                }
                            });
                        }
                        else
                        {
                            Log.e(TAG + "w", "[shareViaApi] Response not successful, code: " + response.code());
                            // The response is closed on the error status path because its body is
                            // never read there.
                            response.close();
                            BaseinfoManager.setStandbyMode(mContext);
                        }
                    } catch (IOException exception) {
                        Log.e(TAG, "Exception caught: ", exception);
                        Log.e(TAG + "w", "[shareViaApi] IOException when processing response: " + exception.getMessage());
                        BaseinfoManager.setStandbyMode(mContext);
                    } catch (JSONException exception) {
                        Log.e(TAG, "Exception caught: ", exception);
                        Log.e(TAG + "w", "[shareViaApi] JSONException when processing response: " + exception.getMessage());
                        BaseinfoManager.setStandbyMode(mContext);
                    }
                }
            });
        }
    }

    private void initShareInfo() {
        mShareInfo.put("sharetitle", "");
        mShareInfo.put("sharedesc", "");
        mShareInfo.put("shareimg", "");
        mShareInfo.put("shareurl", "");
        mShareInfo.put("wxpath", "");
    }

    /**
     * Title, description, image and URL must all be non-null and non-empty; wxpath is not checked,
     * so the page may leave it empty. A page that sends every field but an empty image gives
     * false, and the API path is used.
     */
    private boolean isShareInfoComplete() {
        String sharetitle = mShareInfo.get("sharetitle");
        String sharedesc = mShareInfo.get("sharedesc");
        String shareimg = mShareInfo.get("shareimg");
        String shareurl = mShareInfo.get("shareurl");
        if (sharetitle != null && !sharetitle.isEmpty() && sharedesc != null && !sharedesc.isEmpty() && shareimg != null && !shareimg.isEmpty() && shareurl != null && !shareurl.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Copies the current bridge values into a fresh ShareManager. Both the share button and the
     * page's popupShareBoard call this on the UI thread.
     */
    public void shareWebReturnInfoToSns() {
        mShareManager = new ShareManager();
        mShareManager.mCallerActivity = this;
        mShareManager.mSharedesc = mShareInfo.get("sharedesc");
        mShareManager.mSharetitle = mShareInfo.get("sharetitle");
        mShareManager.mShareimg = mShareInfo.get("shareimg");
        mShareManager.mShareurl = mShareInfo.get("shareurl");
        mShareManager.mSharewxpath = mShareInfo.get("wxpath");
        mShareManager.mContext = mContext;
        mShareManager.shareViaUmengBoard();
    }
    /* ----------------- SHARING ----------------- END */

    /* LIFE CYCLE */
    @Override
    public void onResume() {
        super.onResume();
        // The analytics session follows the activity: resume and pause are reported in matching
        // pairs.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /* SPECIAL LISTENER */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key walks page history before falling back to the default behaviour of
        // finishing the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mDetailWebView.canGoBack()) {
            mDetailWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also forwarded to UMShareAPI so share flows that returned from
        // another app can deliver their result.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.v(TAG, "onConfigurationChanged");
        // Closes an open share board when the configuration changes; both checks are needed
        // because no share may have been started yet.
        if (mShareManager != null && mShareManager.mShareAction != null) {
            mShareManager.mShareAction.close();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the UMShareAPI instance held for this activity once it is destroyed.
        UMShareAPI.get(this).release();
    }

    /* UTILS */
    // USE KEPLER?
    public boolean getIfTurnOnKeplerFromPreference() {
        SharedPreferences preferences = mContext.getSharedPreferences("MyPreferences", MODE_PRIVATE);
        // Only the exact string 1 turns Kepler on; a missing key defaults to 1, and any other
        // stored value such as 0 or true turns it off.
        String keperison = preferences.getString("keperison", "1");
        Log.v(TAG, "keperison: The data read from share preference is: " + keperison + "(DetailActivity)");
        if (keperison.equals("1")) {
            return true;
        } else {
            return false;
        }
    }

    // USE BAICHUAN?
    public boolean getIfTurnOnBaichuanFromPreference() {
        SharedPreferences preferences = mContext.getSharedPreferences("MyPreferences", MODE_PRIVATE);
        // Same rule as the Kepler flag: a missing key means on, and anything but the exact string
        // 1 means off.
        String bcison = preferences.getString("bcison", "1");
        Log.v(TAG, "bcison: The data read from share preference is: " + bcison + "(DetailActivity)");
        if (bcison.equals("1")) {
            return true;
        } else {
            return false;
        }
    }

    // NETWORK STATUS
    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();

        boolean isAvailable = false;
        // There is no active network when getActiveNetworkInfo returns null; one that is present
        // but not connected also counts as unavailable.
        if (networkInfo != null && networkInfo.isConnected()) {
            isAvailable = true;
        }

        return isAvailable;
    }

    /* INNER CLASS */
    // INTERACTION WITH BELDEVEL WEB CONTENT
    public class WebAppInterface {
        @JavascriptInterface
        public void updateShareInfo(String sharetitle, String sharedesc, String shareimg, String shareurl, String wxpath) {
            // Called by page scripts on a WebView bridge thread, not the UI thread. Values are
            // stored as given, so a null or empty argument keeps isShareInfoComplete false.
            mShareInfo.put("sharetitle", sharetitle);
            mShareInfo.put("sharedesc", sharedesc);
            mShareInfo.put("shareimg", shareimg);
            mShareInfo.put("shareurl", shareurl);
            mShareInfo.put("wxpath", wxpath);
            Log.v(TAG, "WebAppInterface - sharetitle: " + mShareInfo.get("sharetitle"));
            Log.v(TAG, "WebAppInterface - sharedesc: " + mShareInfo.get("sharedesc"));
            Log.v(TAG, "WebAppInterface - shareimg: " + mShareInfo.get("shareimg"));
            Log.v(TAG, "WebAppInterface - shareurl: " + mShareInfo.get("shareurl"));
            Log.v(TAG, "WebAppInterface - wxpath: " + mShareInfo.get("wxpath"));
        }
        @JavascriptInterface
        public void popupShareBoard() {
            // Called on the bridge thread; the board is built on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareWebReturnInfoToSns();
                }
            });
        }
    }

    // DEAL WITH VARIOUS URI
    private class MyWebViewClient extends WebViewClient {
        /**
         * Matches the domain itself or any subdomain on a dot boundary. For "deals.example",
         * "deals.example" and "www.deals.example" match, but "xdeals.example" does not. The host is
         * lowercased, so the domain must be passed in lowercase. A URL with no host never matches.
         */
        private boolean isHostInDomain(String url, String domain) {
            String host = Uri.parse(url).getHost();
            if (host == null) {
                return false;
            }
            host = host.toLowerCase(Locale.ROOT);
            return host.equals(domain) || host.endsWith("." + domain);
        }

        /**
         * Returning true stops the WebView from loading the URL itself; false lets it load in
         * place. The checks run top to bottom and the first match decides.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String anyurl = request.getUrl().toString();
            String clickprefix = "[Redirect]";
            // Whether a user gesture caused the request only changes the log prefix, not the
            // routing.
            if (request.hasGesture()) { clickprefix = "[Click]"; }
            Log.v(TAG, clickprefix + "[URL(det)] - " + anyurl);

            // Each app-scheme branch opens the URL with ACTION_VIEW only when the named package is
            // installed, and returns true either way, so the WebView never tries to load a custom
            // scheme.
            if (anyurl.startsWith("pinduoduo:"))
            {
                boolean hasInstallApp = BaseinfoManager.checkHasInstalledApp(mContext, "com.xunmeng.pinduoduo");
                if(hasInstallApp){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(anyurl));
                    startActivity(intent);
                }
                return true;
            }

            if (anyurl.startsWith("snssdk1128:"))
            {
                boolean hasInstallApp = BaseinfoManager.checkHasInstalledApp(mContext, "com.ss.android.ugc.aweme");
                if(hasInstallApp){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(anyurl));
                    startActivity(intent);
                }
                return true;
            }

            if (anyurl.startsWith("weixin://wap/pay"))
            {
                boolean hasInstallApp = BaseinfoManager.checkHasInstalledApp(mContext, "com.tencent.mm");
                if(hasInstallApp){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(anyurl));
                    startActivity(intent);
                }
                return true;
            }

            //小红书原生
            if (anyurl.startsWith("xhsdiscover://"))
            {
                boolean hasInstallApp = BaseinfoManager.checkHasInstalledApp(mContext, "com.xingin.xhs");
                if (hasInstallApp){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(anyurl));
                    startActivity(intent);
                }
                return true;
            }

            if (anyurl.startsWith("snssdk1128://") && anyurl.contains("forop"))
            {
                boolean hasInstallApp = BaseinfoManager.checkHasInstalledApp(mContext, "com.ss.android.ugc.aweme");
                if(hasInstallApp){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(anyurl));
                    startActivity(intent);
                }
                return true;
            }

            if (anyurl.startsWith("kwai://") && anyurl.contains("forop"))
            {
                boolean hasInstallApp = BaseinfoManager.checkHasInstalledApp(mContext, "com.smile.gifmaker");
                if(hasInstallApp){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(anyurl));
                    startActivity(intent);
                }
                return true;
            }

            if (anyurl.startsWith("com.amazon.globalstore.shopping://"))
            {
                boolean hasInstallApp = BaseinfoManager.checkHasInstalledApp(mContext, "cn.amazon.mShop.android");
                if(hasInstallApp){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(anyurl));
                    startActivity(intent);
                }
                return true;
            }

            if (anyurl.startsWith("alipays://platformapi/startApp"))
            {
                boolean hasInstallApp = BaseinfoManager.checkHasInstalledApp(mContext, "com.eg.android.AlipayGphone");
                if(hasInstallApp){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(anyurl));
                    startActivity(intent);
                }
                return true;
            }

            // Any remaining scheme that is not http or https is swallowed, so the WebView never
            // tries to load it.
            if (!anyurl.startsWith("http:") && !anyurl.startsWith("https:")) {
                Log.v(TAG, "Unsupported protocal of url:" + anyurl);
                return true;
            }

            // GD URL
            if (isHostInDomain(anyurl, "deals.example") && anyurl.contains("#INGDAPP")) {
                Log.v(TAG, "This url can be opened in GD app:" + anyurl);

                // The extras of the returned intent pick the route in order: wxminip, then wxkf,
                // then anyurl, otherwise the intent itself is started. With no extras at all, the
                // link falls through to the checks after this block.
                Intent localOpenIntent = BaseinfoManager.extractLocalOpenIntentFromUrl(anyurl, mBaseurl, mContext);
                Bundle tempbundle = localOpenIntent.getExtras();
                if (tempbundle != null) {
                    // MINI PROGRAM PRODUCT
                    if (tempbundle.containsKey("wxminip")) {
                        // When the com.tencent.mm package is installed, the release mini program
                        // named by ghid opens at path; otherwise the original URL opens in
                        // WebviewActivity.
                        boolean hasInstallApp = BaseinfoManager.checkHasInstalledApp(mContext, "com.tencent.mm");
                        if(hasInstallApp){
                            Log.v(TAG, "URL of wxminip found:" + anyurl);
                            String path = tempbundle.getString("path");
                            String ghid = tempbundle.getString("ghid");

                            IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
                            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                            req.userName = ghid; // 原始的ghid
                            req.path = path;  ////拉起小程序页面的可带参路径，不填默认拉起小程序首页，对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
                            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                            api.sendReq(req);
                        } else {
                            Bundle bundle = new Bundle();//创建Bundle对象
                            bundle.putString("anyurl", anyurl);
                            Intent mainintent = new Intent(mContext, WebviewActivity.class);
                            mainintent.putExtras(bundle);//Intent传递Bundle数据
                            startActivity(mainintent);
                        }
                        return true;
                    }

                    // KF
                    if (tempbundle.containsKey("wxkf")) {
                        boolean hasInstallApp = BaseinfoManager.checkHasInstalledApp(mContext, "com.tencent.mm");
                        if(hasInstallApp){
                            Log.v(TAG, "URL of wxkf found:" + anyurl);
                            String corpid = tempbundle.getString("corpid");
                            String url = tempbundle.getString("url");

                            IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
                            // The chat request is sent only if the installed client's supported
                            // API level reaches SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT; below that
                            // nothing opens, and true is still returned.
                            int wxSdkVersion = api.getWXAppSupportAPI();
                            // minimum WeChat API level for customer service chat
                            if (wxSdkVersion >= Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT) {
                                WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                                req.corpId = corpid;
                                req.url = url;
                                api.sendReq(req);
                            }
                        } else {
                            Bundle bundle = new Bundle();//创建Bundle对象
                            bundle.putString("anyurl", anyurl);
                            Intent mainintent = new Intent(mContext, WebviewActivity.class);
                            mainintent.putExtras(bundle);//Intent传递Bundle数据
                            startActivity(mainintent);
                        }
                        return true;
                    }

                    // WRONG FORM, OPEN IN WEB VIEW
                    if (tempbundle.containsKey("anyurl")) {
                        Log.v(TAG, "This url is in wrong form:" + anyurl);
                        Bundle bundle = new Bundle();//创建Bundle对象
                        bundle.putString("anyurl", anyurl);
                        Intent mainintent = new Intent(mContext, WebviewActivity.class);
                        mainintent.putExtras(bundle);//Intent传递Bundle数据
                        startActivity(mainintent);
                        return true;
                    }

                    // OPEN THE LOCAL INTENT
                    startActivity(localOpenIntent);
                    return true;
                }
            }

            // AMAZON CHINA
            if (isHostInDomain(anyurl, "amazon.cn") || isHostInDomain(anyurl, "globalstore.amazon.cn"))
            {
                Log.v(TAG, "Amazon China URL detected: " + anyurl);

                Intent amazonIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(anyurl));
                startActivity(amazonIntent);

                return true;
            }

            // NORMAL WEBSITE
            // CHECK KEPLER FIRST
            if (KeplerManager.canBeOpenedWithKepler(anyurl, mContext)) {
                if (mDetailActivity.getIfTurnOnKeplerFromPreference()) {
                    // EXTRACT TARGET URL FROM REDIRECT LINK
                    if (anyurl.contains("to.php?u=")) {
                        anyurl = KeplerManager.extractUrlParamFrom(anyurl);
                        Log.v(TAG, "After extract:" + anyurl);
                    }

                    // OPEN THE URL
                    KeplerManager kepmanager = new KeplerManager(mContext);
                    kepmanager.openKeplerUrlInApp(anyurl);

                    return true;
                }
            }
            // CHECK BAICHUAN NEXT
            else
            {
                // TAOBAO ITEM LINK
                if (TaobaoManager.isTaobaoItemLink(anyurl)) {
                    if (mDetailActivity.getIfTurnOnBaichuanFromPreference()) {
                        String itemid = TaobaoManager.getTaobaoItemidFromUrl(anyurl);
                        if (itemid.isEmpty()) {
                            return false;
                        }

                        TaobaoManager tobmanager = new TaobaoManager(DetailActivity.this);
                        tobmanager.openTaobaoItemInApp(itemid);

                        return true;
                    }
                }

                // TAOBAO ULAND LINK
                else if (TaobaoManager.isTaobaoUlandItemLink(anyurl)) {
                    if (mDetailActivity.getIfTurnOnBaichuanFromPreference()) {
                        String itemid = TaobaoManager.getTaobaoUlandItemidFromUrl(anyurl);
                        if (itemid.isEmpty()) {
                            return false;
                        }

                        TaobaoManager tobmanager = new TaobaoManager(DetailActivity.this);
                        tobmanager.openTaobaoUlandItemInApp(itemid);

                        return true;
                    }
                }

                // TAOBAO ANY LINK
                else if (TaobaoManager.isTaobaoAnyLink(anyurl)) {
                    if (mDetailActivity.getIfTurnOnBaichuanFromPreference()) {
                        TaobaoManager tobmanager = new TaobaoManager(DetailActivity.this);
                        tobmanager.openTaobaoUrlInApp(anyurl);

                        return true;
                    }
                }

                // ANY OTHER LINK
                else {
                    // Links matched by nothing else are wrapped by addOuterJumpLink with the base
                    // URL and opened in a separate WebviewActivity, so this page stays in place.
                    String finalurl = KeplerManager.addOuterJumpLink(anyurl, mBaseurl);

                    Bundle bundle = new Bundle();//创建Bundle对象
                    bundle.putString("anyurl", finalurl);
                    Intent mainintent = new Intent(mContext, WebviewActivity.class);
                    mainintent.putExtras(bundle);//Intent传递Bundle数据
                    startActivity(mainintent);

                    return true;
                }
            }

            // Reached only when a Kepler or Taobao link matched but its flag is off; the WebView
            // then loads the link itself.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The close button is shown only while there is history to go back through; the null
            // checks cover pages that finish before the menu exists.
            if (mDetailWebView.canGoBack()) {
                if (mClosebtn != null) {
                    mClosebtn.setVisibility(View.VISIBLE);
                }
            } else {
                if (mClosebtn != null) {
                    mClosebtn.setVisibility(View.GONE);
                }
            }
        }
    }
}
