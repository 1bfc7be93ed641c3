/*
 * Shows a two-level expandable list of either areas or categories, chosen by the intent's "key"
 * extra, and passes the picked entry on. The list comes either from a ShopsBundleModel in the
 * intent (when "from" is SEARCH_RESULT_TAG) or is fetched in connect(): areas through an async
 * action with mModelCallback, categories on a background thread that hands off to mHandler. Both
 * paths fill the parallel lists mFatherLevelList and mSubLevelList and then call fillData(), which
 * binds them to MyExpandableListAdapter. Taps on groups, children or the header all go through
 * okClick(), which either returns the item to the caller or opens SearchResultActivity.
 */
package com.baidu.shenbian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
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
import com.baidu.shenbian.model.NetErrorModel;
import com.baidu.shenbian.model.bundle.ShopsBundleModel;
import com.baidu.shenbian.model.model.AllAreaModel;
import com.baidu.shenbian.model.model.AllCategoryModel;
import com.baidu.shenbian.model.model.AreaModel;
import com.baidu.shenbian.model.model.CategoryModel;
import com.baidu.shenbian.model.model.IdAndNameModel;
import com.baidu.shenbian.util.BaseJSONObject;
import com.baidu.shenbian.util.GetCategoryAreaInfo;
import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.TitleButtonView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 通用列表，包1级，2级列表 包括类别和商圈信息
 */
public class ExpandableListViewActivity extends BaseActivity implements OnClickListener {
    public static final String DEFAULT_TAG = "default";
    public static final String SEARCH_RESULT_TAG = "SearchResultActivity";
    /**
     * Stays -1 when the intent has no "key", which matches neither list type, so initData and
     * connect only show a toast.
     */
    private int key = -1; // 从intent中得到的列表类型
    /**
     * Compared against key; 1 means area list and 2 means category list.
     */
    public static int AREA_LIST = 0x01; // 默认传递的值的key 区域
    public static int CATEGORY_LIST = 0x02; // 默认传递的值的key 类别

    /**
     * Result code handed to setResult when the calling page handles the selection.
     */
    private final static int RESULT_OK_CODE = 200; // 交给上一个页面处理
    private String TAG = "ExpandableListViewActivity";

    private TextView mHeaderTextView;
    private LinearLayout mHeaderLayout;
    private String mFrom, mAllAreaName, mAllCategoryName;
    private String mGetIntentValue = ""; // 从intent中得到参数值
    /**
     * Set by fillData and read by getGroupView to choose the group row layout.
     */
    private boolean mNoIndicator = false; // 不显示箭头
    private LoadingViewInterface mNormalLoadingView;
    private BaseAction mAction;
    private ExpandableListView mExpandableListView;
    private MyExpandableListAdapter mMyExpandableListAdapter;
    private ShopsBundleModel mSearchResultListModel;
    private LayoutInflater mInfalter;
    /**
     * Index i here and in mSubLevelList describe the same group, so both lists must be appended
     * together, as the two load methods do.
     */
    private List<IdAndNameModel> mFatherLevelList; // 包含一级的IdAndNameModel
    private List<List<IdAndNameModel>> mSubLevelList; // 包含二级的IdAndNameModel

    /**
     * A NetErrorModel or a model failing isRightModel shows the error view; area or category
     * models are loaded and bound; any other model type changes nothing, so the loading view stays
     * up.
     */
    private ModelCallBack mModelCallback = new ModelCallBack() {
        @Override
        public void setModel(BaseModel model, ModelCallBackStatus pageStatus, RequestAdapter requestAdapter) {
            if (model instanceof NetErrorModel) {
                // 网络错误，展示网络错误的页面
                mNormalLoadingView.showLoadingErrView();
            } else {
                if (!model.isRightModel()) {
                    mNormalLoadingView.showLoadingErrView();
                } else {
                    if (model instanceof AllAreaModel) {
                        mNormalLoadingView.showMainView();
                        AllAreaModel ram = (AllAreaModel) model;
                        loadAreaData(ram.getAreaModelList());
                        fillData();
                    } else if (model instanceof AllCategoryModel) {
                        mNormalLoadingView.showMainView();
                        AllCategoryModel ram = (AllCategoryModel) model;
                        loadCategoryData(ram.getCategoryModel());
                        fillData();
                    }
                }
            }
        }
    };

    /**
     * Each area becomes a group whose child list starts with a copy of the area itself, then its
     * real children. Example: area A with children c1, c2 gives group A and children [A-copy, c1,
     * c2]. The copy later shows as the "all" row because its name equals the group name.
     */
    public void loadAreaData(List<AreaModel> carMList) {
        for (AreaModel model : carMList) {
            mFatherLevelList.add(model);
            List<IdAndNameModel> childModelList = new ArrayList<IdAndNameModel>();
            
            // 把自已也添加
            IdAndNameModel fakeModel = new IdAndNameModel();
            fakeModel.name = model.name;
            fakeModel.id = model.id;
            childModelList.add(fakeModel);
            
            // 真正的子项
            for (AreaModel child : model.getChildList()) {
                childModelList.add(child);
            }
            mSubLevelList.add(childModelList);
        }
    }

    /**
     * Works like loadAreaData, but a null list is ignored and a category with no real children
     * gets an empty child list.
     */
    public void loadCategoryData(List<CategoryModel> carMList) {
        if (carMList == null) {
            return;
        }
        for (CategoryModel model : carMList) {
            mFatherLevelList.add(model);
            List<IdAndNameModel> childModelList = new ArrayList<IdAndNameModel>();
            
            // 把自已也添加
            IdAndNameModel fakeModel = new IdAndNameModel();
            fakeModel.name = model.name;
            fakeModel.id = model.id;
            childModelList.add(fakeModel);
            
            // 真正的子Category
            for (CategoryModel child : model.getChildList()) {
                childModelList.add(child);
            }
            
            // Only the self copy is present, so the group is left childless and cannot expand; for
            // example, [X-copy] becomes [].
            if (childModelList.size() == 1) {
                childModelList.clear();
            }
            
            mSubLevelList.add(childModelList);
        }
    }

    public void initData() {
        // Without a "model" extra nothing is loaded and the header stays hidden, so the list is
        // empty.
        mSearchResultListModel = (ShopsBundleModel) getIntent().getSerializableExtra("model");
        
        if (mSearchResultListModel != null) {
            if (key == CATEGORY_LIST) {
                // The header row offers the "all" choice; its click is handled in onClick with id
                // 0.
                mHeaderTextView.setText(mAllCategoryName);
                mHeaderTextView.setVisibility(View.VISIBLE);
                mHeaderLayout.setVisibility(View.VISIBLE);
                mHeaderTextView.setOnClickListener(this);
                loadCategoryData(mSearchResultListModel.getCategoryModelList());
            } else if (key == AREA_LIST) {
                mHeaderTextView.setText(mAllAreaName);
                mHeaderTextView.setVisibility(View.VISIBLE);
                mHeaderLayout.setVisibility(View.VISIBLE);
                mHeaderTextView.setOnClickListener(this);
                loadAreaData(mSearchResultListModel.getAreaModelList());
            } else {
                Util.showToast(this, "key err");
            }
        }
    }

    /**
     * 填充数据
     */
    public void fillData() {
        // The adapter keeps references to the two lists rather than copies, so later appends show
        // once the adapter is rebuilt.
        mMyExpandableListAdapter = new MyExpandableListAdapter(mFatherLevelList, mSubLevelList);

        mExpandableListView.setAdapter(mMyExpandableListAdapter);
        // Places the arrow 50 to 30 pixels from the right edge; on a 480-pixel-wide screen the
        // bounds are 430 to 450.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        mExpandableListView.setIndicatorBounds(width - 50, width - 30); // 设置箭头位置

        // The currently selected name passed by the caller; an "all" value means nothing specific
        // is selected.
        mGetIntentValue = getIntent().getStringExtra("value");

        // 如果传递过来的参数是“全部“，表示没有可选项
        if (!Util.isEmpty(mGetIntentValue)
                && (mGetIntentValue.equals(mAllAreaName) || mGetIntentValue.equals(mAllCategoryName))) {
            mNoIndicator = true;
        }

        if (mNoIndicator) { // 移动位置到不可见位置，移动位置
            // Moving the bounds far off-screen hides the group arrow.
            mExpandableListView.setIndicatorBounds(-1000, -1000);
        }
        mInfalter = LayoutInflater.from(this);
        // 把指定的展开，如果传递过来的参数不是全部的话
        if (!Util.isEmpty(mGetIntentValue) && !mGetIntentValue.equals(mAllAreaName)
                && !mGetIntentValue.equals(mAllCategoryName)) {
            int mGroupsLen = mSubLevelList.size();
            for (int i = 0; i < mGroupsLen; i++) {
                List<IdAndNameModel> itemList = mSubLevelList.get(i);
                int len = itemList.size();
                for (int ii = 0; ii < len; ii++) {
                    mExpandableListView.expandGroup(i);
                    mGroupsLen = 0; // 只展开第一个有子项的分组
                    break;
                }
            }
        }
    }

    /**
     * Sets the title text, hides the right button and makes the left button close the activity.
     */
    public void initTitle() {
        TextView tv = (TextView) findViewById(R.id.base_title_tv);
        tv.setText(R.string.search_area_and_category_info);
        // 初始化标题
        TitleButtonView tbv = (TitleButtonView) findViewById(R.id.leftTBV);
        tbv.setText(R.string.back);
        tbv.setBackgroundResource(R.drawable.back_btn_background);

        TitleButtonView rightTbv = (TitleButtonView) findViewById(R.id.rightTBV);
        rightTbv.setVisibility(View.INVISIBLE);

        tbv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) { // 后退
                finish();
            }
        });
    }

    @Override
    public void initLayout() {
        // initTitle runs only when this activity is not embedded in a SearchTabEntryActivity,
        // because that host supplies its own title and the title bar is hidden here.
        setContentView(R.layout.expandable_list_layout);
        mNormalLoadingView = new NormalLoadingView(this);

        mExpandableListView = (ExpandableListView) findViewById(R.id.main);
        mExpandableListView.setGroupIndicator(getResources().getDrawable(R.drawable.expand_list_indicator));

        mHeaderTextView = (TextView) findViewById(R.id.header);
        mHeaderLayout = (LinearLayout) findViewById(R.id.ll_header);
        mInfalter = LayoutInflater.from(this);
        if (getParent() != null && getParent() instanceof SearchTabEntryActivity) {
            // 如果自己包含在里面就隐藏标题就好了
            RelativeLayout rl = (RelativeLayout) findViewById(R.id.title);
            rl.setVisibility(View.GONE);
        } else {
            initTitle();
        }
    }

    @Override
    public void initIntentData() {
        // An empty "from" is only logged; onCreate still reads mFrom, so it must be non-null by
        // then.
        mFrom = getIntent().getStringExtra("from");
        key = getIntent().getIntExtra("key", -1);
        if (Util.isEmpty(mFrom)) {
            MyLog.i(TAG, "params mFrom is err");
        }
    }

    /**
     * Written by the background thread in getCategoryData and read by mHandler only after that
     * thread has sent its message.
     */
    private BaseJSONObject mObj;
    private GetCategoryAreaInfo mGetCategoryAreaInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onCreate uses mFrom and mNormalLoadingView right after this call, so both must already
        // be set when super.onCreate returns.
        super.onCreate(savedInstanceState);
        mAllAreaName = getString(R.string.all_district);
        mAllCategoryName = getString(R.string.all_category);

        // Created before any load so that the load methods and fillData always have lists to
        // append to.
        mFatherLevelList = new ArrayList<IdAndNameModel>();
        mSubLevelList = new ArrayList<List<IdAndNameModel>>();
        // A "from" value other than the two tags loads nothing and leaves the list empty.
        if (mFrom.equals(SEARCH_RESULT_TAG)) {
            mNormalLoadingView.showMainView();
            initData();
            fillData();
        } else if (mFrom.equals(DEFAULT_TAG)) {
            connect();
        }
    }

    @Override
    public void connect() {
        // The loading view stays until a callback or mHandler switches to the main or error view.
        mNormalLoadingView.showLoadingView();
        if (key == CATEGORY_LIST) {
            getCategoryData();
        } else if (key == AREA_LIST) {
            // Only this branch assigns mAction, which onStop cancels.
            mAction = ActionFactory.getActionWithXY("get_all_district_page", false, true, false);
            mAction.addModelCallBack(mModelCallback);
            ActionController.asyncConnect(mAction);
        } else {
            Util.showToast(this, getString(R.string.parameter_error));
        }
    }

    private void getCategoryData() {
        // The fetch runs off the main thread; the result is stored in mObj and applied on the main
        // thread by mHandler, where views may be touched.
        mGetCategoryAreaInfo = new GetCategoryAreaInfo();
        new Thread(new Runnable() {
            @Override
            public void run() {
                mObj = mGetCategoryAreaInfo.getNbJSONObject();
                Message msg = Message.obtain();
                msg.what = 0;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Created as a field initializer during activity construction, so it is bound to the main
     * thread's Looper and runs handleMessage there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                AllCategoryModel ram = new AllCategoryModel();
                // Converts the fetched JSON into category models and reuses the same load-and-bind
                // path as the area callback.
                ram.setCategoryModel(mGetCategoryAreaInfo.getCategorModelList(mObj));
                loadCategoryData(ram.getCategoryModel());
                fillData();
                mNormalLoadingView.showMainView();
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        ActionController.cancel(mAction);
    }

    /**
     * 返回的是二级子列表
     * 
     */
    public class MyExpandableListAdapter extends BaseExpandableListAdapter {
        private List<IdAndNameModel> mGroups;
        private List<List<IdAndNameModel>> mChildrens;

        public MyExpandableListAdapter(List<IdAndNameModel> groups, List<List<IdAndNameModel>> childrens) {
            mGroups = groups;
            mChildrens = childrens;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return this.mChildrens.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return this.mChildrens.get(groupPosition).size();
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            final IdAndNameModel item = (IdAndNameModel) getChild(groupPosition, childPosition);
            final IdAndNameModel group = (IdAndNameModel) getGroup(groupPosition);
            LinearLayout ll = (LinearLayout) mInfalter.inflate(R.layout.expandable_list_child_item, null);
            TextView tv = (TextView) ll.findViewById(R.id.tv1);
            
            // This is the self copy added by the load methods; tapping it selects the group's own
            // id and name, labelled with the "all" string.
            if (item.name.equals(group.name)) {
                tv.setText(R.string.all); // 替换掉全部
            } else {
                tv.setText(item.name);
            }
            
            ll.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    okClick(item);
                }
            });
            return ll;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this.mGroups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return this.mGroups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            RelativeLayout ll = (RelativeLayout) mInfalter.inflate(R.layout.expandable_list_group_item, null);

            // Without an indicator a different row layout is used, and the first inflated view is
            // dropped.
            if (mNoIndicator) { // 改变item的布局
                ll = (RelativeLayout) mInfalter.inflate(R.layout.expandable_list_item, null);
            }
            final IdAndNameModel item = (IdAndNameModel) getGroup(groupPosition);
            TextView tv = (TextView) ll.findViewById(R.id.tv1);
            tv.setText(item.name);
            // The listener sits on the text only, so tapping the group name selects the group
            // itself, while tapping elsewhere in the row is left to the list view's own group
            // handling.
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    okClick(item);
                }
            });
            return ll;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

    /**
     * Only the keys "arid", "chid", "st", "arname" and "soname" are copied into the intent; any
     * other key, including an empty one, is dropped.
     */
    public void goToSearchResult(HashMap<String, String> hm) {
        Intent intent = new Intent();
        intent.setClass(this, SearchResultActivity.class);

        if (hm != null) {
            if (hm.containsKey("arid")) {
                intent.putExtra("arid", hm.get("arid"));
            }
            if (hm.containsKey("chid")) {
                intent.putExtra("chid", hm.get("chid"));
            }
            if (hm.containsKey("st")) {
                intent.putExtra("st", hm.get("st"));
            }
            if (hm.containsKey("arname")) {
                intent.putExtra("arname", hm.get("arname"));
            }
            if (hm.containsKey("soname")) {
                intent.putExtra("soname", hm.get("soname"));
            }
        }
        startActivity(intent);
    }

    public void okClick(IdAndNameModel item) {
        // Returns the chosen item as a serializable "model" extra with code 200 and closes, so the
        // calling page applies it.
        if (mFrom.equals(SEARCH_RESULT_TAG)) { // 交给上一个页面处理
            Intent intent = new Intent();
            Bundle b = new Bundle();
            b.putSerializable("model", item);
            intent.putExtras(b);
            setResult(RESULT_OK_CODE, intent);
            finish();
        } else if (mFrom.equals(DEFAULT_TAG)) { // 需要跳转到下个页面
            // With an unknown key both names stay empty, so the id and name go in under the same
            // empty key and goToSearchResult drops them, leaving only "st".
            String reqId = "";
            String reqName = "";
            if (key == CATEGORY_LIST) {
                reqId = "chid";
                reqName = "soname";
            } else if (key == AREA_LIST) {
                reqId = "arid";
                reqName = "arname";
            }

            HashMap<String, String> hm = new HashMap<String, String>();
            hm.put("st", "0");
            hm.put(reqId, "" + item.id);
            hm.put(reqName, item.name);
            goToSearchResult(hm);
            // When embedded in a parent activity this page stays open; otherwise it closes after
            // starting the search.
            if (getParent() == null) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The header stands for "all" with id 0; its name is taken from whichever "all" string the
        // header currently shows.
        if (mHeaderTextView == v) { // 全部，默认id为0
            IdAndNameModel item = new IdAndNameModel();
            item.id = 0;
            
            if (mHeaderTextView.getText().toString().equals(mAllCategoryName)) {
                item.name = mAllCategoryName;
            }
            
            if (mHeaderTextView.getText().toString().equals(mAllAreaName)) {
                item.name = mAllAreaName;
            }
            
            okClick(item);
        }
    }

    @Override
    public void refreshView() {
        // Repeats the fetch for the current key, for example after the error view was shown.
        connect();
    }
}
