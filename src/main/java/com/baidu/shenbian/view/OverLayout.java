/*
 * A linear layout that tracks its own shown state: showOverLayout makes it visible, hideOverLayout
 * takes it out of layout with GONE, and isShow reports which of the two ran last.
 */
package com.baidu.shenbian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class OverLayout extends LinearLayout{
	/**
	 * Starts false whatever visibility the XML gives, so isShow and the real visibility can differ
	 * until show or hide is first called.
	 */
	private boolean isShow = false;
	public OverLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	public boolean isShow() {
		return isShow;
	}


	public void showOverLayout() {
		isShow = true;
		setVisibility(View.VISIBLE);
		
	}
	public void hideOverLayout(){
		isShow = false;
		setVisibility(View.GONE);
	}
}
