/*
 * Shows a pull-to-refresh list of deal items, fetched as JSON from a getlist.php endpoint, for
 * either a "cn" or a "us" feed chosen by mCurrentCountry. Both refresh and load-more set
 * mIsAppendMode and call acqRemoteData. That method builds the URL from the newest or oldest known
 * id, runs an asynchronous OkHttp request and parses the reply with parseRemoteDealData. On the UI
 * thread, updateDisplay then replaces or extends the adapter. Each feed's newest id is persisted
 * in SharedPreferences for later refreshes, and the inflated view is reused after the first pause.
 */
package com.beldevel.beldevel.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.beldevel.beldevel.R;
import com.beldevel.beldevel.adapters.DealItemAdapter;
import com.beldevel.beldevel.models.DealItem;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment {

    public static final String TAG = "asd";

    //use ButterKnife
    @BindView(android.R.id.list) ListView mListView;
    @BindView(R.id.toTopButton) Button mToTopButton;
    @BindView(R.id.refresh) MaterialRefreshLayout mMaterialRefreshLayout;

    //================================================================================
    // Properties
    //================================================================================
    //deal items for the list view
    private ArrayList<DealItem> mDealItems;
    /**
     * Holds only the latest load-more page, which is appended to the adapter; mDealItems holds the
     * page from the last refresh.
     */
    private ArrayList<DealItem> mLoadedDealItems;

    //various UI components
    private Context mContext;
    /**
     * Layout inflated on first creation and returned unchanged by later onCreateView calls.
     */
    public View mSavedView;
    /**
     * Cleared in onPause; while it is true, onCreateView inflates a new layout and onViewCreated
     * wires the list.
     */
    public boolean mIsFirstTimeLoaded = true;
    /**
     * The feed is US only when this equals "us"; any other value uses the cn URL and preference
     * key.
     */
    public String mCurrentCountry; //whether display cn items records or us items records

    //various control variables
    private boolean mIsAppendMode;

    //data acquiring from website
    private String mDealUrl;
    /**
     * The reply's "newincluded" count, read later by the toast runnable posted from
     * parseRemoteDealData.
     */
    private String mNewIncluded;
    /**
     * Newest id per feed, loaded from preferences and sent as markid on a refresh.
     */
    private String mLatestIitemIdCn;
    private String mLatestIitemIdUs;
    /**
     * Oldest id of the last parsed page per feed, sent as sinceid on load-more; only parsing
     * assigns these.
     */
    private String mOldestItemIdCn;
    private String mOldestItemIdUs;
    /**
     * Server root prepended to every request path; this class never assigns it.
     */
    public String mBaseurl;

    //================================================================================
    // Lifecycle
    //================================================================================
    @Override
    public void onAttach(Context activity) {
        // Set on every attach, so even a retained instance starts again on the cn feed.
        mCurrentCountry = "cn";

        Log.v(TAG, "I am being attached." + mCurrentCountry);

        super.onAttach(activity);

        // Preference reads, toasts and adapters all use this context, so they depend on onAttach
        // having run first.
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //reuse the saved view once the fragment has been loaded
        if (!mIsFirstTimeLoaded) {
            return mSavedView;
        }

        // inflate the layout for this fragment
        mSavedView = inflater.inflate(R.layout.fragment_search, container, false);

        // A retained instance keeps fields such as the ids and mSavedView across configuration
        // changes, which the view reuse depends on.
        setRetainInstance(true);

        Log.v(TAG, "I am being createView." + mCurrentCountry);

        //use butterknife library
        ButterKnife.bind(this, mSavedView);

        return mSavedView;
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "I am being destroyed." + mCurrentCountry);

        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.v(TAG, "I am being viewCreated." + mCurrentCountry);
        Log.v(TAG, "mBaseurl read from homefragment:" + mBaseurl);

        // Only the first view creation wires the listeners and triggers the initial load; later
        // ones get the already wired saved view.
        if (mIsFirstTimeLoaded) {
            //initialize list view
            initListView();
        }
    }

    /**
     * Public entry for an outside refresh: scrolls to the top and asks the layout to refresh
     * automatically.
     */
    public void refreshThisList() {
        mListView.smoothScrollToPosition(0);
        mMaterialRefreshLayout.autoRefresh();
    }

    public void initListView() {
        //initialize the maxid
        mLatestIitemIdCn = getMaxidInPreferenceFor("maxidcn");
        mLatestIitemIdUs = getMaxidInPreferenceFor("maxidus");

        //initialize mode
        mIsAppendMode = false;

        //initial to top button
        mToTopButton.setVisibility(View.INVISIBLE);

        // Enables the load-more gesture alongside pull-to-refresh.
        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // The flag must be set before acqRemoteData, which reads it to choose markid or
                // sinceid; the callbacks read it again when the reply arrives.
                mIsAppendMode = false;
                Log.v(TAG, "Yeah, I am refreshing.");
                acqRemoteData();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                mIsAppendMode = true;
                Log.v(TAG, "Yeah, I am loading more.");
                acqRemoteData();
            }
        });

        mToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListView.smoothScrollToPosition(0);
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The button shows past index 5 and hides below it; at exactly 5 it keeps its
                // current state.
                if(firstVisibleItem > 5) {
                    mToTopButton.setVisibility(View.VISIBLE);
                }
                else if(firstVisibleItem < 5) {
                    mToTopButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        // The first load starts only after all listeners are in place.
        mMaterialRefreshLayout.autoRefresh();
    }

    @Override
    public void onResume() {
        Log.v(TAG, "I am being resumed." + mCurrentCountry);

        super.onResume();

        // Re-read on every resume so that ids persisted in the meantime replace the in-memory
        // ones.
        mLatestIitemIdCn = getMaxidInPreferenceFor("maxidcn");
        mLatestIitemIdUs = getMaxidInPreferenceFor("maxidus");
    }

    @Override
    public void onPause() {
        Log.v(TAG, "I am being paused." + mCurrentCountry);

        // After the first pause, onCreateView returns mSavedView instead of inflating, and
        // onViewCreated skips initListView.
        mIsFirstTimeLoaded = false;

        super.onPause();
    }

    @Override
    public void onStop() {
        Log.v(TAG, "I am being stopped." + mCurrentCountry);

        super.onStop();
    }

    @Override
    public void onDetach() {
        Log.v(TAG, "I am being detached." + mCurrentCountry);

        super.onDetach();
    }

    /**
     * Builds the URL for the current feed and mode, then fetches asynchronously; without a
     * connected network it sends nothing. For example, the US feed in append mode with oldest id
     * 120 gives /api/getlist.php?sinceid=120&country=us, and cn URLs carry no country parameter.
     */
    public void acqRemoteData() {
        //prepare deal url
        if (mCurrentCountry == "us") {
            if(mIsAppendMode) {
                mDealUrl = mBaseurl + "/api/getlist.php?sinceid=" + mOldestItemIdUs + "&country=us";
            } else {
                mDealUrl = mBaseurl + "/api/getlist.php?markid=" + mLatestIitemIdUs + "&country=us";
            }
        }
        else {
            if(mIsAppendMode) {
                mDealUrl = mBaseurl + "/api/getlist.php?sinceid=" + mOldestItemIdCn;
            }
            else {
                mDealUrl = mBaseurl + "/api/getlist.php?markid=" + mLatestIitemIdCn;
            }
        }

        if (isNetworkAvailable()){
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(mDealUrl)
                    .build();

            Log.v(TAG, "Current url: " + mDealUrl);

            // OkHttp runs these callbacks off the UI thread, so view and Toast work is posted with
            // runOnUiThread, and dropped once the fragment has no activity.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    if(getActivity() == null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.v(TAG, "暂时获取不到数据，请片刻后再尝试" + mCurrentCountry);

                            mMaterialRefreshLayout.finishRefresh();
                            mMaterialRefreshLayout.finishRefreshLoadMore();

                            Toast.makeText(mContext, "暂时获取不到数据，请片刻后再尝试", Toast.LENGTH_LONG).show();

                            // The task starts after a transport failure or an unsuccessful status,
                            // but not after a JSON parse error.
                            new UpdateBaseinfoAndUpdateBaseurl().execute();
                        }
                    });
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    Log.v(TAG, "enter in onResponse." + mCurrentCountry);
                    try {
                        if (response.isSuccessful()) {
                            // The body can be consumed only once, and it is read here before the
                            // detach check.
                            String jsonData = response.body().string();

                            if(getActivity() == null) return;

                            // Parsing runs on the OkHttp callback thread; the mode decides whether
                            // the page replaces the list or is held for appending.
                            if(mIsAppendMode) {
                                mLoadedDealItems = parseRemoteDealData(jsonData);
                            }
                            else {
                                mDealItems = parseRemoteDealData(jsonData);
                            }

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateDisplay();

                                    mMaterialRefreshLayout.finishRefresh();
                                    mMaterialRefreshLayout.finishRefreshLoadMore();
                                }
                            });
                        }
                        else {
                            Log.v(TAG, "enter in try of onResponse." + mCurrentCountry);
                            // Closing the unread body releases the connection.
                            response.body().close();

                            if(getActivity() == null) return;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.v(TAG, "暂时获取不到数据，请片刻后再尝试" + mCurrentCountry);
                                    mMaterialRefreshLayout.finishRefresh();
                                    mMaterialRefreshLayout.finishRefreshLoadMore();
                                    Toast.makeText(mContext, "暂时获取不到数据，请片刻后再尝试", Toast.LENGTH_LONG).show();

                                    new UpdateBaseinfoAndUpdateBaseurl().execute();
                                }
                            });
                        }
                    }
                    catch (IOException e) {
                        Log.e(TAG, "Exception caught: ", e);
                        // A body cut off midway fails like the request itself.
                        onFailure(response.request(), e);
                    }
                    catch (JSONException e) {
                        // Malformed JSON only stops both indicators and shows the toast.
                        Log.e(TAG, "Exception caught: ", e);
                        if(getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mMaterialRefreshLayout.finishRefresh();
                                mMaterialRefreshLayout.finishRefreshLoadMore();
                                Toast.makeText(mContext, "暂时获取不到数据，请片刻后再尝试", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Requires the keys status, newincluded and data, and any missing key throws JSONException.
     * Along the way it posts a toast and records the page's oldest id, plus the newest id on a
     * refresh. For example, data ids 130, 125 and 120 on a cn refresh set mLatestIitemIdCn to 130
     * and persist it as maxidcn, and set mOldestItemIdCn to 120.
     */
    private ArrayList<DealItem> parseRemoteDealData(String jsonData) throws JSONException {
        JSONObject dealObject = new JSONObject(jsonData);
        // The value is unused, but the key must be present or parsing fails.
        dealObject.getString("status");
        mNewIncluded = dealObject.getString("newincluded");

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Append mode always toasts the count it loaded. A refresh toasts only when
                // newincluded is not "0"; "3", for example, shows a three-new-deals message.
                if (mIsAppendMode || mNewIncluded.equals("0")) {
                    if (mIsAppendMode) {
                        Toast.makeText(mContext, "又为您加载了 " + mNewIncluded + " 条", Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(mContext, mNewIncluded + " 条新折扣", Toast.LENGTH_LONG).show();
                }
            }
        });

        JSONArray dealItemJsonArray = dealObject.getJSONArray("data");
        ArrayList<DealItem> tempDealItems = new ArrayList<>();
        for (int i = 0; i < dealItemJsonArray.length(); i++) {
            JSONObject dealItemJsonObject = dealItemJsonArray.getJSONObject(i);

            //update latest displayed id and maximum id in sharedPreference
            if (!mIsAppendMode && i == 0) {
                if (mCurrentCountry == "us") {
                    mLatestIitemIdUs = dealItemJsonObject.getString("id");
                    setPreferenceFor("maxidus", mLatestIitemIdUs);
                }
                else {
                    mLatestIitemIdCn = dealItemJsonObject.getString("id");
                    setPreferenceFor("maxidcn", mLatestIitemIdCn);
                }
            }

            // The last entry becomes the sinceid for the next load-more; an empty data array
            // leaves every id unchanged.
            if (i == dealItemJsonArray.length() - 1) {
                if (mCurrentCountry == "us") {
                    mOldestItemIdUs = dealItemJsonObject.getString("id");
                }
                else {
                    mOldestItemIdCn = dealItemJsonObject.getString("id");
                }
            }

            DealItem dealItem = new DealItem();
            dealItem.setDealTitle(dealItemJsonObject.getString("title"));
            // The fromsite value fills both info and fromSite.
            dealItem.setInfo(dealItemJsonObject.getString("fromsite"));
            dealItem.setMallName(dealItemJsonObject.getString("mall"));
            dealItem.setThumbImage(dealItemJsonObject.getString("image"));
            dealItem.setId(dealItemJsonObject.getString("id"));
            dealItem.setDealFeature(dealItemJsonObject.getString("dealfeature"));
            dealItem.setPubTime(dealItemJsonObject.getString("pubtime"));
            dealItem.setFromSite(dealItemJsonObject.getString("fromsite"));

            tempDealItems.add(dealItem);
        }
        return tempDealItems;
    }

    private void updateDisplay() {
        if (mIsAppendMode) {
            // Append mode adds the page to the adapter set by an earlier refresh.
            DealItemAdapter dealItemAdapter = (DealItemAdapter) mListView.getAdapter();
            dealItemAdapter.addAll(mLoadedDealItems);
            dealItemAdapter.notifyDataSetChanged();
        }
        else {
            // text color of the list items
            DealItemAdapter dealItemAdapter = new DealItemAdapter(mContext, R.layout.deal_item, mDealItems, 0xFF5DB95B);

            // A refresh installs a new adapter, dropping any pages appended before.
            mListView.setAdapter(dealItemAdapter);
            dealItemAdapter.notifyDataSetChanged();
        }

        // The listener is replaced on every update and looks the clicked item up in mDealItems by
        // list position.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String dealId = mDealItems.get(position).getId();

                Bundle bundle = new Bundle();
                // DetailActivity receives the deal id under the key "dealid".
                bundle.putString("dealid", dealId);

                Intent startDetailActivity = new Intent(getActivity(), DetailActivity.class);

                startDetailActivity.putExtras(bundle);

                startActivity(startDetailActivity);
            }
        });
    }

    public void setPreferenceFor(String key, String value) {
        // Both feeds' ids share the private MyPreferences file; apply writes in the background
        // without blocking the caller.
        SharedPreferences preferences = mContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public String getMaxidInPreferenceFor(String key) {
        SharedPreferences preferences = mContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        // Yields an empty string for a key that was never written.
        String maxId = preferences.getString(key, "");

        Log.v(TAG, "The data read from share preference is: " + maxId + "(" + key + ")");

        return maxId;
    }

    private boolean isNetworkAvailable() {
        // Uses getActivity(), so the check needs the fragment to be attached.
        ConnectivityManager manager = (ConnectivityManager)
                getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        boolean isAvailable = false;

        // Only a network that is present and connected counts as available.
        if (networkInfo != null && networkInfo.isConnected()) {
            isAvailable = true;
        }

        return isAvailable;
    }

    // started after a failed request; does nothing yet
    private class UpdateBaseinfoAndUpdateBaseurl extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) { }
    }
}
