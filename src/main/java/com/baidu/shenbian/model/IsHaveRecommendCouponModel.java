/*
 * Records whether the server offers a recommended group buy, keeping the raw "has_recommend"
 * string and answering the yes-or-no question on demand.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import org.json.JSONException;

/**
 * 判断是否有推荐团购
 * 
 */
public class IsHaveRecommendCouponModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    /** 传过来的:是否存在团购的标识 0,1 **/
    private String mHasRecommend;

    public void setHasRecommend(String hasRecommend) {
        this.mHasRecommend = hasRecommend;
    }

    /**
     * 是否存在有团购(通过1 来判断是否存在)
     * 
     * @return
     */
    public boolean hasRecommend() {
        // Calling equals on the constant means a null value does not throw; anything other than
        // "1", such as "0" or null, returns false.
        return "1".equals(this.mHasRecommend);
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);

        this.setHasRecommend(obj.getString("has_recommend"));
        return this;
    }

}
