package com.beldevel.beldevel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.beldevel.beldevel.LocalServer;
import com.beldevel.beldevel.R;
import com.beldevel.beldevel.models.BaseinfoManager;
import com.beldevel.beldevel.models.DealItem;
import com.beldevel.beldevel.server.DealsServer;
import java.net.URLEncoder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        assertTrue(LocalServer.idleUntil(() -> list.getAdapter() != null));

        ListAdapter adapter = list.getAdapter();
        assertEquals(3, adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            assertEquals("us", ((DealItem) adapter.getItem(i)).getCountry());
        }
        assertEquals("海淘", ((TextView) activity.findViewById(R.id.baselisttitle)).getText().toString());
        View share = activity.findViewById(R.id.bl_share_to_sns_btn);
        assertEquals(View.VISIBLE, share.getVisibility());

        share.performClick();
        Dialog board = ShadowDialog.getLatestDialog();
        assertTrue(board != null && board.isShowing());
    }

    @Test
    public void missingReqparaEmptyListAndServerError() throws Exception {
        assertTrue(open("{\"aopenwith\":\"baselist\"}").isFinishing());

        BaselistActivity empty = open("{\"aopenwith\":\"baselist\",\"reqpara\":\"/api/getlist.php?country=zz\"}");
        ListView list = empty.findViewById(android.R.id.list);
        assertTrue(LocalServer.idleUntil(() -> list.getAdapter() != null));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.bl_share_to_sns_btn).getVisibility());
        empty.findViewById(R.id.bl_share_to_sns_btn).performClick();
        assertNull(ShadowDialog.getLatestDialog());

        BaselistActivity missing = open("{\"aopenwith\":\"baselist\",\"reqpara\":\"/api/nothere.php\"}");
        assertTrue(LocalServer.idleUntil(() -> ShadowToast.shownToastCount() == 1));
        assertNull(((ListView) missing.findViewById(android.R.id.list)).getAdapter());
    }

    private BaselistActivity open(String target) throws Exception {
        Intent intent = BaseinfoManager.extractLocalOpenIntentFromUrl(
                "https://www.deals.example/x#INGDAPP" + URLEncoder.encode(target, "UTF-8"),
                server.baseUrl(), RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(BaselistActivity.class, intent).setup().get();
    }
}
