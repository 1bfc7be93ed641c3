/*
 * Deprecated single message that holds its content, id, picture id and type as strings. parse()
 * copies the msg_id, p_fcrid, msg_content and msg_type keys after the base parse. The static
 * getModelList() applies that parse to every element of a JSONArray.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 站内信 item 内容
 * 
 */
@Deprecated
public class MsgModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String msgContent;
    private String msgID;
    private String pFcrid;// 图片id
    private String msgType;// 类型

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public void setMsgID(String msgID) {
        this.msgID = msgID;
    }

    public String getMsgID() {
        return msgID;
    }

    public void setpFcrid(String pFcrid) {
        this.pFcrid = pFcrid;
    }

    public String getpFcrid() {
        return pFcrid;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMsgType() {
        return msgType;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);
        // All four keys are read without has() checks, in a fixed order, each through its setter.
        setMsgID(obj.getString("msg_id"));
        setpFcrid(obj.getString("p_fcrid"));
        setMsgContent(obj.getString("msg_content"));
        setMsgType(obj.getString("msg_type"));
        return this;
    }

    /**
     * 根据json串得到对应列表
     * 
     * @param array
     *            JSONArray
     * @return MsgModel list
     * @throws JSONException
     */
    public static List<MsgModel> getModelList(JSONArray array)
            throws JSONException {
        // Parsing keeps array order and stops at the first element that throws. An empty array
        // returns null, not an empty list, so length 0 gives null and length 3 gives three models.
        List<MsgModel> list = new ArrayList<MsgModel>();

        int len = array.length();
        for (int i = 0; i < len; ++i) {
            BaseJSONObject sobj = new BaseJSONObject(array.getJSONObject(i));
            MsgModel model = new MsgModel();
            model.parse(sobj);

            list.add(model);
        }

        if (list.isEmpty()) {
            list = null;
        }

        return list;
    }

}
