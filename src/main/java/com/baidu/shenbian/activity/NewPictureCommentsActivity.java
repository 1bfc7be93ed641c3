/*
 * Shows a paged list of comments on one picture and lets a logged-in user post a comment or reply
 * to one. connect() requests a page with startIndex taken from mCurPage and feeds the answer into
 * the MyListView inner list. The list calls connect() again when it needs more rows and calls
 * refreshView() on pull-to-refresh; refreshView() first resets the page counter and the list.
 * Posting goes through showCommentDialog, which requires login, pre-fills a reply prefix or voice
 * text and hands the text to sendComment; a successful post reloads the list from the start.
 * mReplyToComment is set by a row's reply icon and cleared when the dialog closes or login fails.
 */
package com.baidu.shenbian.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.input.voice.VoiceInputActivity;
import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.action.ActionMapList;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.actioncontroller.action.PicCommentsAction;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.NetErrorModel;
import com.baidu.shenbian.model.PicCommentModel;
import com.baidu.shenbian.model.PicCommentsModel;
import com.baidu.shenbian.model.SendPicCommentModel;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.BaseListView;
import com.baidu.shenbian.view.PullToRefreshListView;
import com.baidu.shenbian.view.TitleButtonView;

import java.util.ArrayList;

public class NewPictureCommentsActivity extends BaseActivity implements View.OnClickListener {
	private String mPicId; // 图片id
	/**
	 * Sent as the startIndex parameter. It is raised by one for each non-empty page received and
	 * reset to 0 by refreshView; 0 also decides that a network error replaces the whole screen.
	 */
	private int mCurPage = 0;
	private String mComment; // 评论
	/**
	 * hasMore flag of the most recent page, which checkHasMoreData reports to the list.
	 */
	private boolean mHasMore;
	/**
	 * True from sendComment until its callback runs; while it is true the send button only shows a
	 * toast.
	 */
	private boolean mIsSendingComment;
	
	private PicCommentsModel.CommentModel mReplyToComment; // 回复评论
	/**
	 * Rebuilt each time the dialog opens. It is stripped from the typed text before sending and
	 * put back in front of the text in the success callback.
	 */
	private String mReplyCommentPrefix = ""; // 回复评论的前缀
	
	private MyListView mListView;// 初始化列表控件
	private ImageView mCommentFrame; // 评论按钮
	private ImageView mVoiceIcon; // 语音评论图标
	private LinearLayout mListLayout;
	private LoadingViewInterface mNormalLoadingView;
	
	/**
	 * Request code for the login page; a RESULT_OK answer under it reloads the list in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE_COMMENT = 101;
	
	@Override
	public void refreshView() {
		// Back to page 0, stops any pull-to-refresh indicator, empties the list and shows the
		// loading view before requesting again.
		mCurPage = 0;
		if (mListView.getListView() != null) {
			((PullToRefreshListView) mListView.getListView()).onRefreshComplete();
		}
		mListView.resetListView();
		mNormalLoadingView.showLoadingView();
		connect();
	}

	@Override
	public void initIntentData() {
		// Same key that sendComment posts the picture id under.
		mPicId = getIntent().getStringExtra("p_fcrid");
		
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.picture_comments_layout);
		
		App.USER_BEHAVIOR.pictureIntoComments();
		
		mNormalLoadingView = new NormalLoadingView(this);
		mListLayout = (LinearLayout) findViewById(R.id.list_layout);
		// Loading view is shown before the list is built so it covers the screen until the first
		// response.
		mNormalLoadingView.showLoadingView();
		// 初始化列表
		mListView = new MyListView(this, mListLayout);
		mCommentFrame = (ImageView) findViewById(R.id.new_comment_frame);
		mCommentFrame.setOnClickListener(this);
		
		mVoiceIcon = (ImageView) findViewById(R.id.picture_voice);
		mVoiceIcon.setOnClickListener(this);
		
		initTitle();
		// 加载列表数据
		mListView.initListView(ActionMapList.OPEN_API_PIC_COMMENTS[0]);
	}
	
	private void initTitle(){
		TextView titleTextView = (TextView) findViewById(R.id.base_title_tv);
		titleTextView.setText(getResources().getString(R.string.piccomment));
		
		TitleButtonView leftButton = (TitleButtonView) findViewById(R.id.leftTBV);
		leftButton.setText(R.string.back);
		leftButton.setBackgroundResource(R.drawable.back_btn_background);
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				finish();
			}
		});

		TitleButtonView rightButton = (TitleButtonView) findViewById(R.id.rightTBV);
		rightButton.setBackgroundResource(R.drawable.button_clicked);
		// INVISIBLE rather than GONE, so the button still keeps its space in the title bar.
		rightButton.setVisibility(View.INVISIBLE);

	}

	@Override
	public void connect() {
		// GET for one page of at most 10 comments; the tag id extra is forwarded only when the
		// launching intent carried it.
		PicCommentsAction action = new PicCommentsAction();
		if (getIntent().hasExtra(TagDetailActivity.TAG_ID_FIELD)) {
			action.addGetParams(TagDetailActivity.TAG_ID_FIELD, getIntent()
					.getStringExtra(TagDetailActivity.TAG_ID_FIELD));
		}
		action.addGetParams("pictureId", mPicId);
		action.addGetParams("startIndex", "" + mCurPage);
		action.addGetParams("maxResults", "10");
		action.addModelCallBack(new ModelCallBack() {

			@Override
			public void setModel(BaseModel baseModel, ModelCallBackStatus status,
					RequestAdapter requestAdapter) {
				// Runs on every outcome so the pull-to-refresh indicator never stays spinning.
				if (mListView.getListView() != null) {
					((PullToRefreshListView) mListView.getListView()).onRefreshComplete();
				}
				if (baseModel instanceof NetErrorModel) {
					// A network error on the first page swaps the screen for the net-error panel
					// with its retry button; on later pages the rows stay and the list is told
					// STATE_ERROR.
					if (mCurPage == 0) {
						mNormalLoadingView.showNetErrView();
					} else {
						Util.showToast(NewPictureCommentsActivity.this, getString(R.string.net_err));
						BaseListView.DataStatus dataStatus = BaseListView.DataStatus.STATE_ERROR;
						mNormalLoadingView.showMainView();
						mListView.updateListView(null, dataStatus);
					}
				} else {
					// Any other model that fails isRightModel shows the loading-error panel,
					// whatever page was being loaded.
					if (baseModel.isRightModel()) {
						final BaseListView.DataStatus dataStatus = BaseListView.DataStatus.STATE_OK;
						PicCommentsModel myPicCommentsModel = (PicCommentsModel) baseModel;
						mHasMore = myPicCommentsModel.hasMore;
						final ArrayList<PicCommentsModel.CommentModel> list = new ArrayList<PicCommentsModel.CommentModel>();
						if (myPicCommentsModel.commentList != null) {
							// A null or empty list still reports STATE_OK but leaves mCurPage
							// unchanged. A non-empty one is copied and appended, then the page
							// advances: 10 comments on the first load move mCurPage from 0 to 1,
							// so the next request sends startIndex=1.
							if (myPicCommentsModel.commentList.size() == 0) {
								mNormalLoadingView.showMainView();
								mListView.updateListView(null, dataStatus);
							} else {
								list.addAll(myPicCommentsModel.commentList);
								mNormalLoadingView.showMainView();
								mListView.updateListView(list, dataStatus);
								mCurPage++;
							}
						} else {
							mNormalLoadingView.showMainView();
							mListView.updateListView(null, dataStatus);
						}
					} else {
						mNormalLoadingView.showLoadingErrView();
					}
				}
			}
		});
		ActionController.asyncConnect(action);
	}
	
	/**
	 * Renders CommentModel rows and routes every load request back to the activity's connect().
	 */
	public class MyListView extends BaseListView {

		public MyListView(Context context, ViewGroup container) {
			super(context, container);
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> adapterview, View view, int i, long l) {
			// Returning false leaves long presses unconsumed.
			return false;
		}

		@Override
		protected AbsListView createListView() {
			PullToRefreshListView listView = (PullToRefreshListView) LayoutInflater.from(mContext)
					.inflate(R.layout.list_view_layout, null);
			
			listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					NewPictureCommentsActivity.this.refreshView();
				}
			});
			listView.setVerticalScrollBarEnabled(false);
			return listView;
		}

		@Override
		protected View createListItem(int index) {
			return LayoutInflater.from(mContext).inflate(R.layout.pic_comment_list_item, null);
		}

		@Override
		protected void setListItem(View listItemView, int i) {
			PicCommentsModel.CommentModel model = (PicCommentsModel.CommentModel) getModelByIndex(i);
			if (model != null) {
				TextView userNameTextView = (TextView) listItemView.findViewById(R.id.username);
				TextView commentContent = (TextView) listItemView.findViewById(R.id.content);
				TextView timeTextView = (TextView) listItemView.findViewById(R.id.time);
				ImageView repayImageView = (ImageView) listItemView.findViewById(R.id.repay);
				// The reply icon is hidden on the logged-in user's own comments. On other rows the
				// row's model is stored as the icon's tag, so the click handler replies to the
				// comment bound to that row.
				if (App.USER_ID != null && model.userModel != null && App.USER_ID.equals(model.userModel.id)) {
					repayImageView.setVisibility(View.GONE);
				} else {
					repayImageView.setVisibility(View.VISIBLE);
					repayImageView.setTag(model);
					repayImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							App.USER_BEHAVIOR.commentsClickReply();
							mReplyToComment = (PicCommentsModel.CommentModel) v.getTag();
							showCommentDialog(null);
						}
					});
				}
				if (model.userModel != null) {
					// Each text field is set only when its value is non-empty, so a row with an
					// empty field keeps whatever text the view already held.
					if (!Util.isEmpty(model.userModel.nickName)) {
						userNameTextView.setText(model.userModel.nickName);
					}
				}
				if (!Util.isEmpty(model.content)) {
					commentContent.setText(model.showContent);
				}
				if (!Util.isEmpty(model.showTime)) {
					timeTextView.setText(model.showTime);
				}
			}
		}

		@Override
		protected void onNewItemClick(AdapterView<?> parent, View view, int position, long id) {
			
		}
		
		@Override
		protected void onDataError() {
				
		}
 		
		@Override
		protected boolean checkHasMoreData() {
			return mHasMore;
		}

		@Override
		protected BaseAction requestListData(RequestType type) {
			// Returns no action; the page arrives through the callback registered in connect().
			NewPictureCommentsActivity.this.connect();
			return null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Login finished with RESULT_OK under REQUEST_CODE_COMMENT, so the list is reloaded.
		if (requestCode == REQUEST_CODE_COMMENT && resultCode == RESULT_OK) {
			refreshView();
		} 
		// Result of the voice input activity started with 1001; result code 101 opens the comment
		// dialog pre-filled with the "msg" extra.
		if(requestCode == 1001 && resultCode == 101){
			showCommentDialog(data.getStringExtra("msg"));
		}
	}
	public void gotoLoginPage(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.prompt));
		builder.setMessage(getString(R.string.first_login_please));
		builder.setPositiveButton(getString(R.string.login),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Login is started under REQUEST_CODE_COMMENT so a successful login reloads the
				// list.
				PassportHelper.getPassportHelper().gotoLoginPage(NewPictureCommentsActivity.this, REQUEST_CODE_COMMENT);
			}
		});
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builder.create().show();
	}
	
	/**
	 * Returns false and shows the login prompt when nobody is logged in; callers stop there.
	 */
	private boolean checkLogin(){
		if (!PassportHelper.getPassportHelper().isLogin()) {
			gotoLoginPage();
			return false;
		}
		return true;
	}
	
	// 显示评论框
	private void showCommentDialog(String voiceInput){
		// Clearing the reply target here keeps a later plain comment from being sent as a reply.
		if (!checkLogin()) {
			mReplyToComment = null;
			return;
		}
		final Dialog dialog = new Dialog(NewPictureCommentsActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Colour 0 is fully transparent, so only the dialog layout's own background shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setContentView(R.layout.picture_comment_dialog_layout);
		dialog.setCancelable(true);
		// Cancel and dismiss both clear the reply target; the send button reads it before it calls
		// dismiss().
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mReplyToComment = null;
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mReplyToComment = null;
			}
		});
		final EditText commentEdit = (EditText) dialog.findViewById(R.id.comment);
		commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Keeps the soft keyboard open once the text box has focus.
					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
		// 如果回复评论，在评论框内加入回复前缀
		if (mReplyToComment != null && mReplyToComment.userModel != null) {
			// Prefix built from the reply_format string and the target's nickname, then placed at
			// the start of the text box.
			mReplyCommentPrefix = String.format(getString(R.string.reply_format), mReplyToComment.userModel.nickName);
			commentEdit.append(mReplyCommentPrefix);
		} else {
			mReplyCommentPrefix = "";
		}
		// 语音评论，将语音评论的结果添加到评论框里
		if(!Util.isEmpty(voiceInput)){
			// Voice text is added after any reply prefix.
			commentEdit.append(voiceInput);
		}
		Button send = (Button) dialog.findViewById(R.id.ok);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mReplyToComment != null){
					App.USER_BEHAVIOR.add("piccmt_replycommit");
				}else{
					App.USER_BEHAVIOR.add("piccmt_commit");
				}
				//如果为回复评论时，需要把前缀去除
				if (mReplyToComment != null) {
					// For a reply, every occurrence of the prefix is removed from the trimmed
					// text, so what is sent is only what the user typed.
					mComment = commentEdit.getEditableText().toString().trim().replace(mReplyCommentPrefix, "");
				} else {
					mComment = commentEdit.getEditableText().toString().trim();
				}
				// While an earlier send is pending the dialog stays open and nothing is sent.
				if (mIsSendingComment) {
					Util.showToast(getApplicationContext(), getString(R.string.comment_is_sending));
				} else {
					if (Util.isEmpty(mComment)) {
						Util.showToast(getApplicationContext(), getString(R.string.comment_empty));
					} else {
						// Reply ids are sent only when the target has a user model; otherwise the
						// text goes out as a plain comment.
						if (mReplyToComment != null && mReplyToComment.userModel != null) {
							sendComment(mPicId, mReplyToComment.userModel.id, mReplyToComment.id, mComment);
						} else {
							sendComment(mPicId, null, null, mComment);
						}
						// Closed only after a send has started; empty text leaves the dialog open
						// with a toast.
						dialog.dismiss();
					}
				}
			}
		});
		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mReplyToComment != null){
					App.USER_BEHAVIOR.add("piccmt_replycancel");
				}else{
					App.USER_BEHAVIOR.add("piccmt_cancel");
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	@Override
	public void onClick(View v) {
		// The comment frame opens the dialog directly; the voice icon first checks login, then
		// starts voice input under request code 1001.
		if (v == mCommentFrame) {
			showCommentDialog(null);
		}else if(v == mVoiceIcon){
			//语音识别
			if(checkLogin()){
				Intent intent = new Intent();
				intent.setClass(this, VoiceInputActivity.class);
				startActivityForResult(intent, 1001);
			}
		}
	}
	
	/**
	 * UTF-8 POST with the picture id and content; the reply user and reply comment ids are added
	 * only when not null.
	 */
	protected void sendComment(String picId, String replyToUserId, String repleyToCmtId, String comment) {
		App.USER_BEHAVIOR.commentsClickReplySend();
		mIsSendingComment = true;
		BaseAction action = ActionFactory.getAction(BaseAction.SEND_PIC_COMMENT);
		action.setCharsetUTF8();
		action.setActionHttpPost();
		action.addPostParams("p_fcrid", picId);
		if(replyToUserId != null){
			action.addPostParams("u_fcrid_re", replyToUserId);
		}
		if(repleyToCmtId != null){
			action.addPostParams("cmtid_re", repleyToCmtId);
		}
		action.addPostParams("content", comment);
		action.addModelCallBack(new ModelCallBack() {
			@Override
			public void setModel(BaseModel baseModel, ModelCallBackStatus status, RequestAdapter requestAdapter) {
				// Cleared on every callback, failures included, so a failed post does not block
				// later sends.
				mIsSendingComment = false;
				// A model of any other type, such as a network error, gives the generic failure
				// toast; a non-zero errNo shows the server's error message.
				if (baseModel instanceof SendPicCommentModel) {
					SendPicCommentModel model = (SendPicCommentModel)baseModel;
					if(model.getErrNo() != 0){
						Util.showErroMsg(NewPictureCommentsActivity.this, baseModel);
					} else {
						Util.showToast(NewPictureCommentsActivity.this, getString(R.string.comment_success));
						PicCommentModel commentModel = new PicCommentModel();
						commentModel.setCmtid(model.getCommentId());
						commentModel.setUserId(App.USER_ID);
						commentModel.setUserHead(model.getUserAvatar());
						commentModel.setUserName(model.getUserName());
						commentModel.setuVip(model.getuVip());
						commentModel.setTime(model.getCmtTime());
						commentModel.setTimeStamp(model.getCmtTimeStamp());
						commentModel.setComment(mReplyCommentPrefix + mComment);
						// On success the whole list is reloaded from page 0, so the new comment is
						// fetched from the server.
						refreshView(); // 刷新列表
					}
				} else{
					Util.showToast(getApplicationContext(), getString(R.string.comment_fail));
				}
			}
		});
		ActionController.asyncConnect(action);
	}
}
