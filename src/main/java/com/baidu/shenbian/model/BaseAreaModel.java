/*
 * Builds a two-level district tree from a response's "district" array: each entry becomes a parent
 * model, and its "list" text, when present, is parsed into child models. Entries are read as
 * string maps through getMapList, so ids and names arrive as text.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;
import com.baidu.shenbian.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 区县模型
 *
 */
public class BaseAreaModel extends BaseIdAndNameModel {

    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty list, so a parent without children, or whose child text fails to parse,
     * still returns an empty list rather than null.
     */
    private List<BaseAreaModel> childList = new ArrayList<BaseAreaModel>();

    public List<BaseAreaModel> getChildList() {
        return childList;
    }

    public void setChildList(List<BaseAreaModel> childList) {
        this.childList = childList;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);

        return this;

    }

    /**
     * 从district数组解析区县列表，每项可带下级区县
     */
    public static ArrayList<BaseAreaModel> getBaseAreaList(BaseJSONObject obj) {

        // A null map list yields an empty result list, never null.
        ArrayList<HashMap<String, String>> areaList = obj.getMapList("district");
        ArrayList<BaseAreaModel> baseAreaModelList = new ArrayList<BaseAreaModel>();
        if (null != areaList) {
            for (HashMap<String, String> hashMap : areaList) {
                BaseAreaModel bam = new BaseAreaModel();
                bam.setId(hashMap.get("id"));
                bam.setName(hashMap.get("name"));
                // Children's own "list" values are never read, so the tree stops at two levels:
                // parents at LEVEL_FATHER and children at LEVEL_SUB.
                bam.setLevel(LEVEL_FATHER);

                String s = hashMap.get("list");
                if (!Util.isEmpty(s)) {
                    try {
                        // Wraps the raw array text under a "district" key so the same
                        // getMapList reader can handle it.
                        ArrayList<HashMap<String, String>> childAreaList = new BaseJSONObject("{district:" + s + "}")
                                .getMapList("district");
                        ArrayList<BaseAreaModel> childBaseAreaModelList = new ArrayList<BaseAreaModel>();
                        for (HashMap<String, String> childHashMap : childAreaList) {
                            BaseAreaModel subBam = new BaseAreaModel();
                            subBam.setId(childHashMap.get("id"));
                            subBam.setName(childHashMap.get("name"));
                            subBam.setLevel(LEVEL_SUB);
                            childBaseAreaModelList.add(subBam);
                        }
                        bam.setChildList(childBaseAreaModelList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                baseAreaModelList.add(bam);
            }
        }
        return baseAreaModelList;
    }

}
