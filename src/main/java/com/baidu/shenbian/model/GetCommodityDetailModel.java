/*
 * Parses a commodity detail reply into a list of tag strings and one BaseCommodityModel built from
 * the nested "commodity" object. parse reads only these two keys.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCommodityDetailModel extends BaseModel {
    private static final long serialVersionUID = 1L;

   private BaseCommodityModel mBaseCommodityModel;
   private ArrayList<String> mCommodityTag;
    /** {@inheritDoc} */
    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        // Tags are read whether or not "commodity" is present.
        setmCommodityTag(obj.getArrayList("tag"));
        
        // The nested object is wrapped in BaseJSONObject so BaseCommodityModel can parse it
        // through the same helper API. A missing or null "commodity" leaves the earlier model in
        // place.
        if (!obj.isNull("commodity")) {
            JSONObject jSONObject = obj.getJSONObject("commodity");
            BaseJSONObject sobj = new BaseJSONObject(jSONObject);
            mBaseCommodityModel = new BaseCommodityModel();
            mBaseCommodityModel.parse(sobj);
            setmBaseCommodityModel(mBaseCommodityModel);
        }
        return this;
    }


    public BaseCommodityModel getmBaseCommodityModel() {
        return mBaseCommodityModel;
    }


    public void setmBaseCommodityModel(BaseCommodityModel mBaseCommodityModel) {
        this.mBaseCommodityModel = mBaseCommodityModel;
    }


    public ArrayList<String> getmCommodityTag() {
        return mCommodityTag;
    }


    public void setmCommodityTag(ArrayList<String> mCommodityTag) {
        this.mCommodityTag = mCommodityTag;
    }
}
