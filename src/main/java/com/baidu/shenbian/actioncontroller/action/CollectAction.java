package com.baidu.shenbian.actioncontroller.action;

/**
 * Collects a commodity, or removes the collect, sent as POST and never cached. Removing uses the
 * same resource with reMethod DELETE, the way the REST methods travel in the other actions.
 */
public class CollectAction extends BaseAction {
    private static final String QUERY_TYPE_COLLECT_COMMODITY = "collectCommodity";
    private String mBaseUrl = "";

    public CollectAction() {
        super("", ActionMapList.OPEM_API_COLLECT[0]);
        mBaseUrl = BASE_PATH + ActionMapList.OPEM_API_COLLECT[1];
        // Zero disables caching, as isCache() is then false.
        setCacheMinnute(0);
        setActionHttpPost();
        setUrl(mBaseUrl);
    }

    public void setCollectCommodity() {
        addRequestParams("queryType", QUERY_TYPE_COLLECT_COMMODITY);
    }

    public void setDeleteCommodity() {
        addRequestParams("queryType", QUERY_TYPE_COLLECT_COMMODITY);
        // reMethod is never removed, so a later setCollectCommodity on the same action still sends
        // DELETE.
        addRequestParams("reMethod", "DELETE");
    }

    public void setCommodityId(String commodityId) {
        // The action is a POST, so these params go in the request body.
        addRequestParams("commodityId", commodityId);
    }

    public void setShopId(String shopId) {
        addRequestParams("shopId", shopId);
    }

    @Override
    public boolean isVIAPI() {
        return true;
    }
}
