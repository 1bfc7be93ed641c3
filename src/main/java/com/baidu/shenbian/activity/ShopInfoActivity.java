/*
 * Shows one shop's detail page. It reads a shop id from the launching intent, loads the shop's
 * info asynchronously and saves the shop to the local history store. It then fills a header panel
 * with the name, score, phones, address, extra info rows and the coupon, recommendation and
 * comment entries, and pages through the shop's shares in a pull-to-refresh list that uses that
 * panel as its header. mShopInfoModel is set by the header callback and read by the click
 * handlers, the share request and onActivityResult. mCurPage and mHasMore are shared between the
 * share callback and the inner list view.
 */
package com.baidu.shenbian.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.baidu.shenbian.actioncontroller.StartActivityHelper;
import com.baidu.shenbian.actioncontroller.action.ActionMapList;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.actioncontroller.action.SharesAction;
import com.baidu.shenbian.dbcontroller.ShopHistoryController;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.NetErrorModel;
import com.baidu.shenbian.model.TakePhotoDataIntentModel;
import com.baidu.shenbian.model.bundle.SharesBundleModel;
import com.baidu.shenbian.model.bundle.ShopBundleModel;
import com.baidu.shenbian.model.model.CommentModel;
import com.baidu.shenbian.model.model.ShareModel;
import com.baidu.shenbian.model.model.ShopModel;
import com.baidu.shenbian.model.model.UserModel;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.UgcHelper;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.AnimationButtonView;
import com.baidu.shenbian.view.BaseListView;
import com.baidu.shenbian.view.EllipsizingTextView;
import com.baidu.shenbian.view.PullToRefreshListView;
import com.baidu.shenbian.view.StarView;
import com.baidu.shenbian.view.TitleButtonView;

import java.util.ArrayList;

public class ShopInfoActivity extends BaseActivity implements
		View.OnClickListener, UgcHelper.ShowUgcCommend {
	/**
	 * Used only when logging the error number of a failed share request.
	 */
	private static String TAG = ShopInfoActivity.class.getSimpleName();

	public static String SOURCE = "source";
	public static String SOURCE_LIST_INDEX = "index";
	public static String SEARCH_RESULT_SOURCE_NAME = "search";
	public static String SHOP_INFO_FROM_COUPON = "shop_info_from_coupon";
	public static final String FROM_TAG_SHOP_INFO = "shop_info_page";
	/**
	 * Request code for the login flows started from gotoLoginPage and the menu; a RESULT_OK return
	 * with this code reloads the whole page so collect state matches the new user.
	 */
	public static final int REQUEST_CODE_SHOP_IFNO = 222;
	/**
	 * Request code for the comment screen; a RESULT_OK return with data carries the user's comment
	 * under "comment_model".
	 */
	public static final int REQUEST_CODE_SHOP_COMMENT = 333;
	private String mShopId;
	private TextView mShopNameTextView;
	private TextView mTelephoneTextView;
	private StarView mShopAverageScoreStarView;
	private RelativeLayout mTelephoneLayout;
	private Button mWriteCommentButton;
	private EllipsizingTextView mShopAddressTextView;
	private Button mSmsButton;
	private AnimationButtonView mShopCollectLayout;
	private RelativeLayout mShopAdressLayout;
	private TextView mBaseTitleTextView;
	private ShopModel mShopInfoModel;
	private Button mTakePhotoButton;
	private LoadingViewInterface mNormalLoadingView;
	/**
	 * Starts from the server's isCollect field in setHeaderData and flips only after a successful
	 * collect request; it decides whether the next request sends c=1 or c=0.
	 */
	private boolean mIsCollect;
	/**
	 * Shown while a collect request runs, hidden in its callback, and dismissed in onStop.
	 */
	private ProgressDialog mMyDialog;
	private LinearLayout mMoreLayout;
	private TextView mShareTotalTextView;
	private ShareListView mShareListView;
	/**
	 * Both are updated by mSharesModelCallBack; mHasMore answers checkHasMoreData and mCurPage
	 * becomes the next request's start index.
	 */
	private boolean mHasMore = false;
	private int mCurPage = 0;
	private ImageView mShopInfoArrowImageView;
	private LinearLayout mMoreInfoDetailLayout;
	private RelativeLayout mMoreInfoContentLayout;
	private LayoutInflater mInflater;
	private LinearLayout mHeaderView;
	/**
	 * Built in setHeaderData, so SMS and share actions send an empty string until the shop info
	 * has arrived.
	 */
	String mShareInfo = "";
	private UgcHelper mUgcHelper;
	/**
	 * The ids double as the order values in onPrepareOptionsMenu; MENU_MYCOLLECTION and MENU_LOGIN
	 * share the value 3 because only one of the two is ever added.
	 */
	private static final int MENU_SHARE = 0;
	private static final int MENU_FEEDBACK = 1;
	private static final int MENU_MYCOLLECTION = 3;
	private static final int MENU_LOGIN = 3;
	private static final int MENU_LOCATION = 2;

	@Override
	public void initIntentData() {
		mShopId = getIntent().getStringExtra("shopId");
		// A missing or empty id shows a parameter error toast and finishes the activity.
		if (Util.isEmpty(mShopId)) {
			Util.showToast(this, R.string.parameter_error);
			finish();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// mShopId is appended to the behaviour trace as a query-style parameter.
		App.USER_BEHAVIOR.add("shop_detail_into?id=" + mShopId);

		connect();
	}

	@Override
	public void connect() {
		// connect() uses mNormalLoadingView and mShopId, so initLayout and initIntentData must
		// have run before it.
		mNormalLoadingView.showLoadingView();
		BaseAction shopAction = ActionFactory.getAction(
				ActionMapList.OPEN_API_SHOP[0], mShopId);
		// The fields JSON asks for the isCollect flag for the current App.USER_ID and for the
		// extra info rows; the login token from getBduss goes with the request.
		shopAction.setFields("{\"extends\":{\"isCollect\":{\"userId\":\""
				+ App.USER_ID + "\"},\"more\":1}}");
		shopAction.addModelCallBack(mHeaderViewModelCallBack);
		shopAction.setBduss(PassportHelper.getBduss());
		ActionController.asyncConnect(shopAction);

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Null check covers a stop before initLayout created the dialog.
		if (mMyDialog != null) {
			mMyDialog.dismiss();
		}
	}

	public void initTitle() {
		mBaseTitleTextView = (TextView) findViewById(R.id.base_title_tv);

		mBaseTitleTextView.setText(R.string.shop_info);
		TitleButtonView titleLeftButtonView = (TitleButtonView) findViewById(R.id.leftTBV);
		titleLeftButtonView.setText(R.string.back);
		titleLeftButtonView
				.setBackgroundResource(R.drawable.back_btn_background);
		titleLeftButtonView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		TitleButtonView titleRightButtonView = (TitleButtonView) (findViewById(R.id.rightTBV));
		// INVISIBLE keeps the button's space in the title bar, unlike GONE.
		titleRightButtonView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.normal_layout);
		mInflater = LayoutInflater.from(this);
		mNormalLoadingView = new NormalLoadingView(this);
		mMyDialog = new ProgressDialog(this);
		mMyDialog.setTitle(R.string.processing_now);
		mMyDialog.setMessage(getString(R.string.processing));
		mNormalLoadingView.showLoadingView();

		// The header is inflated before the list is built because ShareListView.createListView
		// adds mHeaderView as the list header.
		initTitle();

		initHeaderView();

		LinearLayout listView = (LinearLayout) findViewById(R.id.main);
		mShareListView = new ShareListView(this, listView);
		mShareListView.initListView(ActionMapList.OPEN_API_SHARES[0], false);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the UGC button again once, if UgcHelper reports it should be re-shown.
		if (UgcHelper.getReShowButton()) {
			UgcHelper.reShowUgcButtonOnce();
		}
	}

	public void initHeaderView() {
		// Inflated with no parent so it can be attached later as a list header.
		mHeaderView = (LinearLayout) mInflater.inflate(
				R.layout.shopinfo_panel_layout, null);

		mShopNameTextView = (TextView) mHeaderView
				.findViewById(R.id.shop_name_tv);

		mShopAverageScoreStarView = (StarView) mHeaderView
				.findViewById(R.id.shop_average_score);
		mTelephoneTextView = (TextView) mHeaderView
				.findViewById(R.id.shop_telephone_tv);
		mTelephoneLayout = (RelativeLayout) mHeaderView
				.findViewById(R.id.shop_telephone_layout);
		mShopAddressTextView = (EllipsizingTextView) mHeaderView
				.findViewById(R.id.shop_info_adress);
		mShopAdressLayout = (RelativeLayout) mHeaderView
				.findViewById(R.id.shop_address_layout);
		mMoreInfoContentLayout = (RelativeLayout) mHeaderView
				.findViewById(R.id.more_content_layout);
		mMoreInfoDetailLayout = (LinearLayout) mHeaderView
				.findViewById(R.id.more_detail_layout);
		mMoreLayout = (LinearLayout) mHeaderView.findViewById(R.id.more_layout);
		mTakePhotoButton = (Button) mHeaderView
				.findViewById(R.id.take_photo_button);
		mWriteCommentButton = (Button) mHeaderView
				.findViewById(R.id.write_comment_button);
		mShopCollectLayout = (AnimationButtonView) mHeaderView
				.findViewById(R.id.collect_shop_layout);
		// The top image is the normal collect icon and the bottom one the clicked icon;
		// setShowState and the show*State calls switch between them.
		ImageView imageViewcollected = new ImageView(this);
		imageViewcollected.setImageResource(R.drawable.shop_collect);
		ImageView imageViewcollectClicked = new ImageView(this);
		imageViewcollectClicked.setImageResource(R.drawable.shop_collect_clicked);
		mShopCollectLayout.setTopLayout(imageViewcollected);
		mShopCollectLayout.setBottomLayout(imageViewcollectClicked);
		mSmsButton = (Button) mHeaderView.findViewById(R.id.sms_share);
		mShareTotalTextView = (TextView) mHeaderView
				.findViewById(R.id.total_tv);
		mShopInfoArrowImageView = (ImageView) mHeaderView
				.findViewById(R.id.shopinfo_arrow);

		// 监听
		mTakePhotoButton.setOnClickListener(this);
		// All four buttons go to this activity's onClick, which tells them apart by reference.
		mWriteCommentButton.setOnClickListener(this);
		mShopCollectLayout.setOnClickListener(this);
		mSmsButton.setOnClickListener(this);

	}

	private ModelCallBack mHeaderViewModelCallBack = new ModelCallBack() {

		@Override
		public void setModel(BaseModel baseModel, ModelCallBackStatus status,
				RequestAdapter adapter) {

			// A network error shows the error view; a null or wrong model changes nothing and
			// leaves the loading view up.
			if (baseModel instanceof NetErrorModel) {
				mNormalLoadingView.showNetErrView();
			} else if (baseModel != null && baseModel.isRightModel()) {
				ShopInfoActivity.this.setStartPageTime();
				mNormalLoadingView.showMainView();
				ShopBundleModel shopBundleModel = (ShopBundleModel) baseModel;
				mShopInfoModel = shopBundleModel.shopModel;
				// The history store is opened, written and closed on each successful load,
				// including reloads from pull-to-refresh.
				ShopHistoryController history = new ShopHistoryController(
						getApplicationContext());
				history.insertHistory(mShopInfoModel);
				history.closeDB();

				// setHeaderData must run before refreshShareList, because requestShareList reads
				// mShopInfoModel.id.
				setHeaderData();

				refreshShareList();
			}

		}
	};

	public void setHeaderData() {
		mShopNameTextView.setText(mShopInfoModel.name);
		mShopAverageScoreStarView.setStar(mShopInfoModel.score);
		mShopAverageScoreStarView.inflate();

		// Share text is the shop name in the bracket format followed by the address in the second
		// format, used by both SMS and the share menu.
		mShareInfo = String.format(getString(R.string.bracket_format),
				mShopInfoModel.name);
		mShareInfo += String.format(getString(R.string.baidu_shenbian),
				mShopInfoModel.address);

		String tempTel = "";
		// With two or more numbers each is joined with a newline and the trailing newline is cut,
		// e.g. ["123","456"] gives "123\n456\n" then "123\n456".
		if (mShopInfoModel.tels != null && mShopInfoModel.tels.size() > 1) {
			for (String tel : mShopInfoModel.tels) {
				tempTel = tempTel + tel + "\n";
			}
			tempTel = tempTel.substring(0, tempTel.length() - 1);
			mTelephoneTextView.setText(getString(R.string.call_telephone,
					tempTel));

			mTelephoneLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Copied to an array because AlertDialog.Builder.setItems takes a String
					// array, and the handler below edits entries in place.
					int len = mShopInfoModel.tels.size();
					final String[] myTels = new String[len];
					for (int i = 0; i < len; i++) {
						myTels[i] = mShopInfoModel.tels.get(i);
					}
					AlertDialog ad = new AlertDialog.Builder(
							ShopInfoActivity.this).setItems(myTels,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									// Only entries holding the take-away label are cleaned: the
									// label, full-width and ASCII parentheses are removed, then
									// every non-digit, so "<label>(010-1234)" dials "0101234".
									// Other entries are dialled as shown, and only this branch is
									// logged.
									if (myTels[which]
											.contains(getString(R.string.take_away))) {
										App.USER_BEHAVIOR
												.add("shop_detail_click_phone");
										myTels[which] = myTels[which]
												.replace(
														getString(R.string.take_away),
														"");
										myTels[which] = myTels[which]
												.replace("（", "");
										myTels[which] = myTels[which]
												.replace("）", "");
										myTels[which] = myTels[which]
												.replace("(", "");
										myTels[which] = myTels[which]
												.replace(")", "");
										myTels[which] = myTels[which]
												.replaceAll("\\D", "");
									}

									Util.tel(ShopInfoActivity.this,
											myTels[which]);
								}
							}).create();
					ad.show();

				}
			});

		} else if (mShopInfoModel.tels != null && mShopInfoModel.tels.size() == 1) {
			mTelephoneTextView.setText(getString(R.string.call_telephone,
					mShopInfoModel.tels.get(0)));
			mTelephoneLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					App.USER_BEHAVIOR
							.add("shop_detail_click_phone");

					// The single number keeps digits only, e.g. "010-1234 5678" dials
					// "01012345678".
					String tels = mShopInfoModel.tels.get(0).replaceAll("\\D",
							"");
					Util.tel(ShopInfoActivity.this, tels);

				}
			});

		} else {
			// A null or empty phone list hides the whole phone row.
			mTelephoneLayout.setVisibility(View.GONE);
		}
		mIsCollect = mShopInfoModel.isCollect;
		mShopCollectLayout.setShowState(mIsCollect);
		// Null Judge
		if (Util.isEmpty(mShopInfoModel.address)) {
			mShopAdressLayout.setVisibility(View.GONE);
		} else {
			mShopAddressTextView.setText(mShopInfoModel.address);
			// The address shows on at most two lines.
			mShopAddressTextView.setMaxLines(2);

			mShopAdressLayout.setOnClickListener(this);
		}

		// The address row gets this activity as listener in both branches; onClick routes it to
		// showMapPage.
		mShopAdressLayout.setOnClickListener(this);

		// add shop info
		// 加载更多信息
		if (mShopInfoModel != null && mShopInfoModel.moreInfo != null
				&& mShopInfoModel.moreInfo.size() > 0) {
			// Each info entry should be a two-string list of label and value; an entry of any
			// other size still adds a row, with both texts left as inflated.
			mMoreInfoContentLayout.setVisibility(View.VISIBLE);
			mMoreInfoContentLayout.setOnClickListener(this);

			// Cleared first so a reload does not stack a second copy of the rows.
			mMoreInfoDetailLayout.removeAllViews();
			for (ArrayList<String> info : mShopInfoModel.moreInfo) {
				LinearLayout ll = (LinearLayout) mInflater.inflate(
						R.layout.shop_info_layout_smain, null);
				TextView tv1 = (TextView) ll.findViewById(R.id.tv1);
				TextView tv2 = (TextView) ll.findViewById(R.id.tv2);
				if (info != null && info.size() == 2) {
					tv1.setText(info.get(0));
					tv2.setText(info.get(1));
				}

				mMoreInfoDetailLayout.addView(ll);

			}

			// The detail rows start collapsed; tapping mMoreInfoContentLayout expands them and
			// rotates the arrow in onClick.
			mMoreInfoDetailLayout.setVisibility(View.GONE);
		} else {
			// No extra info hides the whole more section, not just the detail rows.
			mMoreLayout.setVisibility(View.GONE);

		}

		// 优惠券、全部推荐、评论
		// 判断是否需要显示分割线，总共有三个栏目，用divider来标识是否需要显示
		LinearLayout detailInfoLayout = (LinearLayout) findViewById(R.id.shop_detail_info_layout);
		// Cleared so a reload rebuilds the three entries instead of appending to them.
		detailInfoLayout.removeAllViews();

		LayoutInflater inflater = LayoutInflater.from(this);
		RelativeLayout couponLayout = (RelativeLayout) inflater.inflate(
				R.layout.shop_detail_info_item, null);

		// Each entry is added to detailInfoLayout only when its count is positive, so the
		// container holds between zero and three children.
		if (mShopInfoModel.couponTotal <= 0) {
			couponLayout.setVisibility(View.GONE);
		} else {
			couponLayout.setVisibility(View.VISIBLE);
			TextView couponTitleTextView = (TextView) couponLayout
					.findViewById(R.id.title);
			TextView couponContentTextView = (TextView) couponLayout
					.findViewById(R.id.content);

			couponTitleTextView.setText(getString(R.string.shop_coupon_info,
					mShopInfoModel.couponTotal));
			couponContentTextView
					.setText(getString(R.string.shop_coupon_detail,
							mShopInfoModel.couponCount,
							mShopInfoModel.shareCouponCount));

			detailInfoLayout.addView(couponLayout);

			couponLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					App.USER_BEHAVIOR
							.add("shop_detail_click_coupon");
					Intent intent = new Intent(ShopInfoActivity.this,
							CouponsListActivity.class);
					intent.putExtra("shopId", mShopId);
					startActivity(intent);

				}
			});
		}

		RelativeLayout remLayout = (RelativeLayout) inflater.inflate(
				R.layout.shop_detail_info_item, null);

		if (mShopInfoModel.commodityCount <= 0) {
			remLayout.setVisibility(View.GONE);
		} else {
			remLayout.setVisibility(View.VISIBLE);
			TextView remTitleTextView = (TextView) remLayout
					.findViewById(R.id.title);
			TextView remContentTextView = (TextView) remLayout
					.findViewById(R.id.content);

			remTitleTextView.setText(getString(R.string.shop_commodity_info,
					mShopInfoModel.commodityCount));
			remContentTextView
					.setText(getString(R.string.shop_commodity_detail,
							mShopInfoModel.recommendCommodityNum));

			detailInfoLayout.addView(remLayout);

			remLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					App.USER_BEHAVIOR
							.add("shop_detail_click_recommend");

					Intent intent = new Intent(ShopInfoActivity.this,
							ShopInfoCommodityListActivity.class);
					// The shop id goes under "s_fcrid", the same key the collect request uses for
					// it.
					intent.putExtra("s_fcrid", mShopId);
					intent.putExtra("base_shop_info_model", mShopInfoModel);
					startActivity(intent);

				}
			});
		}

		RelativeLayout commentLayout = (RelativeLayout) inflater.inflate(
				R.layout.shop_detail_info_item, null);
		if (mShopInfoModel.commentCount <= 0) {
			commentLayout.setVisibility(View.GONE);
		} else {
			commentLayout.setVisibility(View.VISIBLE);

			TextView commentTitleTextView = (TextView) commentLayout
					.findViewById(R.id.title);
			TextView commentContentTextView = (TextView) commentLayout
					.findViewById(R.id.content);

			commentTitleTextView.setText(getString(R.string.shop_comment_info,
					mShopInfoModel.commentCount));
			commentContentTextView.setText(getString(
					R.string.shop_comment_detail,
					mShopInfoModel.recomment5Count,
					mShopInfoModel.recomment3Count,
					mShopInfoModel.recomment1Count));

			detailInfoLayout.addView(commentLayout);
			detailInfoLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					App.USER_BEHAVIOR
							.add("shop_detail_click_shop_comment");

					Intent intent = new Intent(ShopInfoActivity.this,
							ShopInfoCommentListActivity.class);
					intent.putExtra("shop_id", mShopId);
					intent.putExtra("shop_status", mShopInfoModel.status);
					startActivity(intent);

				}
			});

		}

		// 分割线
		commentLayout.findViewById(R.id.divider).setVisibility(View.GONE);
		couponLayout.findViewById(R.id.divider).setVisibility(View.GONE);
		remLayout.findViewById(R.id.divider).setVisibility(View.GONE);
		// The comment entry is always last, so its divider stays hidden. The coupon divider shows
		// when any entry follows it, and the commodity divider only when comments follow. For
		// example, couponTotal 2, commodityCount 0 and commentCount 5 show only the coupon
		// divider.
		boolean isCoupon = mShopInfoModel.couponTotal > 0 ? true : false;
		boolean isComment = mShopInfoModel.commentCount > 0 ? true : false;
		boolean isCommodity = mShopInfoModel.commodityCount > 0 ? true : false;
		if (isCoupon) {
			if (isCommodity || isComment) {
				couponLayout.findViewById(R.id.divider).setVisibility(
						View.VISIBLE);
			}
		}
		if (isCommodity && isComment) {
			remLayout.findViewById(R.id.divider).setVisibility(View.VISIBLE);
		}

		// The section hides when couponTotal, commodityCount and commentCount are all zero or
		// less, the same counts that decide whether each item is added.
		if (mShopInfoModel.couponTotal <= 0
				&& mShopInfoModel.commodityCount <= 0
				&& mShopInfoModel.commentCount <= 0) {
			detailInfoLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Shows the shop's shares under the header panel; requests go through requestShareList and
	 * results come back via mSharesModelCallBack, which feeds updateListView.
	 */
	class ShareListView extends BaseListView {

		public ShareListView(Context context, ViewGroup viewGroup) {
			super(context, viewGroup);
		}

		public ShareListView(Context context, ViewGroup viewGroup,
				View headerView) {
			super(context, viewGroup, headerView);
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {
			return false;
		}

		@Override
		protected AbsListView createListView() {
			PullToRefreshListView listView = (PullToRefreshListView) LayoutInflater
					.from(mContext).inflate(R.layout.list_view_layout, null);
			listView.setDivider(null);
			listView.setVerticalScrollBarEnabled(false);
			// The shop panel becomes the first row, so it scrolls with the shares.
			listView.addHeaderView(mHeaderView);
			listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Pull-to-refresh reloads the whole shop; the header callback then ends the
					// refresh and restarts paging through refreshShareList.
					connect();
				}
			});

			return listView;
		}

		@Override
		protected void onNewItemClick(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {

		}

		@Override
		protected View createListItem(int index) {
			return LayoutInflater.from(mContext).inflate(
					R.layout.shopinfo_share_item, null);
		}

		@Override
		protected void setListItem(View view, int index) {
			// userModel is captured so the avatar click opens that user's page with flag "0".
			final ShareModel shareModel = (ShareModel) getModelByIndex(index);
			final UserModel userModel = shareModel.userModel;

			RelativeLayout headLayout = (RelativeLayout) view
					.findViewById(R.id.user_header_layout);
			headLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.setClass(ShopInfoActivity.this,
							PersonCenterActivity.class);
					intent.putExtra("flag", "0");
					intent.putExtra("user_id", userModel.id);
					startActivity(intent);
				}
			});

			// Fills the item's shared fields from shareModel; the avatar and item listeners are
			// set on each bind, so recycled views always point at the current share.
			Util.fillShareLayout(ShopInfoActivity.this, view, shareModel, true,
					false, true, false);

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ShopInfoActivity.this,
							ShareDetailActivity.class);
					intent.putExtra("shareId", shareModel.id);
					startActivity(intent);
				}
			});
		}

		@Override
		protected void onDataError() {
		}

		@Override
		protected BaseAction requestListData(RequestType requestType) {
			// Starts the request itself and returns null; the data arrives later in
			// mSharesModelCallBack, not through a returned action.
			requestShareList();
			return null;
		}

		@Override
		protected boolean checkHasMoreData() {
			// Reflects the hasMore flag of the most recent successful share response.
			return mHasMore;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A login that returns RESULT_OK reloads everything, so isCollect is fetched again for the
		// signed-in user.
		if (requestCode == REQUEST_CODE_SHOP_IFNO
				&& resultCode == Activity.RESULT_OK) {
			connect();
		}

		// 晒图证
		if (resultCode == Activity.RESULT_OK && mUgcHelper != null
				&& mUgcHelper.hasResult(requestCode)) {
			mUgcHelper.result(requestCode, resultCode, data);
		}

		// 用户的评论数据更改
		if (resultCode == Activity.RESULT_OK
				&& requestCode == REQUEST_CODE_SHOP_COMMENT && data != null) {
			CommentModel commentModel = (CommentModel) data
					.getSerializableExtra("comment_model");

			// Stored so the next write-comment tap passes this comment to the comment screen as
			// "my_comment".
			mShopInfoModel.commentModel = commentModel;
			mShopInfoModel.isMyComment = true;
		}
	}

	protected void showMapPage() {

		// A coordinate of exactly 0.0 on either axis counts as no location and shows a toast
		// instead of the map.
		if (mShopInfoModel != null
				&& (mShopInfoModel.x != 0.0 && mShopInfoModel.y != 0.0)) {
			Intent intent = new Intent();
			intent.setClass(ShopInfoActivity.this,
					ShopMapLocationAcitivity.class);
			intent.putExtra("name", mShopInfoModel.name);
			intent.putExtra("longitude", mShopInfoModel.x);
			intent.putExtra("latitude", mShopInfoModel.y);
			startActivity(intent);
		} else
			Util.showToast(getApplicationContext(),
					R.string.shop_position_not_exist);

	}

	public void gotoLoginPage() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(getString(R.string.prompt));
		ab.setMessage(getString(R.string.first_login_please));
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				PassportHelper.getPassportHelper().gotoLoginPage(
						ShopInfoActivity.this, REQUEST_CODE_SHOP_IFNO);
			}
		};
		ab.setPositiveButton(getString(R.string.login), onClickListener);
		ab.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		ab.create().show();

	}

	@Override
	public void onClick(View v) {
		// The checks are separate ifs, but each compares against a different view, so one click
		// runs at most one branch.
		if (v == mShopAdressLayout) {
			App.USER_BEHAVIOR.add("shop_detail_click_address");
			showMapPage();
		}
		if (v == mSmsButton) {
			App.USER_BEHAVIOR.add("shop_detail_click_sms");

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setType("vnd.android-dir/mms-sms");
			intent.putExtra("sms_body", mShareInfo);
			startActivity(intent);
		}
		if (v == mShopCollectLayout) {
			addShopToFavorites();
			App.USER_BEHAVIOR
					.add("shop_detail_click_collect");
		}
		if (v == mMoreInfoContentLayout) {
			App.USER_BEHAVIOR.add("shop_detail_click_more");

			// The arrow turns 0 to 180 degrees on expand and 180 to 360 on collapse; fill-after
			// keeps the final angle, so the two turns chain visually.
			if (mMoreInfoDetailLayout.getVisibility() == View.GONE) {
				mMoreInfoDetailLayout.setVisibility(View.VISIBLE);
				Animation animation = new RotateAnimation(0, 180,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setFillEnabled(true);
				animation.setFillAfter(true);
				animation.setDuration(200);
				mShopInfoArrowImageView.startAnimation(animation);
			} else {
				mMoreInfoDetailLayout.setVisibility(View.GONE);
				Animation animation = new RotateAnimation(180, 360,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setFillEnabled(true);
				animation.setFillAfter(true);
				animation.setDuration(200);
				mShopInfoArrowImageView.startAnimation(animation);

			}

		}
		if (v == mWriteCommentButton) {
			// Writing a comment needs a login; without one a prompt offers the login page and
			// nothing else happens.
			if (!PassportHelper.getPassportHelper().isLogin()) {
				gotoLoginPage();
				return;
			}
			Intent i = new Intent();
			i.setClass(this, ShopCommentActivity.class);
			i.putExtra("shop_id", mShopId);
			// If the user already commented here, the existing comment is passed along, presumably
			// for editing.
			if (mShopInfoModel.isMyComment
					&& mShopInfoModel.commentModel != null) {
				i.putExtra("my_comment", mShopInfoModel.commentModel);
			}
			StartActivityHelper.gotoShopComment(this, i,
					ShopInfoActivity.REQUEST_CODE_SHOP_COMMENT,
					mShopInfoModel.isExamineShop(),
					mShopInfoModel.getShopStatusRes());
			App.USER_BEHAVIOR
					.add("shop_detail_click_comment");
		}
		if (v == mTakePhotoButton) {
			// 晒图证点击
			App.USER_BEHAVIOR
					.add("shop_detail_click_take_photo");
			// Before shop info loads, the tap is logged but no photo dialog opens.
			if (mShopInfoModel != null) {
				TakePhotoDataIntentModel takePhotoDataIntentModel = new TakePhotoDataIntentModel();
				takePhotoDataIntentModel.shopId = mShopInfoModel.id;
				takePhotoDataIntentModel.shopName = mShopInfoModel.name;
				takePhotoDataIntentModel.isCommondityShop = mShopInfoModel.isEatingHouse;
				mUgcHelper = new UgcHelper(this, takePhotoDataIntentModel);
				mUgcHelper.showUgcDialog();
				// Registers this activity so UgcHelper can call exec() later to reopen the dialog.
				UgcHelper.setUgcCommend(this);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Rebuilt every time because the login state, and so the third item, can change between
		// openings.
		menu.clear();
		menu.add(0, MENU_SHARE, 0, getString(R.string.share));
		if (PassportHelper.getPassportHelper().isLogin()) {
			menu.add(0, MENU_MYCOLLECTION, MENU_MYCOLLECTION,
					R.string.favor_my);
		} else {
			menu.add(0, MENU_LOGIN, MENU_LOGIN, R.string.login);
		}
		menu.add(0, MENU_FEEDBACK, MENU_FEEDBACK, R.string.report_error);
		menu.add(0, MENU_LOCATION, MENU_LOCATION,
				getString(R.string.search_route));
		// getItem takes a position, and items sort by order 0 share, 1 feedback, 2 location, 3
		// favourites or login; since ids equal orders, MENU_FEEDBACK, MENU_LOCATION and MENU_LOGIN
		// index the matching items.
		menu.getItem(0).setIcon(R.drawable.menu_share);
		menu.getItem(MENU_FEEDBACK).setIcon(R.drawable.menu_feedback);
		menu.getItem(MENU_LOCATION).setIcon(R.drawable.menu_relocation);
		if (PassportHelper.getPassportHelper().isLogin()) {
			menu.getItem(MENU_LOGIN).setIcon(R.drawable.menu_favorites);
		} else {
			menu.getItem(MENU_LOGIN).setIcon(R.drawable.menu_login);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// MENU_LOGIN has the same value as MENU_MYCOLLECTION, so the login item is handled by that
		// case's not-logged-in branch.
		int itemId = item.getItemId();
		switch (itemId) {

		case MENU_SHARE:
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, mShareInfo);
			startActivity(Intent.createChooser(intent,
					getString(R.string.tell_friend)));
			App.USER_BEHAVIOR
					.add("shopdetail_friend");
			break;

		case MENU_MYCOLLECTION:
			// 已登录进入收藏，否则跳转登录
			if (PassportHelper.getPassportHelper().isLogin()) {
				Intent i = new Intent();
				i.setClass(ShopInfoActivity.this, FavoriteShopTabActivity.class);
				i.putExtra("user_id", App.USER_ID);
				startActivity(i);
			} else {
				// 跳转登录
				PassportHelper.getPassportHelper().gotoLoginPage(this,
						REQUEST_CODE_SHOP_IFNO);

			}
			break;
		case MENU_FEEDBACK:
			sendShopFeedback();
			break;
		case MENU_LOCATION:
			App.USER_BEHAVIOR.add("shopdetail_map");
			showMapPage();
			break;
		default:
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	private void sendShopFeedback() {
		Intent i = new Intent(this, FeedbackActivity.class);
		i.putExtra("is_shop_feedback", true);
		i.putExtra("shop_id", mShopId);
		startActivity(i);
	}

	private ModelCallBack collectShopModelCallBack = new ModelCallBack() {

		@Override
		public void setModel(BaseModel baseModel, ModelCallBackStatus status,
				RequestAdapter adapter) {
			// On success the local flag, toast and icon flip together; on failure mIsCollect is
			// kept and the server's message is shown.
			if (baseModel.isRightModel()) {
				mMyDialog.hide();
				if (mIsCollect) {
					mIsCollect = false;
					Util.showToast(getApplicationContext(),
							R.string.cancel_collect_success);
					mShopCollectLayout.showUnClickedState();
				} else {
					mIsCollect = true;
					Util.showToast(getApplicationContext(),
							R.string.collect_shop_success);
					mShopCollectLayout.showClickedState();
				}

			} else {
				mMyDialog.hide();
				Util.showToast(getApplicationContext(),
						baseModel.getErrMsg());
			}
		}
	};

	private void addShopToFavorites() {
		if (!PassportHelper.getPassportHelper().isLogin()) {
			gotoLoginPage();
		} else {
			mMyDialog.show();

			// Collecting is a POST with t=4, c=1 to add or c=0 to remove, and the shop id under
			// s_fcrid.
			BaseAction action = ActionFactory.getAction(BaseAction.VOTE_PAGE);

			action.addPostParams("t", "4");
			if (mIsCollect) {
				action.addPostParams("c", "0");
			} else {
				action.addPostParams("c", "1");
			}

			action.addPostParams("s_fcrid", mShopInfoModel.id);
			action.setActionHttpPost();
			action.addModelCallBack(collectShopModelCallBack);

			ActionController.asyncConnect(action);
		}

	}

	private ModelCallBack mSharesModelCallBack = new ModelCallBack() {
		@Override
		public void setModel(BaseModel baseModel, ModelCallBackStatus status,
				RequestAdapter adapter) {

			if (baseModel instanceof NetErrorModel) {
				mNormalLoadingView.showNetErrView();
			} else if (baseModel != null && baseModel.isRightModel()) {

				mNormalLoadingView.showMainView();

				SharesBundleModel sharesBundleModel = (SharesBundleModel) baseModel;
				ArrayList<ShareModel> shareList = sharesBundleModel.list;
				// mHasMore comes from the response, and mCurPage counts successful pages since the
				// last refresh.
				mHasMore = sharesBundleModel.hasMore;
				mCurPage++;

				// A total of zero updates the list with no items and leaves the total label
				// untouched; otherwise the items and the total both show.
				if (sharesBundleModel.total == 0) {
					mShareListView.updateListView(null,
							BaseListView.DataStatus.STATE_OK);
				} else {
					mShareListView.updateListView(shareList,
							BaseListView.DataStatus.STATE_OK);

					mShareTotalTextView.setText(getString(R.string.shop_share_total,sharesBundleModel.total));
					mShareTotalTextView.setVisibility(View.VISIBLE);
				}

			} else {
				// On failure the error number is logged when a model exists, and the main view
				// stays so the header remains usable while the list shows its error state.
				if (baseModel != null) {
					int errnum = baseModel.getErrNo();
					MyLog.e(TAG, "++ errnum" + errnum);
				}

				mNormalLoadingView.showMainView();
				mShareListView.updateListView(null, BaseListView.DataStatus.STATE_ERROR);
			}
		}
	};

	public void requestShareList() {
		SharesAction sharesAction = (SharesAction) ActionFactory
				.getAction(ActionMapList.OPEN_API_SHARES[0]);
		sharesAction.setShopId(mShopInfoModel.id);
		// The start index is the number of pages loaded since the last refresh, with up to 10
		// results asked per request.
		sharesAction.setStartIndex(mCurPage);
		sharesAction.setMaxResults(10);
		sharesAction.addModelCallBack(mSharesModelCallBack);
		ActionController.asyncConnect(sharesAction);
	}

	private void refreshShareList() {
		// Ends any running pull-to-refresh spinner, then resets paging to 0 and clears the list
		// before asking for the first page.
		if (mShareListView.getListView() != null) {
			((PullToRefreshListView) mShareListView.getListView())
					.onRefreshComplete();
		}
		mCurPage = 0;
		mShareListView.resetListView();
		requestShareList();
	}

	@Override
	public void refreshView() {
		// Any refresh from the base class reloads the shop, which also restarts the share list.
		connect();
	}

	@Override
	public void exec() {
		// Reopens the photo dialog; it relies on mUgcHelper set by the photo button, which is also
		// where this activity registers itself with UgcHelper.
		mUgcHelper.showUgcDialog();
	}
}
