/*
 * Parses a message list response: error number, three counters, a showType code, hasMore and the
 * "list" array of MessageModel items. hasNewMessage derives an unread indicator from two of those
 * counters, so it reflects the most recent parse.
 */
package com.baidu.shenbian.model.bundle;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.MessageModel;
import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表
 * 
 * 
 */

public class MessagesBundleModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    public boolean hasMore;

    public int total;// 总数

    public int mailTotal;

    public int messageTotal;

    public int showType;

    /**
     * Keeps this initial empty list only when the response has no "list" key; an empty array
     * replaces it with null.
     */
    public ArrayList<MessageModel> list = new ArrayList<MessageModel>();

    /**
     * True when either counter is positive, and total is not consulted; for example messageTotal 0
     * with mailTotal 3 gives true, while both 0 gives false.
     */
    public boolean hasNewMessage() {
        return messageTotal > 0 || mailTotal > 0;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {

        if (obj.hasObject("errorNo"))
            setErrNo(obj.getInteger("errorNo"));

        if (obj.hasObject("total"))
            total = obj.getInteger("total");

        if (obj.hasObject("messageTotal"))
            messageTotal = obj.getInteger("messageTotal");

        if (obj.hasObject("mailTotal"))
            mailTotal = obj.getInteger("mailTotal");

        if (obj.hasObject("showType"))
            showType = obj.getInteger("showType");

        if (obj.hasObject("hasMore"))
            hasMore = obj.getBooleanFromInt("hasMore");

        if (obj.hasObject("list")) {
            JSONArray listTmp = obj.getJSONArray("list");
            list = (ArrayList<MessageModel>) getModelList(listTmp);
        }

        return this;
    }

    public List<MessageModel> getModelList(JSONArray array)
            throws JSONException {

        List<MessageModel> list = new ArrayList<MessageModel>();// 定义一个list存放解析出来的数据

        int len = array.length();
        for (int i = 0; i < len; i++) {

            JSONObject jsonObject = array.getJSONObject(i);

            BaseJSONObject sobj = new BaseJSONObject(jsonObject);

            // 消息
            MessageModel model = new MessageModel();
            model.parse(sobj);
            list.add(model);
        }

        // An empty "list" array leaves list null, so code that iterates it must check first.
        if (list.isEmpty()) {
            list = null;
        }

        return list;
    }
}
