/*
 * Background thread that runs the set command once at start, then again each time a counter,
 * raised 1000 ms after each one-second sleep, reaches 30 minutes; reset() restarts the count.
 */
package com.baidu.shenbian.location;

import com.baidu.shenbian.util.MyLog;

public class GetLocationController extends Thread {

	private static String sTag = "GetLocationController";
	private ICommand mCmd;
	private int mStep = 1000;
	private int mStart = 1000;
	private int mMax = 1000 * 60 * 30;
	
	public GetLocationController() {
	}
	
	public void reset() {
		mStart = 1000;		
	}
	
	public void setCommand(ICommand cmd) {
		mCmd = cmd;
	}
	
	public void reGet() {
		if (mCmd != null) {
			MyLog.e(sTag, "mCmd.execute()");
			mCmd.exec();
		}
	}


	public void run() {
		reGet();
		while (mStart < mMax) {
			try {
				sleep(mStep);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mStart += mStep;
			// Counting from 1000 in steps of 1000 reaches 1,800,000 exactly after 1799 sleeps.
			// Resetting keeps mStart below mMax, so the loop never ends.
			if (mMax == mStart) {
				reGet();
				reset();
			}
		}
	}
}
