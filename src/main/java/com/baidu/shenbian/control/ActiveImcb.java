/*
 * Turns the result of an activation request into feedback. A nonzero error number shows a short
 * toast with the model's error message and reports failure to the listener. A zero error number
 * reports success. The listener may be null, in which case only the toast appears.
 */
package com.baidu.shenbian.control;

import android.content.Context;
import android.widget.Toast;

import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.OnAfterActiveListener;
import com.baidu.shenbian.model.NbModel;

public class ActiveImcb extends ModelCallBack {
    
    private static final int ERROR_ACTIVE_TOOLONG     = 21020;
    private static final int ERROR_ACTIVE_ILLEGAL_WORD  = 21019;
    private static final int ERROR_ACTIVE_ANTISPAM    = 21017;
    
    private Context mContext;
    private OnAfterActiveListener listener;
    
    public ActiveImcb(Context context, OnAfterActiveListener listener) {
        mContext = context;
        this.listener = listener;
    }

    @Override
    public void setModel(NbModel nbModel, ModelCallBackStatus status) {
        // Zero is the only value taken as success; the status argument is not consulted.
        if (nbModel.getErrNo() != 0) {
            Toast.makeText(mContext, "激活失败: " + nbModel.getErrMsg(),
                    Toast.LENGTH_SHORT).show();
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
