package com.baidu.shenbian.actioncontroller.action;

/**
 * Class list of one grade (the id is the grade's). Like the grade list it is cached for one day,
 * 1*24*60 = 1440 minutes.
 */
public class ClassAction extends BaseAction {
    private String mBaseUrl = "";

    public ClassAction() {
        super("", ActionMapList.OPEN_API_CLASS[0]);
        mBaseUrl = BASE_PATH + ActionMapList.OPEN_API_CLASS[1];
        setCacheMinnute(1 * 24 * 60);
        setActionHttpGet();
        setUrl(mBaseUrl);
    }

    /**
     * A GET param, so it enters the URL and the cache key; each grade is cached on its own.
     */
    public void setId(String id) {
        addGetParams("id", id);
    }

    @Override
    public boolean isVIAPI() {
        return true;
    }
}
