/*
 * Robolectric tests that drive SearchActivity as a user would, against a LocalServer started
 * before each test and stopped after it. Typing into the search input swaps the history list's
 * adapter for suggestions, and a suggestion, the search button or an in-app link fills the results
 * list. The RefreshLayout then pages or reloads those results, and the filter labels narrow them.
 * No step waits a fixed time: each wait hands a condition to LocalServer.idleUntil and asserts
 * that it came true, and most conditions also need settled(), so the next tap only happens once
 * the refresh animation is over. Saved history is checked as the JSON string stored under
 * "searchhis" in LocalServer.prefs().
 */
package com.beldevel.beldevel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.beldevel.beldevel.LocalServer;
import com.beldevel.beldevel.R;
import com.beldevel.beldevel.models.BaseinfoManager;
import com.beldevel.beldevel.models.DealItem;
import com.beldevel.beldevel.server.DealsServer;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * Started fresh in setUp and stopped in tearDown, so no test sees another's server.
     */
    private DealsServer server;
    private SearchActivity activity;
    private ListView history;
    private ListView results;

    @Before
    public void setUp() {
        server = LocalServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("searchFrom", "home");
        // setup() runs the activity through create, start and resume, so its views exist and are
        // attached before any lookup below.
        activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        history = activity.findViewById(R.id.search_his_list);
        results = activity.findViewById(android.R.id.list);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void suggestsSearchesPagesFiltersOpensDetailAndClearsHistory() throws Exception {
        assertTrue(history.isShown());
        // Nothing has been searched yet, so the history list starts out empty.
        assertEquals(0, history.getAdapter().getCount());

        type("耳机");
        List<String> words = texts(history.getAdapter());
        assertTrue(words.toString(), words.contains("降噪耳机"));
        // A null view and id 0 are enough here; the position picks the suggestion, and clicking it
        // runs a search for that word.
        history.performItemClick(null, words.indexOf("降噪耳机"), 0);
        waitForNewResults(null);
        // The first page holds five results, in the order the server returns them.
        assertEquals(Arrays.asList("200126", "200122", "200118", "200116", "200105"), ids());
        assertEquals("降噪耳机", input().getText().toString());
        // History is stored as a JSON array of the words searched.
        assertEquals("[\"降噪耳机\"]", LocalServer.prefs().getString("searchhis", null));

        refreshLayout().autoLoadMore();
        // A load-more appends: the count goes from 5 to 6, and the sixth item is the new page's
        // first.
        assertTrue(LocalServer.idleUntil(() -> results.getAdapter().getCount() == 6 && settled()));
        assertEquals("200104", ids().get(5));

        // The old adapter is kept so the wait below can tell when the filtered results have
        // replaced it.
        Adapter before = results.getAdapter();
        label(R.id.lv1_flow, "京东商城").performClick();
        waitForNewResults(before);
        // The "京东商城" label in the first filter row cuts the list down to two results.
        assertEquals(Arrays.asList("200116", "200104"), ids());

        results.performItemClick(null, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("200116", detail.getStringExtra("dealid"));
        // The detail page is told the search screen opened it.
        assertEquals("search", detail.getStringExtra("fromscene"));

        activity.findViewById(R.id.deleteicon).performClick();
        // The delete icon brings the history list back, and the search made above is still in it.
        assertTrue(history.isShown());
        assertEquals(Arrays.asList("降噪耳机"), texts(history.getAdapter()));
        activity.findViewById(R.id.search_coupon_btn).performClick();
        Intent coupon = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), coupon.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/m/msearchcoupon.php", coupon.getStringExtra("anyurl"));

        activity.findViewById(R.id.search_his_empty_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog clears the history; idling the main looper lets any work posted by
        // that click run before the checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, history.getAdapter().getCount());
        assertEquals("[]", LocalServer.prefs().getString("searchhis", null));
    }

    @Test
    public void emptySearchAndNoMatchAreHarmlessAndAnInAppSearchLinkSearchesInPlace() throws Exception {
        activity.findViewById(R.id.dosearchbtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An empty search saves nothing: the key is still absent, so the default null comes back.
        assertNull(LocalServer.prefs().getString("searchhis", null));
        assertTrue(history.isShown());
        assertFalse(results.isShown());

        type("耳机");
        activity.findViewById(R.id.dosearchbtn).performClick();
        waitForNewResults(null);
        Adapter before = results.getAdapter();
        // Item 200118 is an in-app search link, so clicking it runs a new search on this screen
        // instead of opening a detail page.
        results.performItemClick(null, ids().indexOf("200118"), 0);
        waitForNewResults(before);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("降噪耳机", input().getText().toString());
        // The new result list has no 200118, and 200104 has moved up into the first five.
        assertEquals(Arrays.asList("200126", "200122", "200116", "200105", "200104"), ids());
        // Newest first: "耳机" was searched first and "降噪耳机" second, so it leads the array.
        assertEquals("[\"降噪耳机\",\"耳机\"]", LocalServer.prefs().getString("searchhis", null));

        type("索尼 蓝牙");
        activity.findViewById(R.id.dosearchbtn).performClick();
        // A query that matches nothing only raises this toast; the wait ends once it is the latest
        // toast.
        assertTrue(LocalServer.idleUntil(() -> "抱歉，没有符合该查询词的条目".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void repliesThatLandAfterASubmittedSearchKeepItsResults() throws Exception {
        // The suggestion server takes connections but answers only once started.
        HttpServer late = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same one-word suggestion reply, but only after the server is
        // started.
        late.createContext("/", ex -> {
            byte[] body = "{\"result\":[[\"降噪耳机\"]]}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        // The suggestion url points at the late server, which is bound to a free port that port 0
        // lets the system choose.
        activity.mSuggesturl = LocalServer.url(late) + "/sug?q=GDQUERY";
        // Setting the text sends a suggestion request that connects but gets no answer yet; the
        // search below is submitted before it comes.
        input().setText("耳机");
        activity.findViewById(R.id.dosearchbtn).performClick();
        waitForNewResults(null);
        late.start();
        // The suggestion reply lands well within these 20 rounds.
        int[] ticks = {0};
        // The wait ends either when the late suggestions show or after 20 rounds; its result is
        // not asserted, because the expected outcome is the timeout. The counter sits in an array
        // so the lambda can change it.
        LocalServer.idleUntil(() -> history.isShown() || ++ticks[0] == 20);
        late.stop(0);
        assertTrue(results.isShown());
        // Suggestions that arrive after a submitted search must not cover its results.
        assertFalse(history.isShown());

        // The user searches again just as the next page starts loading; that page is still appended.
        refreshLayout().setOnMultiListener(new SimpleMultiListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                activity.findViewById(R.id.dosearchbtn).performClick();
            }
        });
        refreshLayout().autoLoadMore();
        // The load-more page is still appended (6 items) and the first result is unchanged, so the
        // search tap during loading did not reset the list.
        assertTrue(LocalServer.idleUntil(() -> results.getAdapter().getCount() == 6 && settled()));
        assertEquals("200126", ids().get(0));
    }

    @Test
    public void aSearchThatGetsNoUsableAnswerStopsTheSpinner() throws Exception {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the activity sees itself as offline; the original info is kept so
        // it can be restored below.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        input().setText("耳机");
        activity.findViewById(R.id.dosearchbtn).performClick();
        // Right after the tap the layout is still busy, so the spinner really started before the
        // test waits for it to stop.
        assertFalse(settled());
        assertTrue(LocalServer.idleUntil(this::settled));

        // Online again: a pull for more with no results yet, then refreshes while the backup url,
        // already in use, fails as well.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // True means a load-more began, even though no results were ever loaded.
        assertTrue(refreshLayout().autoLoadMore());
        assertTrue(LocalServer.idleUntil(this::settled));
        BaseinfoManager.setStandbyMode(RuntimeEnvironment.getApplication());
        for (HttpServer failing : Arrays.asList(LocalServer.answering(500, ""), LocalServer.answering(200, "<html>"))) {
            // commit() writes at once, so the next refresh already reads the new backupurl. The
            // first server answers 500 with an empty body, the second answers 200 with a body that
            // is not JSON.
            LocalServer.prefs().edit().putString("backupurl", LocalServer.url(failing)).commit();
            assertTrue(refreshLayout().autoRefresh());
            assertTrue(LocalServer.idleUntil(this::settled));
            // Stopped at once; after the last round backupurl still names this closed port, which
            // is the case the final refresh tests.
            failing.stop(0);
        }
        // Now nothing answers there.
        assertTrue(refreshLayout().autoRefresh());
        assertTrue(LocalServer.idleUntil(this::settled));
    }

    private EditText input() {
        return activity.findViewById(R.id.searchinput);
    }

    /** Types as a user would and waits until the suggestions replace the history list. */
    private void type(String text) throws InterruptedException {
        Adapter before = history.getAdapter();
        input().setText(text);
        // The check needs a new adapter object, not just new rows, so suggestions left over from a
        // previous word do not end the wait early.
        assertTrue(LocalServer.idleUntil(() -> history.getAdapter() != before && history.getAdapter().getCount() > 0));
        // While suggestions show, the history title is hidden.
        assertFalse(activity.findViewById(R.id.search_his_title).isShown());
    }

    private void waitForNewResults(Adapter before) throws InterruptedException {
        // With before null, any first non-empty adapter counts. Otherwise it must be a different
        // adapter object, so a search that changed rows in place would not pass.
        assertTrue(LocalServer.idleUntil(() -> results.isShown() && results.getAdapter() != null
                && results.getAdapter() != before && results.getAdapter().getCount() > 0 && settled()));
        // Both filter rows show whenever results are listed.
        assertTrue(activity.findViewById(R.id.lv1_flow).isShown());
        assertTrue(activity.findViewById(R.id.lv2_flow).isShown());
    }

    private RefreshLayout refreshLayout() {
        return activity.findViewById(R.id.refreshLayout);
    }

    /** The refresh layout is idle again (a user taps once its animation has ended). */
    private boolean settled() {
        return refreshLayout().getState() == RefreshState.None;
    }

    private List<String> ids() {
        List<String> ids = new ArrayList<>();
        // Every item in the results adapter is expected to be a DealItem; any other type would
        // fail the cast.
        for (int i = 0; i < results.getAdapter().getCount(); i++) ids.add(((DealItem) results.getAdapter().getItem(i)).getId());
        return ids;
    }

    private static List<String> texts(Adapter adapter) {
        List<String> texts = new ArrayList<>();
        // Both suggestions and saved history are read back as plain Strings.
        for (int i = 0; i < adapter.getCount(); i++) texts.add((String) adapter.getItem(i));
        return texts;
    }

    private View label(int row, String text) {
        ViewGroup flow = activity.findViewById(row);
        // Returns the child row view, not the inner TextView, so that performClick reaches the
        // row's own listener.
        for (int i = 0; i < flow.getChildCount(); i++) {
            TextView name = flow.getChildAt(i).findViewById(R.id.item_text);
            if (name.getText().toString().equals(text)) return flow.getChildAt(i);
        }
        // A label missing from the row fails the test and names the missing text.
        throw new AssertionError("no label " + text);
    }
}
