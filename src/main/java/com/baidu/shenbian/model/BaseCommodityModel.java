/*
 * Holds one commodity together with its shop, filled from c_-prefixed keys plus is_voted, s_fcrid
 * and s_name. Several fields are public and are written either directly or through setters. Some
 * getters add defaults: an empty string for the session getters and "0" for an empty vote.
 * getModelList turns a JSON array into instances through parse. parse reads no comment count and
 * does not call the base parse.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;
import com.baidu.shenbian.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 商品
 *
 */
public class BaseCommodityModel extends com.baidu.shenbian.model.BaseModel {
    private static final long serialVersionUID = 1L;
    /**
     * 商店id
     */
    public String shopId;
    /**
     * 商店名称
     */
    public String shopName;
    /**
     * 商品id
     */
    public String commodityId;
    /**
     * 商品名称
     */
    public String commodityName;
    /**
     * 商品票数
     */
    private String vote;
    /**
     * 商品图片连接
     */
    public String commodityCoverUrl;
    /** 
     * 关键评语
     */
    private String recomendation;
    /** 
     * 商品图片数
     */
    public String picCount;
    /**
     * 商品是否已投票
     */
    public boolean isVoted;
    /**
     * 商品详情描述
     */
    private String detail;
    /**
     * 商品评论数
     */
    private int commentCount;
    /**
     * 商品价格
     */
    public String price;

    public String getCommodityId() {
        return commodityId;
    }

    public void setCommodityId(String id) {
        this.commodityId = id;
    }

    /**
     * Gives "" instead of null so the value can be stored without a null check; the field itself
     * stays null.
     */
    public String getCommodityIdForSession() {
        return commodityId == null ? "" : commodityId;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public void setCommodityName(String name) {
        this.commodityName = name;
    }

    public void setCommodityCoverUrl(String url) {
        this.commodityCoverUrl = url;
    }

    public String getCommodityCoverUrl() {
        return commodityCoverUrl;
    }

    public String getCommodityCoverUrlForSession() {
        return commodityCoverUrl == null ? "" : commodityCoverUrl;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getVote() {
        // Writes "0" back into the field, so after one call on an empty vote the stored state also
        // holds "0", not just the returned value.
        if (Util.isEmpty(vote)) vote = "0";
        return vote;
    }

    public void setVote(String vote) {
        this.vote = vote;
    }

    public void setPicCount(String count) {
        this.picCount = count;
    }

    public String getPicCount() {
        return picCount;
    }

    public void setVoted(boolean isVoted) {
        this.isVoted = isVoted;
    }

    public boolean isVoted() {
        return isVoted;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setCommentCount(String commentCount) {
        // Input that Util.isInteger rejects leaves the previous count untouched, 0 on a fresh
        // instance, instead of throwing.
        if (Util.isInteger(commentCount)) {
            this.commentCount = Integer.parseInt(commentCount);
        }
    }

    public int getCommentCount() {
        return commentCount;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) {
        setCommodityId(obj.getString("c_fcrid"));
        setCommodityCoverUrl(obj.getString("c_cover"));
        setCommodityName(obj.getString("c_name"));
        setVote(obj.getString("c_vote"));
        setPrice(obj.getString("c_price"));
        setRecomendation(obj.getString("c_recom"));
        setPicCount(obj.getString("c_count"));
        setDetail(obj.getString("c_detail"));
        // When is_voted is absent or null, isVoted keeps its earlier value (false on a fresh
        // instance); any value other than "0", for example "1" or "2", marks the item voted.
        if (!obj.isNull("is_voted")) {
            setVoted(!obj.getString("is_voted").equals("0"));
        }
        // The shop fields have no setters, so parse assigns the public fields directly.
        shopId = obj.getString("s_fcrid");
        shopName = obj.getString("s_name");
        return this;
    }

    public static List<BaseCommodityModel> getModelList(JSONArray array)
            throws JSONException {
        List<BaseCommodityModel> list = new ArrayList<BaseCommodityModel>();
        int len = array.length();
        for (int i = 0; i < len; i++) {
            BaseJSONObject sobj = new BaseJSONObject(array.getJSONObject(i));
            BaseCommodityModel model = new BaseCommodityModel();
            model.parse(sobj);
            list.add(model);
        }
        // Zero elements gives null, not an empty list; a non-object element throws and no list is
        // returned.
        if (list.isEmpty()) {
            list = null;
        }
        return list;
    }

    public void setRecomendation(String recomendation) {
        this.recomendation = recomendation;
    }

    public String getRecomendation() {
        return this.recomendation;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
