/*
 * Shows a paged, pull-to-refresh list of coupon or group-buy items, with the kind chosen by the
 * "coupon_type" intent extra (1 or 2). connect() builds a "get_coupon_list" request from the type,
 * the sort id, the current page and the page size, and the shared ModelCallBack handles each
 * response: it shows the error, empty or list state and advances mCurPage after each successful
 * page. Reaching the end of the list loads the next page, while a category click or a
 * pull-to-refresh resets the page to 0 and the list before requesting again. When the activity
 * sits inside a parent, that parent is told when refreshing finishes and whether category clicks
 * are allowed.
 */
package com.baidu.shenbian.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.CouponListModel;
import com.baidu.shenbian.model.CouponListModel.ItemCouponInfoModel;
import com.baidu.shenbian.model.NetErrorModel;
import com.baidu.shenbian.util.ImageViewLoader;
import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.BaseListView;
import com.baidu.shenbian.view.BaseListView.DataStatus;
import com.baidu.shenbian.view.EllipsizingTextView;
import com.baidu.shenbian.view.PullToRefreshListView;
import com.baidu.shenbian.view.StarView;

import java.util.ArrayList;
import java.util.List;

public class CouponListActivity extends BaseActivity implements View.OnClickListener,
		CouponTabActivity.ICategory, DiscoveryMainIndexActivity.IRefresh {

	/**
	 * 1 and 2 pick the item layout, the detail screen and the "type" request parameter; any other
	 * value (the default is -1) sends no type and builds no item view.
	 */
	private int mCouponType;
	private BaseAction mAction;
	private ModelCallBack mModelCallBack;
	private List<ItemCouponInfoModel> mTempSearchResultList;
	protected String mPicPath;

	private LoadingViewInterface mNormalLoadingView;

	private SearchResultListView mResultListView;

	private boolean mHasMore;

	LinearLayout mMainLayout;
	View noResultView;

	/**
	 * Zero-based page sent as "p"; it rises by one after each successful page, so the first
	 * request sends p=0 and the next sends p=1.
	 */
	private int mCurPage = 0;
	/**
	 * Page size, sent as "pn".
	 */
	private int mPn = 10;

	private int mTotal = 0;

	/**
	 * Sort order sent as "sort_type"; onClickCategory replaces it with the clicked index.
	 */
	private String mSortId = "1";
	
	private CouponListModel mCouponListModel;

	private final String TAG="CouponActivity";
	@Override
	public void initLayout() {
		setContentView(R.layout.coupon_list_layout);

		noResultView = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.bonus_not_date, null);

		mMainLayout = (LinearLayout) findViewById(R.id.main);
		mNormalLoadingView = new NormalLoadingView(this);
		mMainLayout.addView(noResultView);

		noResultView.setVisibility(View.GONE);
		mResultListView = new SearchResultListView(this, mMainLayout);
		mResultListView.initListView("search_result_page");
		// With no parent, the activity runs on its own rather than inside a tab host, so it shows
		// its own title bar.
		if (getParent() == null) {
			findViewById(R.id.title).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		App.USER_BEHAVIOR.add("coupon_list_into");
		// The callback is built before super.onCreate so that mModelCallBack exists before any of
		// the base class's creation code runs.
		setModelCallBack();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Tells a hosting parent that any refresh is over each time this screen comes back.
		if (getParent() != null && getParent() instanceof RefreshInterface) {
			((RefreshInterface) getParent()).refreshFinish();
		}
	}

	@Override
	public void connect() {
		noResultView.setVisibility(View.GONE);
		// Cancels the request still in flight so that a stale response cannot reach the callback
		// after a reset.
		if (mAction != null) {
			ActionController.cancel(mAction);
		}
		mAction = ActionFactory.getActionWithXY("get_coupon_list",
				true, true, true);
		mAction.addModelCallBack(mModelCallBack);
		if (mCouponType == 1) {
			mAction.addGetParams("type", "1");
		} else if (mCouponType == 2) {
			mAction.addGetParams("type", "2");
		}

		mAction.addGetParams("sort_type", mSortId);
		mAction.addGetParams("p", mCurPage + "");
		mAction.addGetParams("pn", mPn + "");
		// The accumulated list is cleared before each request, so after a response it holds only
		// that response's items.
		mMainSearchResultArrayList.clear();
		ActionController.asyncConnect(mAction);
	}

	private void setModelCallBack() {
		mModelCallBack = new ModelCallBack() {

			@Override
			public void setModel(BaseModel baseModel,
					ModelCallBackStatus modelCallBackStatus,
					RequestAdapter requestAdapter) {
				// Each response, good or bad, ends the parent's and the list's refresh state
				// before any other handling.
				if (getParent() != null
						&& getParent() instanceof RefreshInterface) {
					((RefreshInterface) getParent()).refreshFinish();
				}

				if (mResultListView.getListView() != null) {
					((PullToRefreshListView) mResultListView.getListView())
							.onRefreshComplete();
				}

				// 网络错误，显示按钮
				if ((baseModel instanceof NetErrorModel)) {
					// A network error on the first page replaces the screen with the error view;
					// on a later page the items already loaded stay, with a toast and an error
					// state on the list.
					if (mCurPage == 0) {
						mNormalLoadingView.showNetErrView();
					} else {
						Util.showToast(CouponListActivity.this,
								getString(R.string.net_err));
						DataStatus status = DataStatus.STATE_ERROR;
						mNormalLoadingView.showMainView();
						mResultListView.updateListView(null, status);
					}
				} else {
					if (baseModel.isRightModel()) {
						mNormalLoadingView.showMainView();
					} else {
						mResultListView.updateListView(null,
								DataStatus.STATE_ERROR);
						return;
					}
					mCouponListModel = (CouponListModel) baseModel;
					mTempSearchResultList = mCouponListModel
							.getSearchResultList();

					if (mTempSearchResultList == null
							|| mTempSearchResultList.size() == 0) {
						// An empty result on page 0 shows the empty view; on a later page it falls
						// through, so the list still gets an OK update and mCurPage still rises.
						if (mCurPage == 0) {
							mResultListView.updateListView(null,
									DataStatus.STATE_OK);
							setNoResult();
							return;
						}
					}

					// Kept for checkHasMoreData, which decides whether the list asks for another
					// page.
					mHasMore = mCouponListModel.isHasMore();// 是否还有更多
					
					MyLog.e(TAG,"total = "+mTotal);
					MyLog.e(TAG,"mTempSearchResultList = "+mTempSearchResultList);
					// 如果没有更多结果，则显示空界面
					if (mTotal == 0 && mCurPage == 0
							&& mTempSearchResultList == null) {
						mResultListView.updateListView(null,
								DataStatus.STATE_OK);
						setNoResult();
					} else {

						// Locks the accumulated list while the page is appended and the page
						// counter is advanced.
						synchronized (mMainSearchResultArrayList) {
							if (mTempSearchResultList != null) {
								mMainSearchResultArrayList
										.addAll(mTempSearchResultList);
							}

							mResultListView.updateListView(
									mTempSearchResultList, DataStatus.STATE_OK);
							mTempSearchResultList = null;

							mCurPage++;
						}
						// Category clicks are enabled again only after a page has loaded
						// successfully.
						if (getParent() instanceof CouponTabActivity) {
							((CouponTabActivity) getParent())
									.enableCouponCategoryClick();
						}
					}
				}
			}

		};
	}

	/**
	 * Shows the empty view and disables category clicks on the parent tab; like the success path,
	 * it only touches the parent when it is a CouponTabActivity.
	 */
	public void setNoResult() {
		noResultView.setVisibility(View.VISIBLE);
		if (getParent() instanceof CouponTabActivity) {
			((CouponTabActivity) getParent()).disableCouponCategoryClick();
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void initIntentData() {
		// A missing extra gives -1, which fails the check below and only raises a toast; the
		// screen still loads.
		mCouponType = getIntent().getIntExtra("coupon_type", -1);

		if (mCouponType != 1 && mCouponType != 2) {

			Util.showToast(CouponListActivity.this,
					getString(R.string.parameter_error));
		}

	}

	private List<ItemCouponInfoModel> mMainSearchResultArrayList = new ArrayList<ItemCouponInfoModel>();

	private class SearchResultListView extends BaseListView {

		private View couponItemView;
		private View grouponItemView;

		public SearchResultListView(Context context, ViewGroup parent) {
			super(context, parent);
		}

		@Override
		public void onNewItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			Intent intent = new Intent();

			// Type 1 opens CouponInfoActivity; every other type opens NewCouponInfoActivity.
			if (mCouponType == 1) {
				intent.setClass(CouponListActivity.this, CouponInfoActivity.class);
			} else {
				intent.setClass(CouponListActivity.this, NewCouponInfoActivity.class);
			}
			ItemCouponInfoModel itemCouponInfoModel = (ItemCouponInfoModel) getModelByIndex(position);

			// Logged even when the item at the position is null, in which case the title is
			// written as "null" and no screen is opened.
			App.USER_BEHAVIOR.add("coupon_detail_into?index=" + position + "&title="
					+ (itemCouponInfoModel != null ? itemCouponInfoModel.getShopName() : null));

			if (itemCouponInfoModel != null) {

				intent.putExtra("fcrid", itemCouponInfoModel.getCouponId());

				if (mCouponType == 1) {
					// Builds a behaviour record such as
					// "discountpage_info_click?shop_name=A&discount_name=B&r=3", leaving a value
					// empty when the field is empty.
					StringBuffer session = new StringBuffer();
					session.append("discountpage_info_click");
					if (!Util.isEmpty(itemCouponInfoModel.getShopName())) {
						session.append("?shop_name="
								+ itemCouponInfoModel.getShopName());
					} else {
						session.append("?shop_name=");
					}
					if (!Util.isEmpty(itemCouponInfoModel.getCouponTitle())) {
						session.append("&discount_name="
								+ itemCouponInfoModel.getCouponTitle());
					} else {
						session.append("&discount_name=");
					}
					session.append("&r=" + position);
					App.USER_BEHAVIOR.add(session.toString());
				} else {
					// Same record as the type 1 branch, but under "coupon_info_click".
					StringBuffer session = new StringBuffer();
					session.append("coupon_info_click");
					if (!Util.isEmpty(itemCouponInfoModel.getShopName())) {
						session.append("?shop_name="
								+ itemCouponInfoModel.getShopName());
					} else {
						session.append("?shop_name=");
					}
					if (!Util.isEmpty(itemCouponInfoModel.getCouponTitle())) {
						session.append("&discount_name="
								+ itemCouponInfoModel.getCouponTitle());
					} else {
						session.append("&discount_name=");
					}
					session.append("&r=" + position);
					App.USER_BEHAVIOR.add(session.toString());
				}

				startActivity(intent);
			}

		}

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			return false;
		}

		@Override
		protected AbsListView createListView() {
			PullToRefreshListView listView = (PullToRefreshListView) LayoutInflater
					.from(mContext).inflate(R.layout.list_view_layout, null);
			// A pull-down gesture resets to page 0 through the activity's refresh().
			listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

				@Override
				public void onRefresh() {
					CouponListActivity.this.refresh();
				}
			});
			return listView;
		}

		@Override
		protected View createListItem(int index) {
			View itemView = null;
			// Both layouts are inflated on every call and only one is returned; for an unknown
			// type the result is null.
			couponItemView = LayoutInflater.from(mContext).inflate(
					R.layout.coupon_list_item, null);
			grouponItemView = LayoutInflater.from(mContext).inflate(
					R.layout.groupon_list_item, null);
			if (mCouponType == 1) {
				itemView = couponItemView;
			} else if (mCouponType == 2) {
				itemView = grouponItemView;
			}
			return itemView;
		}

		@Override
		protected void setListItem(View convertView, int index) {
			ItemCouponInfoModel itemCouponInfoModel = (ItemCouponInfoModel) getModelByIndex(index);
			// Binds nothing for a type other than 1 or 2.
			if (mCouponType == 1) {
				setCouponListItem(convertView, itemCouponInfoModel);

			} else if (mCouponType == 2) {

				setGrouponListItem(convertView, itemCouponInfoModel);

			}
		}

		private void setGrouponListItem(View convertView,
				ItemCouponInfoModel itemCouponInfoModel) {

			TextView grouponSiteAndShopName = (TextView) convertView
					.findViewById(R.id.site_and_shop_name);
			TextView grouponSortAndDistrict = (TextView) convertView
					.findViewById(R.id.sort_and_district);
			TextView grouponPrice = (TextView) convertView
					.findViewById(R.id.price);
			TextView grouponOriginalPrice = (TextView) convertView
					.findViewById(R.id.goods_value);
			TextView grouponBoughtNum = (TextView) convertView
					.findViewById(R.id.bought_num);

			TextView grouponDistanceOrShopnum = (TextView) convertView
					.findViewById(R.id.distance_or_shop_num);
			ImageView grouponImage = (ImageView) convertView
					.findViewById(R.id.groupon_image);
			StarView grouponLevel = (StarView) convertView
					.findViewById(R.id.groupon_level);
			TextView grouponLevelNum = (TextView) convertView
					.findViewById(R.id.groupon_level_num);

			// The score must be a numeric string, since parseDouble throws on null or text. The
			// star view takes its whole part and the label shows that whole part halved: "7.6"
			// gives 7 stars and "3.5".
			double score = Double.parseDouble(itemCouponInfoModel.getScore());
			grouponLevel.setStar((int) score);
			grouponLevel.inflate();

			grouponLevelNum.setText(String.valueOf((int) score / 2.0));

			if (!Util.isEmpty(itemCouponInfoModel.getShopLogo())) {
				ImageViewLoader.getInstance().download(
						itemCouponInfoModel.getShopLogo(), grouponImage);
			}
			grouponSiteAndShopName.setText(getString(
					R.string.coupon_site_fomat,
					itemCouponInfoModel.getGrouponSiteName(),
					itemCouponInfoModel.getShopName()));
			grouponPrice.setText(getString(R.string.price_format,
					itemCouponInfoModel.getPrice()));
			// The original price is drawn struck through beside the current price.
			grouponOriginalPrice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);// 中划线
			grouponOriginalPrice.setText(getString(
					R.string.original_price_format,
					itemCouponInfoModel.getOriginalPrice()));
			grouponBoughtNum.setText(getString(R.string.bought_num_format,
					Integer.valueOf(itemCouponInfoModel.getBought())));

			// A multi-shop item shows its sort tag with no district and a shop count instead of a
			// distance; a single-shop item shows the tag, two spaces and the district, then its
			// distance. The tag line is set only when the item has a sort tag.
			if (itemCouponInfoModel.isMultipleShop) {
				if (itemCouponInfoModel.hasSortTag()) {

					grouponSortAndDistrict.setText(getString(
							R.string.coupon_type_fomat,
							itemCouponInfoModel.getSortTag(), ""));
				}
				grouponDistanceOrShopnum.setText(getString(
						R.string.coupon_mulitiple_shopnum_fomat,
						Integer.valueOf(itemCouponInfoModel.getMulitipleShopCount())));

			} else {
				if (itemCouponInfoModel.hasSortTag()) {

					grouponSortAndDistrict.setText(getString(
							R.string.coupon_type_fomat,
							itemCouponInfoModel.getSortTag(),
							"  " + itemCouponInfoModel.getDistrictTag()));
				}
				grouponDistanceOrShopnum.setText(itemCouponInfoModel
						.getDistance());

			}

		}

		private void setCouponListItem(View convertView,
				ItemCouponInfoModel itemCouponInfoModel) {

			TextView shopName = (TextView) convertView
					.findViewById(R.id.shop_name);
			EllipsizingTextView couponTitle = (EllipsizingTextView) convertView
					.findViewById(R.id.coupon_title);
			TextView couponSortAndDistrict = (TextView) convertView
					.findViewById(R.id.sort_and_district);

			TextView couponDistanceOrShopnum = (TextView) convertView
					.findViewById(R.id.distance_or_shop_num);
			ImageView couponImage = (ImageView) convertView
					.findViewById(R.id.coupon_image);

			if (!Util.isEmpty(itemCouponInfoModel.getShopLogo())) {
				ImageViewLoader.getInstance().download(
						itemCouponInfoModel.getShopLogo(), couponImage);
			}
			shopName.setText(itemCouponInfoModel.getShopName());
			couponTitle.setText(itemCouponInfoModel.getCouponTitle());
			couponTitle.setMaxLines(1);
			// Same multi-shop and single-shop split as the group-buy binding, using the coupon
			// layout's views.
			if (itemCouponInfoModel.isMultipleShop) {
				if (itemCouponInfoModel.hasSortTag()) {

					couponSortAndDistrict.setText(getString(
							R.string.coupon_type_fomat,
							itemCouponInfoModel.getSortTag(), ""));
				}
				couponDistanceOrShopnum.setText(getString(
						R.string.coupon_mulitiple_shopnum_fomat,
						Integer.valueOf(itemCouponInfoModel.getMulitipleShopCount())));

			} else {
				if (itemCouponInfoModel.hasSortTag()) {

					couponSortAndDistrict.setText(getString(
							R.string.coupon_type_fomat,
							itemCouponInfoModel.getSortTag(),
							"  " + itemCouponInfoModel.getDistrictTag()));
				}
				couponDistanceOrShopnum.setText(itemCouponInfoModel
						.getDistance());

			}

		}

		@Override
		protected BaseAction requestListData(RequestType requestType) {
			connect();
			return mAction;
		}

		@Override
		protected void onDataError() {

		}

		@Override
		protected boolean checkHasMoreData() {

			// Records a behaviour event for each check, then answers from the has-more flag of the
			// last successful response.
			if (mCouponType == 1) {
				App.USER_BEHAVIOR.add("discountpage_click_up");
			} else if(mCouponType== 2){
				App.USER_BEHAVIOR.add("coupon_click_up");
			}
			return mHasMore;
		}

	}

	@Override
	public void onClickCategory(int which) {
		// The category index becomes the sort id, so index 3 sends sort_type "3".
		mSortId = which + "";
		// Page 0 and an empty list have to be set before connect(), because connect() reads
		// mCurPage for the request.
		mCurPage = 0;
		mResultListView.resetListView();
		connect();

	}

	@Override
	public void refreshView() {
		// Shows the loading view first; a successful response replaces it with the main view.
		mNormalLoadingView.showLoadingView();
		connect();
		// The hosting parent is also told to refresh, after this screen's own request has started.
		if (getParent() != null && getParent() instanceof RefreshInterface) {
			((RefreshInterface) getParent()).refresh();
		}
	}

	@Override
	public void refresh() {
		// Resets to the first page and an empty list before reloading, as a category change does,
		// but without changing the sort id.
		mCurPage = 0;
		mResultListView.resetListView();
		refreshView();

	}
}
