/*
 * Base for the JSON-backed models. parse() reads "errno" and "errmsg", and isRightModel() holds
 * only while errNo equals RESULT_OK (0). Subclasses call super.parse() first and may later mark
 * themselves bad with setErrModel(). An optional sub-model and a has-more flag travel with the
 * result.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.NbJSONObject;
import com.baidu.shenbian.util.Util;

import java.io.Serializable;

import org.json.JSONException;

public class NbModel implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private String errMsg;
	
	/**
	 * Starts as OK, so a model that was never parsed counts as right.
	 */
	private int errNo = RESULT_OK;
	
	private NbModel subModel;
	
	public void setErrModel() {
		setErrNo(-1);
	}
	
	public String getErrMsg() {
		return errMsg;
	}

	public int getErrNo() {
		return errNo;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public NbModel getSubModel() {
		return subModel;
	}

	public void setSubModel(NbModel subModel) {
		this.subModel = subModel;
	}
	
	public boolean hasSubModel() {
		return (null != subModel) ? true : false;
	}

	public static final int RESULT_OK = 0;
	public boolean isRightModel(){
		return errNo == RESULT_OK;
	}
	
	public void setErrNo(int resultNo) {
		errNo = resultNo;
	}
	
	/**
	 * A non-integer errno such as "abc" becomes -1 instead of throwing.
	 */
	public void setErrNo(String resultNo) {
		if (Util.isInteger(resultNo)) {
			errNo = Integer.parseInt(resultNo);
		} else {
			setErrModel();
		}
	}

	private boolean mHasMore;
	
	public void setHasMore(boolean hasMore) {
		mHasMore = hasMore;
	}
	
	public boolean hasMore() {
		return mHasMore;
	}

	public NbModel parse(NbJSONObject jsData) throws JSONException {
		setErrNo(jsData.getString("errno"));
		setErrMsg(jsData.getString("errmsg"));
		return this;
	}
}
