/*
 * Holds a task id and a status string read from the "taskid" and "status" keys. parse first lets
 * BaseModel fill its shared fields, then stores both values as text. Neither value is interpreted
 * here.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import org.json.JSONException;

public class TaskCodeModel extends BaseModel {

    private static final long serialVersionUID = 1L;
    private String mTaskId;
    private String mstatus;

    public void setmTaskId(String mTaskId) {
        this.mTaskId = mTaskId;
    }

    public String getmTaskId() {
        return mTaskId;
    }

    public void setmstatus(String mStatic) {
        this.mstatus = mStatic;
    }

    public String getmstatus() {
        return mstatus;
    }

    /*
     * taskid 任务ID, status 状态 成功或失败
     */
    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);
        setmTaskId(obj.getString("taskid"));
        setmstatus(obj.getString("status"));
        return this;
    }

}
