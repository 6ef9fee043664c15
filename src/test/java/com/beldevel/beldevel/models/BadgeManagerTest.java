/*
 * Robolectric tests of BadgeManager. One test adds badges to the home item of MainActivity's
 * bottom bar and removes them, checking that a second showBadge replaces the text instead of
 * stacking another view. The other points the base url at a server whose answer has no count. It
 * checks that the parse failure is logged on the worker thread and does not escape as an uncaught
 * exception.
 */
package com.beldevel.beldevel.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.view.ViewGroup;
import android.widget.TextView;
import com.beldevel.beldevel.LocalServer;
import com.beldevel.beldevel.R;
import com.beldevel.beldevel.ui.MainActivity;
import com.sun.net.httpserver.HttpServer;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BadgeManagerTest {
    @Test
    public void homeTabBadgeShowsOnceAndGoesAway() throws Exception {
        String nowhere;
        // Closing the socket leaves a port with nothing listening, so the activity's own requests
        // fail quickly.
        try (ServerSocket socket = new ServerSocket(0)) {
            nowhere = "http://127.0.0.1:" + socket.getLocalPort();
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit()
                .putString("baseurl", nowhere).putString("backupurl", nowhere).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        BottomNavigationView nav = activity.mBottomNavigationView;
        ViewGroup home = nav.findViewById(R.id.hometab);
        // The item's child count before any badge, so the checks below are relative to its own
        // views.
        int children = home.getChildCount();
        BadgeManager.showBadge(activity, nav, R.id.hometab, "3");
        BadgeManager.showBadge(activity, nav, R.id.hometab, "12");
        // Two calls add one child: the second reuses the badge view and only changes its text to
        // 12.
        assertEquals(children + 1, home.getChildCount());
        assertEquals("12", ((TextView) home.findViewById(R.id.badge_text_view)).getText().toString());
        // Only the item that was named gets a badge.
        assertNull(nav.findViewById(R.id.ranktab).findViewById(R.id.badge_text_view));

        BadgeManager.removeBadge(nav, R.id.hometab);
        assertEquals(children, home.getChildCount());
        assertNull(home.findViewById(R.id.badge_text_view));
    }

    @Test
    public void answerWithoutCountIsLoggedNotThrown() throws Exception {
        // Status 200 with a body that has no count field.
        HttpServer server = LocalServer.answering(200, "{\"status\":\"error\"}");
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        AtomicReference<Throwable> escaped = new AtomicReference<>();
        // Any exception escaping a background thread lands here instead of in the default handler;
        // the old handler is put back in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> escaped.set(e));
        try {
            LocalServer.prefs().edit().putString("baseurl", LocalServer.url(server))
                    .putLong("badgelastupdatetimestamp", System.currentTimeMillis() - 120000).commit();
            // The request is made on another thread, so the result is awaited through the looper
            // below.
            new BadgeManager(null, RuntimeEnvironment.getApplication()).checkNewItemCountAndShowBadge();
            // Waits until something escaped or a NumberFormatException was logged under
            // BadgeManager.TAG; the next line then requires that nothing escaped.
            assertTrue(LocalServer.idleUntil(() -> escaped.get() != null || ShadowLog.getLogsForTag(BadgeManager.TAG)
                    .stream().anyMatch(log -> log.throwable instanceof NumberFormatException)));
            assertNull(escaped.get());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
            server.stop(0);
        }
    }
}
