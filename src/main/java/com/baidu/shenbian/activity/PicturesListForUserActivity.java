/*
 * Loads one user's pictures page by page and shows them through the inner PictureListView. When
 * the status extra is RECOMMENT, it uses the MY_GOODVOTES_PAGE action instead. connect() builds a
 * request from mUserId and mCurPage. mActionListener takes each returned page, stores it in
 * mPicDataList, pushes it to the list view and advances mCurPage; the refresh menu resets mCurPage
 * to 0. A tap opens CommodityDetailActivity with the whole loaded list. A long press lets the
 * logged-in owner delete a picture, with mDelPicId held until delpiclistener answers.
 */
package com.baidu.shenbian.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.control.ModelCallBack;
import com.baidu.shenbian.control.NbAction;
import com.baidu.shenbian.control.NbActionController;
import com.baidu.shenbian.control.NbActionFactory;
import com.baidu.shenbian.model.MyPicsModel;
import com.baidu.shenbian.model.NbModel;
import com.baidu.shenbian.model.PictureModelForUser;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.status.RecommentOrPictureStatus;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.AQueryImageDownloader;
import com.baidu.shenbian.view.BaseListView;
import com.baidu.shenbian.view.TitleButtonView;

import java.util.ArrayList;

/**
 * 某个用户的图片列表
 * */

public class PicturesListForUserActivity extends BaseActivity {

    private static final String TAG = "PicturesListForUserActivity";
    private NbAction mAction;
    private LoadingViewInterface mNormalLoadingView;
    /**
     * Page index sent as parameter p. It starts at 0, goes up once per successful MyPicsModel
     * reply and is reset to 0 by refresh. Page 0 replaces the cached list, while later pages
     * append to it.
     */
    private int mCurPage = 0;
    private MyPicsModel mMyPicsModel;
    /**
     * Total count reported by the server. checkHasMoreData compares the loaded size against it,
     * and each successful delete lowers it by one but never below 0.
     */
    private int mTotal = 0;
    private AQuery mAquery;
    /**
     * Every picture loaded so far, in page order. Its positions match list positions, which
     * onNewItemClick and the delete dialog both rely on.
     */
    private ArrayList<PictureModelForUser> mPicDataList = new ArrayList<PictureModelForUser>();
    private boolean mHasMore = true;
    private String mUserId;
    private RecommentOrPictureStatus mStatus;
    private View mTitleView;
    /**
     * Picture URL prefix taken from the first page; setListItem appends each picture id and ".jpg"
     * to it.
     */
    private String mPicPath;
    private String mUserName;
    private String mUserPicPath;
    /**
     * Id of the picture whose delete request is in flight. While it is non-null, long presses
     * start no new delete; delpiclistener clears it.
     */
    private String mDelPicId;
    PictureListView mPictureListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAquery = new AQuery(this);
        // AQuery calls the method named getNextData on this activity, by reflection, when the main
        // view is scrolled to the bottom.
        mAquery.find(R.id.main).scrolledBottom(this, "getNextData");
    }
    
    @Override
    public void initLayout() {
        setContentView(R.layout.my_pics_layout);
        LinearLayout mMainLayout = (LinearLayout) findViewById(R.id.main);
        mPictureListView = new PictureListView(PicturesListForUserActivity.this, mMainLayout);
        // The list is always set up with MY_PICS_PAGE; connect() is what picks the action that is
        // actually sent.
        mPictureListView.initListView(NbAction.MY_PICS_PAGE);
        initTitle();
    }

    @Override
    public void initIntentData() {
        mUserId = getIntent().getStringExtra("user_id");
        mUserPicPath = getIntent().getStringExtra("userPicPath");
        mUserName = getIntent().getStringExtra("userName");
        mStatus = (RecommentOrPictureStatus) getIntent().getExtras().get("status");
        // An empty user id closes the screen, since every request sends it as u_fcrid.
        if (Util.isEmpty(mUserId)) {
            Toast.makeText(this, "userid 不能为空", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    public void initTitle() {
        TextView base_title_tv = (TextView) findViewById(R.id.base_title_tv);
        mStatus = (RecommentOrPictureStatus) getIntent().getExtras().get("status");
        if (mStatus == RecommentOrPictureStatus.PICTURE) {
            // This uses the name from the intent. When the first page arrives, mUserName is
            // replaced by the server's name, which each row then shows.
            base_title_tv.setText(new StringBuilder(String.valueOf(mUserName)).append("的图片").toString());
        } else if (mStatus == RecommentOrPictureStatus.RECOMMENT) {
            mTitleView = findViewById(R.id.title);
            mTitleView.setVisibility(View.GONE);
        }
        TitleButtonView title_left_btn = (TitleButtonView) findViewById(R.id.leftTBV);
        title_left_btn.setImageResource(R.drawable.back_icon);
        title_left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title_left_btn.setBackgroundResource(R.drawable.back_btn_background);
        TitleButtonView title_right_btn = (TitleButtonView) findViewById(R.id.rightTBV);
        title_right_btn.setVisibility(View.INVISIBLE);
    }

    @Override
    public void connect() {
        mAction = NbActionFactory.getAction(NbAction.MY_PICS_PAGE);
        // Any status other than RECOMMENT, including null, requests MY_PICS_PAGE. Both actions
        // take the same u_fcrid and p parameters.
        if (mStatus == RecommentOrPictureStatus.RECOMMENT) {
            mAction = NbActionFactory.getAction(NbAction.MY_GOODVOTES_PAGE);
        }
        mAction.addUrlParams("u_fcrid", mUserId);
        // The page is sent as text, so page 2 sends p=2.
        mAction.addUrlParams("p", mCurPage + "");
        mAction.addTaskListener(mActionListener);
        NbActionController.asyncConnect(mAction);
        
    }

    @Override
    protected void onStop() {
        super.onStop();
        // mAction only holds the latest page request, so only that request is cancelled here; a
        // delete request in flight is not.
        NbActionController.cancel(mAction);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This runs each time the menu is shown, so clearing first keeps exactly one refresh item.
        menu.clear();
        menu.add(0, 0, 0, "刷新");
        menu.getItem(0).setIcon(R.drawable.menu_reflash);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
        case 0:
            // Refresh resets mCurPage and the list and calls connect(), so it reloads page 0.
            mCurPage = 0;
            mPictureListView.resetListView();
            connect();
            break;

        default:
            break;
        }
        return super.onMenuItemSelected(featureId, item);
    }
    
    private ModelCallBack mActionListener = new ModelCallBack() {
        @Override
        public void setModel(NbModel nbModel, ModelCallBackStatus xstatus) {
            // Error number 21003 goes to Util.showErroMsg, and processing stops with mCurPage
            // unchanged.
            if (nbModel.getErrNo() == 21003) {
                Util.showErroMsg(PicturesListForUserActivity.this, nbModel);
                return;
            }
            // A bad reply for page 0 means there is nothing to show, so the screen closes. A bad
            // later page is ignored and mCurPage stays as it is, so the next request asks for the
            // same page again.
            if (!nbModel.isRightModel() && mCurPage == 0) {
                Toast.makeText(PicturesListForUserActivity.this, "没有数据", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            if (nbModel.isRightModel() && nbModel instanceof MyPicsModel) {
                mMyPicsModel = (MyPicsModel) nbModel;
                mHasMore = mMyPicsModel.hasMore();
                // The total arrives as a string; a non-numeric value makes Integer.valueOf throw
                // NumberFormatException here.
                mTotal = Integer.valueOf(mMyPicsModel.getTotal());
                if (mStatus == RecommentOrPictureStatus.PICTURE) {
                    // This behaviour entry is added for every successful page in PICTURE mode, not
                    // only the first one.
                    App.USER_BEHAVIOR.add("home_intomypic?u_fcry=" + mUserId);
                }
                // Page 0 replaces the cached list and picks up mPicPath and mUserName; an empty
                // first page finishes the activity.
                if (mCurPage == 0) {
                    if (mMyPicsModel.getPicList() != null && mMyPicsModel.getPicList().size() > 0) {
                        mPicPath = mMyPicsModel.getPicPath();
                        mUserName = mMyPicsModel.getUserName();
                        mPicDataList.clear();
                        mPicDataList.addAll(mMyPicsModel.getPicList());
                        mPictureListView.updateListView(mMyPicsModel.getPicList(), BaseListView.DataStatus.STATE_OK);
                    } else {
                        finish();
                    }
                } else {
                    // Later pages only append. An empty later page still advances mCurPage below.
                    if (mMyPicsModel.getPicList() != null && mMyPicsModel.getPicList().size() > 0) {
                        mPicDataList.addAll(mMyPicsModel.getPicList());
                        mPictureListView.updateListView(mMyPicsModel.getPicList(), BaseListView.DataStatus.STATE_OK);
                    }
                }
                // For example, once pages 0 and 1 have arrived mCurPage is 2. connect sends that
                // value next, and onNewItemClick passes it as curpicpage.
                mCurPage++;
            }
        }
    };

    /**
     * Adapts BaseListView to this activity. Rows are inflated from commodity_list_item and filled
     * from the activity's fields, and paging goes through the activity's connect(). Item clicks
     * open the detail screen, and long presses offer deletion.
     */
    private class PictureListView extends BaseListView {

        private AQueryImageDownloader mImageDownloader;
        
        public PictureListView(Context context,
                ViewGroup viewGroup) {
            super(context, viewGroup);
            mImageDownloader = new AQueryImageDownloader();
        }

        @Override
        public void onNewItemClick(AdapterView<?> arg0, View arg1,
                int position, long arg3) {
            Intent intent = new Intent();
            intent.setClass(PicturesListForUserActivity.this, CommodityDetailActivity.class);
            // The detail screen gets more than the tapped row: a new MyPicsModel wrapping the
            // loaded list, total and path prefix, plus the tapped position, the next page number
            // and the user id.
            intent.putExtra("called_by", 4);
            MyPicsModel mpm = new MyPicsModel();
            mpm.setTotal(mTotal + "");
            mpm.setPicPath(mPicPath);
            mpm.setPicList(mPicDataList);
            intent.putExtra("position", position);
            intent.putExtra("model", mpm);
            intent.putExtra("curpicpage", mCurPage);
            intent.putExtra("userId", mUserId);
            startActivity(intent);
        }
        
        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                final int position, long arg3) {
            // needNext stays true, and is returned, when a delete is already pending or the list
            // is RECOMMENT. Otherwise false is returned, whether or not the dialog was shown.
            boolean needNext = true;
            if (mDelPicId == null && mStatus != RecommentOrPictureStatus.RECOMMENT) {
                // 只有登录用户本人可以删除自己的图片
                if (PassportHelper.getPassportHelper().isLogin() && !Util.isEmpty(App.USER_ID) && App.USER_ID.equals(mUserId)) {
                    AlertDialog.Builder ad = new AlertDialog.Builder(
                            PicturesListForUserActivity.this);
                    ad.setMessage("是否删除该图片？");
                    ad.setPositiveButton("删除", new DialogInterface.OnClickListener() {
    
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The id is read only when the user confirms, using the position
                            // captured at the long press. Storing it in mDelPicId lets
                            // delpiclistener find the row and blocks further deletes.
                            mDelPicId = mPicDataList.get(position).getpFcrid();
                            NbAction action = NbActionFactory.getAction(NbAction.DEL_MY_PIC);
                            action.addTaskListener(delpiclistener);
                            action.addUrlParams("p_fcrid", mDelPicId);
                            // The delete is sent as a POST carrying p_fcrid, and its reply goes to
                            // delpiclistener.
                            action.setActionHttpType("post");
                            NbActionController.asyncConnect(action);
                        }
                    });
                    ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    ad.show();
                }
                needNext = false;
            }
            return needNext;
        }

        @Override
        protected AbsListView createListView() {
            // The cast requires the root of list_view_layout to be a ListView.
            return (ListView) LayoutInflater.from(mContext).inflate(R.layout.list_view_layout, null);
        }

        @Override
        protected View createListItem(int index) {
            return LayoutInflater.from(mContext).inflate(R.layout.commodity_list_item, null);
        }

        @Override
        protected void setListItem(View view, int index) {
            String picPath = null;
            String userPicPath = null;
            String userName = null;
            PictureModelForUser pmp = (PictureModelForUser) getModelByIndex(index);
            if (pmp != null) {
                // Row text and images come from the activity rather than the item, so every row
                // shares mPicPath, the intent's user picture and mUserName.
                picPath = mPicPath;
                userPicPath = mUserPicPath;
                userName = mUserName;
            }
            ImageView dish_image = (ImageView) view.findViewById(R.id.dish_image);
            TextView dish_name = (TextView) view.findViewById(R.id.dish_name);
            TextView shop_name = (TextView) view.findViewById(R.id.shop_name);
            TextView comment = (TextView) view.findViewById(R.id.comment);
            TextView vote = (TextView) view.findViewById(R.id.vote);
            ImageView iv_vote = (ImageView) view.findViewById(R.id.iv_vote);
            ImageView owner_image = (ImageView) view.findViewById(R.id.owner_image);
            TextView owner_name = (TextView) view.findViewById(R.id.owner_name);
            TextView date = (TextView) view.findViewById(R.id.date);
            TextView commentCount = (TextView) view.findViewById(R.id.comment_count);

            mImageDownloader.setDefaultImageResId(R.drawable.default_commondity);
            // The URL is the prefix followed by the id and ".jpg", so prefix P and id 42 give
            // P42.jpg.
            mImageDownloader.download(new StringBuilder(String.valueOf(picPath)).append(pmp.getpFcrid())
                    .append(".jpg").toString(), dish_image);

            dish_name.setText(pmp.getpName());
            shop_name.setText(pmp.getsName());
            comment.setText(pmp.getpDetail());

            // PICTURE hides both vote views. RECOMMENT fills in the vote count and, below, hides
            // the owner picture.
            if (mStatus == RecommentOrPictureStatus.PICTURE) {
                vote.setVisibility(View.GONE);
                iv_vote.setVisibility(View.GONE);
            } else if (mStatus == RecommentOrPictureStatus.RECOMMENT) {
                vote.setText(pmp.getmCvote());
            }
            commentCount.setText(pmp.getCmtCount() + "");
            if (mStatus == RecommentOrPictureStatus.RECOMMENT) {
                owner_image.setVisibility(View.INVISIBLE);
            } else {
                mImageDownloader.download(userPicPath, owner_image);
            }

            owner_name.setText(userName);
            date.setText(pmp.getpTime());
        }

        @Override
        protected NbAction requestListData(RequestType requestType) {
            // connect() replaces mAction in any case and sends the current mCurPage, so the base
            // class receives the request that was just sent.
            if (mAction == null) {
                mAction = NbActionFactory.getAction(NbAction.MY_PICS_PAGE);
            }
            connect();
            return mAction;
        }

        @Override
        protected boolean checkHasMoreData() {
            // For example, 20 loaded rows against a total of 45 means more pages exist.
            return getDataListSize() < mTotal;
        }

        @Override
        protected void onDataError() {
        }
        
    }

    /**
     * On success, removes the first picture matching mDelPicId from both the cached list and the
     * list view. It breaks right after the removal, because going on with the for-each after a
     * remove would throw ConcurrentModificationException. mDelPicId is cleared in every case so
     * new deletes can start.
     */
    private ModelCallBack delpiclistener = new ModelCallBack() {
        @Override
        public void setModel(NbModel model, ModelCallBackStatus arg1) {
            if (model.isRightModel()) {
                Toast.makeText(PicturesListForUserActivity.this, "删除成功", Toast.LENGTH_LONG).show();
                for (PictureModelForUser pic : mPicDataList) {
                    if (pic.getpFcrid().equals(mDelPicId)) {
                        mPicDataList.remove(pic);
                        mPictureListView.removeItemFromList(pic);
                        break;
                    }
                }
                // The check keeps mTotal from dropping below 0.
                if (mTotal > 0) {
                    mTotal--;
                }
            } else {
                Toast.makeText(PicturesListForUserActivity.this, "删除失败", Toast.LENGTH_LONG).show();
            }
            mDelPicId = null;
        }
    };

}
