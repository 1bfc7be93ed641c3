/*
 * Wraps one integer request status that a model callback receives, with three known codes for a
 * normal result, an exception and a timeout; isGetResultOk is true only for code 1, and toString
 * returns the matching constant's name.
 */
package com.baidu.shenbian.actioncontroller;

/**
 * 请求状态回调类，当网络请求状态的任务进行时，会调用model的回调函数，并传入该类进行此次请求问题报警
 *
 */
public class ModelCallBackStatus {
    /**
     * 请求结果正常
     */
    public static final int STATUS_GET_RESULT_OK = 1;
    /**
     * 在http网络请求时出现异常
     */
    public static final int STATUS_GET_RESULT_EXCEPTION = 2;
    /**
     * 在http网络请求时过程中出现超时
     */
    public static final int STATUS_GET_RESULT_TIME_OUT = 3;
    private int mStatus;
    public ModelCallBackStatus(int status){
        mStatus = status;
    }
    public int getmStatus() {
        return mStatus;
    }
    public boolean isGetResultOk(){
        return mStatus == STATUS_GET_RESULT_OK;
    }
    public String toString(){
        // Any code outside 1 to 3, such as 0, leaves this default in place.
        String res = "unknow";
        switch (mStatus) {
        case STATUS_GET_RESULT_OK:
            res = "STATUS_GET_RESULT_OK";
            break;
        case STATUS_GET_RESULT_EXCEPTION:
            res = "STATUS_GET_RESULT_EXCEPTION";
            break;
        case STATUS_GET_RESULT_TIME_OUT:
            res = "STATUS_GET_RESULT_TIME_OUT";
            break;
        }
        
        return res;
    }
}
