package com.baidu.shenbian.actioncontroller.action;

import com.baidu.shenbian.util.Util;

/**
 * crash 上传
 *
 */
public class CrashAction extends BaseAction{
    private String mBaseUrl = "";
    public CrashAction() {
        super("", ActionMapList.OPEN_API_CRASH[0]);
        mBaseUrl = BASE_PATH + ActionMapList.OPEN_API_CRASH[1];
        setCacheMinnute(0);
        // This is set before the URL, together with the terminal type and version that go in the
        // request params.
        setActionHttpPost();
        setUrl(mBaseUrl);
        setRequestTerminalType();
        setRequestTerminalVersion();
    }
    
    /**
     * the format of content is  version______crash stack, or empty when there is no crash text
     * @param crash
     */
    public void setContent(final String crash) {
        // Empty or null crash text gives an empty "content" value instead of a prefixed one.
        String content = "";
        if (!Util.isEmpty(crash)) {
            // The version prefix here is a fixed literal. For example, "NPE at X" is sent as
            // "3.0.0______NPE at X".
            content = "3.0.0______" + crash;
        }
        // This writes straight into requestParams, so a second call replaces the earlier content
        // under the same key.
        requestParams.put("content", content);
    }

    @Override
    public boolean isVIAPI() {
        return true;
    }
    
    /**
     * Fills the request with sample values, including the app version that the constructor does
     * not set.
     */
    public void testCase(){//content , terminaltype,terminalversion
        setContent("asdfasdf");
        setRequestTerminalType();
        setRequestTerminalVersion();
        setRequestAppVersion();
    }
    
}
