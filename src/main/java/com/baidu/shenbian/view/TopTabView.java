/*
 * A horizontal row of tab labels built from a string list, with separate left, middle and right
 * backgrounds, each a normal and pressed pair. The caller sets the strings with setData, may set
 * backgrounds and the current index, and then calls inflate. inflate builds the shared click
 * handler and one TextView per string, giving the current tab its pressed background. A click
 * resets every tab, marks the clicked one current, highlights it and passes the click to the
 * listener given through setOnClickListener.
 */
package com.baidu.shenbian.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.shenbian.R;

import java.util.ArrayList;
import java.util.List;

public class TopTabView extends LinearLayout {

	/**
	 * Every tab gets this same id, so tabs are told apart by position or identity, not by id.
	 */
	public static final int ITEM_ID = 1234567890;
	
	
	
	private int mTextColor = Color.WHITE;
	/**
	 * Both colours are white and have no setter, so the current tab differs from the others only
	 * by its background.
	 */
	private int mSelectedColor = Color.WHITE;
	private int mTextSize = 16;
	/**
	 * Each pair holds the normal background at index 0 and the current-tab background at index 1.
	 */
	private int[] mLeftBg = new int[]{R.drawable.top_button_left_bg_normal,R.drawable.top_button_left_bg_press};
	private int[] mRightBg = new int[]{R.drawable.top_button_right_bg_normal,R.drawable.top_button_right_bg_press};
	private int[] mMiddleBg = new int[]{R.drawable.top_button_middle_bg_normal,R.drawable.top_button_middle_bg_press};
	private OnClickListener mBaseOnClickListener; 
	private OnClickListener mUserOnClickListener;
	private List<String> mTabsString;

	private int mCurIndex = 0;

	private LayoutInflater mInflater;
	
	public TopTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = LayoutInflater.from(context);
	}
	/**
	 * The listener is stored, not set on the layout itself. The tab click handler calls it after
	 * updating the tab styles.
	 */
	@Override
	public void setOnClickListener(OnClickListener ol) {
		mUserOnClickListener = ol;
	}
	/**
	 * Any array whose length is not two is ignored, and that position keeps its previous pair.
	 */
	public void setTopButtonBackGround(int[] leftbg,int[] middlebg,int[] rightbg){
		if (leftbg!=null && leftbg.length==2) {
			mLeftBg = leftbg;
		}
		if (middlebg!=null && middlebg.length==2) {
			mMiddleBg = middlebg;
		}
		if (rightbg!=null && rightbg.length==2) {
			mRightBg = rightbg;
		}
	}
	public void setData(List<String> al){
		mTabsString = al;
	}
	/**
	 * Copies the array into a new list. The List overload keeps the caller's list itself.
	 */
	public void setData(String[] al){
		mTabsString = new ArrayList<String>();
		for (String string : al) {
			mTabsString.add(string) ;
		}
	}

	public void init(){
		mBaseOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every child first gets its normal background and colour. Only the clicked child
				// is then given the current style and passed to the user listener.
				int len = getChildCount();
				int lastIndex = len-1;
				for (int i = 0; i < len; i++) {
					TextView tv = (TextView) getChildAt(i);
					if (i==0) {
						tv.setBackgroundResource(mLeftBg[0]);
					}else if (i==lastIndex) {
						tv.setBackgroundResource(mRightBg[0]);
					}else {
						tv.setBackgroundResource(mMiddleBg[0]);
					}

					tv.setTextColor(mTextColor);
					if (tv==v) {
						mCurIndex = i;
						if (mCurIndex == i) {
							tv.setTextColor(mSelectedColor);
							if (i==0) {
								// With mCurIndex now equal to i, the background helpers return the
								// pressed background for this position.
								tv.setBackgroundResource(getLeftBg(i));
							}else if (i==lastIndex) {
								tv.setBackgroundResource(getRightBg(i));
							}else {
								tv.setBackgroundResource(getMiddleBg(i));
							}
						}
						if(mUserOnClickListener!=null){
							mUserOnClickListener.onClick(v);
						}
					}
				}
				if (v.toString().contains("TextView")) {
					TextView tv = (TextView)v;
					tv.setTextColor(mSelectedColor);
				}
			}
		};
	}

	/**
	 * Returns index 1 of the pair for the current tab and index 0 for any other.
	 */
	public int getLeftBg(int i){
		return (i==mCurIndex)?mLeftBg[1]:mLeftBg[0];
	}
	public int getRightBg(int i){
		return (i==mCurIndex)?mRightBg[1]:mRightBg[0];
	}

	public int getMiddleBg(int i){
		return (i==mCurIndex)?mMiddleBg[1]:mMiddleBg[0];
	}
	public void inflate(){
		// init runs on every inflate and replaces the click handler that the new tabs share.
		init();
		removeAllViews();
		// mTabsString must be set through setData before inflate.
		int len = mTabsString.size();
		int i = 0;
		int last_tab_index = len - 1;

		for (String string : mTabsString) {
			TextView tv = (TextView) mInflater.inflate(R.layout.top_tab_view_item, null);
			tv.setId(ITEM_ID);
			tv.setTextSize(mTextSize);
			tv.setText(string);
			tv.setClickable(true);
			tv.setGravity(Gravity.CENTER);
			tv.setOnClickListener(mBaseOnClickListener);

			if (mCurIndex == i) {
				tv.setTextColor(mSelectedColor);
			}else {
				tv.setTextColor(mTextColor);
			}

			// The position picks the background: with three tabs, index 0 is left, 1 is middle and
			// 2 is right. A single tab gets the left one, because i==0 is tested first.
			if (i==0) {
				tv.setBackgroundResource(getLeftBg(i));
			}else if (i==last_tab_index) {
				tv.setBackgroundResource(getRightBg(i));
			}else {
				tv.setBackgroundResource(getMiddleBg(i));
			}
			addView(tv);

			i++;
		}
	}
	public int getmCurIndex() {
		return mCurIndex;
	}

	/**
	 * Only stores the index. Call inflate afterwards to redraw the highlight, for example to
	 * preselect a tab.
	 */
	public void setmCurIndex(int mCurIndex) {
		this.mCurIndex = mCurIndex;
	}

	
}
