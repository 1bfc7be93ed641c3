/*
 * Parses a JSON response for a list of shops into a total, a more-pages flag, area and category
 * lists, the shop list and a last-visited shop. Each list is built by its own helper, and the
 * three helpers share one pattern: wrap each element, parse a fresh model, and return null rather
 * than an empty list. The area and category lists are exposed through
 * CategoryAndAreaListInterface.
 */
package com.baidu.shenbian.model.bundle;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.CategoryAndAreaListInterface;
import com.baidu.shenbian.model.model.AreaModel;
import com.baidu.shenbian.model.model.CategoryModel;
import com.baidu.shenbian.model.model.ShopModel;
import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shops的model
 */
public class ShopsBundleModel extends BaseModel implements CategoryAndAreaListInterface{
	private static final long serialVersionUID = 1L;
	public int total;
	public boolean hasMore;
	/**
	 * These three lists have no initializer, so they stay null until parse finds the matching key
	 * with at least one element.
	 */
	public ArrayList<AreaModel> areaList;
	public ArrayList<CategoryModel> categoryList;
	public ArrayList<ShopModel> list;
	/**
	 * Created up front and filled in place by parse, so it is non-null even when lastBeenTo is
	 * missing.
	 */
	public ShopModel lastGotoShopModel = new ShopModel();

	@Override
	public BaseModel parse(BaseJSONObject obj) throws JSONException {
		if (obj.hasObject("errorNo"))
			setErrNo(obj.getInteger("errorNo"));
		if (obj.hasObject("total"))
			total = obj.getInteger("total");
		if (obj.hasObject("hasMore"))
			hasMore = obj.getBooleanFromInt("hasMore");
		if (obj.hasObject("areaList")) {
			JSONArray areaListJSONArray = obj.getJSONArray("areaList");
			areaList = getAreaList(areaListJSONArray);
		}
		if (obj.hasObject("categoryList")) {
			JSONArray categoryListJSONArray = obj.getJSONArray("categoryList");
			categoryList = getCategoryList(categoryListJSONArray);
		}
		if (obj.hasObject("list")) {
			JSONArray listJSONArray = obj.getJSONArray("list");
			list = getList(listJSONArray);
		}
		if (obj.hasObject("lastBeenTo")) {
			JSONObject job = obj.getJSONObject("lastBeenTo");
			lastGotoShopModel.parse(new BaseJSONObject(job));
		}
		return this;
	}

	public ArrayList<AreaModel> getAreaList(JSONArray array) throws JSONException{

		ArrayList<AreaModel> list = new ArrayList<AreaModel>();
		BaseJSONObject sobj;
		for(int i=0;i<array.length();i++){
			sobj = new BaseJSONObject(array.getJSONObject(i));
			AreaModel model = new AreaModel();
			model.parse(sobj);
			list.add(model);
		}
		// Empty input gives null, not an empty list; for example, an areaList of [] leaves
		// areaList null after parse.
		if(list.isEmpty()) list = null;
		return list;
	}
	
	public ArrayList<CategoryModel> getCategoryList(JSONArray array) throws JSONException{

		ArrayList<CategoryModel> list = new ArrayList<CategoryModel>();
		BaseJSONObject sobj;
		for(int i=0;i<array.length();i++){
			sobj = new BaseJSONObject(array.getJSONObject(i));
			CategoryModel model = new CategoryModel();
			model.parse(sobj);
			list.add(model);
		}
		if(list.isEmpty()) list = null;
		return list;
	}
	
	public ArrayList<ShopModel> getList(JSONArray array) throws JSONException{

		ArrayList<ShopModel> list = new ArrayList<ShopModel>();
		BaseJSONObject sobj;
		for(int i=0;i<array.length();i++){
			sobj = new BaseJSONObject(array.getJSONObject(i));
			ShopModel model = new ShopModel();
			model.parse(sobj);
			list.add(model);
		}
		if(list.isEmpty()) list = null;
		return list;
	}

	/**
	 * Returns the field directly, so callers get null when the response had no categoryList or an
	 * empty one.
	 */
	@Override
	public List<CategoryModel> getCategoryModelList() {
		return categoryList;
	}

	@Override
	public List<AreaModel> getAreaModelList() {
		return areaList;
	}
}
