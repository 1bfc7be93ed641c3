/*
 * Shows, page by page, the shares of the user whose id arrives in the intent, with a title giving
 * the total count. initLayout builds the screen and calls refreshView, which resets to the first
 * page and calls connect to send an asynchronous SharesAction request. The callback fills or
 * updates the list, the loading view and the title, and advances mCurPage. When the list asks for
 * more rows or the user pulls to refresh, it calls back into connect or refreshView. Tapping a row
 * opens its shop, the share content opens the share, and a tag opens that tag's page.
 */
package com.baidu.shenbian.activity;

import java.util.List;

import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.action.ActionMapList;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.actioncontroller.action.SharesAction;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.NetErrorModel;
import com.baidu.shenbian.model.bundle.SharesBundleModel;
import com.baidu.shenbian.model.model.ShareModel;
import com.baidu.shenbian.model.model.ShopModel;
import com.baidu.shenbian.model.model.TagModel;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.AdaptiveView;
import com.baidu.shenbian.view.BaseListView;
import com.baidu.shenbian.view.BaseListView.DataStatus;
import com.baidu.shenbian.view.BaseListView.RequestType;
import com.baidu.shenbian.view.PullToRefreshListView;
import com.baidu.shenbian.view.PullToRefreshListView.OnRefreshListener;
import com.baidu.shenbian.view.TitleButtonView;

public class BeIncludeActivity extends BaseActivity implements OnClickListener {
    private LayoutInflater mLayoutInflater;
    private LinearLayout mMainLayout;
    private SharesAction mSharesAction;
    private SharesBundleModel mSharesBundleModel;
    private NormalLoadingView mNormalLoadingView;
    private SearchResultListView mResultListView;
    /**
     * Number of pages received so far. While it is 0, errors and empty results replace the whole
     * screen. connect also sends it as the start index.
     */
    private int mCurPage = 0;
    /**
     * Total from the latest good response; checkHasMoreData compares the loaded row count against
     * it.
     */
    private int mTotal = 0;
    private String mUserId;

    private ModelCallBack mModelCallBack = new ModelCallBack() {

        @Override
        public void setModel(BaseModel baseModel, ModelCallBackStatus modelCallBackStatus,
                RequestAdapter requestAdapter) {
            // Only responses from a SharesAction are handled; other callbacks are ignored.
            if (requestAdapter instanceof SharesAction) {
                // Stops the pull-to-refresh indicator whatever the outcome; the cast relies on
                // createListView returning a PullToRefreshListView.
                if (mResultListView.getListView() != null) {
                    ((PullToRefreshListView) mResultListView.getListView()).onRefreshComplete();
                }
                if (baseModel instanceof NetErrorModel) {
                    // A network failure on the first page swaps the screen for the network error
                    // view; on a later page the rows already shown stay, with a toast and the list
                    // marked as errored.
                    if (mCurPage == 0) {
                        mNormalLoadingView.showNetErrView();
                    } else {
                        Util.showToast(BeIncludeActivity.this,
                                BeIncludeActivity.this.getString(R.string.net_err));
                        BaseListView.DataStatus dataStatus = BaseListView.DataStatus.STATE_ERROR;
                        mNormalLoadingView.showMainView();
                        mResultListView.updateListView(null, dataStatus);
                    }
                } else if (baseModel.isRightModel()) {// 正确
                    mNormalLoadingView.showMainView();
                    mSharesBundleModel = (SharesBundleModel) baseModel;
                    // A first page with a null list, or with a total of 0, shows the no-result
                    // state; a null list on a later page takes the else branch instead.
                    if (mSharesBundleModel.list == null && mCurPage == 0) {//暂无数据
                        setNoResult();
                    } else {
                        mTotal = mSharesBundleModel.total;
                        resetTitle(mTotal);
                        if (mTotal == 0 && mCurPage == 0) {
                            setNoResult();
                        } else {
                            mResultListView.updateListView(mSharesBundleModel.list,
                                    DataStatus.STATE_OK);
                            // The counter moves only after rows are appended, so after a failure
                            // the next request asks for the same start index.
                            mCurPage++;
                        }
                    }
                } else {
                    // A response that is neither a network error nor a valid model marks the list
                    // as errored and shows the loading error view, even when earlier pages were
                    // loaded.
                    mResultListView.updateListView(null, DataStatus.STATE_ERROR);
                    mNormalLoadingView.showLoadingErrView();
                }
            }


        }

        @Override
        public void onTimeout(RequestAdapter requestAdapter) {

        }

    };

    public void setNoResult() {
        mNormalLoadingView.showLoadingErrView(this.getString(R.string.no_result));
        mNormalLoadingView.setButtonClickFalse();
    }

    @Override
    public void refreshView() {
        // Resetting to page 0 before connect makes the request start at index 0, and the callback
        // then treats the response as a first page.
        mCurPage = 0;
        mResultListView.resetListView();
        mNormalLoadingView.showLoadingView();
        connect();

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initIntentData() {
        // Without a userId extra no request can be built, so the screen shows a parameter error
        // and finishes.
        if (getIntent().getStringExtra("userId") != null) {
            mUserId = getIntent().getStringExtra("userId");
        } else {
            Util.showToast(this, R.string.parameter_error);
            finish();
        }
    }

    public void resetTitle(int total) {
        // The title formats mTotal as a string into R.string.person_include_title; initTitle calls
        // this before any response arrives, so it first shows 0.
        TextView title = (TextView) findViewById(R.id.base_title_tv);
        title.setText(BeIncludeActivity.this.getString(R.string.person_include_title,
                mTotal + ""));
    }

    public void initTitle() {
        resetTitle(mTotal);
        TitleButtonView leftBtn = (TitleButtonView) findViewById(R.id.leftTBV);
        leftBtn.setText(R.string.back);
        leftBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        leftBtn.setBackgroundResource(R.drawable.back_btn_background);
        TitleButtonView rightBtn = (TitleButtonView) findViewById(R.id.rightTBV);
        rightBtn.setImageResource(R.drawable.button_clicked);
        // The right button keeps its place in the layout but is not shown.
        rightBtn.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initLayout() {
        App.USER_BEHAVIOR.add("my_page_into_include");
        setContentView(R.layout.normal_layout);
        mNormalLoadingView = new NormalLoadingView(this);
        mMainLayout = (LinearLayout) findViewById(R.id.main);
        mLayoutInflater = getLayoutInflater();
        // The container is emptied so the list view built next is its only content; refreshView at
        // the end starts the first request.
        mMainLayout.removeAllViews();
        mResultListView = new SearchResultListView(this, mMainLayout, null);
        initTitle();
        refreshView();

    }

    /**
     * The tag row is hidden when the share has no tags;
     * otherwise it is rebuilt from scratch, so a reused view keeps no tags from an earlier item.
     */
    public void fillTagListView(View view, final ShareModel myShareModel) {
        if(myShareModel == null || myShareModel.tagList == null || myShareModel.tagList.isEmpty()){
            view.findViewById(R.id.tag_list_layout).setVisibility(View.GONE);
            return;
        }
        LinearLayout tagContent = (LinearLayout) view.findViewById(R.id.tag_list_layout);
        AdaptiveView tagAView = (AdaptiveView) view.findViewById(R.id.tag_list_view);
        // Clears tags left from an earlier use of this view before new ones are added.
        tagAView.removeAllViews();
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        tagAView.setScreenWidth(width);
        tagAView.setBackgroud(false);
        // setBackgroud is off for the label and is switched back on before the tag entries are
        // added.
        tagAView.addTextView(getResources().getString(R.string.be_include_name));
        tagAView.setBackgroud(true);
		
		List<TagModel> taglist = myShareModel.tagList;
		for(final TagModel tagModel:taglist){
			tagAView.addTextView(tagModel.name, tagModel.id, new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Logs the tag name, then opens TagDetailActivity with the id read from the
                    // clicked view's tag, not from tagModel.
                    App.USER_BEHAVIOR.add("my_page_into_tag?name="+tagModel.name);
                    String tagId = (String) v.getTag();
                    Intent intent = new Intent();
                    intent.setClass(BeIncludeActivity.this, TagDetailActivity.class);
                    intent.putExtra("tagId", tagId);
                    BeIncludeActivity.this.startActivity(intent);
                }});
			
		}
        tagContent.setVisibility(View.VISIBLE);

    }

    @Override
    public void connect() {
        // Each call fetches a new action from ActionFactory and sets it up with the current page
        // as start index, 10 results and the user id; mSharesAction then points to the latest
        // action.
        mSharesAction = (SharesAction) ActionFactory.getAction(ActionMapList.OPEN_API_SHARES[0]);
        mSharesAction.setStartIndex(mCurPage);
        mSharesAction.setMaxResults(10);
        mSharesAction.setUserId(mUserId);
        mSharesAction.addModelCallBack(mModelCallBack);
        ActionController.asyncConnect(mSharesAction);

    }

    private class SearchResultListView extends BaseListView {

        public SearchResultListView(Context context, ViewGroup showView, View titleView) {
            super(context, showView, titleView);

        }

        @Override
        public void onNewItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            final ShareModel shareModel = (ShareModel) getModelByIndex(position);
            // Without a shop there is nothing to open.
            ShopModel shopModel = shareModel.shopModel;
            if (shopModel == null) {
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("shopId", shopModel.id);
            intent.setClass(BeIncludeActivity.this, ShopInfoActivity.class);
            BeIncludeActivity.this.startActivity(intent);

        }

        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            return false;
        }

        @Override
        protected boolean checkHasMoreData() {
            // More data exists while fewer rows are loaded than the server total: with mTotal 25,
            // 20 loaded rows give true and 25 give false. Before any response mTotal is 0, so this
            // is false.
            if (this.getDataListSize() < mTotal) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onDataError() {

        }

        @Override
        protected AbsListView createListView() {
            PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) mLayoutInflater
                    .inflate(R.layout.list_view_layout, null);
            pullToRefreshListView.setFastScrollEnabled(true);
            pullToRefreshListView.setOnRefreshListener(new OnRefreshListener() {

                @Override
                public void onRefresh() {
                    // Pulling down restarts from the first page rather than loading the next one.
                    BeIncludeActivity.this.refreshView();

                }
            });
            return pullToRefreshListView;
        }

        @Override
        protected View createListItem(final int pos) {
            return LayoutInflater.from(mContext).inflate(R.layout.beinclude_item_layout, null);
        }

        @Override
        protected void setListItem(final View view, final int position) {
            // Shop name and address are set only when the share has a shop.
            final ShareModel shareModel = (ShareModel) getModelByIndex(position);
            final ShopModel shopModel = shareModel.shopModel;
            TextView shopNameView = (TextView) view.findViewById(R.id.shop_name_textview);
            TextView shopAddView = (TextView) view.findViewById(R.id.shop_address_textview);
            if (shopModel != null) {
                shopNameView.setText(shopModel.name);
                shopAddView.setText(shopModel.address);

            }
            LinearLayout content = (LinearLayout) view.findViewById(R.id.reusable);
            // Tapping the share content opens its detail page, while a list item click goes
            // through onNewItemClick and opens the shop.
            content.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("shareId", shareModel.id);
                    intent.setClass(BeIncludeActivity.this, ShareDetailActivity.class);
                    BeIncludeActivity.this.startActivity(intent);
                }
            });
            fillTagListView(view, shareModel);
            Util.fillShareLayout(BeIncludeActivity.this, content, shareModel, false, true, true, false);
            
        }

        @Override
        protected BaseAction requestListData(RequestType reType) {
            // Loads started by the list go through connect, so they use the current mCurPage, and
            // the action returned is the one just sent.
            connect();
            return mSharesAction;
        }

    }

}
