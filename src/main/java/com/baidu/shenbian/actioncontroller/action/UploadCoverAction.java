/*
 * Configures a POST request that uploads a cover image for the given id, which is appended to the
 * endpoint path, with caching set to 0.
 */
package com.baidu.shenbian.actioncontroller.action;

import java.io.File;

import org.apache.http.entity.mime.content.FileBody;

public class UploadCoverAction extends BaseAction {
    private String mBaseUrl = "";

    public UploadCoverAction(final String id) {
        super("", ActionMapList.OPEN_API_UPLOAD_COVER[0]);
        mBaseUrl = BASE_PATH + ActionMapList.OPEN_API_UPLOAD_COVER[1] + id;
        setActionHttpPost();
        setReMethodPut();
        setCacheMinnute(0);
        setUrl(mBaseUrl);
    }
    
    /**
     * Wraps the file in a FileBody stored under the field name cover.
     */
    public void setFile(final File file) {
        addFileBody("cover", new FileBody(file));
    }
    
    @Override
    public boolean isVIAPI() {
        return true;
    }
}
