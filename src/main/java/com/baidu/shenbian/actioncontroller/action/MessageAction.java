/*
 * Configures a request to the message endpoint with caching set to 0 and no parameters of its own.
 */
package com.baidu.shenbian.actioncontroller.action;

public class MessageAction extends BaseAction {

    public MessageAction() {
        super("", ActionMapList.OPEN_API_MESSAGE[0]);
        this.setUrl(BASE_PATH + ActionMapList.OPEN_API_MESSAGE[1]);
        setCacheMinnute(0);
    }

    @Override
    public boolean isVIAPI() {
        return true;
    }
}
