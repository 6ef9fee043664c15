/*
 * Robolectric tests of BaseinfoManager's static helpers, each reading and writing the
 * application's preferences. Links that carry URL-encoded JSON after #INGDAPP become intents for
 * the named screen, and anything else falls back to the webview. The read history is a capped,
 * newest-first list, and daily counters feed a query string with an MD5 check key. A standby
 * window switches to the backup url, and times are shown relative to Asia/Shanghai. Expected dates
 * and keys are computed here with the same zone and formats.
 */
package com.beldevel.beldevel.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import com.beldevel.beldevel.ui.BaselistActivity;
import com.beldevel.beldevel.ui.DetailActivity;
import com.beldevel.beldevel.ui.RankActivity;
import com.beldevel.beldevel.ui.SearchActivity;
import com.beldevel.beldevel.ui.WebviewActivity;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseinfoManagerTest {
    private static final String PAGE = "https://www.deals.example/m/page.php";
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void inAppLinksOpenTheScreenTheyName() throws Exception {
        // A detail link passes dealid and repsign through, and the intent also gets fromscene set
        // to vcb.
        Bundle b = open(link("{\"aopenwith\":\"detail\",\"dealid\":\"200127\",\"repsign\":\"rs\"}"), DetailActivity.class);
        assertEquals("200127", b.getString("dealid"));
        assertEquals("rs", b.getString("repsign"));
        assertEquals("vcb", b.getString("fromscene"));

        assertEquals("cat=3", open(link("{\"aopenwith\":\"baselist\",\"reqpara\":\"cat=3\"}"), BaselistActivity.class).getString("reqpara"));

        b = open(link("{\"aopenwith\":\"hourrank\",\"date\":\"20220411\",\"hour\":\"09\"}"), RankActivity.class);
        assertEquals("20220411", b.getString("date"));
        assertEquals("09", b.getString("hour"));

        // A search link renames query to remotequery and lv1 to remotelv1, keeps a numeric 0, adds
        // no remotelv2 when lv2 is absent, and sets searchFrom to getres.
        b = open(link("{\"aopenwith\":\"search\",\"query\":\"耳机 蓝牙\",\"lv1\":0}"), SearchActivity.class);
        assertEquals("耳机 蓝牙", b.getString("remotequery"));
        assertEquals(0, b.getInt("remotelv1", -1));
        assertFalse(b.containsKey("remotelv2"));
        assertEquals("getres", b.getString("searchFrom"));

        // wxminip and wxkf links both open BaselistActivity; each is flagged "ok" under its own
        // name, and the other flag is absent.
        b = open(link("{\"aopenwith\":\"wxminip\",\"ghid\":\"gh_1\",\"path\":\"p/a\"}"), BaselistActivity.class);
        assertEquals("ok", b.getString("wxminip"));
        assertEquals("gh_1", b.getString("ghid"));
        assertEquals("p/a", b.getString("path"));
        assertFalse(b.containsKey("wxkf"));

        b = open(link("{\"aopenwith\":\"wxkf\",\"corpid\":\"c1\",\"url\":\"https://kf.test/x\"}"), BaselistActivity.class);
        assertEquals("ok", b.getString("wxkf"));
        assertEquals("c1", b.getString("corpid"));
        assertEquals("https://kf.test/x", b.getString("url"));
        assertFalse(b.containsKey("wxminip"));
    }

    @Test
    public void otherLinksOpenInTheWebview() throws Exception {
        // A null url gives null instead of a webview intent.
        assertNull(BaseinfoManager.extractLocalOpenIntentFromUrl(null, "", ctx));
        String detail = enc("{\"aopenwith\":\"detail\",\"dealid\":\"1\"}");
        // Fallback cases: no marker, the marker on another host, the marker twice, cut-off JSON, a
        // payload that is not encoded JSON, and an unknown aopenwith; each opens the webview with
        // the url unchanged under anyurl.
        for (String url : new String[] {
                PAGE + "?id=1",
                "https://other.test/p#INGDAPP" + detail,
                PAGE + "#INGDAPP" + detail + "#INGDAPP" + detail,
                link("{\"aopenwith\":\"detail\""),
                PAGE + "#INGDAPP50%off",
                link("{\"aopenwith\":\"video\",\"dealid\":\"1\"}")}) {
            assertEquals(url, open(url, WebviewActivity.class).getString("anyurl"));
        }
    }

    @Test
    public void readHistoryKeepsHundredRealItemsNewestFirst() {
        BaseinfoManager.initStars(ctx);
        BaseinfoManager.saveItemToReadHis(item(99999), ctx);
        // Id 99999 is not stored: no history exists after saving it.
        assertNull(BaseinfoManager.getArrayListStringFromPreference("readhisfull", ctx));

        // 101 saves against a cap of 100: the oldest, 100000, drops out, leaving 100100 first and
        // 100001 last.
        for (int i = 0; i <= 100; i++) BaseinfoManager.saveItemToReadHis(item(100000 + i), ctx);
        ArrayList<SavedItem> his = BaseinfoManager.getArrayListStringFromPreference("readhisfull", ctx);
        assertEquals(100, his.size());
        assertEquals("100100", his.get(0).getGoodid());
        assertEquals("100001", his.get(99).getGoodid());
        assertEquals(-1, BaseinfoManager.checkIfReadHisArrayContainsId("100000", ctx));

        // Saving an id already in the history moves it to the front instead of adding a copy, so
        // the size stays 100 and its index is 0.
        BaseinfoManager.saveItemToReadHis(item(100050), ctx);
        his = BaseinfoManager.getArrayListStringFromPreference("readhisfull", ctx);
        assertEquals(100, his.size());
        assertEquals("100050", his.get(0).getGoodid());
        assertEquals("100100", his.get(1).getGoodid());
        assertEquals(0, BaseinfoManager.checkIfReadHisArrayContainsId("100050", ctx));
        // tdr ends at 101, the number of ids from 100000 to 100100, although 103 saves were made.
        assertTrue(BaseinfoManager.getStarParas(ctx).startsWith("&tdr=101&tds=0&"));
    }

    @Test
    public void dailyCountersAndTheirCheckKey() throws Exception {
        String today = today();
        // With no counts, the key is the MD5 of "gd", the read count, the share count, the yyMMdd
        // date in Asia/Shanghai and "hp", all joined.
        assertEquals("&tdr=0&tds=0&ckey=" + md5("gd00" + today + "hp"), BaseinfoManager.getStarParas(ctx));

        BaseinfoManager.Star old = new BaseinfoManager.Star();
        old.datestr = "000101";
        old.readcnt = 7;
        ArrayList<BaseinfoManager.Star> stars = new ArrayList<>();
        stars.add(old);
        BaseinfoManager.saveStarArrayList(stars, "stararray", ctx);
        BaseinfoManager.initStars(ctx);
        BaseinfoManager.initStars(ctx);
        // The star dated 000101 survives, and two initStars calls add only one entry for today.
        assertEquals(2, BaseinfoManager.getStarArrayList("stararray", ctx).size());

        BaseinfoManager.starsWithKeyAndPlus("readcnt", 3, ctx);
        BaseinfoManager.starsWithKeyAndPlus("sharecnt", 1, ctx);
        BaseinfoManager.starsWithKeyAndPlus("sharecnt", 0, ctx);
        BaseinfoManager.starsWithKeyAndPlus("likecnt", 5, ctx);
        // Read is 3 and share is 1 + 0; likecnt changes neither tdr nor tds, so the key hashes
        // "gd31" plus the date and "hp".
        assertEquals("&tdr=3&tds=1&ckey=" + md5("gd31" + today + "hp"), BaseinfoManager.getStarParas(ctx));
        // Today's counts leave the older star's readcnt of 7 alone.
        assertEquals(7, BaseinfoManager.getStarArrayList("stararray", ctx).get(0).readcnt);
    }

    @Test
    public void standbyWindowPicksBackupUrlForThreeMinutes() {
        SharedPreferences prefs = ctx.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        prefs.edit().putString("baseurl", "http://main.test").putString("backupurl", "http://backup.test").commit();
        assertEquals("http://main.test", BaseinfoManager.getLatestPageBaseUrl(ctx));

        BaseinfoManager.setStandbyMode(ctx);
        assertEquals("http://backup.test", BaseinfoManager.getLatestPageBaseUrl(ctx));

        long before;
        boolean standby;
        // Repeats if the clock second changed during the check, so the start stamp lies exactly
        // 180 seconds before the second checkIfStandbyMode saw; at 180 s standby still holds.
        do {
            before = System.currentTimeMillis() / 1000;
            prefs.edit().putLong("standbyStartTime", before - 180).commit();
            standby = BaseinfoManager.checkIfStandbyMode(ctx);
        } while (before != System.currentTimeMillis() / 1000);
        assertTrue(standby);

        // At 181 s the window has passed and baseurl is used again.
        prefs.edit().putLong("standbyStartTime", System.currentTimeMillis() / 1000 - 181).commit();
        assertEquals("http://main.test", BaseinfoManager.getLatestPageBaseUrl(ctx));
    }

    @Test
    public void friendlyTimeGrowsFromSecondsToDate() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is moved far from Asia/Shanghai so that reading the Shanghai timestamps
        // in the local zone would give wrong ages; finally restores it.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // The 4 to 9 second range allows for clock time passing between formatting the
            // timestamp and reading it.
            assertTrue(BaseinfoManager.convertTimeToFriendlyRead(ago(5), true).matches("[4-9]秒前"));
            // 5 minutes 10 seconds shows as 5 minutes, so the units are truncated, not rounded.
            assertEquals("5分钟前", BaseinfoManager.convertTimeToFriendlyRead(ago(5 * 60 + 10), true));
            assertEquals("2小时前", BaseinfoManager.convertTimeToFriendlyRead(ago(2 * 3600 + 60), true));
            assertEquals("3天前", BaseinfoManager.convertTimeToFriendlyRead(ago(3 * 86400 + 60), true));
            // With false, only the date part is returned.
            assertEquals("2022-03-02", BaseinfoManager.convertTimeToFriendlyRead("2022-03-02 00:30:00", false));
            // The literal text null and unparsable text both give an empty string.
            assertEquals("", BaseinfoManager.convertTimeToFriendlyRead("null", true));
            assertEquals("", BaseinfoManager.convertTimeToFriendlyRead("yesterday", true));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void flashTopKeepsTheNewestHundredIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < 100; i++) ids.add("f" + i);
        // With 100 ids stored, checking a new id returns false and stores it, returns true the
        // next time, and f0, the oldest, drops out to keep 100.
        BaseinfoManager.saveFlashtopItemArray(ids, ctx);
        assertFalse(BaseinfoManager.checkExistAndDealWithFlashtopItem("new", ctx));
        assertTrue(BaseinfoManager.checkExistAndDealWithFlashtopItem("new", ctx));
        assertFalse(BaseinfoManager.getStringArrayList("flashtoparray", ctx).contains("f0"));
    }

    private Bundle open(String url, Class<?> screen) {
        Intent intent = BaseinfoManager.extractLocalOpenIntentFromUrl(url, "", ctx);
        // The url is the assertion message, so a failure names the link that opened the wrong
        // screen.
        assertEquals(url, screen.getName(), intent.getComponent().getClassName());
        return intent.getExtras();
    }

    private static String link(String json) throws Exception {
        // A link is PAGE, the marker #INGDAPP, and the URL-encoded JSON command.
        return PAGE + "#INGDAPP" + enc(json);
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static DealItem item(int id) {
        DealItem item = new DealItem();
        item.setId(String.valueOf(id));
        item.setDealTitle("t" + id);
        return item;
    }

    private static String ago(long seconds) {
        // Formatted in Asia/Shanghai whatever the default zone, so that ago(5) names a moment five
        // seconds before now.
        return shanghai("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - seconds * 1000));
    }

    private static String today() {
        return shanghai("yyMMdd").format(new Date());
    }

    private static SimpleDateFormat shanghai(String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return sdf;
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        // %032x pads with leading zeros to 32 hex digits, and signum 1 keeps a digest with its
        // high bit set from turning negative.
        return String.format("%032x", new BigInteger(1, d));
    }
}
