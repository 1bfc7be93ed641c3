/*
 * Shows one user's profile: a header panel with level, gold, cover, counts and follow buttons,
 * above a paged, pull-to-refresh list of shops that user visited. initIntentData reads the target
 * user id and the own/other flag, and initLayout builds the views and ends in gotoLoginPage, which
 * either shows a login prompt or calls connect. connect loads the user info; its callback resets
 * paging, requests the first history page through getHistoryListData and fills the panel, while
 * mPersonHistoryModelCallBack turns each history page into list rows and empty or error states. On
 * the own page, tapping the cover runs album or camera, then the system crop, then a JPEG cache
 * file and an upload. Follow and unfollow posts flip isAttention on the loaded model and redraw
 * the buttons.
 */
package com.baidu.shenbian.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.loginshare.ILoginShareListener;
import com.baidu.loginshare.Token;
import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.activity.DiscoveryMainIndexActivity.IRefresh;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.ActiveImcb;
import com.baidu.shenbian.actioncontroller.BaseStatisticsHelper;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.OnAfterActiveListener;
import com.baidu.shenbian.actioncontroller.action.ActionMapList;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.actioncontroller.action.HomeAction;
import com.baidu.shenbian.actioncontroller.action.UploadCoverAction;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.NetErrorModel;
import com.baidu.shenbian.model.bundle.PersonCenterListBundleModel;
import com.baidu.shenbian.model.bundle.UserBundleModel;
import com.baidu.shenbian.model.model.CommentModel;
import com.baidu.shenbian.model.model.ShareModel;
import com.baidu.shenbian.model.model.ShopModel;
import com.baidu.shenbian.model.model.UserModel;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.util.ApptoolDialog;
import com.baidu.shenbian.util.ImageViewLoader;
import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.PathConfig;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.BaseListView;
import com.baidu.shenbian.view.BaseListView.DataStatus;
import com.baidu.shenbian.view.PullToRefreshListView;
import com.baidu.shenbian.view.TitleButtonView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * One listener serves every panel, title and follow button click, dispatched in onClick by view
 * identity. The IRefresh methods and the pull-to-refresh callback all end in connect, which
 * reloads the profile and then the first history page.
 */
public class PersonCenterActivity extends BaseActivity implements OnClickListener, IRefresh,
        ILoginShareListener {

    private static final String TAG = PersonCenterActivity.class.getSimpleName();

    /**
     * The flag values are matched with equals in gotoLoginPage and in the empty-history branch. A
     * non-empty flag that is neither "1" nor "0" makes gotoLoginPage do nothing, so no request is
     * sent.
     */
    public static final String FLAG_MY_PAGE = "1";
    public static final String FLAG_OTHER_PAGE = "0";

    /**
     * Dialog id passed to showDialog when add-attention is tapped while logged out.
     */
    protected static final int LOGIN = 0;

    /**
     * This code is used for both the login page and MoreActivity. onActivityResult reloads through
     * connect on RESULT_OK and through refresh, which also calls connect, on any other result.
     */
    public static final int REQUEST_CODE_INDEX_PAGE = 100;
    public static final int REQUEST_FOR_MSG = 101;
    public static final int REQUEST_CODE_FOR_RESULT = 102;
    /**
     * These three codes chain the cover change: camera or album result leads to openSystemCrop,
     * whose result arrives as CROP and is uploaded.
     */
    public static final int CAPTURED_FROM_CAMERA = 104;
    public static final int PICKED_FROM_ALBUM = 105;

    public static final int CROP = 106;

    /**
     * Threshold in kilobytes for getBitmapFromFile. For example, an 800 KB file gives 800 / 50 =
     * 16, and sqrt gives an inSampleSize of 4. A 120 KB file gives 120 / 50 = 2 (integer division)
     * and an inSampleSize of 1.
     */
    private static final int mMaxImgSize = 50;

    /**
     * Shown while follow, unfollow or cover upload requests are in flight; each callback hides or
     * dismisses it, and onStop dismisses it too.
     */
    private ProgressDialog mMyDialog;
    /**
     * Set only by mPersonInfoModelCallBack. The click handlers, upudateFollowButton and the cover
     * upload read its id and counts, so they depend on a user-info load having succeeded first.
     */
    private UserModel mPersonCenterModel;
    private int mUserLevel;
    private int mUserGoldNum;
    private int mFavorNum;
    private int mBadgeNum;
    private String mCoverUrl; // 封面照片路径
    private String mUserIdFromIntent;// 从别的界面跳转得到的userId
    /**
     * Switches the page between loading, network-error, loading-error and main views for both
     * callbacks.
     */
    private LoadingViewInterface normalLoadingView;

    private ArrayList<ShopModel> mHistoryShopList;
    /**
     * Increases by one per successful history page, not by item count; this counter is what
     * setStartIndex receives, and refreshHistoryList resets it to 0.
     */
    private int mStartIndex;
    /**
     * Pages handled since the last refresh. Zero marks the first page, so that page's empty or
     * network-error results take over the whole screen instead of only the list footer.
     */
    private int mCurPage = 0;
    /**
     * Size of the most recent non-null page; zero makes the callback pass null to updateListView.
     */
    private int mShopTotal = 0;
    /**
     * Server's has-more flag from the last page, returned by checkHasMoreData.
     */
    private boolean mShopHasMore = false;

    private ImageView mUserLevelImageView; // 用户等级
    private RelativeLayout mUserHeadLayout; // 头像
    private TextView mUserGoldTextView;
    private LinearLayout mFavorNumLayout; // 收藏的数量
    private LinearLayout mFanAttentionLayout; // 被关注的数量
    private LinearLayout mBadgeNumLayout; // 徽章数量
    private LinearLayout mIncludeLayout;
    private TextView mUserTimeTextView; // 第几天的历史脚印

    private TextView mFavorNumTextView;
    private TextView mFanAttentionTextView;
    private TextView mBadgeNumTextView;
    private TextView mIncludeTextView;

    private ImageView mFavorImageView;
    private ImageView mFanAttentionImageView;
    private ImageView mBadgeImageView;
    private ImageView mIncludeImageView;

    private HistoryListView mHistoryListView;

    private Button mLoginButton; // 登陆按钮
    private LinearLayout mLoginLayout; // 直接判断是否登陆，是这个界面就直接出现

    private Button mAddAttentionButton;
    private RelativeLayout mCancelAttentionButton; // 取消关注
    private TitleButtonView mTitleLeftButtonView; // 缺省为“返回”
    private TitleButtonView mTitleRightButtonView;
    private TextView mTitleTextView; // 用户名称

    /**
     * createListView adds this panel as the list header, so it is inflated and its children are
     * looked up before mHistoryListView is constructed and initialised.
     */
    private LinearLayout mPersonPanel;
    private RelativeLayout mEmptyLayout;
    private TextView mEmptyTextView;
    private ImageView mEmptyArrowImage;

    private ImageView mUserCoverImageView;
    /**
     * Defaults to FLAG_MY_PAGE. When the intent lacks "flag", loadErr shows a toast but this
     * default stays, so the page still loads as an own page.
     */
    private String mMyPageOrOtherPageFlag = "1";
    // 影子path
    String mPhotoFileName;
    // 影子Uri
    Uri mImageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // RGBA_8888 window format is set before any views are laid out.
        super.onCreate(savedInstanceState);
        this.getWindow().setFormat(PixelFormat.RGBA_8888);
        // Passes this activity to PassportHelper.setOtherPassportUpdate; onLoginShareEvent is the
        // ILoginShareListener method that then routes to refreshLogin.
        PassportHelper.getPassportHelper().setOtherPassportUpdate(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When this activity runs inside MainIndexActivity, key events go to the host, so back and
        // other keys behave as the host decides.
        Activity activity = this.getParent();
        if (activity != null && activity instanceof MainIndexActivity) {
            return activity.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void initIntentData() {
        // A missing user_id leaves mUserIdFromIntent null, which connect, getHistoryListData and
        // the click handlers treat as the logged-in user's own profile.
        if (getIntent().hasExtra("user_id")) {
            mUserIdFromIntent = getIntent().getStringExtra("user_id");
        }
        if (getIntent().hasExtra("flag")) {
            mMyPageOrOtherPageFlag = getIntent().getStringExtra("flag");
        } else {
            loadErr();
        }
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.person_center_layout);
        normalLoadingView = new NormalLoadingView(this);
        mHistoryShopList = new ArrayList<ShopModel>();
        // The panel is inflated with no parent because it is attached later as the list header,
        // not into the activity layout.
        mPersonPanel = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.person_panel, null);
        mUserHeadLayout = (RelativeLayout) mPersonPanel.findViewById(R.id.person_head);
        mUserLevelImageView = (ImageView) mPersonPanel.findViewById(R.id.person_level);
        mUserGoldTextView = (TextView) mPersonPanel.findViewById(R.id.person_gold_num);
        // Placeholder with an empty argument until updatePersonInfoPanel writes the real gold
        // count.
        mUserGoldTextView.setText(getString(R.string.gold_num, ""));

        mFavorNumLayout = (LinearLayout) mPersonPanel.findViewById(R.id.person_favor);
        mFavorNumLayout.setOnClickListener(this);
        mFanAttentionLayout = (LinearLayout) mPersonPanel.findViewById(R.id.person_fan_attention);
        mFanAttentionLayout.setOnClickListener(this);
        mBadgeNumLayout = (LinearLayout) mPersonPanel.findViewById(R.id.person_badge);
        mBadgeNumLayout.setOnClickListener(this);
        mIncludeLayout = (LinearLayout) mPersonPanel.findViewById(R.id.person_include);
        mIncludeLayout.setOnClickListener(this);

        mFavorImageView = (ImageView) mPersonPanel.findViewById(R.id.favor_image);
        mFanAttentionImageView = (ImageView) mPersonPanel.findViewById(R.id.fan_attention_image);
        mBadgeImageView = (ImageView) mPersonPanel.findViewById(R.id.badge_image);
        mIncludeImageView = (ImageView) mPersonPanel.findViewById(R.id.include_image);

        mFavorNumTextView = (TextView) mPersonPanel.findViewById(R.id.favor_text);
        mFanAttentionTextView = (TextView) mPersonPanel.findViewById(R.id.fan_attention_text);
        mBadgeNumTextView = (TextView) mPersonPanel.findViewById(R.id.badge_text);
        mIncludeTextView = (TextView) mPersonPanel.findViewById(R.id.include_text);

        mUserTimeTextView = (TextView) mPersonPanel.findViewById(R.id.person_history_text);
        mUserCoverImageView = (ImageView) mPersonPanel.findViewById(R.id.person_cover);
        // Built once here and reused by every follow, unfollow and upload request.
        mMyDialog = new ProgressDialog(this);
        mMyDialog.setTitle(R.string.processing_now);
        mMyDialog.setMessage(getString(R.string.processing));
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main);
        mHistoryListView = new HistoryListView(this, mainLayout);
        mHistoryListView.initListView("person_history", false);
        mLoginLayout = (LinearLayout) findViewById(R.id.login_info);
        mLoginButton = (Button) findViewById(R.id.btn_login);
        mLoginButton.setOnClickListener(this);
        mTitleTextView = (TextView) findViewById(R.id.base_title_tv);
        mTitleTextView.setText(R.string.person_title);
        mTitleLeftButtonView = (TitleButtonView) findViewById(R.id.leftTBV);
        mTitleLeftButtonView.setBackgroundResource(R.drawable.back_btn_background);
        // Embedded in MainIndexActivity the back button is hidden; standalone it finishes this
        // activity.
        if ((getParent() != null && getParent() instanceof MainIndexActivity)) {
            mTitleLeftButtonView.setVisibility(View.INVISIBLE);
        } else {
            mTitleLeftButtonView.setVisibility(View.VISIBLE);
            mTitleLeftButtonView.setText(R.string.back);
            mTitleLeftButtonView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        mAddAttentionButton = (Button) findViewById(R.id.add_attention_btn);
        mCancelAttentionButton = (RelativeLayout) findViewById(R.id.cancel_attention_btn);
        mTitleRightButtonView = (TitleButtonView) findViewById(R.id.rightTBV);
        mTitleRightButtonView.setImageResource(R.drawable.icon_more);
        mTitleRightButtonView.setVisibility(View.VISIBLE);
        // Right title button opens MoreActivity for a result; see the mTitleRightButtonView branch
        // of onClick.
        mTitleRightButtonView.setOnClickListener(this);

        mEmptyLayout = (RelativeLayout) findViewById(R.id.history_empty);
        mEmptyTextView = (TextView) findViewById(R.id.empty_text);
        // Own-page empty text by default; the history callback switches it to the other-user text
        // when the flag is "0".
        mEmptyTextView.setText(Html.fromHtml(getString(R.string.info_empty_self)));

        mEmptyArrowImage = (ImageView) findViewById(R.id.arrow);

        // Called last because it may call connect, which uses mLoginLayout and normalLoadingView
        // created above.
        gotoLoginPage();
    }

    /**
     * An own page needs a login: when logged out it hides the loading view and shows the login
     * prompt, otherwise it loads. An other-user page loads with or without login. An empty flag
     * only shows the missing-parameter toast.
     */
    public void gotoLoginPage() {
        if (Util.isEmpty(mMyPageOrOtherPageFlag)) {
            loadErr();
        } else if (mMyPageOrOtherPageFlag.equals(FLAG_MY_PAGE)) {
            if (!PassportHelper.getPassportHelper().isLogin()) {
                normalLoadingView.hiddenView();
                mLoginLayout.setVisibility(View.VISIBLE);
            } else {
                connect();
            }
        } else if (mMyPageOrOtherPageFlag.equals(FLAG_OTHER_PAGE)) {
            connect();
        }
    }

    public void loadErr() {
        Util.showToast(PersonCenterActivity.this, R.string.flag_param_missing);
    }

    @Override
    protected void onStop() {
        // The dialog is dismissed so a pending follow or upload spinner does not stay up while the
        // activity is stopped; the request callbacks still call hide or dismiss on it when they
        // return.
        super.onStop();
        if (mMyDialog != null) {
            mMyDialog.dismiss();
        }
    }

    /**
     * Every reload path goes through here: refresh, refreshView, pull-to-refresh, activation
     * success and several activity results. It hides the login prompt, shows the loading view and
     * requests the user info, with the intent's user id when present and without one otherwise.
     * bduss is attached in both cases, and the result goes to mPersonInfoModelCallBack.
     */
    @Override
    public void connect() {
        System.out.println("connect");
        mLoginLayout.setVisibility(View.GONE);
        normalLoadingView.showLoadingView();
        BaseAction action = null;
        if (!Util.isEmpty(mUserIdFromIntent)) {
            action = ActionFactory.getAction(ActionMapList.OPEN_API_USER[0],
                    mUserIdFromIntent);
        } else {
            action = ActionFactory
                    .getAction(ActionMapList.OPEN_API_USER[0]);
        }
        action.setBduss(PassportHelper.getBduss());
        action.addModelCallBack(mPersonInfoModelCallBack);
        ActionController.asyncConnect(action);
    }

    /**
     * Handles each history page. A network error on the first page shows the full-page error view;
     * on a later page it toasts and puts the list into its error state. Success updates paging and
     * the empty state, and any other model logs its error number and puts the list into the error
     * state.
     */
    private ModelCallBack mPersonHistoryModelCallBack = new ModelCallBack() {

        @Override
        public void setModel(BaseModel baseModel, ModelCallBackStatus status,
                RequestAdapter connector) {
            if (baseModel instanceof NetErrorModel) {
                if (mCurPage == 0) {
                    normalLoadingView.showNetErrView();
                } else {
                    Toast.makeText(PersonCenterActivity.this, getString(R.string.net_err),
                            Toast.LENGTH_LONG).show();
                    DataStatus dataStatus = DataStatus.STATE_ERROR;
                    normalLoadingView.showMainView();
                    mHistoryListView.updateListView(null, dataStatus);
                }
            } else if (baseModel.isRightModel()) {
                normalLoadingView.showMainView();
                PersonCenterListBundleModel listBundleModel = (PersonCenterListBundleModel) baseModel;
                // mStartIndex advances here, before the page is examined, so the next
                // getHistoryListData asks for the following page even when this one was empty.
                mShopHasMore = listBundleModel.hasMore;
                mStartIndex++;
                ArrayList<ShopModel> shopList = listBundleModel.mShopList;
                if (shopList == null || shopList.size() == 0) {
                    // Only the first page can show the empty layout: the own page uses the self
                    // text with the arrow, the other page uses the other text without it. An empty
                    // later page leaves the layout as it was.
                    if (mCurPage == 0) {
                        if (mMyPageOrOtherPageFlag.equals(FLAG_MY_PAGE)) {
                            mEmptyTextView.setText(Html.fromHtml(getString(R.string.info_empty_self)));
                            mEmptyArrowImage.setVisibility(View.VISIBLE);
                        } else if (mMyPageOrOtherPageFlag.equals(FLAG_OTHER_PAGE)) {
                            mEmptyTextView.setText(Html
                                    .fromHtml(getString(R.string.info_empty_other)));
                            mEmptyArrowImage.setVisibility(View.INVISIBLE);
                        }
                        mEmptyLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    mEmptyLayout.setVisibility(View.GONE);
                }
                // A null page skips accumulation and leaves mShopTotal at its previous value. The
                // first page clears mHistoryShopList before adding, so a refresh does not append
                // to stale shops.
                if ((shopList == null || mHistoryShopList == null)) {
                } else {
                    if (mCurPage == 0) {
                        mHistoryShopList.clear();
                    }
                    mHistoryShopList.addAll(shopList);
                    mShopTotal = shopList.size();
                }

                // Incremented after the checks above so that they still see 0 for the first page.
                // For example, first page with 10 shops: list cleared, 10 added, mShopTotal 10,
                // mCurPage 1. A later page that returns an empty list gives mShopTotal 0 and
                // updateListView(null).
                mCurPage++;
                if (mShopTotal == 0) {
                    mHistoryListView.updateListView(null, DataStatus.STATE_OK);
                } else {
                    // Only this page's shops are handed to the list view; mHistoryShopList is
                    // where the running list is kept here.
                    mHistoryListView.updateListView(shopList, DataStatus.STATE_OK);
                }
            } else {
                int errnum = baseModel.getErrNo();
                MyLog.e(TAG, "++ errnum" + errnum);
                normalLoadingView.showMainView();
                mHistoryListView.updateListView(null, DataStatus.STATE_ERROR);
            }
        }
    };

    /**
     * Handles the user-info result. On success it starts a fresh history load, stores the model,
     * redraws the follow buttons and fills the panel. On failure the error number chooses between
     * activation, logout and the loading-error view.
     */
    private ModelCallBack mPersonInfoModelCallBack = new ModelCallBack() {

        @Override
        public void setModel(BaseModel baseModel, ModelCallBackStatus status,
                RequestAdapter connector) {
            if (baseModel instanceof NetErrorModel) {
                normalLoadingView.showNetErrView();
            } else if (baseModel.isRightModel()) {
                normalLoadingView.showMainView();
                // Started before the model is stored; the history request depends only on
                // mUserIdFromIntent or App.USER_ID, not on mPersonCenterModel.
                refreshHistoryList();
                UserBundleModel model = (UserBundleModel) baseModel;
                mPersonCenterModel = model.userModel;
                upudateFollowButton();
                if (mPersonCenterModel != null) {
                    updatePersonInfoPanel(mPersonCenterModel);
                }
            } else {
                int errnum = baseModel.getErrNo();
                // Error 21004 triggers activation, then reloads the page on success; on failure it
                // shows the loading error view.
                if (errnum == 21004) {
                    sendActiveRequest();
                } else if (errnum == 21003) {
                    clearLogin();
                    if (getParent() instanceof MainIndexActivity) {
                        MainIndexActivity mi = (MainIndexActivity) getParent();
                        mi.refreshLastPageForLogin();
                    }
                } else {
                    normalLoadingView.showLoadingErrView();
                }

            }
        }
    };

    /**
     * Requests up to 10 shops of the intent's user, or of App.USER_ID when none was given,
     * starting at mStartIndex. Used for the first page by refreshHistoryList and for further pages
     * by requestListData, and both feed mPersonHistoryModelCallBack.
     */
    public void getHistoryListData() {
        HomeAction action = (HomeAction) ActionFactory
                .getAction(ActionMapList.OPEN_API_HOME[0]);
        action.setUserId(Util.isEmpty(mUserIdFromIntent) ? App.USER_ID : mUserIdFromIntent);
        action.setMaxResults("10");
        action.setStartIndex(mStartIndex);
        action.addModelCallBack(mPersonHistoryModelCallBack);
        ActionController.asyncConnect(action);
    }

    /**
     * Stops any pull-to-refresh animation, then resets mCurPage and mStartIndex before fetching.
     * The reset must come first because getHistoryListData reads mStartIndex and the callback
     * treats mCurPage 0 as the first page.
     */
    private void refreshHistoryList() {
        if (mHistoryListView.getListView() != null) {
            ((PullToRefreshListView) mHistoryListView.getListView()).onRefreshComplete();
        }
        mCurPage = 0;
        mStartIndex = 0;
        mHistoryListView.resetListView();
        getHistoryListData();
        mLoginLayout.setVisibility(View.GONE);
    }

    /**
     * With no logged-in user (App.USER_ID null) both buttons keep their current visibility. On
     * one's own profile both are hidden; on another user's profile exactly one shows, add when
     * isAttention is false and cancel when it is true. Runs after each info load and each follow
     * or unfollow response.
     */
    public void upudateFollowButton() {
        if (App.USER_ID != null) {
            if (App.USER_ID.equals(mPersonCenterModel.id) == false) {
                if (mPersonCenterModel.isAttention == false) {
                    mAddAttentionButton.setVisibility(View.VISIBLE);
                    mCancelAttentionButton.setVisibility(View.GONE);
                } else {
                    mAddAttentionButton.setVisibility(View.GONE);
                    mCancelAttentionButton.setVisibility(View.VISIBLE);
                }
            } else if (App.USER_ID.equals(mPersonCenterModel.id)) {
                mAddAttentionButton.setVisibility(View.GONE);
                mCancelAttentionButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * @Title: updatePersonInfoPanel
     * @Description: 更新头像和基本信息
     * @return void
     */
    private void updatePersonInfoPanel(UserModel model) {
        // The identity check and the nickname read mPersonCenterModel, which the caller has just
        // set to this same model. Only one's own cover gets a click listener, so only the own page
        // can start the cover-change chain.
        if (model != null) {
            String who = getString(R.string.you);
            if (mPersonCenterModel.id.equals(App.USER_ID)) {
                App.USER_BEHAVIOR.add("my_page_into?is_mine=1");
                mUserCoverImageView.setOnClickListener(this);
            } else {
                App.USER_BEHAVIOR.add("my_page_into?is_mine=0");
                // "Ta" replaces the you-string as the first argument of the history sentence for
                // other users.
                who = "Ta";
            }
            // Both follow buttons get listeners for any profile; upudateFollowButton decides which
            // one is visible.
            mAddAttentionButton.setOnClickListener(this);
            mCancelAttentionButton.setOnClickListener(this);

            mUserTimeTextView.setText(getString(R.string.person_history_text, who,
                    model.registerTime, model.shareTime));
            mUserLevel = model.gradeId;
            mUserLevelImageView.setImageResource(Util.getImgLevelForUser(mUserLevel));
            Util.fillUserHead(model, mUserHeadLayout, true);
            mCoverUrl = model.coverUrl;
            // An empty cover URL falls back to the bundled cover background instead of
            // downloading.
            if (!Util.isEmpty(mCoverUrl)) {
                ImageViewLoader.getInstance().download(mCoverUrl, mUserCoverImageView);
            } else {
                mUserCoverImageView.setImageResource(R.drawable.person_cover_bg);
            }

            mUserGoldNum = model.mammon;
            mUserGoldTextView.setText(getString(R.string.gold_num, mUserGoldNum));

            mFavorNum = model.collectCommodityTotal;
            mBadgeNum = model.badgeTotle;
            formatSNSInfo(mFavorNum, mBadgeNum);
            String nikeName = mPersonCenterModel.nickName;
            mTitleTextView.setText(nikeName);
        }
    }

    /**
     * Favor and badge pass their real counts. Fans/attention and include pass -1, a nonzero value,
     * so formatView always enables those two layouts and sets their normal icons; String.format
     * ignores the -1 if their strings have no specifier.
     */
    private void formatSNSInfo(int favor, int badge) {
        formatView(mFavorNumTextView, favor, R.string.person_favor, mFavorNumLayout,
                mFavorImageView, R.drawable.favor_disable, R.drawable.favor_icon);
        formatView(mFanAttentionTextView, -1, R.string.person_fan_attention, mFanAttentionLayout,
                mFanAttentionImageView, R.drawable.fan_disable, R.drawable.fan_attention_icon);
        formatView(mBadgeNumTextView, badge, R.string.person_badge, mBadgeNumLayout,
                mBadgeImageView, R.drawable.badge_disable, R.drawable.badge_icon);
        formatView(mIncludeTextView, -1, R.string.person_include, mIncludeLayout, mIncludeImageView,
                R.drawable.follow_disable, R.drawable.include_icon);
    }

    /**
     * Formats the count into the label. A count of exactly zero disables the layout and leaves its
     * icon as it was; any nonzero count, including -1, enables it and sets imgNormalId. For
     * example, favor 0 gives a disabled layout, and favor 3 gives an enabled layout with
     * favor_icon. Returns the formatted text.
     */
    private String formatView(TextView textView, int args, int resId, View viewBtn,
            ImageView imageView, int imgId, int imgNormalId) {
        String result = String.format(getString(resId), args);
        if (textView != null) {
            textView.setText(result);
        }
        if (viewBtn != null && args == 0) {
            viewBtn.setEnabled(false);
        } else if (viewBtn != null && args != 0) {
            viewBtn.setEnabled(true);
            if (imageView != null) {
                imageView.setImageResource(imgNormalId);
            }
        }
        return result;
    }

    /**
     * Sent when the user-info request returns 21004: a UTF-8 POST with bduss and device imei.
     * ActiveImcb reports back through the listener, where success reruns connect and failure shows
     * the loading-error view.
     */
    private void sendActiveRequest() {
        BaseAction action = ActionFactory.getAction(BaseAction.ACTIVE_PAGE);
        action.setCharsetUTF8();
        action.setActionHttpPost();
        action.addPostParams("bduss", PassportHelper.getBduss());
        action.addPostParams("imei", BaseStatisticsHelper
                .getBaseStatisticsHelper().getImei());
        action.addModelCallBack(new ActiveImcb(getApplicationContext(),
                new OnAfterActiveListener() {
                    @Override
                    public void onActiveOk() {
                        connect();
                    }

                    @Override
                    public void onActiveFailed() {
                        normalLoadingView.showLoadingErrView();
                    }
                }));
        ActionController.asyncConnect(action);
    }

    /**
     * Clears the cached user id and message count around the passport logout, so later App.USER_ID
     * checks, such as upudateFollowButton, treat the user as logged out.
     */
    private void clearLogin() {
        App.USER_ID = null;
        PassportHelper.getPassportHelper().doLogout();
        App.MSG_NUM = "0";
    }

    @Override
    public void onClick(View v) {
        // 收藏
        if (v == mFavorNumLayout) {
            App.USER_BEHAVIOR.add("my_page_into_collect");
            Intent intent = new Intent();
            intent.setClass(this, MyCollectActivity.class);
            // The last user_id putExtra in this branch replaces the earlier ones, so
            // MyCollectActivity always receives mPersonCenterModel.id.
            if (Util.isEmpty(mUserIdFromIntent)) {
                intent.putExtra("user_id", mPersonCenterModel.id);
            } else {
                intent.putExtra("user_id", mUserIdFromIntent);
            }

            if (mPersonCenterModel != null) {
                intent.putExtra("userName", mPersonCenterModel.userName);
                intent.putExtra("userPicPath", mPersonCenterModel.headUrl);
            }

            intent.putExtra("user_id", mPersonCenterModel.id);
            startActivity(intent);
        } else if (v == mBadgeNumLayout) {
            App.USER_BEHAVIOR.add("my_page_into_badge");
            int badgeTotal = mPersonCenterModel.badgeTotle;
            // Badge list opens only when badgeTotle is above zero; otherwise a no-badge toast is
            // shown.
            if (badgeTotal > 0) {
                Intent intent = new Intent();
                intent.setClass(this, BadgeListActivity.class);
                intent.putExtra("mUserName", mPersonCenterModel.userName);
                if (Util.isEmpty(mUserIdFromIntent)) {
                    intent.putExtra("user_id", mPersonCenterModel.id);
                } else {
                    intent.putExtra("user_id", mUserIdFromIntent);
                }

                startActivity(intent);
            } else {
                Toast.makeText(this, getString(R.string.no_badge), Toast.LENGTH_LONG).show();
            }

        }
        // 粉丝or关注
        else if (v == mFanAttentionLayout) {
            App.USER_BEHAVIOR.add("my_page_into_fans_attention");
            Intent intent = new Intent();
            intent.setClass(this, FansOrAttentionTabActivity.class);
            Bundle bundle = new Bundle();
            // The whole model is passed as a Serializable together with the flag, so the tab
            // activity gets the counts without another request.
            bundle.putSerializable("personCenterModel", mPersonCenterModel);
            bundle.putString("flag", mMyPageOrOtherPageFlag);
            if (Util.isEmpty(mUserIdFromIntent)) {
                bundle.putString("u_fcrid", mPersonCenterModel.id);
            } else {
                bundle.putString("u_fcrid", mUserIdFromIntent);
            }

            intent.putExtras(bundle);
            startActivity(intent);
        }
        // 词条
        else if (v == mIncludeLayout) {
            Intent intent = new Intent();
            // userId is the intent's id, replaced by App.USER_ID when that id is empty.
            intent.putExtra("userId", mUserIdFromIntent);
            if (Util.isEmpty(mUserIdFromIntent)) {
                intent.putExtra("userId", App.USER_ID);
            }
            intent.setClass(this, BeIncludeActivity.class);
            startActivity(intent);
        }
        // 页面空白的登陆按钮
        else if (v == mLoginButton) {
            // If the user logged in elsewhere meanwhile, the button just reloads; otherwise the
            // login page returns through REQUEST_CODE_INDEX_PAGE, and any result from it reloads.
            if (PassportHelper.getPassportHelper().isLogin() == true) {
                refresh();
            } else {
                PassportHelper.getPassportHelper().gotoLoginPage(this, REQUEST_CODE_INDEX_PAGE);
            }
        }
        // 更多
        else if (v == mTitleRightButtonView) {
            App.USER_BEHAVIOR.add("my_page_click_more");
            Intent intent = new Intent();
            intent.setClass(this, MoreActivity.class);
            // Opened for a result so that returning from MoreActivity reloads the page in
            // onActivityResult.
            startActivityForResult(intent, REQUEST_CODE_INDEX_PAGE);

        }
        // 点击封面图片，选择新封面
        else if (v == mUserCoverImageView) {
            App.USER_BEHAVIOR.add("my_page_click_cover");
            // Both choices need mounted external storage. Item 0 is the album and item 1 is the
            // camera, matching the order of items.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Util.showToast(PersonCenterActivity.this, getString(R.string.not_SD));
            } else {
                final CharSequence[] items = { getString(R.string.photo_album),
                        getString(R.string.take_photo) };
                AlertDialog dlg = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.select_picture))
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                if (item == 1) {
                                    // The photo directory is created unless App.isZTENoSdcard() is
                                    // true; a failed creation shows a toast and aborts, and a full
                                    // card blocks both sources.
                                    if (!App.isZTENoSdcard()) {
                                        if (!Util
                                                .createDir(PathConfig.TAKE_PHOTO_PATH_DEFAULT)) {
                                            Util.showToast(PersonCenterActivity.this,
                                                    R.string.warn_creat_folder_failed);
                                            return;
                                        }
                                    }
                                    if (Util.isSDCardFull()) {
                                        Util.showToast(PersonCenterActivity.this,
                                                getString(R.string.SD_full));
                                    } else {
                                        uploadFromCamera();
                                    }
                                } else {
                                    // SD卡已满时进行提示
                                    if (Util.isSDCardFull()) {
                                        Util.showToast(PersonCenterActivity.this,
                                                getString(R.string.SD_full));
                                    } else {
                                        Intent intent = Util.getPhotoPickIntent();
                                        startActivityForResult(intent, PICKED_FROM_ALBUM);
                                    }
                                }
                            }
                        }).create();
                dlg.show();
            }
        }
        // 添加关注
        else if (v == mAddAttentionButton) {
            App.USER_BEHAVIOR.add("my_page_click_attention");
            // Logged-out users get the LOGIN dialog and no request is sent.
            if (PassportHelper.getPassportHelper().isLogin() == false) {
                showDialog(LOGIN);
            } else {
                BaseAction actionTmp = null;
                actionTmp = ActionFactory.getAction("addAttention");
                actionTmp.setActionHttpPost();

                // Target is the loaded profile's id, never mUserIdFromIntent.
                actionTmp.addPostParams("u_fcrid", mPersonCenterModel.id);

                actionTmp.addModelCallBack(new ModelCallBack() {
                    @Override
                    public void setModel(BaseModel baseModel, ModelCallBackStatus status,
                            RequestAdapter connector) {
                        // The dialog is hidden first. Only a right model sets isAttention to true;
                        // any other result shows the server error. The buttons are redrawn in both
                        // cases.
                        mMyDialog.hide();
                        if (baseModel.isRightModel()) {
                            mPersonCenterModel.isAttention = true;
                        } else {
                            Util.showErroMsg(PersonCenterActivity.this, baseModel);
                        }
                        upudateFollowButton();
                    }
                });
                mMyDialog.show();
                ActionController.asyncConnect(actionTmp);
            }
        }
        // 取消关注
        else if (v == mCancelAttentionButton) {
            // No login check here; a 21003 reply in the callback shows the please-login toast and
            // leaves isAttention and the buttons unchanged.
            BaseAction actionTmp = null;
            actionTmp = ActionFactory.getAction("delAttention");
            actionTmp.setActionHttpPost();

            actionTmp.addPostParams("u_fcrid", mPersonCenterModel.id);

            actionTmp.addModelCallBack(new ModelCallBack() {
                @Override
                public void setModel(BaseModel baseModel, ModelCallBackStatus status,
                        RequestAdapter connector) {
                    mMyDialog.hide();
                    if (baseModel.getErrNo() == 21003) {
                        Toast.makeText(PersonCenterActivity.this,
                                getString(R.string.first_login_please), Toast.LENGTH_LONG)
                                .show();
                    } else {
                        if (baseModel.isRightModel()) {
                            mPersonCenterModel.isAttention = false;
                        } else {
                            Util.showErroMsg(PersonCenterActivity.this, baseModel);
                        }
                        upudateFollowButton();
                    }
                }
            });
            mMyDialog.show();
            ActionController.asyncConnect(actionTmp);
        }

    }

    /**
     * Hands the camera an EXTRA_OUTPUT file under the photo directory. mImageUri keeps that file's
     * Uri in a field because the capture result arrives later in onActivityResult, which crops
     * from it. mkdir creates only the last path level.
     */
    private void uploadFromCamera() {
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File dir = new File(PathConfig.TAKE_PHOTO_PATH_DEFAULT);
        if (!dir.exists()) {
            boolean b = dir.mkdir();
            System.out.println(b);
        }
        File out = new File(PathConfig.TAKE_PHOTO_PATH_DEFAULT, PathConfig.getPicName());
        // mPhotoFileName is the generated picture name up to ".jpg".
        mPhotoFileName = out.getName().substring(0, out.getName().indexOf(".jpg"));
        // 判断是否存在，存在的话删除.
        if (out.exists()) {
            // An existing file with the same name is deleted so the camera writes a fresh one.
            out.delete();
        }
        // 设置影子Uri
        mImageUri = Uri.fromFile(out);
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        startActivityForResult(imageCaptureIntent, CAPTURED_FROM_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The cover chain runs only for RESULT_OK. A return inside the switch skips the reload
        // checks below, but those match only the non-cover request codes anyway.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case CAPTURED_FROM_CAMERA:
                if (data != null && data.getExtras() != null && data.getExtras().get("data") != null) {
                    Bitmap curBitmap = (Bitmap) data.getExtras().get("data");
                    String overImagePath = Util.writeToFile(curBitmap,
                            PathConfig.TAKE_PHOTO_PATH_DEFAULT, PathConfig.getPicName());

                    if (Util.isEmpty(overImagePath)) {
                        Util.showToast(PersonCenterActivity.this, R.string.take_photo_error);
                        return;
                    }
                }
                // Camera results go to crop via mImageUri, the file named in EXTRA_OUTPUT; the
                // thumbnail written above is checked only to catch a failed capture, and a null
                // data intent or a missing thumbnail still proceeds to crop.
                openSystemCrop(mImageUri);
                break;
            case PICKED_FROM_ALBUM:
                // The album returns the picked image as the intent's data Uri; a null Uri ends
                // here without cropping.
                mImageUri = data.getData();
                if (mImageUri != null) {
                    openSystemCrop(mImageUri);
                    break;
                } else {
                    return;
                }
            case CROP:
                // A null result intent from the crop shows save-failed and still falls through to
                // the reload checks.
                if (data == null) {
                    Util.showToast(this, R.string.save_failed);
                    break;
                }

                Bundle extras = data.getExtras();
                /* get the result bitmap */
                final Bitmap coverBitmap = (extras == null) ? null : (Bitmap) extras
                        .getParcelable("data");
                if (extras == null || coverBitmap == null) {
                    Util.showToast(PersonCenterActivity.this, getString(R.string.pic_not_existence));
                    return;
                } else {
                    // The cropped bitmap is written as JPEG at quality 75 to the cover cache path,
                    // replacing any earlier file. An IOException is only printed, and the exists
                    // check below then decides whether to go on.
                    Util.createDir(PathConfig.TAKE_PHOTO_PATH_CACHE);
                    final File coverFile = new File(PathConfig.getCoverPicPath());
                    // 如果存在就替换
                    if (coverFile.exists()) {
                        coverFile.delete();
                    }
                    BufferedOutputStream bos;
                    try {
                        bos = new BufferedOutputStream(new FileOutputStream(coverFile));
                        coverBitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);
                        bos.close();
                        bos.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // 如果图片不存在则提示用户图片不存在
                    if (!coverFile.exists()) {
                        Util.showToast(PersonCenterActivity.this, getString(R.string.pic_not_existence));
                        return;
                    } else {
                    }
                    // The upload is addressed with the loaded profile's id and the current bduss.
                    final UploadCoverAction uploadCoverAction = (UploadCoverAction) ActionFactory
                            .getAction(ActionMapList.OPEN_API_UPLOAD_COVER[0],
                                    mPersonCenterModel.id);
                    uploadCoverAction.setFile(coverFile);
                    uploadCoverAction.setBduss(PassportHelper.getBduss());
                    uploadCoverAction.addModelCallBack(new ModelCallBack() {

                        @Override
                        public void setModel(BaseModel baseModel, ModelCallBackStatus status,
                                RequestAdapter connector) {
                            // The callback dismisses the dialog and deletes the temporary JPEG
                            // whatever the outcome. On success it shows the cropped bitmap
                            // directly, so the new cover appears without downloading it.
                            mMyDialog.dismiss();
                            coverFile.delete();

                            if (baseModel instanceof NetErrorModel) {
                                Util.showToast(PersonCenterActivity.this, R.string.net_err);
                            } else if (baseModel.isRightModel()) {
                                Util.showToast(PersonCenterActivity.this, R.string.success_upload);
                                mUserCoverImageView.setImageBitmap(coverBitmap);
                            } else {
                                Util.showToast(PersonCenterActivity.this, R.string.upload_failed);
                            }
                        }
                    });
                    mMyDialog.show();
                    // The dialog is shown before the upload is started from a new Thread.
                    new Thread() {
                        @Override
                        public void run() {

                            ActionController.asyncConnect(uploadCoverAction);
                        }
                    }.start();
                }
                break;
            }
        }

        // Reload rules for the other request codes. For example, returning from the login page
        // with RESULT_OK calls connect, and returning with RESULT_CANCELED reaches the last branch
        // and calls refresh, so both outcomes reload.
        if (requestCode == REQUEST_CODE_INDEX_PAGE && resultCode == RESULT_OK) {
            connect();
        } else if (requestCode == REQUEST_FOR_MSG && resultCode == RESULT_CANCELED) {
            connect();
        } else if (requestCode == REQUEST_CODE_FOR_RESULT && resultCode == RESULT_OK) {
            connect();
        } else if (requestCode == REQUEST_CODE_INDEX_PAGE) {
            refresh();
        }
    }

    /**
     * Resolves a content Uri to a file path through the DATA column of managedQuery. A null cursor
     * or null column value falls back to uri.getPath(), and any exception yields an empty string
     * instead of null.
     */
    public String getPath(Uri uri) {
        String path;
        try {
            String[] projection = { MediaStore.Images.ImageColumns.DATA };
            Cursor cursor = this.managedQuery(uri, projection, null, null, null);
            if (cursor != null) {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                cursor.moveToFirst();
                path = cursor.getString(column_index);
            } else {
                path = null;
            }
            if (path == null) {
                path = uri.getPath();
            }
        } catch (Exception e) {
            path = "";
        }
        return path;
    }

    // 调用系统的裁剪
    public void openSystemCrop(Uri uri) {
        // Asks the system cropper for a 5:2 selection scaled to 480 by 200, with face detection
        // off. return-data true makes the bitmap come back in the extras read by the CROP case.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("aspectX", 5);
        intent.putExtra("aspectY", 2);
        intent.putExtra("outputX", 480);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CROP);
    }

    /**
     * Size is estimated in kilobytes from available(). When the file cannot be opened, size stays
     * 0, no sampling is set and the decode is still attempted. A null decode shows a please-modify
     * toast and returns null; files of 50 KB or more are also passed to Util.resizeBitmap with
     * 600.
     */
    public Bitmap getBitmapFromFile(String dst) {
        // 按文件大小计算inSampleSize，防止OOM
        File f = new File(dst);
        int size = 0;
        try {
            FileInputStream fis = new FileInputStream(f);
            size = fis.available() / 1024;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        if (size >= mMaxImgSize) {
            int be = (int) (Math.sqrt(size / mMaxImgSize));
            options.inSampleSize = be;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(dst, options);
        if (bitmap == null) {
            Util.showToast(this, R.string.please_modify_picture);
            bitmap = null;
        } else {
            if (size >= 50) {
                bitmap = Util.resizeBitmap(bitmap, 600);
            }
        }
        return bitmap;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The menu is cleared and re-inflated on every prepare so that its items follow the
        // current login state.
        menu.clear();
        if (PassportHelper.getPassportHelper().isLogin()) {
            inflater.inflate(R.menu.menu_personal, menu);
        } else {
            inflater.inflate(R.menu.menu_personal_notlogin, menu);
        }
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int itemId = item.getItemId();
        Intent intent = new Intent();
        switch (itemId) {
        case R.id.feedback:// 意见反馈
            intent.setClass(this, FeedbackActivity.class);
            startActivity(intent);
            break;
        // Login from the menu returns through REQUEST_CODE_INDEX_PAGE, so any result from it
        // reloads the page.
        case R.id.login:
            PassportHelper.getPassportHelper().gotoLoginPage(this, REQUEST_CODE_INDEX_PAGE);
            break;
        case R.id.share:
            String info = getString(R.string.share_info);
            // Share sends the share_info string as plain text through a chooser, not through an
            // activity of this app.
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, info);
            startActivity(Intent.createChooser(intent, getString(R.string.tell_friend)));
            break;
        case R.id.last: // 我最后去过
            intent.setClass(this, HistoryActivity.class);
            startActivity(intent);
            break;
        case R.id.about:
            intent.setClass(this, AboutActivity.class);
            startActivity(intent);
            break;
        case R.id.exit:
            ApptoolDialog.showExitDialog(this);
            break;
        case R.id.reflash:
            refresh();
            break;
        }
        return true;
    }

    @Override
    public void refresh() {
        connect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume while logged out asks the host to refresh its last page for login; when
        // logged in, nothing is reloaded here.
        if (!PassportHelper.getPassportHelper().isLogin()) {
            refreshLogin();
        }
    }

    @Override
    public void refreshView() {
        connect();
    }

    @Override
    public void onLoginShareEvent(Token token) {
        refreshLogin();
    }

    public void refreshLogin() {
        // Does nothing unless the activity is hosted in MainIndexActivity.
        if (getParent() != null && getParent() instanceof MainIndexActivity) {
            ((MainIndexActivity) getParent()).refreshLastPageForLogin();
        }
    }

    /**
     * Supplies BaseListView with the pull-to-refresh list, the row views, the has-more flag and
     * the page request. Data reaches it only through updateListView calls from
     * mPersonHistoryModelCallBack.
     */
    private class HistoryListView extends BaseListView {

        public HistoryListView(Context context, ViewGroup viewGroup) {
            super(context, viewGroup);
        }

        public HistoryListView(Context context, ViewGroup viewGroup, View headerView) {
            super(context, viewGroup, headerView);
        }

        @Override
        protected AbsListView createListView() {
            PullToRefreshListView listView = (PullToRefreshListView) LayoutInflater.from(mContext)
                    .inflate(R.layout.list_view_layout, null);
            listView.setDivider(null);
            listView.setFastScrollEnabled(true);
            // The profile panel becomes the list header, so it scrolls with the history rows.
            listView.addHeaderView(mPersonPanel);
            // Pulling down records a behaviour tag and calls connect, which reloads the profile
            // and restarts the history at page 0; refreshHistoryList later ends the refresh
            // animation.
            listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    App.USER_BEHAVIOR.add("my_page_refresh");
                    connect();
                }
            });
            return listView;
        }

        @Override
        protected View createListItem(int index) {
            return LayoutInflater.from(mContext).inflate(R.layout.home_list_item, null);
        }

        @Override
        protected void setListItem(View view, int index) {
            TextView dateTextView = (TextView) view.findViewById(R.id.date_tv);
            TextView nameTextView = (TextView) view.findViewById(R.id.shop_name_tv);
            TextView addressTextView = (TextView) view.findViewById(R.id.shop_address_tv);
            LinearLayout detailList = (LinearLayout) view.findViewById(R.id.detail_list);
            // Emptied first so each call starts with no detail rows; binding the same view again
            // would otherwise append duplicates.
            detailList.removeAllViews();
            final ShopModel shopModel = (ShopModel) getModelByIndex(index);
            if (shopModel != null) {
                nameTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("shopId", shopModel.id);
                        intent.setClass(PersonCenterActivity.this, ShopInfoActivity.class);
                        startActivity(intent);
                    }
                });

                final ArrayList<ShareModel> shareList = shopModel.shareList;

                // The date header shows only when the previous row's formatted date differs or
                // that lookup returns null, so rows visited on dates A, A, B get headers on the
                // first and third rows. For index 0 the lookup asks for index -1.
                ShopModel preShopModel = (ShopModel) getModelByIndex(index - 1);
                String date = Util.getFormateTime(shopModel.visitTime);
                if (preShopModel != null
                        && Util.getFormateTime(preShopModel.visitTime).equals(date)) {
                    dateTextView.setVisibility(View.GONE);
                } else {
                    dateTextView.setText(date);
                    dateTextView.setVisibility(View.VISIBLE);
                }

                nameTextView.setText(shopModel.name);
                nameTextView.setVisibility(View.VISIBLE);

                addressTextView.setText(shopModel.address);
                addressTextView.setVisibility(View.VISIBLE);

                if (shareList != null) {
                    for (int i = 0; i < shareList.size(); i++) {
                        RelativeLayout detailItem = (RelativeLayout) LayoutInflater.from(
                                PersonCenterActivity.this).inflate(R.layout.home_detail_list, null);
                        final ShareModel shareModel = shareList.get(i);
                        // 只显示分类 150~156 的分享
                        if (shareModel.classId >= 150
                                && shareModel.classId <= 156) {
                            Util.fillShareLayout(PersonCenterActivity.this, detailItem, shareModel,
                                    false, false, false, false);
                            detailList.addView(detailItem);

                            detailItem.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(PersonCenterActivity.this,
                                            ShareDetailActivity.class);
                                    intent.putExtra("shareId", shareModel.id);
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                }

                // A shop's comment adds one more detail row. recomType 5, 3 and 1 set the label,
                // colour and icon; any other value keeps the layout's defaults.
                if (shopModel.commentModel != null) {
                    RelativeLayout detailItem = (RelativeLayout) LayoutInflater.from(
                            PersonCenterActivity.this).inflate(R.layout.home_detail_list, null);
                    final CommentModel commentModel = shopModel.commentModel;
                    Util.fillCommentLayout(PersonCenterActivity.this, detailItem, commentModel);

                    TextView recommendTypeTextView = (TextView) detailItem
                            .findViewById(R.id.comment_type_textview);
                    ImageView recommendTypeImageView = (ImageView) detailItem
                            .findViewById(R.id.comment_type_imageview);
                    detailItem.findViewById(R.id.recom_item_layout).setVisibility(View.VISIBLE);

                    switch (commentModel.recomType) {
                    case 5:// 推荐
                        recommendTypeTextView.setText(R.string.recommend);
                        recommendTypeTextView.setTextColor(getResources().getColor(
                                R.color.TextRecommentStyle));
                        recommendTypeImageView.setImageResource(R.drawable.icon_recommend_1);
                        break;
                    case 3:// 一般
                        recommendTypeTextView.setText(R.string.normal);
                        recommendTypeTextView.setTextColor(getResources().getColor(
                                R.color.TextNormalStyle));
                        recommendTypeImageView.setImageResource(R.drawable.icon_recommend_2);
                        break;
                    case 1:// 不推荐
                        recommendTypeTextView.setText(R.string.notrecommend);
                        recommendTypeTextView.setTextColor(getResources().getColor(
                                R.color.TextNoRecommentStyle));
                        recommendTypeImageView.setImageResource(R.drawable.icon_recommend_3);
                        break;
                    default:
                        break;
                    }
                    detailList.addView(detailItem);
                }
            }
        }

        @Override
        protected boolean checkHasMoreData() {
            // A behaviour tag is recorded on every call, whether or not more data exists.
            App.USER_BEHAVIOR.add("my_page_load_more");
            return mShopHasMore;
        }

        @Override
        protected BaseAction requestListData(RequestType requestType) {
            // requestType is ignored: every request, first page or more, goes through
            // getHistoryListData, and mStartIndex picks the page. Returning null hands no action
            // back to BaseListView.
            getHistoryListData();
            return null;
        }

        @Override
        protected void onDataError() {

        }

        @Override
        protected void onNewItemClick(AdapterView<?> parent, View view, int position, long id) {

        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Returns false, so long presses on rows are not consumed here.
            return false;
        }
    }

}
