/*
 * Tests MainActivity's home feed end to end. setUp starts the LocalServer deals server and puts a
 * recording pass-through in front of it, with baseurl and backupurl both pointing at the
 * pass-through. asked therefore holds every request path in order, and feed() picks out the
 * all-feed list requests. launch waits until the first two pager pages have loaded and settled.
 * page finds a HomeFragment by the ViewPager's fragment tag, while items and click read and press
 * adapter rows. The cases cover the first start, refresh and load more, click routing, the home
 * badge, backup failover, pager rebuilds, row recycling, failures, and load more after a skipped
 * flash-top item.
 */
package com.beldevel.beldevel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.beldevel.beldevel.LocalServer;
import com.beldevel.beldevel.R;
import com.beldevel.beldevel.adapters.DealItemAdapterWithParaTitle;
import com.beldevel.beldevel.models.BaseinfoManager;
import com.beldevel.beldevel.models.DealItem;
import com.beldevel.beldevel.models.InfoHead;
import com.beldevel.beldevel.server.DealsServer;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {
    private DealsServer server;
    private HttpServer proxy;
    private String self;
    /**
     * A CopyOnWriteArrayList is used because the proxy handler appends from the server's threads
     * while the test thread reads the list.
     */
    private final List<String> asked = new CopyOnWriteArrayList<>();
    private SharedPreferences prefs;

    /** The app talks to the server through a recording pass-through (named in JSON answers in place of the server). */
    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        prefs = LocalServer.prefs();
        // Port 0 lets the system pick a free port, which is then read back to form self.
        proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        self = "http://127.0.0.1:" + proxy.getAddress().getPort();
        // Forwards each request path to the deals server with OkHttp, then copies the status code
        // and body back to the caller.
        proxy.createContext("/", ex -> {
            asked.add(ex.getRequestURI().toString());
            int code;
            byte[] body;
            String type;
            // try-with-resources closes the response once the body has been read.
            try (Response r = new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + ex.getRequestURI()).build()).execute()) {
                code = r.code();
                body = r.body().bytes();
                // String.valueOf turns a missing header into the text "null", so the contains
                // check below cannot throw.
                type = String.valueOf(r.header("Content-Type"));
            }
            // JSON answers name the server's own base URL. Rewriting it to self keeps follow-up
            // requests built from those answers going through the proxy, and so into asked.
            if (type.contains("json")) {
                body = new String(body, StandardCharsets.UTF_8).replace(server.baseUrl(), self).getBytes(StandardCharsets.UTF_8);
            }
            ex.sendResponseHeaders(code, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        proxy.start();
        // Both URLs point at the proxy, so a failover to the backup is recorded as well.
        prefs.edit().putString("baseurl", self).putString("backupurl", self).commit();
    }

    @After
    public void tearDown() {
        proxy.stop(0);
        server.stop();
    }

    @Test
    public void startShowsFeedSeedsCountersStoresAppsAndBaseInfo() throws Exception {
        installTaobao();
        MainActivity activity = launch();
        assertTrue(items(page(activity, 0)).size() > 5);
        // stararray stores today's date as yyMMdd in Shanghai time, so the expected value is
        // formatted the same way.
        SimpleDateFormat day = new SimpleDateFormat("yyMMdd", Locale.CHINA);
        day.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        assertTrue(prefs.getString("stararray", "").contains("\"datestr\":\"" + day.format(new Date()) + "\""));
        // With only com.taobao.taobao installed, the stored mask is 256.
        assertEquals("256", prefs.getString("installedApps", null));
        // jumphost is saved without a scheme, as host and port plus /to.php. It arrives with the
        // base info request, so the check waits for it.
        String jumphost = server.baseUrl().substring("http://".length()) + "/to.php";
        assertTrue(LocalServer.idleUntil(() -> jumphost.equals(prefs.getString("jumphost", null))));
        assertEquals("mm_10000_20000_30000", prefs.getString("alipid", null));

        int before = feed().size();
        // Reselecting the home tab that is already selected sends exactly one more feed request
        // and keeps the tab selected.
        activity.mBottomNavigationView.setSelectedItemId(R.id.hometab);
        assertTrue(LocalServer.idleUntil(() -> feed().size() == before + 1 && settled(page(activity, 0))));
        assertEquals(R.id.hometab, activity.mBottomNavigationView.getSelectedItemId());
    }

    @Test
    public void refreshSendsMarksDropsSeenFlashTopAndLoadMoreAppends() throws Exception {
        MainActivity activity = launch();
        HomeFragment home = page(activity, 0);
        // The first request has an empty markid, lastfmr 0 and isafirst=1.
        assertEquals("/api/getlist.php?ver=33&markid=&lastfmr=0&isafirst=1", feed().get(0));
        assertEquals("29 条新折扣", ShadowToast.getTextOfLatestToast());
        // The first load stores the highest id as maxidcn and a ten-digit lastfmr, and both are
        // sent on the next refresh.
        assertEquals("200129", prefs.getString("maxidcn", null));
        String lastfmr = prefs.getString("lastfmr", "");
        assertTrue(lastfmr.matches("\\d{10}"));
        // Row 0 is the info head, so deals start at row 1.
        assertEquals("200130", items(home).get(1).getId());

        // Rendering row 0 gives the head, with its greeting and the first area's title taken from
        // the server.
        View head = home.mListView.getAdapter().getView(0, null, home.mListView);
        assertEquals("早上好，今天也要好好比价", text(head, R.id.helloText));
        assertEquals("海淘", text(head, R.id.aaTitle));
        // Tapping the first area opens BaselistActivity with that area's reqpara.
        head.findViewById(R.id.aaarea).performClick();
        Intent list = next();
        assertEquals(BaselistActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("/api/getlist.php?country=us", list.getStringExtra("reqpara"));

        int toasts = ShadowToast.shownToastCount();
        home.mRefreshLayout.autoRefresh();
        assertTrue(LocalServer.idleUntil(() -> feed().size() == 2 && settled(home)));
        assertEquals("/api/getlist.php?ver=33&markid=200129&lastfmr=" + lastfmr, feed().get(1));
        // The refresh sends the stored markid and lastfmr and shows no new toast.
        assertEquals(toasts, ShadowToast.shownToastCount());
        // After the refresh the row after the head is 200129 instead of 200130, and the list holds
        // 9 rows.
        assertEquals("200129", items(home).get(1).getId());
        assertEquals(9, items(home).size());

        home.mRefreshLayout.autoLoadMore();
        assertTrue(LocalServer.idleUntil(() -> feed().size() == 3 && settled(home)));
        // Load more asks for items since the last id shown, 200124, and appends 10 rows. That
        // gives 19 rows, with 200123 first among the new ones at index 9.
        assertEquals("/api/getlist.php?ver=33&sinceid=200124", feed().get(2));
        assertEquals("又为您加载了 10 条", ShadowToast.getTextOfLatestToast());
        assertEquals(19, items(home).size());
        assertEquals("200123", items(home).get(9).getId());
    }

    @Test
    public void dealClicksRouteByIdAndLink() throws Exception {
        installTaobao();
        MainActivity activity = launch();
        HomeFragment home = page(activity, 0);
        home.mRefreshLayout.autoLoadMore();
        // One load more brings the list to 20 rows, so every id clicked below is present.
        assertTrue(LocalServer.idleUntil(() -> items(home).size() == 20 && settled(home)));

        // A normal deal opens DetailActivity with its id, its repsign and fromscene main, and is
        // added to the read history.
        int row = click(home, "200128");
        Intent detail = next();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("200128", detail.getStringExtra("dealid"));
        assertEquals("rep2", detail.getStringExtra("repsign"));
        assertEquals("main", detail.getStringExtra("fromscene"));
        assertEquals(0, BaseinfoManager.checkIfReadHisArrayContainsId("200128", activity));
        View read = home.mListView.getAdapter().getView(row, null, home.mListView);
        // A read row is drawn with grey title text when it is rendered again.
        assertEquals(0xFFAAAAAA, ((TextView) read.findViewById(R.id.dealTitleTextView)).getCurrentTextColor());

        // 200121 routes to RankActivity with date and hour extras and is not added to the read
        // history.
        click(home, "200121");
        Intent rank = next();
        assertEquals(RankActivity.class.getName(), rank.getComponent().getClassName());
        assertTrue(rank.getStringExtra("date").matches("\\d{8}") && rank.getStringExtra("hour").matches("\\d{2}"));
        assertEquals(-1, BaseinfoManager.checkIfReadHisArrayContainsId("200121", activity));

        // 1001 carries a Taobao item link, which opens in that app without tracking parameters.
        click(home, "1001");
        Intent taobao = next();
        assertEquals(Intent.ACTION_VIEW, taobao.getAction());
        assertEquals("com.taobao.taobao", taobao.getPackage());
        assertEquals("https://item.taobao.com/item.htm?id=623456789012", taobao.getDataString());

        // 90003 opens its link through an outside VIEW intent.
        click(home, "90003");
        Intent apk = next();
        assertEquals(Intent.ACTION_VIEW, apk.getAction());
        assertEquals("https://www.deals.example/apklatest", apk.getDataString());

        // 1002 opens in WebviewActivity with its link as anyurl.
        click(home, "1002");
        Intent web = next();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://m.vip.com/brand-1002.html", web.getStringExtra("anyurl"));

        // Base info must have arrived before bcison is set to 0. After that change, clicking 1001
        // starts nothing.
        assertTrue(LocalServer.idleUntil(() -> prefs.contains("jumphost")));
        prefs.edit().putString("bcison", "0").commit();
        click(home, "1001");
        assertNull(next());
    }

    @Test
    public void badgeShowsServerCountOnHomeTabUntilRefresh() throws Exception {
        // A fresh badge timestamp keeps the first launch from showing a badge.
        prefs.edit().putLong("badgelastupdatetimestamp", System.currentTimeMillis()).commit();
        MainActivity activity = launch();
        assertNull(activity.findViewById(R.id.badge_text_view));
        // Backdating the timestamp by two minutes and setting maxidcn makes the next refresh ask
        // getnewitemcount with cnmaxid=200120.
        prefs.edit().putString("maxidcn", "200120")
                .putLong("badgelastupdatetimestamp", System.currentTimeMillis() - 120000).commit();

        // The badge is triggered by refreshing page 1, not the home feed, and shows the server's
        // count of 9.
        HomeFragment hots = page(activity, 1);
        hots.mRefreshLayout.autoRefresh();
        View homeTab = activity.mBottomNavigationView.findViewById(R.id.hometab);
        assertTrue(LocalServer.idleUntil(() -> homeTab.findViewById(R.id.badge_text_view) != null && settled(hots)));
        assertEquals("9", text(homeTab, R.id.badge_text_view));
        assertTrue(asked.contains("/api/getnewitemcount.php?cnmaxid=200120"));

        HomeFragment home = page(activity, 0);
        home.mRefreshLayout.autoRefresh();
        // Refreshing the home feed itself removes the badge.
        assertTrue(LocalServer.idleUntil(() -> homeTab.findViewById(R.id.badge_text_view) == null && settled(home)));
    }

    @Test
    public void failingMainUrlSwitchesToBackupAndFeedStillFills() throws Exception {
        String closed;
        // Binding port 0 and then closing the socket leaves a local URL where nothing listens, so
        // the main URL fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = "http://127.0.0.1:" + socket.getLocalPort();
        }
        prefs.edit().putString("baseurl", closed).commit();
        MainActivity activity = launch();
        HomeFragment home = page(activity, 0);
        // The feed still fills through the backup with no failure toast, and standbyStartTime
        // records the switch.
        assertTrue(items(home).size() > 5);
        assertFalse(items(page(activity, 1)).isEmpty());
        assertFalse(ShadowToast.showedToast("暂时获取不到数据，请片刻后再尝试"));
        assertTrue(prefs.contains("standbyStartTime"));
        // getLatestPageBaseUrl now returns the backup. feed() holds one request, because the
        // failed main attempt never reached the proxy.
        assertEquals(self, BaseinfoManager.getLatestPageBaseUrl(activity));
        assertEquals(1, feed().size());
        // Base info may have gone to the backup too; it must not overwrite the main url set below.
        assertTrue(LocalServer.idleUntil(() -> !asked.contains("/api/getbaseinfo.php?ver=33") || prefs.contains("jumphost")));

        // Clearing standbyStartTime and pointing baseurl at a missing path on the proxy makes the
        // main request reach the proxy and fail, so the refresh falls back to the backup.
        prefs.edit().remove("standbyStartTime").putString("baseurl", self + "/missing").commit();
        ListAdapter before = home.mListView.getAdapter();
        home.mRefreshLayout.autoRefresh();
        // A new adapter instance marks the refresh as done.
        assertTrue(LocalServer.idleUntil(() -> home.mListView.getAdapter() != before && settled(home)));
        assertTrue(prefs.contains("standbyStartTime"));
        assertEquals(self, BaseinfoManager.getLatestPageBaseUrl(activity));
        assertEquals(2, feed().size());
        assertEquals(9, items(home).size());
        assertFalse(ShadowToast.showedToast("暂时获取不到数据，请片刻后再尝试"));
        // The failed main request is recorded under /missing, and feed() leaves it out because of
        // that prefix.
        assertTrue(asked.stream().anyMatch(u -> u.startsWith("/missing/api/getlist.php")));
        // Once standbyStartTime is 181 seconds old, getLatestPageBaseUrl returns the main URL
        // again.
        prefs.edit().putLong("standbyStartTime", System.currentTimeMillis() / 1000 - 181).commit();
        assertEquals(self + "/missing", BaseinfoManager.getLatestPageBaseUrl(activity));
    }

    @Test
    public void pagerViewRebuiltOnItsInstanceKeepsOneTabPerCategoryAndReselectRefreshesItsFirstPage() throws Exception {
        MainActivity activity = launch();
        PagerFragment pager = activity.mPagerFragment;
        // Detaching and reattaching the pager rebuilds its view from mSavedView, and the adapter
        // must still hold one page per menu item.
        activity.getSupportFragmentManager().beginTransaction().detach(pager).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(pager).commitNow();
        ViewPager viewPager = pager.mSavedView.findViewById(R.id.viewpager);
        assertEquals(pager.mMenuItems.size(), viewPager.getAdapter().getCount());
        // After the rebuild, reselecting home still refreshes page 0 with exactly one request.
        assertTrue(LocalServer.idleUntil(() -> loaded(page(activity, 0))));
        int before = feed().size();
        activity.mBottomNavigationView.setSelectedItemId(R.id.hometab);
        assertTrue(LocalServer.idleUntil(() -> feed().size() == before + 1 && settled(page(activity, 0))));
    }

    @Test
    public void recycledRowsDropThePreviousItemsLinksIconAndSign() throws Exception {
        MainActivity activity = launch();
        ListView list = page(activity, 0).mListView;
        String link = "https://www.deals.example/a.html", icon = server.baseUrl() + "/img/thumb.png";
        InfoHead linked = new InfoHead();
        linked.setHellolink(link);
        linked.setAalink(link);
        linked.setBblink(link);
        linked.setCclink(link);
        List<DealItem> items = new ArrayList<>();
        items.add(row("INFOHEAD", null, null, linked));
        items.add(row("INFOHEAD", null, null, new InfoHead()));
        items.add(row("ONLYTITLE", icon, null, null));
        items.add(row("ONLYTITLE", "", null, null));
        items.add(row("今日必买", icon, "No.1", null));
        items.add(row("今日必买", "", "1", null));
        // The adapter is built directly over hand-made rows, so each getView can be handed the
        // view of the row before.
        DealItemAdapterWithParaTitle adapter = new DealItemAdapterWithParaTitle(activity, R.layout.deal_item_inside_para, items, self);

        // The empty head is rendered into the linked head's view. None of row 0's links may
        // survive: nothing is clickable and nothing starts.
        View head = adapter.getView(1, adapter.getView(0, null, list), list);
        for (int id : new int[] {R.id.helloText, R.id.aaarea, R.id.bbarea, R.id.ccarea}) {
            assertFalse(head.findViewById(id).performClick());
            assertFalse(head.findViewById(id).isClickable());
        }
        assertNull(next());
        // The linked greeting's styling is cleared too: no background, no left padding and dark
        // text.
        assertNull(head.findViewById(R.id.helloText).getBackground());
        assertEquals(0, head.findViewById(R.id.helloText).getPaddingLeft());
        assertEquals(0xFF333333, ((TextView) head.findViewById(R.id.helloText)).getCurrentTextColor());

        View recycled = null;
        // For icon rows 2 and 4, the icon is loaded first. Reusing the view for the next row,
        // whose icon is empty, must then clear the drawable.
        for (int at : new int[] {2, 4}) {
            recycled = adapter.getView(at, null, list);
            ImageView paraIcon = recycled.findViewById(R.id.paraicon);
            assertTrue(LocalServer.idleUntil(() -> paraIcon.getDrawable() != null));
            adapter.getView(at + 1, recycled, list);
            assertNull(paraIcon.getDrawable());
        }
        // After the view is reused for the row whose feature is "1", the sign shows the deal_sign
        // string instead of keeping "No.1".
        assertEquals(activity.getString(R.string.deal_sign), text(recycled, R.id.signTextView));
    }

    /**
     * Builds a row with only the fields that getView reads in this test.
     */
    private static DealItem row(String paratitle, String paraIcon, String feature, InfoHead head) {
        DealItem item = new DealItem();
        item.setParatitle(paratitle);
        item.setParaIcon(paraIcon);
        item.setDealFeature(feature);
        item.setInfoHead(head);
        return item;
    }

    @Test
    public void failuresInStandbyAndOfflineFinishTheSpinner() throws Exception {
        // One server answers 200 with a body that is not JSON, and the other cuts the connection.
        HttpServer bad = LocalServer.answering(200, "not json");
        HttpServer cut = LocalServer.cuttingOff();
        try {
            // Main and backup both point at the bad server, so the first load fails with the toast
            // and sets no adapter.
            point(bad);
            // The activity is built here rather than through launch, because launch would wait for
            // adapters that never come.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(LocalServer.idleUntil(() -> page(activity, 0) != null && settled(page(activity, 0))
                    && ShadowToast.showedToast("暂时获取不到数据，请片刻后再尝试")));
            HomeFragment home = page(activity, 0);
            assertNull(home.mListView.getAdapter());

            point(cut);
            int toasts = ShadowToast.shownToastCount();
            home.mRefreshLayout.autoLoadMore();
            // Load more against the cutting server adds one toast and settles.
            assertTrue(LocalServer.idleUntil(() -> ShadowToast.shownToastCount() == toasts + 1 && settled(home)));

            // With no active network, a refresh adds one more toast and still settles.
            shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
            home.mRefreshLayout.autoRefresh();
            assertTrue(LocalServer.idleUntil(() -> ShadowToast.shownToastCount() == toasts + 2 && settled(home)));
        } finally {
            bad.stop(0);
            cut.stop(0);
        }
    }

    @Test
    public void loadMoreGoesOnFromASkippedFlashTopAtThePageEnd() throws Exception {
        prefs.edit().putString("flashtoparray", "[\"200299\"]").commit();
        // The answer holds 200300 and then flash-top 200299, and only one row is kept, so 200299
        // is skipped. Load more must still go on from 200299 rather than from 200300.
        HttpServer flash = LocalServer.answering(200, "{\"newincluded\":\"1\",\"data\":[{\"id\":\"200300\",\"image\":\"/img/thumb.png\"},"
                + "{\"id\":\"200299\",\"dealfeature\":\"6\"}]}");
        try {
            point(flash);
            MainActivity activity = launch();
            HomeFragment home = page(activity, 0);
            assertEquals(1, items(home).size());

            // Pointing back at the proxy makes the load more appear in asked; the first load went
            // straight to the flash server and was not recorded.
            prefs.edit().putString("baseurl", self).putString("backupurl", self).commit();
            home.mRefreshLayout.autoLoadMore();
            assertTrue(LocalServer.idleUntil(() -> feed().size() == 1 && settled(home)));
            assertEquals("/api/getlist.php?ver=33&sinceid=200299", feed().get(0));
        } finally {
            flash.stop(0);
        }
    }

    /**
     * Points both URLs straight at the given server, bypassing the proxy, so its requests never
     * appear in asked.
     */
    private void point(HttpServer to) {
        prefs.edit().putString("baseurl", LocalServer.url(to)).putString("backupurl", LocalServer.url(to)).commit();
    }

    /** Launches the main screen and waits until the first two feed pages have loaded. */
    private MainActivity launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(LocalServer.idleUntil(() -> loaded(page(activity, 0)) && loaded(page(activity, 1))));
        return activity;
    }

    /**
     * FragmentPagerAdapter tags each page with the pager id and its position. The lookup returns
     * null until that page exists.
     */
    private static HomeFragment page(MainActivity activity, int position) {
        return (HomeFragment) activity.mPagerFragment.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
    }

    private static boolean loaded(HomeFragment home) {
        // Checks for null first, because the page, its list or its adapter may not exist yet.
        return home != null && home.mListView != null && home.mListView.getAdapter() != null && settled(home);
    }

    private static boolean settled(HomeFragment home) {
        // RefreshState.None means no refresh or load more is running.
        return home.mRefreshLayout.getState() == RefreshState.None;
    }

    private static List<DealItem> items(HomeFragment home) {
        ListAdapter adapter = home.mListView.getAdapter();
        List<DealItem> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) items.add((DealItem) adapter.getItem(i));
        return items;
    }

    private static int click(HomeFragment home, String id) {
        List<DealItem> items = items(home);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(id)) {
                // The click goes by position with a null view. If no row has the id, an
                // AssertionError is thrown below.
                home.mListView.performItemClick(null, i, 0);
                return i;
            }
        }
        throw new AssertionError("no row " + id);
    }

    /** The "all" feed's list requests, in order. */
    private List<String> feed() {
        // Leaves out list requests carrying a category filter (parahots, mall, tagm, country,
        // cate), so only the all feed remains. Paths under /missing do not match the prefix
        // either.
        return asked.stream().filter(u -> u.startsWith("/api/getlist.php")
                && !u.matches(".*&(parahots|mall|tagm|country|cate)=.*")).collect(Collectors.toList());
    }

    private static Intent next() {
        // Reads the application's shadow, so starts from any activity are seen, oldest first.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void installTaobao() {
        // Registers a bare PackageInfo with only the package name, which is enough for the install
        // mask and Taobao routing checked here.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.taobao.taobao";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
