/*
 * Extends a same-named model from a deeper package. parse() lets that parent read the JSON first,
 * then fills the area list from the same object through BaseAreaModel.getBaseAreaList and returns
 * itself.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.NbJSONObject;

import java.util.ArrayList;

import org.json.JSONException;

public class AllAreaModel extends com.baidu.shenbian.model.model.AllAreaModel{

	private static final long serialVersionUID = 1L;
	private ArrayList<BaseAreaModel> baseAreaModelList;
	public ArrayList<BaseAreaModel> getBaseAreaModelList() {
		return baseAreaModelList;
	}
	public void setBaseAreaModelList(ArrayList<BaseAreaModel> baseAreaModelList) {
		this.baseAreaModelList = baseAreaModelList;
	}
	public AllAreaModel() {
	}
	@Override
	public NbModel parse(NbJSONObject jsData) throws JSONException {
		super.parse(jsData);
		setBaseAreaModelList(BaseAreaModel.getBaseAreaList(jsData));
		return this;
	}
	

}
