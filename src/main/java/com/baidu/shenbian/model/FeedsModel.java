/*
 * Holds one page of a personal-centre picture feed: paging values (page, offset, tag, more flag),
 * a picture path, a user head value, an attention total and the parsed pictures. parse runs the
 * base parse first, then copies the string fields and builds the picture list through
 * PictureModelForPersonalCenter.getModelList. The class keeps its own mHasMore field and overrides
 * hasMore() and setHasMore() to use it, so the flag read back is the one set here.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;
import com.baidu.shenbian.util.Util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FeedsModel extends BaseModel {

    private static final long serialVersionUID = 1L;
    
    
    private String mPicPath;
    private String mPicPage;
    private String mOffset;
    private boolean mHasMore;
    private String mTag;
    private String mAttentionTotle;
    
    /**
     * Left unchanged, which is null on a new model, when a reply has no "commodity" value or a
     * null one, so callers must check before iterating.
     */
    private List<PictureModelForPersonalCenter> mPictures;
    private String mUserHead;
    
    public String getUserHead() {
        return mUserHead;
    }


    public void setUserHead(String mUserHead) {
        this.mUserHead = mUserHead;
    }




    /**
     * @return the hasMore
     */
    @Override
    public boolean hasMore() {
        return mHasMore;
    }



    /**
     * @param hasMore the hasMore to set
     */
    @Override
    public void setHasMore(boolean hasMore) {
        this.mHasMore = hasMore;
    }

    public List<PictureModelForPersonalCenter> getPictures() {
        return mPictures;
    }


    public void setPictures(List<PictureModelForPersonalCenter> pictures) {
        this.mPictures = pictures;
    }


    public String getmPicPath() {
        return mPicPath;
    }

    public void setPicPath(String picpath) {
        this.mPicPath = picpath;
    }

    
    public String getPicPage() {
        return mPicPage;
    }

    
    public void setPicPage(String picPage) {
        this.mPicPage = picPage;
    }

    public String getOffset() {
        return mOffset;
    }

    public void setOffset(String offSet) {
        this.mOffset = offSet;
    }
    

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);
        // 解析相关内容
        setPicPath(obj.getString("pic_path"));
        setPicPage(obj.getString("page"));
        setOffset(obj.getString("offset"));
        setTag(obj.getString("tag"));
        setAttentionTotle(obj.getString("attention_total"));
        String hasMore = obj.getString("hasmore");
        
        setUserHead(obj.getString("u_head"));
        
        // An empty "hasmore" is treated as "0", so the flag ends up false.
        if (Util.isEmpty(hasMore)) {
            hasMore = "0";
        }
        
        
        // 将模型分析出来
        if (!obj.isNull("commodity")) {
            // Reached only for a non-null "commodity"; otherwise the picture list stays as it was.
            JSONArray pictures = obj.getJSONArray("commodity");
            setPictures(PictureModelForPersonalCenter.getModelList(pictures));
        }
        
        // Set last, from the defaulted string: only "1" gives true.
        setHasMore(hasMore.equals("1"));
        return this;
    }
    
    public void setTag(String mTag) {
        this.mTag = mTag;
    }
    
    public String getTag() {
        return mTag;
    }



    public void setAttentionTotle(String mAttentionTotle) {
        this.mAttentionTotle = mAttentionTotle;
    }
    
    public String getAttentionTotle() {
        return mAttentionTotle;
    }
}
