/*
 * Configures a request to the picture comments endpoint; the constructor only sets the URL, and no
 * parameters are added here.
 */
package com.baidu.shenbian.actioncontroller.action;

public class PicCommentsAction extends BaseAction{
    private String mBaseUrl = "";
	public  PicCommentsAction() {
		super("", ActionMapList.OPEN_API_PIC_COMMENTS[0]);
		  mBaseUrl = BASE_PATH + ActionMapList.OPEN_API_PIC_COMMENTS[1];
	      setUrl(mBaseUrl);
	}
    @Override
    public boolean isVIAPI() {
        return true;
    }
}
