/*
 * Callback with one method that receives a boolean status.
 */
package com.baidu.shenbian.activity;

public interface PositionManagerCallBack {
    public void callBack(boolean status);
}
