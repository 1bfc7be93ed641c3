/*
 * Holds one message sent by the server. After the base class reads the error fields, parse fills
 * it from the msg_ keys, badge_id, and the shop, commodity and p_fcrid ids. The type string
 * decides which of the three category checks are true. getModelList builds a list of these
 * messages from a JSON array.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 风向标消息模块
 *
 */
public class BaseMsgModel extends BaseModel {
    private static final long serialVersionUID = 1L;
    /**
     * 1200:关注人有新的风向标消息
     * 1302:勋章消息
     */
    private String msgType;
    /**
     * 服务端返回消息id
     */
    private String msgId;
    /**
     * 商店id
     */
    private String msgSFcrid;
    /**
     * 商品id
     */
    private String msgCFcrid;

    /**
     * Filled from the p_fcrid key.
     */
    private String msgPFcrid;
    /**
     * 消息的内容
     */
    private String msgContent;
    /**
     * 徽章id
     */
    private String msgBadgeId;

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgSFcrid(String msgSFcrid) {
        this.msgSFcrid = msgSFcrid;
    }

    public String getMsgSFcrid() {
        return msgSFcrid;
    }

    public void setMsgCFcrid(String msgCFcrid) {
        this.msgCFcrid = msgCFcrid;
    }

    public String getMsgCFcrid() {
        return msgCFcrid;
    }

    public void setMsgPFcrid(String msgPFcrid) {
        this.msgPFcrid = msgPFcrid;
    }

    public String getMsgPFcrid() {
        return msgPFcrid;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgBadgeId(String msgBadgeId) {
        this.msgBadgeId = msgBadgeId;
    }

    public String getMsgBadgeId() {
        return msgBadgeId;
    }

    public boolean isAttentMsgType() {
        return "1200".equals(msgType);
    }

    /**
     * Exact complement of isAttentMsgType: any type other than "1200", including the "1302" badge
     * type and null, counts as a commodity message. This means isBadgeMsgType and this check can
     * both be true at once.
     */
    public boolean isComodityMsgType() {
        return !"1200".equals(msgType);
    }

    public boolean isBadgeMsgType() {
        // Only "1302" matches. A null type gives false here and in isAttentMsgType, but true in
        // isComodityMsgType.
        return "1302".equals(msgType);
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        // Each message reads its own errno, so a non-integer errno turns just this message into an
        // error model and does not stop the list.
        super.parse(obj); // init errNo errmsg
        setMsgContent(obj.getString("msg_content"));
        setMsgId(obj.getString("msg_id"));
        setMsgType(obj.getString("msg_type"));
        setMsgBadgeId(obj.getString("badge_id"));
        setMsgCFcrid(obj.getString("c_fcrid"));
        setMsgPFcrid(obj.getString("p_fcrid"));
        setMsgSFcrid(obj.getString("s_fcrid"));
        return this;
    }

    public static List<BaseMsgModel> getModelList(JSONArray array) throws JSONException {
        List<BaseMsgModel> list = new ArrayList<BaseMsgModel>();
        int len = array.length();
        for (int i = 0; i < len; i++) {
            BaseJSONObject sobj = new BaseJSONObject(array.getJSONObject(i));
            BaseMsgModel model = new BaseMsgModel();
            model.parse(sobj);
            list.add(model);
        }
        // Zero elements yields null rather than an empty list; a non-object element throws
        // JSONException and the partial list is discarded.
        if (list.isEmpty()) {
            list = null;
        }
        return list;
    }
}
