/*
 * Base for the JSON models. It carries the server error code and message, an optional nested model
 * and a paging flag, and it routes the older NbModel parsing entry to the BaseJSONObject one. A
 * model counts as right while errNo is 0, the default. Subclasses override parse(BaseJSONObject)
 * and may call this version first to fill the error fields.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.R;
import com.baidu.shenbian.activity.App;
import com.baidu.shenbian.util.BaseJSONObject;
import com.baidu.shenbian.util.NbJSONObject;
import com.baidu.shenbian.util.Util;

import java.io.Serializable;

import org.json.JSONException;

/**
 * 所有模型model的基类（继承旧版本的NbModel，旧的control层可直接使用）
 */
public class BaseModel extends NbModel implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * 服务器请求正确
     */
    public static final int RESULT_OK = 0;
    /**
     * 接口之间联合使用返回两个模型数据（一般不用）
     */
    private BaseModel subModel;
    /**
     * 是否分页
     */
    private boolean mHasMore;
    /** 错误码 */
    private int errNo = 0;
    /** 错误内容信息 */
    private String errMsg;

    /**
     * A new instance has errNo 0 and no message, so isRightModel returns true on it.
     */
    public static BaseModel getEmptyModel() {
        return new BaseModel();
    }

    /**
     * Needs App.getApp() to be available, because the message comes from the app's string
     * resources.
     */
    public void setErrModel() {
        setErrNo(-1);
        errMsg = App.getApp().getString(R.string.parse_failure);
    }

    /**
     * 获取错误信息
     */
    public String getErrMsg() {
        return errMsg;
    }

    /**
     * 获取错误信息代码
     */
    public int getErrNo() {
        return errNo;
    }

    /**
     * 设置错误信息
     */
    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    /**
     * 返回当前model中的嵌套model（一般不用）
     */
    public BaseModel getSubModel() {
        return subModel;
    }

    /**
     * 在model中设置嵌套model(一般不用)
     */
    public void setSubModel(BaseModel subModel) {
        this.subModel = subModel;
    }

    public boolean hasSubModel() {
        return subModel != null;
    }

    /**
     * 返回model是否正确 服务器请求正确(errNo等于0)
     */
    public boolean isRightModel() {
        return errNo == 0;
    }

    public void setErrNo(int resultNo) {
        this.errNo = resultNo;
    }

    public void setErrNo(String resultNo) {
        // A value Util.isInteger rejects, such as "abc", turns this into the error model with
        // errNo -1 instead of throwing.
        if (Util.isInteger(resultNo)) {
            this.errNo = Integer.parseInt(resultNo);
        } else {
            setErrModel();
        }
    }

    /**
     * 设置是否有分页 infoflow
     */
    public void setHasMore(boolean hasMore) {
        this.mHasMore = hasMore;
    }

    /**
     * 返回是否有分页 infoflow
     */
    public boolean hasMore() {
        return mHasMore;
    }

    /**
     * 解析json数据，填充数据类。 用于封装错误码
     */
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        // Order matters here. If errno is not an integer, setErrModel sets the parse-failure text,
        // but the next line then replaces it with errmsg.
        setErrNo(obj.getString("errno"));
        setErrMsg(obj.getString("errmsg"));
        // errorNo 存在时覆盖 errno
        if (obj.has("errorNo")) {
            // For example, errno "0" with errorNo "5" ends with errNo 5. A non-integer errorNo is
            // read after errmsg, so it leaves errNo -1 and the parse-failure text.
            setErrNo(obj.getString("errorNo"));
        }
        return this;
    }

    /**
     * 旧版本解析入口（control.JsonParser）转到本类的parse(BaseJSONObject)
     */
    @Override
    public NbModel parse(NbJSONObject jsData) throws JSONException {
        // Since parse is virtual, this call reaches a subclass's override. A jsData that is not a
        // BaseJSONObject throws ClassCastException.
        return parse((BaseJSONObject) jsData);
    }
}
