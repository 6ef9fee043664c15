/*
 * Shows a list of SavedItem objects, one row per item, using the layout resource given to the
 * constructor. Rows are inflated only when ListView passes no recycled view, and the looked-up
 * views are kept in a ViewHolder stored as the row's tag. Each bind reloads the thumbnail through
 * Picasso and sets the title, extitle and full-info text. The full-info text goes into the
 * mall-name view.
 */
package com.beldevel.beldevel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldevel.beldevel.R;
import com.beldevel.beldevel.models.SavedItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The list passed in is kept by reference and also given to the superclass, so getCount and
 * getView read the same data.
 */
public class ReadHisAdapter extends ArrayAdapter<SavedItem>{


    private Context mContext;
    private int mResource;
    private List<SavedItem> mReadList;

    public ReadHisAdapter(Context context, int resource, ArrayList<SavedItem> readList) {
        super(context, resource, readList);
        mContext = context;
        mResource = resource;
        mReadList = readList;
    }



    @Override
    public int getCount() {
        return mReadList.size();
    }

    @Override
    public SavedItem getItem(int position) {
        return mReadList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private static class ViewHolder {
        ImageView thumbImageView;
        TextView dealTitleTextView;
        TextView extitleTextView;
        TextView mallNameTextView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ViewHolder holder;

        if(row == null) {
            // The inflated layout must contain all four view ids looked up below, or the holder
            // fields are null when binding.
            row = LayoutInflater.from(mContext).inflate(mResource, null);
            holder = new ViewHolder();

            holder.thumbImageView = row.findViewById(R.id.thumbImageView);
            holder.dealTitleTextView = row.findViewById(R.id.dealTitleTextView);
            holder.extitleTextView = row.findViewById(R.id.extitleTextView);
            holder.mallNameTextView = row.findViewById(R.id.mallNameTextView);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        SavedItem dlitem = mReadList.get(position);

        Picasso.with(mContext).load(dlitem.getThumbImage()).into(holder.thumbImageView);

        // Concatenating with "" shows a null value as the text "null" instead of throwing.
        String dealTitle = "" + dlitem.getDealTitle();
        String mall_info = "" + dlitem.getFullInfo();
        String extitle = "" + dlitem.getExtitle();


        holder.dealTitleTextView.setText(dealTitle);
        holder.extitleTextView.setText(extitle);
        holder.mallNameTextView.setText(mall_info);

        return row;

    }
}
