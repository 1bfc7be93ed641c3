/*
 * Turns the result of an activation request into user feedback: when the model reports itself as
 * not right it shows the activation-failed toast and calls the listener's failure hook, and
 * otherwise it calls the success hook.
 */
package com.baidu.shenbian.actioncontroller;

import android.content.Context;

import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.util.Util;

/** 激活请求回调 */
public class ActiveImcb extends ModelCallBack {
    private Context mContext;
    private OnAfterActiveListener listener;

    /**
     * @param context
     *            上下文对象
     * @param listener
     *            激活请求之后的监听器
     */
    public ActiveImcb(Context context, OnAfterActiveListener listener) {
        this.mContext = context;
        this.listener = listener;
    }

    @Override
    public void setModel(BaseModel baseModel, ModelCallBackStatus status, RequestAdapter request) {
        if (!baseModel.isRightModel()) {
            Util.showToast(mContext, R.string.activate_failed);// 激活失败 提示
            // A null listener is allowed: the failure toast still shows, but no hook is called.
            if (listener != null) {
                listener.onActiveFailed();
            }
        } else {
            if (listener != null) {
                listener.onActiveOk();
            }
        }
    }
}
