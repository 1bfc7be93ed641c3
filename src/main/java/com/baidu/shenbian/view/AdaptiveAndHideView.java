/*
 * Lays out short text labels in rows that wrap at a given width, keeping the first row always on
 * screen and putting every later row into a vertical group that starts hidden and can be shown or
 * toggled. addTextView measures each label, then either adds it to the current row or opens a new
 * row inside the hidden group, and records it in a list readable by index. setScreenWidth must be
 * called before labels are added, and initView resets everything before a refill.
 */
package com.baidu.shenbian.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AdaptiveAndHideView extends LinearLayout {

	private TextView mTextView;
	/**
	 * Every label added, in insertion order, including those in hidden rows; getTextViewByIndex
	 * reads from it.
	 */
	private ArrayList<TextView> al;

	private LinearLayout ll;
	/**
	 * Holds the second and later rows; it is attached to this view only when the first wrap
	 * happens.
	 */
	private LinearLayout vg;
	private Context mContext;
	private static int MARGIN = 17;
	private static int MARGIN_TOP = 0;

	private int screenWidth = 0;
	private int mLlWidth = 0;
	/**
	 * At the width check it equals the number of labels in the current row, counting the new one.
	 */
	private int count = 1;
	private boolean isWrap = false;

	public AdaptiveAndHideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		al=new ArrayList<TextView>();
		ll = new LinearLayout(mContext);
		vg = new LinearLayout(mContext);
		vg.setOrientation(VERTICAL);
		setOrientation(VERTICAL);
		ll.setOrientation(HORIZONTAL);
		ll.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		this.addView(ll);
	}

	/**
	 * Discards the rows, label list and counters and builds a new empty first row; call it before
	 * refilling with addTextView.
	 */
	public void initView() {
		al=new ArrayList<TextView>();
		this.removeView(ll);
		this.removeView(vg);
		ll = new LinearLayout(mContext);
		vg = new LinearLayout(mContext);
		isWrap =false;
		mLlWidth = 0;
		count = 1;
		vg.setOrientation(VERTICAL);
		setOrientation(VERTICAL);
		ll.setOrientation(HORIZONTAL);
		ll.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// The previous first row and hidden group are detached above; removeView here only acts
		// if this exact ll is already a child.
		this.removeView(ll);
		this.addView(ll);
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public void addTextView(String string) {

		mTextView = new TextView(mContext);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, MARGIN_TOP, MARGIN, 0);
		mTextView.setLayoutParams(lp);
		mTextView.setPadding(MARGIN, 0, MARGIN, 0);
		mTextView.setGravity(Gravity.CENTER);
		mTextView.setSingleLine();
		mTextView.setText(string);

		TextPaint paint = mTextView.getPaint();
		int len = (int) paint.measureText(string);

		mLlWidth +=  len;
		
		// Each label has MARGIN padding on both sides and a MARGIN right margin, with 30 pixels
		// spare; e.g. count 2, texts totalling 450, screenWidth 480: 450+68+51=569 > 450, so the
		// label starts a new row.
		int paddingWidth=count*2*MARGIN;
		int marginWidth=(count+1)*MARGIN;
		if (mLlWidth +paddingWidth+marginWidth> screenWidth - 30) {
			ll = new LinearLayout(mContext);
			ll.setOrientation(HORIZONTAL);
			ll.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			ll.addView(mTextView);
			vg.addView(ll);
			// Every wrap hides the group again, so adding labels collapses it even if it had been
			// shown.
			vg.setVisibility(View.GONE);
			// Removing and then re-adding keeps vg attached once and as the last child, below the
			// first row.
			this.removeView(vg);
			this.addView(vg);
			count = 1;
			// The new row holds only this label, so the running width restarts at len; count
			// becomes 2 after the increment below.
			mLlWidth = len;
			isWrap = true;
		} else {
			ll.addView(mTextView);
		}
		al.add(mTextView);
		count++;
	}

	public void ClearHidingView()
	{
		vg.removeAllViews();
	}
	
	public TextView getTextViewByIndex(int index)
	{
		int size = al.size();
		
		// Indices past the end give null; a negative index goes to ArrayList.get, which throws.
		if(index>size-1)
		return null;
		
		return al.get(index);
	}
	
	public void removeAllTextView()
	{
		// Only the index list is emptied; the label views stay in their rows.
		al.clear();
	}

	public boolean isWrap()
	{
		return isWrap;
	}
	
    //vg是否可见
	public void setExVisiable(boolean flag)
	{
		if(flag)
		{
			vg.setVisibility(View.VISIBLE);
		}
		else
		{
			vg.setVisibility(View.GONE);
		}
	}
	//根据当前vg的状态调整
	public void setExVisiable()
	{
		// isShown is also false when vg is unattached or an ancestor is hidden, and in those cases
		// vg is made visible.
		if(vg.isShown())
		{
			vg.setVisibility(View.GONE);
		}
		else
		{
		vg.setVisibility(View.VISIBLE);
		}
	}
}
