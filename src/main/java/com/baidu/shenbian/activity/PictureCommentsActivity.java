/*
 * Shows one picture's comments, pages in more of them, and lets a logged-in user post, reply to,
 * or delete comments. When leaving, it returns a shortened list to the caller. initIntentData must
 * run before connect, because connect and hasMoreData read the mComments and mTotalOfComments
 * values it stores. Those two fields are shared state: the page callback appends and refreshes the
 * total, a successful send prepends and increments, a successful delete removes and decrements,
 * and setCommentsResult reads both on the way out. The mIsSendingComment and mIsDeletingComment
 * flags refuse a second send or delete while one is still pending.
 */
package com.baidu.shenbian.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.PicCommentModel;
import com.baidu.shenbian.model.PicCommentsListModel;
import com.baidu.shenbian.model.SendPicCommentModel;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.BaseListView;
import com.baidu.shenbian.view.TitleButtonView;

import java.util.ArrayList;
import java.util.List;

public class PictureCommentsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private PictureCommentListView mCommentListView;
	/**
	 * Replaced in initIntentData by the list the caller passed in, so all later adds and removes
	 * go to that list.
	 */
	private List<PicCommentModel> mComments = new ArrayList<PicCommentModel>();

	private String mPicId;
	private String mPicOwnerId;
	private String mComment;
	private String mDeleteCommentId;
	/**
	 * Set by a row's reply button and cleared when the comment dialog is cancelled or dismissed,
	 * so a dialog opened from the title button posts a plain comment.
	 */
	private PicCommentModel mReplyToComment;
	/**
	 * The "reply to" text put at the start of the edit box; it is stripped before sending and
	 * added back to the local copy shown in the list.
	 */
	private String mReplyCommentPrefix = "";

	private LoadingViewInterface mNormalLoadingView;
	private boolean mIsSendingComment;
	private boolean mIsDeletingComment;
	private int mTotalOfComments;
	/**
	 * Set once a page comes back empty, and from then on paging stops even if the total count
	 * still claims more.
	 */
	private boolean mIsNoMoreComments;
	/**
	 * The first list update passes the whole list; later updates pass only the newly loaded items,
	 * or null.
	 */
	private boolean mIsFirstPage = true;

	private static final int REQUESTCODE_LOGIN = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The back button stores the result before finishing. The write button shows the comment
	 * dialog only when logged in and otherwise offers the login prompt.
	 */
	private void initTitle() {
		TextView centerTextView = (TextView) findViewById(R.id.base_title_tv);
		centerTextView.setText(R.string.comment_list);
		TitleButtonView leftTitleButtonView = (TitleButtonView) findViewById(R.id.leftTBV);
		leftTitleButtonView.setText(R.string.back);
		leftTitleButtonView.setBackgroundResource(R.drawable.back_btn_background);
		leftTitleButtonView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCommentsResult();
				PictureCommentsActivity.this.finish();
			}
		});
		TitleButtonView rightButton = (TitleButtonView) findViewById(R.id.rightTBV);
		rightButton.setText(R.string.write_comment);
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!PassportHelper.getPassportHelper().isLogin()) {
					gotoLoginPage();
				} else {
					showCommentDialog();
				}
			}

		});
	}

	/**
	 * Returns false and shows the login prompt when no user is logged in, so callers can return
	 * straight away.
	 */
	private boolean checkLogin() {
		boolean result = true;
		if (!PassportHelper.getPassportHelper().isLogin()) {
			result = false;
			gotoLoginPage();
		}
		return result;
	}

	/**
	 * Only the positive button acts: it opens the passport login page with REQUESTCODE_LOGIN. The
	 * negative button just closes the dialog.
	 */
	public void gotoLoginPage() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(getString(R.string.prompt));
		ab.setMessage(getString(R.string.first_login_please));
		ab.setPositiveButton(getString(R.string.login), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PassportHelper.getPassportHelper().gotoLoginPage(
						PictureCommentsActivity.this, REQUESTCODE_LOGIN);
			}
		});
		ab.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		ab.create().show();
	}

	// Returns at most the first five comments and the total count to the caller
	private void setCommentsResult() {
		Intent intent = new Intent();

		PicCommentsListModel model = new PicCommentsListModel();
		// Copied into a fresh ArrayList because subList is a view backed by mComments and cannot
		// be put in the extra on its own.
		List<PicCommentModel> returnList = new ArrayList<PicCommentModel>();
		// With 12 comments loaded and a total of 30, the caller gets items 0 to 4 and the count
		// 30.
		if(mComments.size() > 5){
			returnList.addAll(mComments.subList(0, 5));
		} else {
			returnList.addAll(mComments);
		}
		model.setComments(returnList);
		model.setTotalOfComments(mTotalOfComments);
		intent.putExtra("comments", model);
		setResult(RESULT_OK, intent);
	}

	@Override
	public void initIntentData() {
		mPicId = getIntent().getStringExtra("p_fcrid");
		mPicOwnerId = getIntent().getStringExtra("pic_owner");
		// The caller must supply a PicCommentsListModel under "comments"; its list becomes
		// mComments directly.
		PicCommentsListModel model = (PicCommentsListModel) getIntent()
				.getSerializableExtra("comments");
		mComments = model.getComments();
		mTotalOfComments = model.getTotalOfComments();
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.picture_comments_layout);
		// The loading view stays up until connect or its callback calls showMainView.
		mNormalLoadingView = new NormalLoadingView(this);
		mNormalLoadingView.showLoadingView();
		RelativeLayout mMainLayout = (RelativeLayout) findViewById(R.id.main);
		mCommentListView = new PictureCommentListView(this, mMainLayout);
		mCommentListView.initListView(BaseAction.GET_MORE_PIC_COMMENTS);
		initTitle();
	}

	@Override
	public void connect() {
		// For example, if the caller passed 5 comments out of a total of 12, a request for more is
		// sent; if it passed 3 of 3, nothing is fetched.
		if (hasMoreData()) {
			BaseAction action = ActionFactory
					.getAction(BaseAction.GET_MORE_PIC_COMMENTS);
			action.addGetParams("p_fcrid", mPicId);
			// The timestamp of the last loaded comment is sent as cmt_time, which anchors the
			// request to the end of the current list.
			if (mComments != null && !mComments.isEmpty()) {
				action.addGetParams("cmt_time", ""
						+ mComments.get(mComments.size() - 1).getTimeStamp());
			}
			action.addModelCallBack(mMoreCommentsCallBack);
			action.setCacheMinnute(0);
			ActionController.asyncConnect(action);
		} else {
			mNormalLoadingView.showMainView();
			// Nothing to fetch: the first call shows the comments the caller passed in, and later
			// calls pass null to end the load-more state.
			if (mIsFirstPage) {
				mCommentListView.updateListView(mComments, BaseListView.DataStatus.STATE_OK);
				mIsFirstPage = false;
			} else {
				mCommentListView.updateListView(null, BaseListView.DataStatus.STATE_OK);
			}
		}
	}
	
	private boolean hasMoreData(){
		// Both conditions must hold: 10 loaded out of 10 is false, and so is any state after an
		// empty page.
		return !mIsNoMoreComments && mComments.size() < mTotalOfComments;
	}

	/**
	 * A reply that is not a PicCommentsListModel puts the list in its error state. A wrong model
	 * only shows the server's message. An empty page sets mIsNoMoreComments. Any other page is
	 * appended to mComments.
	 */
	private ModelCallBack mMoreCommentsCallBack = new ModelCallBack() {

		@Override
		public void setModel(BaseModel model, ModelCallBackStatus status,
				RequestAdapter adapter) {
			if (model instanceof PicCommentsListModel) {
				mNormalLoadingView.showMainView();
				if (!model.isRightModel()) {
					Util.showErroMsg(PictureCommentsActivity.this, model);
				} else {
					PicCommentsListModel listModel = (PicCommentsListModel) model;
					// The total is refreshed from every page, so hasMoreData and checkHasMoreData
					// compare against the latest count.
					mTotalOfComments = listModel.getTotalOfComments();
					if (listModel.getComments() == null
							|| listModel.getComments().isEmpty()) {
						mIsNoMoreComments = true;
						mCommentListView.updateListView(null, BaseListView.DataStatus.STATE_OK);
					} else {
						mComments.addAll(((PicCommentsListModel) model)
								.getComments());
						if (!hasMoreData()) {
						}
						if(mIsFirstPage){
							mCommentListView.updateListView(mComments, BaseListView.DataStatus.STATE_OK);
							mIsFirstPage = false;
						} else {
							mCommentListView.updateListView(((PicCommentsListModel) model)
									.getComments(), BaseListView.DataStatus.STATE_OK);
						}
					}
				}
			} else {
				mNormalLoadingView.showMainView();
				mCommentListView.updateListView(null, BaseListView.DataStatus.STATE_ERROR);
			}
		}
	};

	private void viewCommentDetail(PicCommentModel model) {
	}

	/**
	 * Builds the write or reply dialog. Both the cancel and dismiss listeners clear
	 * mReplyToComment, so the reply target lives only as long as this dialog.
	 */
	private void showCommentDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A transparent window background, so only the inflated layout is drawn.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setContentView(R.layout.picture_comment_dialog_layout);
		dialog.setCancelable(true);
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
		final EditText commentEdit = (EditText) dialog
				.findViewById(R.id.comment);
		commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					dialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});

		if (mReplyToComment != null) {
			// When replying, the formatted prefix with the target's user name is put into the box
			// and remembered in mReplyCommentPrefix.
			mReplyCommentPrefix = String.format(
					PictureCommentsActivity.this.getString(R.string.reply_format),
					mReplyToComment.getUserName());
			commentEdit.append(mReplyCommentPrefix);
		} else {
			mReplyCommentPrefix = "";
		}
		Button send = (Button) dialog.findViewById(R.id.ok);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsSendingComment) {
					Util.showToast(getApplicationContext(),
							getString(R.string.comment_is_sending));
				} else {
					if (mReplyToComment != null) {
						// replace removes the prefix wherever it appears in the trimmed text, so
						// only the user's own words are sent as content.
						mComment = commentEdit.getEditableText().toString()
								.trim().replace(mReplyCommentPrefix, "");
					} else {
						mComment = commentEdit.getEditableText().toString()
								.trim();
					}
					// Text that is empty after trimming shows a toast and leaves the dialog open.
					if (Util.isEmpty(mComment)) {
						Util.showToast(getApplicationContext(),
								getString(R.string.comment_empty));
					} else {
						// sendComment runs before dismiss, because the dismiss listener clears
						// mReplyToComment, which sendComment reads.
						sendComment(mPicId, mComment);
						dialog.dismiss();
					}
				}
			}
		});
		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Picks a reply or a plain comment from mReplyToComment, which is read at the moment the send
	 * button is pressed.
	 */
	protected void sendComment(String picId, String comment) {
		if (mReplyToComment != null) {
			sendComment(picId, mReplyToComment.getUserId(),
					mReplyToComment.getCmtid(), comment);
		} else {
			sendComment(picId, null, null, comment);
		}
	}

	/**
	 * Builds a UTF-8 POST. The reply parameters u_fcrid_re and cmtid_re are added only when
	 * non-null, so a null pair sends a plain comment.
	 */
	protected void sendComment(String picId, String replyToUserId,
			String repleyToCmtId, String comment) {
		mIsSendingComment = true;
		BaseAction action = ActionFactory
				.getAction(BaseAction.SEND_PIC_COMMENT);
		action.setCharsetUTF8();
		action.setActionHttpPost();
		action.addPostParams("p_fcrid", picId);
		if (replyToUserId != null) {
			action.addPostParams("u_fcrid_re", replyToUserId);
		}
		if (repleyToCmtId != null) {
			action.addPostParams("cmtid_re", repleyToCmtId);
		}
		action.addPostParams("content", comment);
		action.addModelCallBack(new ModelCallBack() {

			@Override
			public void setModel(BaseModel model, ModelCallBackStatus status,
					RequestAdapter adapter) {
				// Cleared on every result, success or failure, so the user can send again.
				mIsSendingComment = false;
				if (model instanceof SendPicCommentModel && model.isRightModel()) {
					Util.showToast(getApplicationContext(),
							getString(R.string.comment_success));
					SendPicCommentModel commentModel = (SendPicCommentModel) model;
					// A local comment is built from the server's reply and prefixed with
					// mReplyCommentPrefix, so it appears at the top without reloading.
					PicCommentModel pcm = new PicCommentModel();
					pcm.setUserId(App.USER_ID);
					pcm.setCmtid(commentModel.getCommentId());
					pcm.setUserHead(commentModel.getUserAvatar());
					pcm.setUserName(commentModel.getUserName());
					pcm.setTime(commentModel.getCmtTime());
					pcm.setTimeStamp(commentModel.getCmtTimeStamp());
					pcm.setComment(mReplyCommentPrefix + mComment);
					// mComments, the total and the list view are updated together, which keeps
					// hasMoreData and the returned count consistent.
					mComments.add(0, pcm);
					mTotalOfComments++;
					mCommentListView.addItemToList(0, pcm);
				} else {
					Util.showToast(getApplicationContext(),
							getString(R.string.comment_fail));
				}
			}
		});
		ActionController.asyncConnect(action);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only rows that carry a PicCommentModel tag are handled.
		if (view.getTag() != null) {
			PicCommentModel item = (PicCommentModel) view.getTag();
			viewCommentDetail(item);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, final View view,
			final int position, long id) {
		// Deletion is offered only to a logged-in user, only when no delete is pending, and only
		// on their own comment or on any comment of a picture they own. The event is always
		// consumed.
		if (checkLogin()) {
			if (mIsDeletingComment) {
				Util.showToast(getApplicationContext(),
						getString(R.string.deleting));
			} else {
				PicCommentModel item = (PicCommentModel) view.getTag();
				if (App.USER_ID.equals(item.getUserId())
						|| App.USER_ID.equals(mPicOwnerId)) {
					showDelCommentDialog(((PicCommentModel) view.getTag())
							.getCmtid());
				}
			}
		}
		return true;
	}

	/**
	 * The comment id is kept in mDeleteCommentId so the callback can find which entry to remove
	 * once the server replies.
	 */
	private void showDelCommentDialog(final String commentId) {
		AlertDialog ad = new AlertDialog.Builder(PictureCommentsActivity.this)
				.create();
		ad.setTitle(getString(R.string.prompt));
		ad.setMessage(getString(R.string.delete_comment_or_not));
		ad.setButton(getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mIsDeletingComment = true;
						mDeleteCommentId = commentId;
						BaseAction action = ActionFactory
								.getAction(BaseAction.DELETE_PIC_CMT);
						action.addModelCallBack(mDeleteCommentsCallBack);
						action.addPostParams("cmt_fcrid", commentId);
						action.setActionHttpPost();
						ActionController.asyncConnect(action);
					}
				});
		ad.setButton2(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		ad.show();
	}

	/**
	 * On success, the total drops by one and the first comment with a matching id leaves both
	 * mComments and the list view. mIsDeletingComment is reset whatever the outcome.
	 */
	private ModelCallBack mDeleteCommentsCallBack = new ModelCallBack() {

		@Override
		public void setModel(BaseModel model, ModelCallBackStatus status,
				RequestAdapter adapter) {
			if (model.isRightModel()) {
				Util.showToast(PictureCommentsActivity.this,
						getString(R.string.delete_comment));
				mTotalOfComments--;
				for (PicCommentModel pcm : mComments) {
					if (pcm.getCmtid().equals(mDeleteCommentId)) {
						// The loop breaks right after removing, so iteration stops before the
						// changed list is walked again.
						mComments.remove(pcm);
						mCommentListView.removeItemFromList(pcm);
						break;
					}
				}
			}
			mIsDeletingComment = false;
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set before finishing, so the caller sees posts and deletes made here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setCommentsResult();
			PictureCommentsActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void refreshView() {
		mNormalLoadingView.showLoadingView();
		connect();
	}
	
	/**
	 * Connects BaseListView to the activity's state. Paging, the has-more test and long clicks all
	 * read the activity's fields.
	 */
	private class PictureCommentListView extends BaseListView {

		public PictureCommentListView(Context context, ViewGroup viewGroup) {
			super(context, viewGroup);
		}

		@Override
		protected AbsListView createListView() {
			ListView listView = (ListView) LayoutInflater.from(mContext)
					.inflate(R.layout.list_view_layout, null);

			return listView;
		}

		@Override
		protected View createListItem(int position) {
			View convertView = LayoutInflater.from(mContext).inflate(
					R.layout.pic_comment_list_item, null);
			return convertView;
		}

		@Override
		protected void setListItem(View view, int position) {
			final PicCommentModel item = (PicCommentModel) getModelByIndex(position);
			TextView username = (TextView) view.findViewById(R.id.username);
			TextView content = (TextView) view.findViewById(R.id.content);
			TextView time = (TextView) view.findViewById(R.id.time);
			ImageView reply = (ImageView) view.findViewById(R.id.repay);
			username.setText(item.getUserName());
			content.setText(item.getComment());
			time.setText(item.getTime());
			// The reply button is hidden on the user's own comments. A logged-out user still sees
			// it, and checkLogin prompts them on tap.
			if (App.USER_ID != null && App.USER_ID.equals(item.getUserId())) {
				reply.setVisibility(View.GONE);
			} else {
				reply.setVisibility(View.VISIBLE);
				// The item is stored on the button so the shared click handler knows which comment
				// is being replied to.
				reply.setTag(item);
				reply.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (checkLogin()) {
							mReplyToComment = (PicCommentModel) v.getTag();
							showCommentDialog();
						}
					}
				});
			}
		}

		@Override
		protected BaseAction requestListData(
				com.baidu.shenbian.view.BaseListView.RequestType requestType) {
			connect();
			return null;
		}

		@Override
		protected boolean checkHasMoreData() {
			return !mIsNoMoreComments && getDataListSize() < mTotalOfComments;
		}

		@Override
		public void onNewItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			PicCommentModel item = (PicCommentModel) getModelByIndex(position);
			viewCommentDetail(item);
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			boolean result = true;
			if (checkLogin()) {
				if (mIsDeletingComment) {
					Util.showToast(getApplicationContext(),
							getString(R.string.deleting));
				} else {
					PicCommentModel item = (PicCommentModel) getModelByIndex(position);
					if (App.USER_ID.equals(item.getUserId())
							|| App.USER_ID.equals(mPicOwnerId)) {
						showDelCommentDialog(item.getCmtid());
					}
					result = false;
				}
			}
			return result;
		}

		@Override
		protected void onDataError() {
		}
	}
}
