/*
 * Requests Config.BASE_URL_PATH_FOR_GONG_GAO instead of a BASE_PATH endpoint, and reports itself
 * as a VI API.
 */
package com.baidu.shenbian.actioncontroller.action;

import com.baidu.shenbian.util.Config;

public class ActivityAction extends BaseAction {

    public static String PAGE_NAME = "ActivityAction";

    public ActivityAction() {
        super("", PAGE_NAME);
        url = Config.BASE_URL_PATH_FOR_GONG_GAO;
        setUrl(url);
    }

    @Override
    public boolean isVIAPI() {
        return true;
    }
}
