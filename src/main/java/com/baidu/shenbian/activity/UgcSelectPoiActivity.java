/*
 * Lets the user pick the shop that a shared or newly taken photo belongs to, then hands over to
 * next() from the base class. A shared image from the launching intent is decoded, downsampled if
 * large, written to the photo cache, and its path stored in takePhotoDataIntentModel. Text typed
 * or dictated into the shop-name box sets mKey and calls connect(), which sends a ShopsAction: a
 * keyword search, or a nearby query by coordinates when the box is empty. mModelCallBack feeds
 * each response into the list, the page counter, the last-visited row and the no-result view. Each
 * pick path (list item, last-visited shop, added shop) fills the shop fields on
 * takePhotoDataIntentModel before calling next().
 */
package com.baidu.shenbian.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.input.voice.VoiceInputActivity;
import com.baidu.mapapi.CoordinateConvert;
import com.baidu.mapapi.GeoPoint;
import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.action.ActionMapList;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.actioncontroller.action.ShopsAction;
import com.baidu.shenbian.location.LocationHelper;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.NetErrorModel;
import com.baidu.shenbian.model.bundle.ShopsBundleModel;
import com.baidu.shenbian.model.model.ShopModel;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.util.PathConfig;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.BaseListView;
import com.baidu.shenbian.view.TitleButtonView;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * 拍照发现，选择商户页面
 *
 */
public class UgcSelectPoiActivity extends BaseTakePhotoActivity implements View.OnClickListener{

    /**
     * Size threshold in KB: shared images of at least this many KB are decoded with a sample size
     * and then resized to 600 wide.
     */
    private static final int   mMaxImgSize = 50;//最大值
    private TextView           mLastShopTextView;
    private ImageView          mLastShopUpLine;
    private ImageView          mLastShopDownLine;
    private LinearLayout       mMainLayout;
    private EditText           mShopNameEditText;
    private BaseListView       mSelectShopListView;
    private ImageView          mVoiceInputButton;
    /**
     * Current search keyword; empty or null means the nearby ("share") query with coordinates is
     * sent instead of a name search.
     */
    private String             mKey;
    /**
     * Most recent response that passed isRightModel(); a later network error on a further page
     * redisplays its list with an error status.
     */
    private ShopsBundleModel   mSuggestions;
    /**
     * Copied from each good response and returned by checkHasMoreData(), so the list only asks for
     * another page while the server reports more.
     */
    private boolean            mHasMore;
    /**
     * Index of the next page to request, sent as the start index; reset to 0 for each new search
     * and advanced only after a good response that has results.
     */
    private int                mCurPage     = 0;
    private int                mTotal       = 0;
    private Button             mAddShopButton;
    // 添加的商户姓名
    private String             mAddShopName;
    // 添加商户的ID
    private String             mAddShopId;
    private Bitmap mBitmap = null;
    // 添加的商户是否为商品商户
    private boolean            mIsAddShopCommodity;

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 获取系统分享的图片
     */
    private void initSharedImage() {
        try {
            Intent myIntent   = getIntent();
            Bundle extras     = myIntent.getExtras();
            // Only images shared through EXTRA_STREAM are handled; if the extras are missing the
            // exception is caught below and no image path is set.
            Parcelable imgUri = extras.getParcelable(Intent.EXTRA_STREAM);
            if (imgUri != null) {
                imgUri = (Uri)imgUri;
                ContentResolver cr = getContentResolver();
                InputStream is = cr.openInputStream((Uri) imgUri);

                // The whole stream is read first, since available() may count only the bytes
                // buffered so far. The 50 KB threshold is compared against the bytes read.
                is = new ByteArrayInputStream(ModifyPersonInfoActivity.readStream(is));
                int imgsize = is.available() / 1024;
                BitmapFactory.Options opts = new BitmapFactory.Options();
                //对大图进行降低分辨率加载
                if (imgsize >= mMaxImgSize) {
                	// Example: 200 KB gives 200/50 = 4 and a sample size of 2; 450 KB gives 9 and
                	// 3; 120 KB gives 2 (integer division), sqrt about 1.41, so 1.
                	opts.inSampleSize = (int)Math.sqrt(imgsize / mMaxImgSize);
                }
                
                // 根据options的配置加载出图片
                mBitmap = BitmapFactory.decodeStream(new BufferedInputStream(is), null, opts);
                // 把图片缩放为600宽度
                if (imgsize >= mMaxImgSize) {
                    // Small images (under 50 KB) keep their decoded size; larger ones are scaled
                    // to a width of 600 after the downsampled decode.
                    mBitmap = Util.resizeBitmap(mBitmap, 600);
                }
                // 图片处理完成后写入文件。
                takePhotoDataIntentModel.imagePath = Util.writeToFile(mBitmap, PathConfig.TAKE_PHOTO_PATH_CACHE, PathConfig.getPicCacheNameAddFilter());
                // 回收掉图片，防止图片过大溢出
                mBitmap.recycle();
                // The bitmap has been written to the cache file, whose path is all later steps
                // need, so the in-memory copy is released.
                mBitmap = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置无结果是执行
     */
    public void setNoResult() {
        // 为零时执行
        if (mSelectShopListView.getCurrentListSize() == 0) {
            // Runs only when the list is empty, which the callback reaches when the first page
            // reports a total of 0.
            findViewById(R.id.tv_no_result).setVisibility(View.VISIBLE);
            mAddShopButton = (Button) findViewById(R.id.tp_add_shop);
            // The add-shop button stays hidden; its handler is still set so it opens
            // AddShopIndexActivity with from=1, the typed text as "input" and request code 1,
            // whose result onActivityResult stores.
            mAddShopButton.setVisibility(View.GONE);
            mAddShopButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(UgcSelectPoiActivity.this, AddShopIndexActivity.class);
                    intent.putExtra("from", 1);
                    intent.putExtra("input", mShopNameEditText.getText().toString());
                    startActivityForResult(intent, 1);

                }
            });
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        // The add-shop entry, item id 0, is offered only when App.isAddshop is set; otherwise the
        // menu is left empty and true is returned.
        if (App.isAddshop) {
            // 本地添加
            menu.add(0, 0, 0, getString(R.string.add_shop));
            menu.getItem(0).setIcon(R.drawable.menu_add_shop);
            return super.onPrepareOptionsMenu(menu);
        }
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Item 0 opens the same add-shop screen as the no-result button, but without the typed
            // text; the result comes back with request code 1.
            case 0:
                // 添加商户
                Intent intent = new Intent();
                intent.setClass(this, AddShopIndexActivity.class);
                intent.putExtra("from", 1);
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared image is read before the title is chosen, and the saved added shop is shown
        // as a shortcut row before any search runs.
        initSharedImage();//获取系统分享的图片
        initTitle();
        setAddShopView();
        // 用户行为上报
        App.USER_BEHAVIOR.add("poiPage_into");
        initSharedImage();
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.take_photo_select_shop_layout);
        mMainLayout = (LinearLayout) findViewById(R.id.main);

        mShopNameEditText = (EditText)findViewById(R.id.shop_name_input);
        mShopNameEditText.addTextChangedListener(new ShopNameTextWatcher());
        mSelectShopListView = new SelectShopListView(this, mMainLayout);
        // The list shows shop-name suggestions; its requestListData() calls back into connect(),
        // so this activity drives all loading.
        mSelectShopListView.initListView(BaseAction.SHOP_NAME_SUGGESTION);
        mLastShopUpLine = (ImageView) findViewById(R.id.last_shop_up_line);
        mLastShopDownLine = (ImageView) findViewById(R.id.last_shop_line);
        mLastShopTextView = (TextView) findViewById(R.id.last_shop_string);

        mLastShopUpLine.setVisibility(View.GONE);
        mLastShopDownLine.setVisibility(View.GONE);
        // The last-visited row and both of its divider lines start hidden until the first page of
        // results supplies a shop.
        mLastShopTextView.setVisibility(View.GONE);

        mVoiceInputButton = (ImageView) findViewById(R.id.voice_input);
        mVoiceInputButton.setOnClickListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with data other than voice input (request 1001) is treated as the add-shop
        // screen returning the new shop's name, id and commodity flag.
        if (data != null && requestCode != 1001) {
            mAddShopName = data.getStringExtra("shop_name");
            mAddShopId = data.getStringExtra("shop_id");
            // When the extra is missing the shop counts as a commodity shop (default true).
            mIsAddShopCommodity = data.getBooleanExtra("is_commodity_shop", true);
            App.getPreference().setAddShopName(mAddShopName);
            App.getPreference().setAddShopId(mAddShopId);
            // Saved in preferences so the shortcut row built by setAddShopView() survives leaving
            // and reopening this screen.
            App.getPreference().setAddShopHasCommodity(mIsAddShopCommodity);
            setAddShopView();
            // Clearing the box fires the text watcher, which resets paging and reloads with an
            // empty key, meaning the nearby query.
            mShopNameEditText.setText("");
        } else if (requestCode == 1001 && resultCode == 101) {
            // Voice input returns result code 101 with the recognised text in "msg"; setting it
            // fires the text watcher and so a keyword search.
            mShopNameEditText.setText(data.getStringExtra("msg"));
        }
    }

    public void initTitle() {
        TextView base_title_tv = (TextView) findViewById(R.id.base_title_tv);
        // A photo from source 2 that carries its own latitude and longitude gets the album title,
        // matching connect(), which then searches around the photo's coordinates.
        if (takePhotoDataIntentModel.photoFrom == 2
                && !Util.isEmpty(takePhotoDataIntentModel.latitude) && !Util.isEmpty(takePhotoDataIntentModel.longitude)) {
            base_title_tv.setText(R.string.take_photo_select_shop_form_album);
        } else {
            base_title_tv.setText(R.string.take_photo_select_shop);
        }
        TitleButtonView tbv = (TitleButtonView)findViewById(R.id.leftTBV);
        tbv.setText(R.string.back);
        tbv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tbv.setBackgroundResource(R.drawable.back_btn_background);

        TitleButtonView rightTBV = (TitleButtonView)findViewById(R.id.rightTBV);
        rightTBV.setImageResource(R.drawable.button_refresh);
        rightTBV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh restarts from the first page; an empty box leaves mKey as it was, so the
                // last keyword (if any) is searched again.
                mCurPage = 0;
                String key = mShopNameEditText.getEditableText().toString();
                if (!Util.isEmpty(key)) {
                    mKey = key;
                }
                mSelectShopListView.resetListView();
                connect();
            }
        });
    }

    private void setAddShopView() {
        TextView addshop = (TextView) findViewById(R.id.add_shop);
        ImageView addshopline = (ImageView) findViewById(R.id.add_shop_line);
        String shopName = App.getPreference().getAddShopName();
        String shopId = App.getPreference().getAddShopId();
        boolean hasCommodity = App.getPreference().getAddShopHasCommodity();

        // Both name and id must be saved for the row to appear; with either missing the row and
        // its divider are hidden.
        if (Util.isEmpty(shopName) || Util.isEmpty(shopId)) {
            addshop.setVisibility(View.GONE);
            addshopline.setVisibility(View.GONE);
        } else {
            addshop.setVisibility(View.VISIBLE);
            addshopline.setVisibility(View.VISIBLE);
            addshop.setText(shopName);
            addshop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The stored name may carry HTML, so tags are stripped before the name is
                    // handed on.
                    takePhotoDataIntentModel.shopName = Util.getNotHtml(shopName);
                    takePhotoDataIntentModel.shopId = shopId;
                    takePhotoDataIntentModel.isCommondityShop = hasCommodity;
                    next();
                }
            });
        }
    }

    private void setLastViewShops(ShopModel shop) {

        TextView lastshop = (TextView) findViewById(R.id.last_shop);
        // Reached only with the first page of a good response; a null shop, or one missing its
        // name or id, hides the row and both dividers.
        if(null == shop || Util.isEmpty(shop.name) || Util.isEmpty(shop.id)){
            // 为空时隐藏上次商户及两端分隔线
            lastshop.setVisibility(View.GONE);
            mLastShopTextView.setVisibility(View.GONE);
            mLastShopUpLine.setVisibility(View.GONE);
            mLastShopDownLine.setVisibility(View.GONE);
            return;
        }
        
        final String shopName = shop.name;
        final String shopId  = shop.id;
        if(Util.isEmpty(shopId)){
            // 为空时隐藏上次商户及两端分隔线
            lastshop.setVisibility(View.GONE);
            mLastShopTextView.setVisibility(View.GONE);
            mLastShopUpLine.setVisibility(View.GONE);
            mLastShopDownLine.setVisibility(View.GONE);
            return;
        }

        lastshop.setVisibility(View.VISIBLE);
        mLastShopTextView.setVisibility(View.VISIBLE);
        mLastShopUpLine.setVisibility(View.VISIBLE);
        mLastShopDownLine.setVisibility(View.VISIBLE);
        // The name is turned into HTML and rendered with Html.fromHtml, while the click handler
        // below passes on the tag-free version.
        lastshop.setText(Html.fromHtml(Util.getHtml(shopName)));
        lastshop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The behaviour record carries the shop's name and id; next() then continues with
                // this shop.
                App.USER_BEHAVIOR.add("poiPage_to_lastBeenTo?shop_name=" + shopName + "&s_fry=" + shopId);
                takePhotoDataIntentModel.shopName = Util.getNotHtml(shopName);
                takePhotoDataIntentModel.shopId    = shopId;
                next();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Voice input is started with request code 1001 so onActivityResult can tell its result
        // from the add-shop screen's.
        if (view == mVoiceInputButton) {
            Intent intent = new Intent();
            intent.setClass(this, VoiceInputActivity.class);
            startActivityForResult(intent, 1001);
        }
    }

    /**
     * 商家搜索列表
     *
     */
    private class SelectShopListView extends BaseListView {

        @Override
        public void onNewItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
            ShopModel item = (ShopModel) getModelByIndex(index);
            // 用户行为记录
            if (takePhotoDataIntentModel.photoFrom == 2
                    && !Util.isEmpty(takePhotoDataIntentModel.latitude) && !Util.isEmpty(takePhotoDataIntentModel.longitude)) {
                App.USER_BEHAVIOR.add("poiPage_clickPhoto_nearby?t=" + index + "&shop_name="+item.name+"&s_fry=" + item.id);

            }else{
                App.USER_BEHAVIOR.add("poiPage_clickNearby?t=" + index + "&shop_name="+item.name+"&s_fry=" + item.id);

            }
            // An extra pair of events is logged when the list came from a keyword search rather
            // than the nearby query.
            if(!Util.isEmpty(mKey)){
                App.USER_BEHAVIOR.add("photobutton_selshop_click_default?r=" + index + "&s_fcry=" + item.id);
                App.USER_BEHAVIOR.add("poiPage_clickSug?t=" + index + "&shop_name="+item.name+"&s_fry=" + item.id);
            }

            // Unlike the other pick paths, the name is passed on as the server sent it, and the
            // commodity flag comes from isEatingHouse.
            takePhotoDataIntentModel.shopName = item.name;
            takePhotoDataIntentModel.shopId = item.id;
            takePhotoDataIntentModel.isCommondityShop = item.isEatingHouse;
            next();
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            return false;
        }

        @Override
        protected boolean checkHasMoreData() {
            return mHasMore;
        }

        @Override
        protected AbsListView createListView() {
            return (ListView) LayoutInflater.from(mContext).inflate(R.layout.list_view_layout, null);
        }

        @Override
        protected View createListItem(int index) {
            return LayoutInflater.from(mContext).inflate(R.layout.take_photo_select_shop_suggestion_item, null);
        }

        @Override
        protected void setListItem(View v, int index) {
            TextView tv_name = ((TextView) v.findViewById(R.id.name));
            TextView tv_address = ((TextView) v.findViewById(R.id.address));
            TextView tv_distance = ((TextView) v.findViewById(R.id.distance));
            ShopModel shop       = (ShopModel) getModelByIndex(index);

            tv_name.setText(shop.name);
            tv_address.setText(shop.address);
            tv_distance.setText(shop.distance);
            // A shop with no address also shows no distance, so both fields are cleared together.
            if (Util.isEmpty(shop.address)) {
                tv_address.setText("");
                tv_distance.setText("");
            }
        }

        @Override
        protected void onDataError() {
        }

        @Override
        protected BaseAction requestListData(RequestType type) {
            // Loading is delegated to the activity's connect(); null is returned because the
            // result reaches the list through mModelCallBack.
            UgcSelectPoiActivity.this.connect();
            return null;
        }

        public SelectShopListView(Context context, ViewGroup parentView) {
            super(context, parentView);
        }

    }

    @Override
    public void connect() {
        View noResultText = findViewById(R.id.tv_no_result);
        // The no-result text and add-shop button are hidden before each request; the callback
        // shows the text again when a first page is empty.
        noResultText.setVisibility(View.GONE);
        View addShopButton = findViewById(R.id.tp_add_shop);
        addShopButton.setVisibility(View.GONE);
        ShopsAction shopAction = (ShopsAction)ActionFactory.getAction(ActionMapList.OPEN_API_SHOPS[0]);
        // 设置关键字类型
        if(!Util.isEmpty(mKey)){
            // With a keyword the query type is empty and the keyword is the search text; without
            // one the "share" type asks for nearby shops.
            shopAction.setQueryTpye("");
            shopAction.setSortType("0");
            shopAction.setMaxResults(10);
            shopAction.setWhatToFind(mKey);
        }else{
            shopAction.setQueryTpye("share");
        }

        String cityId = LocationHelper.getLocationHelper().getCityCode();
        // The current location's city code is preferred, and the last saved city code is used when
        // location has none.
        if (Util.isEmpty(cityId)) {
            cityId = App.getPreference().getLastCityCode();
        }
        shopAction.setCityId(cityId);
        // 有关键字时不传递经纬度
        if (Util.isEmpty(mKey)) {
            // Coordinates are sent only without a keyword; the photo's own latitude and longitude,
            // when both are present, must parse as doubles.
            if (!Util.isEmpty(takePhotoDataIntentModel.latitude) && !Util.isEmpty(takePhotoDataIntentModel.longitude)) {
                double x = Double.parseDouble(takePhotoDataIntentModel.latitude);
                double y = Double.parseDouble(takePhotoDataIntentModel.longitude);

                // A latitude or longitude of exactly 0.0 is taken as no position, and the device
                // location's Baidu coordinates are used instead.
                if (x != 0.0 && y != 0.0) {
                    // 先转成百度坐标
                    GeoPoint wgs84Point = new GeoPoint(
                            (int) (x * 1e6),
                            (int) (y * 1e6)
                    );
                    // Example: latitude 39.9 and longitude 116.4 become the E6 point (39900000,
                    // 116400000), which is converted from WGS-84 to Baidu coordinates.
                    Bundle bundle = CoordinateConvert.fromWgs84ToBaidu(wgs84Point);
                    // 这里返回的是百度经纬度
                    GeoPoint baiduPoint = CoordinateConvert.bundleDecode(bundle);
                    // X carries the longitude and Y the latitude, both as E6 integers written as
                    // strings.
                    shopAction.setBaiduCoordinateX(baiduPoint.getLongitudeE6() + "");
                    shopAction.setBaiduCoordinateY(baiduPoint.getLatitudeE6() + "");

                } else {
                    shopAction.setBaiduCoordinateX(LocationHelper.getLocationHelper().getbdx());
                    shopAction.setBaiduCoordinateY(LocationHelper.getLocationHelper().getbdy());
                }
            } else {
                shopAction.setBaiduCoordinateX(LocationHelper.getLocationHelper().getbdx());
                shopAction.setBaiduCoordinateY(LocationHelper.getLocationHelper().getbdy());
            }
        }
        shopAction.setCategoryId(takePhotoDataIntentModel.poiGradeId + "");
        shopAction.setGradeId(takePhotoDataIntentModel.gradeId + "");
        // The page counter is sent as the start index; paging and size are set after the keyword
        // branch, so 10 results sorted by "0" apply to both query types.
        shopAction.setStartIndex(mCurPage);
        shopAction.setBduss(PassportHelper.getBduss());
        shopAction.setMaxResults(10);
        shopAction.setSortType("0");
        shopAction.addModelCallBack(mModelCallBack);
        // The request runs asynchronously; mModelCallBack receives the response and updates the
        // list.
        ActionController.asyncConnect(shopAction);
    }

    private ModelCallBack mModelCallBack = new ModelCallBack() {

        @Override
        public void setModel(BaseModel reqModel, ModelCallBackStatus state, RequestAdapter req) {
            if (reqModel instanceof NetErrorModel) {
                // On the first page there is nothing to keep, so only a toast is shown; on later
                // pages the previous list is redisplayed with an error status.
                if (mCurPage == 0) {
                    Util.showToast(UgcSelectPoiActivity.this, getString(R.string.net_err));
                }else{
                    Util.showToast(UgcSelectPoiActivity.this, getString(R.string.net_err));
                    BaseListView.DataStatus status = BaseListView.DataStatus.STATE_ERROR;
                    mSelectShopListView.updateListView(mSuggestions.list, status);
                }
                
            }else{
                BaseListView.DataStatus status = BaseListView.DataStatus.STATE_OK;

                // A response that fails isRightModel() marks the list with an error status; if an
                // earlier good response exists, its list is redisplayed.
                if (reqModel.isRightModel()) {
                    mSuggestions = (ShopsBundleModel) reqModel;
                    mHasMore = mSuggestions.hasMore;
                    ShopModel lastGoToShopModel = mSuggestions.lastGotoShopModel;
                    // The first page also fills the last-visited row and decides whether to show
                    // the no-result view; the page counter advances only when the total is above
                    // 0.
                    if (mCurPage == 0) {
                        setLastViewShops(lastGoToShopModel);
                        mTotal = mSuggestions.total;
                        if (mTotal == 0) {
                            setNoResult();
                        } else {
                            status = BaseListView.DataStatus.STATE_OK;
                            mCurPage++;
                            findViewById(R.id.tv_no_result).setVisibility(View.GONE);
                            findViewById(R.id.tp_add_shop).setVisibility(View.GONE);

                        }
                    } else {
                        mTotal = mSuggestions.total;
                        status = BaseListView.DataStatus.STATE_OK;
                        // Later pages always advance the counter, so the next connect() from the
                        // list asks for the following page.
                        mCurPage++;
                    }
                } else {
                    status = BaseListView.DataStatus.STATE_ERROR;
                }
                // mSuggestions stays null until the first good response, so an early error leaves
                // the list untouched.
                if (mSuggestions != null) {
                    mSelectShopListView.updateListView(mSuggestions.list, status);
                }
            }
           
        }
    };
    
    /**
     * 商户名称改变监听，输入字符后请求商户列表
     *
     */
    class ShopNameTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            // Every change, including clearing the box, restarts at page 0 with the new text as
            // the key and sends a request at once, so each keystroke starts a fresh search.
            mCurPage = 0;
            String key =  s.toString();
            mKey       = key;
            
            mSelectShopListView.resetListView();
            connect();
        }

        @Override
        public void afterTextChanged(Editable arg0) {
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

    }

}
