/*
 * Collects shop name suggestions. After BaseModel.parse it keeps the s_name of each results
 * element that has one, in array order.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopSuggestionModel extends BaseModel
{

    private static final long serialVersionUID = 1L;
    public ArrayList<String> list = new ArrayList<String>();

    @Override
    public BaseModel parse(BaseJSONObject jsonObj) throws JSONException
    {
        super.parse(jsonObj);
        if (jsonObj.has("results"))
        {
            JSONArray jArray = jsonObj.getJSONArray("results");
            JSONObject jsonObjTmp;
            int len = jArray.length();
            // The list is cleared only when results is present, so a response without it keeps the
            // earlier suggestions. Elements lacking s_name are skipped: three results with one
            // missing name give two entries.
            list.clear();
            for (int i = 0; i < len; i++)
            {
                jsonObjTmp = jArray.getJSONObject(i);
                if (jsonObjTmp.has("s_name"))
                {
                    list.add(jsonObjTmp.getString("s_name"));
                }
            }
        }
        return this;
    }
}
