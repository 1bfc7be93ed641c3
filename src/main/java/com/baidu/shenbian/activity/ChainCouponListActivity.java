/*
 * Shows a paged list of coupons for one brand, whose name and id arrive in the launching Intent.
 * connect builds a new chain_coupon_list request from the brand id, the current page mCurPage and
 * the page size mPn, and sends it asynchronously. mModelCallBack receives the result and then
 * feeds the inner list view, switches to a no-result screen, or shows an error state. The inner
 * list view asks for further pages through requestListData, which reuses connect. mCurPage is the
 * shared counter, and it advances only after a successful response. Tapping a row opens the
 * details for that coupon.
 */
package com.baidu.shenbian.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.ChainCouponListModel;
import com.baidu.shenbian.model.ChainCouponModel;
import com.baidu.shenbian.model.NetErrorModel;
import com.baidu.shenbian.util.ImageViewLoader;
import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.BaseListView;
import com.baidu.shenbian.view.BaseListView.DataStatus;
import com.baidu.shenbian.view.TitleButtonView;

import java.util.ArrayList;

public class ChainCouponListActivity extends BaseActivity implements OnClickListener {

    private BaseAction mAction;

    private TitleButtonView mLeftButtonView;
    private TitleButtonView mRightButtonView;
    private TextView mTitleTextView;
    private LinearLayout mMainLayout;
    private ChainCouponListview mChainCouponListview;
    private View mChainCouponListItemLayout;
    private NormalLoadingView mNormalLoadingView;
    private Button mRetryButton;

    private String mtitleText;
    private String mChainCouponID;
    /**
     * Server-reported total number of coupons. checkHasMoreData compares the loaded count against
     * it, so it stays 0 until the first successful response.
     */
    private int mTotal = 0;

    private ArrayList<ChainCouponModel> mChainCouponModellist = new ArrayList<ChainCouponModel>();
    private ChainCouponListModel mModel;
    /**
     * Page size sent as the pn parameter on every request.
     */
    private int mPn = 10;
    /**
     * Zero-based page index sent as p. It stays 0 until the first successful page arrives, and the
     * callback uses that to tell a first load from a later one.
     */
    private int mCurPage = 0;

    private ModelCallBack mModelCallBack = new ModelCallBack() {

        @Override
        public void setModel(BaseModel model, ModelCallBackStatus modelStatus, RequestAdapter reAdapter) {

            // A network failure on the first page leaves no list to fall back on, so the whole
            // screen shows the net-error view. On later pages the rows already loaded stay
            // visible, a toast is shown and the list gets STATE_ERROR.
            if (model instanceof NetErrorModel) {
                if (mCurPage == 0) {
                    mNormalLoadingView.showNetErrView();
                } else {
                    Util.showToast(ChainCouponListActivity.this, getString(R.string.net_err));
                    DataStatus state = DataStatus.STATE_ERROR;
                    mNormalLoadingView.showMainView();
                    mChainCouponListview.updateListView(null, state);
                }
            }
            else if (model.isRightModel() && model instanceof ChainCouponListModel) {
                mModel = (ChainCouponListModel) model;
                mTotal = mModel.getTotle();
                mChainCouponModellist = mModel.getAl();
                // Because && binds tighter than ||, this reads as (list non-empty) || mCurPage !=
                // 0. An empty first page goes to the no-result screen, while an empty later page
                // is still passed on as STATE_OK and still advances mCurPage.
                if (mChainCouponModellist != null && mChainCouponModellist.size() != 0 || mCurPage != 0) {
                    mChainCouponListview.updateListView(mChainCouponModellist, DataStatus.STATE_OK);
                    MyLog.e("ChainCouponListActivity", mTotal);

                    // The page counter moves only here, so a failed request is retried with the
                    // same p value. Example: after page 0 returns 10 of 25 items, mCurPage becomes
                    // 1 and the next connect asks for p=1.
                    mCurPage++;
                    mNormalLoadingView.showMainView();
                } else {
                    mChainCouponListview.updateListView(null, DataStatus.STATE_OK);
                    setNoResult();
                }
            } else {
                // Any other model, or one that fails isRightModel, marks the list as errored and
                // shows the loading-error view without changing mCurPage.
                mChainCouponListview.updateListView(null, DataStatus.STATE_ERROR);
                mNormalLoadingView.showLoadingErrView();
            }

        }
    };

    @Override
    public void refreshView() {
    }

    @Override
    public void initIntentData() {
        // Either extra may be absent. A null title leaves the layout's own title text untouched in
        // both initTitle and setNoResult.
        mtitleText = getIntent().getStringExtra("brand_name");
        mChainCouponID = getIntent().getStringExtra("brand_id");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.chain_coupon_list_layout);
        mNormalLoadingView = new NormalLoadingView(this);
        // The loading view is shown first and is later replaced by the main, error or no-result
        // view from the callback.
        mNormalLoadingView.showLoadingView();
        mMainLayout = (LinearLayout) findViewById(R.id.main);

        mChainCouponListview = new ChainCouponListview(this, mMainLayout);
        mChainCouponListview.initListView("chain_coupon_list");

        // The retry button calls connect again with the current mCurPage, so after a failed first
        // load it requests page 0 again.
        mRetryButton = (Button) findViewById(R.id.btn01);
        mRetryButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ChainCouponListActivity.this.connect();
            }
        });

        initTitle();
    }

    /**
     * Replaces the entire content view with the shared no-result layout, so the list and title
     * views set up in initLayout are no longer on screen. The title and back button are therefore
     * wired again here against the new layout.
     */
    public void setNoResult() {

        setContentView(R.layout.base_no_result);

        TextView titleView = (TextView) findViewById(R.id.base_title_tv);
        TitleButtonView mBackTitleButtonView = (TitleButtonView) findViewById(R.id.leftTBV);
        TitleButtonView showFavoriteTitleButtonView = (TitleButtonView) findViewById(R.id.rightTBV);
        Button btn_back = (Button) findViewById(R.id.btn_back);

        showFavoriteTitleButtonView.setVisibility(View.INVISIBLE);
        btn_back.setVisibility(View.GONE);
        TextView tv_hint = (TextView) findViewById(R.id.tv_no_result);
        tv_hint.setText(R.string.no_chain_coupon_info);

        if (!Util.isEmpty(mtitleText)) {
            titleView.setText(mtitleText);
        }

        mBackTitleButtonView.setText(R.string.back);
        mBackTitleButtonView.setBackgroundResource(R.drawable.back_btn_background);
        mBackTitleButtonView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ChainCouponListActivity.this.finish();
            }
        });
    }

    /**
     * Reads mtitleText, so the intent data must be loaded before this runs. The right title button
     * is hidden because this screen gives it no action.
     */
    public void initTitle() {
        mTitleTextView = (TextView) findViewById(R.id.base_title_tv);
        if (!Util.isEmpty(mtitleText)) {
            mTitleTextView.setText(mtitleText);
        }
        mLeftButtonView = (TitleButtonView) findViewById(R.id.leftTBV);
        mLeftButtonView.setOnClickListener(this);

        mLeftButtonView.setText(R.string.back);
        mLeftButtonView.setBackgroundResource(R.drawable.back_btn_background);
        mRightButtonView = (TitleButtonView) findViewById(R.id.rightTBV);
        mRightButtonView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void connect() {
        // A new action object is made for every request and stored in mAction, which
        // requestListData hands back to the list view.
        mAction = ActionFactory.getAction("chain_coupon_list");
        mAction.addGetParams("brand_id", mChainCouponID);
        mAction.addGetParams("p", "" + mCurPage);
        mAction.addGetParams("pn", "" + mPn);
        mAction.addModelCallBack(mModelCallBack);

        ActionController.asyncConnect(mAction);
    }

    @Override
    public void onClick(View v) {
        if (v == mLeftButtonView) {
            finish();
        }
    }

    /**
     * List view for the coupon rows. It reads each row through getModelByIndex and relies on the
     * activity's connect and mTotal for paging.
     */
    private class ChainCouponListview extends BaseListView {

        public ChainCouponListview(Context context, ViewGroup parentView) {
            super(context, parentView);
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

            return false;
        }

        @Override
        protected void onNewItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            Intent i = new Intent();
            i.setClass(ChainCouponListActivity.this, CouponInfoActivity.class);
            MyLog.ii("ChainCouponListActivity:arg2",position);
            // The clicked position indexes the loaded models directly to get the coupon id passed
            // on as fcrid.
            i.putExtra("fcrid", ((ChainCouponModel) getModelByIndex(position)).getCouponID());
            startActivity(i);
        }

        @Override
        protected AbsListView createListView() {
            return (ListView)LayoutInflater.from(mContext).inflate(R.layout.list_view_layout, null);
        }

        @Override
        protected View createListItem(int index) {
            // Each call overwrites mChainCouponListItemLayout, so the field holds only the row
            // inflated most recently.
            mChainCouponListItemLayout = LayoutInflater.from(mContext).inflate(R.layout.chain_coupon_list_item, null);
            return mChainCouponListItemLayout;
        }

        @Override
        protected void setListItem(View view, int index) {
            ChainCouponModel model = (ChainCouponModel) getModelByIndex(index);

            ImageView chainLogoImageView = (ImageView) view.findViewById(R.id.chain_coupon_img);
            TextView chainTitleTextView = (TextView) view.findViewById(R.id.chain_coupon_title);
            TextView chainRemDayTextView = (TextView) view.findViewById(R.id.chain_coupon_remdays);

            // Each field is filled only when it is non-empty; otherwise the view keeps whatever
            // image or text it already had.
            if (!Util.isEmpty(model.getCouponImg())) {
                ImageViewLoader.getInstance().download(model.getCouponImg(), chainLogoImageView);
            }

            if (!Util.isEmpty(model.getCouponTitle())) {
                chainTitleTextView.setText(model.getCouponTitle());
            }

            if (!Util.isEmpty(model.getCouponRemainderDays())) {
                chainRemDayTextView.setText(model.getCouponRemainderDays());
            }
        }

        @Override
        protected BaseAction requestListData(RequestType type) {
            // Paging goes through the activity: connect sends page mCurPage, and the action
            // returned is the one just created.
            connect();
            return mAction;
        }

        @Override
        protected void onDataError() {
        }

        @Override
        protected boolean checkHasMoreData() {
            // Example: 10 rows loaded with mTotal 25 gives true. Once 30 rows are loaded, or while
            // mTotal is still 0, it gives false.
            return getDataListSize() < mTotal;
        }
    }
}
