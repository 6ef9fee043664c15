/*
 * Shows a horizontally paged set of category pages, one HomeFragment per menu item, with a
 * scrolling tab strip above the pager and a fold-out label panel that lists the same categories.
 * onCreateView builds the fixed menu in initPagerData, creates one page per item with its request
 * parameters, and hands the pager, the tab strip and the label panel the same title list, so a
 * position means the same item in all three. Tab taps, label taps and swipes all end in a pager
 * page change, and mCurrentFilterPosition tracks the chosen page so the label panel can highlight
 * it. The panel starts folded and folds again on any scroll state change and after a label is
 * picked.
 */
package com.beldevel.beldevel.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.beldevel.beldevel.R;
import com.beldevel.beldevel.models.CategoryMenuItem;
import com.umeng.analytics.MobclickAgent;
import com.zhengsr.tablib.view.adapter.LabelFlowAdapter;
import com.zhengsr.tablib.view.adapter.TabFlowAdapter;
import com.zhengsr.tablib.view.flow.LabelFlowLayout;
import com.zhengsr.tablib.view.flow.TabFlowLayout;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PagerFragment extends Fragment{

    public View mSavedView;
    /**
     * Filled index for index with mMenuItems; CusAdapter may replace an entry with the fragment
     * the fragment manager hands back.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private List<String> mTitle = new ArrayList<>();
    private ViewPager mViewPager;
    private Context mContext;
    List<CategoryMenuItem> mMenuItems;
    /**
     * Index of the last selected page or label, starting at 0; the label panel's bindView compares
     * each position against it to choose the highlight colors.
     */
    private int mCurrentFilterPosition;

    public ImageButton mMoreButton;
    private LabelFlowLayout mLabelFlowLayout;
    private LabelFlowAdapter mLabelFlowAdapter;
    /**
     * Changed only by showLabelFlow and hideLableFlow; the more button toggles on it.
     */
    public boolean mIsLableFlowOpen;
    public MainActivity mMainCaller;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSavedView = inflater.inflate(R.layout.fragment_pager, container, false);

        // initPagerData builds a new mMenuItems on each call, so the menu is always the fixed list
        // defined there.
        initPagerData();
        mViewPager = mSavedView.findViewById(R.id.viewpager);

        // Items are appended in menu order, so position i in the pager, the tab strip and the
        // label panel always refers to mMenuItems.get(i). The lists are refilled each time the
        // view is created again on this instance.
        mFragments.clear();
        mTitle.clear();
        for(CategoryMenuItem menuItem : mMenuItems) {
            mFragments.add(createCatedFragment(menuItem));
            mTitle.add(menuItem.mDisplayName);
        }

        //为适配器设置数据源
        mViewPager.setAdapter(new CusAdapter(getChildFragmentManager()));
        //设置缓存
        mViewPager.setOffscreenPageLimit(1);

        TabFlowLayout tflayout = mSavedView.findViewById(R.id.rectflow2);
        // The tab strip follows the pager; the selected tab text is white and the others use the
        // unselect color.
        tflayout.setViewPager(mViewPager)
        .setTextId(R.id.item_text)
        .setSelectedColor(Color.WHITE)
        .setUnSelectedColor(getResources().getColor(R.color.unselect));


        tflayout.setAdapter(new TabFlowAdapter<String>(R.layout.item_color_msg,mTitle) {
            @Override
            public void bindView(View v, String bean, int position) {
                setText(v, R.id.item_text, bean);
            }

            @Override
            public void onItemClick(View v, String bean, int position) {
                super.onItemClick(v, bean, position);
                // Moving the pager here fires onPageSelected below when the page changes, which
                // updates the highlight index and logs the event.
                mViewPager.setCurrentItem(position);
            }
        });

        //翻页时记录统计事件，滑动时收起标签面板
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPix) {
            }

            @Override
            public void onPageSelected(int position) {
                // Updating the index here keeps the panel highlight right after swipes as well as
                // label taps; the panel repaints it only in showLabelFlow.
                mCurrentFilterPosition = position;

                HashMap<String, Object> paramsMap = new HashMap<>();

                // Records the index as a string, for example position 3 becomes "pos3", under the
                // changePager event sent through MobclickAgent.
                paramsMap.put("position", "pos" + position);
                MobclickAgent.onEventObject(mContext, "changePager", paramsMap);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any scroll state change, including the start of a drag, folds the label panel
                // away.
                hideLableFlow();
            }
        });

        mMoreButton = mSavedView.findViewById(R.id.morebutton);
        mMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsLableFlowOpen) {
                    hideLableFlow();
                }
                else {
                    showLabelFlow();
                }
            }
        });

        mLabelFlowLayout = mSavedView.findViewById(R.id.singleflow);
        //展开的标签面板的文字显示
        mLabelFlowAdapter = new LabelFlowAdapter<String>(R.layout.item_textview, mTitle) {
            @Override
            public void bindView(View v, String bean, int position) {
                //设置自营标签文字
                if (bean != null && bean.equals("自营")) {
                    bean = "京东自营";
                }
                // These two titles get longer wordings in the panel only; the tab strip binds the
                // raw title from mTitle.
                if (bean != null && bean.equals("旗舰")) {
                    bean = "只看旗舰";
                }
                setText(v, R.id.item_text, bean);

                GradientDrawable drawable = new GradientDrawable();
                // Each label gets its own rounded background with a 15 px corner radius, colored
                // from its menu item.
                drawable.setCornerRadius(15);
                // The selected entry uses its item's selected colors; for example with position 1
                // selected, that label gets white text on a 0xFFFF4444 background.
                if (position == mCurrentFilterPosition) {
                    setTextColor(v, R.id.item_text,mMenuItems.get(position).mSelectedTextColor);
                    // 当前选中项的颜色
                    drawable.setColor(mMenuItems.get(position).mSelectedBkColor);
                } else {
                    if(position < mMenuItems.size()) {
                        setTextColor(v, R.id.item_text, mMenuItems.get(position).mTextColor);
                        drawable.setColor(mMenuItems.get(position).mBkColor);
                    }
                }
                v.setBackground(drawable);
            }

            @Override
            public void onItemSelectState(View view, boolean selected) {
                super.onItemSelectState(view, selected);
            }

            @Override
            public void onItemClick(View v, String bean, int position) {
                super.onItemClick(v, bean, position);
                // Set before the jump so the panel's highlight already matches when it is next
                // shown.
                mCurrentFilterPosition = position;
                hideLableFlow();
                jumpToCertainPage(position);
            }
        };

        mLabelFlowLayout.setAdapter(mLabelFlowAdapter);

        hideLableFlow();

        return mSavedView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.v("asd", "I am being viewCreated.");
    }

    /**
     * Each page is retained across activity recreation and receives its item's request parameters
     * and the current mMainCaller, which must be set before onCreateView for the pages to get it.
     */
    private HomeFragment createCatedFragment(CategoryMenuItem menuItem) {
        HomeFragment homeFragment = new HomeFragment();
        homeFragment.setRetainInstance(true);
        homeFragment.mCateParam = menuItem.getRequestParams();
        homeFragment.mMainCaller = mMainCaller;
        return homeFragment;
    }

    /**
     * Needs onCreateView to have run, since mViewPager is assigned there.
     */
    public void jumpToCertainPage(int position) {
        mViewPager.setCurrentItem(position);
    }

    /**
     * Does nothing until onCreateView has set mViewPager; otherwise it selects page 0, scrolls
     * that page's list to the top and starts a refresh, each step only if that view exists.
     */
    public void jumpToFirstPageAndRefresh() {
        if (mViewPager == null) return;
        mViewPager.setCurrentItem(0);

        // Index 0 is always a HomeFragment because createCatedFragment built every entry, and
        // CusAdapter puts there the one the pager shows.
        HomeFragment homeFragment = (HomeFragment) mFragments.get(0);

        if (homeFragment == null) return;
        if (homeFragment.mListView != null) {
            homeFragment.mListView.smoothScrollToPosition(0);
        }
        if (homeFragment.mRefreshLayout != null) {
            homeFragment.mRefreshLayout.autoRefresh();
        }
    }

    public void showLabelFlow() {
        // Rebinding the labels first makes the highlight reflect mCurrentFilterPosition before the
        // panel becomes visible.
        mLabelFlowAdapter.notifyDataChanged();
        mLabelFlowLayout.setVisibility(View.VISIBLE);
        mMoreButton.setImageDrawable(getResources().getDrawable(R.drawable.toggleiconup));
        mIsLableFlowOpen = true;
    }

    public void hideLableFlow() {
        // GONE rather than INVISIBLE, so the folded panel takes no layout space.
        mLabelFlowLayout.setVisibility(View.GONE);
        mMoreButton.setImageDrawable(getResources().getDrawable(R.drawable.toggleicondown));
        mIsLableFlowOpen = false;
    }

    /**
     * URL-encodes str as UTF-8, so for example a space becomes "+" and non-ASCII characters become
     * percent escapes; on any exception str is returned unchanged.
     */
    public String encoder(String str) {
        String result = str;
        try {
            result = URLEncoder.encode(new String(result.getBytes(), StandardCharsets.UTF_8), "UTF-8");
            Log.v("asd", "After url encode: query is ["+result+"]");
        }
        catch (Exception e) {}
        return result;
    }

    /**
     * Order here sets the order of pages, tabs and labels; the first item sends empty request
     * parameters.
     */
    public void initPagerData() {
        String requestParams = "";
        mMenuItems = new ArrayList<>();
        // new CategoryMenuItem(menuID, mDisplayName, mRequestParams, mTextColor, mBkColor, mSelectedTextColor, mSelectedBkColor)
        mMenuItems.add(new CategoryMenuItem(3000, "实时", "", Color.BLACK, Color.WHITE, Color.WHITE, 0xFF5DB95B));

        requestParams = "parahots=1";
        mMenuItems.add(new CategoryMenuItem(3001, "热榜", requestParams, Color.BLACK, 0xFFFFF9F9, Color.WHITE, 0xFFFF4444));

        // Mall names go through encoder so their non-ASCII text is percent-encoded in the
        // parameter value.
        requestParams = "mall=" + encoder("京东商城");
        mMenuItems.add(new CategoryMenuItem(1000, "京东", requestParams, Color.BLACK, 0xFFF6FFF6, Color.WHITE, 0xFF5DB95B));

        requestParams = "tagm=2";
        mMenuItems.add(new CategoryMenuItem(1001, "自营", requestParams, Color.BLACK, 0xFFF6FFF6, Color.WHITE, 0xFF5DB95B));

        requestParams = "mall=" + encoder("天猫");
        mMenuItems.add(new CategoryMenuItem(1002, "天猫", requestParams, Color.BLACK, 0xFFF6FFF6, Color.WHITE, 0xFF5DB95B));

        requestParams = "tagm=4";
        mMenuItems.add(new CategoryMenuItem(1003, "旗舰", requestParams, Color.BLACK, 0xFFF6FFF6, Color.WHITE, 0xFF5DB95B));

        requestParams = "country=us";
        mMenuItems.add(new CategoryMenuItem(1004, "海淘", requestParams, Color.BLACK, 0xFFF6FFF6, Color.WHITE, 0xFF5DB95B));

        requestParams = "mall=" + encoder("拼多多");
        mMenuItems.add(new CategoryMenuItem(1005, "拼多多", requestParams, Color.BLACK, 0xFFF6FFF6, Color.WHITE, 0xFF5DB95B));

        requestParams = "mall=" + encoder("唯品会");
        mMenuItems.add(new CategoryMenuItem(1006, "唯品会", requestParams, Color.BLACK, 0xFFF6FFF6, Color.WHITE, 0xFF5DB95B));

        requestParams = "mall=" + encoder("亚马逊中国");
        mMenuItems.add(new CategoryMenuItem(1007, "亚马逊中国", requestParams, Color.BLACK, 0xFFF6FFF6, Color.WHITE, 0xFF5DB95B));

        requestParams = "cate=food";
        mMenuItems.add(new CategoryMenuItem(8000, "食品", requestParams, Color.BLACK, Color.WHITE, Color.WHITE, 0xFF5DB95B));

        requestParams = "cate=digital";
        mMenuItems.add(new CategoryMenuItem(8001, "数码", requestParams, Color.BLACK, Color.WHITE, Color.WHITE, 0xFF5DB95B));

        requestParams = "cate=electrical";
        mMenuItems.add(new CategoryMenuItem(8002, "家电", requestParams, Color.BLACK, Color.WHITE, Color.WHITE, 0xFF5DB95B));

        requestParams = "cate=daily";
        mMenuItems.add(new CategoryMenuItem(8003, "日用", requestParams, Color.BLACK, Color.WHITE, Color.WHITE, 0xFF5DB95B));

        requestParams = "cate=pcare";
        mMenuItems.add(new CategoryMenuItem(8004, "个护", requestParams, Color.BLACK, Color.WHITE, Color.WHITE, 0xFF5DB95B));

        requestParams = "cate=baby";
        mMenuItems.add(new CategoryMenuItem(8005, "母婴", requestParams, Color.BLACK, Color.WHITE, Color.WHITE, 0xFF5DB95B));

        requestParams = "cate=menswear";
        mMenuItems.add(new CategoryMenuItem(8006, "男装", requestParams, Color.BLACK, Color.WHITE, Color.WHITE, 0xFF5DB95B));

        requestParams = "cate=womenswear";
        mMenuItems.add(new CategoryMenuItem(8007, "女装", requestParams, Color.BLACK, Color.WHITE, Color.WHITE, 0xFF5DB95B));

        requestParams = "cate=shoes";
        mMenuItems.add(new CategoryMenuItem(8008, "鞋", requestParams, Color.BLACK, Color.WHITE, Color.WHITE, 0xFF5DB95B));

        requestParams = "cate=automobile";
        mMenuItems.add(new CategoryMenuItem(8009, "车品", requestParams, Color.BLACK, Color.WHITE, Color.WHITE, 0xFF5DB95B));

        requestParams = "cate=sport";
        mMenuItems.add(new CategoryMenuItem(8010, "运动户外", requestParams, Color.BLACK, Color.WHITE, Color.WHITE, 0xFF5DB95B));

        requestParams = "cate=makeup";
        mMenuItems.add(new CategoryMenuItem(8011, "美妆配饰", requestParams, Color.BLACK, Color.WHITE, Color.WHITE, 0xFF5DB95B));
    }

    class CusAdapter extends FragmentPagerAdapter {
        public CusAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Called by the fragment manager only when it holds no fragment for this position yet.
            return mFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The manager may hand back a page fragment it kept or restored instead of calling
            // getItem, so that one replaces the prebuilt entry.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // Equals the number of menu items, since onCreateView adds one fragment per item.
            return mFragments.size();
        }
    }

    /**
     * This and the lifecycle overrides below only log and pass through to the base class.
     */
    @Override
    public void onDestroy() {
        Log.v("asd", "I am being destroyed.");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        Log.v("asd", "I am being resumed.");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.v("asd", "I am being paused.");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.v("asd", "I am being stopped.");
        super.onStop();
    }

    @Override
    public void onDetach() {
        Log.v("asd", "I am being detached.");
        super.onDetach();
    }
}
