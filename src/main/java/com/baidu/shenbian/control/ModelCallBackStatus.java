/*
 * Carries one of three result codes alongside each setModel call, so the receiver can test for
 * success and log the code by name; any other code prints as "unknow".
 */
package com.baidu.shenbian.control;

/**
 * 提供IModelCallBack.setModel结果的制作说明
 *
 */

public class ModelCallBackStatus {
	public static final int STATUS_GET_RESULT_OK=1;
	public static final int STATUS_GET_RESULT_EXCEPTION=2;
	public static final int STATUS_GET_RESULT_TIME_OUT=3;
	private int mStatus=0;

	public ModelCallBackStatus(int status){
		mStatus=status;
	}
	public int getmStatus() {
		return mStatus;
	}
	/**
	 * 是否成功取数据
	 */
	public boolean isGetResultOk(){
		return mStatus==STATUS_GET_RESULT_OK;
	}
	@Override
	public String toString() {
		String r="unknow";
		switch (mStatus) {
		case STATUS_GET_RESULT_EXCEPTION:
			r="STATUS_GET_RESULT_EXCEPTION";
			break;
		case STATUS_GET_RESULT_OK:
			r="STATUS_GET_RESULT_OK";
			break;
		case STATUS_GET_RESULT_TIME_OUT:
			r="STATUS_GET_RESULT_TIME_OUT";
			break;
		default:
			break;
		}
			
		return r;
	}
}
