/*
 * Background timer that runs a command once at start. It then counts in steps of mStep and runs
 * the command again each time MAX_INTERVALS milliseconds have been counted, restarting the count
 * after each run. reSet, when called from outside, pushes the next run a full interval away.
 */
package com.baidu.shenbian.location;

import com.baidu.shenbian.activity.App;
import com.baidu.shenbian.util.MyLog;

/**
 * 获取定位信息。
 */
public class GetLocationThread extends Thread {
    // 发一次消息的间隔，时间单位为毫秒。
    private int mStep = 1000;
    /**
     * The counter starts at one step. With the defaults of 1000 and 300000, the command reruns
     * after 299 one-second sleeps.
     */
    private int mStart = mStep;
    private ICommand mCmd;
    public static int MAX_INTERVALS = 300000;
    private static String sTag = "GetLocationThread";

    public GetLocationThread() {
        if (App.IS_TEST) {
            // Test builds read the interval from preferences. The equality check below only fires
            // when that value is a multiple of mStep, and a value of 1000 or less ends the loop
            // after the first run.
            MAX_INTERVALS = App.getPreference().getCouponIntervals();
        }
    }

    public void reSet() {
        mStart = mStep;
        MyLog.i(sTag, this + " reset " + mStart);
    }

    public void setCommand(ICommand cmd) {
        mCmd = cmd;
    }

    public void reGet() {
        if (mCmd != null) {
            MyLog.ii(sTag, "auto location");
            mCmd.exec();
        }
    }

    @Override
    public void run() {
        reGet();
        LocationHelper.IS_GET_NEAR_BY_COUPON = true;
        while (mStart < MAX_INTERVALS) {
            try {
                Thread.sleep(mStep);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            mStart = mStart + mStep;
            if (MAX_INTERVALS == mStart) {
                // The near-coupon flag is raised again only if the last fix moved past the
                // distance threshold.
                if (LocationHelper.IS_OVER_MAX_DISTANCE) {
                    LocationHelper.IS_GET_NEAR_BY_COUPON = true;
                }
                reGet();
                reSet();
            }
        }
    }

}
