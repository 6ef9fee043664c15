/*
 * Shows a list of search words, one per row, each bound into the single text view of the
 * search_his_item layout. Rows are inflated only when no recycled view is passed, and the text
 * view is cached in a ViewHolder stored as the row's tag. The resource id given to the constructor
 * is stored and passed to the superclass, but getView always inflates search_his_item.
 */
package com.beldevel.beldevel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.beldevel.beldevel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Count, item and row text all come from the list passed to the constructor, which is kept by
 * reference.
 */
public class SearchHisAdapter extends ArrayAdapter<String> {

    private Context mContext;
    private int mResource;
    private List<String> mSearchList;

    public SearchHisAdapter(Context context, int resource, ArrayList<String> searchList) {
        super(context, resource,searchList);
        mContext = context;
        mResource = resource;
        mSearchList = searchList;
    }

    @Override
    public int getCount() {
        return mSearchList.size();
    }

    @Override
    public String getItem(int position) {
        return mSearchList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private static class ViewHolder {
        TextView searchHisWordTextview;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        if(row == null) {
            row = LayoutInflater.from(mContext).inflate(R.layout.search_his_item,null);
            holder = new ViewHolder();

            holder.searchHisWordTextview = row.findViewById(R.id.searchHisWordTextview);

            row.setTag(holder);
        }else{
            holder = (ViewHolder) row.getTag();
        }

        String word = mSearchList.get(position);
        // A null word is passed straight to setText.
        holder.searchHisWordTextview.setText(word);

        return row;
    }
}
