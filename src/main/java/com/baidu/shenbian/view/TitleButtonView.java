/*
 * A title-bar button that shows a text label or an image, one at a time. It inflates its own
 * layout into itself and looks up the two child views. Each setter first calls resetView to clear
 * and hide both, then shows only the one it sets.
 */
package com.baidu.shenbian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.shenbian.R;

public class TitleButtonView extends LinearLayout{
	/**
	 * The label and icon children from the inflated layout. If the layout lacks one, its setters
	 * do nothing.
	 */
	private android.widget.TextView TextView;
	private android.widget.ImageView ImageView;
	
	private LayoutInflater mInflater;
	public TitleButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = LayoutInflater.from(context);
		// attachToRoot true adds the layout's views as children of this view, so findViewById
		// below can find them.
		mInflater.inflate(R.layout.title_button_view, this,true);
		
		TextView = (TextView) findViewById(R.id.tv);
		ImageView = (ImageView) findViewById(R.id.iv);
		
		resetView();
		setGravity(Gravity.CENTER);
	}
	
	
	
	/**
	 * The padding applies to the icon only, and resetView leaves it as it is.
	 */
	public void setImageVIewPadding(int left,int top,int right,int bottom){
		if (ImageView != null) {
			ImageView.setPadding(left, top, right, bottom);
		}
	}
	
	public void resetView(){
		if (TextView != null) {
			TextView.setText("");
			TextView.setVisibility(View.GONE);
		}
		if (ImageView != null) {
			// Resource 0 leaves the image view with no drawable.
			ImageView.setImageResource(0);
			ImageView.setVisibility(View.GONE);
		}
	}
	
	
	
	public void setText(String text){
		if (TextView != null) {
			resetView();
			TextView.setText(text);
			TextView.setVisibility(View.VISIBLE);
		}
		
	}
	public void setText(int resid){
		if (TextView != null) {
			resetView();
			TextView.setText(resid);
			TextView.setVisibility(View.VISIBLE);
		}
	}
	public void setImageResource(int resId){
		if (ImageView != null) {
			resetView();
			ImageView.setImageResource(resId);
			ImageView.setVisibility(View.VISIBLE);
		}
	}
	
}
