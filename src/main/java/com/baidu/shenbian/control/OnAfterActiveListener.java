package com.baidu.shenbian.control;

/**
 * 激活时或者是获取UDID时需要回调的接口
 */
public interface OnAfterActiveListener {
    /**
     * 激活成功时会回调这个方法
     */
    public void onActiveOk();

    /**
     * 激活失败的时候回回调这个方法
     */
    public void onActiveFailed();
}
