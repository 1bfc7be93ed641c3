/*
 * Wraps the response to a photo upload: parse keeps the whole JSON object for toString and turns
 * an optional "badge" array into badge models. The photo, sns, task and status strings are set
 * only through their setters.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AddPhotoModel extends BaseModel {

    private static final long serialVersionUID = -8568251115025926298L;

    /**
     * The object last given to parse; toString returns its text, so toString needs parse to have
     * run first.
     */
    private BaseJSONObject mObj;
    private String mPhoto, mSns, mTaskDone, mTaskUndone, mStatus;
    private List<BaseBadgeModel> mBaseBadgeModel;

    public List<BaseBadgeModel> getBaseBadgeModel() {
        return mBaseBadgeModel;
    }

    public void setBaseBadgeModel(List<BaseBadgeModel> baseBadgeModel) {
        this.mBaseBadgeModel = baseBadgeModel;
    }

    public void setPhoto(String photo) {
        this.mPhoto = photo;
    }

    public String getPhoto() {
        return mPhoto;
    }

    public void setSns(String sns) {
        this.mSns = sns;
    }

    public String getSns() {
        return mSns;
    }

    public void setTaskDone(String taskDone) {
        this.mTaskDone = taskDone;
    }

    public String getTaskDone() {
        return mTaskDone;
    }

    public void setTaskUndone(String taskUndone) {
        this.mTaskUndone = taskUndone;
    }

    public String getTaskUndone() {
        return mTaskUndone;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public String getStatus() {
        return mStatus;
    }

    @Override
    public String toString() {
        return mObj.toString();
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);
         mObj=obj;

        // A missing or null "badge" entry leaves the badge list as it was, which is null on a
        // fresh model.
        if (!obj.isNull("badge")) {
        JSONArray badges = obj.getJSONArray("badge");
            setBaseBadgeModel(BaseBadgeModel.getModelList(badges));
        }
        return this;
    }
}
