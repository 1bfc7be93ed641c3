package com.baidu.shenbian.util;

import com.baidu.shenbian.R;
import com.baidu.shenbian.activity.App;
import com.baidu.shenbian.model.model.CategoryModel;
import com.baidu.shenbian.model.model.IdAndNameModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Reads the local shop-category tree (res/raw/class_info) and the area lists (res/raw/area_info,
 * read through ReadFile) for the add-shop pickers.
 */
public class GetCategoryAreaInfo {

    /**
     * Parses res/raw/class_info, a JSON object whose "categoryList" array holds the top categories,
     * each with its own "categoryList" of sub-categories. Returns null if the file cannot be read.
     */
    public BaseJSONObject getNbJSONObject() {
        InputStream is = App.getApp().getResources().openRawResource(R.raw.class_info);
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Line breaks are dropped. This is harmless for JSON unless a string value spans
                // lines.
                sb.append(line);
            }
            reader.close();
            return new BaseJSONObject(sb.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Top categories with their sub-categories, built as CategoryModel.getCategorModelList does.
     */
    public ArrayList<CategoryModel> getCategorModelList(BaseJSONObject obj) {
        return CategoryModel.getCategorModelList(obj);
    }

    /**
     * The area data maps a parent id to the array of its children ({"id", "name"}): "1" lists the
     * provinces, a province id its cities, a city id its districts. Returns an empty list when fid
     * has no entry.
     */
    public ArrayList<CategoryModel> getChildArrayList(String fid, BaseJSONObject obj) {
        ArrayList<CategoryModel> childList = new ArrayList<CategoryModel>();
        // A missing fid, or a value that is not an array of objects, gives null here and so an
        // empty list.
        ArrayList<HashMap<String, String>> list = obj.getMapList(fid);
        if (list != null) {
            for (HashMap<String, String> hashMap : list) {
                CategoryModel model = new CategoryModel();
                // An "id" that is missing or not an integer throws NumberFormatException, which is
                // not caught here.
                model.id = Integer.parseInt(hashMap.get("id"));
                model.name = hashMap.get("name");
                model.fId = fid;
                // Provinces, cities and districts all get LEVEL_SUB; only fId tells their parent.
                model.level = IdAndNameModel.LEVEL_SUB;
                childList.add(model);
            }
        }
        return childList;
    }
}
