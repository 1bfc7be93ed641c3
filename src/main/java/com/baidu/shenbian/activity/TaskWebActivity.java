/*
 * Shows an activity or task web page with a title bar, a progress bar and a title button set by
 * the server. initIntentData turns the "type" extra into mUrl, mTitleText, mShowButton and
 * mTaskId. initViews wires the WebView, and onCreate then calls connect. connect loads the page
 * and, when mShowButton is set, asks task_detial_button for the right button. mButtonCallBack
 * shows that button or hides it. Task links inside the page are handed to WebControllerHelper
 * instead of being loaded. Coming back from the award page runs connect again.
 */
package com.baidu.shenbian.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.WebControllerHelper;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.TaskDetialButtonStatusModel;
import com.baidu.shenbian.model.model.ActivityModel;
import com.baidu.shenbian.util.UgcHelper;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.TitleButtonView;

/**
 * 活动与任务网页。extra "type"：100 活动横幅（"model" 为 ActivityModel，来自附近页）；
 * WebControllerHelper.TYPE_TASK_DETIAL 任务详情（"url"、"task_id"）；WebControllerHelper.TYPE_TASK_AWARD 领奖页（"url"）。
 * 网页中 shenbian://task?ugctype=&type=&status=&taskid=&url= 形式的链接交给 WebControllerHelper.doTask；
 * 任务详情与要显示按钮的活动，标题右按钮由 task_detial_button 接口决定，点击交给 WebControllerHelper.doWebTitleButtonCilck。
 */
public class TaskWebActivity extends BaseActivity {
    /**
     * The value of the "type" extra that means the Serializable "model" extra holds an
     * ActivityModel.
     */
    private static final int TYPE_ACTIVITY = 100;
    private static final String TASK_SCHEME = "shenbian";
    private static final String TASK_HOST = "task";
    // buttontag 5：不显示按钮
    private static final String BUTTON_TAG_NONE = "5";

    protected String mUrl;
    protected String mTaskId;
    protected String mTitleText;
    /**
     * When this is true, connect also requests the right title button. Only type 100 with
     * showButton, the task detail type, and TaskDetailActivity set it.
     */
    protected boolean mShowButton = false;

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private TitleButtonView mRightButton;
    private NormalLoadingView mNormalLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // connect uses the views that initViews creates, so those views must exist by the time
        // super.onCreate returns.
        connect();
    }

    @Override
    public void initIntentData() {
        // A missing type reads as 0 and takes the url/task_id path, but sets no title and no
        // button. A type 100 intent without a model leaves mUrl null.
        int type = getIntent().getIntExtra("type", 0);
        if (type == TYPE_ACTIVITY) {
            ActivityModel model = (ActivityModel) getIntent().getSerializableExtra("model");
            if (model != null) {
                mUrl = model.link;
                mTitleText = model.title;
                mShowButton = model.showButton;
            }
        } else {
            mUrl = getIntent().getStringExtra("url");
            mTaskId = getIntent().getStringExtra("task_id");
            if (type == WebControllerHelper.TYPE_TASK_DETIAL) {
                mTitleText = getString(R.string.task_detail);
                mShowButton = true;
            } else if (type == WebControllerHelper.TYPE_TASK_AWARD) {
                mTitleText = getString(R.string.award);
            }
        }
        if (Util.isEmpty(mUrl)) {
            Util.showToast(this, R.string.parameter_error);
            // finish() does not end onCreate, so connect still runs; it returns early because mUrl
            // is empty.
            finish();
        }
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.color_webview);
        initViews();
    }

    /**
     * 布局中须有标题栏、progress、color_webview 和加载视图
     */
    protected void initViews() {
        mNormalLoadingView = new NormalLoadingView(this);
        TextView titleTextView = (TextView) findViewById(R.id.base_title_tv);
        // If there is no title, the text from the layout stays.
        if (!Util.isEmpty(mTitleText)) {
            titleTextView.setText(mTitleText);
        }
        TitleButtonView leftButton = (TitleButtonView) findViewById(R.id.leftTBV);
        leftButton.setText(R.string.back);
        leftButton.setBackgroundResource(R.drawable.back_btn_background);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRightButton = (TitleButtonView) findViewById(R.id.rightTBV);
        // The button stays hidden until mButtonCallBack decides, and for pages that never request
        // it.
        mRightButton.setVisibility(View.INVISIBLE);

        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        // Starts at 1 rather than 0, so the bar shows progress before the first onProgressChanged
        // call.
        mProgressBar.setProgress(1);
        mWebView = (WebView) findViewById(R.id.color_webview);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if (TASK_SCHEME.equals(uri.getScheme()) && TASK_HOST.equals(uri.getHost())) {
                    WebControllerHelper.doTask(uri.getQueryParameter("ugctype"), uri.getQueryParameter("type"),
                            uri.getQueryParameter("status"), uri.getQueryParameter("taskid"),
                            uri.getQueryParameter("url"), TaskWebActivity.this);
                    return true;
                }
                // 其他链接在本页中打开
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The loading view gives way to the page as soon as loading starts, and the
                // progress bar shows the rest of the load.
                mNormalLoadingView.showMainView();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On an error the network error view covers the page; a later refreshView calls
                // connect again.
                mNormalLoadingView.showNetErrView();
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
            }
        });
    }

    @Override
    public void connect() {
        if (Util.isEmpty(mUrl)) {
            return;
        }
        mNormalLoadingView.showLoadingView();
        mProgressBar.setVisibility(View.VISIBLE);
        mWebView.loadUrl(mUrl);
        if (mShowButton) {
            BaseAction action = ActionFactory.getAction("task_detial_button");
            // task_id is sent only when present. TaskDetailActivity and activity banners request
            // the button without it.
            if (!Util.isEmpty(mTaskId)) {
                action.addGetParams("task_id", mTaskId);
            }
            action.addModelCallBack(mButtonCallBack);
            ActionController.asyncConnect(action);
        }
    }

    private ModelCallBack mButtonCallBack = new ModelCallBack() {

        @Override
        public void setModel(BaseModel baseModel, ModelCallBackStatus status, RequestAdapter requestAdapter) {
            // A failed reply, or any other model type, leaves the button hidden.
            if (baseModel.isRightModel() && baseModel instanceof TaskDetialButtonStatusModel) {
                final TaskDetialButtonStatusModel model = (TaskDetialButtonStatusModel) baseModel;
                // Empty button text or button tag "5" hides the button, even on a good reply.
                if (Util.isEmpty(model.getButtonStr()) || BUTTON_TAG_NONE.equals(model.getButtonTag())) {
                    mRightButton.setVisibility(View.INVISIBLE);
                } else {
                    mRightButton.setText(model.getButtonStr());
                    mRightButton.setVisibility(View.VISIBLE);
                    mRightButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click uses the model captured from this reply. A later reply
                            // sets a new listener with its own model.
                            WebControllerHelper.doWebTitleButtonCilck(model.getButtonTag(), model.getButtonUrl(),
                                    model.getUgctype(), TaskWebActivity.this);
                        }
                    });
                }
            } else {
                mRightButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    public void refreshView() {
        // A refresh reloads both the page and the button state.
        connect();
    }

    /**
     * 从领奖页回来时重新加载网页和按钮；拍照、相册的结果交给 WebControllerHelper 最近建的 UgcHelper
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UgcHelper ugcHelper = WebControllerHelper.getUgcHelper();
        // The award request code is checked first and reloads whatever the result code is. Other
        // results go to the UgcHelper only when they are RESULT_OK and the helper claims that
        // request code.
        if (requestCode == WebControllerHelper.REQUEST_TO_AWARD) {
            connect();
        } else if (resultCode == RESULT_OK && ugcHelper != null && ugcHelper.hasResult(requestCode)) {
            ugcHelper.result(requestCode, resultCode, data);
        }
    }
}
