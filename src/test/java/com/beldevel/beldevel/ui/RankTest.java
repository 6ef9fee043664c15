/*
 * Tests the hourly rank screens against a local deals server that setUp starts and tearDown stops
 * for every test. Asynchronous loads are awaited through LocalServer.idleUntil with three
 * predicates. shown() means the list has an adapter and the refresh layout is idle, settled()
 * means only that the layout is idle, and homeLoaded() means the home pager has pages and every
 * one of them has an adapter. The tests cover stepping back an hour and returning to the latest
 * hour, opening RankActivity from a link or from saved state, failed loads, and an answer that
 * arrives after the screen has been destroyed.
 */
package com.beldevel.beldevel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.Button;
import com.beldevel.beldevel.LocalServer;
import com.beldevel.beldevel.R;
import com.beldevel.beldevel.models.BaseinfoManager;
import com.beldevel.beldevel.server.DealsServer;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.sun.net.httpserver.HttpServer;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RankTest {
    private DealsServer server;

    @Before
    public void setUp() {
        server = LocalServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void rankTabStepsToPreviousHourAndBackToLatest() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home tab is waited on first so that its requests have finished before the rank tab
        // starts its own.
        assertTrue(LocalServer.idleUntil(() -> homeLoaded(activity)));
        activity.mBottomNavigationView.setSelectedItemId(R.id.ranktab);
        RankFragment rank = activity.mRankFragment;
        assertTrue(LocalServer.idleUntil(() -> shown(rank)));
        Button prev = activity.findViewById(R.id.prevHourButton);
        Button next = activity.findViewById(R.id.nextHourButton);
        Button info = activity.findViewById(R.id.hourinfo);
        // The first label is the latest hour, so the next-hour button starts disabled.
        String latest = info.getText().toString();
        assertTrue(latest.endsWith("点档"));
        assertFalse(next.isEnabled());
        assertTrue(rank.mListView.getAdapter().getCount() > 0);

        // One step back enables the next-hour button, and the label then names a different hour.
        prev.performClick();
        assertTrue(LocalServer.idleUntil(() -> next.isEnabled() && shown(rank)));
        assertNotEquals(latest, info.getText().toString());

        // Tapping the hour label asks for confirmation, and the positive button reloads the latest
        // hour, which disables next again and restores the first label.
        info.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("返回最近一小时榜单？", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(LocalServer.idleUntil(() -> !next.isEnabled() && shown(rank)));
        assertEquals(latest, info.getText().toString());
    }

    @Test
    public void rankActivityShowsLinkedHourAndFinishesWithoutIt() throws Exception {
        // Going two hours back keeps the linked hour in the past, so next-hour can be enabled. For
        // example, at 00:30 in Shanghai this gives the previous day's date and hour "22", because
        // the date and the hour come from the same Date.
        Date twoHoursAgo = new Date(System.currentTimeMillis() - 2 * 3600000L);
        String date = format("yyyyMMdd", twoHoursAgo);
        String hour = format("HH", twoHoursAgo);
        // After the INGDAPP marker the link carries a URL-encoded JSON object naming hourrank with
        // a date and an hour, and extractLocalOpenIntentFromUrl turns it into the RankActivity
        // Intent.
        String link = "https://www.deals.example/x#INGDAPP" + URLEncoder.encode(
                "{\"aopenwith\":\"hourrank\",\"date\":\"" + date + "\",\"hour\":\"" + hour + "\"}", "UTF-8");
        Intent intent = BaseinfoManager.extractLocalOpenIntentFromUrl(link, "", RuntimeEnvironment.getApplication());
        RankActivity activity = Robolectric.buildActivity(RankActivity.class, intent).setup().get();
        // Built like a subtitle, as month and day followed by the hour, for example 05月03日22点档.
        String title = format("MM月dd日", twoHoursAgo) + hour + "点档";
        assertTrue(LocalServer.idleUntil(() -> title.contentEquals(activity.mSubtitleView.getText())
                && shown(activity.mRankFragment)));
        assertEquals(title, ((Button) activity.findViewById(R.id.hourinfo)).getText().toString());
        assertTrue(activity.findViewById(R.id.nextHourButton).isEnabled());
        assertFalse(activity.isFinishing());

        // RankActivity finishes at once when started with no extras, and also when started with
        // the link's Intent after only "hour" is removed.
        assertTrue(Robolectric.buildActivity(RankActivity.class).setup().get().isFinishing());
        intent.removeExtra("hour");
        assertTrue(Robolectric.buildActivity(RankActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void rankActivityRecreatedShowsOneFragmentForItsHour() throws Exception {
        Date twoHoursAgo = new Date(System.currentTimeMillis() - 2 * 3600000L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RankActivity.class)
                .putExtra("date", format("yyyyMMdd", twoHoursAgo)).putExtra("hour", format("HH", twoHoursAgo));
        ActivityController<RankActivity> controller = Robolectric.buildActivity(RankActivity.class, intent).setup();
        assertTrue(LocalServer.idleUntil(() -> shown(controller.get().mRankFragment)));
        // The state is saved once and then used two ways, by recreate() and by a fresh build via
        // setup(saved). Each result must hold exactly one fragment, so the restored fragment is
        // not joined by a new one, and its URL must end with the intent's hour.
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        for (RankActivity activity : new RankActivity[]{controller.recreate().get(),
                Robolectric.buildActivity(RankActivity.class, intent).setup(saved).get()}) {
            RankFragment rank = activity.mRankFragment;
            assertEquals(Collections.singletonList(rank), activity.getSupportFragmentManager().getFragments());
            assertTrue(rank.mRankUrl.endsWith("&hour=" + intent.getStringExtra("hour")));
            assertTrue(LocalServer.idleUntil(() -> shown(rank)));
        }
    }

    @Test
    public void rankFailuresFinishTheSpinnerWithoutCrashing() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(LocalServer.idleUntil(() -> homeLoaded(activity)));
        // The server answers 200 with an empty JSON object, and both baseurl and backupurl point
        // at it, so any fallback gets the same empty answer. commit() writes synchronously, before
        // the tab switch requests data.
        HttpServer noData = LocalServer.answering(200, "{}");
        try {
            LocalServer.prefs().edit().putString("baseurl", LocalServer.url(noData))
                    .putString("backupurl", LocalServer.url(noData)).commit();
            activity.mBottomNavigationView.setSelectedItemId(R.id.ranktab);
            RankFragment rank = activity.mRankFragment;
            // The failed load leaves the standbyStartTime preference written, the refresh layout
            // idle and the list without an adapter.
            assertTrue(LocalServer.idleUntil(() -> LocalServer.prefs().contains("standbyStartTime") && settled(rank)));
            assertNull(rank.mListView.getAdapter());

            // With no active network, a pull to refresh must show exactly one more toast and still
            // return the layout to idle.
            shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
            int toasts = ShadowToast.shownToastCount();
            rank.mRefreshLayout.autoRefresh();
            assertTrue(LocalServer.idleUntil(() -> ShadowToast.shownToastCount() == toasts + 1 && settled(rank)));
        } finally {
            // Stopped in finally, so the extra server is shut down even when an assertion fails.
            noData.stop(0);
        }
    }

    @Test
    public void rankAnswerLandingAfterTheScreenIsGoneIsDropped() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(LocalServer.idleUntil(() -> homeLoaded(controller.get())));
        controller.get().mBottomNavigationView.setSelectedItemId(R.id.ranktab);
        RankFragment rank = controller.get().mRankFragment;
        assertTrue(LocalServer.idleUntil(() -> shown(rank)));
        // A fresh request is started on a screen that is already shown, so its answer arrives
        // while the activity is being torn down.
        rank.acqRemoteData();
        Thread.sleep(1000); // the answer is posted to the main looper, which runs it after the screen is gone
        controller.pause().stop().destroy();
        // The posted answer runs only here, after destroy, and the test passes when this neither
        // throws nor leaves the fragment attached.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(rank.getActivity());
    }

    private static boolean settled(RankFragment rank) {
        return rank.mRefreshLayout.getState() == RefreshState.None;
    }

    private static boolean shown(RankFragment rank) {
        return rank.mListView != null && rank.mListView.getAdapter() != null
                && rank.mRefreshLayout.getState() == RefreshState.None;
    }

    private static boolean homeLoaded(MainActivity activity) {
        // Returns false at the first page without an adapter; the check for an empty list comes
        // afterwards because with no pages the loop would pass.
        for (Fragment page : activity.mPagerFragment.getChildFragmentManager().getFragments()) {
            if (((HomeFragment) page).mListView.getAdapter() == null) return false;
        }
        return !activity.mPagerFragment.getChildFragmentManager().getFragments().isEmpty();
    }

    /**
     * Formats dates in the Asia/Shanghai zone, so the expected date, hour and title do not depend
     * on the machine's default zone.
     */
    private static String format(String pattern, Date date) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.CHINA);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return f.format(date);
    }
}
