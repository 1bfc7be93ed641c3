/*
 * Two-tab message screen: the first tab lists messages in a pull-to-refresh list loaded page by
 * page through MessagesAction, and the second hosts MailListActivity. onCreate reads the unread
 * counts from the intent and builds the title and tabs; then refreshView resets the page counter
 * and the list and calls connect. mMessagesCallBack fills the list, updates both tab counts and
 * advances mCurPage, while BaseListView asks for further pages through requestListData and
 * checkHasMoreData. A long press offers deletion through a separate POST action, one at a time,
 * and a tap opens a detail screen chosen by the message type.
 */
package com.baidu.shenbian.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.action.ActionMapList;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.actioncontroller.action.MessagesAction;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.MessageModel;
import com.baidu.shenbian.model.NetErrorModel;
import com.baidu.shenbian.model.bundle.MessagesBundleModel;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.BaseListView;
import com.baidu.shenbian.view.BaseListView.DataStatus;
import com.baidu.shenbian.view.BaseListView.RequestType;
import com.baidu.shenbian.view.PullToRefreshListView;
import com.baidu.shenbian.view.TitleButtonView;

/**
 * 消息（主页的消息标签，也是新消息通知和登录后消息提醒打开的页面）：通知、站内信两个标签。
 * 通知标签是本页的消息列表（V1 messages，queryType=all），站内信标签嵌入 MailListActivity。
 * Extras（通知带来，主页不带）：InstationMsgTotle 站内信数，SystemMsgTotle 消息数，
 * IsSystemMsgShow 为 false 时先显示站内信标签。
 */
public class MsgTabActivity extends TabActivity implements NormalLoadingView.IdisplayNetErrAndRefreshView {
    /**
     * Tab tags; TAB_MAIL is also the id used to fetch the embedded mail activity in
     * onActivityResult.
     */
    private static final String TAB_NOTIFY = "notify";
    private static final String TAB_MAIL = "mail";
    /**
     * Number of messages asked for per page, sent as maxResults.
     */
    private static final int PAGE_SIZE = 10;

    private TabHost mTabHost;
    private TextView mNotifyNumberTextView;
    private TextView mMailNumberTextView;
    private NormalLoadingView mNormalLoadingView;
    private MsgListView mMsgListView;
    private MessagesAction mMessagesAction;
    // startIndex 按页计数，与其他 V1 列表相同
    private int mCurPage = 0;
    /**
     * Set from each successful response and read by the list to decide whether to ask for another
     * page.
     */
    private boolean mHasMore = false;
    /**
     * Set while a delete request is in flight, so repeated taps on the delete button start only
     * one request; cleared in that request's callback.
     */
    private boolean mIsDeletingMsg = false;
    private String mInstationMsgTotle;
    private String mSystemMsgTotle;
    private boolean mIsSystemMsgShow = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_tab_layout);
        initIntentData();
        initTitle();
        initTabs();
        refreshView();
    }

    private void initIntentData() {
        mInstationMsgTotle = getIntent().getStringExtra("InstationMsgTotle");
        mSystemMsgTotle = getIntent().getStringExtra("SystemMsgTotle");
        // Defaults to true, so without this extra the notify tab is shown first.
        mIsSystemMsgShow = getIntent().getBooleanExtra("IsSystemMsgShow", true);
    }

    private void initTitle() {
        TextView titleTextView = (TextView) findViewById(R.id.base_title_tv);
        titleTextView.setText(R.string.my_message);
        TitleButtonView leftButton = (TitleButtonView) findViewById(R.id.leftTBV);
        // 作为主页的标签嵌入时没有返回按钮，由通知单独打开时有
        if (getParent() == null) {
            leftButton.setText(R.string.back);
            leftButton.setBackgroundResource(R.drawable.back_btn_background);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            leftButton.setVisibility(View.INVISIBLE);
        }
        TitleButtonView rightButton = (TitleButtonView) findViewById(R.id.rightTBV);
        rightButton.setVisibility(View.INVISIBLE);
    }

    private void initTabs() {
        // 即 getTabHost()：布局中的 TabHost，setContentView 时 TabActivity 已对它 setup
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);

        View notifyView = View.inflate(this, R.layout.msg_tab_notification1, null);
        ((TextView) notifyView.findViewById(R.id.title)).setText(R.string.notification);
        mNotifyNumberTextView = (TextView) notifyView.findViewById(R.id.msg_number);
        // The counts from the intent show on the tabs until the first response replaces them.
        setTabNumber(mNotifyNumberTextView, mSystemMsgTotle);
        // The notify tab shows R.id.content_view from this activity's own layout, which holds the
        // loading view and the list built below.
        mTabHost.addTab(mTabHost.newTabSpec(TAB_NOTIFY).setIndicator(notifyView).setContent(R.id.content_view));
        // 站内信页面加入 tabcontent 之前取加载视图，id 不会找到站内信页面里去
        mNormalLoadingView = new NormalLoadingView(this);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main);
        // MsgListView places its list in the main layout; it must exist before onCreate calls
        // refreshView.
        mMsgListView = new MsgListView(this, mainLayout);

        View mailView = View.inflate(this, R.layout.msg_tab_notification2, null);
        ((TextView) mailView.findViewById(R.id.title)).setText(R.string.instation_message);
        mMailNumberTextView = (TextView) mailView.findViewById(R.id.msg_number);
        setTabNumber(mMailNumberTextView, mInstationMsgTotle);
        // The mail tab's content is a whole activity started by the TabHost, reachable later
        // through getLocalActivityManager under this tag.
        mTabHost.addTab(mTabHost.newTabSpec(TAB_MAIL).setIndicator(mailView)
                .setContent(new Intent(this, MailListActivity.class)));

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                setTabTextColor();
                if (TAB_NOTIFY.equals(tabId)) {
                    // Records a behavior entry each time the user switches to the notify tab.
                    App.USER_BEHAVIOR.add("notify?tab=" + getString(R.string.session_notify));
                }
            }
        });
        // The listener is set after the tabs are added, so an initial notify tab fires no change
        // event and its visit is recorded here; selecting the mail tab does fire the listener,
        // which records only notify visits.
        if (mIsSystemMsgShow) {
            App.USER_BEHAVIOR.add("notify?tab=" + getString(R.string.session_notify));
        } else {
            mTabHost.setCurrentTabByTag(TAB_MAIL);
        }
        // Colors the initial tab, which the listener does not do when notify stays current.
        setTabTextColor();
    }

    /**
     * 当前标签的标题红色，其余黑色
     */
    private void setTabTextColor() {
        TabWidget tabWidget = mTabHost.getTabWidget();
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            // Each indicator view has its own R.id.title; index i matches getCurrentTab because
            // the tabs were added in this order.
            TextView titleTextView = (TextView) tabWidget.getChildAt(i).findViewById(R.id.title);
            if (i == mTabHost.getCurrentTab()) {
                titleTextView.setTextColor(getResources().getColorStateList(R.color.tab_text_red));
            } else {
                titleTextView.setTextColor(getResources().getColorStateList(R.color.black));
            }
        }
    }

    /**
     * 标签上的未读数，没有或为0时不显示
     */
    private void setTabNumber(TextView numberTextView, String number) {
        // A null or empty count and "0" both hide the badge: a messageTotal of 0 becomes "0" and
        // is hidden, while 5 shows "5".
        if (Util.isEmpty(number) || "0".equals(number)) {
            numberTextView.setVisibility(View.GONE);
        } else {
            numberTextView.setText(number);
            numberTextView.setVisibility(View.VISIBLE);
        }
    }

    public void connect() {
        // mMessagesAction is replaced on each call and handed to the list by requestListData.
        // After two loaded pages mCurPage is 2, so the request sends startIndex=2 with
        // maxResults=10.
        mMessagesAction = (MessagesAction) ActionFactory.getAction(ActionMapList.OPEN_API_MESSAGES[0]);
        mMessagesAction.setQueryTypeAll();
        mMessagesAction.setBduss(PassportHelper.getBduss());
        mMessagesAction.setUserId(App.USER_ID);
        mMessagesAction.setStartIndex(mCurPage);
        mMessagesAction.setMaxResults(PAGE_SIZE);
        mMessagesAction.addModelCallBack(mMessagesCallBack);
        ActionController.asyncConnect(mMessagesAction);
    }

    private ModelCallBack mMessagesCallBack = new ModelCallBack() {

        @Override
        public void setModel(BaseModel baseModel, ModelCallBackStatus status, RequestAdapter requestAdapter) {
            // Ends the pull-to-refresh spinner on every outcome, success or error.
            if (mMsgListView.getListView() != null) {
                ((PullToRefreshListView) mMsgListView.getListView()).onRefreshComplete();
            }
            if (baseModel instanceof NetErrorModel) {
                // 第一页失败时整页显示网络错误，之后的页只在列表尾部显示错误
                if (mCurPage == 0) {
                    mNormalLoadingView.showNetErrView();
                } else {
                    Util.showToast(MsgTabActivity.this, getString(R.string.net_err));
                    mMsgListView.updateListView(null, DataStatus.STATE_ERROR);
                }
            } else if (baseModel.isRightModel() && baseModel instanceof MessagesBundleModel) {
                MessagesBundleModel model = (MessagesBundleModel) baseModel;
                mHasMore = model.hasMore;
                setTabNumber(mNotifyNumberTextView, model.messageTotal + "");
                setTabNumber(mMailNumberTextView, model.mailTotal + "");
                // A null list on the first page shows the empty-result message with its button
                // disabled; on a later page a null list goes to the else branch and still advances
                // mCurPage.
                if (model.list == null && mCurPage == 0) {
                    mNormalLoadingView.showLoadingErrView(getString(R.string.no_result_for_msg));
                    mNormalLoadingView.setButtonClickFalse();
                } else {
                    mNormalLoadingView.showMainView();
                    mMsgListView.updateListView(model.list, DataStatus.STATE_OK);
                    // Only a successful page advances the counter, so a failed page is asked for
                    // again with the same startIndex.
                    mCurPage++;
                }
            } else {
                // Any other model, whether a failed result or another model type, marks the list
                // as failed and shows the server's message when it has one.
                mMsgListView.updateListView(null, DataStatus.STATE_ERROR);
                if (!Util.isEmpty(baseModel.getErrMsg())) {
                    mNormalLoadingView.showLoadingErrView(baseModel.getErrMsg());
                } else {
                    mNormalLoadingView.showLoadingErrView();
                }
            }
        }
    };

    @Override
    public void refreshView() {
        // refreshView is both the IdisplayNetErrAndRefreshView callback and what pull-to-refresh
        // calls; resetting mCurPage to 0 makes the next response fill the list from the top.
        mCurPage = 0;
        mMsgListView.resetListView();
        mNormalLoadingView.showLoadingView();
        connect();
    }

    @Override
    public void showNoNetworkDialog() {
        // Only shows a toast; the loading view and the list keep their state.
        Util.showToast(this, getString(R.string.not_network));
    }

    /**
     * 按消息类型打开相关页面：评论、收藏、推荐、分享到分享详情，标签到标签详情，徽章到徽章详情，新粉丝到其个人页
     */
    private void gotoMessageDetail(MessageModel model) {
        MessageModel.FromInfo from = model.fromInfo;
        Intent intent = new Intent();
        // Each case returns without opening anything when the id it needs is missing, and so do
        // unknown types.
        switch (model.type) {
        case MessageModel.TYPE_PICCMT:
        case MessageModel.TYPE_PICCMT_RE:
        case MessageModel.TYPE_COLLECT:
        case MessageModel.TYPE_RECOM:
        case MessageModel.TYPE_SHARE:
            // A share id is preferred; without it, both the shop id and the commodity id are
            // needed to open the share detail.
            if (!Util.isEmpty(from.shareId)) {
                intent.putExtra("shareId", from.shareId);
            } else if (!Util.isEmpty(from.shopId) && !Util.isEmpty(from.commodityId)) {
                intent.putExtra("shopId", from.shopId);
                intent.putExtra("commodityId", from.commodityId);
            } else {
                return;
            }
            intent.setClass(this, ShareDetailActivity.class);
            break;
        case MessageModel.TYPE_TAG:
        case MessageModel.TYPE_TAG_COVER:
            if (Util.isEmpty(from.tagId)) {
                return;
            }
            intent.putExtra("tagId", from.tagId);
            intent.setClass(this, TagDetailActivity.class);
            break;
        case MessageModel.TYPE_UBADGE:
            if (Util.isEmpty(from.badgeId)) {
                return;
            }
            intent.putExtra("badgeId", from.badgeId);
            intent.setClass(this, BadgeDetailActivity.class);
            break;
        case MessageModel.TYPE_FANS:
            if (Util.isEmpty(from.userId)) {
                return;
            }
            intent.putExtra("flag", "0");
            intent.putExtra("user_id", from.userId);
            intent.setClass(this, PersonCenterActivity.class);
            break;
        default:
            return;
        }
        startActivity(intent);
    }

    private void showDeleteMsgDialog(final MessageModel model) {
        // 嵌在主页中时对话框要挂在最外层的页面上
        Context context = this;
        if (getParent() != null) {
            context = getParent();
        }
        AlertDialog d = new AlertDialog.Builder(context).create();
        d.setTitle(getString(R.string.prompt));
        d.setButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Checked and set on the UI thread in the click handler, so a second tap before
                // the callback arrives does nothing.
                if (!mIsDeletingMsg) {
                    mIsDeletingMsg = true;
                    BaseAction action = ActionFactory.getAction(BaseAction.DELETE_MSG);
                    // The message id travels as msg_id in the POST body.
                    action.addPostParams("msg_id", model.id + "");
                    action.setActionHttpPost();
                    action.addModelCallBack(new ModelCallBack() {
                        @Override
                        public void setModel(BaseModel baseModel, ModelCallBackStatus status,
                                RequestAdapter requestAdapter) {
                            if (baseModel.isRightModel()) {
                                Util.showToast(MsgTabActivity.this, getString(R.string.delete_comment));
                                // On success the item is removed from the list locally, without
                                // reloading it.
                                mMsgListView.removeItemFromList(model);
                            } else {
                                Util.showToast(MsgTabActivity.this, getString(R.string.delete_faild) + ": "
                                        + baseModel.getErrMsg());
                            }
                            // Cleared on both outcomes, so a later delete can start.
                            mIsDeletingMsg = false;
                        }
                    });
                    ActionController.asyncConnect(action);
                }
            }
        });
        d.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        d.show();
    }

    /**
     * 站内信页面经 getParent() 打开信件详情，结果回到本页，转给站内信页面
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The instanceof check also covers the case where the mail tab's activity is not there and
        // null comes back.
        Activity mailActivity = getLocalActivityManager().getActivity(TAB_MAIL);
        if (mailActivity instanceof MailListActivity) {
            ((MailListActivity) mailActivity).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 在主页中时按键交给主页处理
        Activity activity = getParent();
        if (activity != null && activity instanceof MainIndexActivity) {
            return activity.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Binds BaseListView to this activity: rows come from MessageModel entries, and paging goes
     * through connect and mHasMore.
     */
    private class MsgListView extends BaseListView {

        public MsgListView(Context context, ViewGroup parent) {
            super(context, parent);
        }

        @Override
        protected void onNewItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A null model for the tapped position is ignored.
            MessageModel model = (MessageModel) getModelByIndex(position);
            if (model != null) {
                gotoMessageDetail(model);
            }
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // 列表第0行是下拉刷新的提示栏
            MessageModel model = (MessageModel) getModelByIndex(position - 1);
            if (model != null) {
                showDeleteMsgDialog(model);
            }
            // Returns true to consume the long press, so no item click follows it.
            return true;
        }

        @Override
        protected AbsListView createListView() {
            PullToRefreshListView refreshView = (PullToRefreshListView) LayoutInflater.from(mContext).inflate(
                    R.layout.list_view_layout, null);
            refreshView.setFastScrollEnabled(true);
            // Pulling down starts again from page 0 through refreshView.
            refreshView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    MsgTabActivity.this.refreshView();
                }
            });
            return refreshView;
        }

        @Override
        protected View createListItem(int position) {
            return LayoutInflater.from(mContext).inflate(R.layout.msg_layout_listitem, null);
        }

        @Override
        protected void setListItem(View listItem, int position) {
            MessageModel model = (MessageModel) getModelByIndex(position);
            TextView content = (TextView) listItem.findViewById(R.id.msg_content);
            if (model != null) {
                // The content is HTML text, rendered through Html.fromHtml.
                content.setText(Html.fromHtml(model.getNoCssContentAndTime()));
            }
        }

        @Override
        protected RequestAdapter requestListData(RequestType requestType) {
            // Starts the next page request with the current mCurPage and returns the action so the
            // list can follow it.
            connect();
            return mMessagesAction;
        }

        @Override
        protected boolean checkHasMoreData() {
            return mHasMore;
        }

        @Override
        protected void onDataError() {
        }
    }
}
