// Stand-in for the zhengsr tablib library, written for this app: the adapter of TabFlowLayout.
package com.zhengsr.tablib.view.adapter;

import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public abstract class TabFlowAdapter<T> extends BaseFlowAdapter<T> {

    private ViewPager mViewPager;

    public TabFlowAdapter(int layoutId, List<T> data) {
        super(layoutId, data);
    }

    /** By default a tab click pages the ViewPager that the layout follows. */
    @Override
    public void onItemClick(View v, T bean, int position) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(position);
        }
    }

    /** Called by TabFlowLayout. */
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
    }
}
