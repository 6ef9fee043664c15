// Stand-in for the zhengsr tablib library, written for this app: the adapter of LabelFlowLayout.
package com.zhengsr.tablib.view.adapter;

import android.view.View;
import android.widget.TextView;

import java.util.List;

public abstract class LabelFlowAdapter<T> extends BaseFlowAdapter<T> {

    private Runnable mOnDataChanged;

    public LabelFlowAdapter(int layoutId, List<T> data) {
        super(layoutId, data);
    }

    public void onItemSelectState(View view, boolean selected) {
    }

    public void setTextColor(View v, int id, int color) {
        ((TextView) v.findViewById(id)).setTextColor(color);
    }

    /** Makes the layout showing this adapter rebuild and re-bind every label. */
    public void notifyDataChanged() {
        if (mOnDataChanged != null) {
            mOnDataChanged.run();
        }
    }

    /** Called by LabelFlowLayout. */
    public void setOnDataChangedListener(Runnable listener) {
        mOnDataChanged = listener;
    }
}
