/*
 * Builds the launcher screen. It wires the search entry, stores the installed apps, starts a
 * background refresh of the server base info into the "MyPreferences" store, throws away any
 * restored fragments and then creates three fresh tab fragments, each holding this activity as its
 * caller. The bottom bar drives showFragment, which hides the current tab and shows or adds the
 * chosen one, so only mCurrentFragment is visible. updateBaseInfo hands the fetch to a plain
 * thread that calls updateBaseInfoSync, which writes through setBaseInfoToPreference; both need
 * mContext, set at the start of onCreate.
 */
package com.beldevel.beldevel.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.beldevel.beldevel.R;
import com.beldevel.beldevel.models.AppChecker;
import com.beldevel.beldevel.models.BaseinfoManager;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher screen: a toolbar with the search entry and a bottom bar switching between the
 * home pager, the hourly rank and the more tab.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Tag for the lifecycle log lines; base info errors log under a different tag.
     */
    public static final String TAG = "asd";
    /**
     * The base info keys the app reads from "MyPreferences"; only these are taken from the server.
     */
    private static final String[] BASEINFO_KEYS = {"baseurl", "backupurl", "sugcheckurl", "suggesturl",
            "jumphost", "bcison", "keperison", "couponison", "alipid", "taokeappkey", "adzoneid"};

    /**
     * The application context, set in onCreate; updateBaseInfoSync and setBaseInfoToPreference
     * read it, so they must not run before onCreate.
     */
    Context mContext;
    /**
     * Tests read this field and select tabs through it directly.
     */
    public BottomNavigationView mBottomNavigationView;
    PagerFragment mPagerFragment;
    RankFragment mRankFragment;
    MoreFragment mMoreFragment;
    /**
     * The fragment now shown; null until the first showFragment call, which then only adds and
     * hides nothing.
     */
    Fragment mCurrentFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "I am being onCreate.MainActivity");
        mContext = getApplicationContext();
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setTitle("");

        findViewById(R.id.searchentry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                // searchFrom tells SearchActivity where it was opened from; in-app search links
                // use "getres" instead.
                intent.putExtra("searchFrom", "home");
                startActivity(intent);
            }
        });

        BaseinfoManager.initStars(mContext);
        // Written synchronously on the main thread, so the key exists as soon as onCreate returns,
        // even when the server is unreachable.
        setBaseInfoToPreference("installedApps", AppChecker.checkInstalledApps(mContext));
        // Returns at once; the fetch may finish after the screen is up, or fail and change
        // nothing.
        updateBaseInfo();

        // Fragments restored after rotation or process recreation lack their caller; the new ones
        // below take their place, with the home tab selected (the bottom bar keeps no saved tab).
        FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
        // Removing every restored fragment leaves only the ones created below, so a recreated
        // activity ends up with a single fragment rather than duplicate tabs.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            restored.remove(fragment);
        }
        // commit is asynchronous, but this transaction is queued before the one in showFragment,
        // so the removals run before the home tab is added.
        restored.commit();

        mPagerFragment = new PagerFragment();
        mPagerFragment.setRetainInstance(true);
        mPagerFragment.mMainCaller = this;
        mRankFragment = new RankFragment();
        mRankFragment.mMainCaller = this;
        mMoreFragment = new MoreFragment();
        mMoreFragment.mMainCaller = this;
        // The listener is not set yet, so this first showing goes through showFragment directly
        // and makes the pager mCurrentFragment.
        showFragment(mPagerFragment);

        mBottomNavigationView = findViewById(R.id.bottomnav);
        mBottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.hometab:
                        showFragment(mPagerFragment);
                        return true;
                    case R.id.ranktab:
                        showFragment(mRankFragment);
                        return true;
                    case R.id.moretab:
                        showFragment(mMoreFragment);
                        return true;
                }
                // Returning false for an unknown item id rejects the selection, so the shown tab
                // stays as it was.
                return false;
            }
        });
        mBottomNavigationView.setOnNavigationItemReselectedListener(new BottomNavigationView.OnNavigationItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(@NonNull MenuItem item) {
                // Reselecting home jumps the pager to its first page and refreshes; reselecting
                // the other tabs does nothing.
                if (item.getItemId() == R.id.hometab) {
                    mPagerFragment.jumpToFirstPageAndRefresh();
                }
            }
        });
    }

    /**
     * Adds the fragment on its first showing and hides the one shown before, so each tab keeps
     * its state.
     */
    private void showFragment(Fragment fragment) {
        // Selecting the tab that is already shown commits no transaction.
        if (fragment == mCurrentFragment) return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mCurrentFragment != null) {
            transaction.hide(mCurrentFragment);
        }
        // isAdded chooses between show and add, so each fragment is added to frameLayout once and
        // afterwards only hidden or shown, keeping its views.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.frameLayout, fragment);
        }
        // commit runs later, but mCurrentFragment changes at once, so a quick second call still
        // hides the right fragment in its own queued transaction.
        transaction.commit();
        mCurrentFragment = fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(TAG, "MainActivity is being resumed.");
        // Paired with MobclickAgent.onPause below, so the analytics session follows the screen's
        // foreground time.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v(TAG, "MainActivity is being paused.");
        MobclickAgent.onPause(this);
    }

    /**
     * Runs updateBaseInfoSync off the main thread.
     */
    public void updateBaseInfo() {
        // Starts a new thread on each call and does not serialise them, so two overlapping
        // refreshes may write their keys in either order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateBaseInfoSync();
            }
        }).start();
    }

    /**
     * Fetches the base info on the calling thread and stores each known key the server returns;
     * a failed request leaves the stored values as they are.
     */
    public void updateBaseInfoSync() {
        // getLatestPageBaseUrl gives backupurl during the three-minute standby window and baseurl
        // otherwise, as BaseinfoManagerTest checks.
        String url = BaseinfoManager.getLatestPageBaseUrl(mContext) + "/api/getbaseinfo.php?ver=33";
        Request request = new Request.Builder().url(url).build();
        // execute blocks until the answer arrives, which is why updateBaseInfo moves this call off
        // the main thread; try-with-resources closes the response on every path.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // A non-2xx code, e.g. 500, is logged and leaves every stored key as it was.
            if (!response.isSuccessful()) {
                Log.e("asdw", "[MainActivity] Base info response not successful, code: " + response.code());
                return;
            }
            // A body that is not a JSON object throws JSONException, which the catch below
            // handles.
            JSONObject json = new JSONObject(response.body().string());
            for (String key : BASEINFO_KEYS) {
                // optString gives an empty string for a missing key, so an absent key never clears
                // a stored value; keys outside BASEINFO_KEYS are never stored.
                String value = json.optString(key);
                if (!value.isEmpty()) {
                    setBaseInfoToPreference(key, value);
                }
            }
        } catch (IOException | JSONException e) {
            // Network and parse failures are only logged; there is no retry.
            Log.e("asdw", "[MainActivity] Base info not updated: " + e.getMessage());
        }
    }

    /**
     * Writes one string to "MyPreferences". apply updates the in-memory values at once and writes
     * to disk in the background, and both the main thread and the refresh thread call this method.
     */
    public void setBaseInfoToPreference(String key, String value) {
        SharedPreferences sharedPref = mContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.apply();
    }
}
