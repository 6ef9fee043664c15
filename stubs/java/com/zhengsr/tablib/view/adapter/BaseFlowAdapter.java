// Stand-in for the zhengsr tablib library, written for this app: what the tab and label adapters share.
package com.zhengsr.tablib.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public abstract class BaseFlowAdapter<T> {

    private final int mLayoutId;
    private final List<T> mDatas;

    public BaseFlowAdapter(int layoutId, List<T> data) {
        mLayoutId = layoutId;
        mDatas = data;
    }

    public abstract void bindView(View v, T bean, int position);

    public void onItemClick(View v, T bean, int position) {
    }

    public void setText(View v, int id, String text) {
        ((TextView) v.findViewById(id)).setText(text);
    }

    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    /** Inflates and binds the item at position; a click on it goes to onItemClick. */
    public View createView(ViewGroup parent, final int position) {
        View v = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        bindView(v, mDatas.get(position), position);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick(view, mDatas.get(position), position);
            }
        });
        return v;
    }
}
