/*
 * A plain BaseAction whose URL and page name come entirely from the caller.
 */
package com.baidu.shenbian.actioncontroller.action;

public class ActivityInfoAction extends BaseAction {

    public ActivityInfoAction(String url, String pageName) {
        super(url, pageName);
    }
}
