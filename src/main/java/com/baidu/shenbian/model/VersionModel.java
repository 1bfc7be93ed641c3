/*
 * Holds update information returned by a version check: message text, download link, version
 * string and an update pattern. parse copies "version", "url", "detail" and "update" into these
 * fields. isUpdate and isForceUpdate both read only updatePattern, matching the "1", "2" and "3"
 * codes given beside the field.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;
import com.baidu.shenbian.util.Util;

import org.json.JSONException;

/**
 * 
 * 功能：版本信息
 */
public class VersionModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    /**
     * 升级信息描述
     */
    private String meg;
    /**
     * 新版本下载地址
     */
    private String url;
    /**
     * 当前版本号
     */
    private String curVersion;
    
    // "1" 不升级, "2" 普通升级, "3" 强制升级
    private String updatePattern;

    public String getMeg() {
        return meg;
    }

    public void setMeg(String meg) {
        this.meg = meg;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCurVersion() {
        return this.curVersion;
    }
    public void setCurVersion(String curVersion) {
        this.curVersion = curVersion;
    }
    /**
     * Any non-empty value other than "1" counts as an update: "2" and "3" give true, as would an
     * unlisted value such as "5"; an empty or null value gives false.
     */
    public boolean isUpdate(){
        if (Util.isEmpty(updatePattern)) {
            return false;
        }else{
            return ("1".equals(updatePattern)) ? false : true;
        }
    }
    
    /**
     * True only for "3"; "2", empty, null or any other text give false, so a forced update always
     * implies isUpdate, but not the other way round.
     */
    public boolean  isForceUpdate(){
        if (Util.isEmpty(updatePattern)) {
            return false;
        }else{
            if("3".equals(updatePattern))
            {
                return true;
            }else if("2".equals(updatePattern))
            {
                return false;
            }
            else{
                return false;
            }
        }
    }

    public void setUpdatePattern(String upPattern) {
        this.updatePattern = upPattern;
    }
    
    public String getUpdatePattern() {
        return updatePattern;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);
        setCurVersion(obj.getString("version"));
        setUrl(obj.getString("url"));
        setMeg(obj.getString("detail"));
        setUpdatePattern(obj.getString("update"));
        return this;
    }
}
