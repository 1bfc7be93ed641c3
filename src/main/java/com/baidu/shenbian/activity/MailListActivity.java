/*
 * Shows a paged, pull-to-refresh list of mails. A tap opens a mail's detail screen, and a long
 * press deletes the mail after confirmation. connect sends a "mail_list" request carrying the tag
 * from the previous response. mMailListCallback appends each page to mMailList, updates the list
 * view and records whether more pages exist. The inner MailListView asks for further pages through
 * requestListData and checkHasMoreData. refreshView clears the tag, page count and list before
 * fetching again. A mail can be deleted here through mDeleteMailCallBack or in the detail screen,
 * whose RESULT_OK makes onActivityResult drop the mail remembered in mPreDelMailId.
 */
package com.baidu.shenbian.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.baidu.shenbian.model.MailListModel;
import com.baidu.shenbian.model.MailModel;
import com.baidu.shenbian.model.NetErrorModel;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.BaseListView;
import com.baidu.shenbian.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MailListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    
    private MailListView mMailListView;
    /**
     * Holds every mail loaded since the last refresh, in response order. List positions index into
     * it.
     */
    private List<MailModel> mMailList = new ArrayList<MailModel>();
    /**
     * Holds the tag from the last list response, which is sent back with the next request. It is
     * null before the first page and after a refresh.
     */
    private String mTag;
    private BaseAction mAction;
    private NormalLoadingView mNormalLoadingView;
    /**
     * Counts the list responses handled since the last refresh. A value of 1 marks the first page.
     */
    private int mCurrentPage = 0;
    /**
     * Stays true from confirming a delete until its response arrives, so a second confirm sends
     * nothing.
     */
    private boolean mIsDeletingMail = false;
    /**
     * Set from each response's hasMore and also forced true by an empty page. checkHasMoreData
     * returns its negation.
     */
    private boolean mIsNoMoreMail = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records the visit under a key built from the localized tab name.
        App.USER_BEHAVIOR.add("notify?tab=" + getString(R.string.session_mail));
        
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initIntentData() {

    }

    @Override
    public void initLayout() {
        setContentView(R.layout.mail_list_layout);
        LinearLayout mMainLayout = (LinearLayout) findViewById(R.id.main);
        mMailListView = new MailListView(this, mMainLayout);
        mNormalLoadingView = new NormalLoadingView(this);
        // The loading view stays until the first list response arrives.
        mNormalLoadingView.showLoadingView();
        mMailListView.initListView("mail_list");
    }

    @Override
    public void connect() {
        // The action is created once and reused for every page request.
        if (mAction == null) {
            mAction = ActionFactory.getAction("mail_list");
        }
        if (!Util.isEmpty(mTag)) {
            // The tag is URL-encoded and sent only when an earlier response supplied one.
            mAction.addGetParams("tag", Uri.encode(mTag));
        }
        // A cache time of 0 makes each page come from the server.
        mAction.setCacheMinnute(0);
        mAction.addModelCallBack(mMailListCallback);
        ActionController.asyncConnect(mAction);
    }
    
    // 开始接收邮件列表的回调接口
    private ModelCallBack mMailListCallback = new ModelCallBack() {
        @Override
        public void setModel(BaseModel model, ModelCallBackStatus status, RequestAdapter requestAdapter) {
            String err = "";
            // On a network failure the list shows its error state and the loading view shows the
            // network error screen.
            if (model instanceof NetErrorModel) {
                mMailListView.updateListView(null, BaseListView.DataStatus.STATE_ERROR);
                mNormalLoadingView.showNetErrView();
                Util.showToast(MailListActivity.this, getString(R.string.net_err));
                
            }else if (model instanceof MailListModel) {
                mNormalLoadingView.showMainView();

                // Ends the pull-to-refresh animation if one is running.
                if (mMailListView.getListView() != null) {
                    ((PullToRefreshListView) mMailListView.getListView()).onRefreshComplete();
                }
                // The counter rises before the emptiness check, so the first response is tested
                // with a count of 1.
                mCurrentPage++;

                MailListModel tmpModel = (MailListModel) model;

                if (tmpModel.hasMore()) {
                    mIsNoMoreMail = false;
                } else {
                    mIsNoMoreMail = true;
                }

                mTag = tmpModel.getTag();
                // A null or empty page ends paging even if hasMore said otherwise. Only on the
                // first page is it shown as "no results".
                if (tmpModel.getMailList() != null && tmpModel.getMailList().size() != 0) {
                    mMailList.addAll(tmpModel.getMailList());
                } else {
                    mIsNoMoreMail = true;
                    if (mCurrentPage == 1) {
                        mNormalLoadingView.showLoadingErrView(getResources().getText(R.string.no_result_for_mail).toString());
                    }
                    mNormalLoadingView.setButtonClickFalse();
                }
                
                // The list view receives only this page's mails, not the whole of mMailList.
                mMailListView.updateListView(tmpModel.getMailList(), BaseListView.DataStatus.STATE_OK);
                
            } else {
                // Any other model counts as a failure. It shows the server's message if there is
                // one, else a default text.
                if (!Util.isEmpty(model.getErrMsg())) {
                    err = model.getErrMsg();
                } else {
                    err = getString(R.string.get_mail_fail);
                }
                Util.showToast(getApplicationContext(), err);
                mMailListView.updateListView(null, BaseListView.DataStatus.STATE_ERROR);
            }
        }
    };
    
    /**
     * 用于处理邮件列表的响应动作
     *
     */
    private class MailListView extends BaseListView {

        public MailListView(Context context, ViewGroup parent) {
            super(context, parent);
        }

        @Override
        public void onNewItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Here position is used as the index directly, and the guard ignores positions past
            // the loaded mails. Marking the mail read before notifyDataSetChanged hides its unread
            // dot when the row redraws.
            if (mMailList != null && mMailList.size() > position) {
                mMailList.get(position).setIsRead(true);
                gotoMailDetailActivity(mMailList.get(position).getMailId());
                App.USER_BEHAVIOR.add("internalmail_click");
                notifyDataSetChanged();
            }
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // position counts the pull-to-refresh header, so the mail is at position - 1
            if (mMailList != null && position > 0 && mMailList.size() >= position) {
                showDeleteMailDialog(mMailList.get(position - 1).getMailId());
                return true;
            }
            // The long press is consumed even when no mail matches the position.
            return true;
        }

        @Override
        protected AbsListView createListView() {
            // Pulling the list down calls the activity's refreshView, which restarts paging from
            // the first page.
            PullToRefreshListView refreshView = (PullToRefreshListView) LayoutInflater.from(mContext).inflate(
                    R.layout.list_view_layout, null);
            refreshView.setFastScrollEnabled(true);
            refreshView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    MailListActivity.this.refreshView();
                }
            });
            return refreshView;
        }

        @Override
        protected View createListItem(int position) {
            return LayoutInflater.from(mContext).inflate(R.layout.mail_list_item_layout, null);
        }

        @Override
        protected void setListItem(View convertView, int position) {
            MailModel model = (MailModel) getModelByIndex(position);
            
            if (model != null) {
                TextView userName = (TextView) convertView.findViewById(R.id.user_name);
                TextView title = (TextView) convertView.findViewById(R.id.title);
                TextView marilAbstract = (TextView) convertView.findViewById(R.id.mail_abstract);
                TextView time = (TextView) convertView.findViewById(R.id.time);

                ImageView noRead = (ImageView) convertView.findViewById(R.id.noread);
                RelativeLayout headerLayout = (RelativeLayout) convertView.findViewById(R.id.user_head);

                userName.setText(model.getUserName());

                if (!model.isRead()) {
                    // The unread dot uses INVISIBLE rather than GONE, so the row layout keeps its
                    // space either way.
                    noRead.setVisibility(View.VISIBLE);

                } else {
                    noRead.setVisibility(View.INVISIBLE);
                }

                title.setText(model.getTitle());
                if (!Util.isEmpty(model.getAbstract())) {
                    marilAbstract.setText(Html.fromHtml(model.getAbstract()));
                }
                time.setText(model.getTime());

                if (!Util.isEmpty(model.getUserAvatar())) {                    
                    // The stored avatar value has ".jpg" appended to form the image address. An
                    // empty value passes null instead.
                    Util.fillUserHead(model.getUserAvatar() + ".jpg", headerLayout, false, true);
                } else {
                    Util.fillUserHead(null, headerLayout, false, true);
                }
            }
        }

        @Override
        protected BaseAction requestListData(BaseListView.RequestType requestType) {
            // Starts the fetch itself through connect and returns no action.
            connect();
            return null;
        }

        @Override
        protected boolean checkHasMoreData() {
            if (mIsNoMoreMail) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        protected void onDataError() {

        }
    }
    
    private String mDeleteMailId;
    
    private ModelCallBack mDeleteMailCallBack = new ModelCallBack() {

        @Override
        public void setModel(BaseModel model, ModelCallBackStatus status, RequestAdapter requestAdapter) {
            // On success it removes the first mail whose id matches mDeleteMailId from both the
            // backing list and the view. The break also stops the for-each after the list has
            // changed, which would otherwise throw ConcurrentModificationException.
            if (model.isRightModel()) {
                mMailListView.setVisibility(View.VISIBLE);
                Util.showToast(MailListActivity.this, getString(R.string.delete_comment));
                for (MailModel mail : mMailList) {
                    if (mail.getMailId().equals(mDeleteMailId)) {
                        mMailList.remove(mail);
                        mMailListView.removeItemFromList(mail);
                        break;
                    }
                }
                mIsDeletingMail = false;
            } else {
                // On failure the hidden list is shown again and the server's error is appended to
                // the toast.
                mMailListView.setVisibility(View.VISIBLE);
                Util.showToast(MailListActivity.this, getString(R.string.delete_faild) + ": " + model.getErrMsg());
            }
            // The flag is cleared on both paths, so a later delete can be confirmed.
            mIsDeletingMail = false;
        }
    };

    private String mPreDelMailId = "";
    /**
     * Remembers the opened id, so a RESULT_OK from the detail screen can remove that mail. The
     * detail screen is started through the parent activity.
     */
    private void gotoMailDetailActivity(String mailId) {
        Intent intent = new Intent(this, MailDetailActivity.class);
        mPreDelMailId = mailId;
        intent.putExtra("mail_mid", mailId);
        getParent().startActivityForResult(intent, 0);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is what MailDetailActivity sets after a successful delete.
        if (resultCode == MailListActivity.RESULT_OK) {
            for (MailModel mail : mMailList) {
                if (mail.getMailId().equals(mPreDelMailId)) {
                    mMailList.remove(mail);
                    mMailListView.removeItemFromList(mail);
                    break;
                }
            }
        }
    }
    
    private void showDeleteMailDialog(final String mailId) {
    	// Builds the dialog on the outermost of up to two parent activities when this activity is
    	// nested, and on itself otherwise.
    	Context context = this;
    	if(getParent() != null)
    	{
    		context = getParent();
    	}
    	if(getParent() != null && getParent().getParent() != null)
    	{
    		context = getParent().getParent();
    	}
        
        AlertDialog d = new AlertDialog.Builder(context).create();
        d.setTitle(getString(R.string.prompt));
        d.setMessage(getString(R.string.is_delete_letter));
        d.setButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirms are ignored while a delete is pending. The list stays hidden until the
                // delete callback shows it again.
                if (!mIsDeletingMail) {
                    mIsDeletingMail = true;
                    mDeleteMailId = mailId;
                    BaseAction action = ActionFactory.getAction("mail_delete");
                    action.addModelCallBack(mDeleteMailCallBack);
                    action.addPostParams("mids", mailId);
                    action.setActionHttpPost();
                    ActionController.asyncConnect(action);
                    mMailListView.setVisibility(View.INVISIBLE);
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

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from showing.
        return false;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Every menu selection is consumed without any action.
        return true;
    }

    @Override
    public void refreshView() {
        // Resets the state so the next response is treated as the first page and no old tag is
        // sent.
        mTag = null;
        mCurrentPage = 0;
        mMailList.clear();
        mMailListView.resetListView();
        mNormalLoadingView.showLoadingView();
        connect();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The activity's own click handler, with the same guard and marking as
        // MailListView.onNewItemClick but without the behavior record.
        if (mMailList != null && mMailList.size() > position) {
            mMailList.get(position).setIsRead(true);
            gotoMailDetailActivity(mMailList.get(position).getMailId());
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        // Like the inner handler, it reads position - 1 to skip the header row.
        if (mMailList != null && mMailList.size() > position) {
            showDeleteMailDialog(mMailList.get(position - 1).getMailId());
        }
        return true;
    }
}
