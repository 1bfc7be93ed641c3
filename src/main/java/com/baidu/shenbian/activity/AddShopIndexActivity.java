/*
 * A form screen for adding a shop. It collects the name, address and optional phone, a two-level
 * category, and a province, city and district, then posts them as an ADD_SHOP request. Each picker
 * opens AddShopSelectActivity with startActivityForResult and a request code from 0 to 3.
 * onActivityResult stores the chosen ids in the shared fields (mCategoryFId/mCategoryCId and
 * mPId/mCId/mAId). When a higher level changes, the lower levels are cleared and locked, so
 * province must be chosen before city, and city before district. onClick validates the form and
 * calls sendInfo, and mCallBack then reacts to the server result based on mFrom.
 */
package com.baidu.shenbian.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.location.LocationHelper;
import com.baidu.shenbian.model.AddShopModel;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.model.CategoryModel;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.TitleButtonView;

public class AddShopIndexActivity extends BaseActivity implements OnClickListener {
    /**
     * Read from the "from" extra, with 0 as the default. A value of 0 matches neither FROM_
     * constant, so a successful add would then only show the parameter error toast.
     */
    private int mFrom = 0; //表示从哪里进入
    private static int FROM_TAKEPHOTO = 1; //表示从拍摄界面进入
    private static int FROM_SEARCHRESULT = 2; //表示从搜索结果页面进入
    /**
     * The SELECT_ values are stored in mKey and sent as the picker's "key" extra. They are
     * separate from the request codes 0 to 3 that onActivityResult switches on.
     */
    private static int SELECT_CATEGORY = 3; //表示选择类别
    private static int SELECT_AREA = 4; //表示选择区县
    private static int SELECT_PROVINCE = 5;
    private static int SELECT_CITY = 6;

    /**
     * Compared with model.getErrNo() in mCallBack. Only this error code keeps the form open after
     * a failed submit.
     */
    private static int MIN_GAN_CI_ERROR = 21021; //敏感词错误码
    /**
     * Extra keys under which the new shop is returned to a caller that opened this screen from the
     * photo flow.
     */
    private static String SHOP_NAME = "shop_name";
    private static String SHOP_ID = "shop_id";
    private static String IS_COMMODITY_SHOP = "is_commodity_shop";
    private LoadingViewInterface mNormalLoadingView; //加载时候的进度
    private LinearLayout mMainLayout;
    private EditText mShopNameEditText; //商户名称
    private EditText mDetailAddressEditText; //具体位置/address
    private EditText mTellPhoneEditText;   //电话/tel
    private Button mAddButton;

    private TextView mShopCategoryTextView;  //商户类别：category_id1/category_id2
    private TextView mProvinceTextView;
    private TextView mCityTextView;
    private TextView mAreaTextView;

    /**
     * Set in onClick just before selectList reads it to decide which picker to launch.
     */
    private int mKey = 0;
    /**
     * Both are filled by the request-code-0 result and sent as category_id1 and category_id2.
     * Submission is refused only when both are empty.
     */
    private String mCategoryFId = "";
    private String mCategoryCId = "";

    /**
     * Ids of the chosen province, city and district, preset from the location when it is
     * available. mPId is only used as the city picker's "mark" extra, while mCId and mAId are
     * posted and must be non-empty to submit.
     */
    private String mCId = "";
    private String mPId = "";
    private String mAId = "";
    private String mLocationPName = ""; //存放定位中的省名称
    private String mLocationPId = "";  //存放定位中的省id
    private String mLocationCName = ""; //存放定位中的市名称
    private String mLocationCId = "";  //存放定位中的市id
    private String mLocationAName = ""; //存放定位中的区县名称
    private String mLocationAId = "";  //存放定位中的区县id

    /**
     * getStringExtra gives null when the caller sent no "input" extra. The value is placed into
     * the name field in initLayout.
     */
    private String mInputShopName = "";  //由外面传进来的一个店名，搜索的结果

    private ProgressDialog mMyDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the global add-shop flag is off, the screen shows a toast and closes itself.
        if (!App.isAddshop) {
            Util.showToast(AddShopIndexActivity.this, R.string.unsport_add_shop);
            finish();
        }
    }

    /**
     * 说明: 初始化位置信息
     */
    private void initLocationInfo() {
        // Copies names and ids from the LocationHelper singleton. It is only called when
        // isGetLocationOk() is true; otherwise these fields stay as empty strings.
        mLocationPName = LocationHelper.getLocationHelper().getProvinceName();
        mLocationPId = LocationHelper.getLocationHelper().getProvinceId();
        mLocationCName = LocationHelper.getLocationHelper().getCityName();
        mLocationCId = LocationHelper.getLocationHelper().getCityCode();
        mLocationAName = LocationHelper.getLocationHelper().getDistrict();
        mLocationAId = LocationHelper.getLocationHelper().getAreaId();
    }

    @Override
    public void initIntentData() {
        mFrom = getIntent().getIntExtra("from", 0);
        mInputShopName = getIntent().getStringExtra("input");
    }

    public void initTitle() {
        TextView titleContentTextView = (TextView) findViewById(R.id.base_title_tv);
        titleContentTextView.setText(getString(R.string.add_shop));

        TitleButtonView titleLeftButtonView = (TitleButtonView) findViewById(R.id.leftTBV);
        titleLeftButtonView.setText(R.string.back);
        titleLeftButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 退出
                AddShopIndexActivity.this.finish();
            }
        });
        titleLeftButtonView.setBackgroundResource(R.drawable.back_btn_background);

        //去除titleright
        ((TitleButtonView) findViewById(R.id.rightTBV)).setVisibility(View.INVISIBLE);
    }

    @Override
    public void initLayout() {
        // The content view must be set before any findViewById call. initLocationInfo must also
        // run before the labels below are filled from the mLocation fields.
        setContentView(R.layout.add_shop_index_layout);
        initTitle();
        if (LocationHelper.getLocationHelper().isGetLocationOk()) {
            initLocationInfo();
        }
        mNormalLoadingView = new NormalLoadingView(AddShopIndexActivity.this);
        mShopNameEditText = (EditText) findViewById(R.id.shopname_et);
        mShopNameEditText.setText(mInputShopName);

        mDetailAddressEditText = (EditText) findViewById(R.id.detail_address_et);
        mTellPhoneEditText = (EditText) findViewById(R.id.tellphone_et);
        mAddButton = (Button) findViewById(R.id.add_button);
        mShopCategoryTextView = (TextView) findViewById(R.id.addshop_category);
        mProvinceTextView = (TextView) findViewById(R.id.province_et);
        mCityTextView = (TextView) findViewById(R.id.city_et);
        mAreaTextView = (TextView) findViewById(R.id.area_et);
        mMainLayout = (LinearLayout) findViewById(R.id.main);
        mMainLayout.setVisibility(View.GONE);

        mMyDialog = new ProgressDialog(AddShopIndexActivity.this);
        mMyDialog.setTitle(AddShopIndexActivity.this.getString(R.string.reading));
        mMyDialog.setCancelable(false);

        mAddButton.setOnClickListener(this);
        mProvinceTextView.setOnClickListener(this);
        mCityTextView.setOnClickListener(this);
        mAreaTextView.setOnClickListener(this);
        mShopCategoryTextView.setOnClickListener(this);

        // City and district start locked so the user picks a province first. The location branch
        // below may unlock them again.
        mCityTextView.setClickable(false);
        mAreaTextView.setClickable(false);

        if (LocationHelper.getLocationHelper().isGetLocationOk()) {
            mProvinceTextView.setText(getString(R.string.province) + mLocationPName);
            mCityTextView.setText(getString(R.string.city) + mLocationCName);
            mAreaTextView.setText(getString(R.string.area) + mLocationAName);

            // Presetting the ids means a located user can submit without opening any picker.
            mPId = mLocationPId;
            mCId = mLocationCId;
            mAId = mLocationAId;

            //直辖市必须到最后一级
            if (mCId.equals("131") | mCId.equals("289") | mCId.equals("332")
                    | mCId.equals("132") | mCId.equals("2912") | mCId.equals("2911")) {
                mCityTextView.setClickable(false);
                mAreaTextView.setClickable(true);
            }
            //其他城市能到第二级就可以了
            else {
                mCityTextView.setClickable(true);
                mAreaTextView.setClickable(true);
            }
        }
        // The form is shown right after setup. connect loads nothing, so no network call happens
        // until sendInfo.
        mNormalLoadingView.showMainView();
    }

    @Override
    public void connect() {

    }

    @Override
    public void refreshView() {

    }

    /**
     * Handles the ADD_SHOP response registered in sendInfo. A model that is not an AddShopModel
     * but is a right model is ignored.
     */
    private ModelCallBack mCallBack = new ModelCallBack() {
        @Override
        public void setModel(BaseModel model, ModelCallBackStatus callBackStatus, RequestAdapter adapter) {
            // On the sensitive-word error, the loading view switches back to the form and the name
            // is cleared so it can be retyped. Any other error shows a generic toast and closes
            // the screen.
            if (!model.isRightModel()) {
                if (model.getErrNo() == MIN_GAN_CI_ERROR) {
                    Util.showToast(AddShopIndexActivity.this, model.getErrMsg());
                    mNormalLoadingView.showMainView();
                    mShopNameEditText.setText("");
                } else {
                    Util.showToast(AddShopIndexActivity.this, AddShopIndexActivity.this.getResources().getString(R.string.add_shop_error));
                    AddShopIndexActivity.this.finish();
                }
            } else {
                // 发送成功
                if (model instanceof AddShopModel) {
                    AddShopModel addShopModel = (AddShopModel) model;
                    // With mFrom 1, the new shop's id, name and commodity flag go back to the
                    // caller in the result intent. With mFrom 2, ShopInfoActivity opens with
                    // "shopId". Both of these paths finish this screen.
                    if (mFrom == FROM_TAKEPHOTO) {
                        Intent i = new Intent();
                        i.putExtra(IS_COMMODITY_SHOP, addShopModel.isCommondityShop());
                        i.putExtra(SHOP_NAME, addShopModel.getShopName());
                        i.putExtra(SHOP_ID, addShopModel.getShopId());
                        AddShopIndexActivity.this.setResult(RESULT_CANCELED, i);
                        AddShopIndexActivity.this.finish();
                    } else if (mFrom == FROM_SEARCHRESULT) {
                        Intent i = new Intent();
                        i.setClass(AddShopIndexActivity.this, ShopInfoActivity.class);
                        i.putExtra("shopId", addShopModel.getShopId());
                        AddShopIndexActivity.this.startActivity(i);
                        AddShopIndexActivity.this.finish();
                    } else {
                        Util.showToast(AddShopIndexActivity.this, AddShopIndexActivity.this.getString(R.string.parameter_error));
                    }
                }

            }
        }
    };

    /**
     * Request codes match those used in selectList. A result without a "model" extra, including a
     * null intent, changes nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        mMyDialog.hide();
        if (intent != null && intent.hasExtra("model")) {
            if (requestCode == 0) {
                CategoryModel selectedModel = (CategoryModel) intent.getExtras().getSerializable("model");
                // The picker also returns the parent category name and id. The label reads
                // "parent-child", for example "Food-Noodles".
                String fatherName = intent.getStringExtra("fname");
                String fatherId = intent.getStringExtra("fid");
                mCategoryFId = fatherId;
                mCategoryCId = selectedModel.id + "";
                mShopCategoryTextView.setText(fatherName + "-" + selectedModel.name);
            } else if (requestCode == 1) {
                CategoryModel selectedModel = (CategoryModel) intent.getExtras().getSerializable("model");
                mProvinceTextView.setText(getString(R.string.province) + selectedModel.name);
                // A new province resets the city and district labels and ids and locks the
                // district field until a city is chosen.
                mCityTextView.setText(getString(R.string.city));
                mAreaTextView.setText(getString(R.string.region));

                mAreaTextView.setClickable(false);

                mPId = selectedModel.id + "";
                mCId = "";
                mAId = "";
                if (!Util.isEmpty(selectedModel.id + "")) {
                    mCityTextView.setClickable(true);
                }
                // For the six listed ids, the province id is also used as the city id, the city is
                // locked, and the district picker opens directly. For example, choosing id 131
                // sets mCId to "131", and the area picker then receives mark "131".
                if (selectedModel.id == 131 | selectedModel.id == 289 | selectedModel.id == 332
                        | selectedModel.id == 132 | selectedModel.id == 2912 | selectedModel.id == 2911) {
                    mCityTextView.setText(getString(R.string.city) + selectedModel.name);
                    mCId = selectedModel.id + "";
                    mCityTextView.setClickable(false);
                    mAreaTextView.setClickable(true);
                }
            } else if (requestCode == 2) {
                // A new city clears the district id and label, so an earlier district cannot be
                // posted with a different city.
                CategoryModel selectedModel = (CategoryModel) intent.getExtras().getSerializable("model");
                mCityTextView.setText(getString(R.string.city) + selectedModel.name);
                mAreaTextView.setText(getString(R.string.region));

                mCId = selectedModel.id + "";
                mAId = "";
                if (!Util.isEmpty(selectedModel.id + "")) {
                    mAreaTextView.setClickable(true);
                }
            } else if (requestCode == 3) {
                // District is the last level, so nothing below it needs resetting.
                CategoryModel selectedModel = (CategoryModel) intent.getExtras().getSerializable("model");
                mAreaTextView.setText(getString(R.string.region) + selectedModel.name);
                mAId = selectedModel.id + "";
            }
        }
    }

    public void onClick(View v) {
        if (v == mShopCategoryTextView) {
            mKey = SELECT_CATEGORY;
            selectList();
        } else if (v == mProvinceTextView) {
            mKey = SELECT_PROVINCE;
            selectList();
        } else if (v == mCityTextView) {
            mKey = SELECT_CITY;
            selectList();
        } else if (v == mAreaTextView) {
            mKey = SELECT_AREA;
            selectList();
        } else if (v == mAddButton) {
            // Checks run in order: city, district, name present, name at most 30 characters,
            // category, then address. Only the first failure is reported. For example, a
            // 31-character name with city and district set gets the overflow toast. The phone
            // number is never checked.
            if (Util.isEmpty(mCId)) {
                Util.showToast(AddShopIndexActivity.this, getString(R.string.choose_city));
            } else if (Util.isEmpty(mAId)) {
                Util.showToast(AddShopIndexActivity.this, getString(R.string.choose_region));
            } else if (Util.isEmpty(mShopNameEditText.getText().toString())) {
                Util.showToast(AddShopIndexActivity.this, getString(R.string.write_shop_name));
            } else if (mShopNameEditText.getText().toString().length() > 30) {
                Util.showToast(AddShopIndexActivity.this, getString(R.string.shop_name_textnum_overflow));
            } else if (Util.isEmpty(mCategoryCId) & Util.isEmpty(mCategoryFId)) {
                Util.showToast(AddShopIndexActivity.this, getString(R.string.choose_type));
            } else if (Util.isEmpty(mDetailAddressEditText.getText().toString())) {
                Util.showToast(AddShopIndexActivity.this, getString(R.string.write_shop_address));
            } else {
                sendInfo();
            }
        }
    }

    /**
     * The tel parameter is omitted when the field is empty, while every other value is always
     * sent. The callback is attached before asyncConnect so the response reaches mCallBack. The
     * loading view stays up until that callback either restores the form or closes the screen.
     */
    private void sendInfo() {
        //发送商户信息
        BaseAction action = ActionFactory.getAction(BaseAction.ADD_SHOP);
        action.setActionHttpPost();

        String shopName = mShopNameEditText.getText().toString();
        String address = mDetailAddressEditText.getText().toString();
        String tellphone = mTellPhoneEditText.getText().toString();

        if (!Util.isEmpty(tellphone)) {
            action.addPostParams("tel", tellphone);
        }
        action.addPostParams("address", address);
        action.addPostParams("city_id", mCId);
        action.addPostParams("shop_name", shopName);
        action.addPostParams("area_id", mAId);
        action.addPostParams("category_id1", mCategoryFId);
        action.addPostParams("category_id2", mCategoryCId);

        action.addModelCallBack(mCallBack);
        ActionController.asyncConnect(action);
        mNormalLoadingView.showLoadingView();
    }

    //选择列表
    public void selectList() {
        if (mKey == SELECT_CATEGORY) {
            Intent i = new Intent();
            i.setClass(this, AddShopSelectActivity.class);
            i.putExtra("key", SELECT_CATEGORY);
            startActivityForResult(i, 0);

            mHandler.sendEmptyMessage(1);
        } else if (mKey == SELECT_PROVINCE) {
            Intent i = new Intent();
            i.setClass(this, AddShopSelectActivity.class);
            i.putExtra("key", SELECT_PROVINCE);
            i.putExtra("mark", "1");
            startActivityForResult(i, 1);
        } else if (mKey == SELECT_CITY) {
            Intent i = new Intent();
            i.setClass(this, AddShopSelectActivity.class);
            i.putExtra("key", SELECT_CITY);
            i.putExtra("mark", mPId);
            startActivityForResult(i, 2);
        } else if (mKey == SELECT_AREA) {
            Intent i = new Intent();
            i.setClass(this, AddShopSelectActivity.class);
            i.putExtra("key", SELECT_AREA);
            i.putExtra("mark", mCId);
            startActivityForResult(i, 3);
        }
    }

    /**
     * Only message 0 is handled; it switches the loading view back to the form. Messages with any
     * other value have no effect here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mNormalLoadingView.showMainView();
                    break;
            }
        }
    };
}
