// Stand-in for the zhengsr tablib library, written for this app: a horizontally scrolling row of
// tabs that follows a ViewPager and colours the selected tab's text.
package com.zhengsr.tablib.view.flow;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhengsr.tablib.view.adapter.TabFlowAdapter;

public class TabFlowLayout extends HorizontalScrollView {

    private final LinearLayout mTabs;
    private TabFlowAdapter<?> mAdapter;
    private ViewPager mViewPager;
    private int mTextId;
    private int mSelectedColor;
    private int mUnSelectedColor;

    public TabFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabs = new LinearLayout(context);
        mTabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public TabFlowLayout setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // Only onPageSelected is followed, so the tab text colour changes once the page settles
        // and nothing moves while the page is dragged. The library's TabFlowLayout instead draws
        // an indicator that slides with the ViewPager's scroll.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        if (mAdapter != null) {
            mAdapter.setViewPager(viewPager);
        }
        return this;
    }

    public TabFlowLayout setTextId(int textId) {
        mTextId = textId;
        return this;
    }

    public TabFlowLayout setSelectedColor(int color) {
        mSelectedColor = color;
        return this;
    }

    public TabFlowLayout setUnSelectedColor(int color) {
        mUnSelectedColor = color;
        return this;
    }

    public void setAdapter(TabFlowAdapter<?> adapter) {
        mAdapter = adapter;
        adapter.setViewPager(mViewPager);
        mTabs.removeAllViews();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            mTabs.addView(adapter.createView(mTabs, i));
        }
        selectTab(mViewPager != null ? mViewPager.getCurrentItem() : 0);
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            View text = mTabs.getChildAt(i).findViewById(mTextId);
            if (text instanceof TextView) {
                ((TextView) text).setTextColor(i == position ? mSelectedColor : mUnSelectedColor);
            }
        }
        View tab = mTabs.getChildAt(position);
        if (tab != null) {
            // Centres the selected tab as far as the row can scroll.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }
}
