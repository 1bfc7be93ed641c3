/*
 * Maps a shop's review status string, held in isExamine, to an approved-or-not check and to a
 * message string resource for the user.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.R;
import com.baidu.shenbian.util.Util;

public class FinalBaseShopInfoModel extends BaseModel{
    private static final long serialVersionUID = 1L;
    // 店铺状态值, 1:已通过
    private static String SHOP_STATUS_0 = "0";
    private static String SHOP_STATUS_1 = "1";
    private static String SHOP_STATUS_2 = "2";
    private static String SHOP_STATUS_3 = "3";
    private static String SHOP_STATUS_9 = "9";
    /**
     * Raw status code compared with the constants above: only "1" means approved, while "0", "2",
     * "3" and "9" each select their own message.
     */
    public String isExamine;
    
    /**
     * 是否是审核通过的店铺
     * @return
     */
    public boolean isExamineShop(){
        // An empty status gives false; otherwise only an exact "1" gives true.
        return Util.isEmpty(isExamine)?false:isExamine.equals(SHOP_STATUS_1);
    }
    
    /**
     * 根据店铺状态值，找到对应的message资源id
     * @return
     */
    public int getShopStatusRes(){
        // The generic message is the fallback for "1", for null and for any unlisted code such as
        // "5". For example, "2" selects shop_comment_error_2.
        int shopStatusRes = R.string.shop_comment_error;
        if (SHOP_STATUS_0.equals(isExamine)){
            shopStatusRes = R.string.shop_comment_error_0;
        } else if (SHOP_STATUS_2.equals(isExamine)){
            shopStatusRes = R.string.shop_comment_error_2;
        } else if (SHOP_STATUS_3.equals(isExamine)){
            shopStatusRes = R.string.shop_comment_error_3;
        } else if (SHOP_STATUS_9.equals(isExamine)){
            shopStatusRes = R.string.shop_comment_error_9;
        }
        return shopStatusRes;
    }
}
