/*
 * Holds a located place. parse fills the base fields, then reads coordinates, address, and the
 * city, province, district and area names and ids from one JSON level. Every value is kept as the
 * string sent, with no checks between them.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import org.json.JSONException;

/**
 * 定位结果：mapapi 页面（getLocationByll）按经纬度返回的城市、地址和坐标。
 * 也从其它回复的同层或 "location" 子对象中读取。
 */
public class LocationModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String x;
    private String y;
    private String city;
    private String cityCode;
    private String address;
    private String province;
    private String provinceId;
    private String district;
    private String areaId;

    public String getX() {
        return x;
    }

    public String getY() {
        return y;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAddress() {
        return address;
    }

    public String getProvince() {
        return province;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public String getDistrict() {
        return district;
    }

    public String getAreaId() {
        return areaId;
    }

    /**
     * super.parse runs first, so the base fields are filled even when every location key is
     * absent.
     */
    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);
        // x and y stay strings exactly as sent; no numeric parsing happens here, so callers
        // convert them and must handle values that are not numbers.
        x = obj.getString("x");
        y = obj.getString("y");
        city = obj.getString("city");
        cityCode = obj.getString("city_code");
        address = obj.getString("address");
        province = obj.getString("province");
        provinceId = obj.getString("province_id");
        district = obj.getString("district");
        areaId = obj.getString("area_id");
        return this;
    }
}
