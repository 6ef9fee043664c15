/*
 * Shows one category of deals in a list with pull-to-refresh and load-more, fetched as JSON over
 * OkHttp and parsed into DealItem rows. A refresh sends the stored newest id (maxidcn) as markid
 * and replaces the adapter; a load-more sends the last item id of the previous page as sinceid and
 * appends, and mIsAppendMode tells the shared callback, parser and updateDisplay which path runs.
 * Failures from the main base URL switch BaseinfoManager to standby mode and retry once. The
 * newest id, the lastfmr stamp and the in-app link switch live in the MyPreferences store. The
 * view is built once and reused after the first onPause.
 */
package com.beldevel.beldevel.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beldevel.beldevel.R;
import com.beldevel.beldevel.adapters.DealItemAdapterWithParaTitle;
import com.beldevel.beldevel.models.BadgeManager;
import com.beldevel.beldevel.models.BaseinfoManager;
import com.beldevel.beldevel.models.DealItem;
import com.beldevel.beldevel.models.InfoHead;
import com.beldevel.beldevel.models.TaobaoManager;
import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
    public static final String TAG = "asd";

    /**
     * Full request URL of the latest acqRemoteData call; it is rebuilt on every call, retries
     * included.
     */
    private String mDealUrl;
    /**
     * Category sent with each request; onAttach turns null, empty or the text "null" into "all",
     * and "all" adds no category parameter to the URL and is the only category that updates
     * maxidcn, lastfmr and the new-deal toast.
     */
    public String mCateParam;
    /**
     * Sent as markid on refresh; loaded from the maxidcn preference in initListView and onResume,
     * and replaced while parsing a refresh of "all".
     */
    private String mLatestIitemIdCn;
    /**
     * Sent as sinceid on load-more; set from the id of the last element of each parsed page.
     */
    private String mOldestItemIdCn;
    public String mBaseurl;
    /**
     * Response body handed from the OkHttp callback thread to the UI-thread runnable that parses
     * it.
     */
    private String mJsonData;

    /**
     * Set by the refresh and load-more listeners before each fetch; false selects markid, adapter
     * replacement and badge checks, true selects sinceid and appending.
     */
    private boolean mIsAppendMode;
    /**
     * Stays true until the first onPause; afterwards onCreateView returns mSavedView and
     * onViewCreated skips initListView, so listeners and list content are kept.
     */
    public boolean mIsFirstTimeLoaded = true;

    /**
     * newincluded value of the last parsed response, shown in the toasts.
     */
    private String mNewIncluded;

    @BindView(android.R.id.list) ListView mListView;

    @BindView(R.id.toTopButton) ImageButton mToTopButton;

    private Context mContext;
    /**
     * May be null; badge removal and the base-info update check it before use.
     */
    public MainActivity mMainCaller;

    /**
     * Root view inflated once and returned again by later onCreateView calls.
     */
    public View mSavedView;
    /**
     * Rows of the last refresh; the adapter built in updateDisplay is given this list and the
     * click handler reads it by position.
     */
    private ArrayList<DealItem> mDealItems;
    /**
     * Rows of the last load-more page, added to the current adapter.
     */
    private ArrayList<DealItem> mLoadedDealItems;

    //================= 刷新控件相关 =================//
    public RefreshLayout mRefreshLayout;
    private MaterialHeader mMaterialHeader;
    private BallPulseFooter mBallPulseFooter;

    @Override
    public void onAttach(Context context) {
        // Runs before super.onAttach so the category is already normalised for every later log
        // line and URL.
        if (mCateParam == null || mCateParam.isEmpty() || mCateParam.equals("null")) {
            mCateParam = "all";
        }

        Log.v(TAG, "I am being onAttach.( " + mCateParam + " )");

        super.onAttach(context);
        mContext = context;

        mBaseurl = BaseinfoManager.getLatestPageBaseUrl(mContext);

        Log.v(TAG, "mBaseurl read from homefragment:" + mBaseurl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //从别的页面返回此页面时，不重新加载截面，节约资源
        if (!mIsFirstTimeLoaded) {
            // After the first onPause this returns the view from the first inflation, whose
            // listeners and bindings are still in place, instead of inflating again.
            return mSavedView;
        }

        mSavedView = inflater.inflate(R.layout.fragment_home, container, false);

        // Must follow the inflate, because it looks up the refresh layout inside mSavedView.
        initHeaderAndFooter();

        // Keeps this instance, and with it its fields and saved view, across activity recreation
        // such as a configuration change.
        setRetainInstance(true);

        Log.v(TAG, "I am being onCreateView.( " + mCateParam + " )");

        // Binding after initHeaderAndFooter works because that method uses findViewById rather
        // than the bound fields; initListView in onViewCreated does need these bindings.
        ButterKnife.bind(this, mSavedView);
        return mSavedView;
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "I am being onDestroy.( " + mCateParam + " )");

        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.v(TAG, "I am being onViewCreated.( " + mCateParam + " )");

        if (mIsFirstTimeLoaded) {
            // Runs only for the first view; it needs mRefreshLayout and the bound views from
            // onCreateView and ends by starting the first refresh.
            initListView();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        Log.v(TAG, "I am being onStart.( " + mCateParam + " )");
    }

    public void refreshThisList() {
        // Scrolls to the top and fires the refresh listener set in initListView, so it must only
        // be called after initListView has run.
        mListView.smoothScrollToPosition(0);
        mRefreshLayout.autoRefresh();
    }

    public void initHeaderAndFooter() {
        mRefreshLayout = mSavedView.findViewById(R.id.refreshLayout);

        mMaterialHeader = new MaterialHeader(mContext);
        mBallPulseFooter = new BallPulseFooter(mContext);
        mBallPulseFooter.setAnimatingColor(0xffc1c1c1);


        mRefreshLayout.setRefreshHeader(mMaterialHeader);
        mRefreshLayout.setEnableHeaderTranslationContent(true);
        mRefreshLayout.setPrimaryColorsId(R.color.colorPrimary, android.R.color.white);
        mMaterialHeader.setProgressBackgroundColorSchemeResource(R.color.colorPrimary);
        mMaterialHeader.setColorSchemeResources(android.R.color.white);

        mRefreshLayout.setRefreshFooter(mBallPulseFooter);
        mRefreshLayout.setHeaderHeight(65);
        mRefreshLayout.setDragRate(0.6f);
    }

    public void initListView() {
        //获取最大id值
        mLatestIitemIdCn = getMaxidInPreferenceFor("maxidcn");

        mIsAppendMode = false;
        // Hidden until the scroll listener below sees the list scrolled past row 5.
        mToTopButton.setVisibility(ImageButton.INVISIBLE);

        //设置下拉刷新和上拉加载
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh mode makes acqRemoteData send markid and lastfmr and makes updateDisplay
                // replace the adapter.
                mIsAppendMode = false;
                Log.v(TAG, "Yeah, I am refreshing.( " + mCateParam + " )");

                HashMap<String, Object> inMap = new HashMap<>();
                inMap.put("cate", mCateParam);
                // Records a refreshList analytics event tagged with the category.
                MobclickAgent.onEventObject(mContext, "refreshList", inMap);

                // The home-tab badge is cleared on every pull, before any data arrives; both the
                // activity and its navigation view may be null.
                if (mMainCaller != null && mMainCaller.mBottomNavigationView != null) {
                    BadgeManager.removeBadge(mMainCaller.mBottomNavigationView, R.id.hometab);
                }

                acqRemoteData();
            }
        });

        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Load-more mode sends sinceid from the previous page and appends the result.
                mIsAppendMode = true;
                Log.v(TAG, "Yeah, I am loading more.( " + mCateParam + " )");

                HashMap<String, Object> inMap = new HashMap<>();
                inMap.put("cate", mCateParam);
                MobclickAgent.onEventObject(mContext, "appendList", inMap);

                acqRemoteData();
            }
        });


        mToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListView.smoothScrollToPosition(0);
            }
        });


        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first visible row 6 shows the button, 4 hides it, and exactly 5 leaves
                // it as it was.
                if (firstVisibleItem > 5) {
                    mToTopButton.setVisibility(ImageButton.VISIBLE);
                } else if (firstVisibleItem < 5) {
                    mToTopButton.setVisibility(ImageButton.INVISIBLE);
                }
            }
        });


        // Fires the refresh listener above, so the first page loads as soon as the view is set up.
        mRefreshLayout.autoRefresh();
    }

    @Override
    public void onResume() {
        Log.v(TAG, "I am being onResume.( " + mCateParam + " )");
        super.onResume();

        // Re-read on each resume so the next fetch uses a base URL or newest id that changed while
        // the fragment was paused.
        mBaseurl = BaseinfoManager.getLatestPageBaseUrl(mContext);
        mLatestIitemIdCn = getMaxidInPreferenceFor("maxidcn");
    }

    @Override
    public void onPause() {
        Log.v(TAG, "I am being onPause.( " + mCateParam + " )");
        // Clearing the flag here is what makes the next onCreateView reuse mSavedView.
        mIsFirstTimeLoaded = false;

        super.onPause();
    }

    @Override
    public void onStop() {
        Log.v(TAG, "I am being onStop.( " + mCateParam + " )");
        super.onStop();
    }

    @Override
    public void onDetach() {
        Log.v(TAG, "I am being onDetach.( " + mCateParam + " )");
        super.onDetach();
    }

    // 定义获取远程数据的方法（使用OKHttp）
    public void acqRemoteData() {
        //获取lastfmr
        String paramLastfmr = "&lastfmr=" + getLastfmrFromPreference();

        // Any category other than "all" is appended verbatim after an ampersand.
        String paramCate = mCateParam.equals("all") ? "" : ("&" + mCateParam);

        String isFirstStr = "";
        // isafirst=1 is added while the maxidcn preference is empty, which also leaves markid
        // empty.
        if (isVeryFirstTimeOpen()) {
            isFirstStr = "&isafirst=1";
        }

        // Read fresh on each call. After a switch to standby mode, a retry builds its URL from the
        // current base URL. sentInStandby tells the callback where this request went.
        final boolean sentInStandby = BaseinfoManager.checkIfStandbyMode(mContext);
        mBaseurl = BaseinfoManager.getLatestPageBaseUrl(mContext);

        //如果在返回状态，则下拉更新时不更新lastfmr
        if (mIsAppendMode) {
            String upstreamUrl = "/api/getlist.php?ver=33&sinceid=";
            // The load-more URL never carries lastfmr; for example base B, oldest id 4210,
            // category all and a stored maxidcn give B/api/getlist.php?ver=33&sinceid=4210.
            mDealUrl = mBaseurl + upstreamUrl + mOldestItemIdCn + paramCate + isFirstStr;
        } else {
            String upstreamUrl = "/api/getlist.php?ver=33&markid=";
            // For example base B, maxidcn 4300, category all and lastfmr 0 give
            // B/api/getlist.php?ver=33&markid=4300&lastfmr=0.
            mDealUrl = mBaseurl + upstreamUrl + mLatestIitemIdCn + paramCate + paramLastfmr + isFirstStr;
        }


        //如果链接没网络，直接return，不加载okhttp
        if (!isNetworkAvailable()) {
            // Returns before any request is made, finishing the refresh or load-more on the UI
            // thread (a retry calls this from a request's callback) while the fragment is attached.
            if (getActivity() == null) { return; }
            getActivity().runOnUiThread(new Runnable() { //UI thread
                @Override
                public void run() {
                    // Both indicators are finished because this method serves refresh and
                    // load-more alike.
                    mRefreshLayout.finishRefresh();
                    mRefreshLayout.finishLoadMore();
                    Toast.makeText(mContext, "暂时获取不到数据，请片刻后再尝试", Toast.LENGTH_LONG).show();
                }
            });
            return;
        }

        //声明网络加载类的实例
        OkHttpClient client = new OkHttpClient();

        //新建网络请求，URL为要加载的数据
        Request request = new Request.Builder()
                .url(mDealUrl)
                .build();

        Log.v(TAG, "Current url: " + mDealUrl);

        //异步方式的请求
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) { //网络请求失败的处理
                Log.e("asdw", "[HomeFragment] Network request failed: " + e.getMessage());

                // Retries at most once per failure chain. A request sent to the main URL switches
                // to standby mode (or restarts it) and calls again; a request that was itself sent
                // in standby ends the chain.
                if (sentInStandby == false) {
                    BaseinfoManager.setStandbyMode(mContext); //delay action, sentInStandby still equal to false now
                    Log.v("asdw", "[HomeFragment] First time switching to standby, retrying request");
                    acqRemoteData(); //retry
                } else {
                    Log.v("asdk", "Coming into onFailure - already in standby mode");
                    // Once the fragment has no activity, the result is dropped and the indicators
                    // are left as they are.
                    if (getActivity() == null) { return; }
                    getActivity().runOnUiThread(new Runnable() { //UI thread
                        @Override
                        public void run() {
                            Log.v(TAG, "暂时获取不到数据，请片刻后再尝试");
                            mRefreshLayout.finishRefresh();
                            mRefreshLayout.finishLoadMore();

                            Toast.makeText(mContext, "暂时获取不到数据，请片刻后再尝试", Toast.LENGTH_LONG).show();

                            // After the final failure, base info is refreshed in the background so
                            // the next pull uses an updated mBaseurl; this request itself is not
                            // retried.
                            new UpdateBaseinfoAndUpdateBaseurl().execute();
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.v(TAG, "enter in onResponse(hf).");
                try {
                    if (!response.isSuccessful()) { //若响应失败，切换备用域名后重试
                        Log.v(TAG, "enter in try of onResponse.");
                        // The body is closed before any retry; the status code stays readable
                        // afterwards.
                        response.close();

                        Log.e("asdw", "[HomeFragment] Response not successful, code: " + response.code());

                        if (sentInStandby == false) {
                            BaseinfoManager.setStandbyMode(mContext); //delay action, sentInStandby still equal to false now
                            Log.v("asdw", "[HomeFragment] First time switching to standby due to response error, retrying request");
                            acqRemoteData(); //retry
                        } else {
                            if (getActivity() == null) { return; }
                            getActivity().runOnUiThread(new Runnable() { //UI thread
                                @Override
                                public void run() {
                                    Log.v(TAG, "暂时获取不到数据，请片刻后再尝试");
                                    mRefreshLayout.finishRefresh();
                                    mRefreshLayout.finishLoadMore();

                                    Toast.makeText(mContext, "暂时获取不到数据，请片刻后再尝试", Toast.LENGTH_LONG).show();

                                    new UpdateBaseinfoAndUpdateBaseurl().execute();
                                }
                            });
                        }

                        return;
                    }

                    //解析json数据并处理
                    mJsonData = response.body().string();

                    // The body is read on the callback thread; parsing and display run on the UI
                    // thread because they touch views, show toasts and change the adapter.
                    if (getActivity() == null) { return; }
                    getActivity().runOnUiThread(new Runnable() { //UI thread
                        @Override
                        public void run() {
                            //解析json字符串
                            try {
                                // A load-more page goes to mLoadedDealItems, so it never replaces
                                // mDealItems.
                                if (mIsAppendMode) {
                                    mLoadedDealItems = parseRemoteDealData(mJsonData);
                                } else {
                                    mDealItems = parseRemoteDealData(mJsonData);
                                }

                                //更新UI显示
                                updateDisplay();
                                mRefreshLayout.finishRefresh();
                                mRefreshLayout.finishLoadMore();
                            } catch (JSONException e) {
                                Log.e(TAG, "Exception caught: ", e);
                                Log.e("asdw", "[HomeFragment] JSONException when parsing response: " + e.getMessage());

                                // Malformed JSON from the main URL also triggers the one-time
                                // standby switch and retry.
                                if (sentInStandby == false) {
                                    // acqRemoteData runs here on the UI thread; it only builds the
                                    // URL and enqueues the call, so no network work happens on
                                    // this thread.
                                    BaseinfoManager.setStandbyMode(mContext);
                                    Log.v("asdw", "[HomeFragment] First time switching to standby due to JSON error, retrying request");
                                    acqRemoteData();
                                } else {
                                    mRefreshLayout.finishRefresh();
                                    mRefreshLayout.finishLoadMore();
                                    Toast.makeText(mContext, "暂时获取不到数据，请片刻后再尝试", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });

                } catch (IOException e) {
                    Log.e(TAG, "Exception caught: ", e);
                    Log.e("asdw", "[HomeFragment] IOException when processing response: " + e.getMessage());

                    // An IOException here comes from reading the body, and it follows the same
                    // one-retry rule as the other failure paths.
                    if (sentInStandby == false) {
                        BaseinfoManager.setStandbyMode(mContext);
                        Log.v("asdw", "[HomeFragment] First time switching to standby due to IOException, retrying request");
                        acqRemoteData();
                    } else {
                        if (getActivity() == null) { return; }
                        getActivity().runOnUiThread(new Runnable() { //UI thread
                            @Override
                            public void run() {
                                mRefreshLayout.finishRefresh();
                                mRefreshLayout.finishLoadMore();
                                Toast.makeText(mContext, "暂时获取不到数据，请片刻后再尝试", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }
        });
    }

    //将json字符串转换为ArrayList<deal>对象
    private ArrayList<DealItem> parseRemoteDealData(String jsonData) throws JSONException {
        // Throws JSONException if the body is not a JSON object or has no data array; optString
        // gives an empty string for any other missing field.
        JSONObject jsonObject = new JSONObject(jsonData);
        //获取最新查询时间值
        String status = jsonObject.optString("status");
        mNewIncluded = jsonObject.optString("newincluded");
        String curStamp = jsonObject.optString("curstamp");

        // The new-deal toast and the lastfmr update happen only on a refresh of "all" whose
        // newincluded is not "0".
        if (!mIsAppendMode && !mNewIncluded.equals("0") && mCateParam.equals("all")) {
            Toast.makeText(mContext, mNewIncluded + " 条新折扣", Toast.LENGTH_LONG).show();
            // The server's curstamp becomes the lastfmr sent with the next refresh.
            setPreferenceFor("lastfmr", curStamp);
        } else if (mIsAppendMode) {
            // Load-more toasts the count in every category, including a count of 0.
            Toast.makeText(mContext, "又为您加载了 " + mNewIncluded + " 条", Toast.LENGTH_LONG).show();
        }


        JSONArray dataSection = jsonObject.getJSONArray("data");

        ArrayList<DealItem> tempArray = new ArrayList<DealItem>();
        // Keeps maxidcn from being taken from more than one item per parse.
        boolean needCutFromFlash = true;
        int cnNumJustUpdated = 0;

        for (int i = 0; i < dataSection.length(); i++) {
            JSONObject currentDeal = dataSection.getJSONObject(i);

            int idValue = Integer.parseInt(currentDeal.optString("id"));


            // Only the last array element sets this, even when it is dropped below, so the next
            // sinceid goes on from the end of this page.
            if (i == dataSection.length() - 1) {
                mOldestItemIdCn = currentDeal.optString("id");
            }

            //flashtop项目（dealfeature为6）若已处理过则跳过，否则不计入新条目
            boolean isFlashtopItem = false;
            String dealFeature = ( ""+ currentDeal.optString("dealfeature") );
            if (dealFeature.equals("6")) {
                String idForFlashtop = ( "" + currentDeal.optString("id") );
                // Items with dealfeature "6" that the check reports as already handled are dropped:
                // they are not counted or listed.
                if (BaseinfoManager.checkExistAndDealWithFlashtopItem(idForFlashtop, mContext)) { continue; }
                isFlashtopItem = true;
            }

            // Trace for a refresh of all with ids in order 90, 100300 (dealfeature 6, not yet
            // handled), 100250, 100200: 90 is at or below the threshold, 100300 is a flashtop item
            // and is not counted, 100250 makes the count 1 and becomes maxidcn, and 100200 makes
            // it 2 and changes nothing.
            if(idValue > 100000 && isFlashtopItem == false) {
                ++cnNumJustUpdated;
            }


            // Only a refresh of "all" can move maxidcn; other categories and load-more pages leave
            // it alone.
            if (!mIsAppendMode && mCateParam.equals("all") && cnNumJustUpdated == 1 && needCutFromFlash) { //needCutFromFlash仅是为获取一次最新id而用
                mLatestIitemIdCn = currentDeal.optString("id");

                //更新后将mLatestIitemIdCn存储到share preference中
                setPreferenceFor("maxidcn", mLatestIitemIdCn);

                needCutFromFlash = false;
            }

            //将符合条件的项目存储到ArrayList中
            DealItem deal = new DealItem();

            String valId = "" + currentDeal.optString("id");
            String valDealtitle = "" + currentDeal.optString("title");

            deal.setId(valId);
            deal.setDealTitle(valDealtitle);
            deal.setExtitle(currentDeal.optString("extitle"));
            // Info and FromSite are both filled from fromsite.
            deal.setInfo(currentDeal.optString("fromsite"));
            deal.setMallName(currentDeal.optString("mall"));
            deal.setThumbImage(currentDeal.optString("image"));
            deal.setCountry(currentDeal.optString("country"));
            deal.setDealFeature(currentDeal.optString("dealfeature"));
            deal.setBuyUrl(currentDeal.optString("buyurl"));
            deal.setPubTime(currentDeal.optString("pubtime"));
            deal.setFromSite(currentDeal.optString("fromsite"));

            deal.setFirstTag(currentDeal.optString("tagfirst"));
            deal.setFirstTagStyle(currentDeal.optString("tagfirststyle"));
            deal.setFirstTagColor(currentDeal.optString("tagfirstcolor"));
            deal.setSecondTag(currentDeal.optString("tagsecond"));
            deal.setSecondTagStyle(currentDeal.optString("tagsecondstyle"));
            deal.setSecondTagColor(currentDeal.optString("tagsecondcolor"));
            deal.setRepsign(currentDeal.optString("rep"));

            deal.setParatitle(currentDeal.optString("paratitle"));
            deal.setParaIcon(currentDeal.optString("paraicon"));



            // optString gives an empty string when infohead is absent, so only present values
            // reach getJSONObject, which throws JSONException if the value is not an object.
            String strNoticeSection = currentDeal.optString("infohead");

            if(strNoticeSection != null && !strNoticeSection.isEmpty()) {
                JSONObject infoheadObject = currentDeal.getJSONObject("infohead");
                if(infoheadObject != null) {
                    InfoHead infoHead = new InfoHead();
                    infoHead.setDay(infoheadObject.optString("day"));
                    infoHead.setMonth(infoheadObject.optString("month"));
                    infoHead.setHelloword(infoheadObject.optString("helloword"));
                    infoHead.setHellolink(infoheadObject.optString("hellolink"));
                    infoHead.setAatitle(infoheadObject.optString("aatitle"));
                    infoHead.setAacontent(infoheadObject.optString("aacontent"));
                    infoHead.setAalink(infoheadObject.optString("aalink"));
                    infoHead.setBbtitle(infoheadObject.optString("bbtitle"));
                    infoHead.setBbcontent(infoheadObject.optString("bbcontent"));
                    infoHead.setBblink(infoheadObject.optString("bblink"));
                    infoHead.setCctitle(infoheadObject.optString("cctitle"));
                    infoHead.setCccontent(infoheadObject.optString("cccontent"));
                    infoHead.setCclink(infoheadObject.optString("cclink"));


                    deal.setInfoHead(infoHead);
                }
            }


            // An id found in the read history (index 0 or above) marks the row as read; a negative
            // index means unread.
            int isExistindex = BaseinfoManager.checkIfReadHisArrayContainsId(valId, mContext);
            if (isExistindex >= 0) {
                deal.setRead(true);
            } else {
                deal.setRead(false);
            }



            //item附加到arraylist
            tempArray.add(deal);
        }

        // After a refresh, BadgeManager rechecks the new-item count with mShowTab 1; load-more
        // leaves badges untouched.
        if (!mIsAppendMode) { //mIsAppendMode如果为0，则为普通下拉情况（而不是上拉加载的情况）
            BadgeManager badgeManager = new BadgeManager(mMainCaller, mContext);
            badgeManager.mShowTab = 1;
            badgeManager.checkNewItemCountAndShowBadge();
        }

        return tempArray;
    }



    private void setTrickBadgeUpdateTimePreference() {
        // 61000 ms before now, stored under badgelastupdatetimestamp.
        long nSysTime = System.currentTimeMillis() - 61000;


        SharedPreferences mPerferenceRead = mContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor mPerferenceWrite = mPerferenceRead.edit();
        mPerferenceWrite.putLong("badgelastupdatetimestamp", nSysTime);
        mPerferenceWrite.apply();
    }

    /**
     * Appends a load-more page to the existing adapter, or installs a new adapter over mDealItems
     * for a refresh, then sets the item click handler again; it must run on the UI thread.
     */
    private void updateDisplay() {
        if (mIsAppendMode) {
            DealItemAdapterWithParaTitle dealItemAdapterLoad = (DealItemAdapterWithParaTitle) mListView.getAdapter(); //first, cast the adapter to target type
            // If no adapter exists yet, the loaded page is dropped.
            if (dealItemAdapterLoad != null) {
                dealItemAdapterLoad.addAll(mLoadedDealItems); //next, add new arraylist to old one

                //通知listview适配器数据发生了变化
                dealItemAdapterLoad.notifyDataSetChanged();
            }
        } else { //for normal refresh deal
            // The new adapter is given the current mBaseurl, so a refresh picks up a base URL
            // changed since the previous one.
            DealItemAdapterWithParaTitle dealItemAdapter = new DealItemAdapterWithParaTitle(mContext, R.layout.deal_item_inside_para, mDealItems, mBaseurl);
            mListView.setAdapter(dealItemAdapter);

            //通知listview适配器数据发生了变化
            dealItemAdapter.notifyDataSetChanged();
        }





        //为item设置点击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DealItem dealItemFinal;
                String dealId;

                // The clicked row is looked up in mDealItems by its position.
                dealItemFinal = mDealItems.get(position);
                dealId = dealItemFinal.getId();



                int idValue = Integer.parseInt(dealId);
                // Ids above 100000 open the detail screen, unless buyUrl has the #INGDAPP marker
                // and BaseinfoManager yields an intent with extras, which is launched instead.
                if (idValue > 100000) {

                    String buyUrl = dealItemFinal.getBuyUrl();
                    if (buyUrl != null && buyUrl.contains("#INGDAPP")) {
                        Intent outerIntent = BaseinfoManager.extractLocalOpenIntentFromUrl(dealItemFinal.getBuyUrl(), mBaseurl, mContext);
                        Bundle urlExtras = outerIntent.getExtras();
                        if (urlExtras != null) {
                            startActivity(outerIntent);
                            return;
                        }
                    }



                    String repsign = dealItemFinal.getRepsign();


                    // The row is saved to read history and marked read before the adapter redraws,
                    // so it already shows as read on return.
                    BaseinfoManager.saveItemToReadHis(dealItemFinal, mContext); //保存到已读记录
                    mDealItems.get(position).setRead(true);

                    DealItemAdapterWithParaTitle adapter = ((DealItemAdapterWithParaTitle) mListView.getAdapter());
                    adapter.notifyDataSetChanged();


                    //用Bundle在Intent之间传输数据
                    Bundle extras = new Bundle();
                    extras.putString("dealid", dealId);
                    extras.putString("repsign", repsign);
                    extras.putString("fromscene", "main"); //增加此信息，用于证明是从main页面打开的

                    //启动新的activity
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtras(extras);
                    startActivity(intent);

                    return;
                }

                //类型为5的项目不响应点击
                if (dealItemFinal.getItemType() == DealItemAdapterWithParaTitle.TYPE_INFOHEAD) { return; }


                // Rows with ids of 100000 or less open by their buyUrl, and a null buyUrl does
                // nothing.
                String buyUrl = dealItemFinal.getBuyUrl();

                Log.v(TAG, "Now BuyUrl is [" + buyUrl + "]");
                if (buyUrl == null) {
                    return;
                }

                // Links matched by TaobaoManager open in-app only while
                // getIfTurnOnBaichuanFromPreference is true; when it is false, or no id is
                // extracted, the click does nothing. The tests run in order, so a link matching an
                // earlier one never reaches the later ones.
                if (TaobaoManager.isTaobaoItemLink(buyUrl)) {
                    if (getIfTurnOnBaichuanFromPreference()) {
                        String taobaoId = TaobaoManager.getTaobaoItemidFromUrl(buyUrl);
                        if (!taobaoId.isEmpty()) {
                            TaobaoManager taobaoManager = new TaobaoManager(getActivity());
                            taobaoManager.openTaobaoItemInApp(taobaoId);
                        }
                    }
                } else if (TaobaoManager.isTaobaoUlandItemLink(buyUrl)) {
                    if (getIfTurnOnBaichuanFromPreference()) {
                        String taobaoId = TaobaoManager.getTaobaoUlandItemidFromUrl(buyUrl);
                        if (!taobaoId.isEmpty()) {
                            TaobaoManager taobaoManager = new TaobaoManager(getActivity());
                            taobaoManager.openTaobaoUlandItemInApp(taobaoId);
                        }
                    }
                } else if (TaobaoManager.isTaobaoAnyLink(buyUrl)) {
                    if (getIfTurnOnBaichuanFromPreference()) {
                        TaobaoManager taobaoManager = new TaobaoManager(getActivity());
                        taobaoManager.openTaobaoUrlInApp(buyUrl);
                    }
                } else if (buyUrl.contains("apklatest")) {
                    // apklatest links go to whichever app handles ACTION_VIEW for the URL; any
                    // other URL opens in WebviewActivity.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(buyUrl);
                    intent.setData(content_url);
                    startActivity(intent);
                } else {
                    //通过内部网页打开
                    Bundle extras = new Bundle();
                    extras.putString("anyurl", buyUrl);
                    Intent intent = new Intent(getActivity(), WebviewActivity.class);
                    intent.putExtras(extras);
                    startActivity(intent);
                }



            }
        });
    }


    public String getBaseurlFromPreference() {
        SharedPreferences mPerferenceRead = mContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        // Falls back to a fixed default when no baseurl is stored.
        String baseurl = mPerferenceRead.getString("baseurl", "https://deals.example");

        Log.v(TAG, "baseurl: (HomeFragment) The data read from share preference is: " + baseurl);

        return baseurl;
    }

    public String getLastfmrFromPreference() {
        SharedPreferences mPerferenceRead = mContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        // Defaults to "0" until a refresh has stored a curstamp.
        String lastfmr = mPerferenceRead.getString("lastfmr", "0");

        Log.v(TAG, "lastfmr read from share preference is: " + lastfmr);

        return lastfmr;
    }

    public void setPreferenceFor(String name, String value) {
        SharedPreferences mPerferenceRead = mContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor mPerferenceWrite = mPerferenceRead.edit();
        mPerferenceWrite.putString(name, value);

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after it sees the new value.
        mPerferenceWrite.apply();
    }

    public String getMaxidInPreferenceFor(String preferName) {
        String maxid;
        SharedPreferences mPerferenceRead = mContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        // Empty string when never stored; an empty maxidcn leaves markid blank and makes
        // isVeryFirstTimeOpen true.
        maxid = mPerferenceRead.getString(preferName, "");

        Log.v(TAG, "The data read from share preference is: " + maxid + "(" + preferName + ")");

        return maxid;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        // getActiveNetworkInfo is null when there is no active network, which gives false.
        return (networkInfo != null && networkInfo.isConnected());
    }

    public boolean getIfTurnOnBaichuanFromPreference() {
        SharedPreferences mPerferenceRead = mContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        // Any stored value other than "1" turns in-app opening off; the default is on.
        String bcison = mPerferenceRead.getString("bcison", "1");

        Log.v(TAG, "bcison: The data read from share preference is: " + bcison + "(HomeFragment)");

        if (bcison.equals("1")) { return true; }
        return false;
    }


    /**
     * True while maxidcn is unset or empty, that is, until a refresh of "all" has stored a newest
     * id.
     */
    public boolean isVeryFirstTimeOpen() {
        SharedPreferences mPerferenceRead = mContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        String lastMaxidcn = mPerferenceRead.getString("maxidcn", "");

        if (lastMaxidcn == null) { return true; }
        if (lastMaxidcn.equals("")) {
            return true;
        }

        return false;
    }


    //在后台更新基础信息，完成后刷新基础域名
    private class UpdateBaseinfoAndUpdateBaseurl extends AsyncTask<Void, Void, Void> {
        //在后台执行
        @Override
        protected Void doInBackground(Void... params) {
            // Without a MainActivity the base info is not updated, but onPostExecute still
            // re-reads mBaseurl.
            if (mMainCaller == null) { return null; }

            // doInBackground runs on a worker thread, so this synchronous update does not block
            // the UI.
            mMainCaller.updateBaseInfoSync();

            return null;
        }

        //当doInBackground()完成后会回调此方法
        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread after the update; only mBaseurl changes, and no new request is
            // started.
            mBaseurl = BaseinfoManager.getLatestPageBaseUrl(mContext);


            Log.v(TAG, "onPostExecute excuted!");
        }
    }

}
