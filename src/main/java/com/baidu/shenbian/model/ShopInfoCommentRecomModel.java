/*
 * Holds counts of shop comments grouped by rating. parse reads them as strings from the JSON keys
 * "5", "3" and "1" and does not call BaseModel.parse.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import org.json.JSONException;

public class ShopInfoCommentRecomModel extends BaseModel
{

    private static final long serialVersionUID = 1L;

    /**
     * commentRecomCount comes from key "5", commentRecomGer from "3" and commentRecomNotCount from
     * "1". All three stay strings, with no number conversion.
     */
    private String commentRecomCount;
    private String commentRecomGer;
    private String commentRecomNotCount;

    public void setCommentRecomCount(String goodsNum)
    {
        this.commentRecomCount = goodsNum;
    }

    public String getCommentRecomCount()
    {
        return commentRecomCount;
    }

    public void setCommentRecomGer(String commentRecomGer)
    {
        this.commentRecomGer = commentRecomGer;
    }

    public String getCommentRecomGer()
    {
        return commentRecomGer;
    }

    public void setCommentRecomNotCount(String commentRecomNotCount)
    {
        this.commentRecomNotCount = commentRecomNotCount;
    }

    public String getCommentRecomNotCount()
    {
        return commentRecomNotCount;
    }

    @Override
    public BaseModel parse(BaseJSONObject jsonObj) throws JSONException
    {

        // 按评分 5、3、1 分别取点评数
        setCommentRecomCount(jsonObj.getString("5"));
        setCommentRecomGer(jsonObj.getString("3"));
        setCommentRecomNotCount(jsonObj.getString("1"));
        return this;
    }
}
