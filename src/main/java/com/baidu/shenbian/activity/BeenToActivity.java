/*
 * Lists the shops a user has been to, fetched page by page from the BEEN_TO_PAGE action and shown
 * in a BaseListView subclass. The list asks for data through requestListData, which reuses the
 * shared mAction and calls connect to add the page parameters and send the request. The callback
 * advances mCurPage and updates mTotal, and checkHasMoreData compares mTotal with the number of
 * loaded rows. An empty first page swaps the screen for a no-result layout. Tapping a row opens
 * ShopInfoActivity for that shop.
 */
package com.baidu.shenbian.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.baidu.shenbian.model.SearchResultListModel;
import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.BaseListView;
import com.baidu.shenbian.view.StarView;
import com.baidu.shenbian.view.TitleButtonView;

/**
 * 
 * 去过的商家界面
 * 
 */
public class BeenToActivity extends BaseActivity {

    private String TAG = "BeenToActivity";

    private BeenToListView mBeeToListView;
    private TextView mBaseTitleTextView;

    private NbAction mAction;
    private TitleButtonView mBackTitleButtonView;
    private TitleButtonView mRightTitleButtonView;

    private String mUserId;

    /**
     * Next page index, sent as p; starts at 0 and advances only after a successful response that
     * has results.
     */
    private int mCurPage = 0;
    /**
     * Page size, sent under the mPn parameter.
     */
    private int mPn = 10;
    /**
     * Total count from the latest successful response; checkHasMoreData stops paging once the
     * loaded rows reach it.
     */
    private int mTotal = 0;

    private Button mBackButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAction = NbActionFactory.getAction(NbAction.BEEN_TO_PAGE);
        // mUserId is assigned only in initIntentData, so the u_fcrid filter is added only if that
        // has already run; with no id the request carries no user filter.
        if (!Util.isEmpty(mUserId)) {
            mAction.addUrlParams("u_fcrid", mUserId);
        }
    }

    @Override
    public void connect() {
        // Runs for every page on the same mAction, so p and mPn are added again each time with
        // their current values.
        mAction.addUrlParams("p", String.valueOf(mCurPage));
        mAction.addUrlParams("mPn", String.valueOf(mPn));
        mAction.addTaskListener(mShopInfoListModelCallBack);
        MyLog.e(TAG, "++ ACTION:" + mAction.getUrl());
        NbActionController.asyncConnect(mAction);

        // Records this visit in App.USER_BEHAVIOR with the user id.
        App.USER_BEHAVIOR.add("home_intobeento?u_fcry=" + mUserId);
    }

    @Override
    protected void onStop() {
        super.onStop();
        NbActionController.cancel(mAction);
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.been_to_layout);
        LinearLayout mMainLayout = (LinearLayout) findViewById(R.id.main);
        // The list view builds itself inside the main layout and drives loading through
        // requestListData.
        mBeeToListView = new BeenToListView(this, mMainLayout);
        mBeeToListView.initListView(NbAction.BEEN_TO_PAGE);

        mBaseTitleTextView = (TextView) findViewById(R.id.base_title_tv);
        mBackTitleButtonView = (TitleButtonView) findViewById(R.id.leftTBV);
        mRightTitleButtonView = (TitleButtonView) findViewById(R.id.rightTBV);
        initTitle();
    }

    @Override
    public void initIntentData() {
        mUserId = getIntent().getStringExtra("user_id");
    }

    public void initTitle() {
        TextView base_title_tv = (TextView) findViewById(R.id.base_title_tv);
        base_title_tv.setText(R.string.been_to_title);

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
        title_right_btn.setVisibility(View.INVISIBLE);
    }

    /**
     * 初始化商家列表
     * 
     */
    private class BeenToListView extends BaseListView {

        public BeenToListView(Context context, ViewGroup rootView) {
            super(context, rootView);
        }

        @Override
        protected AbsListView createListView() {
            return (ListView) LayoutInflater.from(mContext).inflate(R.layout.list_view_layout, null);
        }

        @Override
        protected View createListItem(int index) {
            return LayoutInflater.from(mContext).inflate(R.layout.search_result_list_item, null);
        }

        @Override
        protected void setListItem(View view, int index) {
            // Each row is bound from the model at the same index in the list's data.
            BaseShopInfoModel srm = (BaseShopInfoModel) getModelByIndex(index);
            TextView tFoodName = (TextView) view.findViewById(R.id.search_foodname);
            ImageView tbonus = (ImageView) view.findViewById(R.id.search_bonus);
            TextView tDistance = (TextView) view.findViewById(R.id.search_distance);
            TextView tFoodKind = (TextView) view.findViewById(R.id.search_foodkind);
            TextView tFoodPrice = (TextView) view.findViewById(R.id.search_foodprice);
            StarView rFoodLevel = (StarView) view.findViewById(R.id.search_level);
            TextView tFoodEvaluation = (TextView) view.findViewById(R.id.search_evaluation);
            TextView tAddress = (TextView) view.findViewById(R.id.search_address);

            tFoodName.setText(srm.getShopName());
            tDistance.setText(srm.getDistance());

            // Category and price are set only when present; for example, a category A is shown as
            // 【A】.
            if (!Util.isEmpty(srm.getShopCategories())) {
                tFoodKind.setText("【" + srm.getShopCategories() + "】");
            }
            // The score string must parse as an integer, otherwise parseInt throws
            // NumberFormatException; the result is passed to setStar.
            int iLevel = Integer.parseInt(srm.getShopScore());
            rFoodLevel.setStar(iLevel);
            rFoodLevel.inflate();
            tFoodEvaluation.setText(srm.getShopCmtCount() + "篇点评");
            if (!Util.isEmpty(srm.getShopAverage())) {
                tFoodPrice.setText("￥" + srm.getShopAverage() + "元");
            }
            tAddress.setText(srm.getShopAddr());

            // The bonus icon uses GONE rather than INVISIBLE, so it takes no space when the shop
            // has no bonus.
            if (srm.getIsHasBonus()) {
                tbonus.setVisibility(View.VISIBLE);
            } else {
                tbonus.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNewItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent goToShowShop = new Intent();
            goToShowShop.setClass(BeenToActivity.this, ShopInfoActivity.class);
            //赋值传给界面
            BaseShopInfoModel shopInfoModel = (BaseShopInfoModel) getModelByIndex(position);
            // A position without a model starts no activity.
            if (shopInfoModel != null) {
                goToShowShop.putExtra("s_fcrid", shopInfoModel.getShopId());
                startActivity(goToShowShop);
            }

        }

        @Override
        protected NbAction requestListData(RequestType request) {
            if (mAction == null) {
                mAction = NbActionFactory.getAction(NbAction.BEEN_TO_PAGE);
            }
            connect();
            return mAction;
        }

        @Override
        protected boolean checkHasMoreData() {
            // For example, with mTotal 25 and pages of 10 rows, 20 loaded rows still report more
            // data and 25 do not.
            return getDataListSize() < mTotal ? true : false;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            return false;
        }

        @Override
        protected void onDataError() {

        }

    }

    private ModelCallBack mShopInfoListModelCallBack = new ModelCallBack() {
        @Override
        public void setModel(com.baidu.shenbian.model.NbModel nbModel, ModelCallBackStatus status) {
            // The cast runs before the status check, so even an error response must be a
            // SearchResultListModel; its list is passed along with STATE_ERROR.
            SearchResultListModel nbListModel = (SearchResultListModel) nbModel;
            BaseListView.DataStatus dataStatus = BaseListView.DataStatus.STATE_OK;
            if (nbModel.isRightModel()) {
                // On the first page a total of 0 switches to the no-result layout and leaves
                // mCurPage at 0; any other total advances the page counter.
                if (mCurPage == 0) {
                    mTotal = nbListModel.getTotal();
                    if (mTotal == 0) {
                        setNoResult();
                        dataStatus = BaseListView.DataStatus.STATE_ZERO;
                    } else {
                        dataStatus = BaseListView.DataStatus.STATE_OK;
                        mCurPage++;
                    }

                } else {
                    mTotal = nbListModel.getTotal();
                    dataStatus = BaseListView.DataStatus.STATE_OK;
                    mCurPage++;
                }
            } else {
                dataStatus = BaseListView.DataStatus.STATE_ERROR;
            }

            // Runs in every branch, including after setNoResult has replaced the content view.
            mBeeToListView.updateListView(nbListModel.getSearchResultList(), dataStatus);
        };
    };

    public void setNoResult() {
        // Replaces the whole content view, so the title views are looked up again from the new
        // layout and the fields now point at them; its back button and title back icon finish or
        // decorate the new screen.
        setContentView(R.layout.base_no_result);

        mBaseTitleTextView = (TextView) findViewById(R.id.base_title_tv);
        mBackTitleButtonView = (TitleButtonView) findViewById(R.id.leftTBV);
        mRightTitleButtonView = (TitleButtonView) findViewById(R.id.rightTBV);

        mBackButton = (Button) findViewById(R.id.btn_back);
        mBackButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mBaseTitleTextView.setText(R.string.search_result_title);

        mBackTitleButtonView.setImageResource(R.drawable.back_icon);
        mBackTitleButtonView.setBackgroundResource(R.drawable.back_btn_background);

        mRightTitleButtonView = (TitleButtonView) findViewById(R.id.rightTBV);
        mRightTitleButtonView.setVisibility(View.INVISIBLE);
    }
}
