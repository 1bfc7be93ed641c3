/*
 * Configures a POST request that sends a praise, with caching set to 0. setPraiseId stores the id
 * under commentId or shareId according to its type, then adds the numeric type and the device IMEI
 * from BaseStatisticsHelper.
 */
package com.baidu.shenbian.actioncontroller.action;

import com.baidu.shenbian.actioncontroller.BaseStatisticsHelper;

public class PraiseAction extends BaseAction {
    /**
     * These are the type codes accepted by setPraiseId; each is also sent as the type parameter,
     * so 1001 becomes "1001".
     */
    public static final int PRAISE_TYPE_COMMENT = 1000;
    public static final int PRAISE_TYPE_SHARE = 1001;
	private String mBaseUrl = "";
	
    public PraiseAction() {
        super("", ActionMapList.OPEN_API_PRAISE[0]);
        mBaseUrl = BASE_PATH + ActionMapList.OPEN_API_PRAISE[1];
        setCacheMinnute(0);
        setActionHttpPost();
        setUrl(mBaseUrl);
    }
    
    /**
     * @param praiseType : 
     *            PRAISE_TYPE_COMMENT = 1000; PRAISE_TYPE_SHARE = 1001;
     */

    public void setPraiseId(String praseId, int praiseType) {
        switch (praiseType) {
        case PRAISE_TYPE_COMMENT:
            setCommentId(praseId);
            break;
        case PRAISE_TYPE_SHARE:
            setShareId(praseId);
            break;
        // Any other code stores no id, but type and imei are still added below.
        default:
            break;
        }

        setType(praiseType);
        setImei(BaseStatisticsHelper.getBaseStatisticsHelper().getImei());
    }
    
    private void setCommentId(String commentId) {
        requestParams.put("commentId", commentId);
    }

    
    private void setShareId(String shareId) {
        requestParams.put("shareId", shareId);
    }

    private void setImei(String imei) {
        requestParams.put("imei", imei);
    }
  
    private void setType(int type) {
        requestParams.put("type", type + "");
    }
    

	public boolean isVIAPI() {
		return true;
	}
	
    /**
     * Builds a sample request with a fixed comment id and IMEI plus terminal and app version
     * values; it sets no type.
     */
    public void testCase() {// commentId, imei ,terminaltype,terminalversion
        this.setCommentId("3");
        this.setImei("88675433243");
        this.setRequestTerminalType();
        this.setRequestTerminalVersion();
        this.setRequestAppVersion();
    }
 
}
