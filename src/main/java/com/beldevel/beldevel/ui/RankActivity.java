/*
 * Shows one hour's rank list by hosting a RankFragment for the date and hour passed as the intent
 * extras "date" and "hour". It finishes at once when there are no extras or either value is
 * missing or empty. Before committing the fragment, it gives it a back-reference and caller type
 * 1. The fragment's onAttach uses these to build its date and hour request URL, and later writes
 * its rank title into the subtitle view found in onCreateOptionsMenu. The toolbar shows no title
 * text; the menu's action view supplies the back button, title and subtitle.
 */
package com.beldevel.beldevel.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.beldevel.beldevel.R;
import com.umeng.analytics.MobclickAgent;

public class RankActivity extends AppCompatActivity {
    Context mContext;
    public  String mBaseurl;
    RankFragment mRankFragment;
    TextView mTitleView,mSubtitleView;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("asd","I am being onCreate.RankActivity");
        // Kept for the preference and connectivity helpers below, which read through this context
        // rather than through the activity.
        mContext=getApplicationContext();
        setContentView(R.layout.activity_rank);

        Toolbar toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar is non-null
        // here. Zero elevation and an empty title leave the heading to the menu's action view.
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setTitle("");

            // Both start empty, so a missing key and an empty string value are rejected by the
            // same checks below.
            String dateLocal="",hourLocal="";
            Bundle extras=getIntent().getExtras();

            if(extras==null){
                Log.e("asd","No bundle paras.");
                finish();
                return;
            }

            if (extras.containsKey("date")) {
              dateLocal = extras.getString("date");
            }
            // getString can still yield null when the key exists with a null value, hence the null
            // test as well as isEmpty.
            if (dateLocal==null || dateLocal.isEmpty()) {
                Log.e("asd", "No date.");
                finish();
                return;
            }
            if (extras.containsKey("hour")) {
                hourLocal = extras.getString("hour");
            }
            if(hourLocal==null || hourLocal.isEmpty()){
                Log.e("asd","No hour.");
                finish();
                return;
            }

            // These fields must be set before the transaction is committed, because the fragment
            // reads mCallerType, mThisDate and mThisHour in onAttach, which runs only when the
            // commit executes. With date D and hour 14 it will request base +
            // "/api/getranklist.php?ver=33&date=D&hour=14".
            mRankFragment=createRankFragment();
            mRankFragment.mRankCaller=this;
            mRankFragment.mCallerType=1;
            mRankFragment.mThisDate=dateLocal;
            mRankFragment.mThisHour=hourLocal;

                FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
                // A fragment just returned by createRankFragment is never added yet, so only the
                // second branch runs here. Its replace swaps out one restored with the activity
                // after rotation or process recreation, which lacks these fields.
                if(mRankFragment.isAdded()) {
                Log.i("asd", "mRankFragment added");
                ft.show(mRankFragment).commit();
                }else{
                Log.i("asd", "mRankFragment not added");
                ft.replace(R.id.frameLayout, mRankFragment).show(mRankFragment).commit();
                }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rankactivity_menu,menu);
        // The back arrow lives inside the menu item's custom action view and just finishes the
        // activity.
        ImageButton backButton=menu.findItem(R.id.ranktitleitem).getActionView().findViewById(R.id.backarrow);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // These views exist only once the menu is inflated, which can happen after the fragment
        // first shows its data. The fragment therefore checks mSubtitleView for null before
        // writing to it.
        mTitleView=menu.findItem(R.id.ranktitleitem).getActionView().findViewById(R.id.ranktitle);
        mSubtitleView=menu.findItem(R.id.ranktitleitem).getActionView().findViewById(R.id.ranksubtitle);
        Log.v("asd","I am being onCreateOptionsMenu - RankActivity.");
        return true;
    }

    @Override
    public void onResume(){
        super.onResume();
        Log.v("asd","RankActivity is being resumed.");
        // Paired with the call in onPause so the analytics agent sees each period in which this
        // activity is in the foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        Log.v("asd","RankActivity is being paused.");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The default "1" makes an unset preference count as on; any stored value other than exactly
     * "1" turns it off.
     */
    public boolean getIfTurnOnCouponFromPreference(){
        SharedPreferences sharedPref=mContext.getSharedPreferences("MyPreferences",Context.MODE_PRIVATE);
        String couponison=sharedPref.getString("couponison","1");
        Log.v("asd","couponison: The data read from share preference is: "+couponison+"(RankActivity)");
        if(couponison.equals("1")){
            return true;
        }else{
            return false;
        }
    }


    /**
     * Stores one string under preName in the same "MyPreferences" file read above, replacing any
     * earlier value for that key.
     */
    public void setBaseInfoToPreference(String preName,String value){
        SharedPreferences sharedPref=mContext.getSharedPreferences("MyPreferences",Context.MODE_PRIVATE);
        SharedPreferences.Editor ed=sharedPref.edit();
        ed.putString(preName,value);
        ed.apply(); //异步存储不堵塞UI
    }


    private boolean isNetworkAvailable(){
        //Always use application context instead of activity context.
        ConnectivityManager manager=(ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = manager.getActiveNetworkInfo();

        boolean isAvailable = false;
        if (networkInfo != null && networkInfo.isConnected()) {
            isAvailable = true;
        }
        return isAvailable;
    }

    private PagerFragment createPagerFragment(){
        PagerFragment fragment=new PagerFragment();
        fragment.setRetainInstance(true);
        return fragment;
    }

    private RankFragment createRankFragment(){
        return new RankFragment();
    }

}
