/*
 * Wraps a list of photo-related TakePhotoSCModel entries read from a response. parse fills the
 * BaseModel fields, then hands the "results" array to TakePhotoSCModel.getModelList and stores
 * whatever list that returns. Before parse or setTakePhotoSCModel runs, the list is null.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import java.util.List;

import org.json.JSONException;

/**
 * 
 * @description 模型类:拍照图片信息模型
 * 
 */
public class TakePhotoSCMList extends BaseModel {

    private static final long serialVersionUID = 1L;

    private List<TakePhotoSCModel> takePhotoSCModel;

    public void setTakePhotoSCModel(List<TakePhotoSCModel> takePhotoSCModel) {
        this.takePhotoSCModel = takePhotoSCModel;
    }

    public List<TakePhotoSCModel> getTakePhotoSCModel() {
        return takePhotoSCModel;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);
        // The "results" key is read without a presence check, so its absence is handled only by
        // how getJSONArray behaves.
        setTakePhotoSCModel(TakePhotoSCModel.getModelList(obj
                .getJSONArray("results")));
        return this;
    }
}
