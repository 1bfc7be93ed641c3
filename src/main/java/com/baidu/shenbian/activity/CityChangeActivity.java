/*
 * Lets the user pick the current city in one of three ways: a built-in list of hot cities and
 * provinces, the device location, or a province's sub-list opened in another screen. The lists
 * come from a JSON string parsed locally on each connect, with no request sent. The location text
 * is filled asynchronously from LocationHelper. Every selection path ends in
 * gotoMainIndexActivity, which starts the main index screen on its first tab and finishes this
 * one. setCity first stores the chosen name and code with App. When the screen was opened from the
 * main index, leaving by back selects Beijing instead.
 */
package com.baidu.shenbian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.BaseStatisticsHelper;
import com.baidu.shenbian.actioncontroller.JsonParser;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.location.LocationHelper;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.CityListModel;
import com.baidu.shenbian.model.CityModel;
import com.baidu.shenbian.util.Config;
import com.baidu.shenbian.view.TitleButtonView;

import java.util.List;

public class CityChangeActivity extends BaseActivity {

    /**
     * Filled by getCities from the embedded JSON; null until then.
     */
    private List<CityModel> mHotCities;
    private List<CityModel> mProvinces;
    private LoadingViewInterface mNormalLoadingView;
    private TextView mLocationView;
    private OnProvinceClickListener mProvinceListener = new OnProvinceClickListener();          // 省click事件
    /**
     * Json城市数据
     */
    private String mCityListJson = "{\"hotCity\":[{\"name\":\"北京市\",\"city_code\":\"131\"},{\"name\":\"上海市\",\"city_code\":\"289\"},{\"name\":\"广州市\",\"city_code\":\"257\"},"
            + "{\"name\":\"深圳市\",\"city_code\":\"340\"},{\"name\":\"重庆市\",\"city_code\":\"132\"},{\"name\":\"天津市\",\"city_code\":\"332\"},"
            + "{\"name\":\"武汉市\",\"city_code\":\"218\"},{\"name\":\"南京市\",\"city_code\":\"315\"},{\"name\":\"西安市\",\"city_code\":\"233\"},"
            + "{\"name\":\"杭州市\",\"city_code\":\"179\"}],\"province\":[{\"name\":\"安徽省\",\"city_code\":\"23\",\"has_children\":\"1\"},"
            + "{\"name\":\"北京市\",\"city_code\":\"131\",\"has_children\":\"0\"},{\"name\":\"重庆市\",\"city_code\":\"132\",\"has_children\":\"0\"},"
            + "{\"name\":\"福建省\",\"city_code\":\"16\",\"has_children\":\"1\"},{\"name\":\"甘肃省\",\"city_code\":\"6\",\"has_children\":\"1\"},"
            + "{\"name\":\"广东省\",\"city_code\":\"7\",\"has_children\":\"1\"},{\"name\":\"广西壮族自治区\",\"city_code\":\"17\",\"has_children\":\"1\"},"
            + "{\"name\":\"贵州省\",\"city_code\":\"24\",\"has_children\":\"1\"},{\"name\":\"海南省\",\"city_code\":\"21\",\"has_children\":\"1\"},"
            + "{\"name\":\"河北省\",\"city_code\":\"25\",\"has_children\":\"1\"},{\"name\":\"黑龙江省\",\"city_code\":\"2\",\"has_children\":\"1\"},"
            + "{\"name\":\"河南省\",\"city_code\":\"30\",\"has_children\":\"1\"},{\"name\":\"湖北省\",\"city_code\":\"15\",\"has_children\":\"1\"},"
            + "{\"name\":\"湖南省\",\"city_code\":\"26\",\"has_children\":\"1\"},{\"name\":\"江苏省\",\"city_code\":\"18\",\"has_children\":\"1\"},"
            + "{\"name\":\"江西省\",\"city_code\":\"31\",\"has_children\":\"1\"},{\"name\":\"吉林省\",\"city_code\":\"9\",\"has_children\":\"1\"},"
            + "{\"name\":\"辽宁省\",\"city_code\":\"19\",\"has_children\":\"1\"},{\"name\":\"内蒙古自治区\",\"city_code\":\"22\",\"has_children\":\"1\"},"
            + "{\"name\":\"宁夏回族自治区\",\"city_code\":\"20\",\"has_children\":\"1\"},{\"name\":\"青海省\",\"city_code\":\"11\",\"has_children\":\"1\"},"
            + "{\"name\":\"山东省\",\"city_code\":\"8\",\"has_children\":\"1\"},{\"name\":\"上海市\",\"city_code\":\"289\",\"has_children\":\"0\"},"
            + "{\"name\":\"陕西省\",\"city_code\":\"27\",\"has_children\":\"1\"},{\"name\":\"山西省\",\"city_code\":\"10\",\"has_children\":\"1\"},"
            + "{\"name\":\"四川省\",\"city_code\":\"32\",\"has_children\":\"1\"},{\"name\":\"天津市\",\"city_code\":\"332\",\"has_children\":\"0\"},"
            + "{\"name\":\"新疆维吾尔自治区\",\"city_code\":\"12\",\"has_children\":\"1\"},{\"name\":\"西藏自治区\",\"city_code\":\"13\",\"has_children\":\"1\"},"
            + "{\"name\":\"云南省\",\"city_code\":\"28\",\"has_children\":\"1\"},{\"name\":\"浙江省\",\"city_code\":\"29\",\"has_children\":\"1\"},"
            + "{\"name\":\"香港特别行政区\",\"city_code\":\"2912\",\"has_children\":\"0\"},"
            + "{\"name\":\"澳门特别行政区\",\"city_code\":\"2911\",\"has_children\":\"0\"}],\"errno\":\"0\"}";
    /**
     * Request code for the province sub-list screen. onActivityResult acts only on this code.
     */
    private final int REQ_CODE = 100;

    public static final int REQUEST_CODE_CITY_CHANGE = 897;
    private boolean mIsFromMainIndex = false;   // false:默认不从首页进来;true:从首页进来的

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // connect runs here on every creation, so the location text view and the list containers
        // must already exist by this point.
        connect();
        // Adds the changecity_into event to App.USER_BEHAVIOR.
        App.USER_BEHAVIOR.add("changecity_into");
    }

    @Override
    public void initIntentData() {
        // The flag is read only when the extra is present. Without it the field keeps its default
        // false, and back simply leaves the screen.
        if (getIntent().hasExtra("intent_from_MainIndex")) {
            mIsFromMainIndex = getIntent().getBooleanExtra("intent_from_MainIndex", false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The city is stored and the main index started before super handles the key. super's
            // normal back handling then runs as well.
            if (mIsFromMainIndex) {
                // 从首页进来的,点击返回键设为北京
                setCity(getString(R.string.beijing), Config.BEIJING_CITY_CODE);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void connect() {
        // The lists are built first from local data, and then the location lookup starts.
        // refreshView repeats both steps.
        getCities();
        locateCity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the province sub-list leads on to the main index. Any other result
        // leaves this screen open.
        if (resultCode == RESULT_OK) {
            if (REQ_CODE == requestCode) {
                // 由选择窗口调用.
                gotoMainIndexActivity("");
            }
        }
    }

    private void locateCity() {
        // When no location is available yet, the text shows a locating message. The listener is
        // registered before getLocation so that its callbacks update mLocationView. Otherwise the
        // known city name is shown at once.
        if (!LocationHelper.getLocationHelper().isGetLocationOk()) {
            mLocationView.setText(R.string.get_locationing);
            LocationHelper.getLocationHelper().setOnGetBaiDuLocationListener(onGetBaiDuLocationListener);
            LocationHelper.getLocationHelper().getLocation();
        } else {
            mLocationView.setText(LocationHelper.getLocationHelper().getCityName());
        }
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.change_city);
        mNormalLoadingView = new NormalLoadingView(this);
        mLocationView = (TextView) findViewById(R.id.location);
        mLocationView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the location line selects the located city when one is known. Otherwise
                // it starts the lookup again, whether after a failure or while no result has
                // arrived yet.
                if (LocationHelper.getLocationHelper().isGetLocationOk()) {
                    setCity(LocationHelper.getLocationHelper().getCityName(),
                            LocationHelper.getLocationHelper().getCityCode());
                } else {
                    locateCity();
                }
            }
        });
        initTitle();
    }

    public void initTitle() {
        ((TextView) findViewById(R.id.base_title_tv)).setText(R.string.change_city);

        TitleButtonView mBackTitleButtonView = (TitleButtonView) findViewById(R.id.leftTBV);
        mBackTitleButtonView.setText(R.string.back);
        mBackTitleButtonView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIsFromMainIndex) {
                    // 从首页进来的,点击返回键设为北京
                    setCity(getString(R.string.beijing), Config.BEIJING_CITY_CODE);
                } else {
                    finish();
                }
            }
        });
        mBackTitleButtonView.setBackgroundResource(R.drawable.back_btn_background);

        // The right title button is hidden, since this screen uses only the back button.
        TitleButtonView changeCity = (TitleButtonView) findViewById(R.id.rightTBV);
        changeCity.setVisibility(View.INVISIBLE);
    }

    /**
     * 构造城市列表.
     */
    private void getCities() {

        // The action is used here only to tell JsonParser which model to build from the embedded
        // string; no request is made with it.
        BaseAction BaseAction = ActionFactory.getAction("CityChange");
        BaseModel model = JsonParser.parse(mCityListJson, BaseAction);
        // The lists are shown only when parsing yields a CityListModel of type 1. The loading view
        // is switched to the main view even if the type check then fails, and in that case both
        // lists stay empty.
        if (model instanceof CityListModel) {
            mNormalLoadingView.showMainView();
            CityListModel cityListModel = (CityListModel) model;
            if (cityListModel.getType() == 1) {
                mHotCities = cityListModel.getHotCityList();
                showHotCityList();
                mProvinces = cityListModel.getCityList();
                showProvinceList();
            }
        }
    }

    /**
     * 显示热门城市列表.
     */
    private void showHotCityList() {
        LinearLayout list = (LinearLayout) findViewById(R.id.hot_cities);
        // Rows and dividers alternate, with no divider after the last row. If all 10 hot cities in
        // the embedded JSON are parsed, this gives 10 rows and 9 dividers.
        for (int i = 0; i < mHotCities.size(); i++) {
            View vi = getLayoutInflater().inflate(R.layout.city_textview, null);
            TextView city = (TextView) vi.findViewById(R.id.city);
            city.setText(mHotCities.get(i).getName());
            // The CityModel is kept in the view tag so that the click handler can recover which
            // city was tapped.
            city.setTag(mHotCities.get(i));
            vi.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CityModel cm = (CityModel) v.getTag();
                    setCity(cm.getName(), cm.getCode());
                }
            });
            list.addView(vi);
            if (i != mHotCities.size() - 1) {
                list.addView(getDivider());
            }
        }
    }

    /**
     * 显示省列表.
     */
    private void showProvinceList() {
        LinearLayout list = (LinearLayout) findViewById(R.id.provinces);
        // Province rows all share the single mProvinceListener and are laid out with the same
        // row-and-divider pattern as the hot cities.
        for (int i = 0; i < mProvinces.size(); i++) {
            CityModel province = mProvinces.get(i);
            View vi = getLayoutInflater().inflate(R.layout.province_textview, null);
            TextView city = (TextView) vi.findViewById(R.id.province);
            city.setText(province.getName());
            city.setTag(province);
            city.setOnClickListener(mProvinceListener);
            list.addView(vi);
            if (i != mProvinces.size() - 1) {
                list.addView(getDivider());
            }
        }
    }

    /**
     * 分割线
     */
    private ImageView getDivider() {

        // A new divider view is made for each use, because an Android view can have only one
        // parent.
        ImageView divider = new ImageView(this);
        divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        divider.setImageResource(R.drawable.content_div);
        divider.setScaleType(ImageView.ScaleType.FIT_XY);

        return divider;
    }

    /**
     * 保存所选城市并跳转到首页
     * 
     * @param name
     * @param code
     */
    private void setCity(String name, String code) {
        // Stores the chosen name and code with App before leaving this screen.
        App.setLastCity(name, code);
        gotoMainIndexActivity(name);
    }

    /**
     * 跳转到首页
     */
    private void gotoMainIndexActivity(String city) {

        Intent intent = new Intent();
        intent.setClass(CityChangeActivity.this, MainIndexActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing main index instance in
        // the task, and the tab extra 0 asks for its first tab.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("tab", 0);
        startActivity(intent);

        // RESULT_OK is set for any caller that started this screen for a result, and then this
        // screen finishes.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 显示省下属城市
     * 
     * @param province
     */
    private void selectCityFromProvince(CityModel province) {
        Intent i = new Intent(this, SelectCityFromProvinceActivity.class);
        // The province model is sent as an Intent extra, so CityModel must be Parcelable or
        // Serializable.
        i.putExtra("province", province);
        this.startActivityForResult(i, REQ_CODE);
    }

    @Override
    public void refreshView() {
        // A refresh builds both lists again and reruns the location lookup through connect.
        connect();
    }

    class OnProvinceClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            CityModel province = (CityModel) v.getTag();
            // A province with sub-cities opens the sub-list for a result. Entries marked
            // has_children 0 in the embedded data are chosen directly.
            if (province.hasChild()) {
                selectCityFromProvince(province);
            } else {
                setCity(province.getName(), province.getCode());
            }
        }

    }

    /**
     * Both error callbacks show the same error text. On success the listener shows the located
     * city name and passes this activity to BaseStatisticsHelper.update.
     */
    private LocationHelper.OnGetBaiDuLocationListener onGetBaiDuLocationListener = new LocationHelper.OnGetBaiDuLocationListener() {

        @Override
        public void onGetLocationErr() {
            mLocationView.setText(R.string.get_locationing_err);
        }

        @Override
        public void onGetBaiDuLocationOk(LocationHelper locationHelper) {
            mLocationView.setText(LocationHelper.getLocationHelper().getCityName());
            BaseStatisticsHelper.getBaseStatisticsHelper().update(CityChangeActivity.this);
        }

        @Override
        public void onGetBaiDuLocationErr() {
            mLocationView.setText(R.string.get_locationing_err);
        }
    };
}
