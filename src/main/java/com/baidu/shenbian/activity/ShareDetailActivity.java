/*
 * Shows one product share with its comment list, the users who collected its commodity, and
 * praise, collect, reply, send and voice-input actions. Every network request reports to the
 * single mModelCallBack, which branches on the type of the finished action: a share or a page of
 * shares goes to fillShareDetailLayout, which fills the header and then requests the first comment
 * page and the collecting users. With the hasMoreShares extra, loaded shares sit in mObjectQueue,
 * and the previous/next arrows move its cursor, fetching the next page of shares when the cursor
 * reaches the last loaded share. connect, reached from initLayout through refreshView, reads the
 * ids and mode flag that initIntentData stores.
 */
package com.baidu.shenbian.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.baidu.shenbian.actioncontroller.action.CollectAction;
import com.baidu.shenbian.actioncontroller.action.PraiseAction;
import com.baidu.shenbian.actioncontroller.action.ShareAction;
import com.baidu.shenbian.actioncontroller.action.ShareCommentAction;
import com.baidu.shenbian.actioncontroller.action.ShareCommentsAction;
import com.baidu.shenbian.actioncontroller.action.SharesAction;
import com.baidu.shenbian.actioncontroller.action.UsersAction;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.bundle.ShareBundleModel;
import com.baidu.shenbian.model.bundle.ShareCommentsBundleModel;
import com.baidu.shenbian.model.bundle.SharesBundleModel;
import com.baidu.shenbian.model.bundle.UsersBundleModel;
import com.baidu.shenbian.model.model.CommodityModel;
import com.baidu.shenbian.model.model.ShareCommentModel;
import com.baidu.shenbian.model.model.ShareModel;
import com.baidu.shenbian.model.model.ShopModel;
import com.baidu.shenbian.model.model.TagModel;
import com.baidu.shenbian.model.model.UserModel;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.util.ObjectQueue;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.AdaptiveView;
import com.baidu.shenbian.view.AnimationButtonView;
import com.baidu.shenbian.view.BaseListView;
import com.baidu.shenbian.view.PullToRefreshListView;
import com.baidu.shenbian.view.PullToRefreshListView.OnRefreshListener;
import com.baidu.shenbian.view.TitleButtonView;

import java.util.ArrayList;

/**
 * 试用报告的详情页面 
 * */
public class ShareDetailActivity extends BaseActivity implements OnClickListener {
    /**
     * Switches the screen between loading, error and main content; the showXxxView wrappers below
     * also toggle the comment box with it.
     */
    private NormalLoadingView mNormalLoadingView;
    /**
     * Modal dialog shown while praise and collect requests run; hidden in their callback branches
     * and dismissed in onDestroy.
     */
    private ProgressDialog mMyDialog;
    
    /**
     * Created lazily on the first connectCollectUsers call and reused for every later one.
     */
    private UsersAction mUsersAction;

    private ShareAction mShareAction;
    /**
     * Created lazily in connectShareComments and reused for every comment page, including pages
     * the list requests itself through requestListData.
     */
    private ShareCommentsAction mShareCommentsAction;
    /**
     * Replaced by a fresh action on each connectSharesAction call.
     */
    private SharesAction mSharesAction;
    private PraiseAction mPraiseAction;

    /**
     * Starts as the intent's shareId and is overwritten by fillShareDetailLayout with the id of
     * each share shown, so comment, praise and send requests target the displayed share.
     */
    private String mShareId;
    
    /**
     * In multi-share mode these select the list of shares; fillHeaderLayout overwrites them from
     * the shown share, and collect/delete refuse to run unless both are non-empty.
     */
    private String mShopId;
    private String mCommodityId;
    
    private LinearLayout mMainLayout;

    /**
     * Comment list whose header is mHeaderLayout, so the share details scroll together with the
     * comments.
     */
    private SearchResultListView mSearchResultListView;
    /**
     * Page size used for both comment pages and share pages.
     */
    private int mMaxResults = 10;
    
    /**
     * Collect toggle; getState false means not collected, so a click collects, otherwise it
     * deletes the collection.
     */
    private AnimationButtonView mAnimationButtonView;
    private LinearLayout mAnimationButtonTopLayout;
    private LinearLayout mAnimationButtonBottomLayout;

    private LinearLayout mSubmitCommentZoneLayout;
    private EditText mSubmitShareCommentEditText;
    private TextView mSubmitShareCommentTextView;

    /**
     * Reply prefix written into the comment box when the user taps reply on a comment; removed
     * from the text before sending and cleared after a successful post.
     */
    private String replayLeftText = "";
    
    /**
     * Holds the shares loaded in multi-share mode; getCurrent is the one on screen and new pages
     * are appended with addNextList.
     */
    private ObjectQueue mObjectQueue = new ObjectQueue();
    /**
     * 商户名称
     * */
    private String mShopName = "";
    private String mCommodityName = "";
    
    /**
     * Set from the hasMoreShares extra; true selects paged SharesAction loading plus previous/next
     * arrows instead of a single ShareAction.
     */
    private boolean mMoreSharesModel = false;
    /**
     * Server's hasMore for the last shares page; decides whether reaching the last queued share
     * fetches another page or disables the next arrow.
     */
    private boolean mHasMoreNextShares;
    
    /**
     * 评论的页数
     * */
    private int mCurrentCommentsPage = 0;
    /**
     * Start index for share pages; reset to 0 for the first load and incremented each time the
     * cursor reaches the last queued share while more shares exist.
     */
    private int mCurrentSharesPage = 0;
    
    
    /**
     * hasMore from the last comments response; returned by checkHasMoreData to let the list keep
     * paging.
     */
    private boolean mCommentsHasMore = false;
    
    private TextView mShareTextView;
    private TextView mPraiseTextView;
    private TitleButtonView mLeftTitlButtonView;
    private LinearLayout mHeaderLayout;
    private LinearLayout mCollectUsersLayout;
    private LayoutInflater mLayoutInflater;
    /**
     * One callback for every request this screen starts; it dispatches on the concrete action
     * class because each action delivers its own bundle model type.
     */
    private ModelCallBack mModelCallBack = new ModelCallBack(){

        @Override
        public void setModel(BaseModel base, ModelCallBackStatus status,
                RequestAdapter action) {
            // Single-share mode: a valid response fills the page, anything else shows the error
            // view.
            if(action instanceof ShareAction){
                if(base.isRightModel()){
                    ShareBundleModel shareBundleModel = (ShareBundleModel)base;
                    fillShareDetailLayout(shareBundleModel.shareModel);
                }else{
                	mNormalLoadingView.showLoadingErrView();
                }
            }else if(action instanceof SharesAction){
                if(base.isRightModel()){
                    SharesBundleModel sharesBundleModel = (SharesBundleModel)base;
                    // Copied before the list is checked; an empty page then forces it to false so
                    // no further page is requested.
                    mHasMoreNextShares = sharesBundleModel.hasMore;
                    if(sharesBundleModel != null && sharesBundleModel.list !=null && !sharesBundleModel.list.isEmpty()){
                        mObjectQueue.addNextList(sharesBundleModel.list);
                        // After appending, the page is re-filled from the queue's current share.
                        fillShareDetailLayout((ShareModel)mObjectQueue.getCurrent());
                    }else{
                    	mNormalLoadingView.showLoadingErrView(getString(R.string.no_result));
                    	mHasMoreNextShares = false;
                    }
                }else{
                	mNormalLoadingView.showLoadingErrView();
                }
            }else if(action instanceof ShareCommentsAction){
            	// Any comments response reveals the main content and the comment box, whether it
            	// succeeded or not.
            	showMainView();
            	int commentsTotal = 0;
                // Header label for the comment count; it is hidden when the total is 0 or less,
                // which also covers the failure branch where total stays 0.
                TextView commentsTotalTextView = (TextView) mHeaderLayout.findViewById(R.id.comment_count_textview);
                if(base.isRightModel()){
                    ShareCommentsBundleModel shareCommentsBundleModel = (ShareCommentsBundleModel)base;
                    commentsTotal = shareCommentsBundleModel.total;
                    mCommentsHasMore = shareCommentsBundleModel.hasMore; 
                    commentsTotalTextView.setText(getString(R.string.reply_list, "" + commentsTotal));
                    mSearchResultListView.updateListView(shareCommentsBundleModel.list, BaseListView.DataStatus.STATE_OK);
                    // The start index advances only on success, so the next request asks for the
                    // following page.
                    mCurrentCommentsPage++;
                    // When the activity was opened with openKeyBoad set to open, each successful
                    // comment load focuses the comment box and toggles the soft keyboard.
                    if(!Util.isEmpty(mOpenKeyBoard) && mOpenKeyBoard.equals("open")){
                        mSubmitShareCommentEditText.clearFocus();
                        mSubmitShareCommentEditText.getText();
                        int len = 0;
                        if(mSubmitShareCommentEditText.getText() != null){
                            len = mSubmitShareCommentEditText.getText().length();
                        }
                        mSubmitShareCommentEditText.requestFocus(len);
                        InputMethodManager imm =  (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
                        imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS); 
                    }
                }else{
                    // On failure the list is updated with null and paging is stopped.
                    mSearchResultListView.updateListView(null, BaseListView.DataStatus.STATE_OK);
                    mCommentsHasMore = false;
                }
                if(commentsTotal <= 0){
                    commentsTotalTextView.setVisibility(View.GONE);
                }else{
                    commentsTotalTextView.setVisibility(View.VISIBLE);
                }
            }else if(action instanceof UsersAction){
                if(base.isRightModel()){
                    UsersBundleModel sharePraiseBundleModel = (UsersBundleModel)base;
                    fillUsersLayout(sharePraiseBundleModel);
                }
            }else if(action instanceof PraiseAction){
                mMyDialog.hide();
                if(base.isRightModel()){
                    // The local count is bumped, and the label switches to the praised text and
                    // stops taking clicks; setPraiseTextView makes it clickable again when a share
                    // is refilled.
                    mPraiseNum++;
                    mPraiseTextView.setText(R.string.yi_zan);
                    mPraiseTextView.setClickable(false);
                    // In multi-share mode the new count is written back into the queued model,
                    // because fillHeaderLayout reads praiseNum from the model when the user moves
                    // away and back.
                    if(mMoreSharesModel){
                        ShareModel shareModel = (ShareModel)mObjectQueue.getCurrent();
                        shareModel.praiseNum = mPraiseNum;
                        try {
                            mObjectQueue.set(mObjectQueue.getIndex(), shareModel);
                        } catch (ObjectQueue.IndexNumberExceptioin e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    Util.showToast(ShareDetailActivity.this, R.string.zan_err);
                }
            }else if(action instanceof ShareCommentAction){
                // The reply target user is cleared whether the post succeeded or failed.
                mReplyUserId = null;
                if(base.isRightModel()){
                    if(mSubmitShareCommentEditText != null){
                        mSubmitShareCommentEditText.setText("");
                    }
                    replayLeftText = "";
                    Util.showToast(ShareDetailActivity.this, R.string.comment_success);
                    // After a successful post the comments reload from the first page so the new
                    // comment appears.
                    showLoadingView();
                    mCurrentCommentsPage = 0;
                    mSearchResultListView.resetListView();
                    connectShareComments();
                }else{
                    Util.showToast(ShareDetailActivity.this, R.string.comment_fail);
                }
            }else{
                // Of the remaining actions only CollectAction is handled; any other action is
                // ignored.
                BaseAction baseAction = (BaseAction)action;
                if(baseAction instanceof CollectAction){
                    mMyDialog.hide();
                    if(base.isRightModel()){
                        // mCommodityIsCollect holds the state requested when the collect or delete
                        // call was sent; it is stored in the queued model only after the server
                        // confirms.
                        if(mMoreSharesModel){
                            ShareModel shareModel = (ShareModel)mObjectQueue.getCurrent();
                            shareModel.commodityModel.isCollect = mCommodityIsCollect;
                            try {
                                mObjectQueue.set(mObjectQueue.getIndex(), shareModel);
                            } catch (ObjectQueue.IndexNumberExceptioin e) {
                                e.printStackTrace();
                            }
                        }
                        // Collectors are reloaded so the current user's avatar appears in or
                        // disappears from the row.
                        connectCollectUsers();
                        // The toggle follows the requested state only on success; on failure an
                        // error message shows and the button keeps its state.
                        if(mCommodityIsCollect){
                            mAnimationButtonView.showClickedState();
                        }else{
                            mAnimationButtonView.showUnClickedState();
                        }
                    }else{
                        Util.showErroMsg(ShareDetailActivity.this, base);
                    }
                }
            }
        }
    };
    
    /**
     * 填充话题列表 
     * */
    public void fillTagListView(final ShareModel shareModel){
        // A null share or an empty tag list leaves the tag area untouched; otherwise each tag
        // becomes a clickable text that opens TagDetailActivity.
        if(shareModel != null){
            if(shareModel.tagList != null && !shareModel.tagList.isEmpty()){
                LinearLayout tagLayout = (LinearLayout) findViewById(R.id.tag_list_layout);
                AdaptiveView  view = (AdaptiveView) findViewById(R.id.tag_list_view);
                view.setBackgroud(true);
                // Cleared before adding, so refilling for another share does not stack its tags on
                // top of the previous ones.
                view.removeAllViews();
                for(final TagModel tagModel : shareModel.tagList){
                    view.setTextViewStyle(R.style.TextPx18_1);
                    view.addTextView(tagModel.name,tagModel.id,new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            // Each tag click is logged to App.USER_BEHAVIOR with the tag's name
                            // and id.
                            App.USER_BEHAVIOR.add("share_click_tag?tagName=" + tagModel.name + "&tagId=" + tagModel.id);
                            // The tag id sent to TagDetailActivity is read back from the clicked
                            // view's tag, while name and desc come from the model.
                            String tagId = (String) v.getTag();
                            Intent intent = new Intent();
                            intent.setClass(ShareDetailActivity.this, TagDetailActivity.class);
                            intent.putExtra("name", tagModel.name);
                            intent.putExtra("tagId",tagId);
                            intent.putExtra("desc", tagModel.desc);
                            startActivity(intent);
                        }
                    });
                }
                tagLayout.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Common step once a share is known: it stores the share as current, updates arrows and
     * header, clears the comment paging, and then requests comments and collectors for it; a null
     * share shows the no-result error instead.
     */
    public void fillShareDetailLayout(ShareModel shareModel){
        if(shareModel == null){
        	mNormalLoadingView.showLoadingErrView(getString(R.string.no_result));
        }else{
            mShareModel = shareModel;
            mShareId = mShareModel.id;
            // Ends the pull-to-refresh spinner, since a pull goes through refreshView and connect
            // and finishes here.
            if(mSearchResultListView.getListView() != null){
                ((PullToRefreshListView)mSearchResultListView.getListView()).onRefreshComplete();
            }
            // Arrows are drawn only in multi-share mode; fillPreviousAndNextImages may itself
            // start a shares request.
            if(mMoreSharesModel){
                fillPreviousAndNextImages();
            }
            showMainView();
            setShareCommentOperation();
            fillHeaderLayout(mShareModel);
            fillTagListView(mShareModel);
            // The page must be reset before connectShareComments so the new share loads from its
            // first comment page.
            resetShareCommets();
            connectShareComments();
            connectCollectUsers();
        }   
    }
    
    @Override
    protected void onDestroy() {
        // The dialog is dismissed so its window does not outlive the activity.
        mMyDialog.dismiss();
        super.onDestroy();
    }
    
    /**
     * Redraws the previous/next arrows for the current queue position. Example: with 10 shares
     * queued, the cursor at index 9 and mHasMoreNextShares true, the page counter becomes 1 and
     * another page is requested; with hasMore false the next arrow is disabled instead. Index 0
     * disables previous, and a queue of exactly one share hides both arrows without requesting
     * more.
     */
    public void fillPreviousAndNextImages(){
        findViewById(R.id.previous_next_layout).setVisibility(View.VISIBLE);
        ImageView previousImageView = (ImageView) findViewById(R.id.previous_imageview);
        ImageView nextImageView = (ImageView) findViewById(R.id.next_imageview);
        OnClickListener nextClickListener = new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mNormalLoadingView.showLoadingView();
                // The cursor moves first, so fillShareDetailLayout picks up the neighbouring
                // share.
                mObjectQueue.moveToNext();
                fillShareDetailLayout((ShareModel)mObjectQueue.getCurrent());
            }
        };
        OnClickListener previousClickListener = new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mNormalLoadingView.showLoadingView();
                mObjectQueue.moveToPrevious();
                fillShareDetailLayout((ShareModel)mObjectQueue.getCurrent());
            }
        };
        // Both arrows are re-enabled before the end checks below, since the same views are reused
        // for every share.
        nextImageView.setEnabled(true);
        previousImageView.setEnabled(true);
        nextImageView.setOnClickListener(nextClickListener);
        previousImageView.setOnClickListener(previousClickListener);
        
        if(mObjectQueue.getSize() == 1){
            findViewById(R.id.previous_next_layout).setVisibility(View.GONE);
        }else{
            if(mObjectQueue.getIndex() == mObjectQueue.getSize() -1 ){
                if(mHasMoreNextShares){
                    mCurrentSharesPage++;
                    mNormalLoadingView.showLoadingView();
                    connectSharesAction();
                }else{
                    nextImageView.setEnabled(false);
                }
            }
            if(mObjectQueue.getIndex() == 0){
                previousImageView.setEnabled(false);
            }
        }
    }
    
    /**
     * Looks up the comment box and send button and binds the send click; runs from initLayout and
     * again on every fill.
     */
    public void setShareCommentOperation(){
        mSubmitShareCommentEditText = (EditText) findViewById(R.id.share_comment_edit_text);
        mSubmitShareCommentTextView = (TextView) findViewById(R.id.share_comment_text_view);
        mSubmitShareCommentTextView.setOnClickListener(this);
    }
    
    /**
     * Restarts comment paging at the first page and empties the list.
     */
    public void resetShareCommets(){
        mCurrentCommentsPage = 0;
        mSearchResultListView.resetListView();
    }
    
    /**
     * Requests one page of comments for mShareId, starting at mCurrentCommentsPage with
     * mMaxResults items; the result arrives in the ShareCommentsAction branch of the callback.
     */
    public void connectShareComments(){
        if (mShareCommentsAction == null){
            mShareCommentsAction = (ShareCommentsAction) ActionFactory.getAction(ActionMapList.OPEN_API_SHARE_COMMENTS[0]);
        }
        mShareCommentsAction.setShareId(mShareId);
        mShareCommentsAction.setStartIndex(mCurrentCommentsPage);
        mShareCommentsAction.setMaxResults(mMaxResults);
        mShareCommentsAction.addModelCallBack(mModelCallBack);
        ActionController.asyncConnect(mShareCommentsAction);
    }
    
    /**
     * Requests up to 50 users who collected the shown commodity, starting at 0; the request is
     * made only for commodity shares that carry both a commodity and a shop, otherwise the
     * collector row stays as it was.
     */
    public void connectCollectUsers(){
        if(mUsersAction == null){
            mUsersAction = (UsersAction) ActionFactory.getAction(ActionMapList.OPEN_API_USERS[0]);
        }
        if(mShareModel != null 
                && mShareModel.commodityModel != null  
                && mShareModel.shopModel != null 
                && mShareModel.classId == ShareModel.COMMODITY){
            mUsersAction.setCommodityId(mShareModel.commodityModel.id);
            mUsersAction.setShopId(mShareModel.shopModel.id);
            mUsersAction.setCollectCommodity();
            mUsersAction.setStartIndex(0);
            mUsersAction.setMaxResults(50);
            mUsersAction.addModelCallBack(mModelCallBack);
            ActionController.asyncConnect(mUsersAction);
        }
    }

    @Override
    public void refreshView() {
        // Full reload used by initLayout and by pull-to-refresh: comment paging is reset, the
        // loading view shown and the share fetched again through connect.
        mCurrentCommentsPage = 0;
        mSearchResultListView.resetListView();
        showLoadingView();
        connect();
    }
    
    /**
     * 显示正在加载的页面
     * */
    public void showLoadingView(){
        // The comment box is hidden whenever anything other than the main content is shown.
        mNormalLoadingView.showLoadingView();
        mSubmitCommentZoneLayout.setVisibility(View.INVISIBLE);
    }
    /**
     * 显示主页面
     * */
    public void showMainView(){
        // Only the main view reveals the comment box.
        mNormalLoadingView.showMainView();
        mSubmitCommentZoneLayout.setVisibility(View.VISIBLE);
    }
    /**
     * 显示数据错误页面
     * */
    public void showLoadingErrView(){
        mNormalLoadingView.showLoadingErrView();
        mSubmitCommentZoneLayout.setVisibility(View.INVISIBLE);
    }
    /**
     * 显示网络错误页面
     * */
    public void showNetErrView(){
        mNormalLoadingView.showNetErrView();
        mSubmitCommentZoneLayout.setVisibility(View.INVISIBLE);
    }

    
    
    /**
     * Comment list built on BaseListView: it supplies the pull-to-refresh list view, one item
     * layout per comment, and the paging hooks that reuse connectShareComments.
     */
    private class SearchResultListView extends BaseListView{
        public SearchResultListView(Context context, ViewGroup container,
                View listViewHeaderView) {
            super(context, container, listViewHeaderView);
        }

        @Override
        protected AbsListView createListView() {
            // Inflated with the activity's inflater; a pull triggers the activity's full
            // refreshView.
            PullToRefreshListView listView = (PullToRefreshListView)ShareDetailActivity.this.mLayoutInflater.inflate(R.layout.list_view_layout,null);
            listView.setDivider(null);
            listView.setFastScrollEnabled(true);
            listView.setItemsCanFocus(false);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh() {
                    ShareDetailActivity.this.refreshView();
                }
                
            });
            return listView;
        }

        @Override
        protected View createListItem(int position) {
            return LayoutInflater.from(mContext).inflate(R.layout.share_comment_item_layout, null);
        }

        @Override
        protected void setListItem(View view, int position) {
            // Binds one comment: author avatar and name (tapping the avatar opens the author's
            // profile), display time, text, and the reply button.
            final ShareCommentModel shareCommentModel = (ShareCommentModel) getModelByIndex(position);
            final UserModel userModel = shareCommentModel.userModel;
            if(userModel != null){
                RelativeLayout userHeadLayout = (RelativeLayout) view.findViewById(R.id.person_head);
                Util.fillUserHead(userModel, userHeadLayout,false);
                TextView userNameTextView = (TextView) view.findViewById(R.id.head_name_text_view);
                userNameTextView.setText(userModel.nickName);
                userHeadLayout.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        App.USER_BEHAVIOR.add("share_click_commentHead");
                        openPersonCenter(userModel.id);
                    }
                });
            }
            if(!Util.isEmpty(shareCommentModel.showTime)){
                TextView dateTextView = (TextView) view.findViewById(R.id.date_text_view);
                dateTextView.setText(shareCommentModel.showTime);
            }
            TextView dateTextView = (TextView) view.findViewById(R.id.comment_info_text_view);
            if(!Util.isEmpty(shareCommentModel.content)){
                dateTextView.setText(shareCommentModel.content);
            }
            // showContent, when non-empty, is set after content and so replaces it.
            if(!Util.isEmpty(shareCommentModel.showContent)){
                dateTextView.setText(shareCommentModel.showContent);
            }
            TextView replyTextView = (TextView) view.findViewById(R.id.reply_text_view);
            // The reply button is hidden on the signed-in user's own comments, matched by author
            // id against App.USER_ID.
            if(userModel != null && userModel.id.equals(App.USER_ID)){
                replyTextView.setVisibility(View.GONE);
            }else{
                replyTextView.setVisibility(View.VISIBLE);
                replyTextView.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        App.USER_BEHAVIOR.add("share_click_comment");
                        if(userModel != null && shareCommentModel != null){
                            // Tapping reply stores the target user and comment ids, then fills the
                            // box with the formatted reply prefix, which onClick strips again
                            // before sending.
                            mReplyUserId = userModel.id;
                            replayLeftText = getString(R.string.reply_format,userModel.nickName);
                            mSubmitShareCommentEditText.setText(replayLeftText);
                            mReplyCommentId = String.valueOf(shareCommentModel.id);
                            mSubmitShareCommentEditText.clearFocus();

                            int len = 0;
                            if(mSubmitShareCommentEditText.getText() != null){
                                len = mSubmitShareCommentEditText.getText().length();
                            }
                            mSubmitShareCommentEditText.requestFocus(len);
                            InputMethodManager imm =  (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
                            imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS); 
                        }else{
                            Util.showToast(ShareDetailActivity.this, getString(R.string.parameter_error));
                        }
                    }
                });
            }
        }

        @Override
        protected void onDataError() {
        }

        @Override
        protected boolean checkHasMoreData() {
            // Paging continues as long as the last comments response reported hasMore.
            return mCommentsHasMore;
        }

        @Override
        protected BaseAction requestListData(RequestType pageRequestType) {
            // List paging goes through the same request path and returns the shared comments
            // action.
            connectShareComments();
            return mShareCommentsAction;
        }

        @Override
        public void onNewItemClick(AdapterView<?> arg0, View arg1, int arg2,
                long arg3) {
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                int arg2, long arg3) {
            return false;
        }
        
    }

    /**
     * Single click handler for the back button, collect toggle, share, praise, send and voice
     * input, chosen by the identity of the clicked view.
     */
    @Override
    public void onClick(View v) {
        if(v == mLeftTitlButtonView){
            finish();
        }else if(v == mAnimationButtonView){
            // Collecting and deleting need a login; without one a toast shows and nothing is sent.
            if (!PassportHelper.getPassportHelper().isLogin()){
                Util.showToast(this, R.string.nologin);
                return;
            }
            // getState false means not yet collected, so the click collects; true deletes the
            // collection.
            if(! mAnimationButtonView.getState()){
                collectCommodity();
            }else{
                deleteCommodity();
            }
        }else if(v == mShareTextView){
            App.USER_BEHAVIOR.add("share_click_addShare");
            // Shares the shown share's content and pcUrl together with the shop and commodity
            // names recorded in fillHeaderLayout.
            Util.share(this, mShopName, mCommodityName, mShareModel.content, mShareModel.pcUrl,ShareModel.COMMODITY);
        }else if(v == mPraiseTextView){
            App.USER_BEHAVIOR.add("share_click_praise");
            // A new PraiseAction is built on every click; the result is handled in the
            // PraiseAction branch, which also hides the dialog.
            mPraiseAction = (PraiseAction) ActionFactory.getAction(ActionMapList.OPEN_API_PRAISE[0]);
            mPraiseAction.addModelCallBack(mModelCallBack);
            mPraiseAction.setPraiseId(mShareId, 1001);
            ActionController.asyncConnect(mPraiseAction);
            mMyDialog.show();
        }else if(v == mSubmitShareCommentTextView){
            App.USER_BEHAVIOR.add("share_click_sent");
            // Sending a comment needs a login; the check runs before any text is read.
            if (!PassportHelper.getPassportHelper().isLogin()){
                Util.showToast(this, R.string.nologin);
            }else{
                ShareCommentAction mShareCommentAction = (ShareCommentAction) ActionFactory.getAction(ActionMapList.OPEN_API_SHARE_COMMENT[0]);
                mShareCommentAction.addModelCallBack(mModelCallBack);
                String content = mSubmitShareCommentEditText.getText().toString();
                mShareCommentAction.setUserId(App.USER_ID);
                mShareCommentAction.setBduss(PassportHelper.getBduss());
                if(Util.isEmpty(content)){
                    Util.showToast(this, getString(R.string.no_share_comment));
                }else{
                    //去掉左边的内容
                    content = content.replace(replayLeftText, "");
                    mShareCommentAction.setContent(content);
                    mShareCommentAction.setShareId(mShareId);
                    // Reply ids are attached only when set, so a plain comment is sent without
                    // them.
                    if(!Util.isEmpty(mReplyUserId)){
                        mShareCommentAction.setReplyUserId(mReplyUserId);
                    }
                    if(!Util.isEmpty(mReplyCommentId)){
                        mShareCommentAction.setReplyCommentId(mReplyCommentId);
                    }
                    ActionController.asyncConnect(mShareCommentAction);
                    // After sending, the soft keyboard is toggled.
                    InputMethodManager imm =  (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
                }
                
            }
        }else if(v == mVoiceInputImageView){
            // Voice input is started with request code 1001; onActivityResult appends the
            // recognised text to the comment box.
            Intent i = new Intent();
            i.setClass(this, VoiceInputActivity.class);
            startActivityForResult(i, 1001);
        }
    }
    
    /**
     * Reads the share id, shop and commodity ids, mode flag and keyboard flag from the intent; the
     * screen needs either a share id or both shop and commodity ids, and otherwise shows a
     * parameter error and finishes.
     */
    @Override
    public void initIntentData() {
        mShareId = getIntent().getStringExtra("shareId");
        mShopId = getIntent().getStringExtra("shopId");
        mCommodityId = getIntent().getStringExtra("commodityId");
        mMoreSharesModel = getIntent().getBooleanExtra("hasMoreShares", false);
        mOpenKeyBoard = "";
        // The openKeyBoad extra may be absent and leave this null; the comments callback checks it
        // with Util.isEmpty before comparing.
        mOpenKeyBoard = getIntent().getStringExtra("openKeyBoad");
        if(Util.isEmpty(mShareId)) {
            if(Util.isEmpty(mShopId) || Util.isEmpty(mCommodityId)){
                Util.showToast(this, R.string.parameter_error);
                finish();
            }
        }
    }
    
    /**
     * Intent flag; the value open makes each successful comment load focus the box and toggle the
     * keyboard.
     */
    private String mOpenKeyBoard;
    
    /**
     * The share on screen, set in fillShareDetailLayout and read by the header, collectors request
     * and share button.
     */
    private ShareModel mShareModel;
    
    private ImageView mVoiceInputImageView;
    /**
     * Reply target user and comment ids set by a comment's reply button and sent with the next
     * comment.
     */
    private String mReplyUserId;
    private String mReplyCommentId;
    
    /**
     * Praise count of the shown share, loaded in fillHeaderLayout and incremented after a
     * successful praise.
     */
    private int mPraiseNum;
    /**
     * Only a voice result (request 1001 with result code 101) is used: its msg extra is appended
     * to the text already in the comment box.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1001 && resultCode == 101){
            String content = mSubmitShareCommentEditText.getText().toString();
            mSubmitShareCommentEditText.setText(content + data.getStringExtra("msg"));
        }
    }
    
    /**
     * Inflates the screen, builds the header with share, collect toggle and collector row, creates
     * the comment list with that header, sets up the title bar, and ends with refreshView to start
     * the first load.
     */
    @Override
    public void initLayout() {
        setContentView(R.layout.share_detail_layout);
        App.USER_BEHAVIOR.add("share_into");
        mNormalLoadingView = new NormalLoadingView(this);
        mMyDialog = new ProgressDialog(this);
        mMyDialog.setTitle(R.string.processing_now);
        mMyDialog.setMessage(getString(R.string.processing));
        mMainLayout = (LinearLayout) findViewById(R.id.main);
        
        mLayoutInflater = getLayoutInflater();
        // The main layout is emptied before SearchResultListView is built with it as its
        // container.
        mMainLayout.removeAllViews();
        mHeaderLayout = (LinearLayout)mLayoutInflater.inflate(R.layout.share_detail_header_commodity_layout, null);
        mHeaderLayout.setOnClickListener(this);
        mShareTextView = (TextView) mHeaderLayout.findViewById(R.id.share);
        mShareTextView.setOnClickListener(this);
        mCollectUsersLayout = (LinearLayout) mHeaderLayout.findViewById(R.id.collect_users);
        mAnimationButtonView = (AnimationButtonView) mHeaderLayout.findViewById(R.id.collect_layout);
        mAnimationButtonBottomLayout = (LinearLayout)mLayoutInflater.inflate(R.layout.animation_button_bottom_layout, null);
        mAnimationButtonTopLayout = (LinearLayout)mLayoutInflater.inflate(R.layout.animation_button_top_layout, null);
        
        // The collect toggle gets separate top and bottom layouts and an animation duration of
        // 1000.
        mAnimationButtonView.removeAllViews();
        mAnimationButtonView.setTopLayout(mAnimationButtonTopLayout);
        mAnimationButtonView.setBottomLayout(mAnimationButtonBottomLayout);
        mAnimationButtonView.setAnimationDuarTime(1000);
        mAnimationButtonView.setOnClickListener(this);
        mVoiceInputImageView = (ImageView) findViewById(R.id.voice_input);
        mVoiceInputImageView.setOnClickListener(this);
        
        mSubmitCommentZoneLayout = (LinearLayout) findViewById(R.id.submit_comment_layout);
        
        mSearchResultListView = new SearchResultListView(this, mMainLayout,mHeaderLayout);
        ((TextView) findViewById(R.id.base_title_tv)).setText(R.string.share_page);
        mLeftTitlButtonView = (TitleButtonView) findViewById(R.id.leftTBV);
        mLeftTitlButtonView.setText(R.string.back);
        mLeftTitlButtonView.setBackgroundResource(R.drawable.back_btn_background);
        mLeftTitlButtonView.setOnClickListener(this);
        TitleButtonView rightTitleButtonView = (TitleButtonView) findViewById(R.id.rightTBV);
        rightTitleButtonView.setImageResource(R.drawable.button_clicked);
        // The right title button is set up but kept invisible.
        rightTitleButtonView.setVisibility(View.INVISIBLE);
        // Bound here once so the send button works before the first share arrives.
        setShareCommentOperation();
        refreshView();
    }
    
    /**
     * Requests a page of shares for mShopId and mCommodityId starting at mCurrentSharesPage; the
     * callback appends the result to mObjectQueue and refills the page.
     */
    public void connectSharesAction(){
        /**
         * 展示晒货页商品的晒货列表
         * */
        mSharesAction = (SharesAction) ActionFactory.getAction(ActionMapList.OPEN_API_SHARES[0]);
        mSharesAction.setShopId(mShopId);
        mSharesAction.setCommodityId(mCommodityId);
        mSharesAction.setMaxResults(mMaxResults);
        mSharesAction.setStartIndex(mCurrentSharesPage);
        mSharesAction.setBduss(PassportHelper.getBduss());
        mSharesAction.addModelCallBack(mModelCallBack);
        ActionController.asyncConnect(mSharesAction);
    }

    /**
     * In multi-share mode an empty queue loads the first page of shares, while a filled queue
     * refills the current share from memory; comments and collectors are still refetched through
     * fillShareDetailLayout. Single-share mode fetches the share by mShareId.
     */
    @Override
    public void connect() {
        if(mMoreSharesModel){
            if(mObjectQueue.getSize() == 0){
                mCurrentSharesPage = 0;
                connectSharesAction();
            }else{
                fillShareDetailLayout((ShareModel)mObjectQueue.getCurrent());
            }
        }else{
            /**
             * 单个shareId的试用报告展示
             * */
            mShareAction = (ShareAction) ActionFactory.getAction(ActionMapList.OPEN_API_SHARE[0], mShareId);
            mShareAction.setBduss(PassportHelper.getBduss());
            mShareAction.addModelCallBack(mModelCallBack);
            ActionController.asyncConnect(mShareAction);
        }
    }
    
    /**
     * 填充收藏的用户头像
     * */
    public void fillUsersLayout(UsersBundleModel usersBundleModel){
        // The avatar row is rebuilt from scratch on every response and hidden when no user
        // collected the commodity.
        LinearLayout collectUsersMainLayout = (LinearLayout) mCollectUsersLayout.findViewById(R.id.collect_users_main);
        ArrayList<UserModel> userList = usersBundleModel.userList;
        collectUsersMainLayout.removeAllViews();
        if(userList != null && userList.size() > 0){
            mCollectUsersLayout.setVisibility(View.VISIBLE);
            int len = userList.size();
            for(int i = 0 ;i < len ;i++){
                final UserModel userModel = userList.get(i);
                RelativeLayout userHeadLayout = (RelativeLayout) mLayoutInflater.inflate(R.layout.user_head_small_layout, null);
                Util.fillUserHead(userModel, userHeadLayout,false);
                // Each avatar gets a 5 px margin on the left, top and bottom.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = 5;
                params.topMargin = 5;
                params.bottomMargin = 5;
                collectUsersMainLayout.addView(userHeadLayout,params);
                userHeadLayout.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        openPersonCenter(userModel.id);
                        App.USER_BEHAVIOR.add("share_click_collectHead");
                    }
                });
            }
        }else{
            mCollectUsersLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * Opens PersonCenterActivity for the given user, with flag set to 0.
     */
    public void openPersonCenter(String userId){
        Intent intent = new Intent();
        intent.setClass(this, com.baidu.shenbian.activity.PersonCenterActivity.class);
        intent.putExtra("flag", "0");
        intent.putExtra("user_id", userId);
        startActivity(intent);
    }
    
    /**
     * 填充商品信息
     * */
    public void fillHeaderLayout(ShareModel shareModel){
        // The parameter is only checked for null; the body reads mShareModel, which
        // fillShareDetailLayout sets to the same object before calling.
        final View headerLayout = mHeaderLayout;
        if(headerLayout != null && shareModel !=null){
            final UserModel userModel = mShareModel.userModel;
            ShopModel shopModel = mShareModel.shopModel;
            // Copied so a successful praise increments from the shown share's count.
            mPraiseNum = mShareModel.praiseNum;
            CommodityModel commodityModel = mShareModel.commodityModel;
            String shareTitle = "";
            if(commodityModel !=null){
                // Commodity and shop ids and names are taken from the displayed share, so collect,
                // share and shop info act on it rather than on the intent values.
                mCommodityId = commodityModel.id;
                mCommodityName = commodityModel.name;
                mAnimationButtonView.setShowState(commodityModel.isCollect);
            }
            if(userModel !=null){
                RelativeLayout userHeadLayout = (RelativeLayout) headerLayout.findViewById(R.id.person_head);
                Util.fillUserHead(userModel, userHeadLayout,true);
                userHeadLayout.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        App.USER_BEHAVIOR.add("share_click_uploadCover");
                        openPersonCenter(userModel.id);
                    }
                });
                shareTitle = userModel.nickName;
            }
            if(shopModel != null){
                mShopId = shopModel.id;
                mShopName = shopModel.name;
                //填充shop 信息
                TextView addressTextView = (TextView)headerLayout.findViewById(R.id.address_textview);
                addressTextView.setText(shopModel.address);
                addressTextView.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(ShareDetailActivity.this, com.baidu.shenbian.activity.ShopInfoActivity.class);
                        intent.putExtra("shopId", mShopId);
                        startActivity(intent);
                    }
                });
                if(!Util.isEmpty(shopModel.name)){
                    // Title becomes nickname, the zai string and shop name, e.g. "<nick> zai
                    // <shop>"; it is written only when the share has a shop.
                    shareTitle = shareTitle + " " + getString(R.string.zai) + " "+ shopModel.name;
                }
                TextView shareTitleTextView = (TextView) headerLayout.findViewById(R.id.share_title_textview);
                shareTitleTextView.setText(shareTitle);
            }
            // The collect toggle appears only for shares that carry a commodity.
            if(commodityModel !=null){
                mAnimationButtonView.setShowState(commodityModel.isCollect);
                mAnimationButtonView.setVisibility(View.VISIBLE);
            }else{
                mAnimationButtonView.setVisibility(View.GONE);
            }
            mShareTextView.setVisibility(View.VISIBLE);
            Util.fillShareLayout(this, headerLayout.findViewById(R.id.reusable), mShareModel, false, false, true, true);
            mPraiseTextView = (TextView) headerLayout.findViewById(R.id.zan);
            // The praise label is rebuilt for every share, which also makes it clickable again
            // after an earlier praise.
            setPraiseTextView();
        }
    }
    
    /**
     * Collect state requested by the last collect or delete call; set when the request is sent and
     * applied in the callback only on success.
     */
    private boolean mCommodityIsCollect = false;
    /** 
     * 收藏一个商品
     */
    private void collectCommodity() {
        App.USER_BEHAVIOR.add("share_click_collectCommodity");
        // Both ids are required; otherwise a parameter error shows and no request is made.
        if (Util.isEmpty(mCommodityId) || Util.isEmpty(mShopId)) {
            Util.showToast(ShareDetailActivity.this, R.string.parameter_error);
            return;
        }

        CollectAction collectAction = (CollectAction) ActionFactory.getAction(ActionMapList.OPEM_API_COLLECT[0]);
        collectAction.setCollectCommodity();
        collectAction.setBduss(PassportHelper.getBduss());
        collectAction.setCommodityId(mCommodityId);
        collectAction.setShopId(mShopId);
        collectAction.addModelCallBack(mModelCallBack);
        ActionController.asyncConnect(collectAction);
        mMyDialog.show();
        // Recorded at send time; the CollectAction branch reads it to update the button and the
        // queued model.
        mCommodityIsCollect = true;
    }

    /**
     * 删除收藏的商品
     * 
     */
    private void deleteCommodity() {
        // Same precondition as collecting: both ids must be non-empty.
        if (Util.isEmpty(mCommodityId) || Util.isEmpty(mShopId)) {
            Util.showToast(ShareDetailActivity.this, R.string.parameter_error);
            return;
        }

        CollectAction collectAction = (CollectAction) ActionFactory.getAction(ActionMapList.OPEM_API_COLLECT[0]);
        collectAction.setDeleteCommodity();
        collectAction.setBduss(PassportHelper.getBduss());
        collectAction.setCommodityId(mCommodityId);
        collectAction.setShopId(mShopId);
        collectAction.addModelCallBack(mModelCallBack);
        ActionController.asyncConnect(collectAction);
        mMyDialog.show();
        mCommodityIsCollect = false;
    }
    
    /**
     * Formats the praise label with the current count and binds its click to this activity.
     */
    public void setPraiseTextView(){
        String text = getString(R.string.zan,""+mPraiseNum);
        mPraiseTextView.setText(text);
        mPraiseTextView.setOnClickListener(this);
    }

}
