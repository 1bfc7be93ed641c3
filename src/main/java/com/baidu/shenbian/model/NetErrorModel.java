/*
 * Error result whose constructor sets error number -1 and the network-error string from the app
 * context, which must already exist.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.R;
import com.baidu.shenbian.activity.App;

/**
 * 网络错误时使用的数据，带有友善的提示
 */

public class NetErrorModel extends BaseModel {
    
    private static final long serialVersionUID = 1L;
    
    public NetErrorModel(){
        setErrNo(-1);
        setErrMsg(App.getContext().getString(R.string.net_err));
    }

}
