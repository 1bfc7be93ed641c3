/*
 * Callback contract through which a finished request hands its model and status to a handler.
 */
package com.baidu.shenbian.control;

import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.model.NbModel;

/*
 * 定义model的回调接口
 */
public interface IModelCallBack {
    public void setModel(NbModel nbModel, ModelCallBackStatus status);
}
