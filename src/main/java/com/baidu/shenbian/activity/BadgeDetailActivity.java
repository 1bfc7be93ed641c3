/*
 * Shows one badge's picture, name and detail text and, when the server reports a promotion, a
 * promo text and a button that redeems it. BaseActivity.onCreate reads the badge id from the
 * intent and builds the plain layout; onCreate then calls connect, which fetches the detail page
 * asynchronously. The callback stores the model, swaps to the promo layout if the promo flag
 * changed, and fills the views. Redeeming goes through a confirmation dialog and a POST request;
 * on success the local use count drops by one and the button is redrawn.
 */
package com.baidu.shenbian.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.model.BaseBadgeModel;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.util.ImageViewLoader;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.TitleButtonView;

public class BadgeDetailActivity extends BaseActivity {
    private BaseAction mBadgeDetailAction;
    private String mBadgeId;
    private LoadingViewInterface mNormalLoadingView;
    private BaseBadgeModel mBaseBadgeModel;
    private ImageView mBagdeImageView;
    private TextView mNameTextView;
    private TextView mDetailTextView;
    private TextView mPromoTextView;
    private Button mRetryButton;
    private Button mUsePromoButton;
    /**
     * Tracks which layout is inflated. It starts false, so the first layout is the plain one, and
     * the callback rebuilds the layout only when the server's hasPromo value differs from it.
     */
    private boolean mIsWithPromo = false;
    /**
     * Set when a use request is sent and cleared in that request's callback on both success and
     * failure; the confirm handler refuses a new request while it is set.
     */
    private boolean mIsUsingBadge = false;

    private ModelCallBack badgeModelCallBack = new ModelCallBack() {
        public void setModel(BaseModel baseModel, ModelCallBackStatus status,
                RequestAdapter requestAdapter) {
            if (baseModel.isRightModel() && baseModel instanceof BaseBadgeModel) {
                mBaseBadgeModel = (BaseBadgeModel) baseModel;
                // Rebuilding replaces every view field, including mNormalLoadingView and the promo
                // views, so it must happen before refreshLayout writes into them. Example: on a
                // first load with hasPromo true, the flag goes from false to true, the promo
                // layout is inflated, and only then do mPromoTextView and mUsePromoButton exist.
                if (mIsWithPromo != mBaseBadgeModel.hasPromo()) {
                    mIsWithPromo = mBaseBadgeModel.hasPromo();
                    initLayout();
                }
                if (mBaseBadgeModel != null) {
                    refreshLayout();
                }
            } else {
                mNormalLoadingView.showLoadingErrView();
            }
        }    
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connect();
    }

    /**
     * Expects mBaseBadgeModel to be set; only the image step checks it. An empty name or detail
     * leaves the layout's default text in place.
     */
    private void refreshLayout() {
        mNormalLoadingView.showMainView();
        if (mBaseBadgeModel != null && mBaseBadgeModel.getPic() != null && mBagdeImageView != null) {
            ImageViewLoader.getInstance().download(mBaseBadgeModel.getPic(), mBagdeImageView);
        }

        if (!Util.isEmpty(mBaseBadgeModel.getName())) {
            mNameTextView.setText(mBaseBadgeModel.getName());
        }

        if (!Util.isEmpty(mBaseBadgeModel.getDetail())) {
            mDetailTextView.setText(mBaseBadgeModel.getDetail());
        }

        // The promo views are only looked up when mIsWithPromo is true, so they must not be
        // touched otherwise.
        if (mIsWithPromo) {
            mPromoTextView.setText(mBaseBadgeModel.getPromo());
            int use = mBaseBadgeModel.getUse();
            refreshUseBadgeButton(use);
        }
    }

    /**
     * A positive count gives an enabled button with the count formatted into its label (use 3
     * shows the use_badge_times text with 3). Zero shows a disabled "used" label, and a negative
     * count hides the button.
     */
    private void refreshUseBadgeButton(int use) {
        if (use > 0) {
            mUsePromoButton.setVisibility(View.VISIBLE);
            mUsePromoButton.setEnabled(true);
            mUsePromoButton.setText(String.format(getString(R.string.use_badge_times), use));
        } else if (use == 0) {
            mUsePromoButton.setVisibility(View.VISIBLE);
            mUsePromoButton.setText(getString(R.string.badge_used));
            mUsePromoButton.setEnabled(false);
        } else {
            mUsePromoButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a fresh action on each call, so it can be reused by onCreate, the retry button and
     * refreshView. If the intent carried no badge id, mBadgeId is still null here.
     */
    @Override
    public void connect() {
        mNormalLoadingView.showLoadingView();
        mBadgeDetailAction = ActionFactory.getAction(BaseAction.BADGE_DETAIL_PAGE);
        mBadgeDetailAction.addGetParams("id", mBadgeId);
        mBadgeDetailAction.addModelCallBack(badgeModelCallBack);
        ActionController.asyncConnect(mBadgeDetailAction);
        App.USER_BEHAVIOR.add("home_intobadgedetail");
    }

    /**
     * Can run twice: once from BaseActivity.onCreate, and again from the callback when the promo
     * flag flips. Each run re-inflates the content, looks up every view again and creates a new
     * NormalLoadingView.
     */
    @Override
    public void initLayout() {
        if (mIsWithPromo) {
            setContentView(R.layout.badge_detail_with_promo_layout);
        } else {
            setContentView(R.layout.badge_detail_layout);
        }
        // Must follow setContentView, because the title views are looked up in the newly inflated
        // content.
        initTitle();
        mNormalLoadingView = new NormalLoadingView(this);
        mBagdeImageView = (ImageView) findViewById(R.id.iv_badge);
        mNameTextView = (TextView) findViewById(R.id.tv_name);
        mDetailTextView = (TextView) findViewById(R.id.tv_detail);
        mRetryButton = (Button) findViewById(R.id.btn01);
        // The retry button issues a new detail request.
        mRetryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                connect();
            }
        });

        if (mIsWithPromo) {
            mPromoTextView = (TextView) findViewById(R.id.promo_desc);
            mUsePromoButton = (Button) findViewById(R.id.use_badge);
            mUsePromoButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showUseBadgeDialog();
                }
            });
        }
    }

    private void showUseBadgeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.use_badge))
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // A confirm tap while a use request is still pending only shows a toast,
                        // so a second request is never sent.
                        if (mIsUsingBadge) {
                            Util.showToast(getApplicationContext(), getString(R.string.operation_too_fast));
                            return;
                        }
                        useBadge();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).show();
    }

    /**
     * Accepts only a non-empty badgeId extra; otherwise mBadgeId keeps its null default.
     */
    @Override
    public void initIntentData() {
        String id;
        if (this.getIntent().hasExtra("badgeId")) {
            id = this.getIntent().getStringExtra("badgeId");
            if (!Util.isEmpty(id)) {
                mBadgeId = id;
            }
        }
    }

    public void initTitle() {
        TextView tv = (TextView) findViewById(R.id.base_title_tv);
        tv.setText(R.string.badge_info);
        TitleButtonView leftButtonView = (TitleButtonView) findViewById(R.id.leftTBV);
        leftButtonView.setText(R.string.back);
        leftButtonView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        leftButtonView.setBackgroundResource(R.drawable.back_btn_background);
        TitleButtonView rightButtonView = (TitleButtonView) findViewById(R.id.rightTBV);
        rightButtonView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void refreshView() {
        // The error view hands its retry button to NormalLoadingView, which calls this.
        connect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void useBadge() {
        // No request is made when the count is zero or below, matching the disabled or hidden
        // button.
        if (mBaseBadgeModel.getUse() > 0) {
            mIsUsingBadge = true;
            BaseAction action = ActionFactory.getAction("use_badge");
            action.setActionHttpPost();
            action.addPostParams("badge_id", mBaseBadgeModel.getId());
            action.addModelCallBack(new ModelCallBack() {
                @Override
                public void setModel(BaseModel baseModel, ModelCallBackStatus status, RequestAdapter requestAdapter) {
                    if (baseModel.isRightModel()) {
                        // Decrements the local count instead of refetching. For example, 2 becomes
                        // 1 and the label shows 1; going from 1 to 0 turns the button into the
                        // disabled "used" state.
                        mBaseBadgeModel.setUse(mBaseBadgeModel.getUse() - 1);
                        refreshUseBadgeButton(mBaseBadgeModel.getUse());
                        Util.showToast(getApplicationContext(), getString(R.string.use_badge_success));
                    } else {
                        Util.showToast(getApplicationContext(), getString(R.string.use_badge_fail));
                    }
                    mIsUsingBadge = false;
                }
            });
            ActionController.asyncConnect(action);
        }
    }
}
