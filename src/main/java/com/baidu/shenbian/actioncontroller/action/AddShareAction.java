/*
 * Builds an uncached POST request that creates a share. The city code is added once, at
 * construction. Setters add request parameters: boolean sync flags become "1" or "0", int ids
 * become decimal strings, and setExtend packs optional extra data into a single "extend" value.
 */
package com.baidu.shenbian.actioncontroller.action;

import com.baidu.shenbian.activity.App;
import com.baidu.shenbian.util.Util;

public class AddShareAction extends BaseAction {

    private String mBaseUrl = "";

    public AddShareAction() {
        super("", ActionMapList.OPEN_API_ADD_SHARE[0]);
        mBaseUrl = BASE_PATH + ActionMapList.OPEN_API_ADD_SHARE[1];
        setCacheMinnute(0);
        setUrl(mBaseUrl);
        setCityId();
        setFromType();
        setActionHttpPost();
    }

    @Override
    public boolean isVIAPI() {
        return true;
    }

    public void setSinaSyn(boolean isSyn) {
        if (isSyn) {
            addRequestParams("sina", "1");
        } else {
            addRequestParams("sina", "0");
        }
    }

    public void setRenRenSyn(boolean isSyn) {
        if (isSyn) {
            addRequestParams("renRen", "1");
        } else {
            addRequestParams("renRen", "0");
        }
    }

    public void setPictureId(String pictureId) {
        String key = "picId";
        addRequestParams(key, pictureId);
    }

    public void setShopId(String shopId) {
        String key = "shopId";
        addRequestParams(key, shopId);
    }

    /**
     * Reads the last city code from preferences once, so a later city change does not affect an
     * existing instance.
     */
    private void setCityId() {
        String key = "cityId";
        addRequestParams(key, App.getPreference().getLastCityCode());
    }

    public void setCommodityId(String commodityId) {
        String key = "commodityId";
        addRequestParams(key, commodityId);
    }

    /**
     * Example: gradeId 7 is sent as "7".
     */
    public void setGradeId(int gradeId) {
        String key = "gradeId";
        addRequestParams(key, gradeId + "");
    }

    public void setClassId(int classId) {
        String key = "classId";
        addRequestParams(key, classId + "");
    }

    public void setContent(String content) {
        String key = "content";
        addRequestParams(key, content);
    }

    public void setUserId(String userId) {
        String key = "userId";
        addRequestParams(key, userId);
    }

    public void setName(String name) {
        String key = "strName";
        addRequestParams(key, name);
    }

    /**
     * Example: ("tag", "x", true) gives "tag=x&like=我喜欢"; an empty name with iLike true gives
     * "like=我喜欢"; an empty name with iLike false adds no "extend" parameter at all.
     */
    public void setExtend(String name, String value, boolean iLike) {
        String key = "extend";
        String other = "";
        if (!Util.isEmpty(name) && !Util.isEmpty(value)) {
            other = name + "=" + value;
        }
        if (iLike) {
            if (!Util.isEmpty(other)) {
                other = other + "&";
            }
            other = other + "like=我喜欢";
        }
        if (!Util.isEmpty(other)) {
            addRequestParams(key, other);
        }
    }

    public void setUserType(String userType) {
        String key = "userType";
        // the argument is ignored; always sends "0"
        addRequestParams(key, 0 + "");
    }
}
