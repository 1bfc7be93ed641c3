/*
 * Configures a request to the control endpoint with caching set to 0, and the constructor attaches
 * terminal type and app version; it has no setters of its own.
 */
package com.baidu.shenbian.actioncontroller.action;

public class ControlAction extends BaseAction{
    private String mBaseUrl = "";
    public ControlAction() {
        super("", ActionMapList.OPEN_API_CONTROL[0]);
        mBaseUrl = BASE_PATH + ActionMapList.OPEN_API_CONTROL[1];
        setCacheMinnute(0);
        setUrl(mBaseUrl);
        setTerminalType();
        setAppVersion();
    }
    @Override
    public boolean isVIAPI() {
        return true;
    }
}
