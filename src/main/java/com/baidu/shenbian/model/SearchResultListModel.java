/*
 * Holds a shop search result page. The shop list, total count, area list and category list are all
 * set from outside through setters, and the area and category lists back the
 * CategoryAndAreaListInterface getters. Its own parse only runs BaseModel.parse. Then, when
 * isRightModel() reports true, it fills the nearby recommendation from recom.result.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.model.model.AreaModel;
import com.baidu.shenbian.model.model.CategoryModel;
import com.baidu.shenbian.model.model.ShopModel;
import com.baidu.shenbian.util.BaseJSONObject;

import java.util.List;

import org.json.JSONException;

public class SearchResultListModel extends BaseModel implements CategoryAndAreaListInterface
{

    private static final long serialVersionUID = 1L;
    private List<ShopModel> searchResultList; // 商家信息结果集
    private int total; // 商家总数

    private List<AreaModel> areaModelList; // 区域／地铁列表
    private List<CategoryModel> categoryModelList; // 周边页面 分类列表
    /**
     * Created eagerly so callers can read it even when parse skips the recommendation. In that
     * case it stays a fresh, unparsed NearByRecomModel.
     */
    public NearByRecomModel nearByRecomModel = new NearByRecomModel();

    public int getTotal()
    {

        return total;
    }

    public void setTotal(int total)
    {

        this.total = total;
    }

    @Override
    public List<AreaModel> getAreaModelList()
    {

        return areaModelList;
    }

    public void setAreaModelList(List<AreaModel> areaModelList)
    {

        this.areaModelList = areaModelList;
    }

    @Override
    public List<CategoryModel> getCategoryModelList()
    {

        return categoryModelList;
    }

    /**
     * The only way to set the list that getCategoryModelList returns, even though the setter name
     * differs from the field and the getter.
     */
    public void setBaseCategoryModelList(List<CategoryModel> basecategoryModelList)
    {

        this.categoryModelList = basecategoryModelList;
    }

    public void setSearchResultList(List<ShopModel> searchResultList)
    {

        this.searchResultList = searchResultList;
    }

    public List<ShopModel> getSearchResultList()
    {

        return searchResultList;
    }

    @Override
    public BaseModel parse(BaseJSONObject jsonObj) throws JSONException
    {

        super.parse(jsonObj);

        if (isRightModel())
        {
            // Both recom and its nested result must be non-null before the recommendation is
            // built. The try block keeps a failure inside the recommendation from aborting the
            // whole search result parse, which still returns this.
            if (!jsonObj.isNull("recom") && !jsonObj.getJSONObject("recom").isNull("result"))
            {
                try
                {
                    BaseJSONObject recomObj = new BaseJSONObject(jsonObj.getJSONObject("recom").optJSONObject(
                        "result"));
                    nearByRecomModel.parse(recomObj);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        return this;
    }
}
