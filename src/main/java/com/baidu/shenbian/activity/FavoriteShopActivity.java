/*
 * Shows one page-by-page list of a user's favorited shops, sorted by time or by distance according
 * to the "sort_type" intent extra. connect builds a "getcollectshop" request for the current page,
 * and mShopInfoListModelCallBack handles the reply: it advances mCurPage, records mHasMore, mTotal
 * and mPicPath, appends the shops to mShopList and hands them to FavorShopListView. The list view
 * asks for further pages through requestListData, which calls connect again, and draws each row in
 * setListItem. Click listeners read row and thumbnail positions back from view tags. A first page
 * reporting a total of zero replaces the screen with a no-result layout.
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
import android.widget.FrameLayout;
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
import com.baidu.shenbian.model.BaseCommodityModel;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.NetErrorModel;
import com.baidu.shenbian.model.PersonHistoryModel;
import com.baidu.shenbian.model.SimpleShopInfoModel;
import com.baidu.shenbian.util.ImageViewLoader;
import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.BaseListView;
import com.baidu.shenbian.view.StarView;

import java.util.ArrayList;

/**
 * 单个收藏列表
 * 
 * 
 */
public class FavoriteShopActivity extends BaseActivity {

	private static final String TAG = "FavorShopListView";

	/**
	 * Zero-based page index sent as "p"; it only advances after a valid reply, so the next connect
	 * asks for the following page.
	 */
	private int mCurPage = 0;

	/**
	 * Page size, sent as "pn".
	 */
	private int mPn = 10;

	private int mTotal = 0;

	/**
	 * Base picture path taken from the first page and joined with each dish cover URL in
	 * setListItem.
	 */
	private String mPicPath;

	private String mUserId;

	/**
	 * Holds SORT_BY_TIME until initIntentData copies the intent's "sort_type" into it.
	 */
	private String mSortType = FavoriteShopTabActivity.SORT_BY_TIME;

	/**
	 * Returned by checkHasMoreData; it starts true so the list view may request the first page.
	 */
	private boolean mHasMore = true;

	/**
	 * Most recent request: onStop cancels it and requestListData returns it.
	 */
	private BaseAction mAction;

	/**
	 * Collects the shops of every page in arrival order, so the row index stored in a tag can be
	 * mapped to a shop ID by mshopInfoClickListener.
	 */
	private ArrayList<SimpleShopInfoModel> mShopList;

	/** ListView */
	private FavorShopListView mFavorShopListView;

	private View mTitleView;

	private Button mBackButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.i(TAG, "onCreate");
		// Sees whatever mSortType holds once super.onCreate has returned.
		if (mSortType.equals(FavoriteShopTabActivity.SORT_BY_DISTANCE)) {
			App.USER_BEHAVIOR.add("collection_nearby_click");
		}
	}

	@Override
	public void connect() {
		// 获取收藏的店铺（按时间或按距离排序）
		if (mSortType.equals(FavoriteShopTabActivity.SORT_BY_TIME)) {
			mAction = ActionFactory.getAction("getcollectshop");
		} else if (mSortType.equals(FavoriteShopTabActivity.SORT_BY_DISTANCE)) {
			// If mSortType matches neither constant, neither branch runs and mAction keeps its
			// earlier value.
			mAction = ActionFactory.getActionWithXY("getcollectshop", true, true, true);
		}
		// The user ID parameter is only sent when the ID is non-empty.
		if (!Util.isEmpty(mUserId)) {
			mAction.addGetParams("u_fcrid", mUserId);
		}
		mAction.addGetParams("p", mCurPage + "");
		mAction.addGetParams("pn", mPn + "");
		mAction.addGetParams("sort_type", mSortType);
		mAction.addGetParams("gdm_num", "100");
		// The callback is attached before asyncConnect so that it receives this request's reply.
		mAction.addModelCallBack(mShopInfoListModelCallBack);
		ActionController.asyncConnect(mAction);

		App.USER_BEHAVIOR.add("home_intobeento?u_fcry=" + mUserId);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActionController.cancel(mAction);
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.been_to_layout);
		LinearLayout mMainLayout = (LinearLayout) this.findViewById(R.id.main);
		mFavorShopListView = new FavorShopListView(this, mMainLayout);
		mFavorShopListView.initListView("getcollectshop");
		mTitleView = findViewById(R.id.title);
		// FavoriteShopTabActivity draws its own title bar above this tab content, so this layout's
		// title is hidden.
		mTitleView.setVisibility(View.GONE);
	}

	@Override
	public void initIntentData() {
		mUserId = getIntent().getStringExtra("user_id");
		mSortType = getIntent().getStringExtra("sort_type");
		// Created empty here; the reply callback only ever appends to it.
		mShopList = new ArrayList<SimpleShopInfoModel>();
	}

	private ModelCallBack mShopInfoListModelCallBack = new ModelCallBack() {

		@Override
		public void setModel(BaseModel baseModel, ModelCallBackStatus modelCallBackStatus, RequestAdapter requestAdapter) {
			// On a network error the list gets no data and the error state, and a toast is shown.
			if (baseModel instanceof NetErrorModel) {
				BaseListView.DataStatus dataStatus = BaseListView.DataStatus.STATE_ERROR;
				mFavorShopListView.updateListView(null, dataStatus);
				Util.showToast(FavoriteShopActivity.this, getString(R.string.net_err));
			} else {
				PersonHistoryModel resultListModel = null;
				BaseListView.DataStatus dataStatus = BaseListView.DataStatus.STATE_OK;
				if (baseModel.isRightModel()) {
					resultListModel = (PersonHistoryModel) baseModel;
					mHasMore = resultListModel.hasMore();
					// The first page also supplies the picture path. If its total is zero,
					// setNoResult runs and mCurPage stays 0. Otherwise the page advances: with a
					// total of "12", mCurPage goes from 0 to 1, and the next connect sends p=1.
					if (mCurPage == 0) {
						mPicPath = resultListModel.getPicPath();
						mTotal = Integer.parseInt(resultListModel.getTotal());
						if (mTotal == 0) {
							setNoResult();
						} else {
							dataStatus = BaseListView.DataStatus.STATE_OK;
							mCurPage++;
						}
					} else {
						mTotal = Integer.parseInt(resultListModel.getTotal());
						dataStatus = BaseListView.DataStatus.STATE_OK;
						mCurPage++;
					}
				} else {
					// An invalid model leaves resultListModel null, so the list gets no rows and
					// the error state.
					dataStatus = BaseListView.DataStatus.STATE_ERROR;
				}

				ArrayList<SimpleShopInfoModel> datalist = null;
				if (resultListModel != null) {
					datalist = resultListModel.getShopList();
				}
				if (datalist != null) {
					// Shops are appended before updateListView, so mShopList stays in step with
					// the rows the list shows.
					mShopList.addAll(datalist);
				}

				mFavorShopListView.updateListView(datalist, dataStatus);
			}
		}

	};

	/**
	 * Carries a thumbnail's index within its row, not the row's position.
	 */
	private class ViewDataHolder {
		int position;
	}

	/**
	 * Logs the thumbnail index and opens ShareDetailActivity with no extras.
	 */
	private View.OnClickListener mItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v != null) {
				ViewDataHolder holder = (ViewDataHolder) v.getTag();
				if (holder != null) {
					int p = holder.position;
					App.USER_BEHAVIOR.add("morepic_click?r=" + p);
					Intent intent = new Intent();
					intent.setClass(FavoriteShopActivity.this, ShareDetailActivity.class);
					startActivity(intent);
				}
			}
		}
	};

	private View.OnClickListener mshopInfoClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v != null) {
				// The Integer tag is the row position that setListItem stored on favorLayout.
				int index = (Integer) v.getTag();
				String shopId = mShopList.get(index).getShopId();
				Intent intent = new Intent();
				intent.setClass(FavoriteShopActivity.this, ShopInfoActivity.class);
				intent.putExtra("shopId", shopId);
				startActivity(intent);
			}
		}
	};

	private class FavorShopListView extends BaseListView {

		public FavorShopListView(Context context, ViewGroup parent) {
			super(context, parent);
		}

		@Override
		public void onNewItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		}

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			return false;
		}

		@Override
		protected AbsListView createListView() {
			return (ListView) LayoutInflater.from(mContext).inflate(R.layout.list_view_layout, null);
		}

		@Override
		protected View createListItem(int position) {
			View itemView = LayoutInflater.from(mContext).inflate(R.layout.favor_item_layout, null);
			// setListItem later puts the position on the row's child views as well.
			itemView.setTag(position);
			return itemView;
		}

		@Override
		protected void setListItem(View view, int position) {
			SimpleShopInfoModel model = (SimpleShopInfoModel) getModelByIndex(position);
			// A missing model or view leaves the row as it is.
			if (model == null || view == null) {
				return;
			}
			LinearLayout favorLayout = (LinearLayout) view.findViewById(R.id.favor_layout);
			TextView shopTitle = (TextView) view.findViewById(R.id.shop_title);
			TextView shopAddr = (TextView) view.findViewById(R.id.shop_addr);
			StarView starView = (StarView) view.findViewById(R.id.shop_star);
			TextView shopDis = (TextView) view.findViewById(R.id.shop_dis);
			shopTitle.setText(model.getShopName());
			shopTitle.setTag(position);
			favorLayout.setTag(position);
			favorLayout.setOnClickListener(mshopInfoClickListener);
			shopAddr.setText(model.getShopAddr());
			// When a distance is present, the address is narrowed to 350 px to make room for it;
			// otherwise the distance view is hidden.
			if (model.getShopDis() != null) {
				shopAddr.setWidth(350);
				shopDis.setText(model.getShopDis());
			} else {
				shopDis.setVisibility(View.GONE);
			}
			String score = model.getShopScore();
			// Integer.parseInt throws NumberFormatException if the score is not a decimal integer.
			int iScore = Integer.parseInt(score);
			starView.setStar(iScore);
			starView.inflate();
			ArrayList<BaseCommodityModel> dish_list = model.getDistList();
			LinearLayout container = (LinearLayout) view.findViewById(R.id.horizontal_view);
			if (dish_list != null && dish_list.size() > 0) {
				// Clears any thumbnails an earlier call added to this container before adding the
				// current dishes.
				container.removeAllViews();
				container.setVisibility(View.VISIBLE);
				int len = dish_list.size();
				for (int i = 0; i < len; i++) {
					View itemView = LayoutInflater.from(mContext).inflate(R.layout.picture_frame, null);
					// Every thumbnail is fixed at 139×111 px.
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(139, 111);
					itemView.setLayoutParams(params);
					ImageView imageView = (ImageView) itemView.findViewById(R.id.picture);
					ViewDataHolder holder = new ViewDataHolder();
					holder.position = i;
					imageView.setTag(holder);
					imageView.setOnClickListener(mItemClickListener);
					String url = Util.getPicPath(mPicPath, dish_list.get(i).getCommodityCoverUrl());
					ImageViewLoader.getInstance().download(url, imageView);
					container.addView(itemView);
				}
			} else {
				container.setVisibility(View.GONE);
			}
		}

		@Override
		protected BaseAction requestListData(RequestType requestType) {
			// This is only a fallback, because connect replaces mAction according to mSortType.
			if (mAction == null) {
				mAction = ActionFactory.getAction("getcollectshop");
			}
			connect();
			return mAction;
		}

		@Override
		protected void onDataError() {

		}

		@Override
		protected boolean checkHasMoreData() {
			return mHasMore;
		}

	}

	/**
	 * Swaps the whole content view for the no-result layout; its back button finishes the
	 * activity.
	 */
	public void setNoResult() {
		setContentView(R.layout.base_no_result);
		mTitleView = findViewById(R.id.title);
		mTitleView.setVisibility(View.GONE);
		mBackButton = (Button) findViewById(R.id.btn_back);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FavoriteShopActivity.this.finish();
			}
		});
	}

	@Override
	public void refreshView() {
		// Calls connect with the current mCurPage, so the request is for the next page rather than
		// page 0.
		connect();
	}
}
