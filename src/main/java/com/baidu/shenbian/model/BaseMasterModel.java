/*
 * Holds one user entry in a ranking: avatar, id, name and whether the current user follows them.
 * parse reads the base error fields first, then the u_ keys and attention.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import org.json.JSONException;

/**
 * 设计达人（或者头榜）中包含的对象的属性
 *
 */
public class BaseMasterModel extends BaseModel {
    private static final long serialVersionUID = 1L;
    /**
     * 头像
     */
    private String mHeadIcon;
    /**
     * 达人id
     */
    private String mMasterId;
    /**
     * 是否关注
     */
    private boolean mIsAttention;
    /**
     * 达人名称
     */
    private String mMasterName;

    public void setmHeadIcon(String mHeadIcon) {
        this.mHeadIcon = mHeadIcon;
    }

    public String getmHeadIcon() {
        return mHeadIcon;
    }

    public void setmMasterId(String mMasterId) {
        this.mMasterId = mMasterId;
    }

    public String getmMasterId() {
        return mMasterId;
    }

    public void setmIsAttention(String mIsAttention) {
        // Only exactly "1" means followed; "0", null or any other text gives false.
        if ("1".equals(mIsAttention)) {
            this.mIsAttention = true;
        } else {
            this.mIsAttention = false;
        }
    }

    public boolean getmIsAttention() {
        return mIsAttention;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        // Each item reads its own errno and errmsg through the base parse, so a single entry can
        // be marked as an error model on its own.
        super.parse(obj);
        setmHeadIcon(obj.getString("u_head"));
        setmMasterId(obj.getString("u_fcrid"));
        setmIsAttention(obj.getString("attention"));
        setmMasterName(obj.getString("u_name"));
        return this;
    }

    public void setmMasterName(String mMasterName) {
        this.mMasterName = mMasterName;
    }

    public String getmMasterName() {
        return mMasterName;
    }

}
