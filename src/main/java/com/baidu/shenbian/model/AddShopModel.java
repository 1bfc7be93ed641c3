/*
 * Reads a newly added shop's name, id and display mode from a response: "s_name" gives the name,
 * "s_fcrid" the id, and "show_mode" the commodity flag.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import org.json.JSONException;

public class AddShopModel extends BaseModel {
    private static final long serialVersionUID = 1L;
    private String ShopName;
    private String ShopId;
    private boolean isCommondityShop;

    public void setShopName(String shopName) {
        ShopName = shopName;
    }

    public String getShopName() {
        return ShopName;
    }

    public void setShopId(String shopId) {
        ShopId = shopId;
    }

    public String getShopId() {
        return ShopId;
    }

    public void setIsCommondityShop(boolean isCommondityShop){
        this.isCommondityShop = isCommondityShop;
    }

    public boolean isCommondityShop() {
        return isCommondityShop;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);
        // Only "1" marks a commodity shop; any other mode, such as "0", gives false, and the
        // literal-first equals keeps a null value from throwing here.
        setIsCommondityShop("1".equals(obj.getString("show_mode")));
        setShopName(obj.getString("s_name"));
        setShopId(obj.getString("s_fcrid"));
        return this;
    }
}
