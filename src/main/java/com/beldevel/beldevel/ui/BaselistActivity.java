/*
 * Hosts a BaselistFragment, passing it the "reqpara" string from the launching intent and a
 * reference back to this activity; the activity closes at once if the extras or that string are
 * missing. The options menu's custom action view supplies the back button, share button and title
 * view, and share is forwarded to the fragment only while it is attached. Resume and pause are
 * reported to MobclickAgent, and two public helpers read a coupon flag and write strings in the
 * private "MyPreferences" file.
 */
package com.beldevel.beldevel.ui;

import android.content.Context;
import android.content.SharedPreferences;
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

public class BaselistActivity extends AppCompatActivity{

    BaselistFragment mBaselistFragment;
    public String mBaseurl;
    /**
     * Assigned in onCreateOptionsMenu, so it stays null until the menu has been built.
     */
    public ImageButton mShareButton;
    TextView mTitleView;
    Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Log.v("asd", "I am being onCreate.BaselistActivity");
        // The preference helpers use this context, so they need onCreate to have run first.
        mContext = getApplicationContext();

        setContentView(R.layout.activity_baselist);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The shadow and the built-in title are cleared because the title is shown in the menu's
        // custom view.
        getSupportActionBar().setElevation(0);

        getSupportActionBar().setTitle("");

        String reqPara = "";
        Bundle passedBundle = this.getIntent().getExtras();
        if (passedBundle == null){
            Log.e("asd","No bundle paras.");
            this.finish();
            return;
        }else {
            // getString can return null, so the next check covers a missing key, a null value and
            // an empty string alike.
            if (passedBundle.containsKey("reqpara")) {reqPara = passedBundle.getString("reqpara");}
            if (reqPara == null || reqPara.isEmpty()){
                Log.e("asd","No reqpara.");
                this.finish();
                return;
            }
        }

        mBaselistFragment = new BaselistFragment();
        mBaselistFragment.mReqPara = reqPara;
        mBaselistFragment.mBlCaller = this;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A freshly constructed fragment is never added yet, so in practice the else branch runs.
        if (mBaselistFragment.isAdded()){
            Log.i("asd", "mBaselistFragment added");
            transaction.show(mBaselistFragment).commit();
        }else {
            Log.i("asd", "mBaselistFragment not added");
            transaction.add(R.id.frameLayout, mBaselistFragment).show(mBaselistFragment).commit();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.baselist_menu, menu);

        // The back button, share button and title all come from the same action view of
        // baselisttitleitem.
        ImageButton backBtn = menu.findItem(R.id.baselisttitleitem).getActionView().findViewById(R.id.backarrow);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaselistActivity.this.finish();
            }
        });

        mShareButton = menu.findItem(R.id.baselisttitleitem).getActionView().findViewById(R.id.bl_share_to_sns_btn);
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks that arrive before the fragment is attached, or after it is detached, are
                // ignored.
                if (mBaselistFragment != null && mBaselistFragment.isAdded()){
                    mBaselistFragment.shareToSns();
                }
            }
        });

        // The title view is null until the menu exists.
        mTitleView = menu.findItem(R.id.baselisttitleitem).getActionView().findViewById(R.id.baselisttitle);

        Log.v("asd","I am being onCreateOptionsMenu - BaselistActivity.");
        return true;
    }


    @Override
    public void onResume(){
        super.onResume();
        Log.v("asd", "BaselistActivity is being resumed.");
        // Paired with the call in onPause, so analytics sees this screen's visible periods.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        Log.v("asd", "BaselistActivity is being paused.");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
    }

    public boolean getIfTurnOnCouponFromPreference(){
        SharedPreferences mPrefs = mContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        // Defaults to "1", so coupons count as on when nothing is stored. Any other stored value,
        // such as "0" or "true", yields false.
        String couponString = mPrefs.getString("couponison", "1");
        Log.v("asd", "couponison: The data read from share preference is: " + couponString + "(BaselistActivity)");
        if (couponString.equals("1")){return true;} else {return false;}
    }

    public void setBaseInfoToPreference(String key, String info){
        SharedPreferences mPrefs = mContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putString(key, info);
        // apply makes the value visible to readers at once and writes it to disk in the
        // background.
        mEditor.apply();
    }

}
