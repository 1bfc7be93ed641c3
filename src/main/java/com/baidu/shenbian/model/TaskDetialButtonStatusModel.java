/*
 * Describes a task's action button: its tag, label text, UGC type and an optional link. parse
 * fills the BaseModel fields, then reads "buttonstr", "buttontag" and "ugctype" unconditionally.
 * It reads "buttonurl" only when the key is present. The setters carry an m prefix while the
 * getters do not, so both spellings refer to the same fields.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import org.json.JSONException;

/**
 * @desc 任务状态Model 按钮 ugctype buttonstr=文案 buttontag
 */
public class TaskDetialButtonStatusModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    public TaskDetialButtonStatusModel() {
    }
    private String mButtonTag;
    private String mButtonStr;
    private String mUgctype;
    private String mButtonUrl;

    public String getButtonTag() {
        return mButtonTag;
    }

    public void setmButtonTag(String mButtontag) {
        this.mButtonTag = mButtontag;
    }

    public String getButtonStr() {
        return mButtonStr;
    }

    public void setmButtonStr(String mButtonStr) {
        this.mButtonStr = mButtonStr;
    }

    public String getUgctype() {
        return mUgctype;
    }

    public void setmUgctype(String mUgctype) {
        this.mUgctype = mUgctype;
    }

    public String getButtonUrl() {
        return mButtonUrl;
    }

    public void setmButtonUrl(String mButtonUrl) {
        this.mButtonUrl = mButtonUrl;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);
        setmButtonStr(obj.getString("buttonstr"));
        setmButtonTag(obj.getString("buttontag"));
        // Guarded by has(), so a response without a link leaves mButtonUrl null on a fresh
        // instance, or at its earlier value on a reused one.
        if (obj.has("buttonurl")) {
            setmButtonUrl(obj.getString("buttonurl"));
        }
        setmUgctype(obj.getString("ugctype"));
        return this;
    }

}
