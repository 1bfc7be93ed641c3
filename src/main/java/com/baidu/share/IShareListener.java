package com.baidu.share;

/**
 * 共享数据接收监听接口；
 */
public interface IShareListener {

    /**
     * 收到共享数据时回调；
     *
     * @param event ShareModel 共享数据模型；
     */
    void onShareEvent(ShareModel event);

}
