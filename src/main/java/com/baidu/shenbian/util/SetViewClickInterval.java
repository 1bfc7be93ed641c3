/*
 * Hides a title button behind a progress bar for a set delay, then restores it. setButtonAndTime
 * must run before setClickInterval, which starts a sleeping thread that posts message 0 back to
 * the handler.
 */
package com.baidu.shenbian.util;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.baidu.shenbian.view.TitleButtonView;

public class SetViewClickInterval {
    
    private TitleButtonView mButton;
    
    private long mTime;
    
    private ProgressBar mTitleButtonLoading;
    
    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that creates
     * this object, and handleMessage changes the views on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                mButton.setClickable(true);
                mButton.setVisibility(View.VISIBLE);
                mTitleButtonLoading.setVisibility(View.INVISIBLE);
            }
        }
    };
    
    public void setButtonAndTime(TitleButtonView button, ProgressBar bar,
            int time) {
        mButton = button;
        mTime = time;
        mTitleButtonLoading = bar;
    }
    
    public void setClickInterval() {
        mButton.setClickable(false);
        mButton.setVisibility(View.INVISIBLE);
        mTitleButtonLoading.setVisibility(View.VISIBLE);
        
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // mTime is in milliseconds. If the sleep is interrupted, no message is sent
                    // and the button stays hidden.
                    Thread.sleep(mTime);
                    mHandler.sendEmptyMessage(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    
}
