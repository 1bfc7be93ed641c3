/*
 * Holds one entry in a personal-center photo list: the picture, the shop and commodity it belongs
 * to, the poster, and its vote and comment counts. parse runs the base parse and then copies
 * twelve JSON string values, one per field, with no conversion, so the counts stay as text.
 * getModelList turns a JSON array into a list of these entries by parsing each element in order.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 个人中心返回的照片列表数据
 */
public class PictureModelForPersonalCenter extends BaseModel {
    private static final long serialVersionUID = 1L;

    /**
     * Display form read from p_time_show; the raw p_time value is held separately in mPicTime.
     */
    public String getPicTimeShow() {
        return mPicTimeShow;
    }

    public void setPicTimeShow(String mTimeShow) {
        this.mPicTimeShow = mTimeShow;
    }

    public String getmUserVip() {
        return mUserVip;
    }

    public void setmUserVip(String mUserVip) {
        this.mUserVip = mUserVip;
    }

    public String getmPicId() {
        return mPicId;
    }

    public void setmPicId(String mPicId) {
        this.mPicId = mPicId;
    }

    public String getmShopName() {
        return mShopName;
    }

    public void setmShopName(String mShopName) {
        this.mShopName = mShopName;
    }

    public String getmCommodityDetail() {
        return mCommodityDetail;
    }

    public void setmCommodityDetail(String mCommodityDetail) {
        this.mCommodityDetail = mCommodityDetail;
    }

    public String getmPicTime() {
        return mPicTime;
    }

    public void setmPicTime(String mPicTime) {
        this.mPicTime = mPicTime;
    }

    public String getmCommodityName() {
        return mCommodityName;
    }

    public void setmCommodityName(String mCommodityName) {
        this.mCommodityName = mCommodityName;
    }

    /**
     * Value read from c_vote, distinct from the p_vote value held in mPicVoteCount.
     */
    public String getmCommodityVote() {
        return mCommodityVote;
    }

    public void setmCommodityVote(String mCommodityVote) {
        this.mCommodityVote = mCommodityVote;
    }

    public String getmUserHead() {
        return mUserHead;
    }

    public void setmUserHead(String mUserHead) {
        this.mUserHead = mUserHead;
    }

    public String getmUserName() {
        return mUserName;
    }

    public void setmUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        // The base parse runs first, and the fields below are then read whatever it found, unlike
        // PersonHistoryModel, which checks isRightModel before reading.
        super.parse(obj);
        setmPicId(obj.getString("p_fcrid"));
        setmShopName(obj.getString("s_name"));
        setPicTimeShow(obj.getString("p_time_show"));
        setmCommodityDetail(obj.getString("c_detail"));
        setmPicTime(obj.getString("p_time"));
        setmCommodityName(obj.getString("c_name"));
        setmCommodityVote(obj.getString("c_vote"));
        setmUserHead(obj.getString("u_head"));
        setmUserVip(obj.getString("u_vip"));
        setmUserName(obj.getString("u_name"));
        // Vote and comment counts are stored as the strings received, so callers that need numbers
        // must convert them, and a value such as "" is kept as it is.
        setmPicVoteCount(obj.getString("p_vote"));
        setmPicCommentCount(obj.getString("cmt_total"));
        return this;
    }

    
    public static List<PictureModelForPersonalCenter> getModelList(JSONArray array) throws JSONException {
        List<PictureModelForPersonalCenter> list = new ArrayList<PictureModelForPersonalCenter>();
        for (int i = 0, len = array.length(); i < len; i++) {
            BaseJSONObject sobj = new BaseJSONObject(array.getJSONObject(i));
            PictureModelForPersonalCenter model = new PictureModelForPersonalCenter();
            model.parse(sobj);
            list.add(model);
        }
        // An empty array yields null, so a photo list with no entries must be checked for null
        // before use.
        if (list.isEmpty()) {
            list = null;
        }
        return list;
    }
    
    /**
     * Fields sit after the methods; each matches one JSON key read in parse.
     */
    private String mCommodityName;
    private String mCommodityVote;
    private String mCommodityDetail;
    private String mUserVip;
    private String mUserHead;
    private String mUserName;
    private String mPicId;
    private String mShopName;
    private String mPicTime;
    private String mPicTimeShow;
    /**
     * Both counts are Strings, unlike PictureModel, whose comment count is an int parsed from the
     * same cmt_total key.
     */
    private String mPicVoteCount;
    private String mPicCommentCount;

    public void setmPicCommentCount(String mPicCommentCount) {
        this.mPicCommentCount = mPicCommentCount;
    }

    public String getmPicCommentCount() {
        return mPicCommentCount;
    }

    public void setmPicVoteCount(String mPicVoteCount) {
        this.mPicVoteCount = mPicVoteCount;
    }

    public String getmPicVoteCount() {
        return mPicVoteCount;
    }
    
}
