/*
 * Binds a list of DealItem objects to list rows, using each item's own type number to choose one
 * of six row layouts. getView inflates a layout only when no recycled row is passed in, and stores
 * the looked-up views in a ViewHolder kept as the row's tag. It then fills the row by type:
 * update-tip and title-only rows get just a title (and, for title-only, an icon), and the
 * info-head row gets date, greeting and three titled areas whose links open through
 * BaseinfoManager against the base url. Every other type gets a full deal card. The caller number
 * set by setCurrentCaller is read on each bind, so a change only affects rows bound after it.
 */
package com.beldevel.beldevel.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldevel.beldevel.R;
import com.beldevel.beldevel.models.BaseinfoManager;
import com.beldevel.beldevel.models.ColorUtils;
import com.beldevel.beldevel.models.DealItem;
import com.beldevel.beldevel.models.RoundedCornersTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DealItemAdapterWithParaTitle extends ArrayAdapter<DealItem> {

    private Context mContext;
    private int mResource;
    /**
     * Kept by reference and also handed to the superclass; getCount, getItem and getView all read
     * this list, so it and the superclass's view of the data are the same object.
     */
    private List<DealItem> mDealItemList;
    /**
     * Base url passed to BaseinfoManager when an info-head link is clicked, alongside the link
     * itself.
     */
    private String mBaseurl;



    private int mCurrentCaller = 1; // caller 2 hides the sign label on each row
    public static final int TYPE_WITH_PARA_TITLE = 1;
    public static final int TYPE_INSIDE_PARA = 2;
    public static final int TYPE_ONLY_TITLE = 3;
    public static final int TYPE_UPDATE_TIP = 4;
    public static final int TYPE_INFOHEAD = 5;
    public static final int TYPE_DEFAULT = 0;


    public DealItemAdapterWithParaTitle(Context context, int resource, List<DealItem> dealItemList, String url) {
        super(context, resource, dealItemList);
        mContext = context;
        mResource = resource;
        mDealItemList = dealItemList;
        mBaseurl = url;
    }

    public void setCurrentCaller(int type) {
        mCurrentCaller = type;
    }

    /**
     * The item's type picks the view type, so ListView only hands back recycled rows of the same
     * layout; each type must lie in 0 to 5 to stay below getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        return mDealItemList.get(position).getItemType();
    }

    /**
     * Six covers the values 0 through 5 used by the TYPE_ constants.
     */
    @Override
    public int getViewTypeCount() {
        return 6;
    }

    @Override
    public int getCount() {
        return mDealItemList.size();
    }

    @Override
    public DealItem getItem(int position) {
        return mDealItemList.get(position);
    }

    /**
     * Every row reports id 0, so ids cannot tell items apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Caches the child views of one row so rebinding skips findViewById; only the fields matching
     * the row's type are filled, and the rest stay null.
     */
    private static class ViewHolder {
        ImageView thumbImageView;
        TextView dealTitleTextView;
        TextView extitleTextView;
        TextView infoTextView;
        TextView mallNameTextView;
        TextView secondTagTextView;
        TextView signTextView;
        TextView firstTagTextView;
        TextView paraTitleView;
        RelativeLayout aaArea;
        TextView dayTextView;
        TextView monthTextView;
        TextView aaTitleView;
        TextView aaContentView;
        TextView bbTitleView;
        TextView bbContentView;
        TextView ccTitleView;
        TextView ccContentView;

        RelativeLayout bbArea;
        RelativeLayout ccArea;
        TextView helloTextView;
        ImageView paraIcon;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ViewHolder holder;
        int rowType = getItemViewType(position);


        if (row == null) {

            if(rowType == TYPE_WITH_PARA_TITLE) {
                row = LayoutInflater.from(getContext()).inflate(R.layout.deal_item_with_para_title, null);
            }else if(rowType == TYPE_INSIDE_PARA) {
                row = LayoutInflater.from(getContext()).inflate(R.layout.deal_item_inside_para, null);
            }else if(rowType == TYPE_ONLY_TITLE) {
                row = LayoutInflater.from(getContext()).inflate(R.layout.deal_item_only_title, null);
            }else if(rowType == TYPE_UPDATE_TIP) {
                row = LayoutInflater.from(getContext()).inflate(R.layout.deal_item_update_tip, null);
            }else if(rowType == TYPE_INFOHEAD) {
                row = LayoutInflater.from(getContext()).inflate(R.layout.deal_item_infohead, null);
            }else {
                row = LayoutInflater.from(getContext()).inflate(R.layout.deal_item, null);
            }
            holder = new ViewHolder();

            // These three layouts carry no deal card, so their deal fields stay null; the binding
            // code below returns early for them before any deal field is used.
            if(rowType ==TYPE_ONLY_TITLE || rowType == TYPE_UPDATE_TIP || rowType == TYPE_INFOHEAD) {
                //do nothing
            }else{
                holder.thumbImageView = row.findViewById(R.id.thumbImageView);
                holder.dealTitleTextView = row.findViewById(R.id.dealTitleTextView);
                holder.extitleTextView = row.findViewById(R.id.extitleTextView);
                holder.infoTextView = row.findViewById(R.id.infoTextView);
                holder.mallNameTextView = row.findViewById(R.id.mallNameTextView);
                holder.signTextView = row.findViewById(R.id.signTextView);
                holder.firstTagTextView = row.findViewById(R.id.firstTagTextView);
                holder.secondTagTextView = row.findViewById(R.id.secondTagTextView);

            }

            // The para-title layout holds a full deal card plus a paragraph header, so it gets
            // both sets of views.
            if(rowType == TYPE_WITH_PARA_TITLE) {
                holder.paraTitleView = row.findViewById(R.id.paratitleview);
                holder.paraIcon = row.findViewById(R.id.paraicon);
            }
            if(rowType == TYPE_ONLY_TITLE) {
                holder.paraTitleView = row.findViewById(R.id.paratitleview);
                holder.paraIcon = row.findViewById(R.id.paraicon);
            }
            if(rowType == TYPE_UPDATE_TIP) {
                holder.paraTitleView = row.findViewById(R.id.paratitleview);
            }

            if(rowType == TYPE_INFOHEAD) {

                holder.dayTextView = row.findViewById(R.id.dayStr);
                holder.monthTextView = row.findViewById(R.id.monthStr);
                holder.helloTextView = row.findViewById(R.id.helloText);

                holder.aaTitleView = row.findViewById(R.id.aaTitle);
                holder.aaContentView = row.findViewById(R.id.aaContent);
                holder.aaArea = row.findViewById(R.id.aaarea);

                holder.bbTitleView = row.findViewById(R.id.bbTitle);
                holder.bbContentView = row.findViewById(R.id.bbContent);
                holder.bbArea = row.findViewById(R.id.bbarea);

                holder.ccTitleView = row.findViewById(R.id.ccTitle);
                holder.ccContentView = row.findViewById(R.id.ccContent);
                holder.ccArea = row.findViewById(R.id.ccarea);
            }

            // Safe to reuse on recycle because ListView only passes back a convertView of the same
            // view type, whose holder has the same fields filled.
            row.setTag(holder);
        }

        else {
            holder = (ViewHolder) row.getTag();
        }

        final DealItem dealItem = mDealItemList.get(position);

        // Each non-card type returns as soon as its own views are filled, so the deal-card code
        // below only runs for para-title, inside-para and default rows.
        if(rowType == TYPE_UPDATE_TIP) {
            // Concatenating with "" turns a null title into the text "null" rather than throwing.
            holder.paraTitleView.setText("" + dealItem.getDealTitle());
            return row;
        }else if(rowType == TYPE_ONLY_TITLE) {
            holder.paraTitleView.setText("" + dealItem.getDealTitle());

            // Picasso is only given a non-empty icon path; loading null instead clears the icon a
            // recycled row may still show and cancels a load still pending for it.
            if(dealItem.getParaIcon() != null && !dealItem.getParaIcon().isEmpty()) {
                Picasso.with(mContext).load(dealItem.getParaIcon()).into(holder.paraIcon);
            }else {
                Picasso.with(mContext).load((String) null).into(holder.paraIcon);
            }
            return row;
        }else if(rowType == TYPE_INFOHEAD) {
            // Info-head items must carry a non-null InfoHead, since every line in this branch
            // dereferences it.
            holder.dayTextView.setText("" + dealItem.getInfoHead().getDay());
            holder.monthTextView.setText("" + dealItem.getInfoHead().getMonth());

            holder.aaTitleView.setText("" + dealItem.getInfoHead().getAatitle());
            holder.aaContentView.setText("" + dealItem.getInfoHead().getAacontent());
            holder.bbTitleView.setText("" + dealItem.getInfoHead().getBbtitle());
            holder.bbContentView.setText("" + dealItem.getInfoHead().getBbcontent());
            holder.ccTitleView.setText("" + dealItem.getInfoHead().getCctitle());
            holder.ccContentView.setText("" + dealItem.getInfoHead().getCccontent());
            holder.helloTextView.setText("" + dealItem.getInfoHead().getHelloword());

            // A link counts only when it contains "http"; otherwise the greeting is reset to the
            // layout's plain look with no click handler, as the row may be recycled.
            if(dealItem.getInfoHead().getHellolink() != null && dealItem.getInfoHead().getHellolink().contains("http")) {
                holder.helloTextView.setBackgroundResource(R.drawable.shape_infohead_link);
                final int paddingDp = 10;
                final float density = mContext.getResources().getDisplayMetrics().density;
                // Converts 10 dp to pixels with rounding: at density 2.0 that is 10 * 2 + 0.5 =
                // 20.5, cast to 20 px; at density 1.5 it gives 15. The right padding of 4 is used
                // as raw pixels with no conversion.
                final int paddingPixel = (int)(paddingDp * density + 0.5f);
                int paddingRight = 4;
                holder.helloTextView.setPadding(paddingPixel,0,paddingRight,0);
                holder.helloTextView.setTextColor(0xFF5DB95B);

                // The listener captures the final dealItem and reads the link when clicked; a null
                // intent from BaseinfoManager means the click does nothing.
                holder.helloTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.v("asd", "helloTextView Clicked!" + dealItem.getInfoHead().getHelloword());
                        Intent intent = BaseinfoManager.extractLocalOpenIntentFromUrl(dealItem.getInfoHead().getHellolink(),mBaseurl,mContext);
                        if(intent != null) {
                            mContext.startActivity(intent);
                        }
                    }
                });
            }else {
                holder.helloTextView.setBackground(null);
                holder.helloTextView.setPadding(0,0,0,0);
                holder.helloTextView.setTextColor(mContext.getResources().getColor(R.color.textMain));
                holder.helloTextView.setOnClickListener(null);
                holder.helloTextView.setClickable(false);
            }

            // Same rule as the greeting: only a link containing "http" makes the area clickable;
            // otherwise any handler left from a recycled row is removed.
            if(dealItem.getInfoHead().getAalink() != null && dealItem.getInfoHead().getAalink().contains("http")) {
                holder.aaArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.v("asd", "aaArea Clicked!");
                        Intent intent = BaseinfoManager.extractLocalOpenIntentFromUrl(dealItem.getInfoHead().getAalink(),mBaseurl,mContext);
                        if(intent != null) {
                            mContext.startActivity(intent);
                        }
                    }
                });
            }else {
                holder.aaArea.setOnClickListener(null);
                holder.aaArea.setClickable(false);
            }

            // Same pattern as the aa area: a link containing "http" attaches a click handler, and
            // anything else clears it.
            if(dealItem.getInfoHead().getBblink() != null && dealItem.getInfoHead().getBblink().contains("http")) {
                holder.bbArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.v("asd", "bbArea Clicked!");
                        Intent intent = BaseinfoManager.extractLocalOpenIntentFromUrl(dealItem.getInfoHead().getBblink(),mBaseurl,mContext);
                        if(intent != null) {
                            mContext.startActivity(intent);
                        }
                    }
                });
            }else {
                holder.bbArea.setOnClickListener(null);
                holder.bbArea.setClickable(false);
            }

            // Same pattern for the cc area.
            if(dealItem.getInfoHead().getCclink() != null && dealItem.getInfoHead().getCclink().contains("http")) {
                holder.ccArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.v("asd", "ccArea Clicked!");
                        Intent intent = BaseinfoManager.extractLocalOpenIntentFromUrl(dealItem.getInfoHead().getCclink(),mBaseurl,mContext);
                        if(intent != null) {
                            mContext.startActivity(intent);
                        }
                    }
                });
            }else {
                holder.ccArea.setOnClickListener(null);
                holder.ccArea.setClickable(false);
            }


            return row;
        }


        // The thumbnail is reloaded on every bind with rounded corners, replacing whatever image a
        // recycled row held.
        Picasso.with(mContext).load(dealItem.getThumbImage()).transform(new RoundedCornersTransform()).into(holder.thumbImageView);




        // Builds the info line from publish time and source site, with null treated as empty. For
        // example, "10:20" and "SiteA" give "10:20 - SiteA", "10:20" alone gives "10:20", "SiteA"
        // alone gives "SiteA", and both empty give "".
        String pubTime = dealItem.getPubTime();
        String fromSite = dealItem.getFromSite();

        if(pubTime == null) {
            pubTime = "";
        }
        if(fromSite == null) {
            fromSite = "";
        }


        if(!pubTime.isEmpty() && !fromSite.isEmpty()) {
            pubTime =  pubTime + " - " + fromSite;
        }else if((!pubTime.isEmpty() && fromSite.isEmpty()) || (pubTime.isEmpty() && !fromSite.isEmpty())) {

            if(!pubTime.isEmpty()) {
                pubTime = pubTime;
            }else {
                pubTime = fromSite;
            }

        }else {
            pubTime = "";
        }



        String dealTitle = "" + dealItem.getDealTitle();

        holder.dealTitleTextView.setText(dealTitle);
        holder.extitleTextView.setText("" + dealItem.getExtitle());
        holder.infoTextView.setText(pubTime);
        holder.mallNameTextView.setText("" + dealItem.getMallName());




        // Text colors are set on every bind so a recycled row does not keep the read color. This
        // must run before the isRead check below, which overrides the title color.
        int extitleColor = 0xFF5DB95B;
        holder.extitleTextView.setTextColor(extitleColor);
        int titleColor = 0xFF606060;
        holder.dealTitleTextView.setTextColor(titleColor);


        // Only para-title rows carry the paragraph header; as with title-only rows, an empty or
        // null icon path loads null to clear the icon.
        if(rowType == TYPE_WITH_PARA_TITLE) {
            holder.paraTitleView.setText("" + dealItem.getParatitle());
            if(dealItem.getParaIcon() != null && !dealItem.getParaIcon().isEmpty()) {
                Picasso.with(mContext).load(dealItem.getParaIcon()).into(holder.paraIcon);
            }else {
                Picasso.with(mContext).load((String) null).into(holder.paraIcon);
            }
        }

        // Read items get a lighter title color, applied after the default so it wins.
        if(dealItem.isRead()) {
            int readColor = 0xFFAAAAAA;
            holder.dealTitleTextView.setTextColor(readColor);
        }






        {
            // Each tag is shown only when its text is non-empty, with null counting as empty. A
            // hidden tag uses INVISIBLE, so it keeps its space in the layout.
            String firsttag = dealItem.getFirstTag();
            if (firsttag == null) firsttag = "";

            if (!firsttag.isEmpty()) {
                holder.firstTagTextView.setVisibility(View.VISIBLE);
                holder.firstTagTextView.setText(firsttag);

                // ColorUtils turns the item's tag color into a background and text color pair. A
                // fresh rounded drawable is built on each bind with a 3 dp radius, for example 6
                // px at density 2.0.
                ColorUtils.ColorPair colorPair = ColorUtils.parseTagColor(dealItem.getFirstTagColor());

                GradientDrawable shape = new GradientDrawable();
                shape.setCornerRadius(3 * getContext().getResources().getDisplayMetrics().density);
                shape.setColor(colorPair.backgroundColor);
                holder.firstTagTextView.setBackground(shape);
                holder.firstTagTextView.setTextColor(colorPair.textColor);


            } else {
                holder.firstTagTextView.setVisibility(View.INVISIBLE);
            }
        }
        {
            // Same rules as the first tag, using the second tag's text and color.
            String secondtag = dealItem.getSecondTag();
            if (secondtag == null) secondtag = "";

            if (!secondtag.isEmpty()) {
                holder.secondTagTextView.setVisibility(View.VISIBLE);
                holder.secondTagTextView.setText(secondtag);

                ColorUtils.ColorPair colorPair = ColorUtils.parseTagColor(dealItem.getSecondTagColor());

                GradientDrawable shape = new GradientDrawable();
                shape.setCornerRadius(3 * getContext().getResources().getDisplayMetrics().density);
                shape.setColor(colorPair.backgroundColor);
                holder.secondTagTextView.setBackground(shape);
                holder.secondTagTextView.setTextColor(colorPair.textColor);


            } else {
                holder.secondTagTextView.setVisibility(View.INVISIBLE);
            }
        }


        if(mCurrentCaller == 2){
            holder.signTextView.setVisibility(View.INVISIBLE);
        } else {
            // A null feature value counts as empty, so it falls through to hiding the label.
            String dealFeature = dealItem.getDealFeature();
            if (dealFeature == null) dealFeature = "";

            // "1" shows the label with the layout's sign text; a value containing "No" shows
            // that value itself; anything else hides it.
            if (dealFeature.equals("1")) {
                holder.signTextView.setVisibility(View.VISIBLE);
                holder.signTextView.setText(R.string.deal_sign);

            } else if (dealFeature.contains("No")) {
                holder.signTextView.setVisibility(View.VISIBLE);
                holder.signTextView.setText(dealFeature);
            } else {
                holder.signTextView.setVisibility(View.INVISIBLE);
            }
        }


        return row;
    }
}
