/*
 * Exercises DetailActivity. launch starts it with the given extras and stores its WebView in the
 * web field, which later checks read. The tests cover the query parameters of the detail URL,
 * finishing without a dealid, and the WebViewClient's routing of tapped links. They also cover the
 * share board, built first from the API and then from what the page reports through the "Android"
 * JavaScript bridge, including calls from a background thread. copyLink picks the copy entry and
 * reads the clipboard, and nextStarted pops started intents in order. tearDown stops the server
 * only in tests that started one.
 */
package com.beldevel.beldevel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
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
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.beldevel.beldevel.LocalServer;
import com.beldevel.beldevel.R;
import com.beldevel.beldevel.server.DealsServer;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private DealsServer server;
    private WebView web;

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    @Test
    public void loadsTheDealPageWithItsParametersAndSharesFromTheApiOrThePage() throws Exception {
        server = LocalServer.start();
        // Seeding installedApps with "512" shows that the stored mask is sent unchanged as isa.
        LocalServer.prefs().edit().putString("installedApps", "512").commit();
        DetailActivity activity = launch(new Intent().putExtra("dealid", "200128").putExtra("repsign", "rep2").putExtra("fromscene", "main"));

        Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        // The address is rebuilt from scheme, authority and path, so the query can be checked one
        // parameter at a time.
        assertEquals(server.baseUrl() + "/api/showdetail.php", url.getScheme() + "://" + url.getEncodedAuthority() + url.getPath());
        assertEquals("200128", url.getQueryParameter("id"));
        // With this test's default preferences, kepler and bc are 1 and the tdr and tds counters
        // are 0.
        assertEquals("1", url.getQueryParameter("kepler"));
        assertEquals("1", url.getQueryParameter("bc"));
        assertEquals("rep2", url.getQueryParameter("rep"));
        assertEquals("main", url.getQueryParameter("fc"));
        assertEquals("0", url.getQueryParameter("tdr"));
        assertEquals("0", url.getQueryParameter("tds"));
        // Only the shape of ckey is checked: 32 lower-case hex digits.
        assertTrue(url.getQueryParameter("ckey").matches("[0-9a-f]{32}"));
        assertEquals(LocalServer.prefs().getString("usersuuid", null), url.getQueryParameter("usid"));
        // Robolectric's default active network is mobile, so net reads "cell".
        assertEquals("cell", url.getQueryParameter("net"));
        assertEquals("512", url.getQueryParameter("isa"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        activity.findViewById(R.id.share_to_sns_btn).performClick();
        // The first board appears only after the share request to the API has answered.
        assertTrue(LocalServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog apiBoard = ShadowAlertDialog.getLatestAlertDialog();
        String copied = copyLink(apiBoard);
        // The API title is copied together with a link in the INGDAPP form.
        assertTrue(copied, copied.startsWith("戴森 V12 无绳 吸尘器 https://www.deals.example/x#INGDAPP"));

        DetailActivity.WebAppInterface bridge = (DetailActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("Android");
        // Share info from the page replaces the API data. The next click therefore builds a new
        // board whose copied text is the page title followed by the page link.
        bridge.updateShareInfo("页面标题", "页面描述", server.baseUrl() + "/img/thumb.png", "https://www.deals.example/s/1", "");
        activity.findViewById(R.id.share_to_sns_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(apiBoard, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("页面标题 https://www.deals.example/s/1", copyLink(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void withoutADealIdItFinishesAndLoadsNothing() {
        // Both an empty intent and one holding only fromscene finish without loading any URL.
        for (Intent intent : new Intent[]{new Intent(), new Intent().putExtra("fromscene", "main")}) {
            DetailActivity activity = launch(intent);
            assertTrue(activity.isFinishing());
            // launch reassigns web on every pass, so this reads the WebView of the activity just
            // created.
            assertNull(shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void webViewClientRoutesAppSchemesInAppTaobaoJumpHostAndOrdinaryLinks() throws Exception {
        // This test starts no server, because only the client's routing decisions are checked.
        launch(new Intent().putExtra("dealid", "200128").putExtra("fromscene", "main"));
        WebViewClient client = shadowOf(web).getWebViewClient();

        String pinduoduo = "pinduoduo://com.xunmeng.pinduoduo/goods.html?goods_id=300126";
        // An app-scheme link is consumed in both cases, but it starts a VIEW intent only once its
        // package is installed.
        assertTrue(client.shouldOverrideUrlLoading(web, click(pinduoduo)));
        assertNull(nextStarted());
        install("com.xunmeng.pinduoduo");
        assertTrue(client.shouldOverrideUrlLoading(web, click(pinduoduo)));
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(pinduoduo, view.getDataString());

        String listLink = "https://www.deals.example/x#INGDAPP"
                + URLEncoder.encode("{\"aopenwith\":\"baselist\",\"reqpara\":\"/api/getlist.php?country=us\"}", "UTF-8");
        // An INGDAPP link opens the in-app screen it names, with reqpara passed on as an extra.
        assertTrue(client.shouldOverrideUrlLoading(web, click(listLink)));
        Intent list = nextStarted();
        assertEquals(BaselistActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("/api/getlist.php?country=us", list.getStringExtra("reqpara"));

        String taobao = "https://item.taobao.com/item.htm?id=623456789012&spm=a1z10";
        install("com.taobao.taobao");
        assertTrue(client.shouldOverrideUrlLoading(web, click(taobao)));
        Intent taobaoApp = nextStarted();
        assertEquals("com.taobao.taobao", taobaoApp.getPackage());
        // With com.taobao.taobao installed, an item link goes to that package with spm removed.
        assertEquals("https://item.taobao.com/item.htm?id=623456789012", taobaoApp.getDataString());
        LocalServer.prefs().edit().putString("bcison", "0").commit();
        // With bcison set to "0" the link is no longer intercepted, so the WebView loads it itself
        // and nothing starts.
        assertFalse(client.shouldOverrideUrlLoading(web, click(taobao)));
        assertNull(nextStarted());

        String jd = "https://item.jd.com/100028128.html";
        String jump = "https://www.deals.example/to.php?u=" + URLEncoder.encode(jd, "UTF-8");
        // Without the JD package, a JD item link is wrapped in to.php and passed as anyurl. Once
        // com.jingdong.app.mall is installed, the wrapped link goes to that package with the inner
        // link unwrapped.
        assertTrue(client.shouldOverrideUrlLoading(web, click(jd)));
        assertEquals(jump, nextStarted().getStringExtra("anyurl"));
        install("com.jingdong.app.mall");
        assertTrue(client.shouldOverrideUrlLoading(web, click(jump)));
        Intent jdApp = nextStarted();
        assertEquals("com.jingdong.app.mall", jdApp.getPackage());
        assertEquals(jd, jdApp.getDataString());

        String page = "https://m.vip.com/brand-1002.html";
        // Any other link opens in WebviewActivity, with the link as anyurl.
        assertTrue(client.shouldOverrideUrlLoading(web, click(page)));
        Intent webPage = nextStarted();
        assertEquals(WebviewActivity.class.getName(), webPage.getComponent().getClassName());
        assertEquals(page, webPage.getStringExtra("anyurl"));
    }

    @Test
    public void pageScriptPopsUpTheShareBoardFromTheBridgeThread() throws Exception {
        server = LocalServer.start();
        launch(new Intent().putExtra("dealid", "200128"));
        DetailActivity.WebAppInterface bridge = (DetailActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("Android");
        // The bridge is called off the main thread, as page scripts call JavaScript interfaces.
        // join waits for those calls, then idling the main looper runs whatever the bridge posted
        // there.
        Thread thread = new Thread(() -> {
            bridge.updateShareInfo("页面标题", "页面描述", server.baseUrl() + "/img/thumb.png", "https://www.deals.example/s/1", "");
            bridge.popupShareBoard();
        });
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("页面标题 https://www.deals.example/s/1", copyLink(ShadowAlertDialog.getLatestAlertDialog()));
    }

    private DetailActivity launch(Intent extras) {
        Intent intent = new Intent(app, DetailActivity.class).putExtras(extras);
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        web = activity.findViewById(R.id.detailWebView);
        return activity;
    }

    /** Chooses "复制链接" on the share board and returns what it put on the clipboard. */
    private String copyLink(AlertDialog board) {
        assertTrue(board.isShowing());
        // The copy entry is found by its label; indexOf gives -1 if the board lacks it.
        shadowOf(board).clickOnItem(Arrays.asList(shadowOf(board).getItems()).indexOf("复制链接"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private Intent nextStarted() {
        // Each call pops the oldest start not yet read, so successive calls see starts in order,
        // or null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    private void install(String packageName) {
        // Registers a bare PackageInfo that carries only the package name.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Builds a main-frame GET request with a user gesture and no redirect, the shape of a tapped
     * link, for shouldOverrideUrlLoading.
     */
    private static WebResourceRequest click(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return null; }
        };
    }
}
