/*
 * Posts a comment on a share for the logged-in user. initIntentData reads optional reply-user,
 * reply-comment and share ids from the intent extras. A click on the share button then builds a
 * ShareCommentAction with the user id, bduss, typed text and whichever ids are present, sends it
 * asynchronously and closes the screen at once. The result callback does not inspect the response;
 * it only records a behaviour entry.
 */
package com.baidu.shenbian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.action.ActionMapList;
import com.baidu.shenbian.actioncontroller.action.ShareCommentAction;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.TitleButtonView;

public class ShareCommentActivity extends BaseActivity implements View.OnClickListener{

    private Button mShareButton;
    private EditText mCommentEditText;
    private ShareCommentAction mShareCommentAction;
    private String content;
    /**
     * These stay null unless the matching extra was passed; the isEmpty checks in onClick then
     * keep them off the request.
     */
    private String replyUserId; //被评论用户ID
    private String replyCommentId; //评论的评论ID
    private String userId;
    private String shareId;
    
    private TextView mBaseTitleTextView;
    private TitleButtonView mBackTitleButtonView;
    private TitleButtonView mRightTitleButtonView;
    
    
    /**
     * Runs when the request completes, which may be after finish() has already run; it logs the
     * fixed entry "share comment" into App.USER_BEHAVIOR, whatever the model or status.
     */
    private ModelCallBack mModelCallBack = new ModelCallBack() {

        @Override
        public void setModel(BaseModel baseModel, ModelCallBackStatus modelCallBackStatus, RequestAdapter requestAdapter) {

            StringBuffer session = new StringBuffer();
            session.append("share comment");
            App.USER_BEHAVIOR.add(session.toString());

        }

    };

    @Override
    public void refreshView() {

    }

    @Override
    public void onClick(View v) {
        if (v == mShareButton) {

            // Without a login, only a toast is shown and no action is created.
            if (PassportHelper.getPassportHelper().isLogin()) {
                // The action is fetched and given the user id and bduss before the content check,
                // so an empty comment still creates an action but never sends it.
                mShareCommentAction = (ShareCommentAction) ActionFactory.getAction(ActionMapList.OPEN_API_SHARE_COMMENT[0]);
                mShareCommentAction.addModelCallBack(mModelCallBack);
                content = mCommentEditText.getText().toString();
                userId = App.USER_ID;
                mShareCommentAction.setUserId(userId);
                mShareCommentAction.setBduss(PassportHelper.getBduss());
                
                // Empty text only shows the no_share_comment toast and keeps the screen open so
                // the user can type something.
                if (Util.isEmpty(content)) {
                    Util.showToast(this, getString(R.string.no_share_comment));
                } else {
                    mShareCommentAction.setContent(content);
                    if (!Util.isEmpty(replyUserId)) {
                        mShareCommentAction.setReplyUserId(replyUserId);
                    }
                    if (!Util.isEmpty(replyCommentId)) {
                        mShareCommentAction.setReplyCommentId(replyCommentId);
                    }
                    if(!Util.isEmpty(shareId)) {
                        mShareCommentAction.setShareId(shareId);
                    }
                    // finish() follows the asynchronous send directly, so the screen closes
                    // without waiting for a reply, and the user gets no success or error feedback
                    // here.
                    ActionController.asyncConnect(mShareCommentAction);
                    finish();
                }
            } else {
                Util.showToast(this, getString(R.string.nologin));
            }
        }
    }

    @Override
    public void initIntentData() {
        // getExtras() returns null when the intent carries no extras, hence the check; each key is
        // read only if present.
        Bundle bundle = getIntent().getExtras(); 
        if(bundle != null) {
            if(bundle.containsKey("replyUserId")) { 
                replyUserId = bundle.getString("replyUserId");
            }
            if(bundle.containsKey("replyCommentId")) { 
                replyCommentId = bundle.getString("replyCommentId");
            }
            if(bundle.containsKey("shareId")) { 
                shareId = bundle.getString("shareId");
            }
        }

    }

    @Override
    public void initLayout() {
        setContentView(R.layout.share_comment_layout);
        mCommentEditText = (EditText)findViewById(R.id.share_comment_edit_text);
        mShareButton = (Button)findViewById(R.id.share_comment_left_btn);
        mShareButton.setOnClickListener(this);
        initTitle();
    }

    @Override
    public void connect() {
        

    }
    
    /**
     * Sets the title text, makes the left title button a back button that finishes the activity,
     * and hides the right one while keeping its space.
     */
    public void initTitle() {
        mBaseTitleTextView = (TextView) findViewById(R.id.base_title_tv);
        mBackTitleButtonView = (TitleButtonView) findViewById(R.id.leftTBV);
        mRightTitleButtonView = (TitleButtonView) findViewById(R.id.rightTBV);
        mBaseTitleTextView.setText(getString(R.string.share_comment_title));
        mBackTitleButtonView.setText(R.string.back);
        mBackTitleButtonView.setBackgroundResource(R.drawable.back_btn_background);
        mBackTitleButtonView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            ShareCommentActivity.this.finish();
            }
        });
        mRightTitleButtonView.setVisibility(View.INVISIBLE);
    }

}
