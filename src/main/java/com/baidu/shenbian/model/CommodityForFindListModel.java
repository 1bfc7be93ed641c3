/*
 * Holds one page of a commodity discovery listing decoded from a JSON response: page counts, the
 * tab strip and selected tab, an image path, an optional location and the commodity entries. parse
 * first lets BaseModel read its shared fields, then reads each key of this page, handing the
 * location to LocationModel and each commodity to CommodityForFindModel.getModelList. Numeric keys
 * arrive as strings and are taken only when Util.isInteger accepts them, so a bad value leaves the
 * field at its earlier value instead of throwing.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;
import com.baidu.shenbian.util.Util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CommodityForFindListModel extends BaseModel {
	private static final long serialVersionUID = 1L;
    private String imagePath;
    private LocationModel location;
    private List<CommodityForFindModel> commodityList;
    private List<String> tabs;
    private int tabIndex;
    private List<String> subtabs;
    private int totalOfCommodities;
    private int totalPages;
    private int viewMode;
    private String surprise;
    
    /**
     * The error number lives in BaseModel; these two methods only rename its getErrNo and
     * setErrNo.
     */
    public int getErrorNumber() {
        return getErrNo();
    }

    public void setErrorNumber(int errorNumber) {
        setErrNo(errorNumber);
    }

    public List<CommodityForFindModel> getCommodityList() {
        return commodityList;
    }

    public void setCommodityList(List<CommodityForFindModel> commodities) {
        this.commodityList = commodities;
    }

    public LocationModel getLocation() {
        return location;
    }

    public void setLocation(LocationModel location) {
        this.location = location;
    }

    public List<String> getTabs() {
        return tabs;
    }

    public void setTabs(List<String> tabArray) {
        this.tabs = tabArray;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public List<String> getSubtabs() {
        return subtabs;
    }

    public void setSubtabs(List<String> subtabs) {
        this.subtabs = subtabs;
    }

    public int getViewMode() {
        return viewMode;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    public int getTotalOfCommodities() {
        return totalOfCommodities;
    }

    public void setTotalOfCommodities(int total) {
        this.totalOfCommodities = total;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }
    
    /**
     * String overload for raw response values; a value such as "" or "3a" that Util.isInteger
     * rejects is ignored, and totalPages keeps its current value.
     */
    public void setTotalPages(String totalPages) {
    	if(Util.isInteger(totalPages)) {
    		this.totalPages = Integer.parseInt(totalPages);
    	}
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setImagePath(String path) {
        this.imagePath = path;
    }

    public String getImagePath() {
        return imagePath;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);
        // A list_total of "42" becomes 42; anything Util.isInteger rejects leaves the count
        // untouched, which is 0 on a fresh instance.
        String total = obj.getString("list_total");
        if(Util.isInteger(total)){
            setTotalOfCommodities(Integer.parseInt(total));
        }
        String pages = obj.getString("pages");
        if(Util.isInteger(pages)){
            setTotalPages(Integer.parseInt(pages));
        }
        String index = obj.getString("index_tab");
        if(Util.isInteger(index)){
            setTabIndex(Integer.parseInt(index));
        }else {
			setTabIndex(0);
		}
        setImagePath(obj.getString("pic_path"));

        // The location block is optional; when it is null, the earlier location stays in place, or
        // null on a new model.
        if(!obj.isNull("location")){
            BaseJSONObject location_obj = obj.getNbJSONObject("location");
            LocationModel locationModel = new LocationModel();
            locationModel.parse(location_obj);
            setLocation(locationModel);
        }
        List<String> tabArray = obj.getArrayList("tabs");
        setTabs(tabArray);
        setSurprise(obj.getString("surprise"));
        
        List<String> subTabsArray = obj.getArrayList("sub_tabs");
        setSubtabs(subTabsArray);
        
        // getModelList returns null for an empty array, hence the null check below; a null or
        // empty commodity array leaves commodityList unchanged rather than replacing it with an
        // empty list.
        if(!obj.isNull("commodity")){
            JSONArray commodities = obj.getJSONArray("commodity");
            List<CommodityForFindModel> list = CommodityForFindModel.getModelList(commodities);
            if(list != null && !list.isEmpty()){
                setCommodityList(list);
            }
        }
        return this;
    }

	public void setSurprise(String surprise) {
		this.surprise = surprise;
	}

	public String getSurprise() {
		return surprise;
	}
}
