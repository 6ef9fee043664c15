/*
 * Shows one large, centered white label whose text comes from the string newInstance stores under
 * ARGUMENT, building the TextView in code instead of inflating a layout.
 */
package com.beldevel.beldevel.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class CusFragment extends Fragment{
    public static final String ARGUMENT = "argument";
    private String mTitle ;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // argument 是newInstance时传进来的
        Bundle argument = getArguments();
        // getActivity supplies the context for the view, so this runs only while the fragment is
        // attached.
        TextView textView = new TextView(getActivity());
        if(argument != null) {
            textView.setText(argument.getString(ARGUMENT));
        }else {
            // Used when the fragment was created without arguments rather than through
            // newInstance.
            textView.setText("nothing here");
        }
        // The single-argument setTextSize uses scaled pixels, so the label follows the user's
        // font-size setting.
        textView.setTextSize(30);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        return textView;
    }

    // 通过Bundle传递要显示的内容
    public static CusFragment newInstance(String argument) {
        CusFragment fragment = new CusFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT, argument);
        // Putting the text in the arguments Bundle, not a field, lets the framework restore it
        // when it re-creates the fragment.
        fragment.setArguments(bundle);
        return fragment;
    }


}
