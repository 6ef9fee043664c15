/*
 * Runs MainActivity under Robolectric against a local deals server, switches to the more tab and
 * clicks each entry, checking the Intent the shadow activity records. click() performs the view
 * click and takes the next started Intent, and web() checks that the Intent targets
 * WebviewActivity and returns its "anyurl" extra. Each test starts the server itself, and tearDown
 * stops it. The second test detaches and reattaches the kept fragment to show that its view fields
 * are cleared and then bound again.
 */
package com.beldevel.beldevel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.beldevel.beldevel.LocalServer;
import com.beldevel.beldevel.R;
import com.beldevel.beldevel.server.DealsServer;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {
    private DealsServer server;
    private MainActivity activity;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void entriesOpenTheirScreens() throws Exception {
        server = LocalServer.start();
        String base = server.baseUrl();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.mBottomNavigationView.setSelectedItemId(R.id.moretab);
        // Draining the main looper runs the tab switch's fragment work, so the entry views exist
        // before findViewById looks for them.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ReadHisActivity.class.getName(), click(R.id.browseHisEntrance).getComponent().getClassName());
        assertEquals(base + "/m/msearchcoupon.php", web(click(R.id.searchCouponEntrance)));
        assertEquals(base + "/PolicyAndAgreement.html", web(click(R.id.policyTextEntrance)));

        String diuzone = web(click(R.id.diuzoneEntrance));
        // The \Q...\E quoting makes the base URL and its '.' and '?' match literally, and ckey
        // must be exactly 32 lowercase hex digits.
        assertTrue(diuzone, diuzone.matches("\\Q" + base + "/diuzone.php?ver=33\\E&tdr=0&tds=0&ckey=[0-9a-f]{32}"));
        // The URL is also fetched from the local server; the Scanner's "\A" delimiter reads the
        // whole body as one token, which must contain the expected text.
        HttpURLConnection connection = (HttpURLConnection) new URL(diuzone).openConnection();
        try (InputStream in = connection.getInputStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("校验通过"));
        }

        // Unlike the other web entries, this one opens an external ACTION_VIEW Intent with a fixed
        // address.
        Intent beian = click(R.id.beianTextEntrance);
        assertEquals(Intent.ACTION_VIEW, beian.getAction());
        assertEquals("https://beian.miit.gov.cn/", beian.getDataString());
    }

    @Test
    public void viewDestroyedOnTheKeptInstanceIsUnboundAndBoundAgainWithIt() throws Exception {
        server = LocalServer.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.mBottomNavigationView.setSelectedItemId(R.id.moretab);
        shadowOf(Looper.getMainLooper()).idle();
        MoreFragment more = activity.mMoreFragment;
        // commitNow runs the detach synchronously, so the fragment's view is destroyed before the
        // asserts while the instance itself stays in the manager.
        activity.getSupportFragmentManager().beginTransaction().detach(more).commitNow();
        assertNull(more.mBrowseHisEntrance);
        assertNull(more.mSavedView);
        // Reattaching builds a new view on the same instance, and the click must again start
        // ReadHisActivity, so the listener was bound to the new view.
        activity.getSupportFragmentManager().beginTransaction().attach(more).commitNow();
        assertEquals(ReadHisActivity.class.getName(), click(R.id.browseHisEntrance).getComponent().getClassName());
    }

    /**
     * getNextStartedActivity hands out started Intents one at a time, so each click is checked
     * against its own Intent.
     */
    private Intent click(int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String web(Intent intent) {
        assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("anyurl");
    }
}
