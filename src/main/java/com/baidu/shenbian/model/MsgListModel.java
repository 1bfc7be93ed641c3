/*
 * Deprecated wrapper that parses the "msglist" array into MsgModel items after the base parse.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 站内信列表
 * 
 */
@Deprecated
public class MsgListModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private List<MsgModel> msgList;

    public void setMsgList(List<MsgModel> msgList) {
        this.msgList = msgList;
    }

    public List<MsgModel> getMsgList() {
        return msgList;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);
        JSONArray badges = obj.getJSONArray("msglist");
        // MsgModel.getModelList returns null for an empty array, so getMsgList() can return null
        // even after a successful parse.
        setMsgList(MsgModel.getModelList(badges));
        return this;
    }

}
