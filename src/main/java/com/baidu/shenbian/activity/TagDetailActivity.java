/*
 * Shows one tag's detail page: a header with the tag's name, description and shop and commodity
 * counts, then one list holding the tag's pictures followed by the shares posted under the tag.
 * Every network reply comes back through the single mModelCallBack, which tells replies apart by
 * the action type. Picture pages come from connect; once a page reports no more pictures,
 * connectShares starts the share pages in the same list. Later pages are asked for by
 * PictureListView.requestListData, which picks pictures while mHasMore holds and shares after
 * that. Collect and praise keep the model being acted on in a field, show mMyDialog, and update
 * that model's counts when the reply succeeds.
 */
package com.baidu.shenbian.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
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
import com.baidu.shenbian.actioncontroller.action.CollectAction;
import com.baidu.shenbian.actioncontroller.action.PraiseAction;
import com.baidu.shenbian.actioncontroller.action.TagAction;
import com.baidu.shenbian.actioncontroller.action.TagSharesAction;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.NetErrorModel;
import com.baidu.shenbian.model.bundle.TagSharesBundleModel;
import com.baidu.shenbian.model.model.ShareModel;
import com.baidu.shenbian.model.model.TagModel;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.util.ImageViewLoader;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.BaseListView;
import com.baidu.shenbian.view.PullToRefreshListView;
import com.baidu.shenbian.view.TitleButtonView;

/**
 * 词条详情：一个词条的介绍（店数、商品数）和它收录的图片，每张图片可收藏商品、看评论、分享；
 * 图片取完后列表接着显示词条下的分享，每条可赞、看评论。
 * 入口传入 "tagId"，可带 "name"、"desc"（先显示，图片返回后以服务器的为准）。
 */
public class TagDetailActivity extends BaseActivity {
	/**
	 * 词条id的参数名：本页的 extra，也是图片评论页（NewPictureCommentsActivity）带给服务器的参数
	 */
	public static final String TAG_ID_FIELD = "tagId";

	/**
	 * Required: initIntentData finishes the page when it is empty, and initLayout checks it again
	 * before loading.
	 */
	private String mTagId;
	private String mTagName;
	private String mTagDesc;
	/**
	 * Picture page index sent as the start index. Value 0 marks the first page, which refills the
	 * header and turns errors into a full-page error view. It only advances on a successful page.
	 */
	private int mCurPage = 0;
	/**
	 * Set from each picture page. While true, list paging loads more pictures; once false, paging
	 * moves on to shares.
	 */
	private boolean mHasMore;
	/**
	 * 词条下的分享的页码和是否还有下一页
	 */
	private int mSharesPage = 0;
	private boolean mSharesHasMore;

	private LinearLayout mMainLayout;
	private NormalLoadingView mNormalLoadingView;
	private TextView mTitleTextView;
	private View mHeaderView;
	private PictureListView mPictureListView;
	private ProgressDialog mMyDialog;

	/**
	 * 正在收藏/取消收藏的图片
	 */
	private TagModel.PictureModel mCollectPicture;

	/**
	 * 正在赞的分享
	 */
	private ShareModel mPraiseShare;

	/**
	 * One callback serves TagAction, CollectAction, TagSharesAction and PraiseAction, told apart
	 * by the type of requestAdapter.
	 */
	private ModelCallBack mModelCallBack = new ModelCallBack() {

		@Override
		public void setModel(BaseModel baseModel, ModelCallBackStatus modelCallBackStatus,
				RequestAdapter requestAdapter) {
			if (requestAdapter instanceof TagAction) {
				// The pull-to-refresh spinner stops on every picture reply, whether it succeeded
				// or failed.
				if (mPictureListView.getListView() != null) {
					((PullToRefreshListView) mPictureListView.getListView()).onRefreshComplete();
				}
				if (baseModel instanceof NetErrorModel) {
					// 首页出错整页提示，翻页出错只在列表底部提示
					if (mCurPage == 0) {
						mNormalLoadingView.showNetErrView();
					} else {
						Util.showToast(TagDetailActivity.this, getString(R.string.net_err));
						mNormalLoadingView.showMainView();
						mPictureListView.updateListView(null, BaseListView.DataStatus.STATE_ERROR);
					}
				} else if (baseModel.isRightModel()) {
					TagModel tagModel = (TagModel) baseModel;
					mNormalLoadingView.showMainView();
					// Example: the first page arrives with hasMore false. The header is filled,
					// mCurPage goes from 0 to 1, and share page 0 is requested at once, so the
					// shares follow the pictures without waiting for a scroll.
					if (mCurPage == 0) {
						fillHeader(tagModel);
					}
					mHasMore = tagModel.hasMore;
					mPictureListView.updateListView(tagModel.list, BaseListView.DataStatus.STATE_OK);
					mCurPage++;
					if (!mHasMore) {
						connectShares();
					}
				} else if (mCurPage == 0) {
					mNormalLoadingView.showLoadingErrView();
				} else {
					mNormalLoadingView.showMainView();
					mPictureListView.updateListView(null, BaseListView.DataStatus.STATE_ERROR);
				}
			} else if (requestAdapter instanceof CollectAction) {
				// The dialog is hidden before the result is checked, so it closes on failure too.
				mMyDialog.hide();
				if (baseModel.isRightModel()) {
					// The count moves against the old state, then the flag flips. Example:
					// collectCount 5, not collected, gives 6 and marks it collected; pressing
					// again gives 5 and clears the mark.
					if (mCollectPicture.commodityModel.isCommodityCollect) {
						mCollectPicture.collectCount--;
					} else {
						mCollectPicture.collectCount++;
					}
					mCollectPicture.commodityModel.isCommodityCollect = !mCollectPicture.commodityModel.isCommodityCollect;
					// The row is redrawn from the changed model; no new request is made.
					mPictureListView.notifyDataSetChanged();
				} else {
					Util.showErroMsg(TagDetailActivity.this, baseModel);
				}
			} else if (requestAdapter instanceof TagSharesAction) {
				// 分享接在图片后面，出错只在列表底部提示
				if (baseModel.isRightModel()) {
					// Shares are appended after the pictures in the same list. mSharesPage only
					// advances on success, so a retry asks for the same page again.
					TagSharesBundleModel sharesModel = (TagSharesBundleModel) baseModel;
					mSharesHasMore = sharesModel.hasMore;
					mPictureListView.updateListView(sharesModel.list, BaseListView.DataStatus.STATE_OK);
					mSharesPage++;
				} else {
					mPictureListView.updateListView(null, BaseListView.DataStatus.STATE_ERROR);
				}
			} else if (requestAdapter instanceof PraiseAction) {
				mMyDialog.hide();
				if (baseModel.isRightModel()) {
					// Once hasPraise is true, setShareItem shows the already-praised text and
					// removes the click listener.
					mPraiseShare.praiseNum++;
					mPraiseShare.hasPraise = true;
					mPictureListView.notifyDataSetChanged();
				} else {
					Util.showToast(TagDetailActivity.this, R.string.zan_err);
				}
			}
		}
	};

	@Override
	public void initIntentData() {
		mTagId = getIntent().getStringExtra(TAG_ID_FIELD);
		mTagName = getIntent().getStringExtra("name");
		mTagDesc = getIntent().getStringExtra("desc");
		// finish() does not stop initLayout from running, which is why initLayout checks the id
		// again.
		if (Util.isEmpty(mTagId)) {
			Util.showToast(this, R.string.parameter_error);
			finish();
		}
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.normal_layout);
		mNormalLoadingView = new NormalLoadingView(this);
		mMainLayout = (LinearLayout) findViewById(R.id.main);
		// This dialog is shared by collect and praise. It is hidden in the callback and dismissed
		// in onStop.
		mMyDialog = new ProgressDialog(this);
		mMyDialog.setTitle(R.string.processing_now);
		mMyDialog.setMessage(getString(R.string.processing));
		// initTitle must run before fillHeaderText, which writes into mTitleTextView.
		initTitle();
		// The header is inflated before PictureListView is built, because the list takes it as its
		// header view.
		mHeaderView = getLayoutInflater().inflate(R.layout.tag_detail_header_view_layout, null);
		// The intent's name and description show until the first picture page brings the server's
		// values.
		fillHeaderText(mTagName, mTagDesc);
		mPictureListView = new PictureListView(this, mMainLayout, mHeaderView);
		if (!Util.isEmpty(mTagId)) {
			refreshView();
		}
	}

	private void initTitle() {
		mTitleTextView = (TextView) findViewById(R.id.base_title_tv);
		TitleButtonView leftBtn = (TitleButtonView) findViewById(R.id.leftTBV);
		leftBtn.setText(R.string.back);
		leftBtn.setBackgroundResource(R.drawable.back_btn_background);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		TitleButtonView rightBtn = (TitleButtonView) findViewById(R.id.rightTBV);
		rightBtn.setVisibility(View.INVISIBLE);
	}

	/**
	 * 标题和头部的名称、介绍；名称为空时用默认标题
	 */
	private void fillHeaderText(String name, String desc) {
		// An empty name gives the default title and hides the name line in the header; an empty
		// description hides its line too.
		if (Util.isEmpty(name)) {
			mTitleTextView.setText(R.string.tag_detail_default_title);
		} else {
			mTitleTextView.setText(name);
		}
		TextView nameTextView = (TextView) mHeaderView.findViewById(R.id.tag_name_textview);
		nameTextView.setText(name);
		nameTextView.setVisibility(Util.isEmpty(name) ? View.GONE : View.VISIBLE);
		TextView descTextView = (TextView) mHeaderView.findViewById(R.id.tag_introduce_detail);
		descTextView.setText(desc);
		descTextView.setVisibility(Util.isEmpty(desc) ? View.GONE : View.VISIBLE);
	}

	/**
	 * The server's name and description replace the intent's only when they are non-empty, so
	 * blank server fields keep what the intent passed.
	 */
	private void fillHeader(TagModel tagModel) {
		if (!Util.isEmpty(tagModel.name)) {
			mTagName = tagModel.name;
		}
		if (!Util.isEmpty(tagModel.desc)) {
			mTagDesc = tagModel.desc;
		}
		fillHeaderText(mTagName, mTagDesc);
		TextView countTextView = (TextView) mHeaderView.findViewById(R.id.tag_detail_textview);
		// Shop count and commodity count, each put into its own string resource and joined by two
		// spaces.
		countTextView.setText(getString(R.string.tag_detail_shop_count, tagModel.shopCount + "") + "  "
				+ getString(R.string.tag_detail_commodity_count, tagModel.total + ""));
		countTextView.setVisibility(View.VISIBLE);
	}

	@Override
	public void refreshView() {
		// Both picture and share paging restart at page 0. mSharesHasMore is cleared so the list
		// asks for no shares until the picture pages run out. mHasMore is instead overwritten by
		// the first page's reply.
		mCurPage = 0;
		mSharesPage = 0;
		mSharesHasMore = false;
		mPictureListView.resetListView();
		mNormalLoadingView.showLoadingView();
		connect();
	}

	@Override
	public void connect() {
		// Picture pages of 10 go with the tag id under the same parameter name used for this
		// page's extra.
		TagAction action = (TagAction) ActionFactory.getAction(ActionMapList.OPEN_API_TAG[0]);
		action.addGetParams(TAG_ID_FIELD, mTagId);
		// startIndex 是页码，每页10张
		action.setStartIndex(mCurPage);
		action.setMaxResults(10);
		action.addModelCallBack(mModelCallBack);
		ActionController.asyncConnect(action);
	}

	/**
	 * 词条下的分享，每页10条；第一页在图片取完后请求，以后的页由列表翻页请求
	 */
	private void connectShares() {
		// Unlike connect, the tag id is passed by setter instead of as a GET parameter.
		TagSharesAction action = (TagSharesAction) ActionFactory.getAction(ActionMapList.OPEN_API_TAG_SHARES[0]);
		action.setTagId(mTagId);
		action.setStartIndex(mSharesPage);
		action.setMaxResults(10);
		action.addModelCallBack(mModelCallBack);
		ActionController.asyncConnect(action);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismissed when the page stops so that a collect or praise still in flight does not leave
		// it showing.
		mMyDialog.dismiss();
	}

	/**
	 * 收藏或取消收藏图片所标的商品，需要登录
	 */
	private void collectCommodity(TagModel.PictureModel pictureModel) {
		// The tap is recorded before the login check, so taps from users who are not logged in are
		// counted too.
		App.USER_BEHAVIOR.tagClickCollect();
		if (!PassportHelper.getPassportHelper().isLogin()) {
			Util.showToast(this, R.string.nologin);
			return;
		}
		mCollectPicture = pictureModel;
		CollectAction action = (CollectAction) ActionFactory.getAction(ActionMapList.OPEM_API_COLLECT[0]);
		// One action both adds and removes, chosen by the current flag; the callback then flips
		// the flag to match.
		if (pictureModel.commodityModel.isCommodityCollect) {
			action.setDeleteCommodity();
		} else {
			action.setCollectCommodity();
		}
		action.setBduss(PassportHelper.getBduss());
		action.setCommodityId(pictureModel.commodityModel.id);
		action.setShopId(pictureModel.shopId);
		action.addModelCallBack(mModelCallBack);
		ActionController.asyncConnect(action);
		mMyDialog.show();
	}

	private void gotoComments(TagModel.PictureModel pictureModel) {
		Intent intent = new Intent();
		intent.setClass(this, NewPictureCommentsActivity.class);
		// The picture id goes under "p_fcrid", together with the tag id.
		intent.putExtra("p_fcrid", pictureModel.id);
		intent.putExtra(TAG_ID_FIELD, mTagId);
		startActivity(intent);
	}

	private void share(TagModel.PictureModel pictureModel) {
		App.USER_BEHAVIOR.tagClickShare();
		// A missing shop or commodity model passes a null name on to Util.share.
		String shopName = pictureModel.shopModel == null ? null : pictureModel.shopModel.name;
		String commodityName = pictureModel.commodityModel == null ? null : pictureModel.commodityModel.name;
		Util.share(this, shopName, commodityName, pictureModel.detail, pictureModel.url, ShareModel.COMMODITY);
	}

	/**
	 * 赞一条分享，需要登录
	 */
	private void praiseShare(ShareModel shareModel) {
		if (!PassportHelper.getPassportHelper().isLogin()) {
			Util.showToast(this, R.string.nologin);
			return;
		}
		mPraiseShare = shareModel;
		PraiseAction action = (PraiseAction) ActionFactory.getAction(ActionMapList.OPEN_API_PRAISE[0]);
		// The share id is sent with the share praise type.
		action.setPraiseId(shareModel.id, PraiseAction.PRAISE_TYPE_SHARE);
		action.addModelCallBack(mModelCallBack);
		ActionController.asyncConnect(action);
		mMyDialog.show();
	}

	/**
	 * 分享详情，带着评论；点评论时打开输入框
	 */
	private void gotoShareDetail(ShareModel shareModel, boolean openKeyBoard) {
		Intent intent = new Intent();
		intent.setClass(this, ShareDetailActivity.class);
		intent.putExtra("shareId", shareModel.id);
		if (openKeyBoard) {
			// The share detail page reads the key "openKeyBoad" with the value "open" to open its
			// input box.
			intent.putExtra("openKeyBoad", "open");
		}
		startActivity(intent);
	}

	private class PictureListView extends BaseListView {

		public PictureListView(Context context, ViewGroup parent, View headerView) {
			super(context, parent, headerView);
		}

		@Override
		protected void onNewItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Rows hold both ShareModel and PictureModel. A tapped share opens its detail without
			// the keyboard.
			BaseModel model = getModelByIndex(position);
			if (model instanceof ShareModel) {
				gotoShareDetail((ShareModel) model, false);
				return;
			}
			TagModel.PictureModel pictureModel = (TagModel.PictureModel) model;
			// A picture opens its shop only when it has a shop id; a null model is ignored.
			if (pictureModel != null && !Util.isEmpty(pictureModel.shopId)) {
				Intent intent = new Intent();
				intent.putExtra("shopId", pictureModel.shopId);
				intent.setClass(TagDetailActivity.this, ShopInfoActivity.class);
				startActivity(intent);
			}
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Returns false, so a long press is not consumed.
			return false;
		}

		@Override
		protected AbsListView createListView() {
			PullToRefreshListView listView = (PullToRefreshListView) LayoutInflater.from(mContext).inflate(
					R.layout.list_view_layout, null);
			listView.setFastScrollEnabled(true);
			// Pulling down restarts from page 0 through refreshView, clearing both pictures and
			// shares.
			listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				public void onRefresh() {
					TagDetailActivity.this.refreshView();
				}
			});
			return listView;
		}

		@Override
		protected View createListItem(int position) {
			// 图片行和分享行的布局不同，行复用时由 setListItem 换成该行所需的布局
			return new FrameLayout(mContext);
		}

		@Override
		protected void setListItem(View view, int position) {
			BaseModel model = getModelByIndex(position);
			Integer layout = model instanceof ShareModel ? R.layout.tag_detail_share_item_layout
					: R.layout.tag_detail_item_layout;
			FrameLayout row = (FrameLayout) view;
			// The row's tag holds the layout id inflated into it. Example: a row that showed a
			// picture is reused for a share; the ids differ, so the old child is removed, the
			// share layout is inflated and the tag updated. Same-type reuse skips inflating.
			if (!layout.equals(row.getTag())) {
				row.removeAllViews();
				row.addView(LayoutInflater.from(mContext).inflate(layout, row, false));
				row.setTag(layout);
			}
			if (model instanceof ShareModel) {
				setShareItem(row, (ShareModel) model);
			} else {
				setPictureItem(row, (TagModel.PictureModel) model);
			}
		}

		/**
		 * 分享行：和关注的人的分享一样显示头像、图片、内容，下面是赞和评论
		 */
		private void setShareItem(View view, final ShareModel shareModel) {
			// Fills the shared share layout inside the reusable part of the row, as the feed of
			// followed users does.
			Util.fillShareLayout(TagDetailActivity.this, view.findViewById(R.id.reusable), shareModel, true, true, true,
					false);
			TextView praiseTextView = (TextView) view.findViewById(R.id.favor);
			// The listener is set or cleared on every bind, so a reused row never keeps the
			// previous share's praise action.
			if (shareModel.hasPraise) {
				praiseTextView.setText(R.string.yi_zan);
				praiseTextView.setOnClickListener(null);
			} else {
				praiseTextView.setText(getString(R.string.prai_with_k, shareModel.praiseNum + ""));
				praiseTextView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						praiseShare(shareModel);
					}
				});
			}
			// The comment button opens the share detail with the input box open.
			TextView commentTextView = (TextView) view.findViewById(R.id.comment);
			commentTextView.setText(getString(R.string.comment_with_k, shareModel.commentCount + ""));
			commentTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					gotoShareDetail(shareModel, true);
				}
			});
		}

		private void setPictureItem(View view, final TagModel.PictureModel pictureModel) {

			ImageView pictureImageView = (ImageView) view.findViewById(R.id.commodity_image);
			// The default image is set first so a reused row does not show the previous picture
			// while the download runs.
			pictureImageView.setImageResource(R.drawable.default_big_picture);
			if (!Util.isEmpty(pictureModel.url)) {
				ImageViewLoader.getInstance().download(pictureModel.url, pictureImageView);
			}

			RelativeLayout headLayout = (RelativeLayout) view.findViewById(R.id.user_header_layout);
			TextView userNameTextView = (TextView) view.findViewById(R.id.user_name);
			// With no user, the header is hidden and the name cleared, so a reused row shows no
			// stale user.
			if (pictureModel.userModel != null) {
				headLayout.setVisibility(View.VISIBLE);
				Util.fillUserHead(pictureModel.userModel, headLayout, false);
				userNameTextView.setText(pictureModel.userModel.nickName);
			} else {
				headLayout.setVisibility(View.GONE);
				userNameTextView.setText("");
			}
			((TextView) view.findViewById(R.id.time)).setText(pictureModel.showTime);

			TextView shopNameTextView = (TextView) view.findViewById(R.id.shop_name_textview);
			shopNameTextView.setText(pictureModel.shopModel == null ? "" : pictureModel.shopModel.name);
			TextView commodityNameTextView = (TextView) view.findViewById(R.id.commodity_name_textview);
			commodityNameTextView.setText(pictureModel.commodityModel == null ? "" : pictureModel.commodityModel.name);
			TextView detailTextView = (TextView) view.findViewById(R.id.user_comment);
			detailTextView.setText(pictureModel.detail);
			detailTextView.setVisibility(Util.isEmpty(pictureModel.detail) ? View.GONE : View.VISIBLE);

			// 收藏：只有标了商品的图片才能收藏
			TextView favorTextView = (TextView) view.findViewById(R.id.tag_detail_favor);
			if (pictureModel.commodityModel != null && !Util.isEmpty(pictureModel.commodityModel.id)) {
				favorTextView.setVisibility(View.VISIBLE);
				// The text depends on the collect state and shows collectCount in either case.
				favorTextView.setText(getString(pictureModel.commodityModel.isCommodityCollect
						? R.string.tag_detail_has_favor : R.string.tag_detail_favor, pictureModel.collectCount + ""));
				favorTextView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						collectCommodity(pictureModel);
					}
				});
			} else {
				favorTextView.setVisibility(View.GONE);
			}

			TextView commentTextView = (TextView) view.findViewById(R.id.tag_detail_comment);
			commentTextView.setText(getString(R.string.tag_detail_comment, pictureModel.commentCount + ""));
			commentTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					gotoComments(pictureModel);
				}
			});

			TextView shareTextView = (TextView) view.findViewById(R.id.tag_detail_share);
			shareTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					share(pictureModel);
				}
			});
		}

		@Override
		protected BaseAction requestListData(RequestType requestType) {
			// 翻页和重试，图片取完后是分享；首次加载由 refreshView 发起
			if (mHasMore) {
				connect();
			} else {
				connectShares();
			}
			// The requests are started directly through ActionController above, so no action is
			// returned.
			return null;
		}

		@Override
		protected boolean checkHasMoreData() {
			// There is more while either pictures or shares remain. After the last picture page
			// this depends on the share replies, since mSharesHasMore stays false until a share
			// page arrives.
			return mHasMore || mSharesHasMore;
		}

		@Override
		protected void onDataError() {
		}
	}
}
