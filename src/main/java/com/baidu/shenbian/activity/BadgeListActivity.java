/*
 * Shows a grid of one user's badges, and tapping a badge opens BadgeDetailActivity with that
 * badge's id. Intent extras supply the user name for the title and the user id for the request,
 * and the defaults are an empty name and "-1". connect fetches the list asynchronously, and the
 * callback hands it to the adapter and attaches the adapter to the grid. The same connect path
 * serves the first load, the error-view refresh and the menu's refresh item, and onStop cancels
 * the pending request.
 */
package com.baidu.shenbian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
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
import com.baidu.shenbian.model.MyBadgesModel;
import com.baidu.shenbian.util.ImageViewLoader;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.TitleButtonView;

import java.util.ArrayList;
import java.util.List;

public class BadgeListActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {
    private LoadingViewInterface mNormalLoadingView;
    private BaseAction mAction;
    private MyBadgesModel mMyBadgesModel;

    /**
     * These defaults apply when the extras are missing or empty; the id "-1" is then sent as
     * u_fcrid.
     */
    private String mUserName = "";
    private String mUserId = "-1";

    private GridView mGridView;

    private LayoutInflater mInflater;

    /**
     * Created once; each successful load only swaps its list through setAl.
     */
    MyAdapter mMyAdapter = new MyAdapter();

    private ModelCallBack badgeListModelCallBack = new ModelCallBack() {
        public void setModel(BaseModel baseModel, ModelCallBackStatus status,
                RequestAdapter requestAdapter) {
            // A wrong model type counts as an error just like a failed model and shows the error
            // view.
            if (baseModel.isRightModel() && baseModel instanceof MyBadgesModel) {
                mNormalLoadingView.showMainView();
                mMyBadgesModel = (MyBadgesModel) baseModel;
                mMyAdapter.setAl(mMyBadgesModel.getList());
                // The adapter is set again after each load so the grid redraws with the new list.
                mGridView.setAdapter(mMyAdapter);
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

    @Override
    public void connect() {
        // initLayout has already shown the loading view; showing it again here matters for the
        // refreshes that follow.
        mNormalLoadingView.showLoadingView();
        mAction = ActionFactory.getAction(BaseAction.MY_BADGE_LIST_PAGE);
        mAction.addGetParams("u_fcrid", mUserId);
        mAction.addModelCallBack(badgeListModelCallBack);
        ActionController.asyncConnect(mAction);
        App.USER_BEHAVIOR.add("home_intobadge?u_fcry=" + mUserId);
    }

    /**
     * Only the most recent action is held, because each connect overwrites mAction, so only that
     * request is cancelled. super.onStop also stops the shared image loader.
     */
    protected void onStop() {
        super.onStop();
        ActionController.cancel(mAction);
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.badge_list_layout);
        mInflater = LayoutInflater.from(this);
        mNormalLoadingView = new NormalLoadingView(this);
        mNormalLoadingView.showLoadingView();
        mGridView = (GridView) findViewById(R.id.gridview);
        mGridView.setOnItemClickListener(this);
        initTitle();
    }

    @Override
    public void initIntentData() {
        String str;
        if (this.getIntent().hasExtra("mUserName")) {
            str = this.getIntent().getStringExtra("mUserName");
            if (!Util.isEmpty(str)) {
                mUserName = str;
            }
        }
        if (this.getIntent().hasExtra("user_id")) {
            str = this.getIntent().getStringExtra("user_id");
            if (!Util.isEmpty(str)) {
                mUserId = str;
            }
        }

    }

    public void initTitle() {
        TextView titleContentTextView = (TextView) findViewById(R.id.base_title_tv);
        // The user name fills the format string, and it is empty when no name extra was given.
        titleContentTextView.setText(String.format(
                this.getString(R.string.badge_format), mUserName));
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

    /**
     * Left empty; taps are handled by listeners that getView attaches to each item view.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
    }

    /**
     * The menu is cleared and rebuilt every time it is prepared, leaving one refresh item with id
     * 0.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        menu.add(Menu.NONE, 0, 0, this.getString(R.string.refresh));
        menu.getItem(0).setIcon(R.drawable.menu_reflash);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
        // Item id 0 is the refresh entry added in onPrepareOptionsMenu.
        case 0:
            connect();
            break;
        default:
            break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public void refreshView() {
        connect();
    }

    class MyAdapter extends BaseAdapter {
        private List<BaseBadgeModel> badges = new ArrayList<BaseBadgeModel>();

        public MyAdapter() {
        }

        /**
         * Keeps the given list reference itself and does not copy it.
         */
        public void setAl(List<BaseBadgeModel> al) {
            this.badges = al;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a new view on every call and ignores convertView. Each item has a fixed 80
            // by 80 pixel size.
            ImageView iv = (ImageView) mInflater.inflate(R.layout.my_badges_item_layout, null);
            iv.setLayoutParams(new AbsListView.LayoutParams(80, 80));
            ImageViewLoader.getInstance().download(badges.get(position).getPic(), iv);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured, but the id is read from the adapter's current list
                    // at the moment of the click.
                    String id = badges.get(position).getId();
                    Intent it = new Intent();
                    it.setClass(BadgeListActivity.this, BadgeDetailActivity.class);
                    it.putExtra("badgeId", id);
                    startActivity(it);
                }
            });
            return iv;
        }

        @Override
        public int getCount() {
            return this.badges.size();
        }

        @Override
        public Object getItem(int position) {
            return badges.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the position.
            return position;
        }
    }
}
