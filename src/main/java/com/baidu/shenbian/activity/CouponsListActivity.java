/*
 * Shows a shop's coupons as a list header above a pull-to-refresh list of user shares about those
 * coupons, both loaded asynchronously through actions from ActionFactory. initLayout builds the
 * header and the list, then starts the coupons request. The coupons callback fills the header and
 * only then starts the first shares request. mCurPage counts the shares pages received and is set
 * back to zero before each fresh load, while BaseListView asks for later pages through
 * requestListData. A pull-to-refresh runs the whole chain again, starting from the coupons
 * request.
 */
package com.baidu.shenbian.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.action.ActionMapList;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.actioncontroller.action.CouponsAction;
import com.baidu.shenbian.actioncontroller.action.SharesAction;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.NetErrorModel;
import com.baidu.shenbian.model.bundle.CouponsBundleModel;
import com.baidu.shenbian.model.bundle.SharesBundleModel;
import com.baidu.shenbian.model.model.CouponModel;
import com.baidu.shenbian.model.model.ShareModel;
import com.baidu.shenbian.model.model.UserModel;
import com.baidu.shenbian.util.ImageViewLoader;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.BaseListView;
import com.baidu.shenbian.view.PullToRefreshListView;
import com.baidu.shenbian.view.TitleButtonView;

/**
 * 代金券列表
 * 
 */
public class CouponsListActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 当前页数
	 */
	private int mCurPage = 0;
	
	/**
	 * Container from the layout that the list view is placed into; also used as the Context for
	 * the shares error toast.
	 */
	private LinearLayout mMainLayout;
	
	/**
	 * Shop id from the launching intent's "shopId" extra, or null if the extra is absent; it is
	 * sent with both the coupons request and the shares request.
	 */
	private String mShopId;
	
	private CouponsBundleModel mCouponsBundleModel;
	
	/**
	 * Last shares page received; checkHasMoreData reads its hasMore flag, so it is only set once a
	 * shares response has arrived.
	 */
	private SharesBundleModel mSharesBundleModel;

	/**
	 * 列表头
	 */
	private LinearLayout mShopCouponsLayout;

	/**
	 * 店铺贴子列表
	 */
	private UserSharesListView mUserSharesListView;
	
	/**
	 * Title
	 */
	private TextView mBaseTitleTextView;

	private TitleButtonView mRightTitleButtonView;

	private TitleButtonView mBackTitleButtonView;

	private LayoutInflater mLayoutInflater;
	
	/**
	 * Inflated once in initLayout and added as the list header in createListView; it holds the
	 * coupon rows and both totals.
	 */
	private LinearLayout mHeaderViewLayout;
	
	/**
	 * Reassigned for each coupon row while the header is built, so afterwards it points at the
	 * last row's view.
	 */
	private ImageView mCouponsImage;
	
	private TextView mCouponTitle;
	
	private TextView mCouponValidTime;
	
	private TextView mShopCouponsTotal;
	
	private TextView mUserShareTotal;
	
	private TextView mDeadTime;
	
	/**
	 * Switches the screen between the loading view, the network error view and the main view.
	 */
	private NormalLoadingView mNormalLoadingView;
	
	/**
	 * Latest shares request; requestListData hands it back to BaseListView after starting it.
	 */
	private SharesAction mSharesAction;
	private CouponsAction mCouponsAction;
	
	/**
	 * Handles the coupons response. A network error shows the error view, and a valid
	 * CouponsBundleModel fills the header and restarts the shares list from page zero. Any other
	 * invalid model only shows a toast.
	 */
	private ModelCallBack mCouponsModelCallBack = new ModelCallBack() {

		@Override
		public void setModel(BaseModel model, ModelCallBackStatus status,
				RequestAdapter ra) {
			/**
			 * 行为统计：
			 */
			StringBuffer session = new StringBuffer();
			session.append("Coupons Bundle Model");
			App.USER_BEHAVIOR.add(session.toString());
			if (model instanceof NetErrorModel) {
				mNormalLoadingView.showNetErrView();
			} else if (model.isRightModel()) {
				// The main view is shown for any valid model, even one that is not a
				// CouponsBundleModel.
				mNormalLoadingView.showMainView();
				if (model instanceof CouponsBundleModel) {
					mCouponsBundleModel = (CouponsBundleModel) model;
					setHeaderViewData(mCouponsBundleModel);
					refreshUserShareList();
				}
			} else {
				Util.showToast( mShopCouponsLayout.getContext(), getString(R.string.loading_err));
			}
			
		}
	};
	
	/**
	 * Handles each shares page. A valid SharesBundleModel is counted, its total is shown and its
	 * items go to the list. A valid model of another type shows a toast, and an invalid model is
	 * dropped with no feedback.
	 */
	private ModelCallBack mUserShareModelCallBack = new ModelCallBack() {

		@Override
		public void setModel(BaseModel model, ModelCallBackStatus status,
				RequestAdapter ra) {
			/**
			 * 行为统计：
			 */
			StringBuffer session = new StringBuffer();
			session.append("Shares Bundle Model");
			App.USER_BEHAVIOR.add(session.toString());
			if (model.isRightModel()) {
				if (model instanceof SharesBundleModel) {	
					mSharesBundleModel = (SharesBundleModel) model;
					// Counts received pages; the next userSharesConnect sends this value as its
					// start index, so after two pages it sends 2.
					mCurPage += 1;
					String text = getString(R.string.coupons_total, mSharesBundleModel.total);
					mUserShareTotal.setText(text);
					if(mSharesBundleModel.total>0){
						mUserSharesListView.updateListView(mSharesBundleModel.list,
								BaseListView.DataStatus.STATE_OK);
					}else{
						// A total of zero passes null to the list instead of the page's list.
						mUserSharesListView.updateListView(null,
								BaseListView.DataStatus.STATE_OK);
					}
				} else {
					Util.showToast(mMainLayout.getContext(),
							getString(R.string.loading_err));
				}
			}
		}
	};

	/**
	 * Rebuilds the coupon rows in the list header, one inflated row per coupon. The loop runs up
	 * to total or the size of list, whichever is smaller. With a total of zero
	 * the old rows are kept.
	 */
	public void setHeaderViewData(CouponsBundleModel mCouponsBundleModel){
		int total = mCouponsBundleModel.total;
		String text = getString(R.string.coupons_total, total);
		mShopCouponsTotal.setText(text);
		if(total!=0){
			mShopCouponsLayout.removeAllViews();
			// Guards against a total larger than the items delivered; for example, a total of 12
			// with 10 items builds 10 rows.
			int count = Math.min(total, mCouponsBundleModel.list.size());
			for(int i=0;i<count;i++){
				final CouponModel mCouponModel = mCouponsBundleModel.list.get(i);
				LinearLayout headerItemLayout = (LinearLayout)mLayoutInflater.inflate(R.layout.coupons_list_item_shopcoupon, null);
				mCouponsImage = (ImageView) headerItemLayout.findViewById(R.id.coupons_shop_image);
				if(!Util.isEmpty(mCouponModel.picUrl)){
					ImageViewLoader.getInstance().download(mCouponModel.picUrl, mCouponsImage);
				}

				mCouponTitle = (TextView) headerItemLayout.findViewById(R.id.coupons_name);
				if(!Util.isEmpty(mCouponModel.title)){
					mCouponTitle.setText(mCouponModel.title);
				}
				
				mCouponValidTime = (TextView)headerItemLayout.findViewById(R.id.coupons_valid_time);
				String mValidTime = getString(R.string.coupons_valid_time, mCouponModel.beginDate,mCouponModel.endDate);
				mCouponValidTime.setText(mValidTime);
				// Each row captures its own final CouponModel, so a tap opens the details of that
				// coupon, passing its id in the "fcrid" extra.
				headerItemLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CouponsListActivity.this,CouponInfoActivity.class);
						intent.putExtra("fcrid", mCouponModel.id);
						startActivity(intent);
					}
				});
				// Only the last row hides its xu_xian view; with 3 rows, that is the row at index
				// 2.
				if(i==count-1){
					LinearLayout xu_xian = (LinearLayout) headerItemLayout.findViewById(R.id.xu_xian);
					xu_xian.setVisibility(View.GONE);
				}
				mShopCouponsLayout.addView(headerItemLayout);
			}
		}
	}
	
	/**
	 * Starts the shares list over: it calls onRefreshComplete on the list if there is one, resets
	 * the page count and the list, then requests page zero.
	 */
	private void refreshUserShareList() {
		PullToRefreshListView plv = (PullToRefreshListView) mUserSharesListView.getListView();
		if(plv != null) {
			plv.onRefreshComplete();
		}
		mCurPage = 0;
		mUserSharesListView.resetListView();
		userSharesConnect();
	}
	
	@Override
	public void refreshView() {
		PullToRefreshListView plv = (PullToRefreshListView) mUserSharesListView.getListView();
		if(plv != null) {
			plv.onRefreshComplete();
		}
		mCurPage = 0;
		mUserSharesListView.resetListView();
		shopCouponsConnect();
	}
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void initIntentData() {
		Intent intent = getIntent();
		mShopId = intent.getStringExtra("shopId");
	}

	@Override
	public void initLayout() {	
		// The content view must be set before initTitle and the findViewById calls below can find
		// their views.
		setContentView(R.layout.coupons_list_layout);
		initTitle();
		mNormalLoadingView = new NormalLoadingView(this);
		mMainLayout = (LinearLayout)findViewById(R.id.main);
		// Clears any children the layout already has before the list view is added to it.
		mMainLayout.removeAllViews();
		mLayoutInflater = getLayoutInflater();
		// createListView adds this header to the list, so it is inflated before UserSharesListView
		// is built.
		mHeaderViewLayout = (LinearLayout) mLayoutInflater.inflate(R.layout.coupons_list_header_layout,null);
		
		mShopCouponsTotal = (TextView)mHeaderViewLayout.findViewById(R.id.shop_total_coupon);
		mShopCouponsLayout = (LinearLayout) mHeaderViewLayout.findViewById(R.id.shop_coupons_layout);
		mUserShareTotal = (TextView)mHeaderViewLayout.findViewById(R.id.user_total_share);

		mUserSharesListView = new UserSharesListView(this, mMainLayout,null);
		mUserSharesListView.initListView(ActionMapList.OPEN_API_SHARES[0], false);
		
		shopCouponsConnect();
	}
	
	@Override
	public void connect() {
		
	}
	
	public void shopCouponsConnect() {
		// A new action is fetched and the callback attached on every call; the loading view stays
		// up until mCouponsModelCallBack swaps it out.
		mCouponsAction = (CouponsAction)ActionFactory.getAction(ActionMapList.OPEN_API_COUPONS[0]);
		mCouponsAction.addModelCallBack(mCouponsModelCallBack);
		mCouponsAction.setShopId(mShopId);
		mCouponsAction.setQueryType("Shop");
		
		ActionController.asyncConnect(mCouponsAction);
		mNormalLoadingView.showLoadingView();
	}
	
	public void userSharesConnect() {
		mSharesAction = (SharesAction)ActionFactory.getAction(ActionMapList.OPEN_API_SHARES[0]);
		mSharesAction.setShopId(mShopId);
		mSharesAction.setQueryTypeCoupon();
		// The start index is mCurPage, the number of pages already received; the server counts
		// startIndex in pages of maxResults (10), like the other share lists.
		mSharesAction.setStartIndex(mCurPage);
		// Page size of each shares request.
		mSharesAction.setMaxResults(10);
		mSharesAction.addModelCallBack(mUserShareModelCallBack);
		ActionController.asyncConnect(mSharesAction);
	}


	public void initTitle()
	{
		mBaseTitleTextView = (TextView)findViewById(R.id.base_title_tv);		
		mBackTitleButtonView = (TitleButtonView)findViewById(R.id.leftTBV);
		mRightTitleButtonView = (TitleButtonView)findViewById(R.id.rightTBV);
		mBaseTitleTextView.setText(getString(R.string.coupons_title));
		mBackTitleButtonView.setBackgroundResource(R.drawable.back_btn_background);
		mBackTitleButtonView.setText(R.string.back);
		mBackTitleButtonView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CouponsListActivity.this.finish();
				
				
			}
		});
	}
	
	
	
	/**
	 * Ties the base list to this activity: the coupon header is its header view, its rows show
	 * ShareModel items, and each page request goes through userSharesConnect.
	 */
	private class UserSharesListView extends BaseListView {

		public UserSharesListView(Context context, ViewGroup container,
				View errView) {
			super(context, container, errView);

		}
		

		@Override
		protected void onNewItemClick(final AdapterView<?> parent,
				final View view, int position, long id) {
			
			// A position with no share model is ignored.
			final ShareModel mShareModel = (ShareModel)getModelByIndex(position);
			if(mShareModel != null) {//点击体验-通用的   统计
				Intent intent = new Intent();
				intent.setClass(CouponsListActivity.this, ShareDetailActivity.class);
				intent.putExtra("shareId", mShareModel.id);
				startActivity(intent);
				/**
				 * 行为统计：
				 */
				App.USER_BEHAVIOR.add("Coupons_user_share_click?r=" + position);
			}
			
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View view,
				int position, long arg3) {
			return false;
		}

		@Override
		protected AbsListView createListView() {
			PullToRefreshListView listView = (PullToRefreshListView)LayoutInflater.from(mContext).inflate(R.layout.list_view_layout, null);
			listView.setFastScrollEnabled(true);
			listView.addHeaderView(mHeaderViewLayout);
			listView.setDivider(null);
			// Pull-to-refresh on this list calls refreshView, which reloads the coupons and then
			// the shares.
			listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					refreshView();
				}
			});
			return listView;
		}

		@Override
		protected View createListItem(int index) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.coupons_list_item_usershare, null);
			return view;
		}

		@Override
		protected void setListItem(View view, int index) {
			ShareModel mShareModel = (ShareModel) getModelByIndex(index);
			UserModel userModel = mShareModel.userModel;
			RelativeLayout headLayout =  (RelativeLayout)view.findViewById(R.id.user_head);
			Util.fillUserHead(userModel, headLayout, false);
			// The deadline text is set only when extendModel exists; otherwise that view is left
			// as it is.
			if(mShareModel.extendModel!=null){
				mDeadTime = (TextView) view.findViewById(R.id.share_deadtime);
				mDeadTime.setText(Util.getFormateTime(String.valueOf(mShareModel.extendModel.couponTime)));
			}
			TextView mShareInfor = (TextView)view.findViewById(R.id.user_share_info);
			if(!Util.isEmpty(mShareModel.content)){
				mShareInfor.setText(mShareModel.content);
			}
			
			TextView mShareTime = (TextView) view.findViewById(R.id.user_share_time);
			mShareTime.setText(Util.getFormateTime(String.valueOf(mShareModel.createTime)));

		}

		@Override
		protected BaseAction requestListData(RequestType type) {
			// Starts the next shares request, using the current mCurPage as the start index, then
			// returns the new action to the base list.
			CouponsListActivity.this.userSharesConnect();
			return CouponsListActivity.this.mSharesAction;
		}

		@Override
		protected void onDataError() {

		}

		@Override
		protected boolean checkHasMoreData() {
			// Reads the hasMore flag of the most recent page.
			return mSharesBundleModel.hasMore;
		}
	}
}
