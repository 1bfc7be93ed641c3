/*
 * Holds one recommended coupon entry. parse copies the fcrid, logo and title keys of a JSON object
 * into the three fields and returns the same instance.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

public class RecommendCouponListModel extends BaseModel
{

    private static final long serialVersionUID = 1L;
    private String couponId; // 优惠券ID
    private String logo; // 缩略图
    private String title; // 优惠券标题

    public void setCouponId(String couponId)
    {

        this.couponId = couponId;
    }

    public void setLogo(String logo)
    {

        this.logo = logo;
    }

    public void setTitle(String title)
    {

        this.title = title;
    }

    public String getCouponId()
    {

        return couponId;
    }

    public String getLogo()
    {

        return logo;
    }

    public String getTitle()
    {

        return title;
    }

    /**
     * Overrides BaseModel.parse without calling it, so only these three keys are read and no base
     * state is set.
     */
    @Override
    public BaseModel parse(BaseJSONObject jsonObj)
    {

        // 解析 优惠券列表
        setCouponId(jsonObj.getString("fcrid"));
        setLogo(jsonObj.getString("logo"));
        setTitle(jsonObj.getString("title"));
        return this;
    }
}
