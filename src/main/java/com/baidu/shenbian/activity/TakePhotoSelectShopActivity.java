/*
 * Lets the user pick the shop for a photo being posted, choosing from a paged, keyword-driven
 * shop-suggestion list, the last shop used, or a shop just added. Typing in the name box resets
 * the page, stores the keyword and reissues the suggestion request. connect() builds that request
 * from mKey, mCurPage and mPn, and mModelCallBack feeds each result page into the list view while
 * advancing mCurPage and recording mTotal. Every selection path fills takePhotoDataIntentModel
 * with name, id and commodity flag and then calls next(). Shops added through AddShopIndexActivity
 * come back via onActivityResult and are kept in the app preferences.
 */
package com.baidu.shenbian.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.control.ModelCallBack;
import com.baidu.shenbian.control.NbAction;
import com.baidu.shenbian.control.NbActionController;
import com.baidu.shenbian.control.NbActionFactory;
import com.baidu.shenbian.model.BaseShopInfoModel;
import com.baidu.shenbian.model.NbModel;
import com.baidu.shenbian.model.SuggestionShopModel;
import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.BaseListView;
import com.baidu.shenbian.view.TitleButtonView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TakePhotoSelectShopActivity extends BaseTakePhotoActivity {
    private static final String TAG = "TakePhotoSelectShopActivity";

    /**
     * Zero-based page index sent as the p parameter; 0 means the next response is treated as the
     * first page, and each successful response moves it up by one.
     */
    private int mCurPage = 0;
    
    /**
     * Page size sent with each suggestion request.
     */
    private int mPn = 10;
    
    /**
     * The current suggestion request; connect() cancels it and replaces it with a new one, and
     * requestListData hands that new one to the list view.
     */
    private NbAction mAction;
    private BaseListView mSelectShopListView;
    private LinearLayout mMainLayout;
    private BaseShopInfoModel mSelectedShop;
    private EditText mShopNameEditText;
    private Button mAddShopButton;

    /**
     * Search keyword; when empty, no w parameter is sent and list clicks are logged as default
     * rather than search.
     */
    private String mKey;
    
    /**
     * Last response received, kept so its shop list can be handed to the list view.
     */
    private SuggestionShopModel mSuggestions;
    
    /**
     * Total match count reported by the latest successful response; checkHasMoreData compares the
     * loaded item count against it.
     */
    private int mTotal = 0;

    /**
     * Shop returned by AddShopIndexActivity; copied into the preferences so setAddShopView can
     * show it.
     */
    private String mAddShopName;
    private String mAddShopId;
    private boolean mIsAddShopCommodity;
    
    /**
     * Reveals the no-result message and an add-shop button. The button opens AddShopIndexActivity
     * with the current input text, and request code 1 routes the reply to onActivityResult.
     * connect() hides both views again before each new query.
     */
    public void setNoResult() {
                    findViewById(R.id.tv_no_result).setVisibility(View.VISIBLE);
                    mAddShopButton = (Button) findViewById(R.id.tp_add_shop);
                    mAddShopButton.setVisibility(View.VISIBLE); 
                    mAddShopButton.setOnClickListener(new View.OnClickListener() {
                                        
                                        @Override
                                        public void onClick(View v) {
                                            Intent i = new Intent();
                                            i.setClass(TakePhotoSelectShopActivity.this, AddShopIndexActivity.class);
                                            i.putExtra("from", 1);
                                            i.putExtra("input", mShopNameEditText.getText().toString());
                                            startActivityForResult(i, 1); 
                                        }
                                    });
    }
    
    /**
     * Receives each suggestion response. On page 0, a total of zero shows the no-result views and
     * reports STATE_ZERO. Any other valid page records the total and advances mCurPage, so a first
     * page with total 25 leaves mCurPage at 1. An invalid model reports STATE_ERROR and leaves the
     * page unchanged, so a retry asks for the same page.
     */
    private ModelCallBack mModelCallBack = new ModelCallBack() {

        @Override
        public void setModel(NbModel nbModel, ModelCallBackStatus status) {
            mSuggestions = (SuggestionShopModel)nbModel;
            BaseListView.DataStatus dataStatus = BaseListView.DataStatus.STATE_OK;
            if (nbModel.isRightModel()) {
                if (mCurPage == 0) {
                    mTotal = mSuggestions.getTotal();
                    if (mTotal == 0) {
                        setNoResult();
                        dataStatus = BaseListView.DataStatus.STATE_ZERO;
                    } else {
                        dataStatus = BaseListView.DataStatus.STATE_OK;
                        mCurPage ++;
                    } 
                } else {
                    mTotal = mSuggestions.getTotal();
                    dataStatus = BaseListView.DataStatus.STATE_OK;
                    mCurPage ++;
                }

            } else {
                dataStatus = BaseListView.DataStatus.STATE_ERROR;
            }
            // Runs in every case, so the list receives the shops together with the status chosen
            // above.
            mSelectShopListView.updateListView(mSuggestions.getShops(), dataStatus);
        }
    };
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing first keeps the menu to a single add-shop item, even though this runs each time
        // the menu is shown.
        menu.clear();

        menu.add(Menu.NONE, 0, 0, "添加商户");
        menu.getItem(0).setIcon(R.drawable.add_shop_menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // Item 0 is the add-shop entry created in onPrepareOptionsMenu; unlike the no-result
            // button, it passes no input text.
            case 0:
                Intent i = new Intent();
                i.setClass(this, AddShopIndexActivity.class);
                i.putExtra("from", 1);
                startActivityForResult(i, 1);
                break;
        }
        return super.onMenuItemSelected(featureId, item);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title, last-shop row and added-shop row are set up before connect() issues the first
        // suggestion query with the initial, unset keyword.
        super.onCreate(savedInstanceState);
        initTitle();
        setLastViewShops();
        setAddShopView();
        connect();

        App.USER_BEHAVIOR.add("photobutton_selshop");
    }
    
    @Override
    public void initLayout(){
        // Wires the name box to ShopNameTextWatcher so every edit triggers a new query, and binds
        // the list view to the shop-name suggestion action type.
        setContentView(R.layout.take_photo_select_shop_layout);
        
        mMainLayout = (LinearLayout) findViewById(R.id.main);
        
        mShopNameEditText = (EditText) findViewById(R.id.shop_name_input);
        mShopNameEditText.addTextChangedListener(new ShopNameTextWatcher());
        mSelectShopListView = new SelectShopListView(this, mMainLayout);
        mSelectShopListView.initListView(NbAction.SHOP_NAME_SUGGESTION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any returned intent is accepted whatever the request or result code; a missing commodity
        // flag counts as true.
        if(intent != null) {
            mAddShopName = intent.getStringExtra("shop_name");
            mAddShopId = intent.getStringExtra("shop_id");
            mIsAddShopCommodity = intent.getBooleanExtra("is_commodity_shop", true);
            App.getPreference().setAddShopName(mAddShopName);
            App.getPreference().setAddShopId(mAddShopId);
            App.getPreference().setAddShopHasCommodity(mIsAddShopCommodity);
            setAddShopView();
            // Clearing the box fires ShopNameTextWatcher, which restarts the list with an empty
            // keyword.
            mShopNameEditText.setText("");
        }
    }

    public void initTitle() {
        TextView title = (TextView) findViewById(R.id.base_title_tv);
        title.setText(R.string.take_photo_select_shop);

        TitleButtonView title_left_btn = (TitleButtonView) findViewById(R.id.leftTBV);
        title_left_btn.setImageResource(R.drawable.back_icon);
        title_left_btn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title_left_btn.setBackgroundResource(R.drawable.back_btn_background);
        
        TitleButtonView title_right_btn = (TitleButtonView) findViewById(R.id.rightTBV);
        title_right_btn.setImageResource(R.drawable.button_refresh);
        title_right_btn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Refresh restarts from page 0. An empty box keeps the previous keyword instead of
                // clearing it, so the list reloads the last search.
                mCurPage = 0;
                String name = mShopNameEditText.getEditableText().toString();
                if(!Util.isEmpty(name)) {                  
                    mKey = name;
                }
                mSelectShopListView.resetListView();
            }
        });
    }
    
    /**
     * Shows the added shop stored in the preferences as a shortcut row, hidden unless both its
     * name and id are non-empty. Tapping it selects that shop with its HTML markup removed.
     */
    private void setAddShopView() {
        final TextView addshop = (TextView) findViewById(R.id.add_shop);
        final ImageView addshopline = (ImageView) findViewById(R.id.add_shop_line);
        final String shopName = App.getPreference().getAddShopName();
        final String shopId = App.getPreference().getAddShopId();
        final boolean hasCommodity = App.getPreference().getAddShopHasCommodity();
        if(Util.isEmpty(shopName) || Util.isEmpty(shopId)) {
            addshop.setVisibility(View.GONE);
            addshopline.setVisibility(View.GONE);
        } else {
            addshop.setVisibility(View.VISIBLE);
            addshopline.setVisibility(View.VISIBLE);
            addshop.setText(shopName);
            addshop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takePhotoDataIntentModel.shopName = Util.getNotHtml(shopName);
                    takePhotoDataIntentModel.shopId = shopId;
                    takePhotoDataIntentModel.isCommondityShop = hasCommodity;
                    next();
                }
            });
        }
    }
    
    /**
     * Shows the last shop used, read from the preferences as id, name and commodity flag in that
     * order. Any array length other than 3, or an empty id, hides the row.
     */
    private void setLastViewShops() {
        String[] last = App.getPreference().getLastShopInfo();
        TextView lastshop = (TextView) findViewById(R.id.last_shop);
        ImageView lastshopline = (ImageView) findViewById(R.id.last_shop_line);
        if(last.length == 3) {
            final String shopName = last[1];
            final String hasCommondity = last[2];
            final String shopId = last[0];
            if (Util.isEmpty(shopId)) {
                lastshop.setVisibility(View.GONE);
                lastshopline.setVisibility(View.GONE);
            } else {
                lastshop.setVisibility(View.VISIBLE);
                lastshopline.setVisibility(View.VISIBLE);
                lastshop.setText(Html.fromHtml(Util.getHtml(shopName)));
                lastshop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        App.USER_BEHAVIOR.add("photobutton_selshop_click_been?s_fcry=" + shopId);
                        takePhotoDataIntentModel.shopName = Util.getNotHtml(shopName);
                        takePhotoDataIntentModel.shopId = shopId;
                        // Only the exact string "true" marks a commodity shop; null or any other
                        // value gives false.
                        takePhotoDataIntentModel.isCommondityShop = (hasCommondity != null && hasCommondity.equals("true"));
                        next();
                    }
                });
            }
        } else {
            lastshop.setVisibility(View.GONE);
            lastshopline.setVisibility(View.GONE);
        }
    }
    
    /**
     * Cancels the previous request, hides the no-result views and starts a new location-aware
     * suggestion request carrying the keyword, page and page size. The callback it registers
     * advances mCurPage on success.
     */
    @Override
    public void connect() {
        
        mAction.addUrlParams("p", new StringBuilder(String
                .valueOf(mCurPage)).toString());
        mAction.addUrlParams("pn", new StringBuilder(String.valueOf(mPn))
                .toString());
        mAction.addTaskListener(mModelCallBack);

        MyLog.e(TAG, "++ ACTION:" + mAction.getUrl());

        NbActionController.asyncConnect(mAction);

        // replace the running request with a fresh suggestion query
        if(mAction != null) {
            NbActionController.cancel(mAction);
        }
        findViewById(R.id.tv_no_result).setVisibility(View.GONE);
        findViewById(R.id.tp_add_shop).setVisibility(View.GONE);
        mAction = NbActionFactory.getActionWithXY(NbAction.SHOP_NAME_SUGGESTION, true, true);
        
        try {
            if(!Util.isEmpty(mKey)) {
                // The keyword is URL-encoded as UTF-8 and left out when empty. An encoding failure
                // only prints the trace, and the request is then sent without the keyword.
                mAction.addUrlParams("w", URLEncoder.encode(mKey, "utf-8"));
            }
        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        mAction.addUrlParams("p", new StringBuilder(String
                .valueOf(mCurPage)).toString());

        mAction.addUrlParams("mPn", new StringBuilder(String.valueOf(mPn))
                .toString());
        
        mAction.addTaskListener(mModelCallBack);
        NbActionController.asyncConnect(mAction);
    }
    
    /**
     * List view of suggestion results; its paging hooks call back into connect() and read mTotal.
     */
    private class SelectShopListView extends BaseListView {

        public SelectShopListView(Context context, ViewGroup viewGroup) {
            super(context, viewGroup);
        }

        @Override
        public void onNewItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            
            // Clicks are logged with their position and the shop id, tagged as search or default
            // by whether a keyword is set.
            mSelectedShop = (BaseShopInfoModel) getModelByIndex(position);
            if(Util.isEmpty(mKey)) {
                App.USER_BEHAVIOR.add("photobutton_selshop_click_default?r=" + position + "&s_fcry=" +  mSelectedShop.getShopId() );
            } else {
                App.USER_BEHAVIOR.add("photobutton_selshop_click_search?r=" + position + "&s_fcry=" +  mSelectedShop.getShopId() );
            }

            takePhotoDataIntentModel.shopName = mSelectedShop.getNotHtmlShopName();
            takePhotoDataIntentModel.shopId = mSelectedShop.getShopId();
            takePhotoDataIntentModel.isCommondityShop = mSelectedShop
                    .isHasCommodity();
            next();
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id) {
            return false;
        }

        @Override
        protected AbsListView createListView() {
            ListView listView = (ListView) LayoutInflater.from(mContext)
                    .inflate(R.layout.list_view_layout, null);
            return listView;
        }

        @Override
        protected View createListItem(int index) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.take_photo_select_shop_suggestion_item,
                    null);
            return itemView;
        }

        /**
         * Name and address arrive with HTML markup and are rendered through Html.fromHtml; a shop
         * with no address gets blank address and distance fields.
         */
        @Override
        protected void setListItem(View view, int index) {
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView addr = (TextView) view.findViewById(R.id.address);
            TextView distance = (TextView) view.findViewById(R.id.distance);

            BaseShopInfoModel shop = (BaseShopInfoModel) getModelByIndex(index);

            name.setText(Html.fromHtml(shop.getHtmlShopName()));
            addr.setText(Html.fromHtml(shop.getHtmlShopAddr()));
            distance.setText(shop.getDistance());
            if (Util.isEmpty(shop.getHtmlShopAddr())) {
                addr.setText("");
                distance.setText("");
            }
        }

        /**
         * Makes sure an action exists, then lets connect() replace it with a fresh request for
         * mCurPage, and returns that new action to the list view.
         */
        @Override
        protected NbAction requestListData(RequestType requestType) {
            if(mAction == null) {
                mAction = NbActionFactory.getAction(NbAction.SHOP_NAME_SUGGESTION);
            }
            connect();
            return mAction;
        }

        @Override
        protected void onDataError() {

        }

        /**
         * More data is reported while the loaded count is below the server total: 20 loaded of 25
         * gives true, and 25 of 25 gives false.
         */
        @Override
        protected boolean checkHasMoreData() {
            int mShopListSize = getDataListSize();
            return mShopListSize < mTotal;
        }
    }
    
    /**
     * Reruns the search on every text change; the before and after hooks do nothing.
     */
    class ShopNameTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {           

        }

        /**
         * Each keystroke restarts from page 0, using the whole current text as the keyword.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            mCurPage = 0;
            mKey = s.toString();
            mSelectShopListView.resetListView();
            connect();
        }
    }
    
}
