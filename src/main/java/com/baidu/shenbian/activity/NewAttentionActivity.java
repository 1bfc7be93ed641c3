/*
 * Shows the signed-in user's attention feed as a pull-to-refresh list of share and comment items,
 * and lets the user praise shares and collect or uncollect commodities from it. initLayout either
 * shows a login prompt or builds the list, and the list's data requests go through connect, which
 * sends an AttentionAction. One ModelCallBack, mCallBack, receives both feed pages and collect
 * results. It uses mServerTag as a paging cursor, where 0 means the first page, and mHasMore to
 * tell the list whether to ask for more. Collect and praise requests show the shared mMyDialog
 * until their callback hides it.
 */
package com.baidu.shenbian.activity;

import android.app.ProgressDialog;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.action.ActionMapList;
import com.baidu.shenbian.actioncontroller.action.AttentionAction;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.actioncontroller.action.CollectAction;
import com.baidu.shenbian.actioncontroller.action.PraiseAction;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.NetErrorModel;
import com.baidu.shenbian.model.bundle.IFeedsBundleModel;
import com.baidu.shenbian.model.model.CommentModel;
import com.baidu.shenbian.model.model.FeedModel;
import com.baidu.shenbian.model.model.ShareModel;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.AnimationButtonView;
import com.baidu.shenbian.view.BaseListView;
import com.baidu.shenbian.view.PullToRefreshListView;

import java.util.Timer;
import java.util.TimerTask;

public class NewAttentionActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Created only in initLayout's logged-in branch, so it stays null while the login prompt is
	 * shown.
	 */
	private MyListView mListView;

	private LinearLayout mMainLayout;

	private RelativeLayout mNotLoginLayout;

	private Button mLoginButton;

	private AnimationButtonView mAnimationButton;
	
	/**
	 * Public item-kind constants that the list binding here does not read; binding picks a branch
	 * from which FeedModel field is non-null.
	 */
	public static final int SHARE = 1, COMMENT = 2, BE_INCLUDED = 3;
	
	/**
	 * Passed to the passport login page when the login button is tapped.
	 */
	public static final int REQUEST_CODE_ATTENTION_PAGE = 100;

	/**
	 * 服务器返回的是否还有数据的标志
	 */
	private boolean mHasMore;

	private NormalLoadingView mNormalLoadingView;
	
	/**
	 * 服务器标志
	 */
	private int mServerTag = 0;
	
	/**
	 * One progress dialog shared by collect and praise requests; shown after a request is
	 * dispatched and hidden in that request's callback.
	 */
	private ProgressDialog mMyDialog;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Records entry to this screen, then builds the progress dialog on the parent activity's
		// context instead of this one.
		super.onCreate(savedInstanceState);
		
		App.USER_BEHAVIOR.add("attention_into");
		
		mMyDialog = new ProgressDialog(this.getParent());
		mMyDialog.setTitle(R.string.processing_now);
		mMyDialog.setMessage(getString(R.string.processing));

	}
	

	private class MyListView extends BaseListView {

		/**
		 * Paging, item recycling and click plumbing come from BaseListView; this subclass supplies
		 * views, per-item binding and the data request.
		 */
		public MyListView(Context context, ViewGroup viewGroup) {
			super(context, viewGroup);
		}

		@Override
		protected void onNewItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		}

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			return false;
		}

		@Override
		protected AbsListView createListView() {

			// The inflated layout must be a PullToRefreshListView, because refreshView later casts
			// getListView() back to that type.
			PullToRefreshListView listView = (PullToRefreshListView) LayoutInflater.from(mContext).inflate(
					R.layout.list_view_layout, null);
			listView.setDivider(null);
			listView.setFastScrollEnabled(true);
			listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				public void onRefresh() {
					// A pull gesture runs the full refreshView path: login check, list reset,
					// cursor reset and a new first-page request.
					NewAttentionActivity.this.refreshView();
				}

			});
			return listView;
		}

		@Override
		protected View createListItem(int index) {
			// Every row uses the same layout; setListItem shows or hides parts of it per item
			// kind.
			View myLayout = LayoutInflater.from(mContext)
					.inflate(R.layout.multiplexing_layout, null);
			return myLayout;
		}

		@Override
		protected void setListItem(View view, int index) {
			// Rows are recycled, so each branch sets the visibility of the views it uses and
			// re-attaches listeners. Each listener reads its model from a view tag set here, so it
			// acts on the item currently bound to that row.
			final FeedModel feedModel = (FeedModel) this.getModelByIndex(index);
			if (feedModel != null) {
				RelativeLayout headLayout  = (RelativeLayout) view.findViewById(R.id.user_icon);
				final ImageView headIconImageView	= (ImageView) view.findViewById(R.id.head_icon_big_imageview);
				headIconImageView.setFocusable(false);
				final TextView userNameTextView			= (TextView) view.findViewById(R.id.username);
				final TextView formatTextView = (TextView) view.findViewById(R.id.here);
				final TextView shopNameTextView	= (TextView) view.findViewById(R.id.shopname);
				final TextView addressTextView			= (TextView) view.findViewById(R.id.address);
				TextView sheroTextView					= (TextView) view.findViewById(R.id.shero);
				TextView sheroMarkTextView				= (TextView) view.findViewById(R.id.sheroname);
				TextView timeTextView					= (TextView) view.findViewById(R.id.time);
				AnimationButtonView mAnimationButtonView = (AnimationButtonView) view.findViewById(R.id.collect_layout);
				// Fresh top and bottom layouts are inflated on every bind, and removeAllViews runs
				// first so a recycled collect button does not pile up children from earlier binds.
				LinearLayout mAnimationButtonBottomLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.animation_button_bottom_layout, null);
				LinearLayout mAnimationButtonTopLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.animation_button_top_layout, null);
				mAnimationButtonView.removeAllViews();
				mAnimationButtonView.setTopLayout(mAnimationButtonTopLayout);
				mAnimationButtonView.setBottomLayout(mAnimationButtonBottomLayout);
				mAnimationButtonView.setAnimationDuarTime(1000);
				final TextView commentTextView	= (TextView) view.findViewById(R.id.comment);
				final TextView favorTextView	= (TextView) view.findViewById(R.id.favor);
				final View reusableView = view.findViewById(R.id.reusable);
				
				// Share item. When the share has a tag model the header reads as user plus an
				// included phrase plus tag name; otherwise it reads as user, a location word, then
				// shop and address.
				if (feedModel.shareModel != null) {
					
					view.findViewById(R.id.recom_item_layout).setVisibility(View.GONE);
					final ShareModel sharemodel = feedModel.shareModel;
					reusableView.setTag(sharemodel);
					reusableView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ShareModel shareModel = (ShareModel) reusableView.getTag();
							Intent intent = new Intent();
							intent.setClass(NewAttentionActivity.this, ShareDetailActivity.class);
							intent.putExtra("shareId", shareModel.id);
							startActivity(intent);
						}
					});
					
					// Included-in-tag layout: shop and address are hidden and the tag name shown
					// in the shero view is clickable.
					if (sharemodel.shareTagModel != null) {
						userNameTextView.setVisibility(View.VISIBLE);
						formatTextView.setVisibility(View.VISIBLE);
						shopNameTextView.setVisibility(View.GONE);
						sheroMarkTextView.setVisibility(View.VISIBLE);
						sheroTextView.setVisibility(View.VISIBLE);
						addressTextView.setVisibility(View.GONE);
						if (sharemodel.userModel != null && !Util.isEmpty(sharemodel.userModel.nickName)) {
								userNameTextView.setText(sharemodel.userModel.nickName);
						} else {
								// The nickname is cleared here so a recycled row does not keep the
								// previous item's name.
								userNameTextView.setText("");
						}
						formatTextView.setText(getResources().getString(R.string.user_share_be_included));
						if (sharemodel.shareTagModel != null && !Util.isEmpty(sharemodel.shareTagModel.id)) {
							sheroTextView.setText(sharemodel.shareTagModel.name);
							sheroTextView.setTag(sharemodel.shareTagModel.id);
							sheroTextView.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// The tag name is logged with the click; navigation only
									// happens when the id tagged on the view is non-empty.
									App.USER_BEHAVIOR.add("attention_click_tag?name=" + sharemodel.shareTagModel.name);
									String id = (String) sheroTextView.getTag();
									if (!Util.isEmpty(id)) {
										Intent i = new Intent();
										i.putExtra("tagId", id);
										i.setClass(NewAttentionActivity.this, TagDetailActivity.class);
										startActivity(i);
									}
								}
							});
						}
					}else {
						if (sharemodel.userModel != null && !Util.isEmpty(sharemodel.userModel.nickName)) {
							userNameTextView.setText(sharemodel.userModel.nickName);
						}
						if (sharemodel.shopModel != null && !Util.isEmpty(sharemodel.shopModel.name)) {
							// The location word and shop name are only set when the shop has a
							// name; an empty name leaves these views as they were.
							formatTextView.setText(getResources().getString(R.string.zai));
							shopNameTextView.setText(sharemodel.shopModel.name);
						}
						if (sharemodel.shopModel != null && !Util.isEmpty(sharemodel.shopModel.address)) {
							addressTextView.setText(sharemodel.shopModel.address);
						}
						userNameTextView.setVisibility(View.VISIBLE);
						formatTextView.setVisibility(View.VISIBLE);
						shopNameTextView.setVisibility(View.VISIBLE);
						sheroTextView.setVisibility(View.GONE);
						sheroMarkTextView.setVisibility(View.GONE);
						addressTextView.setVisibility(View.VISIBLE);
					}
					favorTextView.setVisibility(View.VISIBLE);
					// Already-praised shares show the praised text with clicks off. Otherwise the
					// praise count is shown and a click sends type 1001, which setPraise treats as
					// a share.
					if (feedModel.shareModel.hasPraise) {
						favorTextView.setText(R.string.yi_zan);
						favorTextView.setClickable(false);
					} else {
						favorTextView.setText(String.format(getResources().getString(R.string.prai_with_k), sharemodel.praiseNum));
						favorTextView.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								App.USER_BEHAVIOR.add("attention_click_praise");
								setPraise(feedModel.shareModel.id, 1001, favorTextView, feedModel);
							}
						});
					}

					commentTextView.setTag(sharemodel);
					// Opens the share detail with the "openKeyBoad" extra set to "open", unlike
					// the plain row click at the reusable view, which only passes the share id.
					commentTextView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							ShareModel shareModel = (ShareModel) commentTextView.getTag();
							if (shareModel != null) {
								App.USER_BEHAVIOR.add("attention_click_reply");
								Intent intent = new Intent();
								intent.putExtra("shareId", shareModel.id);
								intent.putExtra("openKeyBoad", "open");
								intent.setClass(NewAttentionActivity.this, ShareDetailActivity.class);
								startActivity(intent);
							}
						}
					});

					// 设置头像

					if (sharemodel.userModel != null) {
						Util.fillUserHead(sharemodel.userModel, headLayout, true);
					}
					// 设置评论、赞个数状态
					timeTextView.setText(Util.getStringTime("" + sharemodel.createTime));

					commentTextView.setVisibility(View.VISIBLE);

					commentTextView.setText(String.format(getResources().getString(R.string.comment_with_k), sharemodel.commentCount));

					headIconImageView.setTag(sharemodel);
					headIconImageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ShareModel shareModel = (ShareModel) headIconImageView.getTag();
							if (shareModel != null && shareModel.userModel != null && !Util.isEmpty(shareModel.userModel.id)) {
								Intent intent = new Intent();
								intent.setClass(NewAttentionActivity.this, PersonCenterActivity.class);
								intent.putExtra("flag", "0");
								intent.putExtra("user_id", shareModel.userModel.id);
								startActivity(intent);
							}
						}
					});
					
					userNameTextView.setTag(sharemodel);
					userNameTextView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ShareModel shareModel = (ShareModel) userNameTextView.getTag();
							if (shareModel != null && shareModel.userModel != null && !Util.isEmpty(shareModel.userModel.id)) {
								Intent intent = new Intent();
								intent.setClass(NewAttentionActivity.this, PersonCenterActivity.class);
								intent.putExtra("flag", "0");
								intent.putExtra("user_id", shareModel.userModel.id);
								startActivity(intent);
							}
						}
					});
					
					shopNameTextView.setTag(sharemodel);
					shopNameTextView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ShareModel shareModel = (ShareModel) shopNameTextView.getTag();
							if (shareModel != null && shareModel.shopModel != null && !Util.isEmpty(shareModel.shopModel.id)) {
								Intent intent = new Intent();
								intent.setClass(NewAttentionActivity.this, ShopInfoActivity.class);
								intent.putExtra("shopId", shareModel.shopModel.id);
								startActivity(intent);
							}
						}
					});
					// The collect button only appears for commodity shares that carry a commodity
					// model; its initial state mirrors isCommodityCollect.
					if (sharemodel.classId == ShareModel.COMMODITY && sharemodel.commodityModel != null) {
						
						mAnimationButtonView.setVisibility(View.VISIBLE);
						mAnimationButtonView.setShowState(sharemodel.commodityModel.isCommodityCollect);
						// A listener per row keeps that row's share model and button, so a click
						// collects or uncollects the right commodity.
						ButtomOnclickListener mButtomOnclickListener = new ButtomOnclickListener(sharemodel , mAnimationButtonView);
						mAnimationButtonView.setOnClickListener(mButtomOnclickListener);

					} else {
						mAnimationButtonView.setVisibility(View.GONE);
					}
					// Fills the reusable content area with the share; this view also holds the row
					// click listener set above.
					Util.fillShareLayout(NewAttentionActivity.this, view.findViewById(R.id.reusable), feedModel.shareModel, false, false,
							true, false);
					
					view.findViewById(R.id.recom_item_layout).setVisibility(View.GONE);
				}  else if (feedModel.commentModel != null) {
					final CommentModel commentmodel = feedModel.commentModel;
					favorTextView.setVisibility(View.GONE);
					
					// Unlike the share branch, the avatar is only filled when the user has a
					// non-empty head URL.
					if (commentmodel.userModel != null && !Util.isEmpty(commentmodel.userModel.headUrl)) {
						Util.fillUserHead(commentmodel.userModel, headLayout, true);
					}
					timeTextView.setText(Util.getStringTime("" + commentmodel.createTime));
					commentTextView.setVisibility(View.GONE);
					headIconImageView.setTag(commentmodel);
					headIconImageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							CommentModel commentModel = (CommentModel) headIconImageView.getTag();
							if (commentModel != null && commentModel.userModel != null && !Util.isEmpty(commentModel.userModel.id)) {
								Intent intent = new Intent();
								intent.setClass(NewAttentionActivity.this, PersonCenterActivity.class);
								intent.putExtra("flag", "0");
								intent.putExtra("user_id", commentModel.userModel.id);
								startActivity(intent);
							}
						}
					});
					
					userNameTextView.setTag(commentmodel);
					userNameTextView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							CommentModel commentModel = (CommentModel) userNameTextView.getTag();
							if (commentModel != null && commentModel.userModel != null && !Util.isEmpty(commentModel.userModel.id)) {
								Intent intent = new Intent();
								intent.setClass(NewAttentionActivity.this, PersonCenterActivity.class);
								intent.putExtra("flag", "0");
								intent.putExtra("user_id", commentModel.userModel.id);
								startActivity(intent);
							}
						}
					});
					
					shopNameTextView.setTag(commentmodel);
					shopNameTextView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							CommentModel commentModel = (CommentModel) shopNameTextView.getTag();
							if (commentModel != null && commentModel.shopModel != null && !Util.isEmpty(commentModel.shopModel.id)) {
								Intent intent = new Intent();
								intent.setClass(NewAttentionActivity.this, ShopInfoActivity.class);
								intent.putExtra("shopId", commentModel.shopModel.id);
								startActivity(intent);
							}
						}
					});
					
					mAnimationButtonView.setVisibility(View.GONE);
					if(commentmodel != null && commentmodel.shopModel != null && !Util.isEmpty(commentmodel.shopModel.id)){
						TextView recommendTypeTextView = (TextView)view.findViewById(R.id.comment_type_textview);
						ImageView recommendTypeImageView = (ImageView)view.findViewById(R.id.comment_type_imageview);
						view.findViewById(R.id.recom_item_layout).setVisibility(View.VISIBLE);

						// recomType 1, 3 and 5 map to the not-recommended, normal and recommended
						// text, colour and icon.
						switch (commentmodel.recomType) {
							case 1 : 
								recommendTypeTextView.setText(R.string.notrecommend);
								recommendTypeTextView.setTextColor(getResources().getColor(R.color.TextNoRecommentStyle));
								recommendTypeImageView.setImageResource(R.drawable.icon_recommend_3);
								break;
							case 3 : 
								recommendTypeTextView.setText(R.string.normal);
								recommendTypeTextView.setTextColor(getResources().getColor(R.color.TextNormalStyle));
								recommendTypeImageView.setImageResource(R.drawable.icon_recommend_2);
								break;
							case 5 : 
								recommendTypeTextView.setText(R.string.recommend);
								recommendTypeTextView.setTextColor(getResources().getColor(R.color.TextRecommentStyle) );
								recommendTypeImageView.setImageResource(R.drawable.icon_recommend_1);
								break;
						}
						
					}else{
						view.findViewById(R.id.recom_item_layout).setVisibility(View.GONE);
					}
					Util.fillCommentLayout(NewAttentionActivity.this,view.findViewById(R.id.reusable), commentmodel);
					// Comment rows always show the user and shop views and hide the tag views; the
					// location word and address only show when the shop supplies a name or
					// address.
					userNameTextView.setVisibility(View.VISIBLE);
					shopNameTextView.setVisibility(View.VISIBLE);
					sheroTextView.setVisibility(View.GONE);
					sheroMarkTextView.setVisibility(View.GONE);
					if (commentmodel.userModel != null && !Util.isEmpty(commentmodel.userModel.nickName)) {
						userNameTextView.setText(commentmodel.userModel.nickName);
					}
					if (commentmodel.shopModel != null && !Util.isEmpty(commentmodel.shopModel.name)) {
						formatTextView.setVisibility(View.VISIBLE);
						formatTextView.setText(getResources().getString(R.string.zai));
						shopNameTextView.setText(commentmodel.shopModel.name);
					} else {
						formatTextView.setVisibility(View.GONE);
					}
					if (commentmodel.shopModel != null && !Util.isEmpty(commentmodel.shopModel.address)) {
						addressTextView.setText(commentmodel.shopModel.address);
						sheroTextView.setVisibility(View.GONE);
						addressTextView.setVisibility(View.VISIBLE);
					} else {
						addressTextView.setVisibility(View.GONE);
					}
				} else if (feedModel.sheroModel != null) {

				}
			}
		}

		@Override
		protected BaseAction requestListData(RequestType requestType) {
			// The list's paging goes through connect; it returns null because the result comes
			// back through mCallBack, which calls updateListView.
			NewAttentionActivity.this.connect();
			return null;
		}

		@Override
		protected boolean checkHasMoreData() {
			// Set from the last good feed response's hasMore flag.
			return mHasMore;
		}

		@Override
		protected void onDataError() {
			
		}

	}
		
	

	@Override
	public void initIntentData() {

	}

	/**
	 * 设置界面
	 */
	@Override
	public void initLayout() {
		// The loading view is shown first. Without a login it switches straight to the main view
		// with the login prompt and no list is built. With a login the list is created and
		// initListView starts its first load.
		setContentView(R.layout.new_attention_layout);
		mMainLayout = (LinearLayout) findViewById(R.id.main);
		mNormalLoadingView = new NormalLoadingView(this);
		mNormalLoadingView.showLoadingView();
		mNotLoginLayout = (RelativeLayout)findViewById(R.id.no_login_layout);
		mLoginButton = (Button)findViewById(R.id.login);
		mLoginButton.setOnClickListener(this);
		if(PassportHelper.getPassportHelper().isLogin() == false){
			mNormalLoadingView.showMainView();
			showLoginView();
		}else{
			hideLoginView();
			mListView = new MyListView(this,mMainLayout);
			mListView.initListView(ActionMapList.OPEN_API_IFEED[0]);
		}
	}
	
	private void showLoginView(){
		mNotLoginLayout.setVisibility(View.VISIBLE);
	}
	
	private void hideLoginView(){
		mNotLoginLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// The passport helper opens the login page with REQUEST_CODE_ATTENTION_PAGE as the request
		// code.
		if (v == mLoginButton){
			PassportHelper.getPassportHelper().gotoAttentionLoginPage(this, REQUEST_CODE_ATTENTION_PAGE);
		}
	}

	@Override
	public void refreshView() {
		
		// When not logged in this returns before touching mListView, which stays null until a
		// logged-in initLayout.
		mNormalLoadingView.showLoadingView();
		
		if(PassportHelper.getPassportHelper().isLogin() == false){
			showLoginView();
			mNormalLoadingView.showMainView();
			return;
		}else{
			hideLoginView();
		}
		// Ends the pull-to-refresh indicator before the list is cleared and reloaded.
		if(mListView.getListView() != null){
			((PullToRefreshListView)mListView.getListView()).onRefreshComplete();	
		}
		
		this.mListView.resetListView();
		// Resetting the cursor makes connect ask for the first page, and makes the callback treat
		// empty results and errors as whole-screen states.
		mServerTag = 0;
		connect();
	
	}

	/**
	 * 网络连接
	 */
	@Override
	public void connect() {
		// Asks for at most 10 feed items after mServerTag for the current user, sends BDUSS as a
		// GET and answers through mCallBack. The call is asynchronous and nothing is updated here.
		AttentionAction action = new AttentionAction();
		action.setUserId(App.USER_ID);
		action.setMaxResults("10");
		action.setServerTag(""+mServerTag);
		action.setBduss(PassportHelper.getBduss());
		action.setActionHttpGet();
		action.addModelCallBack(mCallBack);
		ActionController.asyncConnect(action);

	}

	/**
	 * 数据回调
	 */
	private ModelCallBack mCallBack = new ModelCallBack() {
		public void setModel(final BaseModel model, ModelCallBackStatus status, RequestAdapter requestAdapter) {
			if (model instanceof NetErrorModel) {
				// A network failure on the first page replaces the screen with the error view; on
				// later pages it shows a toast and marks the list's load as failed, keeping the
				// rows already loaded.
				if (mServerTag == 0) {
					mNormalLoadingView.showNetErrView();
				} else {
					Toast.makeText(NewAttentionActivity.this, getString(R.string.net_err), Toast.LENGTH_LONG).show();
					BaseListView.DataStatus dataStatus = BaseListView.DataStatus.STATE_ERROR;
					mNormalLoadingView.showMainView();
					mListView.updateListView(null, dataStatus);
				}
			} else if (requestAdapter instanceof AttentionAction) {
				if (model.isRightModel() && model instanceof IFeedsBundleModel) {
					mNormalLoadingView.showMainView();
					IFeedsBundleModel bundleModel = (IFeedsBundleModel) model;
					// A non-empty page is appended. An empty first page shows the no-attention
					// message with the retry button turned off. An empty later page changes
					// nothing on screen, but the flags below are still updated.
					if (bundleModel.list != null && bundleModel.list.size() != 0) {
						mListView.updateListView(bundleModel.list, BaseListView.DataStatus.STATE_OK);
					}else if(mServerTag == 0){
						mNormalLoadingView.showLoadingErrView(getResources().getString(R.string.you_have_no_attention));
						mNormalLoadingView.setButtonClickFalse();
					}
					mHasMore = bundleModel.hasMore;
					// The cursor is only advanced on a good feed response, so after a failure the
					// next load asks for the same page again.
					mServerTag = bundleModel.serverTag;
				}  else {
					mNormalLoadingView.showLoadingErrView();
				}
			} else if(requestAdapter instanceof CollectAction){
				mMyDialog.hide();
				if(model.isRightModel()){
					// mShareModel and mAnimationButton hold the most recent collect click, so the
					// callback toggles that model and button. A second click before this reply
					// would overwrite them.
					mShareModel.commodityModel.isCommodityCollect = !mShareModel.commodityModel.isCommodityCollect;
					if(!mShareModel.commodityModel.isCommodityCollect){
						mAnimationButton.showUnClickedState();
					}else{
						mAnimationButton.showClickedState();
					}
					mListView.notifyDataSetChanged();
				}else{
					// Error 21003 is dropped without a message. Error 21010 shows the error and
					// blocks further collect clicks for 10 seconds. Any other error just shows the
					// message.
					if(model.getErrNo() != 21003){
						if(model.getErrNo() == 21010){
							Util.showErroMsg(NewAttentionActivity.this, model);
							mCanVoteForCommodity = false;
							setVoteForCommodityTimer();
						}else{
							Util.showErroMsg(NewAttentionActivity.this, model);
						}
					}
				}
			} 
		}
	};
	
	/**
	 * Gate for collect and uncollect. It is cleared by error 21010 and set again by the timer from
	 * setVoteForCommodityTimer.
	 */
	private boolean mCanVoteForCommodity = true;
	private ShareModel mShareModel;
	/**
	 * Stores the button and share model for mCallBack, then sends a collect request with the
	 * commodity and shop ids and shows the dialog. While the gate is closed it only stores the
	 * button and sends nothing.
	 */
	private void collectCommodity(ShareModel mShareModelTemp ,AnimationButtonView mAnimationButtonView) {
		this.mAnimationButton = mAnimationButtonView;
		if(mCanVoteForCommodity){
			mShareModel = mShareModelTemp;
			if(mShareModel != null){
				CollectAction action = (CollectAction) ActionFactory.getAction(ActionMapList.OPEM_API_COLLECT[0]);
				action.setCollectCommodity();
				action.setBduss(PassportHelper.getBduss());
				// Ids are read from the argument; a share model without commodity or shop models
				// would fail here.
				action.setCommodityId(mShareModelTemp.commodityModel.id);
				action.setShopId(mShareModelTemp.shopModel.id);
				action.addModelCallBack(mCallBack);
				ActionController.asyncConnect(action);
				mMyDialog.show();
			}
		}
	}
	
	/**
	 * Same flow as collectCommodity, but setDeleteCommodity marks the request as a removal;
	 * mCallBack toggles the flag for both.
	 */
	private void deleteCommodity(ShareModel mShareModelTemp ,AnimationButtonView mAnimationButtonView) {
		this.mAnimationButton = mAnimationButtonView;
		if(mCanVoteForCommodity){
			mShareModel = mShareModelTemp;
			if(mShareModel != null){
				CollectAction action = (CollectAction) ActionFactory.getAction(ActionMapList.OPEM_API_COLLECT[0]);
				action.setDeleteCommodity();
				action.setBduss(PassportHelper.getBduss());
				action.setCommodityId(mShareModelTemp.commodityModel.id);
				action.setShopId(mShareModelTemp.shopModel.id);
				action.addModelCallBack(mCallBack);
				ActionController.asyncConnect(action);
				mMyDialog.show();
			}
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Dismisses the dialog so it does not outlive the stop, whatever request is pending.
		if(mMyDialog != null){
			mMyDialog.dismiss();
		}
	}
	
	private void setVoteForCommodityTimer(){
		// Each call makes its own Timer that fires once after 10 * 1000 ms and reopens the gate.
		// The flag is written on the timer's thread, not the UI thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				mCanVoteForCommodity = true;
			}
			}, 10 * 1000);// 延时10秒后执行一次
	}
	
	/**
	 * Per-row click handler for the collect button; it holds the share and button that setListItem
	 * bound to that row.
	 */
	class ButtomOnclickListener implements View.OnClickListener{

		ShareModel mShareModel;
		
		AnimationButtonView mAnimationButtonView;
		
		public ButtomOnclickListener(ShareModel mShareModelTemp,AnimationButtonView mAnimationButtonView){
			this.mShareModel = mShareModelTemp;
			this.mAnimationButtonView = mAnimationButtonView;
		}
		
		@Override
		public void onClick(View v) {
			if(v == mAnimationButtonView){
				App.USER_BEHAVIOR.add("attention_click_collect");
				// The button's current state decides direction: not yet clicked sends a collect,
				// clicked sends a removal.
				if(mAnimationButtonView.getState() == false){
					collectCommodity(mShareModel,mAnimationButtonView);
				}else{
					deleteCommodity(mShareModel,mAnimationButtonView);
				}
			}
		}
		
	}
	
	/**
	 * Sends a praise for the given id and shows the dialog. It returns without a request when the
	 * model or the text view is null. Each call gets its own callback, which captures the view,
	 * the type and the feed item.
	 */
	private void setPraise(String id, final int type, final TextView v, BaseModel baseModel) {
		if(baseModel == null || v == null){
			return;
		}
		final FeedModel feedModel = (FeedModel)baseModel;
		PraiseAction action = (PraiseAction) ActionFactory.getAction(ActionMapList.OPEN_API_PRAISE[0]);
		action.addModelCallBack(new ModelCallBack() {
			@Override
			public void setModel(BaseModel model, ModelCallBackStatus status, RequestAdapter requestAdapter) {
				mMyDialog.hide();
				if(model.isRightModel()){
					
					v.setText(R.string.yi_zan);
					// Type 1000 marks the feed item's comment as praised and 1001 marks its share,
					// so the next bind of the row shows the praised state. Any other type only
					// changes the view.
					if(type == 1000){
						feedModel.commentModel.hasPraise = true;
					}else if(type == 1001){
						feedModel.shareModel.hasPraise = true;
					}
					v.setClickable(false);
				}else{
					Util.showToast(NewAttentionActivity.this, R.string.zan_err);
				}
			}
		});
		action.setPraiseId(id, type);
		ActionController.asyncConnect(action);
		mMyDialog.show();
	}
}
