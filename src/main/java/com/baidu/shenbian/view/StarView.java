/*
 * A horizontal row of five star images drawn from a level of 0..10. setStar stores the level, and
 * inflate clears the row and adds full, half and empty stars in that order. Nothing appears until
 * inflate is called.
 */
package com.baidu.shenbian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.shenbian.R;

public class StarView extends LinearLayout {
	
	private int level;
	private int star1 = R.drawable.star;
	private int star2 = R.drawable.half_star;
	private int star3 = R.drawable.star_noselect;
	/**
	 * Stars per row. Empty stars fill whatever the full and half stars leave.
	 */
	private int MAX = 5;   
	
	private LayoutInflater mInflater;
	
	public StarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		mInflater = LayoutInflater.from(context);	
		
		setGravity(Gravity.CENTER);
	}
	
	public void setStyle(int star1,int star2,int star3){
		
	}
	public void setStar(int level){
			this.level = level;
	}
	/* level 0..10: two points per full star, an odd remainder gives a half star */
	public void inflate(){
		// Out-of-range levels are clamped into 0..10, and the clamped value is written back into
		// level.
		if (level<0) {
			level = 0;
		}else if (level>10) {
			level = 10;
		}
		
		// Clearing first lets inflate run again on the same view without stars piling up.
		removeAllViews();
		
		// For example, level 7 gives 3 full stars, 1 half star and 5-3-1 = 1 empty star, and level
		// 10 gives 5 full stars and no empty ones.
		int star1LevelCount = level/2;
		int star2LevelCount = (level%2==1)?1:0;
		int star3LevelCount = MAX-star1LevelCount-star2LevelCount;
		for (int i = 0; i < star1LevelCount; i++) {
			ImageView iv = (ImageView) mInflater.inflate(R.layout.star_item, null);
			iv.setImageResource(star1);
			addView(iv);
		}
		for (int i = 0; i < star2LevelCount; i++) {
			ImageView iv = (ImageView) mInflater.inflate(R.layout.star_item, null);
			iv.setImageResource(star2);
			addView(iv);
		}
		for (int i = 0; i < star3LevelCount; i++) {
			ImageView iv = (ImageView) mInflater.inflate(R.layout.star_item, null);
			iv.setImageResource(star3);
			addView(iv);
		}
	}
}
