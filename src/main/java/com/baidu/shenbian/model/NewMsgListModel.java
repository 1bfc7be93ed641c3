/*
 * Deprecated message summary that parses a list of BaseMsgModel items plus four count and mode
 * values, all kept as strings.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

@Deprecated
public class NewMsgListModel extends BaseModel {

    private static final long serialVersionUID = 1L;
    private List<com.baidu.shenbian.model.BaseMsgModel> baseMsgList;
    private String mMsgTotle;
    private String mSystemMsgTotle;
    private String mInstationMsgTotle;
    private String mIsSystemMsgShow;

    public void setmMsgTotle(String msgTotle) {
    	this.mMsgTotle = msgTotle;
    }

    public String getmMsgTotle() {
        return mMsgTotle;
    }
    
    public void setBaseMsgList(
            List<com.baidu.shenbian.model.BaseMsgModel> baseMsgList) {
    	this.baseMsgList = baseMsgList;
    }

    public List<com.baidu.shenbian.model.BaseMsgModel> getBaseMsgList() {
        return baseMsgList;
    }
    
    public void setmSystemMsgTotle(String mSystemMsgTotle) {
    	this.mSystemMsgTotle = mSystemMsgTotle;
    }

    public String getmSystemMsgTotle() {
        return mSystemMsgTotle;
    }
    
    public void setmInstationMsgTotle(String mInstationMsgTotle) {
    	this.mInstationMsgTotle = mInstationMsgTotle;
    }

    public String getmInstationMsgTotle() {
        return mInstationMsgTotle;
    }
    
    public void setmIsSystemMsgShow(String misSystemMsgShow) {
    	this.mIsSystemMsgShow = misSystemMsgShow;
    }

    public String getmIsSystemMsgShow() {
        return mIsSystemMsgShow;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);
        JSONArray msg = null;
        // Takes "msglist" when it is present and non-null, otherwise "badge". If both are null or
        // absent, the list setter is skipped and the list keeps its previous value, which is null
        // for a new model.
        if(!obj.isNull("msglist")){
        	msg = obj.getJSONArray("msglist");
        }else if(!obj.isNull("badge")){
        	msg = obj.getJSONArray("badge");
        }
        if(msg != null){
	        setBaseMsgList(BaseMsgModel.getModelList(msg));
        }
        // These four keys are read without has() checks and stored unconverted, so a numeric count
        // of 3 is kept as the string "3".
        setmMsgTotle(obj.getString("msg_total"));
        setmInstationMsgTotle(obj.getString("mail_count"));
        setmSystemMsgTotle(obj.getString("msg_count"));
        setmIsSystemMsgShow(obj.getString("show_mode"));
        return this;
    }

}
