/*
 * Shows a web page whose URL and title arrive as intent extras, with a title bar back button and a
 * progress bar. connect() runs from onCreate: it shows the loading view, starts loading the URL,
 * then attaches a WebViewClient and WebChromeClient that drive the progress bar and switch between
 * the main view and the network error view. refreshView does nothing, so a failed page is not
 * reloaded from here.
 */
package com.baidu.shenbian.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.shenbian.R;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.TitleButtonView;

/**
* 静态网址的显示
*/
public class StaticWebActivity extends BaseActivity{
	
	private WebView mWebView;
	private String mWebUrl;
	private TextView mTitle;
	private String mTitleText;
	private ProgressBar mProgressBar;
	/**
	 * Switches the screen between loading, content and network error states as page events arrive.
	 */
	private LoadingViewInterface mNormalLoadingView;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    connect();
    }
	
	@Override
	public void refreshView() {
	}

	@Override
	public void initIntentData() {
		mWebUrl = getIntent().getStringExtra("web_url");
		mTitleText = getIntent().getStringExtra("title_name");
	}
	
	@Override
	public void initLayout() {
		setContentView(R.layout.subject_info_layout);
		mNormalLoadingView = new NormalLoadingView(this);
		initTitle();
		mWebView = (WebView) findViewById(R.id.subject_webview);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		WebSettings webSettings = mWebView.getSettings();
		// JavaScript is turned on so pages that depend on scripts render.
		webSettings.setJavaScriptEnabled(true);
		
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		// Starts the bar at 1 so a sliver shows before the first progress callback.
		mProgressBar.setProgress(1);
	}
	
	private void initTitle(){
		mTitle = (TextView) findViewById(R.id.base_title_tv);
		TitleButtonView leftButton = (TitleButtonView) findViewById(R.id.leftTBV);
		leftButton.setBackgroundResource(R.drawable.back_btn_background);
		leftButton.setText(getString(R.string.take_another_photo));
		leftButton.setText(R.string.back);
		leftButton.setBackgroundResource(R.drawable.back_btn_background);
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StaticWebActivity.this.finish();
			}
		});
		
		TitleButtonView rightButon = (TitleButtonView) findViewById(R.id.rightTBV);
		rightButon.setVisibility(View.INVISIBLE);
		// When the title extra is empty, the layout's own title text stays.
		if (!Util.isEmpty(mTitleText)) {
            mTitle.setText(mTitleText);
        }
	}

	private void webHtml(String webUrl) {
		// A null or empty URL loads nothing, so the progress bar stays hidden and the loading view
		// is never replaced by page events.
		if (webUrl != null && !"".equals(webUrl)) {
			mProgressBar.setVisibility(View.VISIBLE);
			mWebView.loadUrl(webUrl);// 加载网页
		}
	}
	
	private void setWebViewClient() {
		WebViewClient wvc = new WebViewClient() {
			
			@Override
			public void onLoadResource(WebView view, String url) {
			    super.onLoadResource(view, url);
		    }
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			    super.onPageStarted(view, url, favicon);
			    // The main view is shown as soon as loading starts, replacing the loading view
			    // shown in connect.
			    mNormalLoadingView.showMainView();
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mProgressBar.setVisibility(View.GONE);
				// Even after a page finishes, the error view is shown if the device has no
				// network, for example when the page came from cache.
				if (!App.getApp().isNetWorkAvailable()) {
					mNormalLoadingView.showNetErrView();
				} 
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
			        String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				mNormalLoadingView.showNetErrView();
				
			}
			
		};
		mWebView.setWebViewClient(wvc);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress arrives as 0 to 100 and is copied to the bar directly.
				mProgressBar.setProgress(newProgress);
			}
		});
	}
	
	@Override
    public void connect() {
	    mNormalLoadingView.showLoadingView();
		webHtml(mWebUrl);
		setWebViewClient();
    }
	
}
