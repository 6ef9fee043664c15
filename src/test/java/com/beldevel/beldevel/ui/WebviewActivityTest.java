/*
 * Robolectric tests of WebviewActivity. Each test launches the activity with the page url in the
 * "anyurl" extra and reads back its WebView through the shadow. The tests cover the page load
 * settings, the share button that appears once the page reports share info, and how the
 * WebViewClient routes app schemes, in-app links, Taobao links, jump-host links and ordinary
 * links. Bridge methods are called on a separate thread that is joined, then the main looper is
 * idled. This is how the tests see what the activity posts back to the UI thread. The server is
 * started only by tests that load a real page.
 */
package com.beldevel.beldevel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.beldevel.beldevel.LocalServer;
import com.beldevel.beldevel.R;
import com.beldevel.beldevel.server.DealsServer;
import com.google.gson.Gson;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Map;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {
    /**
     * A single application shared by every call in a test: prefs, the clipboard, the package
     * manager and the started-activity queue.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private DealsServer server;
    private WebView web;

    @After
    public void tearDown() {
        // The routing test never starts a server, so server is null there.
        if (server != null) server.stop();
    }

    @Test
    public void loadsThePageAndSharesOnceThePageSuppliesShareInfo() throws Exception {
        server = LocalServer.start();
        String page = server.baseUrl() + "/m/msearchcoupon.php";
        WebviewActivity activity = launch(page);
        // The WebView loads exactly the url from the extra.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        View share = activity.findViewById(R.id.share_to_sns_btn);
        // The share button stays invisible until the page has supplied share info.
        assertEquals(View.INVISIBLE, share.getVisibility());

        String[] info = runShareScript(page);
        // The bridge call alone does not show the button; the change waits on the main looper, as
        // the next two lines show.
        assertEquals(View.INVISIBLE, share.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(board.isShowing());
        // The board's items are found by label, so the test does not depend on their order.
        int copy = Arrays.asList(shadowOf(board).getItems()).indexOf("复制链接");
        shadowOf(board).clickOnItem(copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the first and the fourth updateShareInfo argument, joined by one
        // space.
        assertEquals(info[0] + " " + info[3], clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void webViewClientRoutesAppSchemesInAppTaobaoJumpHostAndOrdinaryLinks() throws Exception {
        // jumphost holds a host and a path together; links that start with it are routed as jump
        // links below.
        LocalServer.prefs().edit().putString("jumphost", "www.deals.example/to.php").commit();
        // Nothing is loaded from this host. The test only calls the client directly.
        launch("https://www.deals.example/m/msearchcoupon.php");
        WebViewClient client = shadowOf(web).getWebViewClient();

        String weixin = "weixin://dl/business/?t=abc";
        // A weixin: link is always consumed; without the app installed it is dropped and nothing
        // starts.
        assertTrue(client.shouldOverrideUrlLoading(web, click(weixin)));
        assertNull(nextStarted());
        install("com.tencent.mm");
        assertTrue(client.shouldOverrideUrlLoading(web, click(weixin)));
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(weixin, view.getDataString());

        // An "#INGDAPP" fragment carries URL-encoded JSON; aopenwith "detail" with a dealid opens
        // DetailActivity for that deal.
        String detailLink = "https://www.deals.example/x#INGDAPP"
                + URLEncoder.encode("{\"aopenwith\":\"detail\",\"dealid\":\"200128\"}", "UTF-8");
        assertTrue(client.shouldOverrideUrlLoading(web, click(detailLink)));
        Intent detail = nextStarted();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("200128", detail.getStringExtra("dealid"));

        String taobao = "https://item.taobao.com/item.htm?id=623456789012&spm=a1z10";
        install("com.taobao.taobao");
        assertTrue(client.shouldOverrideUrlLoading(web, click(taobao)));
        Intent taobaoApp = nextStarted();
        assertEquals("com.taobao.taobao", taobaoApp.getPackage());
        // Only the id is kept: "&spm=a1z10" is dropped, which gives the same link
        // AlibcDetailPage.getUrl builds for id 623456789012.
        assertEquals("https://item.taobao.com/item.htm?id=623456789012", taobaoApp.getDataString());
        LocalServer.prefs().edit().putString("bcison", "0").commit();
        // With bcison set to "0", Taobao links are no longer taken over: the client returns false
        // and the WebView loads the link itself.
        assertFalse(client.shouldOverrideUrlLoading(web, click(taobao)));
        assertNull(nextStarted());

        String jump = "https://www.deals.example/to.php?u=" + URLEncoder.encode("https://m.vip.com/brand-1002.html", "UTF-8");
        assertTrue(client.shouldOverrideUrlLoading(web, click(jump)));
        Intent jumpPage = nextStarted();
        assertEquals(WebviewActivity.class.getName(), jumpPage.getComponent().getClassName());
        // A jump-host link opens a new WebviewActivity with the whole jump url, query included, as
        // its anyurl.
        assertEquals(jump, jumpPage.getStringExtra("anyurl"));

        // An ordinary link is left for the WebView to load, and no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(web, click("https://m.vip.com/brand-1002.html")));
        assertNull(nextStarted());
    }

    @Test
    public void pageScriptPopsUpTheShareBoardFromTheBridgeThread() throws Exception {
        server = LocalServer.start();
        String page = server.baseUrl() + "/m/msearchcoupon.php";
        launch(page);
        WebviewActivity.WebAppInterface bridge = (WebviewActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("Android");
        // The bridge is called off the main thread, as a page script would call it; the dialog
        // shows only once the main looper has run.
        Thread thread = new Thread(bridge::popupShareBoard);
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private WebviewActivity launch(String anyurl) {
        Intent intent = new Intent(app, WebviewActivity.class).putExtra("anyurl", anyurl);
        WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        // Kept in the field that the other helpers and assertions read through shadowOf(web).
        web = activity.findViewById(R.id.detailWebView);
        return activity;
    }

    /** Runs the page's share script as the WebView would: its updateShareInfo call on a bridge thread. */
    private String[] runShareScript(String url) throws Exception {
        String html;
        // The page is fetched over HTTP, since Robolectric's WebView neither loads it nor runs its
        // script.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            html = response.body().string();
        }
        String call = "{ window.Android.updateShareInfo(";
        int start = html.indexOf(call) + call.length();
        // The text between "{ window.Android.updateShareInfo(" and the next "); }" is wrapped in
        // brackets and parsed as a JSON string array. This works only while the script passes
        // string literals that are valid JSON.
        String[] args = new Gson().fromJson("[" + html.substring(start, html.indexOf("); }", start)) + "]", String[].class);
        WebviewActivity.WebAppInterface bridge = (WebviewActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("Android");
        // The five parsed arguments are passed in the order the page gave them.
        Thread thread = new Thread(() -> bridge.updateShareInfo(args[0], args[1], args[2], args[3], args[4]));
        thread.start();
        thread.join();
        return args;
    }

    private Intent nextStarted() {
        // Each call takes the next intent from the application's started-activity queue, or null
        // if nothing was started since the last call.
        return shadowOf(app).getNextStartedActivity();
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registering the package lets getPackageInfo find it, which is the check the Taobao and
        // weixin routes depend on.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static WebResourceRequest click(String url) {
        return new WebResourceRequest() {
            // A main-frame GET with a user gesture and no redirect, as a tap on a link would give;
            // headers are never read, so null will do.
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return null; }
        };
    }
}
