/*
 * Builds a two-level category tree from a response's "sort" array: parents come from the top
 * entries, and children from each entry's "list" text. Each model also carries an enabled flag
 * that chooses between two image resources. Its parse override reads nothing, so fields are set
 * only by the static builder or by setters.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.R;
import com.baidu.shenbian.util.BaseJSONObject;
import com.baidu.shenbian.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class BaseCategoryModel extends BaseIdAndNameModel {

    private static final long serialVersionUID = 1L;

    /**
     * Starts empty, so a category with no children, or whose child text fails to parse, reports an
     * empty list, not null.
     */
    private ArrayList<BaseCategoryModel> childList = new ArrayList<BaseCategoryModel>();


    /**
     * Index 0 is the image for the enabled state and index 1 the image for the disabled state;
     * getImageRes reads one of them.
     */
    private int[] imageRes = new int[]{
            R.drawable.icon,R.drawable.icon
    };

    private boolean enable = true;

    public ArrayList<BaseCategoryModel> getChildList() {
        return childList;
    }

    public void setChildList(ArrayList<BaseCategoryModel> childList) {
        this.childList = childList;
    }

    public int getImageRes() {
        return enable ? imageRes[0] : imageRes[1];
    }

    /**
     * The array must hold at least two entries, since a disabled model reads index 1.
     */
    public void setImageRes(int[] imageRes) {
        this.imageRes = imageRes;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) {
        return this;
    }

    /**
     * 从sort数组解析分类列表，每项可带子分类
     */
    public static ArrayList<BaseCategoryModel> getBaseCategorModelList(BaseJSONObject obj){
        // A null map list gives an empty result, never null.
        ArrayList<HashMap<String,String>> categoryList = obj.getMapList("sort");
        ArrayList<BaseCategoryModel> baseCategroyModelList = new ArrayList<BaseCategoryModel>();
        if (null != categoryList) {
            for (HashMap<String, String> hashMap : categoryList) {
                BaseCategoryModel bcm = new BaseCategoryModel();
                bcm.setId(hashMap.get("id"));
                bcm.setName(hashMap.get("name"));
                bcm.setLevel(LEVEL_FATHER);
                String s = hashMap.get("list");
                if(!Util.isEmpty(s)){
                    try {
                        // The child array text is wrapped as {sort:...} so getMapList can read
                        // it like the top level.
                        ArrayList<HashMap<String,String>> childCategoryList = new BaseJSONObject("{sort:"+s+"}").getMapList("sort");
                        ArrayList<BaseCategoryModel> childBaseCategoryModelList = new ArrayList<BaseCategoryModel>();
                        for (HashMap<String, String> childHashMap : childCategoryList) {
                            BaseCategoryModel subBcm = new BaseCategoryModel();
                            subBcm.setId(childHashMap.get("id"));
                            subBcm.setName(childHashMap.get("name"));
                            // Child levels come from BaseAreaModel's LEVEL_SUB constant, while
                            // parents use LEVEL_FATHER; grandchildren under a child's "list" are
                            // not read.
                            subBcm.setLevel(BaseAreaModel.LEVEL_SUB);
                            childBaseCategoryModelList.add(subBcm);
                        }

                        bcm.setChildList(childBaseCategoryModelList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                baseCategroyModelList.add(bcm);
            }
        }
        return baseCategroyModelList;
    }

}
