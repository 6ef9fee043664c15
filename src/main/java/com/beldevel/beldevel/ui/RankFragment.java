/*
 * Loads an hourly rank list over HTTP, parses the JSON into DealItems and shows them in a list
 * inside a pull-to-refresh layout. Buttons step to the previous or next hour or return to the
 * latest one. Every load goes through the refresh layout: autoRefresh fires onRefresh, which calls
 * acqRemoteData, which requests whatever mRankUrl holds. The buttons only rewrite or clear
 * mRankUrl and call autoRefresh. The network callback runs off the main thread and posts parsing,
 * display and the end of the refresh animation to the UI thread.
 */
package com.beldevel.beldevel.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beldevel.beldevel.R;
import com.beldevel.beldevel.adapters.DealItemAdapterWithParaTitle;
import com.beldevel.beldevel.models.BaseinfoManager;
import com.beldevel.beldevel.models.DealItem;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankFragment extends Fragment{
    private Context mContext;
    public MainActivity mMainCaller;//不通过mainactivity调用，直接从rankactivity调用，此值为空
    public RankActivity mRankCaller;

    /**
     * Inflated once, then handed back by later onCreateView calls so the list, adapter and
     * listeners survive a view rebuild.
     */
    public View mSavedView;
    /**
     * Cleared on the first onPause. From then on, onCreateView returns mSavedView and
     * onViewCreated skips initListView.
     */
    public boolean mIsFirstTimeLoaded=true;
    public int mCallerType=0; //0:direct launch, 1: direct launch from other activity
    /**
     * An empty value means "latest hour": acqRemoteData then replaces it with the URL that has no
     * date or hour.
     */
    public String mRankUrl="";
    public String mBaseurl;
    private MaterialHeader mMaterialHeader;
    @BindView(android.R.id.list)
    ListView mListView;
    @BindView(R.id.prevHourButton)
    Button mPrevHourButton;
    @BindView(R.id.nextHourButton)
    Button mNextHourButton;
    @BindView(R.id.hourinfo)
    Button mHourInfoButton;

    public String mRankheadtitle="小时风云榜";
    /**
     * The hour navigation fields are filled by parseRemoteDealData from the response (optString
     * gives "" for absent keys). updateDisplay reads them only after such a parse.
     */
    public String mThisDate="",mThisHour="",mHasnexthour,mNexthourdate,mNexthourhour,mLasthourdate,mLasthourhour;
    /**
     * Written on the OkHttp callback thread and read by the runnable it posts to the UI thread.
     */
    private String mJsonData;
    /**
     * Replaced on each successful parse. Item clicks index it by position, which matches the
     * adapter built over this same list.
     */
    private ArrayList<DealItem> mDealItems;
    public RefreshLayout mRefreshLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext= context;
        // The base URL is re-read from BaseinfoManager here and before each button-driven load, so
        // a changed base takes effect on the next request.
        mBaseurl = BaseinfoManager.getLatestPageBaseUrl(mContext);
        Log.v("asd", "mBaseurl read from rankfragment:" + mBaseurl);

        // Only a launch from RankActivity (type 1) starts on a given hour. Type 0 leaves mRankUrl
        // empty, so the first refresh loads the latest hour.
        if(mCallerType==1){
            mRankUrl = mBaseurl+"/api/getranklist.php?ver=33&date="+mThisDate+"&hour="+mThisHour;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState){
        // After the first pause, the stored view is returned as is; its bindings and refresh setup
        // from the first pass are still in place.
        if(!mIsFirstTimeLoaded){
            return mSavedView;
        }
        mSavedView=inflater.inflate(R.layout.fragment_rank,container,false);

        initHeaderAndFooter();
        // Retaining the instance keeps these fields, including mSavedView and the hour navigation
        // data, across a configuration change of the host activity.
        setRetainInstance(true);

        Log.v("asd","I am being createView.");
        // Binding has to precede updateDisplay, which uses mListView and the three buttons.
        ButterKnife.bind(this,mSavedView);

        return mSavedView;
    }

    @Override
    public void onDestroy(){
        Log.v("asd","I am being destroyed.rank");
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.v("asd","I am being viewCreated.rank");
        super.onViewCreated(view, savedInstanceState);

        // Limited to the first load so the refresh listener is not re-registered and no extra
        // automatic load starts when the view comes back.
        if(mIsFirstTimeLoaded){
            initListView();
        }
    }

    @Override
    public void onPause(){
        Log.v("asd","I am being paused.rank");
        mIsFirstTimeLoaded=false;
        super.onPause();
    }

    public void initHeaderAndFooter() {
        mRefreshLayout = mSavedView.findViewById(R.id.refreshLayout);
        mMaterialHeader = new MaterialHeader(mContext);

        mRefreshLayout.setRefreshHeader(mMaterialHeader);
        mRefreshLayout.setPrimaryColorsId(R.color.colorPrimary, android.R.color.white);

        mMaterialHeader.setProgressBackgroundColorSchemeResource(android.R.color.white);
        mMaterialHeader.setColorSchemeResources(R.color.colorPrimary);

        mRefreshLayout.setHeaderHeight(65);
    }

    public void initListView(){
        // Only pull-down refresh is used; every load replaces the whole list.
        mRefreshLayout.setEnableLoadMore(false);

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                Log.v("asd", "Yeah, I am refreshing.");

                acqRemoteData();
            }
        });
        // Shows the header and fires onRefresh, which performs the initial load.
        mRefreshLayout.autoRefresh(); //更新数据
    }

    public void acqRemoteData(){
        // Also reached after the "latest hour" dialog clears mRankUrl, so that load uses the fresh
        // base URL and no date or hour.
        if (mRankUrl.equals("")) {
            mBaseurl = BaseinfoManager.getLatestPageBaseUrl(mContext);
            mRankUrl = mBaseurl+"/api/getranklist.php?ver=33";
        }
        // No request is sent while offline; the refresh is finished at once.
        if(isNetworkAvailable()) {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(mRankUrl)
                    .build();
            Log.v("asd", "Current url: " + mRankUrl);
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("asdw", "[RankFragment] Network request failed: " + e.getMessage());
                    // Each failure path switches BaseinfoManager to standby mode. Only this
                    // transport failure also asks MainActivity to update base info, and only when
                    // launched from it.
                    BaseinfoManager.setStandbyMode(mContext);
                    Log.v("asd", "暂时获取不到数据，请片刻后再尝试.rank");

                    if (mMainCaller != null) {
                        mMainCaller.updateBaseInfo();
                    }

                    // When the fragment is no longer attached, there is no activity to post to, so
                    // the callback returns without touching the UI.
                    if(getActivity()==null){return;}
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshLayout.finishRefresh();
                            mRefreshLayout.finishLoadMore();
                            Toast.makeText(mContext, "暂时获取不到数据，请片刻后再尝试", Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    Log.v("asd", "enter in onResponse.rank");
                    try {
                        // The body is read in full before the status is checked, so a read error
                        // on either outcome lands in the IOException handler below.
                        mJsonData = response.body().string();
                        if (response.isSuccessful()) {
                            if(getActivity()==null){return;}
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // On a JSON error, mDealItems keeps its previous value and
                                        // the display is left as it is.
                                        mDealItems = parseRemoteDealData(mJsonData);
                                        updateDisplay();
                                    } catch (JSONException e) {
                                        Log.e("asd", "Exception caught: ", e);
                                        Log.e("asdw", "[RankFragment] JSONException when parsing response: " + e.getMessage());
                                        BaseinfoManager.setStandbyMode(mContext);
                                    }
                                    // Runs after both a good parse and a JSON error, so the
                                    // refresh header always closes once data has arrived.
                                    mRefreshLayout.finishRefresh();
                                    mRefreshLayout.finishLoadMore();
                                }
                            });
                        } else {
                            Log.v("asd", "Has response, but暂时获取不到数据，请片刻后再尝试.rank");
                            Log.e("asdw", "[RankFragment] Response not successful, code: " + response.code());

                            // A non-2xx status is treated like a transport failure for the user,
                            // but without the MainActivity update.
                            BaseinfoManager.setStandbyMode(mContext);

                            if(getActivity()==null){return;}
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mRefreshLayout.finishRefresh();
                                    mRefreshLayout.finishLoadMore();
                                    Toast.makeText(mContext, "暂时获取不到数据，请片刻后再尝试", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    } catch (IOException e) {
                        Log.e("asd", "Exception caught: ", e);
                        Log.e("asdw", "[RankFragment] IOException when processing response: " + e.getMessage());
                        BaseinfoManager.setStandbyMode(mContext);

                        if(getActivity()==null){return;}
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mRefreshLayout.finishRefresh();
                                mRefreshLayout.finishLoadMore();
                            }
                        });
                    }
                }
            });
        } else {
            // This runs on the thread that called acqRemoteData, which is the refresh callback, so
            // the UI is touched directly here.
            mRefreshLayout.finishRefresh();
            Toast.makeText(mContext, "暂时获取不到数据，请片刻后再尝试", Toast.LENGTH_LONG).show();
        }
    }

    private ArrayList<DealItem> parseRemoteDealData(String jsonData) throws JSONException{
        JSONObject rawDealObj=new JSONObject(jsonData);
        rawDealObj.optString("status");

        // getJSONArray throws when "data" is missing, before any navigation field below is
        // overwritten. A later item that is not an object throws after they are already updated.
        JSONArray jsonItems=rawDealObj.getJSONArray("data");

        ArrayList<DealItem> resultsTemp=new ArrayList<DealItem>();
        DealItem item;
        JSONObject jsonItem;

        // The header title joins the display date, the rank hour and a fixed suffix; for example,
        // rankhour "14" gives the displaydate text followed by "14点档".
        mRankheadtitle=rawDealObj.optString("displaydate")+rawDealObj.optString("rankhour")+"点档";
        mHasnexthour=rawDealObj.optString("hasnexthour");
        mNexthourdate=rawDealObj.optString("nexthourdate");
        mNexthourhour=rawDealObj.optString("nexthourhour");
        mLasthourdate=rawDealObj.optString("lasthourdate");
        mLasthourhour=rawDealObj.optString("lasthourhour");

        for(int i=0;i<jsonItems.length();i++){
            jsonItem=jsonItems.getJSONObject(i);
            item=new DealItem();
            String curId=""+jsonItem.optString("id");
            item.setId(curId);
            item.setDealTitle(jsonItem.optString("title"));
            item.setExtitle(jsonItem.optString("extitle"));
            item.setInfo(jsonItem.optString("fromsite"));
            item.setMallName(jsonItem.optString("mall"));
            item.setThumbImage(jsonItem.optString("image"));
            // Ranks are one-based and follow array order, so the third entry gets "No.3".
            item.setDealFeature(("No."+(i+1)));
            item.setPubTime(jsonItem.optString("pubtime"));
            item.setFromSite(jsonItem.optString("fromsite"));
            item.setFirstTag(jsonItem.optString("tagfirst"));
            item.setFirstTagStyle(jsonItem.optString("tagfirststyle"));
            item.setFirstTagColor(jsonItem.optString("tagfirstcolor"));
            item.setSecondTag(jsonItem.optString("tagsecond"));
            item.setSecondTagStyle(jsonItem.optString("tagsecondstyle"));
            item.setSecondTagColor(jsonItem.optString("tagsecondcolor"));

            // A non-negative index means the id is already in the read history, so the item is
            // marked read.
            int inread=BaseinfoManager.checkIfReadHisArrayContainsId(curId,mContext);
            if(inread>=0){
                item.setRead(true);
            }else{
                item.setRead(false);
            }

            resultsTemp.add(item);
        }
        return resultsTemp;
    }

    private void updateDisplay() {
        // A new adapter is built on every load over the freshly parsed list and the current base
        // URL.
        DealItemAdapterWithParaTitle adapter = new DealItemAdapterWithParaTitle(mContext, R.layout.deal_item, mDealItems, mBaseurl);

        mListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                DealItem dealItem=mDealItems.get(position);
                String dealIdCurClicked=dealItem.getId();

                BaseinfoManager.saveItemToReadHis(dealItem,mContext);

                // The item is marked read both in the saved history and in the in-memory list, and
                // the adapter is refreshed so the row redraws as read before DetailActivity opens.
                mDealItems.get(position).setRead(true);
                DealItemAdapterWithParaTitle adapter= (DealItemAdapterWithParaTitle) mListView.getAdapter();
                adapter.notifyDataSetChanged();

                Intent intent;
                Bundle bundle = new Bundle();
                bundle.putString("dealid",dealIdCurClicked);
                bundle.putString("fromscene","hourrank");
                intent = new Intent(getActivity(), DetailActivity.class );
                intent.putExtras(bundle);

                startActivity(intent);
            }
        });

        // The previous-hour button is never disabled. It reuses the last-hour date and hour from
        // the latest parse, then reloads through autoRefresh.
        mPrevHourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBaseurl = BaseinfoManager.getLatestPageBaseUrl(mContext);
                mRankUrl=mBaseurl+"/api/getranklist.php?ver=33&date="+mLasthourdate+"&hour="+mLasthourhour;

                mRefreshLayout.autoRefresh(); //更新数据
            }
        });

        // A value of "0" disables the button and dims its text. Any other value, including "" when
        // the key is absent, enables it and sets its listener for the next-hour date and hour.
        if(mHasnexthour.equals("0")){
            mNextHourButton.setEnabled(false);
            mNextHourButton.setTextColor(0xffe8e8e8);
        }else{
            mNextHourButton.setEnabled(true);
            mNextHourButton.setTextColor(0xff5db95b);
            mNextHourButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBaseurl = BaseinfoManager.getLatestPageBaseUrl(mContext);
                    mRankUrl=mBaseurl+"/api/getranklist.php?ver=33&date="+mNexthourdate+"&hour="+mNexthourhour;
                    mRefreshLayout.autoRefresh(); //更新数据
                }
            });
        }

        mHourInfoButton.setText(mRankheadtitle);
        mHourInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mContext,R.style.AlertDialogStyle)
                        .setTitle("返回最近一小时榜单？").setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the URL makes acqRemoteData fall back to the latest-hour
                        // request.
                        mRankUrl="";
                        mRefreshLayout.autoRefresh(); //更新数据
                    }

                }).setNegativeButton("取消", null).show();
            }
        });

        // Only a RankActivity launch writes the title to the activity's subtitle. It is skipped
        // while that activity's menu has not yet supplied the view.
        if(mCallerType==1){
            if(mRankCaller!=null) {
                if (mRankCaller.mSubtitleView != null) {
                    mRankCaller.mSubtitleView.setText(mRankheadtitle);
                }
            }}

    }

    public String getBaseurlFromPreference(){
        SharedPreferences sharedPref=mContext.getSharedPreferences("MyPreferences",Context.MODE_PRIVATE);
        // Returns the stored base URL, or the built-in default when none is stored.
        String baseurl=sharedPref.getString("baseurl","https://deals.example");
        Log.v("asd","baseurl: (RankFragment) The data read from share preference is: "+baseurl);
        return baseurl;
    }

    public String getVersionFromPreference(){
        SharedPreferences sharedPref=mContext.getSharedPreferences("MyPreferences",Context.MODE_PRIVATE);
        // Returns the stored version string, or "0" when none is stored.
        String s=sharedPref.getString("version","0");
        Log.v("asd","version: (RankFragment) The data read from share preference is: "+s);
        return s;
    }

    private boolean isNetworkAvailable(){
        // 获取手机的连接服务管理器，这里是连接管理器类
        ConnectivityManager cm = (ConnectivityManager)getActivity().
                getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        boolean isAvailable = false;
        // True only when there is an active network and it reports being connected; acqRemoteData
        // sends no request otherwise.
        if (networkInfo != null && networkInfo.isConnected()) {
            isAvailable = true;
        }

        return isAvailable;
    }

}
