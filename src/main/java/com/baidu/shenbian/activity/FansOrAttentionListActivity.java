/*
 * Shows one user's list fetched by the "getfans" action (type 98) or the "getAttention" action
 * (type 99), with paging and a follow or unfollow button on each row. initLayout reads the intent
 * and builds the footers, adapter and listeners. connect then sends the first page request through
 * mAction, and mModelCallback appends each returned page to mDataList, which backs the adapter.
 * Scrolling to the bottom or tapping the retry footer calls getNextData for the next page, and
 * pull-to-refresh resets paging through refreshView. A row button sends its own request and marks
 * the row in mPositionList, and mHandler applies the result to that row.
 */
package com.baidu.shenbian.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.FansOrAttentionListModel;
import com.baidu.shenbian.model.FansOrAttentionListModel.FansOrAttentionListModelItem;
import com.baidu.shenbian.model.NetErrorModel;
import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <ul>
 * <li>用途：个人中心-粉丝关注列表</li>
 * </ul>
 */
public class FansOrAttentionListActivity extends BaseActivity {
    private final static String TAG = "FansOrAttentionListActivity";
    /**
     * Selects the list. 98 uses the "getfans" action and follow buttons, and 99 uses
     * "getAttention" and cancel buttons. It is read from the "type" extra.
     */
    private int mStatus;
    /**
     * Taken from the "flag" extra. "0" leaves each row's button zone as inflated, and a value
     * Util.isEmpty accepts stops initLayout after its toast.
     */
    private String mFlag;
    private LayoutInflater mInflater;
    private FansOrAttentionListModel mFansOrAttentionListModel;
    private PullToRefreshListView mListView;
    private Button mLoadingErrButton;
    private View mLoadingView;
    private View mLoadingErrView;
    private LoadingViewInterface mNormalLoadingView;
    /**
     * Page request built by connect and reused by getNextData, which only re-adds its page
     * parameters. onStop cancels it.
     */
    private BaseAction mAction;
    /**
     * Backing list of mFansOrAttentionAdapter, so the adapter's clear empties it too. Pages are
     * appended here, and the positions in mPositionList and in handler messages index into it.
     */
    private ArrayList<FansOrAttentionListModelItem> mDataList = new ArrayList<FansOrAttentionListModelItem>();
    private FansOrAttentionAdapter mFansOrAttentionAdapter;
    /**
     * Set from the last good page. While it is false getNextData does nothing and the loading
     * footer is removed.
     */
    private boolean mHasMore = false;
    /**
     * Zero-based page number sent as "p". The callback treats 0 as the first page, and a failed
     * later page steps it back so a retry repeats the same number.
     */
    private int mCurPage = 0;
    private String mUserId;
    /**
     * Adapter positions with a follow or unfollow request in flight. Such rows keep the loading
     * layout, and mHandler applies a success only if the position is still listed here.
     */
    private ArrayList<Integer> mPositionList = new ArrayList<Integer>();// 控制关注加载状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // connect relies on mStatus and mUserId having been read by initIntentData, which
        // initLayout calls; without a type of 98 or 99 no action is chosen.
        connect();
    }

    /**
     * Handles every page response. A network error or an empty first page closes the screen. Error
     * 21003 only shows the login-timeout toast and keeps the screen. A bad response on a later
     * page shows the retry footer, and retrying asks for that page again.
     */
    private ModelCallBack mModelCallback = new ModelCallBack() {

        @Override
        public void setModel(BaseModel model, ModelCallBackStatus status, RequestAdapter adapter) {
            if (model instanceof NetErrorModel) {
                Util.showToast(FansOrAttentionListActivity.this, FansOrAttentionListActivity.this.getString(R.string.net_err));
                finish();
            }
            else if (model.getErrNo() == 21003) {
                Util.showToast(FansOrAttentionListActivity.this, FansOrAttentionListActivity.this.getString(R.string.login_timeout));
            }
            else if (!model.isRightModel() && mCurPage == 0) {
                Util.showToast(FansOrAttentionListActivity.this, FansOrAttentionListActivity.this.getString(R.string.not_data));
                finish();
            }
            else if (!model.isRightModel()) {
                // Example: page 2 fails, so mCurPage goes back to 1, and the retry's getNextData
                // raises it to 2 and asks again.
                mCurPage--;
                // Swaps the loading footer for the error footer, whose button retries.
                mListView.removeFooterView(mLoadingView);
                mListView.addFooterView(mLoadingErrView);
            }
            else if (model.isRightModel() && model instanceof FansOrAttentionListModel) {
                if (mListView != null) {
                    // Tells the pull-to-refresh list that the load has finished.
                    mListView.onRefreshComplete();
                }

                mFansOrAttentionListModel = (FansOrAttentionListModel)model;
                mHasMore = mFansOrAttentionListModel.hasMore();
                // Last page reached, so the bottom loading footer goes away, and later scrolls do
                // nothing in getNextData.
                if (!mHasMore) {
                    mListView.removeFooterView(mLoadingView);
                }

                // On the first page the loading view is replaced by the main view even when the
                // page is empty, which leaves an empty list.
                if (mCurPage == 0) {
                    if (mFansOrAttentionListModel.getmList().size() > 0) {
                        mNormalLoadingView.showMainView();
                        mDataList.addAll(mFansOrAttentionListModel.getmList());
                        mFansOrAttentionAdapter.notifyDataSetChanged();
                    }
                    else {
                        mNormalLoadingView.showMainView();
                    }

                }
                else {
                    // Later pages are only appended, because the main view is already showing.
                    if (mFansOrAttentionListModel.getmList().size() > 0) {
                        mDataList.addAll(mFansOrAttentionListModel.getmList());
                        mFansOrAttentionAdapter.notifyDataSetChanged();
                    }
                }

            }
        }
    };

    @Override
    public void connect() {
        MyLog.e(TAG, "reflash");

        // The callback and the user id are added only here, and getNextData reuses the same action
        // with them.
        if (mStatus == 98) {
            mAction = ActionFactory.getAction("getfans");
        }
        else if (mStatus == 99) {
            mAction = ActionFactory.getAction("getAttention");
        }

        mAction.addModelCallBack(mModelCallback);
        mAction.addGetParams("u_fcrid", mUserId);
        // "pn" is the page size of 50, and "p" is 0 on first load or after a refresh.
        mAction.addGetParams("p", mCurPage + "");
        mAction.addGetParams("pn", "50");

        ActionController.asyncConnect(mAction);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the list request held in mAction. Row follow requests use their own actions and
        // are not passed here.
        ActionController.cancel(mAction);

    }

    @Override
    public void initIntentData() {
        // getExtras() is used directly for "type", so the intent must carry extras. The other two
        // values are read with getStringExtra.
        mStatus = getIntent().getExtras().getInt("type");
        mUserId = getIntent().getStringExtra("u_fcrid");
        mFlag = getIntent().getStringExtra("flag");
    }

    @Override
    public void initLayout() {
        // initIntentData runs after the layout is set and before anything that reads mFlag or
        // mStatus.
        setContentView(R.layout.fans_or_attention_list_layout);
        mListView = (PullToRefreshListView)findViewById(R.id.main);
        initIntentData();
        mInflater = LayoutInflater.from(this);
        mNormalLoadingView = new NormalLoadingView(this);

        // The loading view stays until the first good page arrives, when the callback shows the
        // main view.
        mNormalLoadingView.showLoadingView();

        // Without a flag only the toast appears, so no footers, adapter or listeners are set up.
        if (Util.isEmpty(mFlag)) {
            Util.showToast(this, getString(R.string.parameter_error));
        }
        else {
            // Both footers are inflated once and swapped by the callback and the retry button, so
            // only one is attached at a time.
            mLoadingView = mInflater.inflate(R.layout.base_loading, null);
            mLoadingErrView = mInflater.inflate(R.layout.base_loading_err, null);
            mLoadingErrButton = (Button)mLoadingErrView.findViewById(R.id.btn01);
            mListView.addFooterView(mLoadingView);

            mFansOrAttentionAdapter = new FansOrAttentionAdapter(this, mDataList);
            mListView.setAdapter(mFansOrAttentionAdapter);

            mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

                public void onRefresh() {
                    refreshView();
                }
            });
            mLoadingErrButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Puts the loading footer back, then asks for the page that mCurPage was
                    // stepped back from.
                    mListView.removeFooterView(mLoadingErrView);
                    mListView.addFooterView(mLoadingView);
                    getNextData();
                }
            });
            // AQuery calls getNextData by name when the list scrolls to the bottom, so that method
            // must stay public and keep its name.
            new AQuery(this).find(R.id.main).scrolledBottom(this, "getNextData");

        }

    }
    /**
     * Asks for the page after mCurPage using the action connect built, so connect must have run
     * first. Example: after page 0 with hasMore true, mCurPage becomes 1 and p=1, pn=50 are sent,
     * and mModelCallback appends the rows.
     */
    public void getNextData() {
        // 得到下一页数据
        MyLog.e(TAG, "getNextData  " + mHasMore);
        if (mHasMore) {
            mCurPage++;

            mAction.addGetParams("p", mCurPage + "");
            mAction.addGetParams("pn", "50");

            ActionController.asyncConnect(mAction);
        }
    }

    @Override
    public void refreshView() {
        // Back to page 0, so the callback treats the reply as a first page. Pending rows are
        // dropped because their positions would point at new data, and clearing the adapter
        // empties mDataList before the fresh rows arrive.
        mCurPage = 0;
        mPositionList.clear();
        mFansOrAttentionAdapter.clear();
        mNormalLoadingView.showLoadingView();
        connect();
    }

    /**
     * Renders the rows of mDataList. Unless mFlag is "0", it also fills a button zone that depends
     * on mStatus and on the row's attention value.
     */
    class FansOrAttentionAdapter extends ArrayAdapter<FansOrAttentionListModel.FansOrAttentionListModelItem> {

        public FansOrAttentionAdapter(Context context, List<FansOrAttentionListModel.FansOrAttentionListModelItem> objects) {
            super(context, 0, objects);

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each row is inflated fresh and convertView is not reused, so every call rebuilds the
            // listeners for the current position.
            RelativeLayout viewItem = (RelativeLayout)mInflater.inflate(R.layout.fans_or_attention_item, null);
            final FansOrAttentionListModelItem fitem = getItem(position);
            TextView textView = (TextView)viewItem.findViewById(R.id.user_name);
            textView.setText(fitem.uName);

            textView = (TextView)viewItem.findViewById(R.id.info);
            textView.setText(fitem.getInfo());

            RelativeLayout headLayout = (RelativeLayout)viewItem.findViewById(R.id.other_index_page_headicon_rl);
            Util.fillUserHead(fitem.uAvatar, headLayout, Boolean.valueOf(fitem.uVip).booleanValue(), true);
            headLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intnet = new Intent();
                    intnet.setClass(FansOrAttentionListActivity.this, PersonCenterActivity.class);
                    intnet.putExtra("user_id", fitem.uFcrid);
                    // flag "1" is passed only when App.USER_ID is non-empty and equals the row's
                    // uFcrid; otherwise it is "0".
                    if (!Util.isEmpty(App.USER_ID) && App.USER_ID.equals(fitem.uFcrid)) {
                        intnet.putExtra("flag", "1");
                    }
                    else {
                        intnet.putExtra("flag", "0");
                    }

                    FansOrAttentionListActivity.this.startActivity(intnet);
                }
            });

            LinearLayout btnZoneLinearLayout;

            btnZoneLinearLayout = (LinearLayout)viewItem.findViewById(R.id.btn_zone);

            // In type 98, "2" shows the own label, "1" shows the already-following text, and any
            // other value shows a follow button.
            if (mStatus == 98) {
                if (!mFlag.equals("0")) {
                    // A row with a request in flight keeps its loading layout when the list
                    // redraws.
                    if (mPositionList.contains(position)) {
                        btnZoneLinearLayout.removeAllViews();
                        mInflater.inflate(R.layout.fans_or_attention_item_loading, btnZoneLinearLayout);
                    }
                    else {
                        if (fitem.attention.equals("2")) {
                            btnZoneLinearLayout.removeAllViews();
                            mInflater.inflate(R.layout.fans_or_attention_item_text, btnZoneLinearLayout);
                            TextView tvTmp = (TextView)btnZoneLinearLayout.findViewById(R.id.text_status);
                            tvTmp.setText(FansOrAttentionListActivity.this.getString(R.string.own));
                        }
                        else if (fitem.attention.equals("1")) {
                          
                            btnZoneLinearLayout.removeAllViews();
                            mInflater.inflate(R.layout.fans_or_attention_item_text, btnZoneLinearLayout);
                            TextView tvTmp = (TextView)btnZoneLinearLayout.findViewById(R.id.text_status);
                            tvTmp.setText(FansOrAttentionListActivity.this.getString(R.string.has_attention));

                        }

                        else {
                           
                            btnZoneLinearLayout.removeAllViews();
                            mInflater.inflate(R.layout.fans_or_attention_item_btn, btnZoneLinearLayout);
                            Button btnTmp = (Button)btnZoneLinearLayout.findViewById(R.id.btn_status);
                            btnTmp.setText(Html.fromHtml(FansOrAttentionListActivity.this.getString(R.string.add_follow_format)));

                            btnTmp.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // The row shows loading at once. The request callback only
                                    // posts to mHandler, which changes mDataList on the handler's
                                    // thread.
                                    btnZoneLinearLayout.removeAllViews();
                                    mInflater.inflate(R.layout.fans_or_attention_item_loading, btnZoneLinearLayout);

                                    BaseAction actionTmp = ActionFactory.getAction("addAttention");
                                    actionTmp.setActionHttpPost();
                                    actionTmp.addPostParams("u_fcrid", fitem.uFcrid);
                                    actionTmp.addModelCallBack(new ModelCallBack() {

                                        @Override
                                        public void setModel(BaseModel model, ModelCallBackStatus status, RequestAdapter adapter) {
                                            if (model.isRightModel()) {
                                                Message msg = Message.obtain();
                                                // The row position travels in msg.what so the
                                                // handler can update that row and clear its pending
                                                // entry. A failed follow sends a failure message
                                                // for the same row.
                                                msg.what = position;
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("status", mStatus);
                                                msg.setData(bundle);
                                                mHandler.sendMessage(msg);
                                            }
                                            else {
                                                Message msg = Message.obtain();
                                                msg.what = position;
                                                msg.arg1 = -1;
                                                msg.obj = model;
                                                mHandler.sendMessage(msg);
                                            }
                                        }
                                    });
                                    ActionController.asyncConnect(actionTmp);
                                    // Recording the position lets redraws keep the spinner and
                                    // lets mHandler tell whether the reply still applies.
                                    mPositionList.add(position);
                                }
                            });
                        }
                    }

                }
            }
            else if (mStatus == 99) {
                // In type 99, "2" shows the own label, "0" shows the not-following text, and any
                // other value shows a cancel button.
                if (!mFlag.equals("0")) {

                    if (mPositionList.contains(position)) {
                        btnZoneLinearLayout.removeAllViews();
                        mInflater.inflate(R.layout.fans_or_attention_item_loading, btnZoneLinearLayout);
                    }
                    else {
                        if (fitem.attention.equals("2")) {
                            btnZoneLinearLayout.removeAllViews();
                            mInflater.inflate(R.layout.fans_or_attention_item_text, btnZoneLinearLayout);
                            TextView tvTmp = (TextView)btnZoneLinearLayout.findViewById(R.id.text_status);
                            tvTmp.setText(FansOrAttentionListActivity.this.getString(R.string.own));
                        }

                        else if (fitem.attention.equals("0")) {
                            btnZoneLinearLayout.removeAllViews();
                            mInflater.inflate(R.layout.fans_or_attention_item_text, btnZoneLinearLayout);
                            TextView tvTmp = (TextView)btnZoneLinearLayout.findViewById(R.id.text_status);
                            tvTmp.setText(FansOrAttentionListActivity.this.getString(R.string.not_attention));

                        }
                        else {
                         
                            btnZoneLinearLayout.removeAllViews();
                            mInflater.inflate(R.layout.fans_or_attention_item_btn, btnZoneLinearLayout);
                            Button btnTmp = (Button)btnZoneLinearLayout.findViewById(R.id.btn_status);
                            btnTmp.setText(Html.fromHtml(FansOrAttentionListActivity.this.getString(R.string.cancel_follow_format)));

                            btnTmp.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    btnZoneLinearLayout.removeAllViews();
                                    mInflater.inflate(R.layout.fans_or_attention_item_loading, btnZoneLinearLayout);

                                    // Same flow as the follow button but posts "delAttention". On
                                    // success mHandler sets the row's attention to "0", and the
                                    // row then shows the not-following text.
                                    BaseAction actionTmp = ActionFactory.getAction("delAttention");
                                    actionTmp.setActionHttpPost();
                                    actionTmp.addPostParams("u_fcrid", fitem.uFcrid);
                                    actionTmp.addModelCallBack(new ModelCallBack() {

                                        @Override
                                        public void setModel(BaseModel model, ModelCallBackStatus status, RequestAdapter adapter) {
                                            if (model.isRightModel()) {

                                                Message msg = Message.obtain();
                                                Bundle bundle = new Bundle();
                                                msg.what = position;
                                                bundle.putSerializable("status", mStatus);
                                                msg.setData(bundle);
                                                mHandler.sendMessage(msg);

                                            }
                                            else {
                                                Message msg = Message.obtain();
                                                // arg1 = -1 marks a failure message. msg.what
                                                // carries the row position to clear its pending
                                                // entry.
                                                msg.what = position;
                                                msg.arg1 = -1;
                                                msg.obj = model;
                                                mHandler.sendMessage(msg);
                                            }
                                        }
                                    });
                                    ActionController.asyncConnect(actionTmp);

                                    mPositionList.add(position);
                                }
                            });
                        }
                    }
                }
            }

            return viewItem;

        }

    }

    /**
     * Created with the activity on its thread, so the list changes made here run on that thread
     * rather than on the request callback's thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Failure messages carry no bundle, so getData() returns an empty one and statusTmp is
            // 0.
            int statusTmp = msg.getData().getInt("status");
            // The cast selects List.remove(Object), which removes the value and reports whether it
            // was present; remove(int) would treat msg.what as an index. Example: with list [5]
            // and msg.what 5, pending is true and the list becomes empty.
            boolean pending = mPositionList.remove((Integer)msg.what);
            if (msg.arg1 == -1) {
                // Redraws so the row, no longer pending, shows its button again with its attention
                // value unchanged.
                mFansOrAttentionAdapter.notifyDataSetChanged();
                BaseModel model = (BaseModel)msg.obj;
                if (model.getErrNo() == 21003) {
                    Util.showToast(FansOrAttentionListActivity.this, FansOrAttentionListActivity.this.getString(R.string.login_timeout));
                }
                else {
                    Util.showToast(FansOrAttentionListActivity.this, FansOrAttentionListActivity.this.getString(R.string.operate_error));
                }

            }
            else if (statusTmp == 99 && pending) {
                // msg.what is a position into mDataList. A refresh clears the pending entries, so
                // a message arriving after it is not applied to the new rows.
                mDataList.get(msg.what).attention = "0";
                mFansOrAttentionAdapter.notifyDataSetChanged();
            }
            else if (statusTmp == 98 && pending) {
                // Example: following from fans row 3 sets mDataList.get(3).attention to "1", so
                // the redraw shows the already-following text.
                mDataList.get(msg.what).attention = "1";
                mFansOrAttentionAdapter.notifyDataSetChanged();
            }
        }
    };

}
