/*
 * Parses a coupon or deal: its text, logo, picture, time range, send type, price and rebate
 * figures, and the shops it applies to. An "errorNo" value goes to setErrNo before any other field
 * is read. The "list" array goes through getList, which parses each element as a ShopModel.
 * Prices, value and rebate come through getDouble, while times and counts come through getInteger.
 */
package com.baidu.shenbian.model.model;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CouponModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    public String title;

    public String supplyLogo;

    public String id;

    public int shopCount;

    public String context;

    public boolean isDownload;

    public String picUrl;

    public String moreInfo;

    /**
     * beginTime and endTime are ints while beginDate and endDate are kept as strings; parse fills
     * each from its own key and never derives one from the other.
     */
    public int beginTime;

    public int endTime;

    public String beginDate;

    public String endDate;

    public int diffDate;

    public int sendType;

    public ArrayList<ShopModel> list;
    
    public String siteName;
    
    public double price;
    
    public double commodityValue;
    
    public int bought;
    
    public String commodityUrl;
    
    public double rebate;

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {

        // The error number is read here directly from the "errorNo" key.
        if (obj.hasObject("errorNo")) {
            setErrNo(obj.getInteger("errorNo"));
        }

        if (obj.hasObject("title")) {
            title = obj.getString("title");
        }
        if (obj.hasObject("id")) {
            id = obj.getString("id");
        }
        if (obj.hasObject("isDownload")) {
            isDownload = obj.getBooleanFromInt("isDownload");
        }
        if (obj.hasObject("picUrl")) {
            picUrl = obj.getString("picUrl");
        }
        if (obj.hasObject("context")) {
            context = obj.getString("context");
        }
        if (obj.hasObject("moreInfo")) {
            moreInfo = obj.getString("moreInfo");
        }
        if (obj.hasObject("beginTime")) {
            beginTime = obj.getInteger("beginTime");
        }
        if (obj.hasObject("endTime")) {
            endTime = obj.getInteger("endTime");
        }
        if (obj.hasObject("beginDate")) {
            beginDate = obj.getString("beginDate");
        }
        if (obj.hasObject("endDate")) {
            endDate = obj.getString("endDate");
        }
        if (obj.hasObject("diffDate")) {
            diffDate = obj.getInteger("diffDate");
        }
        if (obj.hasObject("sendType")) {
            sendType = obj.getInteger("sendType");
        }
        if (obj.hasObject("supplyLogo")) {
            supplyLogo = obj.getString("supplyLogo");
        }
        if (obj.hasObject("shopCount")) {
            shopCount = obj.getInteger("shopCount");
        }
        // When "list" is present but empty, getList returns null, so list is null in both the
        // absent and the empty case.
        if (obj.hasObject("list")) {
            JSONArray listJSONArray = obj.getJSONArray("list");
            list = getList(listJSONArray);
        }
        if(obj.hasObject("siteName")){
            siteName = obj.getString("siteName");
        }
        if(obj.hasObject("price")){
            price = obj.getDouble("price");
        }
        if(obj.hasObject("commodityValue")){
            commodityValue = obj.getDouble("commodityValue");
        }
        if(obj.hasObject("bought")){
            bought = obj.getInteger("bought");
        }
        if(obj.hasObject("rebate")){
            rebate = obj.getDouble("rebate");
        }
        if(obj.hasObject("commodityUrl")){
            commodityUrl = obj.getString("commodityUrl");
        }

        return this;
    }

    /**
     * Parses elements in order, each wrapped in a new BaseJSONObject and a new ShopModel;
     * getJSONObject throws JSONException if an element is not an object, which ends the whole
     * parse.
     */
    public ArrayList<ShopModel> getList(JSONArray listJSONArray) throws JSONException {

        ArrayList<ShopModel> list = new ArrayList<ShopModel>();
        ShopModel model;
        BaseJSONObject sobj;
        for (int i = 0; i < listJSONArray.length(); i++) {
            sobj = new BaseJSONObject(listJSONArray.getJSONObject(i));
            model = new ShopModel();
            model.parse(sobj);
            list.add(model);
        }

        // An empty result becomes null, so callers must null-check rather than test for emptiness;
        // an array of length 0 gives null.
        if (list.isEmpty()) {
            list = null;
        }
        return list;
    }

}
