package com.baidu.share;

import java.util.HashMap;

/**
 * 数据分享的数据模型传递
 */
public class ShareModel {
    /**
     * source package name
     */
    public String mFrom;
    /**
     * action of model, can not be "" and null.
     */
    public String mAction;
    /**
     * model timestamp.
     */
    public long mTimestamp;
    /**
     * model data.
     */
    public HashMap mData = new HashMap();
}
