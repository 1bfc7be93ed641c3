/*
 * Parses one page of a user's pictures. After the base fields, and only when isRightModel accepts
 * them, it reads the more-pages flag, the path prefix, the total, the user name and the picture
 * list. A rejected reply leaves those fields null.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import java.util.List;

import org.json.JSONException;

/**
 * 用户的图片列表（my_pics_page、getGoodVotes）：图片路径前缀、总数、用户名和一页图片。
 */
public class MyPicsModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String picPath;
    /**
     * Raw string from the reply, not the size of picList, which holds only the entries of this
     * response.
     */
    private String total;
    private String userName;
    private List<PictureModelForUser> picList;

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getUserName() {
        return userName;
    }

    public List<PictureModelForUser> getPicList() {
        return picList;
    }

    public void setPicList(List<PictureModelForUser> picList) {
        this.picList = picList;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);
        if (isRightModel()) {
            // Only the exact string "1" means more pages.
            setHasMore("1".equals(obj.getString("hasmore")));
            setPicPath(obj.getString("pic_path"));
            setTotal(obj.getString("total"));
            userName = obj.getString("u_name");
            // When isNull reports "list" missing, picList keeps its previous value, null on a new
            // model, so callers must null-check it in both cases.
            if (!obj.isNull("list")) {
                // An empty array gives null.
                setPicList(PictureModelForUser.getModelList(obj.getJSONArray("list")));
            }
        }
        return this;
    }
}
