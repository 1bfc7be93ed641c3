/*
 * Builds area models from JSON, one at a time through parse or as a two-level tree through
 * getAreaList. getAreaList reads the "district" list of string maps and makes a parent-level model
 * for each map. When a map carries a "list" string, that text is reparsed into sub-level child
 * models, which get only id and name.
 */
package com.baidu.shenbian.model.model;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.util.BaseJSONObject;
import com.baidu.shenbian.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class AreaModel extends IdAndNameModel {
    private static final long serialVersionUID = 1L;
    public int shopCount;
    /**
     * Starts as an empty list, so getChildList returns a list unless setChildList is given null;
     * getAreaList replaces it only for parents with a non-empty "list" value.
     */
    private List<AreaModel> childList = new ArrayList<AreaModel>();

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        // The id, name and shopCount reads below are assigned after the base parse, so they take
        // precedence for these keys.
        super.parse(obj);
        if (obj.hasObject("id")) {
            id = obj.getInteger("id");
        }

        if (obj.hasObject("name")) {
            name = obj.getString("name");
        }

        if (obj.hasObject("shopCount")) {
            shopCount = obj.getInteger("shopCount");
        }
        return this;
    }

    public List<AreaModel> getChildList() {
        return childList;
    }

    public void setChildList(List<AreaModel> childList) {
        this.childList = childList;
    }
    
    public static ArrayList<AreaModel> getAreaList(BaseJSONObject obj){
        ArrayList<HashMap<String, String>> areaList = obj.getMapList("district");
        ArrayList<AreaModel> areaModelList = new ArrayList<AreaModel>();
        if(areaList != null){
            for(HashMap<String,String> hashMap : areaList){
                AreaModel bam = new AreaModel();
                // Integer.parseInt throws NumberFormatException when an entry's id is missing or
                // not numeric, and nothing here catches it.
                bam.id = Integer.parseInt(hashMap.get("id"));
                bam.name = hashMap.get("name");
                bam.level = LEVEL_FATHER;
                
                String s = hashMap.get("list");
                if(!Util.isEmpty(s)){
                    try {
                        // The raw child array text is wrapped under a "district" key so the same
                        // getMapList reader can split it into maps.
                        BaseJSONObject subObj = new BaseJSONObject("{district:" + s + "}");
                        ArrayList<HashMap<String, String>> childAreaList = subObj.getMapList("district");
                        ArrayList<AreaModel> childAreaModelList = new ArrayList<AreaModel>();
                        for(HashMap<String,String> childHashMap : childAreaList){
                            AreaModel subBam = new AreaModel();
                            subBam.id = Integer.parseInt(childHashMap.get("id"));
                            subBam.name = childHashMap.get("name");
                            subBam.level = LEVEL_SUB;
                            
                            childAreaModelList.add(subBam);
                        }
                        bam.setChildList(childAreaModelList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                areaModelList.add(bam);
            }
        }
        return areaModelList;
    }
}
