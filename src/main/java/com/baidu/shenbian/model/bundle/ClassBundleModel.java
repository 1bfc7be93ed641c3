/*
 * Parses a paged category list: the category count, a hasMore flag and a "list" array that
 * getModelList turns into ClassModel items. No error number is read here.
 */
package com.baidu.shenbian.model.bundle;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.model.ClassModel;
import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ClassBundleModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty list, but parse replaces it with null when the server sends an empty
     * "list" array, and leaves it untouched when "list" is absent.
     */
    public ArrayList<ClassModel> list = new ArrayList<ClassModel>();
    // 分类数目
    public int ClassNum;
    public boolean hasMore;// 是否还有下一页

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
    	if (obj.hasObject("ClassNum"))
    		ClassNum = obj.getInteger("ClassNum");
        if (obj.hasObject("hasMore"))
            hasMore = obj.getBooleanFromInt("hasMore");
    	if (obj.hasObject("list")) {
    		JSONArray listTmp;
    		listTmp = obj.getJSONArray("list");
    		// The cast holds because getModelList builds an ArrayList, and casting null is allowed
    		// for the empty case.
    		list = (ArrayList<ClassModel>) getModelList(listTmp);
    	}
        return this;
    }
    
  public List<ClassModel> getModelList(JSONArray array) throws JSONException{
    	
    	List<ClassModel> list=new ArrayList<ClassModel>();// 定义一个list存放解析出来的数据
    	
    	int len=array.length();
    	for(int i=0;i<len;i++){
    		BaseJSONObject sobj = new BaseJSONObject(array.getJSONObject(i));
    		ClassModel model=new ClassModel();
    		model.parse(sobj);
    	    list.add(model);
    	}
    	
    	if (list.isEmpty()) {
			list = null;
		}

    	
		return list;
    }

}
