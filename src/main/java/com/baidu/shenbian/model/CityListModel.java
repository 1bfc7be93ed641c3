/*
 * Parses a city-selection response into a main list and an optional hot-city list. It also records
 * whether the main list holds provinces or cities.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import java.util.List;

import org.json.JSONException;

/***
 * 城市列表实体类
 *
 */
public class CityListModel extends BaseModel{
	
	private static final long serialVersionUID = 1L;
	
	public static final int PROVINCE = 1;
	public static final int CITY = 2;
	
	/**
	 * Stays 0 until parse finds one of the list keys; after that it is PROVINCE or CITY.
	 */
	private int type = 0;//表示获取的列表是省级还是市级
	
	public void setType(int type) {
		this.type = type;
	}
	
	public int getType() {
		return this.type;
	}
	
	//城市列表
	private List<CityModel> cityList;
	public void setCityList(List<CityModel> cityList) {
		this.cityList = cityList;
	}
	public List<CityModel> getCityList() {
		return cityList;
	}
	
	//热门城市列表
	private List<CityModel> hotCityList;
	public void setHotCityList(List<CityModel> hotCityList) {
		this.hotCityList = hotCityList;
	}
	public List<CityModel> getHotCityList() {
		return hotCityList;
	}
	
	

	@Override
	public BaseModel parse(BaseJSONObject baJsonObject) throws JSONException {
		super.parse(baJsonObject);
		// The lists are read only when the inherited error number is 0. Keys are checked in the
		// order hotCity, province, city, so city wins. For example, a response with both province
		// and city ends with type CITY and cityList taken from city.
		if(getErrNo() == 0) {
			if(baJsonObject.has("hotCity")) {
				setType(PROVINCE);
				setHotCityList(CityModel.getModelList(baJsonObject.getJSONArray("hotCity")));
			}
			if(baJsonObject.has("province")) {
				setType(PROVINCE);
				setCityList(CityModel.getModelList(baJsonObject.getJSONArray("province")));
			}
			if(baJsonObject.has("city")) {
				setType(CITY);
				setCityList(CityModel.getModelList(baJsonObject.getJSONArray("city")));
			}
		}
		
		return this;
	}
}
