/*
 * A horizontally scrolling tab bar. setContent stores the labels, and inflate(index) rebuilds one
 * clickable TextView per label inside the scroll view and marks the chosen one with the selected
 * background and colour. A click sets every TextView child back to normal, highlights the clicked
 * one and then passes the view to the listener from setHscrollViewOnClick. Text colour, style
 * layout and scroll bar settings take effect only on the next inflate, or on the next click for
 * text colour, so they should be set before it.
 */
package com.baidu.shenbian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.shenbian.R;

import java.util.ArrayList;
import java.util.List;

public class HscrollView extends LinearLayout {
    private LayoutInflater mInflater;
    private LinearLayout mTabBarLayout;
    private HorizontalScrollView mHorizontalScrollView;

    private List<String> mList;

    private int textColor = 0;
    private int selectedColor = 0;

    private int textViewMarginLeft = 12;
    private int textViewMarginRight = 12;

    private int margTopOrBottom = 5;

    private boolean mHorizontalScrollBarEnabled = true;

    // layout id for format of textview
    private int textStyleRes = R.layout.h_scroll_view_layout_tv_item;

    public HscrollView(Context context, AttributeSet attr) {
        super(context, attr);

        mInflater = LayoutInflater.from(context);

        // The selected colour comes from resources and has no setter; setTextColor changes only
        // the normal colour.
        selectedColor = getResources().getColor(R.color.title_red);
        textColor = getResources().getColor(R.color.title_black);

        mInflater.inflate(R.layout.h_scroll_view_layout, this);
        mTabBarLayout = (LinearLayout) findViewById(R.id.hs_tab_bar);
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.hs_scroll_view);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextStyleRes(int res) {
        textStyleRes = res;
    }

    public void setClickAction(ArrayList<Object> alClick) {

    }

    private OnClickListener mOnTabClickListener;

    public void setHscrollViewOnClick(OnClickListener listener) {
        this.mOnTabClickListener = listener;
    }

    /**
     * A null list is ignored and the previous labels stay. The list is kept by reference, so later
     * changes show on the next inflate.
     */
    public void setContent(List<String> al) {

        if (al != null)
            mList = al;
    }

    /**
     * Stores the flag instead of applying it to this layout; inflate applies it to the inner
     * scroll view.
     */
    @Override
    public void setHorizontalScrollBarEnabled(boolean mHorizontalScrollBarEnabled) {
        this.mHorizontalScrollBarEnabled = mHorizontalScrollBarEnabled;
    }

    /**
     * Shared by every tab; it resets all tabs and then highlights the clicked one, so only one tab
     * looks selected.
     */
    private OnClickListener mClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int len = mTabBarLayout.getChildCount();

            // The clicked view must be a TextView, as every view added by inflate is.
            TextView tvv = (TextView) v;

            for (int i = 0; i < len; i++) {
                View myView = mTabBarLayout.getChildAt(i);

                // Children are picked by whether their toString text contains "TextView".
                if (myView.toString().contains("TextView")) {
                    TextView tv = (TextView) mTabBarLayout.getChildAt(i);
                    tv.setBackgroundResource(R.drawable.hscroll_selected_background_normal);
                    tv.setClickable(true);
                    tv.setOnClickListener(mClickListener);

                    tv.setTextColor(textColor);
                }
            }

            tvv.setBackgroundResource(R.drawable.hscroll_selected_background_selected);
            tvv.setTextColor(selectedColor);

            if (mOnTabClickListener != null) {
                mOnTabClickListener.onClick(v);
            }
        }
    };

    /**
     * With no content the method returns before clearing, so existing tabs stay. An index outside
     * 0..size-1, such as -1, leaves every tab unselected.
     */
    public void inflate(int indexSelected) {

        if (mList == null) {
            return;
        }

        if (mTabBarLayout != null)
            mTabBarLayout.removeAllViews();

        if (mHorizontalScrollView != null)
            mHorizontalScrollView.setHorizontalScrollBarEnabled(mHorizontalScrollBarEnabled);

        int len = mList.size();

        for (int i = 0; i < len; i++) {
            String contentInfo = mList.get(i);

            TextView tv = (TextView) mInflater.inflate(textStyleRes, null);
            tv.setBackgroundColor(0);

            if (i == indexSelected) {
                tv.setBackgroundResource(R.drawable.hscroll_selected_background_selected);

                tv.setTextColor(selectedColor);
            } else {
                tv.setBackgroundResource(R.drawable.hscroll_selected_background_normal);

                tv.setTextColor(textColor);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each tab gets 12 px of margin left and right and 5 px above and below.
            params.setMargins(textViewMarginLeft, margTopOrBottom, textViewMarginRight,
                    margTopOrBottom);

            tv.setText(contentInfo);
            tv.setClickable(true);
            tv.setOnClickListener(mClickListener);

            mTabBarLayout.addView(tv, params);

        }

    }
}
