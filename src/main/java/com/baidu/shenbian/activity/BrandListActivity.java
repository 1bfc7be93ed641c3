/*
 * Shows a brand model passed in through the intent extra "model" in two areas: brand logos grouped
 * under type headers, and an auto-scrolling strip of coupon logos. initLayout fills both areas
 * only when the model is present; otherwise it shows the error view. Brand logos open
 * ChainCouponListActivity with an Intent kept in each logo's tag, and coupon logos open
 * CouponInfoActivity with the coupon id kept in the tag. Refreshing is handed to a
 * CouponTabActivity parent, and onResume tells a RefreshInterface parent that refreshing has
 * finished.
 */
package com.baidu.shenbian.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.shenbian.R;
import com.baidu.shenbian.model.BrandListModel;
import com.baidu.shenbian.util.ImageViewLoader;
import com.baidu.shenbian.view.CellLayout;
import com.baidu.shenbian.view.CircleWorkspace;

public class BrandListActivity extends BaseActivity implements DiscoveryMainIndexActivity.IRefresh{
	
	private LayoutInflater mInflater;
	private NormalLoadingView mNormalLoadingView;
	/**
	 * model
	 */
	private BrandListModel mBrandListModel = null;
	
	/**
	 * 布局上的控件
	 */
	private LinearLayout mBrandLayout;
	private CircleWorkspace mWorkspace;
	
	private View.OnClickListener mBrandLogoOnClickListener;
	private View.OnClickListener mCouponItemOnClickListener;
	/**
	 * Does nothing unless the host activity is a CouponTabActivity, which then reloads the data.
	 */
	@Override
	public void refreshView(){
		
		if(this.getParent() instanceof CouponTabActivity){
			CouponTabActivity parent = (CouponTabActivity)this.getParent();
			parent.refreshView();
		}
	}

	@Override
	public void initIntentData() {
		// The model stays null when the extra is missing, and initLayout then shows the error
		// view.
		if (getIntent().getExtras().get("model") != null){
			mBrandListModel = (BrandListModel)(getIntent().getExtras().get("model"));
		}
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.brand_type_list_layout);
		findViewById(R.id.title).setVisibility(View.GONE);
		mInflater = LayoutInflater.from(BrandListActivity.this);

		mNormalLoadingView = new NormalLoadingView(this);
		mNormalLoadingView.showLoadingView();
		
		// fillBrand and fillWorkspace both read mBrandListModel without null checks, so they are
		// only called from this branch.
		if (mBrandListModel != null){
			fillBrand();
			fillWorkspace();
			mNormalLoadingView.showMainView();
		}else{
			mNormalLoadingView.showLoadingErrView();
		}
	}
	
	
	/**
	 * 填充品牌区域
	 */
	public void fillBrand(){
		
		/**
		 * brand icon click listener
		 */
		mBrandLogoOnClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each logo's tag holds an Intent already carrying brand_id and brand_name; only
				// the target class is added here.
				Intent brandConOff = (Intent) v.getTag();
				brandConOff.setClass(BrandListActivity.this, ChainCouponListActivity.class);
				startActivity(brandConOff);
			}
		};

		
		mBrandLayout = (LinearLayout)findViewById(R.id.brand_layout);
		if(mBrandListModel.getBrandTypeListSize() > 0){
			LinearLayout brandTypeLinearLayout;
			LinearLayout brandRowItemLayout;
			TextView brandTypeTextView;
			int brandTypeListLen;
			int brandListLen;
			int brandItemSplit;
			int brandRowItem;
			brandTypeListLen = mBrandListModel.getBrandTypeListSize();
			// The row template is inflated only to count its child slots, which sets how many
			// brands fit per row.
			brandRowItem = ((LinearLayout)mInflater.inflate(R.layout.brand_item_layout, null)).getChildCount();
			for(int i = 0; i < brandTypeListLen; i++){
				brandTypeLinearLayout = (LinearLayout)mInflater.inflate(R.layout.brand_type_item_layout, null);
				brandTypeTextView = (TextView)brandTypeLinearLayout.findViewById(R.id.brand_type);
				brandTypeTextView.setText(mBrandListModel.getBrandTypeName(i));
				mBrandLayout.addView(brandTypeLinearLayout);
				
				brandListLen = mBrandListModel.getBrandListSize(i);
				// An empty brand type gets only its header; the loop goes on with later types.
				if (brandListLen <= 0){
					continue;
				}
				
				int brandIndex = 0;
				// Example: 7 brands with 3 slots per row give 2 full rows, brands 0 to 5. nextLen
				// is then 1, so one last row is added with brand 6 in slot 0.
				brandItemSplit = brandListLen / brandRowItem;
				for(int j = 0; j < brandItemSplit; j++){
					brandRowItemLayout = (LinearLayout)mInflater.inflate(R.layout.brand_item_layout, null);
					for (int z = 0; z < brandRowItem; z++){
						fillBrandItem(brandRowItemLayout, i, brandIndex, z);
						brandIndex++;
					}
					
					mBrandLayout.addView(brandRowItemLayout);
				}
				
				int nextLen = brandListLen - brandIndex;
				if (nextLen > 0){
					brandRowItemLayout = (LinearLayout)mInflater.inflate(R.layout.brand_item_layout, null);
					for (int z = 0; z < nextLen; z++){
						fillBrandItem(brandRowItemLayout, i, brandIndex, z);
						brandIndex++;
					}
					
					mBrandLayout.addView(brandRowItemLayout);
				}
				
				
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		//用activity管理fresh事件
		if (this.getParent() != null && this.getParent() instanceof RefreshInterface){
			((RefreshInterface)this.getParent()).refreshFinish();
		}
	}

	@Override
	public void connect() {

	}
	
	/**
	 * 填充品牌区域单个item
	 * @param brandRowItemLayout
	 */
	private void fillBrandItem(LinearLayout brandRowItemLayout, int branTypeIndex, int brandIndex, int layoutIndex){
		// layoutIndex picks the slot within the row, while brandIndex is the brand's position
		// inside its type's list.
		LinearLayout brandItemLayout = (LinearLayout)brandRowItemLayout.getChildAt(layoutIndex);
		brandItemLayout.setVisibility(View.VISIBLE);
		ImageView brandLogoImageView = (ImageView)brandItemLayout.findViewById(R.id.brand_logo);
		TextView brandNameTextView = (TextView)brandItemLayout.findViewById(R.id.brand_name);
		
		String brandId = mBrandListModel.getBrandId(branTypeIndex, brandIndex);
		String brandName = mBrandListModel.getBrandName(branTypeIndex, brandIndex);
		String brandLogoUrl = mBrandListModel.getBrandLogoUrl(branTypeIndex, brandIndex);
		Intent brandConOff = new Intent();
		brandConOff.putExtra("brand_id", brandId);
		brandConOff.putExtra("brand_name", brandName);
		brandLogoImageView.setTag(brandConOff);
		brandLogoImageView.setOnClickListener(mBrandLogoOnClickListener);
		ImageViewLoader.getInstance().download(brandLogoUrl, brandLogoImageView);
		
		brandNameTextView.setText(brandName);
	}
	

	/**
	 * 填充订阅优惠券滚动层
	 */
	public void fillWorkspace(){
		
		/**
		 * coupon item listener
		 */
		mCouponItemOnClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag holds the coupon id set in fillWorkspace, which is sent as fcrid.
				String couponId = (String)v.getTag();
				Intent intent = new Intent();
				intent.setClass(BrandListActivity.this, CouponInfoActivity.class);
				intent.putExtra("fcrid", couponId);
				startActivity(intent);
			}
		};

		
		
		mWorkspace = (CircleWorkspace)findViewById(R.id.coupon_list_workspace);
		
		if ( mBrandListModel.getCouponItemModelListSize() > 0){
			int len = mBrandListModel.getCouponItemModelListSize();
			CellLayout tmpCellLayout;
			ImageView imageView;
			for (int i = 0; i < len; i++){
				// Each coupon gets its own cell in the workspace, with the logo tagged by its
				// coupon id.
				tmpCellLayout = (CellLayout)mInflater.inflate(R.layout.brand_cell_layout, null);
				imageView = (ImageView)tmpCellLayout.findViewById(R.id.coupon_logo);
				imageView.setTag(mBrandListModel.getCouponItemModelCouponId(i));
				imageView.setOnClickListener(mCouponItemOnClickListener);
				ImageViewLoader.getInstance().download(mBrandListModel.getCouponItemModelCouponLogoUrl(i), imageView);
				mWorkspace.addView(tmpCellLayout);
			}
		}
		// Auto-scrolling is started even when no coupon cells were added.
		mWorkspace.onAutoRun();
	}

	@Override
	public void refresh() {
		// The refresh entry point required by DiscoveryMainIndexActivity.IRefresh simply hands off
		// to refreshView.
		refreshView();
	}
}
