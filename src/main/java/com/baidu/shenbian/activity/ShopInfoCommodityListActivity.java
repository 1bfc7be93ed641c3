/*
 * Shows a shop's commodities as a paged list and lets the user open a commodity's shares or, if it
 * has no picture, start a photo upload. connect() sends a CommoditysAction for the next page, and
 * the callback appends the results to mCommodityList and pushes them to the list view. The list
 * view then binds each row and records a per-row PictureDetailForShopModel that item clicks read
 * back. The paging state mCurPage and mTotal is shared between the callback, requestListData and
 * checkHasMoreData, so the callback must have run for more pages to be requested.
 */
package com.baidu.shenbian.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.actioncontroller.action.CommoditysAction;
import com.baidu.shenbian.model.BaseCommodityModel;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.PictureDetailForShopModel;
import com.baidu.shenbian.model.TakePhotoDataIntentModel;
import com.baidu.shenbian.model.bundle.CommoditysBundleModel;
import com.baidu.shenbian.model.model.CommodityModel;
import com.baidu.shenbian.model.model.ShopModel;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.util.ImageViewLoader;
import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.UgcHelper;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.BaseListView;
import com.baidu.shenbian.view.TitleButtonView;

import java.util.ArrayList;

/**
 * 门店详情商品列表
 * 
 */
public class ShopInfoCommodityListActivity extends BaseActivity implements UgcHelper.ShowUgcCommend{
	private final String TAG = "ShopInfoCommodityListActivity";
	
	/**
	 * Intent extra key under which callers pass the Serializable ShopModel; the shop ends up in
	 * each row's PictureDetailForShopModel, which the take-photo dialog reads the shop id and name
	 * from.
	 */
	public static final String BASE_SHOP_INFO_MODEL_NAME = "base_shop_info_model";

	public static String sBaseImgUrl = "";
	
	/**
	 * Commodity count reported by the server; it stays 0 until a response carries a positive
	 * total, so checkHasMoreData reports no more pages before that.
	 */
	private int mTotal = 0;
	/**
	 * Counts accepted responses and is sent as the start index of the next request; it is not
	 * advanced for rejected responses.
	 */
	private int mCurPage = 0;

	private String mShopId;
	private ShopModel mShopModel;
	private CommoditysAction mAction;
	private UgcHelper mUgcHelper;

	private CommodityListView mCommodityListView;
	private ArrayList<CommodityModel> mCommodityList = new ArrayList<CommodityModel>();
	private ArrayList<BaseCommodityModel> mBaseCommodityList = new ArrayList<BaseCommodityModel>();
	private CommoditysBundleModel mShopInfoCommodityListModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.USER_BEHAVIOR.add("itemlist_into?s_fcry=" + mShopId);
		MyLog.i(TAG, "onCreate");
	}

	@Override
	public void initIntentData() {
		mShopId = getIntent().getStringExtra("s_fcrid");
		
		if(getIntent().hasExtra(BASE_SHOP_INFO_MODEL_NAME)){			
			mShopModel = (ShopModel) getIntent().getSerializableExtra(BASE_SHOP_INFO_MODEL_NAME);
		}
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.shop_info_commodity_list_layout);

		LinearLayout mMainlLayout = (LinearLayout) findViewById(R.id.main);
		mCommodityListView = new CommodityListView(this, mMainlLayout);
		mCommodityListView.initListView("shop_info_commodity_list_page");
		initTitle();
	}

	@Override
	public void connect() {
		if (this.mAction == null) {
			this.mAction = new CommoditysAction();
			mAction.addModelCallBack(mModelCallBack);
		}

		mAction.setShopId(mShopId);
		mAction.setMaxResults(10);
		// mCurPage is only advanced in the callback, so calling connect twice before a response
		// arrives sends the same start index twice.
		mAction.setStartIndex(mCurPage);
		if(PassportHelper.getPassportHelper().isLogin()) {
			mAction.setBduss(PassportHelper.getBduss());
		}

		ActionController.asyncConnect(mAction);
	}

	private ModelCallBack mModelCallBack = new ModelCallBack() {
		public void setModel(BaseModel basemModel, ModelCallBackStatus modelCallStatus,
		        RequestAdapter adapter) {
				
			// Invalid or foreign models are dropped without touching the page counter, so the next
			// request repeats the same start index.
			if (!basemModel.isRightModel())
				return;
			
			if(!(basemModel instanceof CommoditysBundleModel)){
				return;
			}
			mCurPage++;

			mShopInfoCommodityListModel = (CommoditysBundleModel) basemModel;

			if (mShopInfoCommodityListModel.list != null)
				mCommodityList.addAll(mShopInfoCommodityListModel.list);
			mCommodityListView.updateListView(mShopInfoCommodityListModel.list, BaseListView.DataStatus.STATE_OK);
			int total = mShopInfoCommodityListModel.total;
			// A response with total 0 or below keeps the previous total, so a later page cannot
			// shrink mTotal to zero and end paging.
			if (total > 0)
				mTotal = total;

		}

	};

	private class CommodityListView extends BaseListView {
		private ArrayList<PictureDetailForShopModel> mPdmList = new ArrayList<PictureDetailForShopModel>();

		public CommodityListView(Context context, ViewGroup viewGroup) {
	        super(context, viewGroup);
        }
		
		@Override
		protected void onDataError() {
		}
		
		@Override
		public void onNewItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Relies on setListItem having already stored a model at this position when the row
			// was bound.
			final PictureDetailForShopModel pdm = mPdmList.get(position);
			final CommodityModel bcm = (CommodityModel) getModelByIndex(position);
			// Commodities without a default picture get a prompt to take one; those with a picture
			// open ShareDetailActivity instead.
			if (Util.isEmpty(bcm.defaultPictureUrl)) {
				App.USER_BEHAVIOR.add("itemlist_click?r="+position+"&upload=1");
				AlertDialog.Builder ab = new AlertDialog.Builder(ShopInfoCommodityListActivity.this);
				ab.setTitle(getString(R.string.prompt));
				ab.setMessage(getString(R.string.no_pic));
				ab.setPositiveButton(getString(R.string.take_photo), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						TakePhotoDataIntentModel takePhotoDataIntentModel = new TakePhotoDataIntentModel();
						takePhotoDataIntentModel.shopId = pdm.getShop().id;
						takePhotoDataIntentModel.shopName = pdm.getShop().name;
						takePhotoDataIntentModel.commondity = bcm.name;
						takePhotoDataIntentModel.commodityId = bcm.id;
						// The helper is kept in a field because exec() and onActivityResult use
						// this same instance later.
						mUgcHelper = new UgcHelper(ShopInfoCommodityListActivity.this, takePhotoDataIntentModel);
						mUgcHelper.showUgcDialog();
						// Registers this activity so UgcHelper can call exec() to show the dialog
						// again.
						UgcHelper.setUgcCommend(ShopInfoCommodityListActivity.this);
					}
				});
				ab.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				ab.create().show();

			} else {
				pdm.setCommodityIndex(position);
				Intent intent = new Intent();
				intent.putExtra("shopId", mShopId);
				intent.putExtra("commodityId", bcm.id);
				intent.putExtra("hasMoreShares", true);
				intent.setClass(ShopInfoCommodityListActivity.this, ShareDetailActivity.class);
				startActivity(intent);
			}
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			return false;
		}

		@Override
		protected AbsListView createListView() {
			return (ListView) LayoutInflater.from(mContext).inflate(R.layout.list_view_layout, null);
		}

		@Override
		protected View createListItem(int index) {

			return LayoutInflater.from(mContext).inflate(R.layout.shop_info_layout_commodity, null);
		}

		/**
		 * Binds one row and also builds the model that an item click needs, so click data exists
		 * only for rows that have been bound.
		 */
		@Override
		protected void setListItem(View view, final int index) {
			PictureDetailForShopModel pdm = new PictureDetailForShopModel();
			pdm.setShop(mShopModel);

			// Rebuilds the whole summary list from every commodity loaded so far each time a row
			// is bound; the shop name comes from the most recent response.
			mBaseCommodityList.clear();
			for (CommodityModel commodityModel : mCommodityList) {
				BaseCommodityModel bm = new BaseCommodityModel();
				bm.shopId = commodityModel.shopId;
				bm.shopName = mShopInfoCommodityListModel.shopName;
				bm.commodityCoverUrl = commodityModel.defaultPictureUrl;
				bm.commodityName = commodityModel.name;
				bm.commodityId = commodityModel.id;
				mBaseCommodityList.add(bm);
			}

			pdm.setCommodityList(mBaseCommodityList);
			pdm.setCommodityIndex(index);
			// Inserts at the row index rather than appending, so mPdmList positions line up with
			// list positions for onNewItemClick.
			mPdmList.add(index, pdm);
			CommodityModel ct = (CommodityModel) getModelByIndex(index);

			// load image and set name
			String imageUrl = ct.defaultPictureUrl;

			ImageView imageView = (ImageView) view.findViewById(R.id.shop_info_commodity_pic);

			if (!Util.isEmpty(imageUrl)) {
				ImageViewLoader.getInstance().download(imageUrl, imageView);
			} else {
				imageView.setImageResource(R.drawable.shop_info_pic_frame);
			}

			TextView textView = (TextView) view.findViewById(R.id.shop_info_commodity_name);
			textView.setText(ct.name);

			TextView collectCount = (TextView) view.findViewById(R.id.shop_info_vote_commodity_count);
			String com = getString(R.string.collect_total, ct.collectCount);
			collectCount.setText(com);

			TextView pictureCount = (TextView) view.findViewById(R.id.shop_info_vote_pic_count);

			String pic = getString(R.string.picture_total, ct.pictureCount);
			pictureCount.setText(pic);

			ImageView isReco = (ImageView) view.findViewById(R.id.shop_info_commodity_is_recom);
			if (ct.isRecommend)
				isReco.setVisibility(View.VISIBLE);
			else
				isReco.setVisibility(View.GONE);

		}

		/**
		 * Ignores the request type and always loads the page after the last one accepted.
		 */
		@Override
		protected BaseAction requestListData(RequestType requestType) {
			connect();
			return mAction;
		}

		@Override
		protected boolean checkHasMoreData() {
			// Example: 10 items loaded with mTotal 25 gives true; before any total arrives, 0 < 0
			// gives false.
			return getDataListSize() < mTotal;
		}

	}

	public void initTitle() {
		TextView titleTextView = (TextView) findViewById(R.id.base_title_tv);
		titleTextView.setText(R.string.shop_info_menus_title);
		TitleButtonView btnLeft = (TitleButtonView) findViewById(R.id.leftTBV);
		btnLeft.setText(R.string.back);
		btnLeft.setBackgroundResource(R.drawable.back_btn_background);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TitleButtonView btnRight = (TitleButtonView) findViewById(R.id.rightTBV);
		btnRight.setImageResource(R.drawable.camera_icon);
		btnRight.setImageVIewPadding(3, 3, 3, 3);
		// The camera button is configured but kept hidden.
		btnRight.setVisibility(View.GONE);
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lets UgcHelper restore its button once after returning from another screen, when it has
		// flagged that it should.
		if (UgcHelper.getReShowButton()) {
			UgcHelper.reShowUgcButtonOnce();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results reach the helper, and only for request codes it says it owns.
		if (resultCode == Activity.RESULT_OK) {
			if (mUgcHelper != null && mUgcHelper.hasResult(requestCode)) {
				mUgcHelper.result(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void refreshView() {
		connect();
	}

	@Override
	public void exec() {
		// Called through the ShowUgcCommend registration made in the take-photo handler, after
		// mUgcHelper has been assigned there.
		mUgcHelper.showUgcDialog();
	}
}
