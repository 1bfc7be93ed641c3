/*
 * Holds one user comment and fills it from a JSON object whose keys start with cmt_, plus
 * type_from. parse passes each key through a setter. Most values are stored as given, but cmt_time
 * is kept raw and formatted on read, and cmt_mine is reduced to a boolean. getModelList builds one
 * instance per array element by calling parse. Unlike several sibling models, parse does not call
 * the base parse, so errNo and errMsg keep their defaults.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;
import com.baidu.shenbian.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 评论数据
 *
 */
public class BaseCommentModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    /**
     * 评价内容
     */
    private String cmtContent;
    /**
     * 评分
     */
    private String cmtRate;
    /**
     * 分项评分
     */
    private String cmtSubscroe;
    /**
     * 用户名称
     */
    private String cmtUserName;
    /**
     * 用户头像
     */
    private String cmtUserHead;
    /**
     * 评论时间
     */
    private String ctmTime;
    /**
     * 用户等级
     */
    private String cmtUpgrade;
    /**
     * 评论id
     */
    private String cmtId;
    /**
     * 用户id
     */
    private String cmtUserid;
    /**
     * 用户是否为VIP
     */
    private String uVip;
    /**
     * 平均评分
     */
    private String cmtAverage;
    /**
     * 评论头像url
     */
    private String cmtUavatar;
    /** 商品推荐 */
    private String cmtRecommendation;
    /** 商品分项推荐 */
    private String cmtRecomScroe;
    /** 风向标评论内容 */
    private String cmtRecom;
    /** 评论是否是我的 */
    private String isMyComment;
    /** 是否是我的评论（cmt_mine 为 "1"） */
    private boolean cmtIsMine;
    /**
     * Filled from the type_from key, the only key parse reads without the cmt_ prefix.
     */
    private String cmtFrom;


    public String getCmtId() {
        return cmtId;
    }

    public void setCmtId(String cmtId) {
        this.cmtId = cmtId;
    }

    public String getCmtUserid() {
        return cmtUserid;
    }

    public void setCmtUserid(String cmtUserid) {
        this.cmtUserid = cmtUserid;
    }

    /**
     * Returns the stored raw time run through Util.getTimeFromStringLong with the yyyy-MM-dd
     * pattern, so the value read is not the value given to setCtmTime; the conversion runs again
     * on every call.
     */
    public String getCtmTime() {
        return Util.getTimeFromStringLong(ctmTime,"yyyy-MM-dd");
    }

    public void setCtmTime(String ctmTime) {
        this.ctmTime = ctmTime;
    }

    public String getCmtUpgrade() {
        return cmtUpgrade;
    }

    public void setCmtUpgrade(String cmtUpgrade) {
        this.cmtUpgrade = cmtUpgrade;
    }

    public String getCmtUserHead() {
        return cmtUserHead;
    }

    public void setCmtUserHead(String userHead) {
        this.cmtUserHead = userHead;
    }

    public void setCmtUserName(String userName) {
        this.cmtUserName = userName;
    }

    public String getCmtUserName() {
        return cmtUserName;
    }

    public void setCmtRate(String rate) {
        this.cmtRate = rate;
    }

    public String getCmtRate() {
        return cmtRate;
    }

    public void setCmtContent(String content) {

        this.cmtContent = content;
    }

    public String getCmtContent() {
        return cmtContent;
    }

    public void setCmtSubscroe(String cmtSubscroe) {
        this.cmtSubscroe = cmtSubscroe;
    }

    public String getCmtSubscroe() {
        return cmtSubscroe;
    }

    public void setuVip(String uVip) {
        this.uVip = uVip;
    }

    public String getuVip() {
        return uVip;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        // Each of these keys is read with no presence check and no error handling, and no field
        // depends on another, so the order of these calls can change freely.
        setCmtContent(obj.getString("cmt_content"));
        setCmtRate(obj.getString("cmt_rate"));
        setCmtUserName(obj.getString("cmt_uname"));
        setCmtUserHead(obj.getString("cmt_uhead"));
        setCtmTime(obj.getString("cmt_time"));
        setCmtUpgrade(obj.getString("cmt_ugrade"));
        setCmtId(obj.getString("cmt_fcrid"));
        setuVip(obj.getString("cmt_uvip"));
        setCmtUserid(obj.getString("cmt_ufcrid"));
        setCmtUavatar(obj.getString("cmt_uavatar"));
        setCmtAverage(obj.getString("cmt_average"));
        setCmtRecommendation(obj.getString("cmt_recommendation"));
        setCmtRecom(obj.getString("cmt_recom"));
        // Goes through setCmtIsMine, which keeps a boolean, not the string from the JSON.
        setCmtIsMine(obj.getString("cmt_mine"));
        setCmtFrom(obj.getString("type_from"));
        setCmtSubscroe(obj.getString("cmt_subrate"));
        // Only cmt_subrecom is guarded; when it is absent or JSON null, cmtRecomScroe keeps its
        // earlier value, which is null on a fresh instance.
        if(!obj.isNull("cmt_subrecom")){
        	setCmtRecomScroe(obj.getString("cmt_subrecom"));
        }
        return this;
    }

    public static List<BaseCommentModel> getModelList(JSONArray array)
            throws JSONException {
        List<BaseCommentModel> list = new ArrayList<BaseCommentModel>();
        int len = array.length();
        for (int i = 0; i < len; i++) {
            // A non-object element makes getJSONObject throw JSONException, which abandons the
            // whole list instead of skipping that element.
            BaseJSONObject sobj = new BaseJSONObject(array.getJSONObject(i));
            BaseCommentModel model = new BaseCommentModel();
            model.parse(sobj);
            list.add(model);
        }
        // An array with zero elements yields null rather than an empty list, so callers must check
        // for null before iterating.
        if (list.isEmpty()) {
            list = null;
        }
        return list;
    }

    public void setCmtUavatar(String cmtUavatar) {
        this.cmtUavatar = cmtUavatar;
    }

    public String getCmtUavatar() {
        return cmtUavatar;
    }

    public void setCmtAverage(String cmtAverage) {
        this.cmtAverage = cmtAverage;
    }

    public String getCmtAverage() {
        return cmtAverage;
    }

    public void setCmtRecommendation(String cmtRecommendation) {
        this.cmtRecommendation = cmtRecommendation;
    }

    public String getCmtRecommendation() {
        return cmtRecommendation;
    }

    public void setCmtRecomScroe(String cmtRecomScroe) {
        this.cmtRecomScroe = cmtRecomScroe;
    }

    public String getCmtRecomScroe() {
        return cmtRecomScroe;
    }

    public void setCmtRecom(String cmtRecom) {
        this.cmtRecom = cmtRecom;
    }

    public String getCmtRecom() {
        return cmtRecom;
    }

    /**
     * parse never sets isMyComment; it changes only through this setter, separately from
     * cmtIsMine.
     */
    public void setIsMyComment(String isMyComment) {
        this.isMyComment = isMyComment;
    }

    public String getIsMyComment() {
        return this.isMyComment;
    }

    public void setCmtIsMine(String isMine){
        // Only the exact string "1" gives true; null, "0", "true" or " 1" all give false.
        if("1".equals(isMine)){
            this.cmtIsMine = true;
        }else{
            this.cmtIsMine = false;
        }
    }

    public boolean getCmtIsMine(){
        return this.cmtIsMine;
    }

    public String getCmtFrom() {
		return cmtFrom;
	}

	public void setCmtFrom(String cmtFrom) {

		this.cmtFrom = cmtFrom;
	}
}
