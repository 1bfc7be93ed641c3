package com.baidu.shenbian.model.model;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.util.BaseJSONObject;

import java.util.List;

import org.json.JSONException;

/**
 * 全部区县（get_all_district_page），由回复的 "district" 数组构建，每项可带下级 "list"。
 * 旧版的 model.AllAreaModel 继承本类。
 */
public class AllAreaModel extends BaseModel {

    private static final long serialVersionUID = 1L;
    /**
     * Null until parse runs. After parse it is never null.
     */
    private List<AreaModel> areaModelList;

    public List<AreaModel> getAreaModelList() {
        return areaModelList;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);
        // Never null here: an absent "district" gives an empty list.
        areaModelList = AreaModel.getAreaList(obj);
        return this;
    }
}
