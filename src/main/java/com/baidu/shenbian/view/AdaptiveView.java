/*
 * Arranges text labels in horizontal rows stacked vertically, moving a label to a fresh row when
 * the row's measured text plus margins would pass the screen width less 30 pixels. Labels get no
 * top margin, and each may carry a tag and a click listener. The background flag, the text style
 * and the screen width are read only while a label is created, so they must be set before
 * addTextView is called. The one-argument addTextView passes no tag or listener.
 */
package com.baidu.shenbian.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.shenbian.R;
import com.baidu.shenbian.util.Util;

public class AdaptiveView extends LinearLayout {
    
    private TextView mTextView;
    
    /**
     * The row that receives the next label; only the newest row is tracked.
     */
    private LinearLayout mLinearLayout;
    private Context mContext;
    private static int MARGIN = 17;
    private static int MARGIN_TOP = 0;
    
    private int screenWidth = 0;
    private int mLlWidth = 0;
    private int count = 1;
    private int mStyle = -1;
    /**
     * When set, new labels use the tab drawable with blue text; otherwise they get grey text and
     * no background.
     */
    private boolean mHasBackgroud;
    
    public AdaptiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        mLinearLayout = new LinearLayout(mContext);
        setOrientation(VERTICAL);
        mLinearLayout.setOrientation(HORIZONTAL);
        mLinearLayout.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        this.addView(mLinearLayout);
    }
    
    public void setBackgroud(boolean bo) {
        this.mHasBackgroud = bo;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }
    
    public void addTextView(String string, Object tag, View.OnClickListener onClickListener) {
        // Strings that Util.isEmpty flags become an empty string, which measures as zero width.
        if(Util.isEmpty(string)) {
            string = "";
        }
        mTextView = new TextView(mContext);
        if(tag != null) {
            mTextView.setTag(tag);
        }
        if(onClickListener != null) {
            mTextView.setOnClickListener(onClickListener);
        }
        LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, MARGIN_TOP, MARGIN, 0);
        mTextView.setLayoutParams(lp);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setSingleLine();
        if(mHasBackgroud) {
            mTextView.setBackgroundResource(R.drawable.tab);
            mTextView.setTextColor(getResources().getColor(R.color.text_color_blue1));
        } else {            
            mTextView.setTextColor(getResources().getColor(R.color.text_color_7c7c7c));
        }
        // Applied after the colors, so a style with its own text color wins; it runs before
        // measuring, so the style's text size counts toward the wrap check.
        if(mStyle != -1) {
            mTextView.setTextAppearance(mContext, mStyle);
        }
        mTextView.setText(string);

        TextPaint paint = mTextView.getPaint();
        int len = (int) paint.measureText(string);
        mLlWidth +=  len;
        int marginWidth = (count + 1) * MARGIN;
        // Wrap check: accumulated text width plus (count+1) margins against screenWidth minus 30.
        // E.g. count 3, widths totalling 500: 500+68=568, so a screenWidth of 560 forces a new
        // row. A row taken off by removeAllViews (callers clear the view before refilling it) is
        // replaced by a new one as well.
        if (mLinearLayout.getParent() != this || mLlWidth + marginWidth > screenWidth - 30) {
            mLinearLayout = new LinearLayout(mContext);
            mLinearLayout.setOrientation(HORIZONTAL);
            mLinearLayout.setLayoutParams(new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            this.addView(mLinearLayout);
            mLinearLayout.addView(mTextView);
            count = 1;
            // Width restarts with only this label in the new row.
            mLlWidth = len;
        } else {
            mLinearLayout.addView(mTextView);
        }
        // After this, count is one more than the number of labels in the current row, which is
        // what the margin term assumes.
        count++;
    }
    
    public void addTextView(String string) {
        addTextView(string, null, null);
    }
    
    public void setTextViewStyle(int style) {
        this.mStyle = style;
    }
}
