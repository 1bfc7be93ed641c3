/*
 * Holds a user's badge summary: photo and sns scores with flags for whether each is top, a total,
 * badge info text, an image id and the list of badges. parse fills these only when isRightModel()
 * reports true after the superclass parse, and otherwise leaves every field at its default.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BadgeModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String imgId;

    private String badgeInfo;

    private String photoScore;

    private boolean isPhotoScoreTop;

    private String snsScore;

    private boolean isSnsScoreTop;

    private String total;

    //徽章列表
    private List<BaseBadgeModel> al;

    public String getImgId() {
        return imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public String getBadgeInfo() {
        return badgeInfo;
    }

    public void setBadgeInfo(String badgeInfo) {
        this.badgeInfo = badgeInfo;
    }

    public String getPhotoScore() {
        return photoScore;
    }

    public void setPhotoScore(String photoScore) {
        this.photoScore = photoScore;
    }

    public void setIsPhotoScoreTop(boolean isPhotoScoreTop) {
        this.isPhotoScoreTop = isPhotoScoreTop;
    }

    public boolean isPhotoScoreTop() {
        return isPhotoScoreTop;
    }

    public String getSnsScore() {
        return snsScore;
    }

    public void setSnsScore(String snsScore) {
        this.snsScore = snsScore;
    }

    public void setIsSnsScoreTop(boolean isSnsScoreTop) {
        this.isSnsScoreTop = isSnsScoreTop;
    }

    public boolean isSnsScoreTop() {
        return isSnsScoreTop;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public List<BaseBadgeModel> getAl() {
        return al;
    }

    public void setAl(List<BaseBadgeModel> al) {
        this.al = al;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);
        // When this check fails nothing below runs, so the scores and the list stay null and both
        // top flags stay false.
        if (isRightModel()) {
            setPhotoScore(obj.getString("photo"));
            // Any "phototop" value other than "0", such as "1" or "5", marks the photo score as
            // top; "0" leaves the flag as it was, since it is never reset here.
            if (!obj.getString("phototop").equals("0")) {
                setIsPhotoScoreTop(true);
            }
            setSnsScore(obj.getString("sns"));
            // Same rule as "phototop": only "0" leaves the sns flag unset.
            if (!obj.getString("snstop").equals("0")) {
                setIsSnsScoreTop(true);
            }
            setTotal(obj.getString("total"));
            setBadgeInfo(obj.getString("badgeinfo"));
            setImgId(obj.getString("imgid"));

            // Each item of the "badge" array becomes a badge model through
            // BaseBadgeModel.getModelList, and the result is stored as the badge list.
            JSONArray badges = obj.getJSONArray("badge");
            setAl(BaseBadgeModel.getModelList(badges));
        }
        return this;
    }
}
