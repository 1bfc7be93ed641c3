/*
 * Parses a paged result that holds a total count and a "list" array of BaseMasterListModel items.
 * It runs the base parse first and then fills both fields from the same object.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MasterRecomModel extends BaseModel{

	private static final long serialVersionUID = 1L;
	
    private ArrayList<BaseMasterListModel> mClassificationList;
    private int totle;

	@Override
	public BaseModel parse(BaseJSONObject obj) throws JSONException {
		super.parse(obj);
		// The array is looked up before the total is set. setTotle parses "total" with
		// Integer.parseInt, so "12" becomes 12, while non-numeric text throws
		// NumberFormatException out of parse().
		JSONArray albclass = obj.getJSONArray("list");
		setTotle(obj.getString("total"));
		setmClassificationList(setMasterList(albclass));
		return this;
	}
	
    /**
     * An element that fails to parse is logged and skipped, so the other items keep their order.
     * The result is never null, only empty for an empty array.
     */
    private ArrayList<BaseMasterListModel> setMasterList(JSONArray array) {
        ArrayList<BaseMasterListModel> al = new ArrayList<BaseMasterListModel>();
        int size = array.length();
        for (int i = 0; i < size; i++) {
            try {
                BaseMasterListModel baseMasterListModel = new BaseMasterListModel();
                BaseJSONObject sobj = new BaseJSONObject(array.getJSONObject(i));
                baseMasterListModel.parse(sobj);
                al.add(baseMasterListModel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return al;
    }

    public void setmClassificationList(
            ArrayList<BaseMasterListModel> mClassificationList) {
        this.mClassificationList = mClassificationList;
    }

    public ArrayList<BaseMasterListModel> getmClassificationList() {
        return mClassificationList;
    }

	public void setTotle(String totle) {
		this.totle =  Integer.parseInt(totle);
	}
	
	public int getTotle() {
		return totle;
	}
	
}
