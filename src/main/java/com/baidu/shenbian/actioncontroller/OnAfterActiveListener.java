package com.baidu.shenbian.actioncontroller;

/**
 * 判断是否需要激活成功后的执行对象
 *
 */
public interface OnAfterActiveListener {
    /**
     * 激活成功后执行
     */
    public void onActiveOk();
    /**
     * 激活失败后执行
     */
    public void onActiveFailed();
}
