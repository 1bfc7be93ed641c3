package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;
import com.baidu.shenbian.util.Util;

import org.json.JSONException;

/**
 * Profile data for the personal center, parsed from one JSON object. Every counter is kept as the
 * server's string, so callers that need a number must parse it themselves.
 */
public class PersonCenterModel extends BaseModel {
    private static final long serialVersionUID = 1L;
    
    private String userName;
    
    private String userId;
    
    private String avatar;
    
    private String picTotal;
    
    private String shopTotal;
    
    private String badgeTotal;
    
    private String grade;
    
    private String homepage;
    
    private String attentionTotal;
    
    private String fansTotal;
    
    private String recommendTotal;
    
    private String reportTotal;
    
    private String reportPhoto;
    
    private String reportComment;
    
    private String reportRanking;
    
    private String mammon;
    private String attention;
    
    private String msgTotal;
    private String favorTotal;
    private String commentTotal;
    private String uVip;
    /**
     * @return the commentTotal
     */
    public String getCommentTotal() {
        return commentTotal;
    }

    /**
     * @param commentTotal the commentTotal to set
     */
    public void setCommentTotal(String commentTotal) {
        this.commentTotal = commentTotal;
    }

    /**
     * @return the userName
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @param userName the userName to set
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * @return the userId
     */
    public String getUserId() {
        return userId;
    }

    /**
     * @param userId the userId to set
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * @return the avatar
     */
    public String getAvatar() {
        return avatar;
    }

    /**
     * @param avatar the avatar to set
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * @return the picTotal
     */
    public String getPicTotal() {
        return picTotal;
    }
    /**
     * @return the uVip
     */
    public String getuVip() {
        return uVip;
    }

    /**
     * @param uVip the uVip to set
     */
    public void setuVip(String uVip) {
        this.uVip = uVip;
    }

    /**
     * @param picTotal the picTotal to set
     */
    public void setPicTotal(String picTotal) {
        this.picTotal = picTotal;
    }

    /**
     * @return the shopTotal
     */
    public String getShopTotal() {
        return shopTotal;
    }

    /**
     * @param shopTotal the shopTotal to set
     */
    public void setShopTotal(String shopTotal) {
        this.shopTotal = shopTotal;
    }

    /**
     * @return the badgeTotal
     */
    public String getBadgeTotal() {
        return badgeTotal;
    }

    /**
     * @param badgeTotal the badgeTotal to set
     */
    public void setBadgeTotal(String badgeTotal) {
        this.badgeTotal = badgeTotal;
    }

    /**
     * @return the grade
     */
    public String getGrade() {
        return grade;
    }

    /**
     * @param grade the grade to set
     */
    public void setGrade(String grade) {
        this.grade = grade;
    }

    /**
     * @return the homepage
     */
    public String getHomepage() {
        return homepage;
    }

    /**
     * @param homepage the homepage to set
     */
    public void setHomepage(String homepage) {
        this.homepage = homepage;
    }

    /**
     * @return the reportTotal
     */
    public String getReportTotal() {
        return reportTotal;
    }

    /**
     * @param reportTotal the reportTotal to set
     */
    public void setReportTotal(String reportTotal) {
        this.reportTotal = reportTotal;
    }

    /**
     * @return the reportPhoto
     */
    public String getReportPhoto() {
        return reportPhoto;
    }

    /**
     * @param reportPhoto the reportPhoto to set
     */
    public void setReportPhoto(String reportPhoto) {
        this.reportPhoto = reportPhoto;
    }

    /**
     * @return the reportComment
     */
    public String getReportComment() {
        return reportComment;
    }

    /**
     * @param reportComment the reportComment to set
     */
    public void setReportComment(String reportComment) {
        this.reportComment = reportComment;
    }

    /**
     * @return the reportRanking
     */
    public String getReportRanking() {
        return reportRanking;
    }

    /**
     * @param reportRanking the reportRanking to set
     */
    public void setReportRanking(String reportRanking) {
        this.reportRanking = reportRanking;
    }

    /**
     * @return the recommendTotal
     */
    public String getRecommendTotal() {
        return recommendTotal;
    }

    /**
     * @param recommendTotal the recommendTotal to set
     */
    public void setRecommendTotal(String recommendTotal) {
        this.recommendTotal = recommendTotal;
    }

    /**
     * @return the fansTotal
     */
    public String getFansTotal() {
        return fansTotal;
    }

    /**
     * @param fansTotal the fansTotal to set
     */
    public void setFansTotal(String fansTotal) {
        this.fansTotal = fansTotal;
    }

    public String getAttentionTotal() {
        return attentionTotal;
    }
    
    /**
     * Returns an HTML fragment for a text view that renders simple markup: the count in red over
     * the label 关注. A null count renders as the text "null" inside the red tag.
     */
    public String getDisplayAttentionTotal() {
    	return "<font color=red>" + getAttentionTotal() + "</font><br><font color=black>关注</font>";
    }

    public void setAttentionTotal(String attentionTotal) {
        this.attentionTotal = attentionTotal;
    }

    public String getAttention() {
        return attention;
    }
    
    /**
     * True only when the attention field is exactly "1". An empty or null value, or any other
     * value such as "0", counts as not attending.
     */
    public boolean isAttention() {
        return !Util.isEmpty(this.attention) && attention.equals("1");
    }

    public void setAttention(String attention) {
        this.attention = attention;
    }

    public String getMammon() {
        return mammon;
    }

    public void setMammon(String mammon) {
        this.mammon = mammon;
    }

    public void setMsgTotal(String msgTotal) {
        this.msgTotal = msgTotal;
    }

    public String getMsgTotal() {
        return msgTotal;
    }

    public String getFavorTotal() {
        return favorTotal;
    }

    public void setFavorTotal(String favorTotal) {
        this.favorTotal = favorTotal;
    }

    
    /**
     * Reads all fields from one JSON object after the base class has parsed its shared fields.
     * Each getString call covers a required key, so a missing key aborts the parse according to
     * BaseJSONObject's own rules.
     */
    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);
        setGrade(obj.getString("grade_id"));
        setUserId(obj.getString("u_fcrid"));
        setUserName(obj.getString("u_name"));
        setAvatar(obj.getString("u_head"));
        setPicTotal(obj.getString("pic_total"));
        setBadgeTotal(obj.getString("badge_total"));
        setMsgTotal(obj.getString("msg_total"));
        setShopTotal(obj.getString("shop_total"));
        setHomepage(obj.getString("homepage"));
        setMammon(obj.getString("mammon"));
        setCommentTotal(obj.getString("cmt_total"));
        setFavorTotal(obj.getString("collect_total"));
        setAttentionTotal(obj.getString("attention_total"));
        setFansTotal(obj.getString("fans_total"));
        setAttention(obj.getString("attention"));
        // The four report fields come as a group, keyed on rpt_total. When rpt_total is absent or
        // null, all four are set to "-1" so that callers can tell "no report data" apart from a
        // real zero. When rpt_total is present, the other three keys are read without any check.
        if(!obj.isNull("rpt_total")) {
            setReportTotal(obj.getString("rpt_total"));
            setReportPhoto(obj.getString("rpt_photo"));
            setReportComment(obj.getString("rpt_comment"));
            setReportRanking(obj.getString("rpt_ranking"));
        } else {
            setReportTotal("-1");
            setReportPhoto("-1");
            setReportComment("-1");
            setReportRanking("-1");
        } 
        // u_vip is read after the report block, so a failure in that block stops the parse before
        // uVip is set.
        setuVip(obj.getString("u_vip"));
        return this;
    }

}
