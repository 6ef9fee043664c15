/*
 * Robolectric tests of MainActivity's tabs. Before each test, the base urls point at a port that
 * was just closed, so the base info refresh and other requests fail fast instead of going out to a
 * network. One test checks the home tab's category strip and that switching tabs shows each tab's
 * own controls. The other recreates the activity and checks that only one fragment survives and
 * the tabs still switch.
 */
package com.beldevel.beldevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.beldevel.beldevel.ui.MainActivity;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void pointAtClosedPort() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket at once gives a port with, for the moment, nothing
        // listening, so connections are refused immediately.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String nowhere = "http://127.0.0.1:" + closedPort;
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit()
                .putString("baseurl", nowhere).putString("backupurl", nowhere).commit();
    }

    @Test
    public void startShowsTabsAndSwitchesScreens() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two seconds of looper time let the fragments inflate their views and run posted work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        BottomNavigationView nav = activity.mBottomNavigationView;
        assertEquals(R.id.hometab, nav.getSelectedItemId());
        List<String> titles = new ArrayList<>();
        // Gathers the item_text labels under rectflow2 into titles; 22 categories are expected,
        // and the first and last are checked by text.
        collectTexts(activity.findViewById(R.id.rectflow2), titles);
        assertEquals(22, titles.size());
        assertEquals("实时", titles.get(0));
        assertEquals("美妆配饰", titles.get(21));

        nav.setSelectedItemId(R.id.ranktab);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // isShown needs the view and all its ancestors to be visible, so the controls of a hidden
        // tab read false; this is how the hide and show in showFragment are checked.
        assertTrue(activity.findViewById(R.id.prevHourButton).isShown());
        assertTrue(activity.findViewById(R.id.nextHourButton).isShown());
        assertTrue(!activity.findViewById(R.id.rectflow2).isShown());

        nav.setSelectedItemId(R.id.moretab);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.findViewById(R.id.browseHisEntrance).isShown());
        assertTrue(activity.findViewById(R.id.shareEntrance).isShown());
        assertTrue(!activity.findViewById(R.id.prevHourButton).isShown());
        // installedApps is written synchronously in onCreate, so it is present although the base
        // info refresh failed.
        assertNotNull(activity.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getString("installedApps", null));
    }

    @Test
    public void recreatedMainScreenShowsOneSetOfTabs() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().mBottomNavigationView.setSelectedItemId(R.id.ranktab);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // recreate destroys the activity and rebuilds it from its saved state, as on rotation.
        MainActivity activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Exactly one fragment: the restored ones were removed and only the home pager has been
        // added again, since rank and more are added on their first selection.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        // Home is selected again even though rank was selected before recreation.
        assertEquals(R.id.hometab, activity.mBottomNavigationView.getSelectedItemId());
        activity.mBottomNavigationView.setSelectedItemId(R.id.ranktab);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.findViewById(R.id.prevHourButton).isShown());
    }

    private static void collectTexts(View view, List<String> texts) {
        // Only TextViews with the id item_text are collected; other TextViews have no children, so
        // nothing under them is missed.
        if (view instanceof TextView && view.getId() == R.id.item_text) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}
