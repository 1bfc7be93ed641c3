/*
 * Configures a GET request to the grade endpoint; the constructor passes a cache value of 1440,
 * from 1*24*60, and the action takes no parameters.
 */
package com.baidu.shenbian.actioncontroller.action;

public class GradeAction extends BaseAction{
    private String mBaseUrl = "";
    public GradeAction() {
        super("", ActionMapList.OPEN_API_GRADE[0]);
        mBaseUrl = BASE_PATH + ActionMapList.OPEN_API_GRADE[1];
        setCacheMinnute(1*24*60);
        setActionHttpGet();
        setUrl(mBaseUrl);
    }
    
    @Override
    public boolean isVIAPI() {
        return true;
    }
}
