/*
 * Shows one shop's comments as a paged, pull-to-refresh list, with a title button to write or
 * modify the current user's comment. initLayout builds the loading view and list, then connect()
 * resets paging and calls requestCommentList, which sends an asynchronous CommentsAction for 10
 * rows starting at mCurPage. mModelCallBack receives each response. It appends one fold state per
 * row to mTextLineStatus, feeds the rows to mCommentListView, and on the first page sets up the
 * title button. Results from the write, modify and detail screens come back through
 * onActivityResult, which either reloads from page 0 or patches row 0 in place.
 */
package com.baidu.shenbian.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import com.baidu.shenbian.actioncontroller.StartActivityHelper;
import com.baidu.shenbian.actioncontroller.action.ActionMapList;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.actioncontroller.action.CommentsAction;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.NetErrorModel;
import com.baidu.shenbian.model.bundle.CommentsBundleModel;
import com.baidu.shenbian.model.model.CommentModel;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.ObjectQueue;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.BaseListView;
import com.baidu.shenbian.view.EllipsizingTextView;
import com.baidu.shenbian.view.PullToRefreshListView;
import com.baidu.shenbian.view.TitleButtonView;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商铺点评内列表Activity.
 */
public class ShopInfoCommentListActivity extends BaseActivity {
    private final String TAG = "ShopInfoCommentListActivity";
    /**
     * The write screen and the comment detail screen both use this code, so an OK result from
     * either one reloads the list; REQUEST_CODE_MODIFY_COMMENT is used only for editing the user's
     * own comment.
     */
    private static final int REQUEST_CODE_COMMENT_LIST = 111;
    private static final int REQUEST_CODE_MODIFY_COMMENT = 222;
    public static String sBaseImgUrl = "";
    CommentsAction mAction;
    private String mShopId;
    private String mShopStatus;
    /**
     * Copied from each response's hasMore flag; checkHasMoreData returns it so the list can decide
     * whether to ask for another page.
     */
    private boolean mHasMore;
    private TitleButtonView mTitleRightButton;
    private LoadingViewInterface mNormalLoadingView;
    private ShopCommentListView mCommentListView;
    /**
     * 用来保存每个评论文字展开或折叠的状态.
     */
    public ArrayList<Integer> mTextLineStatus;
    /**
     * Counts successful responses since the last reset, so 0 means the next response is treated as
     * the first page; it is passed to the action as the start index.
     */
    private int mCurPage = 0;
    /**
     * Set when row 0 of the first page belongs to the logged-in user; onNewItemClick then sends
     * that comment's id to the detail screen.
     */
    private boolean hasMyComment = false; // 当前用户有点评.
    public int mTotal = 0;

    /**
     * CallBack for network.
     */
    private ModelCallBack mModelCallBack = new ModelCallBack() {

        @Override
        public void setModel(BaseModel retBaseModel, ModelCallBackStatus status,
                RequestAdapter cahceType) {
            // A network error swaps the whole screen to the error view and leaves the list, page
            // counter and fold states untouched.
            if (retBaseModel instanceof NetErrorModel) {
                mNormalLoadingView.showNetErrView();
            } else if (retBaseModel != null && retBaseModel.isRightModel()) {
                mNormalLoadingView.showMainView();
                CommentsBundleModel model = (CommentsBundleModel) retBaseModel;
                // 显示列表数据
                ArrayList<CommentModel> list = model.list;
                // A null list is ignored and the page counter is not advanced, so the same page is
                // asked for again next time.
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        // Every new row starts folded to two lines, which keeps mTextLineStatus
                        // the same length as the loaded rows so setListItem can index it by row
                        // position.
                        mTextLineStatus.add(2);
                    }
                    mHasMore = model.hasMore;
                    mTotal = model.total;
                    // A total of zero passes null instead of the (possibly empty) list, so the
                    // list view shows its no-data state.
                    if (mTotal == 0) {
                        mCommentListView.updateListView(null, BaseListView.DataStatus.STATE_OK);
                    } else {
                        mCommentListView.updateListView(list, BaseListView.DataStatus.STATE_OK);
                    }
                    // 第一页且已登录时,显示修改点评或写点评按钮.
                    if (mCurPage == 0 && PassportHelper.getPassportHelper().isLogin()) {
                        // This reads index 0 of the adapter's data when the first page has at least
                        // one row; an empty page shows the write comment button.
                        final CommentModel myComment = mCommentListView.getDataList().isEmpty()
                                ? null : (CommentModel) mCommentListView.getDataList().get(0);
                        // Row 0 counts as the user's own comment only when its user id equals
                        // App.USER_ID; requestCommentList sends that id when the user is logged
                        // in.
                        if (myComment != null && myComment.userModel.id.equals(App.USER_ID)) {
                            mTitleRightButton.setText(R.string.modifaComment);
                            hasMyComment = true;
                            mTitleRightButton.setVisibility(View.VISIBLE);
                            mTitleRightButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    App.USER_BEHAVIOR.add("comment_list_write");
                                    Intent intent = new Intent();
                                    intent.setClass(ShopInfoCommentListActivity.this, ShopCommentActivity.class);
                                    intent.putExtra("my_comment", (Serializable) mCommentListView.getDataList().get(0));
                                    intent.putExtra("shop_id", mShopId);
                                    if (!Util.isEmpty(mShopStatus)) {
                                        myComment.shopModel.status = mShopStatus;
                                    }
                                    myComment.shopModel.status = mShopStatus;
                                    // The helper gets the request code plus the examine flag and
                                    // status resource from row 0's shop model, after the shop
                                    // status from the intent has been copied onto that model.
                                    StartActivityHelper.gotoShopComment(
                                    		ShopInfoCommentListActivity.this, intent,
                                    		REQUEST_CODE_MODIFY_COMMENT,
                                    		myComment.shopModel.isExamineShop(),
                                    		myComment.shopModel.getShopStatusRes());
                                    
                                }

                            });
                        } else {
                            mTitleRightButton.setText(R.string.write_comment);
                            mTitleRightButton.setVisibility(View.VISIBLE);
                            mTitleRightButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    App.USER_BEHAVIOR.add("comment_list_write");
                                    Intent intent = new Intent();
                                    intent.putExtra("shop_id", mShopId);
                                    intent.setClass(ShopInfoCommentListActivity.this, ShopCommentActivity.class);
                                    // Started for a result so that a successful write reloads the
                                    // list from page 0 in onActivityResult.
                                    startActivityForResult(intent, REQUEST_CODE_COMMENT_LIST);
                                }
                            });
                        }
                    }
                    // Advanced only after a non-null list has been shown, so the next
                    // requestCommentList asks for the following page.
                    mCurPage++;
                }

            } else {
                // A model that is not a network error and fails isRightModel ends up here; the
                // error number is only logged, and the list shows its error state.
                int errnum = retBaseModel.getErrNo();
                MyLog.e(TAG, "++ errnum" + errnum);
                mNormalLoadingView.showMainView();
                mCommentListView.updateListView(null, BaseListView.DataStatus.STATE_ERROR);
            }
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_COMMENT_LIST) {
            if (resultCode == RESULT_OK) { // 写入点评成功.
                // After a new comment is written, the page counter, fold states and rows are all
                // cleared before refetching, so indexes in mTextLineStatus again match fresh rows.
                mCurPage = 0;
                mTextLineStatus.clear();
                mCommentListView.resetListView();
                refreshView();
            }
        }
        if (requestCode == REQUEST_CODE_MODIFY_COMMENT) {
            if (resultCode == RESULT_OK) { // 修改点评成功.
                // The modify screen may return the edited comment; if it does, only row 0 is
                // replaced and its fold state is kept, which avoids a network round trip.
                CommentModel model = (CommentModel) data.getSerializableExtra("comment_model");
                if (model != null) {
                    mCommentListView.getDataList().set(0, model);
                    mCommentListView.notifyDataSetChanged();
                } else {
                    mCurPage = 0;
                    mTextLineStatus.clear();
                    mCommentListView.resetListView();
                    refreshView();
                }
            }
        }
    }

    /**
     * 登录提示框.
     */
    public void gotoLoginPage() {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle(getString(R.string.prompt));
        ab.setMessage(getString(R.string.please_login_first));
        // The positive button hands off to the passport login screen; the negative button has an
        // empty handler, so it only closes the dialog.
        ab.setPositiveButton(getString(R.string.login),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PassportHelper.getPassportHelper().gotoLoginPage(ShopInfoCommentListActivity.this);
                    }
                });
        ab.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        ab.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.USER_BEHAVIOR.add("comment_list_into");
    }

    @Override
    public void initIntentData() {
        Intent intent = getIntent();
        mShopId = intent.getStringExtra("shop_id");
        mShopStatus = intent.getStringExtra("shop_status");
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.shop_info_comment_list_layout);
        // 获取Layout
        LinearLayout mMainLayout = (LinearLayout) findViewById(R.id.main);

        // Must exist before connect(), which calls showLoadingView on it.
        mNormalLoadingView = new NormalLoadingView(this);

        mCommentListView = new ShopCommentListView(this, mMainLayout);
        mCommentListView.initListView(
                ActionMapList.OPEN_API_COMMENTS[0], false);

        // Created before connect() because refreshCommentList clears it and the callback appends
        // to it.
        mTextLineStatus = new ArrayList<Integer>();
        connect();

        // initTitle sets mTitleRightButton to INVISIBLE; the response callback shows it and picks
        // its text and click action on the first page.
        initTitle();
    }

    @Override
    public void connect() {
        mNormalLoadingView.showLoadingView();
        // refreshCommentList resets to page 0 before requesting, so every connect() call,
        // including pull-to-refresh and the menu, reloads from the start.
        refreshCommentList();
    }

    public void requestCommentList() {
        // A fresh action is made for each request and is not stored in mAction.
        CommentsAction action = (CommentsAction) ActionFactory
                .getAction(ActionMapList.OPEN_API_COMMENTS[0]);
        action.setShopId(mShopId);
        if (PassportHelper.getPassportHelper().isLogin()) {
            action.setUserId(App.USER_ID);
        }
        // Sends the page counter, not a row offset computed here; for example, after two
        // successful responses mCurPage is 2.
        action.setStartIndex(mCurPage);
        action.setMaxResults(10);

        // The reply is delivered to mModelCallBack, which does all list and title updates.
        action.addModelCallBack(mModelCallBack);
        ActionController.asyncConnect(action);
    }

    /**
     * 请求评论列表.
     */
    private void refreshCommentList() {
        // Ends any pull-to-refresh animation before resetting, so the header does not stay in its
        // refreshing state during the new request.
        if (mCommentListView.getListView() != null) {
            ((PullToRefreshListView) mCommentListView.getListView())
                    .onRefreshComplete();
        }
        mCurPage = 0;
        mTextLineStatus.clear();
        mCommentListView.resetListView();
        requestCommentList();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActionController.cancel(mAction);
    }

    public void initTitle() {
        TextView titleContentTextView = (TextView) findViewById(R.id.base_title_tv);
        titleContentTextView.setText(R.string.shop_info_cmt_title);
        titleContentTextView.setPadding(10, 0, 0, 0);
        TitleButtonView titleLeftButtonView = (TitleButtonView) findViewById(R.id.leftTBV);
        titleLeftButtonView.setText(R.string.back);
        titleLeftButtonView
                .setBackgroundResource(R.drawable.back_btn_background);
        titleLeftButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both this button and the hardware back key in onKeyDown return RESULT_OK to the
                // caller.
                setResult(RESULT_OK);
                ShopInfoCommentListActivity.this.finish();
            }
        });
        mTitleRightButton = (TitleButtonView) findViewById(R.id.rightTBV);
        mTitleRightButton.setText(R.string.write_comment);
        mTitleRightButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing first stops a second Refresh item being added each time the menu is prepared.
        menu.clear();
        menu.add(0, 0, 0, getString(R.string.refresh));
        menu.getItem(0).setIcon(R.drawable.menu_reflash);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            // Item id 0 is the only item added in onPrepareOptionsMenu; the reset here is repeated
            // inside connect() through refreshCommentList.
            case 0: // Reflash
                mCurPage = 0;
                mCommentListView.resetListView();
                mTextLineStatus.clear();
                connect();
                break;
            default:
                break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public void refreshView() {
        connect();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
        }
        return super.onKeyDown(keyCode, event);
    }

    private class ShopCommentListView extends BaseListView {

        public ShopCommentListView(Context context,
                ViewGroup viewGroupParent) {
            super(context, viewGroupParent);
        }

        public ShopCommentListView(Context context,
                ViewGroup viewGroupParent, View header) {
            super(context, viewGroupParent, header);
        }

        @Override
		protected AbsListView createListView() {
            PullToRefreshListView listView = (PullToRefreshListView) 
            		LayoutInflater.from(this.mContext).inflate(R.layout.list_view_layout, null);
            listView.setDivider(null);
            // Pulling down calls connect(), which discards the loaded pages and fetches page 0
            // again.
            listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    ShopInfoCommentListActivity.this.connect();
                }

            });
            return listView;
        }

        @Override
		protected View createListItem(final int index) {
            View view = LayoutInflater.from(this.mContext).inflate(
                    R.layout.new_comment_item_layout, null);
            return view;
        }

        @Override
		protected void setListItem(View view,
                final int index) {
            // The row's model comes from the list view's data, and index is also used into
            // mTextLineStatus, so the two must stay the same length.
            final CommentModel model = (CommentModel) getModelByIndex(index);
            TextView textViewNickname = (TextView) view.findViewById(R.id.username_tv);
            final EllipsizingTextView textViewCommentContent = 
            		(EllipsizingTextView) view.findViewById(R.id.comment_content);
            ImageView imageViewFlag = (ImageView) view.findViewById(R.id.recommend_iv);
            TextView textViewFlag = (TextView) view.findViewById(R.id.recommend_tv);
            TextView textViewDate = (TextView) view.findViewById(R.id.date_tv);
            RelativeLayout layPhoto = (RelativeLayout) view.findViewById(R.id.person_head);
            Util.fillUserHead(model.userModel, layPhoto, true);
            textViewNickname.setText(model.userModel.nickName);
            // Only types 1, 3 and 5 set an icon and label; any other value leaves whatever the
            // inflated layout already shows.
            switch (model.recomType) {
                case 1:
                    imageViewFlag.setImageResource(R.drawable.icon_recommend_3);
                    textViewFlag.setText(R.string.notrecommend);
                    break;
                case 3:
                    imageViewFlag.setImageResource(R.drawable.icon_recommend_2);
                    textViewFlag.setText(R.string.normal);
                    break;
                case 5:
                    imageViewFlag.setImageResource(R.drawable.icon_recommend_1);
                    textViewFlag.setText(R.string.recommend);
                    break;
                default:
                    break;
            }
            textViewCommentContent.setText(model.detail);
            // Restores the stored fold state, so a row expanded earlier stays expanded when its
            // view is built again.
            textViewCommentContent.setMaxLines(ShopInfoCommentListActivity.this.mTextLineStatus.get(index));
            // 全文点击事件
            textViewCommentContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping toggles between two lines and unlimited lines and saves the choice
                    // at this index; a max-lines value other than these two is left unchanged by
                    // taps.
                    if (textViewCommentContent.getMaxLines() == Integer.MAX_VALUE) {
                        textViewCommentContent.setMaxLines(2);
                        ShopInfoCommentListActivity.this.mTextLineStatus.set(index, 2);
                    } else {
                        if (textViewCommentContent.getMaxLines() == 2) {

                            App.USER_BEHAVIOR.add("comment_list_expand");
                            textViewCommentContent.setMaxLines(Integer.MAX_VALUE);
                            ShopInfoCommentListActivity.this.mTextLineStatus.set(index, Integer.MAX_VALUE);
                        }
                    }
                }
            });
            // createTime is converted to a string before it is formatted for display.
            textViewDate.setText(Util.getStringTime(model.createTime + ""));
        }

        @Override
        public void onNewItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            Intent intent = new Intent();
            CommentModel model = (CommentModel) getModelByIndex(position);
            intent.setClass(ShopInfoCommentListActivity.this,
                    CommentDetailActivity.class);
            // The own-comment flag and shop id are only added when the tapped row has a model.
            if ((CommentModel) getModelByIndex(position) != null) {
                intent.putExtra("is_my_comment",
                        TextUtils.equals(model.userModel.id, App.USER_ID));
                intent.putExtra("shop_id", ShopInfoCommentListActivity.this.mShopId);
            }
            if (ShopInfoCommentListActivity.this.hasMyComment) {
                if ((CommentModel) getModelByIndex(0) != null) {
                    intent.putExtra("my_cmt_id",
                            ((CommentModel) getModelByIndex(0)).id);
                }
            }
            // The position is 0-based and the detail screen is given a 1-based number, so tapping
            // the first row sends 1, together with mTotal as the total count.
            intent.putExtra("cmt_cur_page", position + 1);
            intent.putExtra("cmt_total", ShopInfoCommentListActivity.this.mTotal);
            if ((CommentModel) getModelByIndex(position) != null) {
                if (((CommentModel) getModelByIndex(position)).id != null) {
                    intent.putExtra("cmt_fcrid",
                            ((CommentModel) getModelByIndex(position)).id);
                }
            }
            intent.putExtra("is_request_all_list", true);
            // All loaded rows are copied into a new list inside an ObjectQueue, so the detail
            // screen receives its own list of every row loaded so far rather than the adapter's
            // list.
            ObjectQueue objectQueue = new ObjectQueue();
            ArrayList<BaseModel> tempComments = new ArrayList<BaseModel>();
            tempComments.addAll(mDataList);
            objectQueue.addNextList(tempComments);
            intent.putExtra("object_queue", objectQueue);
            // Sends the current page counter so the detail screen knows where further fetching
            // continues.
            intent.putExtra("start_index", ShopInfoCommentListActivity.this.mCurPage);
            // Started with REQUEST_CODE_COMMENT_LIST, so an OK result from the detail screen
            // reloads this list from page 0.
            ShopInfoCommentListActivity.this.startActivityForResult(intent,
                    REQUEST_CODE_COMMENT_LIST);
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id) {
            // Returning false leaves the long press unconsumed.
            return false;
        }

        @Override
        protected BaseAction requestListData(RequestType requestType) {
            // The requestType is ignored; every call fetches the page at mCurPage, and the result
            // arrives through mModelCallBack, which is why no action is returned.
            ShopInfoCommentListActivity.this.requestCommentList();
            return null;
        }

        @Override
        protected boolean checkHasMoreData() {
            // Reflects only the most recent response; it stays false until the first response
            // arrives.
            return ShopInfoCommentListActivity.this.mHasMore;
        }

        /**
         * Intentionally empty; error display is handled in mModelCallBack through STATE_ERROR.
         */
        @Override
        protected void onDataError() {

        }
    }

}
