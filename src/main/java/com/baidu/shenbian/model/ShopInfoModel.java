/*
 * Gathers everything on a shop detail page. parse runs BaseModel.parse and copies the top-level
 * counters and flags. It then builds nested models for the shop, coupons, group deals,
 * commodities, the comment and the per-rating comment counts. Most shop-level getters delegate to
 * baseShopInfoModel, so they work only after parse or setBaseShopInfoModel has supplied it;
 * isExamineShop and getShopStatusRes instead fall back when it is null. The top-level comment
 * total is pushed into the shop model after the shop is parsed, which fixes the order of those two
 * steps.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.R;
import com.baidu.shenbian.util.BaseJSONObject;
import com.baidu.shenbian.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopInfoModel extends BaseModel
{

    private static final long serialVersionUID = 1L;
    private BaseShopInfoModel baseShopInfoModel;
    private BaseCouponModel baseCouponModel;
    private BaseCommodityModel baseCommodityModel;
    private BaseCommentModel baseCommentModel;
    private ShopInfoCommentRecomModel shopInfoCommentRecomModel;
    private String pic_path;
    private String show_mode;
    private String c_total;
    private String cmt_total;
    private String c_recom_totle;
    private List<BaseCommodityModel> BaseCommodityListModel;
    private List<BaseCommentModel> BaseCommentListModel;
    private String albumsTotal;
    private String albumsCover;
    private List<BaseCouponModel> mBaseCouponModelList;
    private List<BaseCouponModel> mBaseGrouponModelList;
    /**
     * Defaults to false and changes only when setHasComment receives a non-empty value.
     */
    private boolean hasComment;

    /**
     * These counts stay 0 unless the response carries coupon_count or group_count. They come from
     * their own keys, not from the sizes of the coupon and group arrays.
     */
    private int couponNum;
    private int grouponNum;

    /**
     * Delegates without a null check, as do the shop getters through getLongitude. Calling any of
     * them before the shop model is set throws NullPointerException.
     */
    public String getIsVote()
    {
        return baseShopInfoModel.getIsVote();
    }

    public String getShopId()
    {
        return baseShopInfoModel.getShopId();
    }

    public String getShopName()
    {
        return baseShopInfoModel.getShopName();
    }

    public List<String> getShopTel()
    {
        return baseShopInfoModel.getShopTel();
    }

    public String getShopScore()
    {
        return baseShopInfoModel.getShopScore();
    }

    public String getShopAverage()
    {
        return baseShopInfoModel.getShopAverage();
    }

    public String getShopAddr()
    {
        return baseShopInfoModel.getShopAddr();
    }

    public ArrayList<ArrayList<String>> getsMinfo()
    {
        return baseShopInfoModel.getsMinfo();
    }

    public ArrayList<ArrayList<String>> getSubscroeList()
    {
        return baseShopInfoModel.getSubscroeList();
    }

    public String getX()
    {
        return baseShopInfoModel.getX();
    }

    public String getY()
    {
        return baseShopInfoModel.getY();
    }

    public String getLatitude()
    {
        return baseShopInfoModel.getLatitude();
    }

    public String getLongitude()
    {
        return baseShopInfoModel.getLongitude();
    }

    public void setBaseShopInfoModel(BaseShopInfoModel baseShopInfoModel)
    {
        this.baseShopInfoModel = baseShopInfoModel;
    }

    public BaseShopInfoModel getBaseShopInfoModel()
    {
        return baseShopInfoModel;
    }

    public void setBaseCouponModel(BaseCouponModel baseCouponModel)
    {
        this.baseCouponModel = baseCouponModel;
    }

    public BaseCouponModel getBaseCouponModel()
    {
        return baseCouponModel;
    }

    public void setBaseCommodityModel(BaseCommodityModel baseCommodityModel)
    {
        this.baseCommodityModel = baseCommodityModel;
    }

    public BaseCommodityModel getBaseCommodityModel()
    {
        return baseCommodityModel;
    }

    public void setBaseCommentModel(BaseCommentModel baseCommentModel)
    {
        this.baseCommentModel = baseCommentModel;
    }

    public BaseCommentModel getBaseCommentModel()
    {
        return baseCommentModel;
    }

    public void setPic_path(String pic_path)
    {
        this.pic_path = pic_path;
    }

    public String getPic_path()
    {
        return pic_path;
    }

    public void setShow_mode(String show_mode)
    {
        this.show_mode = show_mode;
    }

    public String getShow_mode()
    {
        return show_mode;
    }

    public void setC_total(String total)
    {
        c_total = total;
    }

    public String getC_total()
    {
        return c_total;
    }

    public void setCmt_total(String count)
    {
        cmt_total = count;
    }

    public String getCmt_total()
    {
        return cmt_total;
    }

    public void setBaseCommodityListModel(List<BaseCommodityModel> model)
    {
        BaseCommodityListModel = model;
    }

    public List<BaseCommodityModel> getBaseCommodityListModel()
    {
        return BaseCommodityListModel;
    }

    public void setBaseCommentListModel(List<BaseCommentModel> model)
    {
        BaseCommentListModel = model;
    }

    public List<BaseCommentModel> getBaseCommentListModel()
    {
        return BaseCommentListModel;
    }

    public void setAlbumsTotal(String albumsTotal)
    {
        this.albumsTotal = albumsTotal;
    }

    public String getAlbumsTotal()
    {
        return albumsTotal;
    }

    public void setAlbumsCover(String albumsCover)
    {
        this.albumsCover = albumsCover;
    }

    public String getAlbumsCover()
    {
        return albumsCover;
    }

    public void setmBaseCouponModelList(List<BaseCouponModel> baseCouponListModel)
    {
        this.mBaseCouponModelList = baseCouponListModel;
    }

    public List<BaseCouponModel> getmBaseCouponModelList()
    {
        return mBaseCouponModelList;
    }

    @Override
    public BaseModel parse(BaseJSONObject jsonObj) throws JSONException
    {

        // Base parse runs first. The fields below are then read without consulting isRightModel(),
        // so a parse that reaches here expects them in the response.
        super.parse(jsonObj);

        // 解析pic_path
        setPic_path(jsonObj.getString("pic_path"));

        // 解析show_mode
        setShow_mode(jsonObj.getString("show_mode"));

        // 解析c_total
        setC_total(jsonObj.getString("c_total"));

        // 解析c_recom_total
        setC_recom_totle(jsonObj.getString("c_recom_total"));

        // 解析cmt_total
        setCmt_total(jsonObj.getString("cmt_total"));

        // 解析得到albums total
        setAlbumsTotal(jsonObj.getString("albums_total"));

        // 解析得到albums cover
        setAlbumsCover(jsonObj.getString("albums_cover"));

        // 解析hascomment
        setHasComment(jsonObj.getString("hascomment"));

        // Both counts are optional. When a key is absent, the previous value is kept, which is 0
        // on a new model.
        if (jsonObj.has("coupon_count"))
        {
            int couponCount = jsonObj.getInt("coupon_count");
            setCouponNum(couponCount);
        }

        if (jsonObj.has("group_count"))
        {
            int groupCount = jsonObj.getInt("group_count");
            setGrouponNum(groupCount);
        }

        // The coupon and group arrays are both parsed with BaseCouponModel.getModelList, so group
        // deals use the coupon model type. A key that isNull reports leaves its list field
        // untouched.
        if (!jsonObj.isNull("coupon"))
        {
            JSONArray couponList = jsonObj.getJSONArray("coupon");
            setmBaseCouponModelList(BaseCouponModel.getModelList(couponList));
        }

        if (!jsonObj.isNull("group"))
        {
            JSONArray couponList = jsonObj.getJSONArray("group");
            setmBaseGrouponModelList(BaseCouponModel.getModelList(couponList));
        }

        // 解析shop data
        JSONObject shopObj = jsonObj.getJSONObject("shop");
        // shop is read without an isNull guard, unlike coupon, group, commodity and comment. Its
        // parsed model becomes the delegate for the shop getters.
        BaseJSONObject baseShopObj = new BaseJSONObject(shopObj);
        BaseShopInfoModel shopModel = new BaseShopInfoModel();
        shopModel.parse(baseShopObj);
        setBaseShopInfoModel(shopModel);
        // Copies the top-level cmt_total into the shop model. This must follow
        // setBaseShopInfoModel, since getBaseShopInfoModel returns null before it; getCmt_total
        // already holds the value read earlier in this method.
        getBaseShopInfoModel().setShopCmtCount(getCmt_total());

        // 解析commodity data
        if (!jsonObj.isNull("commodity"))
        {
            JSONArray alhmcommodity = jsonObj.getJSONArray("commodity");
            // Only runs when commodity is non-null, so on a fresh model the commodity list
            // otherwise stays null.
            setBaseCommodityListModel(BaseCommodityModel.getModelList(alhmcommodity));
        }

        // 解析comment data
        if (!jsonObj.isNull("comment"))
        {
            // The try block keeps a malformed comment object from failing the whole shop parse. On
            // failure setBaseCommentModel is skipped, so the comment model keeps its previous
            // value, and parsing continues to the rating counts.
            try
            {
                JSONObject commentObj = jsonObj.getJSONObject("comment");
                BaseJSONObject baseCommentObj = new BaseJSONObject(commentObj);
                BaseCommentModel model = new BaseCommentModel();
                model.parse(baseCommentObj);
                setBaseCommentModel(model);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // 解析comment_recom_count data
        JSONObject commentRecomObj = jsonObj.getJSONObject("comment_recom_count");
        // comment_recom_count is also read without an isNull guard. Its three rating counts go
        // into a ShopInfoCommentRecomModel.
        BaseJSONObject baseCommentRecomObj = new BaseJSONObject(commentRecomObj);
        ShopInfoCommentRecomModel model = new ShopInfoCommentRecomModel();
        model.parse(baseCommentRecomObj);
        setShopInfoCommentRecomModel(model);

        return this;
    }

    /**
     * The value comes from the c_recom_total key, even though the accessors spell it totle.
     */
    public void setC_recom_totle(String c_recom_totle)
    {
        this.c_recom_totle = c_recom_totle;
    }

    public String getC_recom_totle()
    {
        return c_recom_totle;
    }

    public void setShopInfoCommentRecomModel(ShopInfoCommentRecomModel model)
    {
        this.shopInfoCommentRecomModel = model;
    }

    public ShopInfoCommentRecomModel getShopInfoCommentRecomModel()
    {
        return shopInfoCommentRecomModel;
    }

    /**
     * 设置是否可以点评
     */
    public void setHasComment(String hasComment)
    {
        // An empty value leaves the flag unchanged. Any non-empty value other than "1", such as
        // "0" or "true", sets it to false.
        if (!Util.isEmpty(hasComment))
        {
            this.hasComment = "1".equals(hasComment);
        }
    }

    /**
     * 获得对商家点评的权限
     */
    public boolean getHasComment()
    {
        return hasComment;
    }

    public void setmBaseGrouponModelList(List<BaseCouponModel> mBaseGrouponModelList)
    {
        this.mBaseGrouponModelList = mBaseGrouponModelList;
    }

    public List<BaseCouponModel> getmBaseGrouponModelList()
    {
        return mBaseGrouponModelList;
    }

    public void setCouponNum(int couponNum)
    {
        this.couponNum = couponNum;
    }

    public int getCouponNum()
    {
        return couponNum;
    }

    public void setGrouponNum(int grouponNum)
    {
        this.grouponNum = grouponNum;
    }

    public int getGrouponNum()
    {
        return grouponNum;
    }

    /**
     * 是否是审核商家
     */
    public boolean isExamineShop()
    {
        // Unlike the delegating getters above, this is null-safe: without a shop model it answers
        // false.
        return baseShopInfoModel == null ? false : baseShopInfoModel.isExamineShop();
    }

    /**
     * 获取商家页面 状态
     */
    public int getShopStatusRes()
    {
        // Without a shop model it falls back to the shop_comment_error string resource, so callers
        // get a resource id in either case.
        return baseShopInfoModel == null ? R.string.shop_comment_error : baseShopInfoModel.getShopStatusRes();
    }

}
