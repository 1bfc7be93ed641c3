/*
 * Result of a buyer-show comment operation. It reads only the "errorNo" key and does not call the
 * base parse, so every other field in the reply is ignored.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import org.json.JSONException;

/**
 * 操作买家秀评论
 * 
 */
public class OperationPictureCommentModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        if(obj.has("errorNo")){
            setErrNo(obj.getInt("errorNo"));
        }
        return this;
    }
}
