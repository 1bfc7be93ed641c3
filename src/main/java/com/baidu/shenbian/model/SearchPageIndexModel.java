/*
 * Builds the search index page from one JSON response. After the base error fields it reads the
 * district list into area models and two category lists, "categoriesB" and then "categoriesA",
 * into category models. Finally it hands the same object to a LocationModel. Each list field is
 * set only when its JSON list has items.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.NbJSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class SearchPageIndexModel extends NbModel{

	private static final long serialVersionUID = 1L;
	
	private List<BaseAreaModel> areaModelList;
	private List<BaseCategoryModel> categoryList;
	private List<BaseCategoryModel> categoryList2;
	private LocationModel locationModel;
	
	public List<BaseCategoryModel> getCategoryList2() {
		return categoryList2;
	}
	public void setCategoryList2(List<BaseCategoryModel> categoryList2) {
		this.categoryList2 = categoryList2;
	}
	public List<BaseAreaModel> getAreaModelList() {
		return areaModelList;
	}
	public void setAreaModelList(List<BaseAreaModel> areaModelList) {
		this.areaModelList = areaModelList;
	}
	public LocationModel getLocationModel() {
		return locationModel;
	}
	public void setLocationModel(LocationModel locationModel) {
		this.locationModel = locationModel;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public List<BaseCategoryModel> getCategoryList() {
		return categoryList;
	}
	public void setCategoryList(List<BaseCategoryModel> categoryList) {
		this.categoryList = categoryList;
	}
	public SearchPageIndexModel() {
		
	}
	
	@Override
	public NbModel parse(NbJSONObject jsData) throws JSONException {
		super.parse(jsData);
		// A null district list makes parse() return null at once. No category list or location is
		// set, and the caller receives null instead of this model.
		ArrayList<HashMap<String, String>> area_al = jsData.getMapList("district");
		ArrayList<BaseAreaModel> alam = new ArrayList<BaseAreaModel>();
		if(null == area_al){
			return null;
		}
		int alsize = area_al.size();
		// An empty district list leaves areaModelList untouched (null on a new instance) rather
		// than storing an empty list.
		if(alsize>0){
			for(HashMap<String, String> al : area_al){   
				BaseAreaModel amsub = new BaseAreaModel();
				amsub.setId(al.get("area_id"));
				amsub.setName(al.get("area_name"));
				alam.add(amsub);
			}
			setAreaModelList(alam);
		}
		
		// categoriesB is read before categoriesA because the extra entry added below checks
		// getCategoryList2(), which must already be set.
		ArrayList<HashMap<String, String>> cat_al2 = jsData.getMapList("categoriesB");
		ArrayList<BaseCategoryModel> alcm2 = new ArrayList<BaseCategoryModel>();
		// Unlike "district", a missing "categoriesB" is treated as empty; "categoriesA" is not null-checked before size().
		int catSize2 = (null == cat_al2) ? 0 : cat_al2.size();
		if(catSize2>0){
			for(HashMap<String, String> al : cat_al2){   
				BaseCategoryModel amsub = new BaseCategoryModel();
				amsub.setId(al.get("cat_code"));
				amsub.setName(al.get("cat_name"));
				alcm2.add(amsub);
			}
			setCategoryList2(alcm2);
		}
		
		ArrayList<HashMap<String, String>> cat_al = jsData.getMapList("categoriesA");
		ArrayList<BaseCategoryModel> alcm = new ArrayList<BaseCategoryModel>();
		int catSize = cat_al.size();
		if(catSize>0){
			for(HashMap<String, String> al : cat_al){   
				BaseCategoryModel amsub = new BaseCategoryModel();
				amsub.setId(al.get("cat_code"));
				amsub.setName(al.get("cat_name"));
				alcm.add(amsub);
			}
			// When the second list has items, one more entry with id "-1" and a fixed name is
			// appended after the categoriesA items; for example, three A items become four. This
			// happens only when categoriesA itself is non-empty.
			if(null != getCategoryList2() && getCategoryList2().size()>0){
				BaseCategoryModel amsub = new BaseCategoryModel();
				amsub.setId("-1");
				amsub.setName("便民");
				alcm.add(amsub);
			}
			setCategoryList(alcm);
		}
		// LocationModel parses the same top-level JSON object, and its result is stored even if it
		// found nothing.
		LocationModel locModel = new LocationModel();
		locModel.parse(jsData);
		setLocationModel(locModel);
		
		return this;
	}

}
