/*
 * Runs BaselistActivity end to end against the LocalServer deals server started before each test.
 * open builds the launch intent the way a tapped link would: a URL whose fragment holds INGDAPP
 * followed by URL-encoded JSON that names the baselist screen and its reqpara path.
 * BaseinfoManager.extractLocalOpenIntentFromUrl turns that URL into the intent. Loads are
 * asynchronous, so the checks wait with LocalServer.idleUntil for the adapter, the toast count or
 * the refresh state. The cases cover a loaded list with its title and share board, a missing
 * reqpara, an empty list, a missing endpoint, and failures from no network, an unexpected body, a
 * cut connection and a server error.
 */
package com.beldevel.beldevel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.beldevel.beldevel.LocalServer;
import com.beldevel.beldevel.R;
import com.beldevel.beldevel.models.BaseinfoManager;
import com.beldevel.beldevel.models.DealItem;
import com.beldevel.beldevel.server.DealsServer;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.sun.net.httpserver.HttpServer;
import java.net.URLEncoder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaselistActivityTest {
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
    public void listTitleAndShareFromResponse() throws Exception {
        BaselistActivity activity = open("{\"aopenwith\":\"baselist\",\"reqpara\":\"/api/getlist.php?country=us\"}");
        ListView list = activity.findViewById(android.R.id.list);
        // The adapter appears only when the request has finished, so its presence marks the first
        // load as done.
        assertTrue(LocalServer.idleUntil(() -> list.getAdapter() != null));

        ListAdapter adapter = list.getAdapter();
        assertEquals(3, adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            // The server filters by the country given in reqpara, so every row carries it.
            assertEquals("us", ((DealItem) adapter.getItem(i)).getCountry());
        }
        // The title shown comes from the response, since the intent does not carry it.
        assertEquals("海淘", ((TextView) activity.findViewById(R.id.baselisttitle)).getText().toString());
        View share = activity.findViewById(R.id.bl_share_to_sns_btn);
        assertEquals(View.VISIBLE, share.getVisibility());

        share.performClick();
        Dialog board = ShadowDialog.getLatestDialog();
        // With rows present, clicking share shows a dialog.
        assertTrue(board != null && board.isShowing());
    }

    @Test
    public void missingReqparaEmptyListAndServerError() throws Exception {
        BaselistActivity noReqpara = open("{\"aopenwith\":\"baselist\"}");
        // Without reqpara the activity finishes during setup and never adds its list fragment.
        assertTrue(noReqpara.isFinishing());
        assertTrue(noReqpara.getSupportFragmentManager().getFragments().isEmpty());

        BaselistActivity empty = open("{\"aopenwith\":\"baselist\",\"reqpara\":\"/api/getlist.php?country=zz\"}");
        ListView list = empty.findViewById(android.R.id.list);
        assertTrue(LocalServer.idleUntil(() -> list.getAdapter() != null));
        assertEquals(0, list.getAdapter().getCount());
        // An empty result hides the share button, and a click on it shows no dialog.
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.bl_share_to_sns_btn).getVisibility());
        empty.findViewById(R.id.bl_share_to_sns_btn).performClick();
        assertNull(ShadowDialog.getLatestDialog());

        BaselistActivity missing = open("{\"aopenwith\":\"baselist\",\"reqpara\":\"/api/nothere.php\"}");
        // An unknown endpoint shows one toast and leaves the adapter unset.
        assertTrue(LocalServer.idleUntil(() -> ShadowToast.shownToastCount() == 1));
        assertNull(((ListView) missing.findViewById(android.R.id.list)).getAdapter());
    }

    @Test
    public void offlineBadAndCutAnswersFinishTheSpinnerThenLoadMoreFillsTheList() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(cm);
        network.setActiveNetworkInfo(null);
        // With no active network the first load gives up with one toast. ShadowToast keeps
        // counting across this test, so each later step expects one more toast.
        givesUp(1);
        network.setActiveNetworkInfo(online);

        // Three further failures follow: a 200 whose JSON holds only a status, a connection cut
        // mid-answer, and a 500 with an empty body.
        HttpServer bad = LocalServer.answering(200, "{\"status\":\"ok\"}");
        HttpServer cut = LocalServer.cuttingOff();
        HttpServer failing = LocalServer.answering(500, "");
        try {
            // Each step points the baseurl preference at a different failing server before opening
            // the next activity. commit writes the preference synchronously, so the new value is
            // in place when the activity opens.
            LocalServer.prefs().edit().putString("baseurl", LocalServer.url(bad)).commit();
            givesUp(2);
            LocalServer.prefs().edit().putString("baseurl", LocalServer.url(cut)).commit();
            givesUp(3);
            LocalServer.prefs().edit().putString("baseurl", LocalServer.url(failing)).commit();
            BaselistFragment list = givesUp(4);
            // Pointing the fragment's mBaseurl at the working server shows that load more can
            // still fill the list after a failed first load.
            list.mBaseurl = server.baseUrl();
            list.mRefreshLayout.autoLoadMore();
            assertTrue(LocalServer.idleUntil(() -> list.mListView.getAdapter() != null
                    && list.mRefreshLayout.getState() == RefreshState.None));
        } finally {
            bad.stop(0);
            cut.stop(0);
            failing.stop(0);
        }
    }

    /** Opens the default list and waits until its first load gave up with the toast and the spinner stopped. */
    private BaselistFragment givesUp(int toasts) throws Exception {
        // toasts is the running total expected after this open, not the count for this open alone.
        BaselistFragment list = open("{\"aopenwith\":\"baselist\",\"reqpara\":\"/api/getlist.php\"}").mBaselistFragment;
        assertTrue(LocalServer.idleUntil(() -> ShadowToast.shownToastCount() == toasts
                && list.mRefreshLayout.getState() == RefreshState.None));
        return list;
    }

    /**
     * setup() runs the activity through create, start and resume, so the first load has already
     * been requested when this returns.
     */
    private BaselistActivity open(String target) throws Exception {
        Intent intent = BaseinfoManager.extractLocalOpenIntentFromUrl(
                "https://www.deals.example/x#INGDAPP" + URLEncoder.encode(target, "UTF-8"),
                server.baseUrl(), RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(BaselistActivity.class, intent).setup().get();
    }
}
