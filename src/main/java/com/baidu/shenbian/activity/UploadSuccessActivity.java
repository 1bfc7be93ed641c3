/*
 * Shows the result of a successful share upload. initIntentData parses the JSON string extra once.
 * The badge list is read with AddPhotoModel, and the optional "Share" object becomes mShareModel.
 * initLayout then loads Share.pcUrl in the WebView, or hides the WebView, and adds one tappable
 * view per badge that opens BadgeDetailActivity. Nothing is fetched from the network here, so
 * connect is empty.
 */
package com.baidu.shenbian.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.shenbian.R;
import com.baidu.shenbian.model.AddPhotoModel;
import com.baidu.shenbian.model.BaseBadgeModel;
import com.baidu.shenbian.model.model.ShareModel;
import com.baidu.shenbian.uploadpicture.UploadPictureHelper;
import com.baidu.shenbian.util.BaseJSONObject;
import com.baidu.shenbian.util.ImageViewLoader;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.TitleButtonView;

import java.util.List;

import org.json.JSONException;

/**
 * 分享上传成功页，由上传服务的成功通知打开。extra UploadPictureHelper.MODEL_DATA 是分享接口（v1/Share）回复的原始 JSON：
 * 显示刚发布的分享的网页（Share.pcUrl）和这次获得的徽章（badge），点徽章打开徽章详情。
 */
public class UploadSuccessActivity extends BaseActivity {

    private ShareModel mShareModel;
    private List<BaseBadgeModel> mBadges;

    @Override
    public void initIntentData() {
        // A missing or empty extra ends the screen with a parameter error toast.
        String data = getIntent().getStringExtra(UploadPictureHelper.MODEL_DATA);
        if (Util.isEmpty(data)) {
            Util.showToast(this, R.string.parameter_error);
            finish();
            return;
        }
        try {
            BaseJSONObject obj = new BaseJSONObject(data);
            // 徽章列表的解析与 addPhoto 的回复相同
            AddPhotoModel addPhotoModel = new AddPhotoModel();
            // The whole reply is parsed as an AddPhotoModel only to read its badge list; mBadges
            // may still be null or empty.
            addPhotoModel.parse(obj);
            mBadges = addPhotoModel.getBaseBadgeModel();
            // Share is optional. Without it mShareModel stays null, and initLayout hides the
            // WebView.
            if (obj.hasObject("Share")) {
                mShareModel = new ShareModel();
                mShareModel.parse(new BaseJSONObject(obj.getJSONObject("Share")));
            }
        } catch (JSONException e) {
            Util.showToast(this, R.string.parameter_error);
            finish();
        }
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.upload_seccess_layout);
        initTitle();
        initBadges();
        WebView webView = (WebView) findViewById(R.id.upload_webview);
        if (mShareModel != null && !Util.isEmpty(mShareModel.pcUrl)) {
            webView.getSettings().setJavaScriptEnabled(true);
            // Setting a WebViewClient keeps link navigation inside this WebView instead of handing
            // it to another app.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(mShareModel.pcUrl);
        } else {
            webView.setVisibility(View.GONE);
        }
    }

    private void initTitle() {
        TextView titleTextView = (TextView) findViewById(R.id.base_title_tv);
        titleTextView.setText(R.string.success_upload);
        TitleButtonView leftButton = (TitleButtonView) findViewById(R.id.leftTBV);
        leftButton.setText(R.string.back);
        leftButton.setBackgroundResource(R.drawable.back_btn_background);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TitleButtonView rightButton = (TitleButtonView) findViewById(R.id.rightTBV);
        rightButton.setVisibility(View.INVISIBLE);
    }

    /**
     * 每个徽章一个图标加名字；没有徽章时整块不显示
     */
    private void initBadges() {
        // With no badges the badge header and the list keep their layout visibility, and nothing
        // is added.
        if (mBadges == null || mBadges.isEmpty()) {
            return;
        }
        findViewById(R.id.badge_info).setVisibility(View.VISIBLE);
        LinearLayout badgeLayout = (LinearLayout) findViewById(R.id.llinfo);
        badgeLayout.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (final BaseBadgeModel badge : mBadges) {
            // Inflated with the parent but not attached, so the item's layout params apply;
            // addView attaches it below.
            View badgeView = inflater.inflate(R.layout.take_photo_child_badge_layout, badgeLayout, false);
            ImageView badgeImageView = (ImageView) badgeView.findViewById(R.id.iv_badge);
            // A badge with no picture URL keeps the layout's default image.
            if (!Util.isEmpty(badge.getPic())) {
                ImageViewLoader.getInstance().download(badge.getPic(), badgeImageView);
            }
            ((TextView) badgeView.findViewById(R.id.name)).setText(badge.getName());
            badgeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(UploadSuccessActivity.this, BadgeDetailActivity.class);
                    // Only the badge id goes to BadgeDetailActivity; each listener captures its
                    // own badge through the final loop variable.
                    intent.putExtra("badgeId", badge.getId());
                    startActivity(intent);
                }
            });
            badgeLayout.addView(badgeView);
        }
    }

    @Override
    public void connect() {
    }
}
