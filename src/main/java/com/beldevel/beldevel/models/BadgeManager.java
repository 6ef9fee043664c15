/*
 * Asks a server how many new items exist and shows that count as a badge on the home tab of the
 * main activity's bottom navigation. The constructor reads the last-seen id "maxidcn" from the
 * "MyPreferences" shared preferences and takes the base URL from BaseinfoManager.
 * checkNewItemCountAndShowBadge throttles requests with a timestamp kept in the same preferences
 * file, then sends an asynchronous OkHttp request. When the count is positive, it posts showBadge
 * to the UI thread. showBadge and removeBadge both treat the badge as the third child of the tab's
 * item view.
 */
package com.beldevel.beldevel.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.IdRes;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.widget.BottomNavigationView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.beldevel.beldevel.R;
import com.beldevel.beldevel.ui.MainActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理badge显示相关的类
 */
public class BadgeManager {

    public static final String TAG = "asd";

    public MainActivity mMainCaller; // Use this to access main methods.
    public Context mContext;

    /**
     * Read only once, in the constructor, so later changes to "maxidcn" in preferences are not
     * seen by this instance's requests.
     */
    public String mLatestIitemIdCn;

    /**
     * Written on OkHttp's callback thread and then read inside the runnable on the UI thread.
     */
    public int mCnNewItemCount;

    public String mBaseurl;

    public int mShowTab;


    public BadgeManager(MainActivity mActivity, Context context){
        mMainCaller = mActivity;
        mContext = context;
        mLatestIitemIdCn = getMaxidInPreferenceFor("maxidcn");
        mBaseurl = BaseinfoManager.getLatestPageBaseUrl(mContext);
        mShowTab = 0;
    }

    // Check new item from server, only if that hasn't been called within last minute and check local badge value.
    public void checkNewItemCountAndShowBadge(){
        SharedPreferences sharedPref = mContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        long storedTime = sharedPref.getLong("badgelastupdatetimestamp", 0);
        long timeInterval = System.currentTimeMillis() - storedTime;

        // A zero timestamp means no check was ever recorded. Storing the current time here makes
        // the first real request happen on a call more than a minute later.
        if(storedTime == 0){
            Log.v(TAG,"First time user. No badge check. ("+ timeInterval +")");
            setBadgeRequestTimeInPreference();
        }else if (timeInterval > 1 * 60 * 1000L) { // 1 minutes
            if(isNetworkAvailable()){
                // If network is available, check server for new tag count.
                String URL = mBaseurl + "/api/getnewitemcount.php?cnmaxid="+mLatestIitemIdCn;

                OkHttpClient client = new OkHttpClient();

                Request request = new Request.Builder()
                        .url(URL)
                        .build();

                Log.v(TAG,"Check url: " + URL);
                // enqueue returns at once and runs the callbacks on a background thread. That is
                // why any view work below has to go through runOnUiThread.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.v(TAG,"Check url request failed. ");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.v(TAG,"Check url request success. ");
                        // Recorded before the status is checked, so even a non-2xx response holds
                        // off further requests for a minute.
                        setBadgeRequestTimeInPreference();
                        try{
                            String responseBody = response.body().string();
                            if(response.isSuccessful()){

                                JSONObject json =new JSONObject(responseBody);

                                json.optString("status");

                                // The server must send "cn" as an integer string, for example "5"
                                // gives 5. If the field is missing, optString yields a string that
                                // parseInt rejects. The resulting NumberFormatException is caught
                                // below and leaves the count unchanged.
                                mCnNewItemCount = Integer.parseInt(json.optString("cn"));

                                if(mMainCaller == null){
                                    // If the inized object (items) are no longer here. return.
                                    return;
                                }

                                // If it needs to show global badge..
                                if(mCnNewItemCount > 0){
                                    // Zero or negative counts leave any existing badge exactly as
                                    // it is.
                                    mMainCaller.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showBadge(mContext, mMainCaller.mBottomNavigationView, R.id.hometab, ""+mCnNewItemCount);
                                        }
                                    });
                                }

                            }
                        }catch(IOException e){
                            Log.e(TAG, "Exception caught: ", e);
                        }catch(JSONException e){
                            Log.e(TAG, "Exception caught: ", e);
                        }catch(NumberFormatException e){
                            Log.e(TAG, "Exception caught: ", e);
                        }

                    }
                });

            }
        }else{
            Log.v(TAG,"interval less than a minute. No badge check. ("+ timeInterval +")");
        }

    }


    public static void showBadge(Context context, BottomNavigationView
            bottomNavigationView, @IdRes int itemId, String value) {
        // Clearing first keeps at most one badge on the item when this is called repeatedly.
        removeBadge(bottomNavigationView, itemId);
        BottomNavigationItemView itemView = bottomNavigationView.findViewById(itemId);
        View badge = LayoutInflater.from(context).inflate(R.layout.layout_news_badge, bottomNavigationView, false);

        TextView text = badge.findViewById(R.id.badge_text_view);
        text.setText(value);
        // The inflated badge is added last, at child index 2, which is the position removeBadge
        // looks for.
        itemView.addView(badge);
    }

    public static void removeBadge(BottomNavigationView bottomNavigationView, @IdRes int itemId) {
        BottomNavigationItemView itemView = bottomNavigationView.findViewById(itemId);
        // Removes a view only when the item has exactly three children. With any other count,
        // nothing is removed, so an extra badge added some other way would stay.
        if (itemView.getChildCount() == 3) {
            itemView.removeViewAt(2);
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        boolean networkAvail = (networkInfo != null && networkInfo.isConnected());

        Log.v(TAG,"BadgeManager / badge checked network.");

        return networkAvail;
    }

    public String getMaxidInPreferenceFor(String target){
        SharedPreferences sharedPref = mContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        // Missing keys return the default instead of throwing, so the constructor always gets a
        // string.
        String storedId = sharedPref.getString(target, "");
        Log.v(TAG,"BadgeManager: The data read from share preference is: "+ storedId + "("+target+")");
        return storedId;
    }

    public void setBadgeRequestTimeInPreference(){
        long timeInMilliseconds = System.currentTimeMillis();

        Log.v(TAG,"Now time in currentTimeMillis is: "+ timeInMilliseconds);

        SharedPreferences sharedPref = mContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("badgelastupdatetimestamp", timeInMilliseconds);
        // apply updates the in-memory preferences immediately and writes to disk in the
        // background, so the next read of the timestamp already sees the new value.
        editor.apply();
    }
}
