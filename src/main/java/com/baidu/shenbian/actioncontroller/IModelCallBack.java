package com.baidu.shenbian.actioncontroller;

import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.model.BaseModel;

/**
 * Callback for model requests: setModel on a normal response, onNetError when the network fails.
 */
public interface IModelCallBack {
	/**
	 * 正常返回回调方法
	 * 
	 * @param model
	 *            模型数据
	 * @param status
	 *            执行状态类型
	 * @param request
	 *            请求Adapter
	 */
	public void setModel(BaseModel model, ModelCallBackStatus status,
			RequestAdapter request);

	/**
	 * 网络错误回调方法
	 * 
	 * @param action
	 */
	public void onNetError(BaseAction action);
}
