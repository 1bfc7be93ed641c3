/*
 * Reads the error number and a single "Commodity" object, parsing the latter into the preallocated
 * commodityModel.
 */
package com.baidu.shenbian.model.bundle;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.model.CommodityModel;
import com.baidu.shenbian.util.BaseJSONObject;

import org.json.JSONException;
import org.json.JSONObject;

public class CommodityBundleModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    /**
     * Never null; when "Commodity" is missing it stays an unparsed CommodityModel, so a null check
     * cannot detect absence.
     */
    public CommodityModel commodityModel = new CommodityModel();

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {

        JSONObject job;

        if (obj.hasObject("errorNo"))
            setErrNo(obj.getInteger("errorNo"));

        if (obj.hasObject("Commodity")) {
            job = obj.getJSONObject("Commodity");
            this.commodityModel.parse(new BaseJSONObject(job));
        }

        return this;
    }

}
