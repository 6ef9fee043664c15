/*
 * Drives a search screen where every search funnels into beginSearch: queries typed in the
 * action-bar input, picked from history or a suggestion, chosen by a filter chip or passed in by
 * intent. beginSearch records history, resets the view and calls autoRefresh, whose refresh and
 * load-more listeners call acqRemoteData for the first or next page. Results are parsed on the UI
 * thread into deal items and two rows of filter chips, and the page cursors and selected filter
 * bids kept in fields shape the next request URL. Suggestions take two asynchronous hops, fetching
 * words and then asking a check endpoint, before they replace the history list. The input view
 * only exists after onCreateOptionsMenu, so a search requested at launch waits for it.
 */
package com.beldevel.beldevel.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldevel.beldevel.R;
import com.beldevel.beldevel.adapters.DealItemAdapterWithParaTitle;
import com.beldevel.beldevel.adapters.SearchHisAdapter;
import com.beldevel.beldevel.models.BaseinfoManager;
import com.beldevel.beldevel.models.ColorUtils;
import com.beldevel.beldevel.models.DealItem;
import com.beldevel.beldevel.models.FilterItem;
import com.beldevel.beldevel.models.SearchResult;
import com.beldevel.beldevel.models.TaobaoManager;
import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;
import com.zhengsr.tablib.view.adapter.LabelFlowAdapter;
import com.zhengsr.tablib.view.flow.LabelFlowLayout;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {

    // constants
    public static final String TAG = "asdf";

    // views
    private Context mContext;
    /**
     * Set in onCreateOptionsMenu from the inflated menu; null until the menu has been created.
     */
    public MenuItem mSearchItem;
    /**
     * The query box inside the search item's action view. beginSearch reads its text, so it must
     * exist before any search runs; that is why a search requested at launch is started from
     * onCreateOptionsMenu.
     */
    public EditText mSearchInput;
    /**
     * Shown only while the input holds text; clicking it clears the input, which in turn brings
     * back the history list.
     */
    public ImageButton mClearTextButton;
    /**
     * Set in initHeaderAndFooter; its refresh listener loads a first page and its load-more
     * listener the next page, both through acqRemoteData.
     */
    public RefreshLayout mRefreshLayout;
    private MaterialHeader mMaterialHeader;
    private BallPulseFooter mBallPulseFooter;

    /**
     * Chip rows for the first- and second-level filters; hidden until a fresh results page carries
     * filter data.
     */
    private LabelFlowLayout mLv1FlowLayout;
    private LabelFlowLayout mLv2FlowLayout;
    /**
     * Rebuilt in setupFilterAdapters each time new filter lists arrive; null before the first
     * results page, which is why beginSearch checks them before redrawing.
     */
    private LabelFlowAdapter mLv1FlowAdapter;
    private LabelFlowAdapter mLv2FlowAdapter;

    // url-related
    public String mSugcheckurl;
    /**
     * Suggestion endpoint template; acqSuggestResult replaces the literal placeholder GDQUERY with
     * the encoded query.
     */
    public String mSuggesturl;
    /**
     * Re-read from BaseinfoManager.getLatestPageBaseUrl before every results request and handed to
     * the result adapter.
     */
    public String mBaseurl;

    private String mNewIncluded;
    /**
     * Id of the first item of the latest fresh page, sent as markid on a refresh; null until a
     * page with data has been parsed.
     */
    private String mLatestIitemId;
    /**
     * Id of the last item of the most recent page in either mode, sent as sinceid when loading
     * more.
     */
    private String mOldestItemId;
    /**
     * The last results URL built by acqRemoteData.
     */
    private String mDealUrl;

    /**
     * True while a load-more page is requested and parsed; parseSearchResult and
     * updateResultDisplay both branch on it.
     */
    private boolean mIsAppendMode;
    /**
     * True only when the activity was opened with searchFrom "home", so that onCreateOptionsMenu
     * focuses the input and shows the keyboard. Any search clears it.
     */
    private boolean mIsFirstEntrance;
    /**
     * While true, text changes in the input fetch no suggestions. Code sets it right before
     * filling the input with a chosen query, so that setText does not start a suggestion round;
     * beginSearch clears it.
     */
    private boolean isSuggestFrozen = false;

    /**
     * The query last submitted. acqRemoteData encodes it into every page request, so loading more
     * keeps using it even if the input text has changed since.
     */
    private String mCurrentQuery;

    /**
     * Sent as "way" in the goSearch analytics event; the values used are softbtn, dosearchbtn,
     * searchhis, suggest, filter_lv1, filter_lv2, remotequery and itemclick.
     */
    private String mCurrentSearchWay = "";

    /**
     * Index of the selected chip in each filter list; acqRemoteData reads the bid at these
     * indexes. Searches not started from a chip reset both to 0, and the sel flags of each fresh
     * page set them again.
     */
    private int mCurrentLv1Position = 0;
    private int mCurrentLv2Position = 0;
    /**
     * One-shot filter bids passed in with a query from an intent or a clicked link; -1 means none.
     * acqRemoteData uses a value of 0 or more once and then resets it to -1.
     */
    private int mRemoteLv1   = -1;
    private int mRemoteLv2   = -1;

    /**
     * The generated SearchActivity$$ViewBinder assigns these fields directly, so they can't be
     * private.
     */
    @BindView(android.R.id.list) ListView mListView;
    @BindView(R.id.toTopButton) ImageButton mToTopButton;

    /**
     * Shows both the search history and the suggestion list; whichever adapter was set last
     * decides which list a click reads from.
     */
    @BindView(R.id.search_his_list) ListView mSearchHisListView;
    @BindView(R.id.search_his_empty_btn) Button mEmptyHisButton;

    @BindView(R.id.search_coupon_btn) Button mSearchCouponButton;
    @BindView(R.id.search_his_title) TextView mSearchHisTitleTextView;

    /**
     * mDealItems holds the items of the latest fresh page, and mLoadedDealItems holds only the
     * items of the latest load-more page, which updateResultDisplay appends to the adapter.
     */
    private ArrayList<DealItem> mDealItems;
    private ArrayList<DealItem> mLoadedDealItems;

    /**
     * Past queries, newest first, without duplicates and at most 100 entries; persisted as JSON
     * under the key searchhis.
     */
    private ArrayList<String> mSearchHisArray;
    /**
     * Words from the last accepted suggestion check; replaced as a whole each time.
     */
    private ArrayList<String> mSuggestArray;

    /**
     * Filter chips from the last fresh page that carried them; updateFilterItems replaces these
     * lists and never merges them.
     */
    private List<FilterItem> mLv1FilterItems;
    private List<FilterItem> mLv2FilterItems;

    /**
     * ARGB backgrounds of selected and unselected second-level chips.
     */
    private int greenThemeColor = 0xFF5DB95B;
    private int lightGrayBkColor = 0xFFE9E9E9;

    /**
     * True when a chip click started the search, so that beginSearch keeps the chosen positions
     * instead of resetting them to 0. Every other entry point sets it false first.
     */
    private boolean isSearchFromFilter = false;

    /**
     * Set when the activity was opened with a remote query; the search itself runs in
     * onCreateOptionsMenu once the input exists.
     */
    private boolean mNeedJustSearch = false;

    /**
     * The order of steps matters here. ButterKnife.bind must come before any use of the bound
     * views. initFilterLayouts and initHeaderAndFooter must run before updateSearchHisDisplay
     * touches the chip rows and the refresh layout. mContext must be set before the preference
     * readers run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setTitle("");
        ButterKnife.bind(this);

        mIsFirstEntrance = false;

        mContext = getApplicationContext();

        // Update two url before using
        mBaseurl = BaseinfoManager.getLatestPageBaseUrl(mContext);
        // Both are read from MyPreferences with built-in defaults, which needs mContext to be set
        // already.
        mSuggesturl = getSuggesturlFromPreference();
        mSugcheckurl = getSugcheckurlFromPreference();

        Bundle extras = getIntent().getExtras();
        // Stays "" when the intent has no extras or no searchFrom key; getString still returns
        // null for a key mapped to null, and the checks below handle that case.
        String searchFrom = "";
        if (extras != null) {
            if (extras.containsKey("searchFrom")) {
                searchFrom = extras.getString("searchFrom");
            }
        }

        initFilterLayouts();

        mToTopButton.setVisibility(View.INVISIBLE);
        initHeaderAndFooter();

        // Get HIS array, suggest array doesn't need acquiring here
        ArrayList<String> mTmpArray = getArrayList("searchhis");
        // getArrayList returns null when nothing has been saved yet, so the history starts as an
        // empty list.
        if (mTmpArray == null) {
            mSearchHisArray = new ArrayList<>();
        } else {
            mSearchHisArray = mTmpArray;
        }

        // Statistics
        Map<String, Object> map = new HashMap<String, Object>();
        // Without extras searchFrom is "", not null, so the event records an empty from value; the
        // "no" branch is reached only for a null extra.
        if (searchFrom != null) {
            map.put("from", "" + searchFrom);
            if (searchFrom.equals("home")) {
                Log.v(TAG, "From home.");
                mIsFirstEntrance = true;
            } else {
                Log.v(TAG, "Not from home.");
            }
        } else {
            Log.v(TAG, "No searchFrom.");
            map.put("from", "no");
        }
        MobclickAgent.onEventObject(mContext, "readyToSearch", map);

        // From home, the history list is shown at once. From getres with a non-empty remotequery,
        // the query and any remotelv1/remotelv2 bids are stored and mNeedJustSearch is set,
        // because the input that beginSearch reads is only created in onCreateOptionsMenu.
        if (searchFrom != null) {
            if (searchFrom.equals("home")) {
                updateSearchHisDisplay();
            } else if (searchFrom.equals("getres")) {
                if (extras.containsKey("remotequery")) {
                    String tmpQuery = extras.getString("remotequery");
                    if (tmpQuery != null && !tmpQuery.isEmpty()) {
                        mCurrentQuery = tmpQuery;
                        mCurrentSearchWay = "remotequery";
                        mNeedJustSearch = true;
                        mRemoteLv1  = extras.getInt("remotelv1", -1);
                        mRemoteLv2  = extras.getInt("remotelv2", -1);
                    }
                }
            }
        }

        handleIntent(getIntent());

    }

    @Override
    protected void onNewIntent(Intent intent) {
    }

    private void handleIntent(Intent intent) {
    }

    /**
     * Starts both filter lists empty with both rows hidden; they stay hidden until
     * updateFilterItems receives filter data.
     */
    public void initFilterLayouts() {
        mLv1FlowLayout = findViewById(R.id.lv1_flow);
        mLv2FlowLayout = findViewById(R.id.lv2_flow);

        mLv1FilterItems = new ArrayList<>();
        mLv2FilterItems = new ArrayList<>();
        mLv1FlowLayout.setVisibility(View.INVISIBLE);
        mLv2FlowLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds fresh label adapters from the names in the current filter lists and attaches them to
     * the rows. Each bind callback reads the selection from the FilterItem at its position, so a
     * selection is redrawn by changing sel and calling notifyDataChanged. A chip click selects
     * exactly that chip, stores its index and runs a filter search, which keeps the other row's
     * position.
     */
    public void setupFilterAdapters() {

        if (mLv1FilterItems == null || mLv2FilterItems == null)
            return;

        List<String> lv1Names = new ArrayList<>();
        for (FilterItem item: mLv1FilterItems) {
            lv1Names.add(item.name);
        }
        mLv1FlowAdapter = new LabelFlowAdapter<String>(R.layout.item_textview_lv1, lv1Names) {

            // Update displays of item status
            @Override
            public void bindView(View view, String object, int position) {
                TextView textView = view.findViewById(R.id.item_text);
                TextView tagTextView = view.findViewById(R.id.item_tag);
                textView.setText(object);

                // Only positions inside mLv1FilterItems get selection colors and a tag; the text
                // is set in every case.
                if (position < mLv1FilterItems.size()) {
                    FilterItem currentItem = mLv1FilterItems.get(position);
                    if (currentItem.isSelected()) {
                        textView.setTextColor(0xFF5FB85A);  // Green color
                        textView.setTypeface(null, Typeface.BOLD);
                    } else {
                        textView.setTextColor(0xFF222222);
                        textView.setTypeface(null, Typeface.BOLD);
                    }
                    // Only when everything is alright will try to draw, otherwise just hide it
                    if (currentItem.addfix != null && !currentItem.addfix.isEmpty() &&
                        currentItem.addfixcolor != null && !currentItem.addfixcolor.isEmpty()) {

                        tagTextView.setVisibility(View.VISIBLE);
                        tagTextView.setText(currentItem.addfix);

                        // ColorUtils.parseAddFixColor turns the color string into a background
                        // color and a text color for the tag.
                        ColorUtils.ColorPair colorPair = ColorUtils.parseAddFixColor(currentItem.addfixcolor);

                        // Create the new background here
                        GradientDrawable shape =  new GradientDrawable();

                        // Two density-independent pixels: on a screen with density 3.0 the corner
                        // radius is 6 px.
                        float cornerRadiusInPixels = 2 * SearchActivity.this.mContext.getResources().getDisplayMetrics().density;
                        shape.setCornerRadius(cornerRadiusInPixels);

                        shape.setColor(colorPair.backgroundColor);
                        tagTextView.setBackground(shape);

                        tagTextView.setTextColor(colorPair.textColor);
                    } else {
                        // Not display anything
                        tagTextView.setVisibility(View.GONE);
                    }
                }

                // The first row has no chip background, so selection shows only through the text
                // color.
                view.setBackground(null);
            }

            @Override
            public void onItemClick(View view, String object, int position) {
                super.onItemClick(view, object, position);
                // Exactly one chip ends with sel 1. The search then uses the current input text,
                // and because isSearchFromFilter is true, beginSearch keeps both positions.
                mCurrentLv1Position = position;
                for (int i = 0; i < mLv1FilterItems.size(); i++) {
                    mLv1FilterItems.get(i).sel = (i == position)? 1:0;
                }
                mLv1FlowAdapter.notifyDataChanged();
                isSearchFromFilter = true;
                mCurrentSearchWay = "filter_lv1";
                beginSearch();
            }
        };

        List<String>lv2Names = new ArrayList<>();
        for (FilterItem item: mLv2FilterItems) {
            lv2Names.add(item.name);
        }
        mLv2FlowAdapter = new LabelFlowAdapter<String>(R.layout.item_textview, lv2Names) {

            // Update displays of item status
            @Override
            public void bindView(View view, String object, int position) {
                setText(view, R.id.item_text, object);
                GradientDrawable shape =  new GradientDrawable();
                // A radius of 15 raw pixels, unlike the density-scaled tag corners in the first
                // row.
                shape.setCornerRadius(15);

                // A selected chip gets white text on greenThemeColor; any other chip gets black
                // text on lightGrayBkColor.
                if (position < mLv2FilterItems.size()) {
                    FilterItem currentItem = mLv2FilterItems.get(position);
                    if (currentItem.isSelected()) {
                        setTextColor(view, R.id.item_text, 0xFFFFFFFF);
                        shape.setColor(greenThemeColor);
                    } else {
                        setTextColor(view, R.id.item_text, 0xFF000000);
                        shape.setColor(lightGrayBkColor);
                    }
                }

                // Change background to the selected one instead of the old one
                view.setBackground(shape);
            }

            @Override
            public void onItemClick(View view, String object, int position) {
                super.onItemClick(view, object, position);
                mCurrentLv2Position = position;
                for (int i = 0; i < mLv2FilterItems.size(); i++) {
                    mLv2FilterItems.get(i).sel = (i == position)? 1:0;
                }
                mLv2FlowAdapter.notifyDataChanged();
                isSearchFromFilter = true;
                mCurrentSearchWay = "filter_lv2";
                beginSearch();
            }
        };

        // Setting the new adapters replaces the chips the rows showed before.
        mLv1FlowLayout.setAdapter(mLv1FlowAdapter);
        mLv2FlowLayout.setAdapter(mLv2FlowAdapter);

    }

    /**
     * The title's visibility is also read as a state by checkAndDisplaySugWordAndResults, so the
     * value passed matters: VISIBLE for history, GONE while suggestions show, INVISIBLE once
     * results show.
     */
    public void setFirstInfoLineDis (int disp) {
        mEmptyHisButton.setVisibility(disp);
        mSearchCouponButton.setVisibility(disp);
        mSearchHisTitleTextView.setVisibility(disp);
    }

    /**
     * Every search goes through here. The query comes from the input box, not from mCurrentQuery,
     * so a caller that picks a query elsewhere must set the input text first. It hides the
     * keyboard, history and suggestions, records the query in history, reinstalls the list
     * listeners, logs analytics, and last calls autoRefresh, whose refresh listener fetches the
     * first page.
     */
    public void beginSearch() {
        // Unfreezes suggestions, so typing after this search shows suggestions again.
        isSuggestFrozen = false;
        String tmpQuery = mSearchInput.getText().toString();
        Log.v(TAG, "Search begins: query is [" + tmpQuery + "]");

        //If presses search but text is empty, just do nothing
        if (tmpQuery .equals("")) {
            return;
        }
        // Assign query
        mCurrentQuery = tmpQuery;

        mSearchInput.clearFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchInput.getWindowToken(), 0);

        // A chip click has just stored its position. Any other search sets both rows back to
        // position 0 until the sel flags of the fresh page set them again.
        if (!isSearchFromFilter) {

            mCurrentLv1Position = 0;
            mCurrentLv2Position = 0;
            if (mLv1FlowAdapter != null) {
                mLv1FlowAdapter.notifyDataChanged();
            }
            if (mLv2FlowAdapter != null) {
                mLv2FlowAdapter.notifyDataChanged();
            }
        }
        // Prepare list view - 找回刷新加载特性
        mRefreshLayout.setEnableRefresh(true);
        mRefreshLayout.setEnableLoadMore(true);
        // Clears an earlier no-more-data state so that load-more works again for the new query.
        mRefreshLayout.resetNoMoreData();

        // Prepare the view
        mSearchHisListView.setVisibility(View.INVISIBLE);
        setFirstInfoLineDis(View.INVISIBLE);

        // We do not allow more than 100 items in HIS array
        if (mSearchHisArray != null) {
            // A repeated query moves to the front instead of appearing twice. Example: with
            // history [shoes, bag], searching bag gives [bag, shoes]. When a new entry makes 101,
            // the oldest entry at the end is dropped.
            if (mSearchHisArray.contains(mCurrentQuery)) {
                mSearchHisArray.remove(mCurrentQuery);
            }
            mSearchHisArray.add(0, mCurrentQuery);
            if (mSearchHisArray.size() > 100) {
                mSearchHisArray.remove(mSearchHisArray.size()-1);
            }
            // Saved at once, so the history outlives the activity.
            saveArrayList(mSearchHisArray, "searchhis");
        }
        Log.v(TAG, "Search HIS:" + mSearchHisArray.toString());

        // The first page of a new search is never an append.
        mIsAppendMode = false;
        mIsFirstEntrance = false;

        //Button click always go to top
        mToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mListView.smoothScrollToPosition(0);
            }
        });

        //when user scrolls the listview, check if it's still far from top
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Shown once the first visible row is past 5 and hidden below 5; at exactly 5 the
                // current state is left as it was.
                if (firstVisibleItem > 5) {
                    mToTopButton.setVisibility(View.VISIBLE);
                } else if (firstVisibleItem < 5) {
                    mToTopButton.setVisibility(View.INVISIBLE);
                }
            }

        });


        // Tracking
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("way", mCurrentSearchWay);
        map.put("query", "" + mCurrentQuery);
        // Positions are sent as "lv1,lv2", for example "0,3".
        map.put("filterpos", mCurrentLv1Position + "," + mCurrentLv2Position);
        MobclickAgent.onEventObject(mContext, "goSearch", map);

        // Must come last: the refresh listener calls acqRemoteData, which reads mCurrentQuery and
        // the positions set above.
        mRefreshLayout.autoRefresh();  //auto refresh first -> acqRemoteData() -> callback=updateResultDisplay() -> setEnableRefresh(true)

    }

    /**
     * Creates the search input and its controls, which exist only from this point on. It runs
     * after onCreate, so the launch flags set there, mIsFirstEntrance and mNeedJustSearch, are
     * acted on at its end.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.options_menu, menu);

        mSearchItem = menu.findItem(R.id.search);
        View searchActionView = mSearchItem.getActionView();
        mSearchInput = searchActionView.findViewById(R.id.searchinput);

        mSearchInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.v(TAG, "Now typing is [" + s + "]");
                // Emptying the box shows history again. Any text either starts a suggestion round
                // or, while frozen, does nothing. setText called from code also lands here.
                if (TextUtils.isEmpty(s)) {
                    mClearTextButton.setVisibility(View.INVISIBLE);
                    updateSearchHisDisplay();
                } else {
                    mClearTextButton.setVisibility(View.VISIBLE);
                    if (!isSuggestFrozen) {
                        Log.v(TAG, "isSuggestFrozen is FALSE, go to suggest: [" + s + "]");
                        // GONE rather than INVISIBLE marks the screen as showing suggestions, for
                        // the visibility check made when the suggestion reply arrives.
                        setFirstInfoLineDis(View.GONE);
                        acqSuggestResult(s.toString());
                    } else {
                        Log.v(TAG, "isSuggestFrozen is TRUE, deal no more. [" + s + "]");
                    }

                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        mSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action submits; returning false still lets the IME
                // run its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Log.v(TAG, "Let's Search!");
                    mIsFirstEntrance = false;
                    isSearchFromFilter = false;
                    mCurrentSearchWay = "softbtn";
                    beginSearch(); //this query is from input text
                }
                return false;
            }
        });

        ImageButton backbutton = searchActionView.findViewById(R.id.backarrow);
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow in the action view simply closes this screen.
                finish();
            }
        });

        Button doSearchButton = searchActionView.findViewById(R.id.dosearchbtn);

        doSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsFirstEntrance = false;
                isSearchFromFilter = false;
                mCurrentSearchWay = "dosearchbtn";
                beginSearch();  //this query is from input text
            }
        });

        mClearTextButton = searchActionView.findViewById(R.id.deleteicon);
        mClearTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires onTextChanged with empty text, which hides this button and shows
                // history.
                mSearchInput.getText().clear();
            }
        });

        // Hidden at start because the input begins empty.
        mClearTextButton.setVisibility(View.INVISIBLE);

        Log.v("asd", "I am being onCreateOptionsMenu - SearchActivity.");

        // When opened from home, the input takes focus and the keyboard is forced up.
        if (mIsFirstEntrance) {
            if(mSearchInput.requestFocus()) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        }

        // The launch search deferred from onCreate. The freeze keeps setText from fetching
        // suggestions, and beginSearch reads the text just set. mCurrentQuery is non-empty here
        // because onCreate sets the flag only for a non-empty query.
        if (mNeedJustSearch) {
            if (!mCurrentQuery.isEmpty()) {
                isSuggestFrozen = true;
                mSearchInput.setText(mCurrentQuery);
                isSearchFromFilter = false;
                beginSearch();
            }
        }

        return true;
    }

    /**
     * First step of suggestions: URL-encodes the typed text into the GDQUERY placeholder of
     * mSuggesturl and fetches it asynchronously. Each entry of the reply's result array is itself
     * an array whose first element is the word. The words, joined by |, go on to
     * checkAndDisplaySugWordAndResults, or the marker emptyres goes when there are none. An
     * encoding error returns without a request, and without a network nothing is sent.
     */
    public void acqSuggestResult(final String query) {

        Log.v(TAG, "Coming into acqSuggestResult with String " + query);

        String queryfinal = "";
        try {

            // Android's default charset is UTF-8, so this round trip leaves the text as it was
            // before encoding.
            String uniString = new String(query.getBytes(), "UTF-8");
            queryfinal = URLEncoder.encode(uniString, "UTF-8");
            Log.v(TAG, "Suggest after url encode: query is [" + queryfinal + "]");
        } catch (Exception e) {
            Log.e(TAG, "localException caught: ", e);
            return;
        }

        if (isNetworkAvailable()) {

            // Example: the query a b encodes to a+b, which replaces GDQUERY in the template.
            String urlstrcomplete = mSuggesturl.replace("GDQUERY", queryfinal);
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(urlstrcomplete)
                    .build();

            Call call = client.newCall(request);

            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Error handling here
                    Log.e("asdw", "[SearchActivity acqSuggestResult] Network request failed: " + e.getMessage());
                    // A failed request switches BaseinfoManager to standby and leaves the display
                    // as it was.
                    BaseinfoManager.setStandbyMode(mContext);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseData;
                    try {
                        if (response.isSuccessful()) {
                            responseData = response.body().string();
                            JSONObject suggestObject = new JSONObject(responseData);
                            JSONArray suggestResultArray = suggestObject.getJSONArray("result");

                            // An empty result array skips the join and passes emptyres instead, so
                            // the check endpoint still receives the query.
                            if (suggestResultArray.length() == 0) {
                                Log.v(TAG, "Suggest is empty.");
                                checkAndDisplaySugWordAndResults(query, "emptyres");
                                return;
                            }
                            // Example: a result of [["ab","x"],["abc","y"]] yields the list ab,
                            // abc, which joins to ab|abc.
                            ArrayList<String> suggestWordArray = new ArrayList<String>();

                            for (int i = 0; i < suggestResultArray.length(); i++) {
                                // Format of one item is ["abc","abc2"...], we have no interest on functional text now, only the first contents are important
                                JSONArray suggestItem = suggestResultArray.getJSONArray(i);
                                String suggestWord = suggestItem.get(0).toString();  //get the first one
                                suggestWordArray.add(suggestWord);
                            }

                            String result = TextUtils.join("|", suggestWordArray); //Do not fear it is empty string
                            checkAndDisplaySugWordAndResults(query, result);
                        } else {
                            Log.e("asdw", "[SearchActivity acqSuggestResult] Response not successful, code: " + response.code());
                            response.close();
                            BaseinfoManager.setStandbyMode(mContext);
                        }
                    } catch (IOException | JSONException e) {
                        Log.e(TAG, "Exception caught: ", e);
                        Log.e("asdw", "[SearchActivity acqSuggestResult] Exception when processing response: " + e.getMessage());
                        BaseinfoManager.setStandbyMode(mContext);
                    }
                }

            });

        }



    }


    /**
     * Asks the check endpoint whether to use, replace or keep the suggestion string. On status
     * "ok" it fills mSuggestArray and shows it on the UI thread, unless a search was submitted
     * meanwhile. Any other status, failure or empty body leaves the display unchanged.
     */
    public void checkAndDisplaySugWordAndResults(String query, String resstr) {

        Log.v(TAG, "Coming into checkAndDisplaySugWordAndResults with String " + resstr);


        // Unlike acqSuggestResult, an encoding error here continues with an empty q value.
        String queryfinal = "";
        try {

            String uniString = new String(query.getBytes(), "UTF-8");
            queryfinal = URLEncoder.encode(uniString, "UTF-8");
            Log.v(TAG, "Suggest after url encode: query is [" + queryfinal + "]");
        } catch (Exception e) {
            Log.e(TAG, "localException caught: ", e);
        }

        String resfinal = "";
        Log.v(TAG, "length of resstr " + resstr.length());
        // A suggestion string longer than 150 characters is not sent; the marker igres goes
        // instead, and an igres reply then falls back to the local resstr. Example: ten
        // 16-character words plus 9 separators make 169 characters, so igres is sent.
        if (resstr.length() > 150) {
            resfinal = "igres";
        } else {
            try {

                String uniString = new String(resstr.getBytes(), "UTF-8");
                resfinal = URLEncoder.encode(uniString, "UTF-8");
                Log.v(TAG, "Suggest after url encode: resstr is [" + resfinal + "]");
            } catch (Exception e) {
                Log.e(TAG, "localException caught: ", e);
            }
        }

        if (isNetworkAvailable()) {

            // Example: the query ab with resstr ab|abc gives q=ab&res=ab%7Cabc.
            final String checkUrl = mSugcheckurl + "/api/checksug.php?ver=33&q=" + queryfinal + "&res=" + resfinal;

            Log.v(TAG, "checkUrl is [" + checkUrl + "]");
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(checkUrl)
                    .build();

            Call call = client.newCall(request);

            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Error handling here
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseData;
                    try {
                        if (response.isSuccessful()) {

                            if (response.body() == null) {
                                return;
                            }
                            responseData = response.body().string();

                            JSONObject checkObject = new JSONObject(responseData);
                            String checkStatusStr = checkObject.optString("status");

                            if (checkStatusStr.equals("ok")) {
                                Log.v(TAG, "Suggest is OK.");
                                String sugStr = checkObject.optString("sugres");
                                // An sugres of igres means the words that were sent are kept; any
                                // other value carries the words to show.
                                if (sugStr.equals("igres")) {
                                    Log.v(TAG, "Suggest is OK and result keep original value");
                                    sugStr = resstr;
                                } else {
                                    Log.v(TAG, "Suggest is OK and sugres is retres");
                                }

                                ArrayList<String> sugArray = new ArrayList<String>();
                                // split takes a regex, so the | is escaped. Example: ab|abc gives
                                // [ab, abc]; trailing empty pieces are dropped.
                                String[] splitStr = sugStr.split("\\|");
                                for (int i = 0; i < splitStr.length; i++){
                                    sugArray.add(splitStr[i]);
                                }
                                mSuggestArray = sugArray;
                                // This callback runs on an OkHttp thread, and view updates must
                                // run on the UI thread. Typing hides the history header as GONE
                                // and beginSearch as INVISIBLE, so a reply that lands after the
                                // search was submitted leaves the results shown.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mSearchHisTitleTextView.getVisibility() != View.INVISIBLE) {
                                            updateSuggestDisplay();
                                        }
                                    }
                                });

                            } else {
                                Log.v(TAG, "Suggest is NOT OK.");
                            }
                        } else {
                            response.close();
                        }
                    } catch (IOException | JSONException e) {
                        Log.e(TAG, "Exception caught: ", e);
                    }
                }

            });

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent.onResume here is paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
        Log.v("asd", "I am being onResume - SearchActivity.");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Passing 0 for both animations turns off the transition animation here.
        overridePendingTransition(0, 0);
        Log.v("asd", "I am being onPause - SearchActivity.");
    }

    /**
     * Creates the pull-to-refresh header and the load-more footer, plus the two listeners that
     * drive result loading. It must run before anything toggles mRefreshLayout, such as
     * updateSearchHisDisplay in onCreate.
     */
    public void initHeaderAndFooter() {

        mRefreshLayout = findViewById(R.id.refreshLayout);

        mMaterialHeader = new MaterialHeader(this);
        mBallPulseFooter = new BallPulseFooter(this);
        mBallPulseFooter.setAnimatingColor(0xFFC1C1C1);

        mRefreshLayout.setRefreshHeader(mMaterialHeader);
        mRefreshLayout.setEnableHeaderTranslationContent(true);

        mRefreshLayout.setPrimaryColorsId(R.color.colorPrimary, android.R.color.white);

        mMaterialHeader.setProgressBackgroundColorSchemeResource(R.color.colorPrimary);
        mMaterialHeader.setColorSchemeResources(android.R.color.white);
        mRefreshLayout.setRefreshFooter(mBallPulseFooter);
        mRefreshLayout.setHeaderHeight(65);
        mRefreshLayout.setDragRate(0.6f);

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull or an autoRefresh always fetches a fresh first page, keyed by markid.
                mIsAppendMode = false;
                mRefreshLayout.setEnableLoadMore(true);
                Log.v(TAG, "Yeah, I am refreshing.");
                acqRemoteData();
            }
        });

        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // A search that failed before any results leaves no list to append a page to.
                if (mListView.getAdapter() == null) {
                    mRefreshLayout.finishLoadMore();
                    return;
                }
                // Fetches the page after mOldestItemId so that updateResultDisplay can append it.
                mIsAppendMode = true;
                Log.v(TAG, "Yeah, I am loading more.");
                acqRemoteData();
            }
        });

    }

    /**
     * Builds the results URL from the current query, the one-shot or selected filter bids, and the
     * paging cursor, then loads it. Each failure path switches to standby and retries once, but
     * only when checkIfStandbyMode reports false. After setStandbyMode a second failure does not
     * retry; it, like having no connection, ends the refresh and load-more indicators.
     */
    public void acqRemoteData() {

        // If encoding fails, the raw query is used.
        String queryfinal = "";
        try {
            String uniString = new String(mCurrentQuery.getBytes(), "UTF-8");
            queryfinal = URLEncoder.encode(uniString, "UTF-8");
            Log.v(TAG, "After url encode: query is [" + queryfinal + "]");
        } catch (Exception e) {
            queryfinal = mCurrentQuery;
        }

        // Example: with no override and the chips at positions 0 and 2 holding bids 4 and 9, the
        // request carries lv1=4&lv2=9. Before any filter data arrives, both values are 1.
        int dataLv1 = 1;  // if not setting, default value will be 1
        if (mRemoteLv1 >= 0) { // Force to specify lv1, used only once
            dataLv1 = mRemoteLv1;
            mRemoteLv1 = -1;
        } else {
            if (mLv1FilterItems != null && mCurrentLv1Position < mLv1FilterItems.size()) {
                dataLv1 = mLv1FilterItems.get(mCurrentLv1Position).bid;
            }
        }

        int dataLv2 = 1;
        if (mRemoteLv2 >= 0) { // Force to specify lv2, used only once
            dataLv2 = mRemoteLv2;
            mRemoteLv2 = -1;
        } else {
            if (mLv2FilterItems != null && mCurrentLv2Position < mLv2FilterItems.size()) {
                dataLv2 = mLv2FilterItems.get(mCurrentLv2Position).bid;
            }
        }

        // Re-read for every request, including the retry after a switch to standby.
        mBaseurl = BaseinfoManager.getLatestPageBaseUrl(mContext);

        // Example with mOldestItemId "123", query "abc", lv1 2 and lv2 5:
        // .../api/getmultiresult.php?ver=33&sinceid=123&q=abc&lv1=2&lv2=5. Before any result
        // arrives, a null cursor is concatenated as the text "null". The mode is kept for this
        // request's own response, as a later refresh or load-more changes mIsAppendMode.
        final boolean isAppendMode = mIsAppendMode;
        // A load-more asks for items after the oldest id shown (sinceid); a fresh load sends the
        // newest id seen (markid).
        if (mIsAppendMode) {
            mDealUrl = mBaseurl + "/api/getmultiresult.php?ver=33&sinceid=" + mOldestItemId + "&q=" + queryfinal + "&lv1=" + dataLv1 + "&lv2=" + dataLv2;
        } else {
            mDealUrl = mBaseurl + "/api/getmultiresult.php?ver=33&markid=" + mLatestIitemId + "&q=" + queryfinal + "&lv1=" + dataLv1 + "&lv2=" + dataLv2;
        }

        if (isNetworkAvailable()) {

            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(mDealUrl)
                    .build();

            Log.v("asd", "Search url is: " + mDealUrl);

            Call call = client.newCall(request);

            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Error handling here
                    Log.e("asdw", "[SearchActivity acqRemoteData] Network request failed: " + e.getMessage());
                    if (!BaseinfoManager.checkIfStandbyMode(mContext)) {
                        BaseinfoManager.setStandbyMode(mContext);
                        Log.v("asdw", "[SearchActivity] First time switching to standby, retrying request");
                        // The retry rebuilds the URL from the fields as they are now, including
                        // the base URL it reads again.
                        acqRemoteData();
                        return;
                    }

                    finishIndicatorsOnUiThread();

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    try {
                        if (response.isSuccessful()) {
                            // The body must be read on this background thread. Parsing happens
                            // later on the UI thread, because parseSearchResult shows toasts and
                            // touches mRefreshLayout. The body and mode stay with this response.
                            final String jsonData = response.body().string();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SearchResult result = null;
                                    try {
                                        // parseSearchResult and updateResultDisplay work in
                                        // the mode this page was requested in.
                                        mIsAppendMode = isAppendMode;
                                        result = parseSearchResult(jsonData);
                                        // parseSearchResult either throws or returns a result, so
                                        // this branch runs whenever parsing succeeds. A fresh page
                                        // replaces mDealItems and the filter chips; a load-more
                                        // page only fills mLoadedDealItems.
                                        if (result != null) {
                                            if (mIsAppendMode) {
                                                mLoadedDealItems = result.data != null ? new ArrayList<>(result.data) : new ArrayList<>();
                                            } else {
                                                mDealItems = result.data != null ? new ArrayList<>(result.data) : new ArrayList<>();
                                                updateFilterItems(result.filter);
                                            }
                                            updateResultDisplay();
                                        }
                                        mRefreshLayout.finishRefresh();
                                        mRefreshLayout.finishLoadMore();
                                    } catch (JSONException e) {
                                        Log.e(TAG, "Exception caught: ", e);
                                        Log.e("asdw", "[SearchActivity acqRemoteData] JSONException when parsing response: " + e.getMessage());
                                        // A malformed body counts like a failed request: one retry
                                        // in standby, then the indicators are ended.
                                        if (!BaseinfoManager.checkIfStandbyMode(mContext)) {
                                            BaseinfoManager.setStandbyMode(mContext);
                                            Log.v("asdw", "[SearchActivity] First time switching to standby, retrying request");
                                            acqRemoteData();
                                        } else {
                                            finishIndicatorsOnUiThread();
                                        }
                                    }
                                }
                            });
                        } else {
                            Log.e("asdw", "[SearchActivity acqRemoteData] Response not successful, code: " + response.code());
                            response.close();
                            if (!BaseinfoManager.checkIfStandbyMode(mContext)) {
                                BaseinfoManager.setStandbyMode(mContext);
                                Log.v("asdw", "[SearchActivity] First time switching to standby, retrying request");
                                acqRemoteData();
                            } else {
                                finishIndicatorsOnUiThread();
                            }
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "Exception caught: ", e);
                        Log.e("asdw", "[SearchActivity acqRemoteData] IOException when processing response: " + e.getMessage());
                        if (!BaseinfoManager.checkIfStandbyMode(mContext)) {
                            BaseinfoManager.setStandbyMode(mContext);
                            Log.v("asdw", "[SearchActivity] First time switching to standby, retrying request");
                            acqRemoteData();
                        } else {
                            finishIndicatorsOnUiThread();
                        }
                    }
                }
            });
        } else {
            // No request is sent, so the refresh or load-more that called this ends here.
            finishIndicatorsOnUiThread();
        }

    }

    /**
     * Ends the refresh and load-more indicators where a results request gives up. The retries
     * call acqRemoteData from OkHttp threads, so this posts to the UI thread.
     */
    private void finishIndicatorsOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Turns the response into a SearchResult, reading every field with opt methods so that missing
     * keys become empty strings or 0. Only invalid JSON, or a non-object entry inside lv1, lv2 or
     * data, throws. It also changes the activity: a toast and the no-more-data state when totalcnt
     * is 0 or less, the page cursors, and each item's read flag. It must run on the UI thread with
     * mIsAppendMode already set for this page.
     */
    private SearchResult parseSearchResult(String jsonData) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonData);
        SearchResult searchResult = new SearchResult();

        searchResult.status = jsonObject.optString("status");
        searchResult.totalcnt = jsonObject.optInt("totalcnt");

        // Parse filter
        JSONObject filterObject = jsonObject.optJSONObject("filter");
        if (filterObject != null) {
            searchResult.filter = new SearchResult.Filter();

            // Parse lv1
            JSONArray lv1Array = filterObject.optJSONArray("lv1");
            if (lv1Array != null) {
                searchResult.filter.lv1 = new ArrayList<>();
                for (int i = 0; i < lv1Array.length(); i++) {
                    JSONObject lv1Object = lv1Array.getJSONObject(i);
                    FilterItem item = new FilterItem();
                    item.name = lv1Object.optString("name");
                    // A missing bid or sel reads as 0.
                    item.bid = lv1Object.optInt("bid");
                    item.sel = lv1Object.optInt("sel");
                    item.addfix = lv1Object.optString("addfix");
                    item.addfixcolor = lv1Object.optString("addfixcolor");
                    searchResult.filter.lv1.add(item);
                }
            }

            // Parse lv2
            JSONArray lv2Array = filterObject.optJSONArray("lv2");
            if (lv2Array != null) {
                searchResult.filter.lv2 = new ArrayList<>();
                for (int i = 0; i < lv2Array.length(); i++) {
                    JSONObject lv2Object = lv2Array.getJSONObject(i);
                    FilterItem item = new FilterItem();
                    item.name = lv2Object.optString("name");
                    item.bid = lv2Object.optInt("bid");
                    item.sel = lv2Object.optInt("sel");
                    item.addfix = lv2Object.optString("addfix");
                    item.addfixcolor = lv2Object.optString("addfixcolor");
                    searchResult.filter.lv2.add(item);
                }
            }
        }

        // Parse data array
        JSONArray dataArray = jsonObject.optJSONArray("data");
        if (dataArray != null) {
            searchResult.data = new ArrayList<>();
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject dealObject = dataArray.getJSONObject(i);
                DealItem item = new DealItem();

                // optString gives an empty string, not null, for a missing id.
                item.setId("" + dealObject.optString("id"));
                item.setDealTitle(dealObject.optString("title"));
                item.setExtitle(dealObject.optString("extitle"));
                item.setInfo(dealObject.optString("fromsite"));
                item.setMallName(dealObject.optString("mall"));
                item.setThumbImage(dealObject.optString("image"));
                item.setCountry(dealObject.optString("country"));
                item.setDealFeature(dealObject.optString("dealfeature"));
                item.setBuyUrl(dealObject.optString("buyurl"));
                item.setPubTime(dealObject.optString("pubtime"));
                item.setFromSite(dealObject.optString("fromsite"));
                item.setFirstTag(dealObject.optString("tagfirst"));
                item.setFirstTagStyle(dealObject.optString("tagfirststyle"));
                item.setFirstTagColor(dealObject.optString("tagfirstcolor"));
                item.setSecondTag(dealObject.optString("tagsecond"));
                item.setSecondTagStyle(dealObject.optString("tagsecondstyle"));
                item.setSecondTagColor(dealObject.optString("tagsecondcolor"));
                item.setParatitle(dealObject.optString("paratitle"));
                item.setParaIcon(dealObject.optString("paraicon"));

                searchResult.data.add(item);
            }
        }

        // Empty result notification
        if (!mIsAppendMode) {
            if (searchResult.totalcnt <= 0) {
                Toast.makeText(this, "抱歉，没有符合该查询词的条目", Toast.LENGTH_LONG).show();
                mRefreshLayout.finishLoadMoreWithNoMoreData();
            }
        } else {
            if (searchResult.totalcnt <= 0) {
                Toast.makeText(this, "没有更多结果啦", Toast.LENGTH_LONG).show();
                mRefreshLayout.finishLoadMoreWithNoMoreData();
            }
        }

        // Read HIS related mark
        if (searchResult.data != null && searchResult.data.size() > 0) {
            for (int i = 0; i < searchResult.data.size(); i++) {
                DealItem thisDealItem = searchResult.data.get(i);
                // Example: a fresh page with ids 900, 850, 800 sets mLatestIitemId to 900 and
                // mOldestItemId to 800; a following load-more page with 790, 780 moves only
                // mOldestItemId, to 780.
                if (!mIsAppendMode && i == 0) {
                    mLatestIitemId = thisDealItem.getId();
                }

                if (i == searchResult.data.size() - 1) {
                    mOldestItemId = thisDealItem.getId();
                }

                // A non-negative index means the id is already in the read history.
                int checkHasRead = BaseinfoManager.checkIfReadHisArrayContainsId(thisDealItem.getId(), mContext);
                if (checkHasRead >= 0) {
                    thisDealItem.setRead(true);
                } else {
                    thisDealItem.setRead(false);
                }
            }
        }

        return searchResult;
    }

    /**
     * Replaces each filter list that the response carries and points the current position at its
     * first entry with sel 1. With no such entry the old position is kept, even if it is now past
     * the end; acqRemoteData and bindView both check the size before using it. Both adapters are
     * then rebuilt and both rows shown.
     */
    private void updateFilterItems(SearchResult.Filter filter) {
        if (filter == null) {
            return;
        }

        // Update lv1
        if (filter.lv1 != null) {
            mLv1FilterItems = filter.lv1;
            // Find selected lv1 index
            for (int i = 0; i < mLv1FilterItems.size(); i++) {
                if (mLv1FilterItems.get(i).sel == 1) {
                    mCurrentLv1Position = i;
                    break;
                }
            }
        }

        // Update lv2
        if (filter.lv2 != null) {
            mLv2FilterItems = filter.lv2;
            // Find selected lv2 index
            for (int i = 0; i < mLv2FilterItems.size(); i++) {
                if (mLv2FilterItems.get(i).sel == 1) {
                    mCurrentLv2Position = i;
                    break;
                }
            }
        }

        // Setup adapters after updating data
        setupFilterAdapters();

        // Show filter layouts
        mLv1FlowLayout.setVisibility(View.VISIBLE);
        mLv2FlowLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the parsed page on screen: a fresh page gets a new adapter over mDealItems, while a
     * load-more page is appended to the existing adapter. It then hides the history and suggestion
     * views and registers the item click handler again.
     */
    private void updateResultDisplay() {

        Log.v(TAG, "Coming into updateResultDisplay.");

        if (mLv1FilterItems != null && mLv1FilterItems.size() > 0) {
            mLv1FlowLayout.setVisibility(View.VISIBLE);
        }
        if (mLv2FilterItems != null && mLv2FilterItems.size() > 0) {
            mLv2FlowLayout.setVisibility(View.VISIBLE);
        }

        mListView.setVisibility(View.VISIBLE);

        mRefreshLayout.setEnableLoadMore(true);
        mRefreshLayout.setEnableRefresh(true);

        if (mIsAppendMode) {
            // The cast depends on a fresh page having set this adapter first; onLoadMore returns
            // early while there is none.
            DealItemAdapterWithParaTitle mDealAdapter = (DealItemAdapterWithParaTitle) mListView.getAdapter();
            mDealAdapter.setCurrentCaller(2);
            // Append mode
            mDealAdapter.addAll(mLoadedDealItems);
            mDealAdapter.notifyDataSetChanged();

        } else {
            // New refresh mode - need mItemId
            DealItemAdapterWithParaTitle mDealAdapter = new DealItemAdapterWithParaTitle(this, R.layout.deal_item_inside_para, mDealItems, mBaseurl);
            mDealAdapter.setCurrentCaller(2);
            mListView.setAdapter(mDealAdapter);
        }

        mSearchHisListView.setVisibility(View.INVISIBLE);
        setFirstInfoLineDis(View.INVISIBLE);


        // Each click branches on the item id: larger ids take the in-app path, and the rest open
        // their buy URL.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {

                DealItem thisItem = mDealItems.get(position);
                String itemid = thisItem.getId();

                // Example: id 123456 takes the in-app path, and 5000 opens its buy URL.
                if (Integer.parseInt(itemid) > 100000) {

                    if (thisItem.getBuyUrl() != null) {
                        // A buy URL containing #INGDAPP is turned into a local intent by
                        // BaseinfoManager. If that intent targets this activity with a non-empty
                        // remotequery, the search reruns here with the new query and bids instead
                        // of opening another screen; any other target is started. Either way, when
                        // extras are present the click ends here, without marking the item read.
                        if (thisItem.getBuyUrl().contains("#INGDAPP")) {
                            Intent intent = BaseinfoManager.extractLocalOpenIntentFromUrl(thisItem.getBuyUrl(), mBaseurl, mContext);
                            Bundle extra = intent.getExtras();

                            if (extra != null) {
                                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(SearchActivity.class.getName())) {
                                    String targetquery = extra.getString("remotequery");
                                    if (targetquery != null && !targetquery.isEmpty()) {
                                        mCurrentQuery = targetquery;
                                        mCurrentSearchWay = "itemclick";
                                        isSuggestFrozen = true;
                                        mSearchInput.setText(mCurrentQuery);
                                        isSearchFromFilter = false;
                                        mRemoteLv1 = extra.getInt("remotelv1", -1);
                                        mRemoteLv2 = extra.getInt("remotelv2", -1);

                                        // Re-do the query - this should be acknowledged as new from input, as category needs update like lv1, lv2
                                        beginSearch();
                                    }
                                } else {
                                    startActivity(intent);
                                }
                                return;
                            }
                        }
                    }

                    // Marks the item read both in the stored read history and in memory, then
                    // redraws so that the list shows it as read.
                    BaseinfoManager.saveItemToReadHis(thisItem, mContext);
                    mDealItems.get(position).setRead(true);
                    ((DealItemAdapterWithParaTitle) mListView.getAdapter()).notifyDataSetChanged();


                    Bundle extra = new Bundle();
                    extra.putString("dealid", itemid);
                    extra.putString("fromscene", "search");

                    // An encoding failure sends invalidquery as frompara.
                    String queryfinal = "";
                    try {
                        String uniString = new String(mCurrentQuery.getBytes(), "UTF-8");
                        queryfinal = URLEncoder.encode(uniString, "UTF-8");
                        Log.v(TAG, "After url encode: query is [" + queryfinal + "]");
                    } catch (Exception e) {
                        queryfinal = "invalidquery";
                    }
                    extra.putString("frompara", queryfinal);

                    Intent intent = new Intent(SearchActivity.this, DetailActivity.class);
                    intent.putExtras(extra);
                    startActivity(intent);  //to detail activity

                } else {

                    String destBuyUrl = thisItem.getBuyUrl();

                    Log.v(TAG, "Now BuyUrl is [" + destBuyUrl + "]");

                    // Link kinds are tested in this order. Each of the first three opens in the
                    // app only when the bcison preference is on, and otherwise does nothing; the
                    // first two also need a non-empty extracted item id. Any other URL opens in
                    // WebviewActivity.
                    if (TaobaoManager.isTaobaoItemLink(destBuyUrl)) {
                        if (getIfTurnOnBaichuanFromPreference()) {
                            String tmpdestTaobaoItemId = TaobaoManager.getTaobaoItemidFromUrl(destBuyUrl);
                            if (!tmpdestTaobaoItemId.isEmpty()) {
                                TaobaoManager mTaobaoManager = new TaobaoManager(SearchActivity.this);
                                mTaobaoManager.openTaobaoItemInApp(tmpdestTaobaoItemId);
                            }
                        }
                    } else if (TaobaoManager.isTaobaoUlandItemLink(destBuyUrl)) {
                        if (getIfTurnOnBaichuanFromPreference()) {
                            String tmpdestTaobaoItemId = TaobaoManager.getTaobaoUlandItemidFromUrl(destBuyUrl);
                            if (!tmpdestTaobaoItemId.isEmpty()) {
                                TaobaoManager mTaobaoManager = new TaobaoManager(SearchActivity.this);
                                mTaobaoManager.openTaobaoUlandItemInApp(tmpdestTaobaoItemId);
                            }
                        }
                    } else if (TaobaoManager.isTaobaoAnyLink(destBuyUrl)) {
                        if (getIfTurnOnBaichuanFromPreference()) {
                            TaobaoManager mTaobaoManager = new TaobaoManager(SearchActivity.this);
                            mTaobaoManager.openTaobaoUrlInApp(destBuyUrl);
                        }
                    } else {
                        Bundle extra = new Bundle();
                        extra.putString("anyurl", destBuyUrl);
                        Intent intent = new Intent(SearchActivity.this, WebviewActivity.class);
                        intent.putExtras(extra);
                        startActivity(intent);
                    }
                }
            }
        });

    }


    /**
     * Switches the screen to the history list: refresh and load-more off, results and chips
     * hidden, info line VISIBLE. Clicking an entry searches it through beginSearch. The clear
     * button asks for confirmation, saves an empty list and redraws. The coupon button opens a
     * page under the latest base URL in WebviewActivity.
     */
    private void updateSearchHisDisplay() {

        Log.v(TAG, "Coming into updateSearchHisDisplay.");

        // Prepare list view - 关闭刷新加载特性
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setEnableRefresh(false);

        // The adapter is built over the current mSearchHisArray; clearing assigns a new list to
        // the field, so the display is rebuilt after that.
        SearchHisAdapter searchHisAdapter = new SearchHisAdapter(this, R.layout.search_his_item, mSearchHisArray);
        mSearchHisListView.setAdapter(searchHisAdapter);

        mSearchHisListView.setVisibility(View.VISIBLE);
        setFirstInfoLineDis(View.VISIBLE);

        mLv1FlowLayout.setVisibility(View.INVISIBLE);
        mLv2FlowLayout.setVisibility(View.INVISIBLE);

        mListView.setVisibility(View.INVISIBLE);

        mSearchHisListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                mCurrentQuery = mSearchHisArray.get(position);
                mCurrentSearchWay = "searchhis";
                // Frozen before setText so that filling the box doesn't fetch suggestions;
                // beginSearch unfreezes it.
                isSuggestFrozen = true;
                mSearchInput.setText(mCurrentQuery);
                isSearchFromFilter = false;
                beginSearch();
            }
        });

        mEmptyHisButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AlertDialog.Builder(SearchActivity.this, R.style.AlertDialogStyle)
                        .setTitle("确定清空所有搜索记录？")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                mSearchHisArray = new ArrayList<String>();
                                saveArrayList(mSearchHisArray, "searchhis");
                                updateSearchHisDisplay();
                            }})
                        .setNegativeButton("取消", null)
                        .show();
            }
        });

        mSearchCouponButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String latestBaseUrlConfig = BaseinfoManager.getLatestPageBaseUrl(mContext);
                Bundle extra = new Bundle();
                String targetWebUrl = latestBaseUrlConfig + "/m/msearchcoupon.php";
                extra.putString("anyurl",targetWebUrl);
                Intent intent = new Intent(SearchActivity.this, WebviewActivity.class);
                intent.putExtras(extra);
                startActivity(intent);

            }
        });
    }

    /**
     * The same layout switch as the history view, but the list shows mSuggestArray and the info
     * line is GONE, which keeps the visibility check in the suggestion reply passing while the
     * user types.
     */
    public void updateSuggestDisplay() {

        // Prepare list view - 关闭刷新加载特性
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setEnableRefresh(false);

        SearchHisAdapter searchHisAdapter = new SearchHisAdapter(this, R.layout.search_his_item, mSuggestArray);
        mSearchHisListView.setAdapter(searchHisAdapter);

        mSearchHisListView.setVisibility(View.VISIBLE);
        setFirstInfoLineDis(View.GONE);

        mLv1FlowLayout.setVisibility(View.INVISIBLE);
        mLv2FlowLayout.setVisibility(View.INVISIBLE);

        mListView.setVisibility(View.INVISIBLE);

        mSearchHisListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                // Searches the chosen word the same way a history click does, with its own way
                // value for analytics.
                mCurrentQuery = mSuggestArray.get(position);
                mCurrentSearchWay = "suggest";
                isSuggestFrozen = true;
                mSearchInput.setText(mCurrentQuery);
                isSearchFromFilter = false;
                beginSearch();
            }
        });
    }


    /**
     * True only when an active network reports that it is connected; without one, the callers send
     * no request.
     */
    private boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Reads baseurl from MyPreferences, falling back to the built-in default when nothing has been
     * saved.
     */
    public String getBaseurlFromPreference() {
        SharedPreferences sharedPref = mContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE );
        String defaultBaseurl = "https://deals.example";
        String baseurl = sharedPref.getString("baseurl", defaultBaseurl);
        Log.v("asd", "baseurl: The data read from share preference is: " + baseurl);
        return baseurl;
    }

    /**
     * The check request appends its own path and query string to this value.
     */
    public String getSugcheckurlFromPreference() {
        SharedPreferences sharedPref = mContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE );
        String defaultSugcheckurl = "https://deals.example";
        String sugcheckurl = sharedPref.getString("sugcheckurl", defaultSugcheckurl);
        Log.v("asd", "sugcheckurl: The data read from share preference is: " + sugcheckurl);
        return sugcheckurl;
    }

    /**
     * The default template carries the GDQUERY placeholder that acqSuggestResult replaces.
     */
    public String getSuggesturlFromPreference() {
        SharedPreferences sharedPref = mContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE );
        String defaultSuggesturl = "https://suggest.taobao.com/sug?area=wireless&q=GDQUERY&code=utf-8";
        String suggesturl = sharedPref.getString("suggesturl", defaultSuggesturl);
        Log.v("asd", "suggesturl: The data read from share preference is: " + suggesturl);
        return suggesturl;
    }

    /**
     * Stores the list as a JSON array string under key. apply writes in the background, but later
     * reads through SharedPreferences already see the new value.
     */
    public void saveArrayList(ArrayList<String> list, String key){
        SharedPreferences sharedPref = mContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = sharedPref.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * Returns null when key has never been saved, since Gson maps a null string to null; callers
     * must handle that, as onCreate does.
     */
    public ArrayList<String> getArrayList(String key){
        SharedPreferences sharedPref = mContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE );
        Gson gson = new Gson();
        String json = sharedPref.getString(key, null);
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        Log.v("asd", "The type is: " + type);
        ArrayList<String> answer = gson.fromJson(json, type);
        return answer;
    }

    /**
     * A missing value counts as on; any stored value other than "1" turns it off.
     */
    public boolean getIfTurnOnBaichuanFromPreference() {
        SharedPreferences sharedPref = mContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE );
        String defaultValue = "1";
        String bcison = sharedPref.getString("bcison", defaultValue);
        Log.v("asd", "bcison: The data read from share preference is: " + bcison + "(DetailActivity)");
        if (bcison.equals("1")) {
            return true;
        } else {
            return false;
        }
    }
}
