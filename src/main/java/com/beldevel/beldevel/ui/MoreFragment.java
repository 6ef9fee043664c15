/*
 * Shows a menu screen of entrance rows and links, each opening another screen: the reading history
 * activity, web pages built from a base URL, a share board, or an external browser. onCreateView
 * inflates the layout and binds the fields through ButterKnife, onViewCreated wires the click
 * listeners, and onDestroyView unbinds them, so the bound fields are usable only between those two
 * calls. mBaseurl is refreshed on view creation and on each resume. Two handlers read the base URL
 * again at click time, and the policy link uses mBaseurl. Helper methods read and write string
 * values in the private MyPreferences store through mContext.
 */
package com.beldevel.beldevel.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.beldevel.beldevel.R;
import com.beldevel.beldevel.models.BaseinfoManager;
import com.beldevel.beldevel.models.ShareManager;

public class MoreFragment extends Fragment {
    public static final String TAG = "asd";
    /**
     * Set from outside this class; the background task below skips the update while it is null.
     */
    public MainActivity mMainCaller;
    private Context mContext;
    @BindView(R.id.browseHisEntrance) LinearLayout mBrowseHisEntrance;
    @BindView(R.id.searchCouponEntrance) LinearLayout mSearchCouponEntrance;
    @BindView(R.id.diuzoneEntrance) LinearLayout mDiuzoneEntrance;
    @BindView(R.id.shareEntrance) LinearLayout mShareAppEntrance;
    @BindView(R.id.policyTextEntrance) TextView mPolicyEntrance;
    @BindView(R.id.beianTextEntrance) TextView mBeianEntrance;

    /**
     * Only appears in log lines here; onAttach turns null, "" or the literal "null" into "all".
     */
    public String mCateParam;
    public String mBaseurl;
    /**
     * Holds the inflated root from onCreateView until onDestroyView nulls it.
     */
    public View mSavedView;
    private Unbinder mUnbinder;
    @Override
    public void onAttach(Context context) {
        // Normalizes the category before logging, so for example "" or "null" both become "all".
        if (mCateParam == null || mCateParam.isEmpty() || mCateParam.equals("null")) {
            mCateParam = "all";
        }
        Log.v(TAG, "I am being onAttach.( "+mCateParam+" )");
        super.onAttach(context);
        mContext = context;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSavedView = inflater.inflate(R.layout.fragment_more, container, false);
        // Retaining the instance keeps fields such as mMainCaller and mCateParam when the activity
        // is recreated, while the view is still inflated again each time.
        setRetainInstance(true);
        Log.v(TAG, "I am being onCreateView.( "+mCateParam+" )");
        // Must run before onViewCreated, which dereferences the bound fields; the returned
        // Unbinder is kept for onDestroyView.
        mUnbinder = ButterKnife.bind(this, mSavedView);
        return mSavedView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The retained instance outlives its view, so it drops the old views here.
        mUnbinder.unbind();
        mSavedView = null;
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "I am being onDestroy.( " + mCateParam + " )");
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.v(TAG, "I am being onViewCreated.( "+mCateParam+" )");

        // Replaces the context stored in onAttach with the application context; getActivity() is
        // non-null here because the view is being created for an attached fragment.
        mContext = getActivity().getApplicationContext();
        mBaseurl = BaseinfoManager.getLatestPageBaseUrl(mContext);

        mBrowseHisEntrance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ReadHisActivity.class);
                startActivity(intent);
            }
        });

        mSearchCouponEntrance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the base URL at click time rather than using mBaseurl, so a base B yields
                // the page B/m/msearchcoupon.php from the latest stored value.
                String mbaseurl = BaseinfoManager.getLatestPageBaseUrl(mContext);
                Bundle bundle = new Bundle();
                bundle.putString("anyurl", mbaseurl+"/m/msearchcoupon.php");

                Intent intent = new Intent(mContext, WebviewActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        mDiuzoneEntrance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mbaseurl = BaseinfoManager.getLatestPageBaseUrl(mContext);
                String starparas = BaseinfoManager.getStarParas(mContext);
                Bundle bundle = new Bundle();
                // The string from getStarParas is appended directly after ver=33 with no separator
                // added here.
                bundle.putString("anyurl", mbaseurl+"/diuzone.php?ver=33"+starparas);

                Intent intent = new Intent(mContext, WebviewActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        mShareAppEntrance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh ShareManager is filled field by field before the board opens; the
                // activity comes from getActivity, so the click must happen while the fragment is
                // attached.
                ShareManager shareManager = new ShareManager();
                shareManager.mCallerActivity = getActivity();
                shareManager.mSharedesc = "每天2000条，智能合并去重。兼任全能搜券利器。";
                shareManager.mSharetitle = "逛丢 - 实时同步全网折扣";
                shareManager.mShareimg = "https://cdn.app.example/icon_pure_216.png";
                shareManager.mShareurl = "https://app.example/d/";
                shareManager.mSharewxpath = "";
                shareManager.mContext = mContext;

                shareManager.shareViaUmengBoard();
            }
        });

        mPolicyEntrance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Unlike the two handlers above, this uses mBaseurl, which onViewCreated and
                // onResume keep current.
                bundle.putString("anyurl", mBaseurl+"/PolicyAndAgreement.html");

                Intent intent = new Intent(mContext, WebviewActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // OR-ing in the underline flag keeps any paint flags the text already has.
        mBeianEntrance.setPaintFlags(mBeianEntrance.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mBeianEntrance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An implicit ACTION_VIEW intent lets the system choose an app that can open the
                // web address.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://beian.miit.gov.cn/"));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v(TAG, "I am being onStart.( "+mCateParam+" )");
    }

    @Override
    public void onResume() {
        Log.v(TAG, "I am being onResume.( "+mCateParam+" )");
        super.onResume();
        // Reloads the base URL on each resume, so the policy link picks up a value changed while
        // the fragment was paused.
        mBaseurl = BaseinfoManager.getLatestPageBaseUrl(mContext);
    }

    @Override
    public void onPause() {
        Log.v(TAG, "I am being onPause.( "+mCateParam+" )");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.v(TAG, "I am being onStop.( " + mCateParam + " )");
        super.onStop();
    }

    @Override
    public void onDetach() {
        Log.v(TAG, "I am being onDetach.( "+mCateParam+" )");
        super.onDetach();
    }


    /**
     * Reads key baseurl, returning the built-in default when the key is absent; mContext must
     * already be set, which onAttach does.
     */
    public String getBaseurlFromPreference() {
        SharedPreferences preferences = mContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        String strbaseurl = preferences.getString("baseurl", "https://app.example");
        Log.v(TAG, "baseurl: (MoreFragment) The data read from share preference is: " + strbaseurl);
        return strbaseurl;
    }
    public String getLastfmrFromPreference() {
        SharedPreferences preferences = mContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        // A missing lastfmr key reads as "0".
        String strlastfmr = preferences.getString("lastfmr", "0");
        Log.v(TAG, "lastfmr read from share preference is: " + strlastfmr);
        return strlastfmr;
    }

    /**
     * apply updates the in-memory preferences at once, so readers in this process see the value
     * immediately while the disk write finishes later.
     */
    public void setPreferenceFor(String key, String value) {
        SharedPreferences sp = mContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * The category mark is itself the preference key; an absent key yields an empty string.
     */
    public String getMaxidInPreferenceFor(String catemark) {
        SharedPreferences preferences = mContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        String maxId = preferences.getString(catemark, "");
        Log.v(TAG, "The data read from share preference is: " + maxId + "(" + catemark + ")");
        return maxId;
    }

    /**
     * Runs the activity's synchronous base-info update off the main thread, then rereads mBaseurl
     * from preferences on the main thread in onPostExecute.
     */
    private class UpdateBaseinfoAndUpdateBaseurl extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // With no activity reference the update is skipped, but onPostExecute still rereads
            // the stored base URL.
            if (mMainCaller == null) return null;
            mMainCaller.updateBaseInfoSync();
            return null;
        }
        @Override
        protected void onPostExecute(Void unused) {
            mBaseurl = getBaseurlFromPreference();
            Log.v(TAG, "onPostExecute excuted!");
        }
    }

    /**
     * True only when an active network exists and reports connected; getActivity() must be
     * non-null.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return (info != null && info.isConnected());
    }
}
