/*
 * Uploads a picture file as a multipart FileBody under the key "pic", with caching off, POST set
 * and setReMethodPut applied. setUserId adds App.USER_ID, read at call time, as the GET parameter
 * "id".
 */
package com.baidu.shenbian.actioncontroller.action;

import com.baidu.shenbian.activity.App;

import java.io.File;

import org.apache.http.entity.mime.content.FileBody;

public class AddShareUploadPictureAction extends BaseAction {

	private String mBaseUrl = "";
	
	public AddShareUploadPictureAction() {
		super("", ActionMapList.OPEN_API_ADD_SHARE_UPLOAD_PICTURE[0]);
		mBaseUrl = BASE_PATH + ActionMapList.OPEN_API_ADD_SHARE_UPLOAD_PICTURE[1];
        setActionHttpPost();
        setCacheMinnute(0);
        setReMethodPut();
        setUrl(mBaseUrl);
	}

	
	public void setFile(String path) {
        String key = "pic";
        FileBody fb = new FileBody(new File(path));
        addFileBody(key, fb);
    }
    
    public void setUserId() {
    	String key = "id";
    	addGetParams(key, App.USER_ID);
    }

    @Override
    public boolean isVIAPI() {
        return true;
    }
}
