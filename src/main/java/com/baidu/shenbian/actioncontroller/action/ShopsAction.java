/*
 * Configures a search request to the shop list endpoint. Each setter adds one GET parameter, so
 * callers pick the filters they need: what and where text, city, area, category and grade ids,
 * position, distance, sorting, request source, query type and user.
 */
package com.baidu.shenbian.actioncontroller.action;

public class ShopsAction extends BaseAction{
    private String mBaseUrl = "";
    public ShopsAction() {
        super("", ActionMapList.OPEN_API_SHOPS[0]);
        mBaseUrl = BASE_PATH + ActionMapList.OPEN_API_SHOPS[1];
        setUrl(mBaseUrl);
    }
    
    public void setGradeId(String gradeId){
    	addGetParams("gradeId", gradeId);
    }
    
    public void setWhereToFind(String where){
    	addGetParams("where", where);
    }
    
    public void setWhatToFind(String what){
    	addGetParams("what", what);
    }
    
    public void setCityId(String cityId){
    	addGetParams("cityId", cityId);
    }
    
    /**
     * bdx and bdy carry Baidu coordinates, while x and y below are sent as a separate pair of
     * parameters set by their own methods.
     */
    public void setBaiduCoordinateX(String bdx){
    	addGetParams("bdx", bdx);
    }
    
    public void setBaiduCoordinateY(String bdy){
    	addGetParams("bdy", bdy);
    }
    
    public void setCoordinateX(String x){
        addGetParams("x", x);
    }
    
    public void setCoordinateY(String y){
        addGetParams("y", y);
    }
    
    /**
     * The distance is passed through as text, with no unit or range check here.
     */
    public void setDistance(String distance){
    	addGetParams("distance", distance);
    }
    
    public void setAreaId(String areaId){
    	addGetParams("areaId", areaId);
    }
    
    public void setCategoryId(String categoryId){
    	addGetParams("categoryId", categoryId);
    }
    
    public void setSortType(String sortType){
    	addGetParams("sortType", sortType);
    }
    
    public void setSortMethod(String sortMethod){
    	addGetParams("sortMethod", sortMethod);
    }
    
    public void setReqSource(String reqSource){
    	addGetParams("reqSource", reqSource);
    }
    
    /**
     * Sends the queryType parameter, despite the spelling of the method name.
     */
    public void setQueryTpye(String queryType){
    	addGetParams("queryType", queryType);
    }
    
    public void setUserId(String userId){
        addGetParams("userId", userId);
    }
    
	@Override
	public boolean isVIAPI() {
		return true;
	}

	public void shopsAPITest(){
	}
    
}
