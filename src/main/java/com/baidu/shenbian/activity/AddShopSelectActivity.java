/*
 * Shows a pop-up list picker that returns either a shop category or an area to the activity that
 * started it. The intent's "key" extra picks the mode. In category mode, the category tree is
 * loaded on a worker thread and the top-level categories are shown with icons; a tap swaps in that
 * category's children. In the area modes, the children of the "mark" id are read from a cached
 * JSON object. Worker threads only fill lists and adapters, then post message 0 or 1 to mHandler,
 * which attaches the adapter on the UI thread and hides the loading view. A tap on a final item
 * packs a CategoryModel into the result intent and finishes.
 */
package com.baidu.shenbian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shenbian.R;
import com.baidu.shenbian.model.model.AllCategoryModel;
import com.baidu.shenbian.model.model.CategoryModel;
import com.baidu.shenbian.util.BaseJSONObject;
import com.baidu.shenbian.util.GetCategoryAreaInfo;
import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.ReadFile;
import com.baidu.shenbian.util.Util;

import java.util.ArrayList;

public class AddShopSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Values 3 to 6 are the modes the "key" extra can carry. Values 1 and 2 are what mMark holds
     * while a category list is showing; mMark stays 0 in the area modes.
     */
    private  static   int   FATHER_CLASS_LIST = 1;
    private  static   int   CHILD_CLASS_LIST=2;
    private  static   int   SELECT_CATEGORY = 3;
    private  static   int   SELECT_AREA = 4;
    private  static   int   SELECT_PROVINCE = 5;
    private  static   int   SELECT_CITY = 6;
    private  int  key;
    private TextView titleTextView,noDataTextView;
    private ListView  listView;
    private LoadingViewInterface normalLoadingView;

    private BaseJSONObject  obj;

    /**
     * Child list currently shown in category mode; it is the same list object held in
     * mSubLevelList, not a copy of it.
     */
    private ArrayList<CategoryModel>  mAlList;
    /**
     * Parallel lists: index i of mSubLevelList holds the children of top-level category i in
     * mFatherLevelList, so a tapped position maps straight to its children.
     */
    private ArrayList<CategoryModel> mFatherLevelList;
    private ArrayList<ArrayList<CategoryModel>> mSubLevelList;
    /**
     * Area entries for the three area modes, filled by the worker thread in fillAreaAdpter and
     * read by onItemClick.
     */
    private ArrayList<CategoryModel>  mAreaList;
    private GetCategoryAreaInfo getCategoryAreaInfo;
    private int     mMark = 0;
    private String  mFName = "";          //二级联分类元素的一级分类名称
    private String  mFId = "";            //二级联分类元素的一级分类ID
    private String  mAreaFid = "";

    /**
     * One-image arrays, one per top-level category. initArrayList adds them to iconList in this
     * order, and loadCategoryData pairs them with categories by index, so this order must match
     * the order of the category data.
     */
    private int[] iconList_meishi = { R.drawable.canyin_pic };

    private int[] iconList_gouwu = { R.drawable.gouwu_pic };

    private int[] iconList_xiuxian = { R.drawable.yule_pic };

    private int[] iconList_liren = { R.drawable.liren_pic };

    private int[] iconList_jianshen = { R.drawable.jianshen_pic };

    private int[] iconList_lvyou = { R.drawable.lvyou_pic };

    private int[] iconList_jiudian = { R.drawable.jiudian_pic };

    private int[] iconList_yiliao = { R.drawable.yiliao_pic };

    private int[] iconList_jiaoyu = { R.drawable.jiaoyu_pic };

    private int[] iconList_jiaotong = { R.drawable.jiaotong_pic };

    private int[] iconList_qiche = { R.drawable.qiche_pic };

    private int[] iconList_jinrong = { R.drawable.yinhang_pic };

    private int[] iconList_jigou = { R.drawable.jigou_pic };

    private int[] iconList_shenghuo = { R.drawable.bianli_pic };

    private ArrayList<int[]> iconList;

    private MyAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setWindowLayoutParams();

        // Must run before fillData, because the category thread calls loadCategoryData, which adds
        // to mFatherLevelList and reads iconList.
        initArrayList();
        // fillData reads key and titleTextView, so initIntentData and initLayout must already have
        // run by this point.
        fillData();

    }

    private void initArrayList() {
        mFatherLevelList = new ArrayList<CategoryModel>();
        mSubLevelList = new ArrayList<ArrayList<CategoryModel>>();
        iconList = new ArrayList<int[]>();
        iconList.add(iconList_meishi);
        iconList.add(iconList_gouwu);
        iconList.add(iconList_xiuxian);
        iconList.add(iconList_liren);
        iconList.add(iconList_jianshen);
        iconList.add(iconList_lvyou);
        iconList.add(iconList_jiudian);
        iconList.add(iconList_yiliao);
        iconList.add(iconList_jiaoyu);
        iconList.add(iconList_jiaotong);
        iconList.add(iconList_qiche);
        iconList.add(iconList_jinrong);
        iconList.add(iconList_jigou);
        iconList.add(iconList_shenghuo);

    }

    /**
     * Offsets the dialog window by 10 px horizontally and 20 px vertically and pushes the changed
     * attributes through onWindowAttributesChanged.
     */
    public void setWindowLayoutParams() {
        Window window = this.getWindow();

        WindowManager.LayoutParams wmlp = window.getAttributes();

        wmlp.x = 10;
        wmlp.y = 20;

        onWindowAttributesChanged(wmlp);
    }

    /**
     * Runs on the category worker thread. Each top-level category is enabled, given the icon at
     * its own index, and has its children copied into a new list at the same index of
     * mSubLevelList. With 3 categories, mFatherLevelList gets 3 entries and mSubLevelList gets 3
     * child lists. More than the 14 icon entries makes iconList.get throw.
     */
    public  void loadCategoryData(ArrayList<CategoryModel> albcm){

        int  length = albcm.size();
        for(int i = 0; i < length;i++){
            albcm.get(i).setEnable(true);
            albcm.get(i).setImageRes(iconList.get(i));
            mFatherLevelList.add(albcm.get(i));


            ArrayList<CategoryModel> altemp = new ArrayList<CategoryModel>();
            for(CategoryModel child : albcm.get(i).getChildList()){
                altemp.add(child);
            }
            mSubLevelList.add(altemp);
        }
    }

    private  void fillAreaAdpter(){
        // Without a parent id no thread starts, so no message reaches mHandler and the loading
        // view keeps showing.
        if(!Util.isEmpty(mAreaFid)){
            getCategoryAreaInfo = new GetCategoryAreaInfo();
            new Thread(){
                @Override
                public void run(){
                    ReadFile readFile = ReadFile.getReadFile();
                    BaseJSONObject obj = readFile.getObj();
                    // If the cached object is missing, the thread ends without posting, leaving
                    // the loading view up.
                    if(obj != null){
                        mAreaList = getCategoryAreaInfo.getChildArrayList(mAreaFid, obj);
                        if(mAreaList.size() == 0){
                        }

                        // The adapter is built here, off the UI thread, but only attached in
                        // mHandler case 1.
                        mAdapter = new MyAdapter();
                        mAdapter.setList(mAreaList);
                        mHandler.sendEmptyMessage(1);
                    }
                }
            }.start();
        }
    }

    /**
     * Builds the category tree on a worker thread so the JSON parsing stays off the UI thread;
     * only list filling happens here.
     */
    private void getCategoryData(){
        new Thread(){
            @Override
            public void run(){
                getCategoryAreaInfo = new GetCategoryAreaInfo();
                obj = getCategoryAreaInfo.getNbJSONObject();
                AllCategoryModel acm = new AllCategoryModel();
                acm.setCategoryModel(getCategoryAreaInfo.getCategorModelList(obj));
                loadCategoryData(acm.getCategoryModel());
                // Message 0 hands control back to the UI thread, where fillClassAdpter shows the
                // top-level list.
                mHandler.sendEmptyMessage(0);
            }
        }.start();
    }



    private  void fillClassAdpter(){
            // mMark is set before the adapter is attached, so getView and onItemClick treat these
            // rows as top-level categories.
            mMark = FATHER_CLASS_LIST;
            MyAdapter adapter = new MyAdapter();
            adapter.setList(mFatherLevelList);
            listView.setAdapter(adapter);
    }

    private  void fillData(){
        if(key == SELECT_CATEGORY){
            titleTextView.setText(getString(R.string.choose_shop_type));
            getCategoryData();
        }else if (key == SELECT_AREA){
            titleTextView.setText(getString(R.string.choose_region));
            fillAreaAdpter();
        }else if(key == SELECT_PROVINCE){
            titleTextView.setText(getString(R.string.choose_province));
            fillAreaAdpter();
        }else if(key == SELECT_CITY){
            titleTextView.setText(getString(R.string.choose_city));
            fillAreaAdpter();
        }
        else{
            // Any other key, including the default 0 when the extra is absent, starts no load, so
            // the loading view stays up behind the toast.
            Util.showToast(this, getString(R.string.parameter_error));
        }
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.add_shop_select_layout);

        listView = (ListView)findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        titleTextView = (TextView)findViewById(R.id.add_shop_title);
        noDataTextView = (TextView)findViewById(R.id.add_shop_no_data);
        noDataTextView.setVisibility(View.GONE);
        normalLoadingView = new NormalLoadingView(this);
        normalLoadingView.showLoadingView();
    }

    @Override
    public void initIntentData() {
        // 0 is the fallback when the extra is missing, and fillData rejects it.
        key = getIntent().getIntExtra("key", 0);
        // Parent id whose children the area modes list; category mode does not use it.
        mAreaFid = getIntent().getStringExtra("mark");

    }

    @Override
    public void connect() {

    }

    // 点击一级分类后重新加载二级分类的数据

    private void reLoadClassData(int position) {
        // Switching mMark makes the next tap return a result instead of opening another level.
        mMark = CHILD_CLASS_LIST;
        if (mAlList != null) {
            mAlList.clear();
        }
        // The parent's name and id are kept so the result can carry them next to the chosen child;
        // the id is turned into a String by appending "".
        mFName = mFatherLevelList.get(position).name;
        mFId = mFatherLevelList.get(position).id + "";
        mAlList = mSubLevelList.get(position);
        MyAdapter adapter = new MyAdapter();
        adapter.setList(mAlList);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // In category mode the first tap drills down and the second returns a result. In the area
        // modes mMark stays 0, so this chain is skipped and one of the key checks below handles
        // the tap.
        if(mMark == FATHER_CLASS_LIST){
            reLoadClassData(position);
        }else if(mMark == CHILD_CLASS_LIST){
            // Only id and name are copied into a fresh model, so the result carries no child list
            // or icon.
            CategoryModel selectedModel = new CategoryModel();
            selectedModel.id = mAlList.get(position).id;
            selectedModel.name = mAlList.get(position).name;
            Intent  intent = new Intent();
            Bundle b = new Bundle();
            b.putSerializable("model", selectedModel);
            intent.putExtras(b);
            intent.putExtra("fname", mFName);
            intent.putExtra("fid", mFId);
            // Result code 0 equals Activity.RESULT_CANCELED, so the caller has to look at the
            // extras instead of testing for RESULT_OK.
            setResult(0, intent);
            finish();
        }

        // The three area branches behave alike: each returns the tapped area's id and name under
        // "model", without the parent fields that category results carry.
        if(key==SELECT_PROVINCE){
            CategoryModel selectedModel = new CategoryModel();
            selectedModel.id = mAreaList.get(position).id;
            selectedModel.name = mAreaList.get(position).name;
            Intent  intent = new Intent();
            Bundle  b = new Bundle();
            b.putSerializable("model",selectedModel);
            intent.putExtras(b);
            setResult(0, intent);
            finish();

        }

        if(key==SELECT_CITY){
            CategoryModel selectedModel = new CategoryModel();
            selectedModel.id = mAreaList.get(position).id;
            selectedModel.name = mAreaList.get(position).name;
            Intent intent = new Intent();
            Bundle  b = new Bundle();
            b.putSerializable("model",selectedModel);
            intent.putExtras(b);
            setResult(0, intent);
            finish();
        }

        if(key==SELECT_AREA){
            CategoryModel selectedModel = new CategoryModel();
            selectedModel.id = mAreaList.get(position).id;
            selectedModel.name = mAreaList.get(position).name;
            Intent intent = new Intent();
            Bundle  b = new Bundle();
            b.putSerializable("model",selectedModel);
            intent.putExtras(b);
            setResult(0, intent);
            finish();
        }

    }

    @Override
    public void refreshView() {

    }

    /**
     * Backs both category levels and the area list. setList must be called before the adapter is
     * attached, since getCount reads categories at once.
     */
    class MyAdapter extends BaseAdapter{
        ArrayList<com.baidu.shenbian.model.model.CategoryModel>  categories;
        private HolderView  holderview;

        public void setList(ArrayList<CategoryModel> alist){
            categories = alist;
            MyLog.d("", "");
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their HolderView in the view tag, so findViewById runs only when
            // a row is first inflated.
            if(convertView == null){
                convertView = getLayoutInflater().inflate(R.layout.add_shop_select_class_item, null);
                holderview = new HolderView();
                holderview.iconImageView   = (ImageView)convertView.findViewById(R.id.add_select_icon);
                holderview.nameTextView = (TextView)convertView.findViewById(R.id.add_select_name);

                convertView.setTag(holderview);
            }else{
                holderview = (HolderView) convertView.getTag();
            }

            // Icons show only for top-level categories, and child rows hide the icon. Because rows
            // are recycled, the explicit VISIBLE is needed here to undo a hidden icon. Area rows
            // keep whatever visibility the item layout gives.
            if(key==SELECT_CATEGORY){
                if(mMark == FATHER_CLASS_LIST){
                    holderview.iconImageView.setImageResource(categories.get(position).getImageRes());
                    holderview.iconImageView.setVisibility(View.VISIBLE);
                }else if(mMark == CHILD_CLASS_LIST){
                    holderview.iconImageView.setVisibility(View.GONE);
                }
            }

            holderview.nameTextView.setText(categories.get(position).name);

            return convertView;
        }

        class HolderView{
            public ImageView    iconImageView;
            public TextView     nameTextView;
        }




    }

    /**
     * Created while the activity is built on the main thread, so handleMessage runs on the UI
     * thread; the worker threads reach the views only through it.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg){
            switch(msg.what){
                case  0:
                    fillClassAdpter();
                    normalLoadingView.showMainView();
                    break;
                case  1:
                    // Message 1 is sent only after the worker thread has assigned mAdapter, so the
                    // adapter attached here is the area adapter just built.
                    listView.setAdapter(mAdapter);
                    normalLoadingView.showMainView();
                    if(mAdapter != null){
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };


}
