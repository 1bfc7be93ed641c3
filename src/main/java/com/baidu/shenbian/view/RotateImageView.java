/*
 * An image view that toggles on each rotate call, turning 45 degrees about its centre and then
 * back, and switching between the two image resources given to setChangedImage. rotate reads the
 * flag to pick the direction, flips the flag and then starts the animation. The listener callbacks
 * run after that, so they see the flipped value when they swap the image. setChangedImage must
 * receive a two-element array before rotate is called.
 */
package com.baidu.shenbian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class RotateImageView extends ImageView implements Animation.AnimationListener{

	private AnimationSet animationSet;
	/**
	 * True means the next rotate turns forward from 0 to rotationAngle.
	 */
	private boolean isRoteted = true;
	private float rotationAngle = 45;
	/**
	 * Animation duration is in milliseconds, so each turn ends almost at once.
	 */
	private int duration = 1;
	private final String TAG = "RotateImageView";
	private Integer[] changedImage = null;
	
	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public boolean isRotated(){
		return isRoteted;
	}
	/**
	 * 自定义旋转，来回
	 */
	public void rotate(){
		animationSet = new AnimationSet(true);
		Animation animation;
		if (isRoteted) {
			animation = new RotateAnimation(0, rotationAngle,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			setImageResource(changedImage[0]);
		}else {
			setImageResource(changedImage[1]);
			animation = new RotateAnimation(rotationAngle, 0,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		}
		animation.setAnimationListener(this);
		animation.setDuration(duration);
		animationSet.addAnimation(animation);
		animationSet.setFillEnabled(true);
		// Fill-after holds the view at the end angle once the animation stops, so the next call
		// starts from the angle already on screen.
		animationSet.setFillAfter(true);
		// The flag is flipped before startAnimation, so onAnimationStart and onAnimationEnd see
		// the new direction.
		isRoteted = isRoteted ? false:true;
		startAnimation(animationSet);
	}
	
	

	@Override
	public void onAnimationEnd(Animation animation) {
		Log.d(TAG, "onAnimationEnd");
		// After a forward turn the flag is already false, so this puts back the first image.
		if (changedImage!=null&&isRoteted ==false) {
			setImageResource(changedImage[0]);
		}
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
		Log.d(TAG, "onAnimationRepeat");
	}
	@Override
	public void onAnimationStart(Animation animation) {
		Log.d(TAG, "onAnimationStart");
		// At the start of a backward turn the flag is already true, so this shows the second
		// image.
		if (changedImage!=null&&isRoteted == true) {
			setImageResource(changedImage[1]);
		}
	}
	/**
	 * Anything other than a two-element array is ignored, and the images set earlier stay.
	 */
	public void setChangedImage(Integer[] ids)
	{
		if( ids != null && ids.length == 2)
		{
			changedImage = ids;
		}
	}

}
