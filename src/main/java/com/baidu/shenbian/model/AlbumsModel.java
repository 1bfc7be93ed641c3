/*
 * Holds a photo album listing read from a response: the picture path, the album total kept as
 * text, and the "albums" array turned into a list of album entries by BaseAlumsModel.getModelList.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import java.util.List;

import org.json.JSONException;

public class AlbumsModel extends BaseModel {

    private static final long serialVersionUID = 1L;
    private String albumsTotal;
    private String picPath;
    private List<BaseAlumsModel> baseAlumsModelList;

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setAlbumsTotal(String albumsTotal) {
        this.albumsTotal = albumsTotal;
    }

    public String getAlbumsTotal() {
        return albumsTotal;
    }

    public void setBaseAlumsModel(List<BaseAlumsModel> arrayList) {
        this.baseAlumsModelList = arrayList;
    }

    public List<BaseAlumsModel> getBaseAlumsModel() {
        return baseAlumsModelList;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);
        setPicPath(obj.getString("pic_path"));
        setAlbumsTotal(obj.getString("albums_total"));
        // The list returned by getModelList is stored by reference and handed out the same way by
        // getBaseAlumsModel, so changes made through either side are shared.
        setBaseAlumsModel(BaseAlumsModel.getModelList(obj.getJSONArray("albums")));
        return this;
    }
}
