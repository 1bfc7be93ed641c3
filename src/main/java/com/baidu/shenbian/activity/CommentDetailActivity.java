/*
 * Shows one comment in full and lets the user page through a shop's comments. It runs in one of
 * two modes. In single mode it fetches one comment by id through CommentAction. In list mode it
 * walks an ObjectQueue of CommentModel objects passed in the intent, and when the queue runs out
 * it fetches the next ten through CommentsAction. Both requests report to one callback, which
 * branches on mIsRequestList, and each result is drawn by initModel. initModel fills the views,
 * the page counter and the button states, then re-runs initTitle, whose edit button opens
 * ShopCommentActivity and handles its result.
 */
package com.baidu.shenbian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.action.ActionMapList;
import com.baidu.shenbian.actioncontroller.action.CommentAction;
import com.baidu.shenbian.actioncontroller.action.CommentsAction;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.bundle.CommentBundleModel;
import com.baidu.shenbian.model.bundle.CommentsBundleModel;
import com.baidu.shenbian.model.model.CommentModel;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.util.ObjectQueue;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.TitleButtonView;

public class CommentDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that ties the edit screen's result back to onActivityResult.
     */
    protected static final int REQUEST_CODE_COMMENT_DETAIL = 333;
    private CommentAction mAction;
    private TextView mUserNameTextView;
    private TextView mTimeTextView;
    private TextView mContentView;
    private TextView mCommentAverage;
    private TextView mCommentAverageMark;
    private ImageView mLevelImageView;
    private RelativeLayout headLayout;
    private String mCommentId;
    private Button mPreviousButton, mNextButton;
    /**
     * Stays empty unless the intent carries "my_cmt_id", so connect only shows the edit button
     * when the ids match.
     */
    private String mMyCommentId = "";
    private boolean mIsMyComment;
    private TextView mCmtCurPageTextView;
    /**
     * One-based position shown in the page counter; in list mode it is kept one ahead of the queue
     * index.
     */
    private int mCurPage = 1;
    private TextView mCmtTotalTextView;
    /**
     * Start offset sent with the next list request; the callback raises it by one after each
     * successful list fetch.
     */
    private int mStartIndex = 0;
    private int mTotal = 1;
    private CommentModel mCommentModel;
    private TitleButtonView mTitleButtonView;

    private RelativeLayout mMainLayout;
    private View mLoadingView;
    /**
     * Selects the mode, and with it how the shared callback casts its model. It becomes true once
     * Next has to fetch more comments.
     */
    private boolean mIsRequestList = false;
    private String mShopId;

    private ObjectQueue mObjectQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.USER_BEHAVIOR.add("comment_detail_into");// 评论详情查看
        // The list branch uses mLoadingView and mObjectQueue directly, so both must already be set
        // by the time super.onCreate returns.
        if (!mIsRequestList) {
            connect();
        } else {
            mLoadingView.setVisibility(View.GONE);
            mMainLayout.setVisibility(View.VISIBLE);
            initModel((CommentModel) mObjectQueue.getCurrent());
        }
    }

    @Override
    public void initIntentData() {
        mIsMyComment = getIntent().getBooleanExtra("is_my_comment", false);
        mCommentId = getIntent().getStringExtra("cmt_fcrid");
        if (getIntent().hasExtra("my_cmt_id")) {
            mMyCommentId = getIntent().getStringExtra("my_cmt_id");
        }
        // Bundle.getInt returns 0 when a key is missing, so an intent without these extras leaves
        // mCurPage and mTotal at 0.
        mCurPage = getIntent().getExtras().getInt("cmt_cur_page");
        mTotal = getIntent().getExtras().getInt("cmt_total");
        mShopId=getIntent().getStringExtra("shop_id");
        mIsRequestList = getIntent().getBooleanExtra("is_request_all_list", false);
        mObjectQueue = (ObjectQueue) getIntent().getSerializableExtra("object_queue");
        mStartIndex = getIntent().getIntExtra("start_index", 0);
        // Aligns the queue with the one-based page. For example, page 3 selects index 2. An
        // out-of-range index is only logged, and the queue keeps its previous position.
        if (mIsRequestList) {
            try {
                mObjectQueue.setIndex(mCurPage - 1);
            } catch (ObjectQueue.IndexNumberExceptioin e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by both request types. A model that is not a right model is ignored, which leaves the
     * loading view showing.
     */
    private ModelCallBack mCallBackListener = new ModelCallBack() {

        @Override
        public void setModel(BaseModel m, ModelCallBackStatus status, RequestAdapter adapter) {
            if (m.isRightModel()) {
                if (mIsRequestList) {
                    mStartIndex++;
                    CommentsBundleModel bundle = (CommentsBundleModel) m;
                    // Appends the fetched batch to the queue and steps onto its first new entry,
                    // which is the page Next asked for.
                    mObjectQueue.addNextList(bundle.list);
                    mObjectQueue.moveToNext();
                    mLoadingView.setVisibility(View.GONE);
                    mMainLayout.setVisibility(View.VISIBLE);
                    initModel((CommentModel) mObjectQueue.getCurrent());
                } else {
                    // Single mode keeps the fetched comment so the edit button and the head click
                    // have a model to pass on.
                    CommentBundleModel bundle = (CommentBundleModel) m;
                    mCommentModel = bundle.comment;
                    mLoadingView.setVisibility(View.GONE);
                    mMainLayout.setVisibility(View.VISIBLE);
                    initModel(bundle.comment);
                }
            }
        }

    };

    @Override
    public void connect() {
        // The counters are written before the request so they are visible while loading.
        mCmtCurPageTextView.setText("" + (mCurPage));
        mCmtTotalTextView.setText("" + mTotal);
        mMainLayout.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        // An empty id or the id "0" only shows a toast and sends no request, so the loading view
        // stays visible.
        if (Util.isEmpty(mCommentId)) {
            showErrId();
        } else if (!Util.isEmpty(mCommentId) && mCommentId.equals("0")) {
            showErrId();
        } else {
            // Sets a provisional edit-button state. Once the comment loads, initModel recomputes
            // mIsMyComment from the author's user id and initTitle resets the visibility.
            if (mCommentId.equals(mMyCommentId)) {
                mTitleButtonView.setVisibility(View.VISIBLE);
            } else {
                mTitleButtonView.setVisibility(View.INVISIBLE);
            }
            mAction = (CommentAction) ActionFactory.getAction(ActionMapList.OPEN_API_COMMENT[0], mCommentId);
            mAction.addModelCallBack(mCallBackListener);
            ActionController.asyncConnect(mAction);
        }
    }
    
    /**
     * Requests up to ten comments of mShopId starting at mStartIndex. The user id is added only
     * while logged in. An empty shop id shows the error toast, and the loading view stays visible.
     */
    public void connectList() {
        mCmtCurPageTextView.setText("" + (mCurPage));
        mCmtTotalTextView.setText("" + mTotal);
        mMainLayout.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        if (Util.isEmpty(mShopId)) {
            showErrId();
        } else {
            CommentsAction action = (CommentsAction) ActionFactory.getAction(ActionMapList.OPEN_API_COMMENTS[0]);
            action.setShopId(mShopId);
            if (PassportHelper.getPassportHelper().isLogin()) {
                action.setUserId(App.USER_ID);
            }
            action.setStartIndex(mStartIndex);
            action.setMaxResults(10);
            action.addModelCallBack(mCallBackListener);
            ActionController.asyncConnect(action);
        }
    }

    /**
     * A null model changes nothing. Otherwise it becomes mCommentModel, so later edits and head
     * clicks use the comment on screen.
     */
    public void initModel(CommentModel mModel) {
        if (mModel != null) {
            mCommentModel = mModel;
            String userName = mModel.userModel.nickName;
            String time = Util.getFormateTime(mModel.createTime + "");
            String content = mModel.detail;
            // Ownership is decided by the author's id here, which replaces any value read from the
            // intent.
            mIsMyComment = mModel.userModel.id.equals(App.USER_ID);
            mCmtCurPageTextView.setText("" + (mCurPage));
            mCmtTotalTextView.setText("" + mTotal);
            mPreviousButton.setEnabled(true);
            mNextButton.setEnabled(true);
            // Both buttons are re-enabled first and then disabled at the ends. For example,
            // mCurPage 1 with mTotal 1 disables both, and mCurPage 2 with mTotal 5 enables both.
            if (mCurPage == 1) {
                mPreviousButton.setEnabled(false);
                mPreviousButton.setTextColor(getResources().getColor(R.color.comment_detial_button));
            }else{
                mPreviousButton.setTextColor(getResources().getColor(R.color.black));
            }
            if (mTotal == mCurPage) {
                mNextButton.setEnabled(false);
                mNextButton.setTextColor(getResources().getColor(R.color.comment_detial_button));
            }else{
                mNextButton.setTextColor(getResources().getColor(R.color.black));
            }
            // An average pay of exactly "0" hides both the amount and its label. Any other value
            // is shown after the currency symbol string.
            if("0".equals(mModel.averagePay)){
                mCommentAverageMark.setVisibility(View.GONE);
                mCommentAverage.setVisibility(View.GONE);                
            }else{
                mCommentAverage.setText(getString(R.string.symbol) + mModel.averagePay);
                mCommentAverageMark.setVisibility(View.VISIBLE);
                mCommentAverage.setVisibility(View.VISIBLE);                
            }
            
            // recomType: 1 = not recommended, 3 = general, 5 = recommended
            switch (mModel.recomType) {
            case 1:
                mLevelImageView.setImageResource(R.drawable.not_recom);
                break;
            case 3:
                mLevelImageView.setImageResource(R.drawable.general);
                break;
            case 5:
                mLevelImageView.setImageResource(R.drawable.recom);
                break;
            default:
                mLevelImageView.setImageResource(R.drawable.general);
                break;
            }
            mUserNameTextView.setText(userName);

            // When there is no text, a stock phrase matching the recommendation type stands in.
            // For other types the default branch only resets the image, so the content view keeps
            // whatever text it already had.
            if (Util.isEmpty(content)) {
                switch (mModel.recomType) {
                case 1:
                    mContentView.setText(getResources().getString(R.string.not_recom_shop));
                    break;
                case 3:
                    mContentView.setText(getResources().getString(R.string.ger));
                    break;
                case 5:
                    mContentView.setText(getResources().getString(R.string.recom_shop));
                    break;
                default:
                    mLevelImageView.setImageResource(R.drawable.general);
                    break;
                }
            } else {
                mContentView.setText(content);
            }
            mTimeTextView.setText(time);
            Util.fillUserHead(mModel.userModel, headLayout, true);
            // Re-applies the title bar so the edit button matches the freshly computed
            // mIsMyComment.
            initTitle();
        }
    }

    @Override
    public void initLayout() {
        // The layout must be set before any findViewById lookup below.
        setContentView(R.layout.comment_detail_layout);
        mCommentAverage = (TextView) findViewById(R.id.comment_average);
        mCommentAverageMark = (TextView) findViewById(R.id.comment_average_mark);
        mPreviousButton = (Button) findViewById(R.id.left);
        mNextButton = (Button) findViewById(R.id.right);
        mUserNameTextView = (TextView) findViewById(R.id.comment_list_item_username);
        mTimeTextView = (TextView) findViewById(R.id.comment_list_item_time);
        mContentView = (TextView) findViewById(R.id.comment_list_item_comment_content);
        mLevelImageView = (ImageView) findViewById(R.id.comment_list_item_level);
        headLayout = (RelativeLayout) findViewById(R.id.other_index_page_headicon_rl);
        headLayout.setOnClickListener(this);
        mLoadingView = findViewById(R.id.base_loading);
        mMainLayout = (RelativeLayout) findViewById(R.id.main);
        mCmtCurPageTextView = (TextView) findViewById(R.id.cmt_cur_page);
        mCmtTotalTextView = (TextView) findViewById(R.id.cmt_total);
        mPreviousButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
        // Draws the title once with mIsMyComment as read from the intent, before any comment has
        // loaded.
        initTitle();
    }

    /**
     * Runs on every initModel call. Each call looks the views up again and replaces their click
     * listeners, so repeated calls do not stack listeners.
     */
    public void initTitle() {
        ((TextView) findViewById(R.id.base_title_tv)).setText(R.string.shop_info_cmt_detail_title);
        TitleButtonView leftBtn = (TitleButtonView) findViewById(R.id.leftTBV);
        leftBtn.setText(R.string.back);
        leftBtn.setBackgroundResource(R.drawable.back_btn_background);
        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommentDetailActivity.this.finish();
            }
        });
        mTitleButtonView = (TitleButtonView) findViewById(R.id.rightTBV);
        mTitleButtonView.setText(R.string.modifaComment);
        if (!mIsMyComment) {
            mTitleButtonView.setVisibility(View.INVISIBLE);
        } else {
            mTitleButtonView.setVisibility(View.VISIBLE);
        }
        mTitleButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击跳转到评论编辑
                Intent i = new Intent();
                i.setClass(CommentDetailActivity.this, ShopCommentActivity.class);
                // Nothing opens until a comment has been loaded, because the edit screen needs the
                // current model.
                if (mCommentModel != null) {
                    i.putExtra("my_comment", mCommentModel);
                    i.putExtra("shop_id", mShopId);
                    CommentDetailActivity.this.startActivityForResult(i, REQUEST_CODE_COMMENT_DETAIL);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the edit screen is handled. The returned intent is read
        // directly, so it must carry "comment_model".
        if (requestCode == REQUEST_CODE_COMMENT_DETAIL && resultCode == RESULT_OK) {
            if (mIsRequestList) {
                CommentModel model = (CommentModel) data.getSerializableExtra("comment_model");
                try {
                    // In list mode the edited comment replaces the entry at the current queue
                    // index, so paging back to it shows the edit. Single mode reloads the comment
                    // from the server instead.
                    mObjectQueue.set(mObjectQueue.getIndex(), model);
                } catch (ObjectQueue.IndexNumberExceptioin e) {
                    e.printStackTrace();
                }
                initModel(model);
            } else {
                connect();
            }
        }
    }

    public void showErrId() {
        Util.showToast(this, getString(R.string.id_err));
    }

    /**
     * Previous moves the queue back and redraws from memory. The button is disabled on page 1, so
     * it is only reached when an earlier page exists.
     */
    @Override
    public void onClick(View v) {
        if (v == mPreviousButton) {
            mCurPage -= 1;
            mObjectQueue.moveToPrevious();
            initModel((CommentModel) mObjectQueue.getCurrent());
        }
        // Next tries the queue first. If there is no next entry it switches to list mode and
        // fetches more. mCurPage is already raised at that point, so the callback's moveToNext
        // lands on the matching entry.
        if (v == mNextButton && mObjectQueue != null) {
            mCurPage += 1;
            if(mObjectQueue.moveToNext()){
                initModel((CommentModel) mObjectQueue.getCurrent());
            }else{
                mIsRequestList = true;
                connectList();
            }

        }

        // Opens the author's profile, passing flag "0" and the author's user id, but only once a
        // comment is loaded.
        if (v == headLayout && mCommentModel != null) {
            Intent intent = new Intent();
            intent.setClass(this, PersonCenterActivity.class);
            intent.putExtra("flag", "0");
            intent.putExtra("user_id", mCommentModel.userModel.id);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void refreshView() {
        // Only single mode refetches. In list mode the comments are already held in the queue.
        if(!mIsRequestList){
            connect();
        }
    }
}
