/*
 * Holds shop categories parsed from JSON, with an optional one-level list of child categories and
 * an enabled flag that picks between two drawable resources. parse reads id, name and shopCount
 * and, when "categoryList" is present, builds children through getCategorModelList. That method
 * turns each map of the list into a parent-level model and reparses any nested "categoryList" text
 * into sub-level children.
 */
package com.baidu.shenbian.model.model;

import com.baidu.shenbian.R;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.util.BaseJSONObject;
import com.baidu.shenbian.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class CategoryModel extends IdAndNameModel {

    private static final long serialVersionUID = 1L;
    public int shopCount;
    private ArrayList<CategoryModel> childList = new ArrayList<CategoryModel>();
    private boolean enable = true;
    /**
     * Index 0 is shown while enabled and index 1 while disabled; both default to the same icon.
     */
    private int[] imageRes = {R.drawable.icon,R.drawable.icon};
    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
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
        if (obj.hasObject("categoryList")) {
            // These children get parent level and their own nested lists get sub level, so a
            // parsed category holds up to two levels beneath it.
            setChildList(CategoryModel.getCategorModelList(obj));
        }
        return this;
    }

    public int getImageRes() {
        // An array passed to setImageRes needs at least two entries, or this index throws when the
        // flag is false.
        return enable?imageRes[0]:imageRes[1];
    }

    public void setImageRes(int[] imageRes) {
        this.imageRes = imageRes;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public ArrayList<CategoryModel> getChildList() {
        return childList;
    }

    public void setChildList(ArrayList<CategoryModel> childList) {
        this.childList = childList;
    }
    
    public static ArrayList<CategoryModel> getCategorModelList(BaseJSONObject obj){
        ArrayList<HashMap<String, String>> categoryList = obj.getMapList("categoryList");
        ArrayList<CategoryModel> categroyModelList = new ArrayList<CategoryModel>();
        if(categoryList != null){
            for(HashMap<String,String> hashMap : categoryList){
                CategoryModel bcm = new CategoryModel();
                // A missing or non-numeric id makes parseInt throw NumberFormatException, which is
                // not caught here.
                bcm.id = Integer.parseInt(hashMap.get("id"));
                bcm.name = hashMap.get("name");
                bcm.level = LEVEL_FATHER;
                
                String s = hashMap.get("categoryList");
                if(!Util.isEmpty(s)){
                    try {
                        // The nested array text is wrapped under a "categoryList" key so
                        // getMapList can read it in the same way as the top level.
                        BaseJSONObject subObj = new BaseJSONObject("{categoryList:" + s + "}");
                        ArrayList<HashMap<String, String>> childCategoryList = subObj.getMapList("categoryList");
                        ArrayList<CategoryModel> childCategoryModelList = new ArrayList<CategoryModel>();
                        for(HashMap<String,String> childHashMap : childCategoryList){
                            CategoryModel subBcm = new CategoryModel();
                            subBcm.id = Integer.parseInt(childHashMap.get("id"));
                            subBcm.name = childHashMap.get("name");
                            subBcm.level = LEVEL_SUB;
                            
                            childCategoryModelList.add(subBcm);
                        }
                        bcm.setChildList(childCategoryModelList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                categroyModelList.add(bcm);
            }
        }
        return categroyModelList;
    }

}
