/*
 * Shows one mail fetched by its id and lets the user delete it. The id comes from the "mail_mid"
 * intent extra, and connect sends a "mail_detail" GET request with it. The callback stores the
 * returned model, swaps the loading view for the main view, and initModel fills the avatar, name,
 * title, time and web body. The title-bar delete button opens a confirm dialog that posts the id
 * to "mail_delete". On success the activity returns RESULT_OK and closes, and the list screen uses
 * that result to drop the mail. connect reads mMailId and mNormalLoadingView, so initIntentData
 * and initLayout must have run before it.
 */
package com.baidu.shenbian.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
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
import com.baidu.shenbian.model.MailDetailModel;
import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.TitleButtonView;

public class MailDetailActivity extends BaseActivity {
    private static final String TAG = "MailDetailActivity";
    
    private String mMailId;
    private WebView mMailContentView;
    private MailDetailModel mMailDetailModel;
    private TextView mMailTitleTextView;
    private TextView mMailTimeTextView;
    private TextView mUserNameTextView;
    private RelativeLayout headLayout;
    
    private LoadingViewInterface mNormalLoadingView;
    
    private BaseAction mAction;
    
    /**
     * Handles the detail response. A null or rejected model leaves the loading view on screen and
     * fills nothing in.
     */
    private ModelCallBack mModelCallback = new ModelCallBack() {
        @Override
        public void setModel(BaseModel model, ModelCallBackStatus status, RequestAdapter requestAdapter) {
            if (model != null && model.isRightModel()) {
                mMailDetailModel = (MailDetailModel) model;
                mNormalLoadingView.showMainView();
                initModel();
            }
        }
    };
    
    /**
     * Handles the delete response. RESULT_OK tells the calling list that the mail it opened is
     * gone. On failure the screen stays open and the server's error text is appended to the toast.
     */
    private ModelCallBack mDeleteMailCallBack = new ModelCallBack() {

        @Override
        public void setModel(BaseModel model, ModelCallBackStatus status, RequestAdapter requestAdapter) {
            if (model.isRightModel()) {
                Util.showToast(MailDetailActivity.this, getString(R.string.delete_comment));
                setResult(RESULT_OK);
                finish();
            } else {
                Util.showToast(MailDetailActivity.this, getString(R.string.delete_faild) + ": " + model.getErrMsg());
            }
        }
        
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.USER_BEHAVIOR.add("maildetail_into");
        // The fetch starts as soon as the activity is created, and refreshView repeats the same
        // call.
        connect();
    }

    @Override
    public void initIntentData() {
        mMailId = getIntent().getStringExtra("mail_mid");
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.mail_detail_layout);
        mNormalLoadingView = new NormalLoadingView(this);
        headLayout = (RelativeLayout) findViewById(R.id.user_head);
        mUserNameTextView = (TextView) findViewById(R.id.user_name);
        mMailTitleTextView = (TextView) findViewById(R.id.mail_title_text);
        mMailContentView = (WebView) findViewById(R.id.mail_content_web);
        // Style 0 is View.SCROLLBARS_INSIDE_OVERLAY, which draws the scroll bars over the content
        // instead of beside it.
        mMailContentView.setScrollBarStyle(0);
        mMailTimeTextView = (TextView) findViewById(R.id.mail_timestap);
        
        TextView t = (TextView) findViewById(R.id.base_title_tv);
        
        t.setText(R.string.instation_message);

        TitleButtonView lBtn = (TitleButtonView) findViewById(R.id.leftTBV);
        lBtn.setText(R.string.back);
        lBtn.setBackgroundResource(R.drawable.back_btn_background);
        lBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TitleButtonView rBtn = (TitleButtonView) findViewById(R.id.rightTBV);
        rBtn.setText(R.string.delete);
        rBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteMailDialog(mMailId);
            }
        });
    }
    
    /**
     * Asks before deleting, and the dialog keeps the id it was opened for. Cancel only closes the
     * dialog.
     */
    private void showDeleteMailDialog(final String mailId) {
        AlertDialog d = new AlertDialog.Builder(this).create();
        d.setTitle(getString(R.string.prompt));
        d.setMessage(getString(R.string.is_delete_letter));
        d.setButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseAction action = ActionFactory.getAction("mail_delete");
                action.addModelCallBack(mDeleteMailCallBack);
                // The id goes in the POST body as "mids", and the answer reaches
                // mDeleteMailCallBack.
                action.addPostParams("mids", mailId);
                action.setActionHttpPost();
                ActionController.asyncConnect(action);
            }
        });
        d.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        d.show();
    }

    @Override
    public void connect() {
        mNormalLoadingView.showLoadingView();
        // Both an empty id and "0" count as invalid. In that case a toast is shown, no request is
        // sent and the loading view stays up.
        if (Util.isEmpty(mMailId) || mMailId.equals("0")) {
            Util.showToast(this, getString(R.string.letter_id_error));
            return;
        }
        mAction = ActionFactory.getAction("mail_detail");
        mAction.addGetParams("mid", mMailId);
        mAction.addModelCallBack(mModelCallback);
        ActionController.asyncConnect(mAction);
    }

    /**
     * Copies the stored model into the views. It is called only from the detail callback, after
     * the model has been set.
     */
    private void initModel() {
        if (mMailDetailModel == null) {
            MyLog.e(TAG, "++ ERROR: mail detail model is null");
        } else {
            String name = mMailDetailModel.getUserName();
            String headUrl = mMailDetailModel.getUserAvatarUrl();
            String title = mMailDetailModel.getMailTitle();
            String content = mMailDetailModel.getMailContent();
            String mTime = mMailDetailModel.getMailTime();

            Util.fillUserHead(headUrl, headLayout, false, true);
            mUserNameTextView.setText(name);
            mMailTitleTextView.setText(title);
            mMailTitleTextView.requestFocus();
            
            MyLog.d(TAG, "++ Mail:" + content);
            // Each literal four-character sequence of backslash, r, backslash, n in the body
            // becomes a paragraph tag. An empty body leaves replace as the empty string.
            String replace = "";
            if (!Util.isEmpty(content)) {
                replace = content.replace("\\r\\n", "<p>");
            }
            MyLog.d(TAG, "++ Replace:" + replace);
            if (content != null) {
                // Html.fromHtml reduces the marked-up text to plain text, with each paragraph tag
                // becoming a line break. htmlEncode then escapes characters such as < and & so the
                // WebView shows the text as written, not as markup. For example, the literal text
                // a\r\nb becomes a<p>b and then plain text with a break between a and b. A null
                // body loads nothing.
                mMailContentView.loadDataWithBaseURL(null, TextUtils.htmlEncode(Html.fromHtml(replace).toString()), "text/html", "utf-8", null);
            }
            
            mMailTimeTextView.setText(mTime);
        }
    }

    @Override
    public void refreshView() {
        // Reloading repeats the request for the same id.
        connect();
    }
}
