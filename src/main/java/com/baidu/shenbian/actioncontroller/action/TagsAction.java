/*
 * Configures a request to the tags endpoint with a cache value of 60, from 1 * 60; setCityId and
 * setPictureNumber add cityId and a numeric pictureNumber as GET parameters.
 */
package com.baidu.shenbian.actioncontroller.action;

/**
 * 标签action
 * 
 *
 */
public class TagsAction extends BaseAction {
    private String mBaseUrl = "";

    public TagsAction() {
        super("", ActionMapList.OPEN_API_TAGS[0]);
        mBaseUrl = BASE_PATH + ActionMapList.OPEN_API_TAGS[1];
        setUrl(mBaseUrl);
        setCacheMinnute(1 * 60);
    }
    
    public void setCityId(String cityId) {
        addGetParams("cityId", cityId);
    }

    public void setPictureNumber(int number) {
        addGetParams("pictureNumber", number + "");
    }

    @Override
    public boolean isVIAPI() {
        return true;
    }

}
