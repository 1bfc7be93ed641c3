/*
 * Displays the about page with two underlined, clickable addresses, a version label and a share
 * button. initLayout inflates the layout, wires each view's click handler and calls initTitle to
 * set up the back button. Clicking an address opens it as an http URL in an external viewer, and
 * the share button sends R.string.share_info as plain text through a system chooser. The content
 * is static, so connect and refreshView do nothing.
 */
package com.baidu.shenbian.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.shenbian.R;
import com.baidu.shenbian.util.CrashInfoSender;
import com.baidu.shenbian.view.TitleButtonView;

/**
 * 关于我们Activity
 */
public class AboutActivity extends BaseActivity {
  
    private static String sWebAddress = "site.example";
    private static String sWapAddress = "mobile.example";

    private TextView mWebTextView;
    private TextView mWapTextView;
    private TextView mVerTextView;

    private Button mTelFirendsButton;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Records entry to this screen in the app's user-behaviour log.
        App.USER_BEHAVIOR.add("aboutus_into");
        CrashInfoSender.getCrashInfo();
    }
    
    @Override
    public void initIntentData() {
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.about_layout);
        initTitle();
        mWebTextView = (TextView) findViewById(R.id.about_info_web);
        mWebTextView.setText(Html.fromHtml("<u>" + sWebAddress + "</u>"));
        mWebTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWeb("http://" + sWebAddress);
            }
        });
        
        mWapTextView = (TextView) findViewById(R.id.about_info_wap);
        mWapTextView.setText(Html.fromHtml("<u>" + sWapAddress + "</u>"));
        mWapTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWeb("http://" + sWapAddress);
            }
        });
        
        mVerTextView = (TextView) findViewById(R.id.about_info_version);
        
        mTelFirendsButton = (Button) findViewById(R.id.btn);
        mTelFirendsButton.setText(R.string.tell_friend);
        mTelFirendsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                telFriends(getString(R.string.share_info));
            }
        });
        
        mVerTextView.setText("3.0.0");
    }
    
    @Override
    public void connect() {
    }

    @Override
    public void refreshView() {
    }

    /**
     * ACTION_VIEW on the parsed URI lets the system pick an app that handles the scheme; if no app
     * matches, startActivity throws ActivityNotFoundException.
     */
    public void openWeb(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    public void initTitle() {
        TextView tv = (TextView) findViewById(R.id.base_title_tv);
        tv.setText(R.string.about);
        
        TitleButtonView tv_left = (TitleButtonView) findViewById(R.id.leftTBV);
        tv_left.setText(R.string.back);
        tv_left.setBackgroundResource(R.drawable.back_btn_background);
        
        TitleButtonView rigth = (TitleButtonView) findViewById(R.id.rightTBV);
        // INVISIBLE rather than GONE keeps the right button's space in the title bar layout.
        rigth.setVisibility(View.INVISIBLE);
        
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    public void telFriends(String shareInfo) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareInfo);
        // createChooser makes the system show the app picker, titled with the tell-friend string,
        // on every share instead of reusing a remembered default app.
        startActivity(Intent.createChooser(intent, getString(R.string.tell_friend)));
    }
}
