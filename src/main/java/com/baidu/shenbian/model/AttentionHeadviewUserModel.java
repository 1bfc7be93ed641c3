/*
 * Holds one user entry of a follow list (name, head image, id and whether the user is already
 * followed) and builds a list of such entries from a JSON array by parsing each item in order.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AttentionHeadviewUserModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String mUserName;

    private String mUserPic;

    private String mUserId;

    /**
     * Starts false, and parse only ever sets it to true, so a later parse with another value keeps
     * an earlier true.
     */
    private boolean mHadAttent = false;

    public void setHadAttent(boolean mHadAttent) {
        this.mHadAttent = mHadAttent;
    }

    public boolean isHadAttent() {
        return mHadAttent;
    }

    public void setUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserPic(String mUserPic) {
        this.mUserPic = mUserPic;
    }

    public String getUserPic() {
        return mUserPic;
    }

    /**
     * Wraps each array item in a BaseJSONObject, parses it into a new model and appends it; an
     * empty array returns null rather than an empty list, so callers must check for null.
     */
    public static List<AttentionHeadviewUserModel> getModelList(JSONArray array)
            throws JSONException {
        List<AttentionHeadviewUserModel> list = new ArrayList<AttentionHeadviewUserModel>();
        for (int i = 0, len = array.length(); i < len; i++) {
            BaseJSONObject sobj = new BaseJSONObject(array.getJSONObject(i));
            AttentionHeadviewUserModel model = new AttentionHeadviewUserModel();
            model.parse(sobj);
            list.add(model);
        }

        if (list.isEmpty()) {
            list = null;
        }

        return list;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);
        setUserName(obj.getString("u_name"));
        setUserPic(obj.getString("u_head"));
        // Only an "attention" value of exactly "1" marks the user as followed.
        if ("1".equals(obj.getString("attention"))) {
            mHadAttent = true;
        }
        setUserId(obj.getString("u_fcrid"));
        return this;

    }

    public void setUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    public String getUserId() {
        return mUserId;
    }

}
