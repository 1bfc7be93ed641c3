/*
 * Shows a shop's photo album as a grid of thumbnails, and lets the user open a photo in detail or
 * add one through the camera button. connect sends the album request for the shop id taken from
 * the intent. For each right response, mModelCallBack turns the album into picture URLs for a new
 * ImageAdapter and swaps the loading layout for the main one. The main layout's visibility is what
 * onRestart reads to decide whether to reload, and onStop cancels the request held in mAction. The
 * camera button creates the UgcHelper that onActivityResult and exec later use.
 */
package com.baidu.shenbian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.model.AlbumsModel;
import com.baidu.shenbian.model.BaseAlumsModel;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.TakePhotoDataIntentModel;
import com.baidu.shenbian.util.ImageViewLoader;
import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.UgcHelper;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.TitleButtonView;

import java.util.ArrayList;

public class PicturesListForShopActivity extends BaseActivity implements UgcHelper.ShowUgcCommend {
    private GridView mPicGrid;
    private LinearLayout mLoadingLayout;
    private LinearLayout mMainLayout;
    private BaseAction mAction;
    private AlbumsModel mAlbumsModel;
    private ArrayList<String> mPicList;
    private String mPicPath;
    private String mShopInfoId;
    private String mShopName;
    private String mShopShowMode = "0";
    private UgcHelper mUgcHelper;
    /**
     * Filled from the display width in pixels, not the height; ImageAdapter sizes each square cell
     * from it.
     */
    int mScreenHeight;
    /**
     * Runs when the album request answers; a response that is not a right model changes nothing,
     * so the loading layout stays up.
     */
    private ModelCallBack mModelCallBack = new ModelCallBack() {
        @Override
        public void setModel(BaseModel model, ModelCallBackStatus ctrlId, RequestAdapter requestAdapter) {
            if (model.isRightModel()) {
                mAlbumsModel = (AlbumsModel) model;

                // mPicPath keeps its previous value when the response carries no path, so URLs are
                // still built from the last known base.
                if (!Util.isEmpty(mAlbumsModel.getPicPath()) && mAlbumsModel != null) {
                    mPicPath = mAlbumsModel.getPicPath();
                }
                // A fresh list and adapter are made on every response, so a reload replaces the
                // grid instead of adding to it.
                mPicList = new ArrayList<String>();
                int length = 0;
                // A missing album list leaves length at zero, which gives an empty grid that is
                // still made visible.
                if (null != mAlbumsModel && null != mAlbumsModel.getBaseAlumsModel()) {
                    length = mAlbumsModel.getBaseAlumsModel().size();
                }
                // Each entry's pFcrid is joined with the base path by Util.getPicPath, so grid
                // positions match the album entries the item click passes on.
                for (int i = 0; i < length; i++) {
                    mPicList.add(Util.getPicPath(mPicPath,
                            mAlbumsModel.getBaseAlumsModel().get(i).getpFcrid()));
                }
                mPicGrid.setAdapter(new ImageAdapter(mPicList));
                mLoadingLayout.setVisibility(View.GONE);
                mMainLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // The two checks are independent, so an OK result for 222 reloads the album and may also
        // be handed to the UGC helper.
        if (requestCode == 222 && resultCode == RESULT_OK) {
            connect();
        }

        // mUgcHelper exists only after the camera button has been tapped; through hasResult the
        // helper decides which request codes are its own.
        if ( resultCode == RESULT_OK && mUgcHelper != null) {
            if (mUgcHelper.hasResult(requestCode)) {
                mUgcHelper.result(requestCode, resultCode, data);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The shop id must be read before connect, which sends it as the s_fcrid parameter.
        mShopInfoId = getIntent().getStringExtra("s_fcrid");

        App.USER_BEHAVIOR.add("morepic_into?s_fcry=" + this.mShopInfoId);

        connect();

        WindowManager manage =getWindowManager();
        Display display = manage.getDefaultDisplay();

        mScreenHeight = display.getWidth();
        MyLog.d("test", ""+mScreenHeight) ;
    }

    @Override
    public void initIntentData() {
        mShopName = getIntent().getStringExtra("shop_name");
        mShopShowMode = getIntent().getStringExtra("show_mode");

    }

    @Override
    public void initLayout() {
        setContentView(R.layout.picture_list_layout);
        mMainLayout = (LinearLayout) findViewById(R.id.mainview);
        mMainLayout.setVisibility(View.GONE);

        mLoadingLayout = (LinearLayout) findViewById(R.id.base_loading);
        mLoadingLayout.setVisibility(View.VISIBLE);

        mPicGrid = (GridView) findViewById(R.id.pic_grid);

        TextView barTitle = (TextView) this.findViewById(R.id.base_title_tv);
        barTitle.setText(R.string.pic_list_title);

        TitleButtonView leftButton=(TitleButtonView) findViewById(R.id.leftTBV);
        leftButton.setText(R.string.back);
        leftButton.setBackgroundResource(R.drawable.back_btn_background);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PicturesListForShopActivity.this.finish();
            }
        });

        TitleButtonView rightButton=(TitleButtonView) findViewById(R.id.rightTBV);
        rightButton.setImageResource(R.drawable.camera_icon);
        rightButton.setImageVIewPadding(3, 3, 3, 3);

        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                TakePhotoDataIntentModel dataIntentModel = new TakePhotoDataIntentModel();
                dataIntentModel.shopId = mShopInfoId;
                dataIntentModel.shopName = mShopName;

                // An empty show mode marks the shop as a commodity shop and "0" marks it as not
                // one; any other value leaves isCommondityShop as the new model set it.
                if (Util.isEmpty(mShopShowMode)) {
                    dataIntentModel.isCommondityShop = true;
                } else if (mShopShowMode.equals("0")) {
                    dataIntentModel.isCommondityShop = false;
                }

                // Each tap replaces mUgcHelper with a new helper and registers this activity as
                // the ShowUgcCommend whose exec reopens that helper's dialog.
                mUgcHelper = new UgcHelper(PicturesListForShopActivity.this ,dataIntentModel);
                mUgcHelper.showUgcDialog();
                UgcHelper.setUgcCommend(PicturesListForShopActivity.this);
            }
        });

        mPicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                App.USER_BEHAVIOR.add("morepic_click?r=" + position);
                Intent intent = new Intent();
                intent.setClass(PicturesListForShopActivity.this, CommodityDetailActivity.class);
                // The whole album model and the tapped position go along, so the detail screen
                // gets the same list the grid was built from, plus the shop fields.
                intent.putExtra(CommodityDetailActivity.CALLED_BY, CommodityDetailActivity.CALLED_BY_TYPE_SHOP_ALBUM);
                intent.putExtra("model", mAlbumsModel);
                intent.putExtra("position", position);
                intent.putExtra("s_fcrid", mShopInfoId);
                intent.putExtra("shop_name", mShopName);
                intent.putExtra("show_mode", mShopShowMode);
                startActivity(intent);
            }
        });
    }

    @Override
    public void connect() {
        // A new action is made on each call, so onStop cancels only the latest request; the
        // parameters are fixed, so every reload asks for the same page.
        mAction = ActionFactory.getAction(BaseAction.ALBUMS_PAGE);
        mAction.addGetParams("s_fcrid", mShopInfoId);
        mAction.addGetParams("t", "0");
        mAction.addGetParams("p", "0");
        mAction.addGetParams("pn", "200");

        mAction.addModelCallBack(mModelCallBack);
        ActionController.asyncConnect(mAction);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling on stop keeps the callback from touching views after the screen is gone;
        // onRestart starts the request again if the album had not been shown yet.
        ActionController.cancel(mAction);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A visible main layout means a right response was already shown; only otherwise is the
        // request sent again.
        if (mMainLayout.getVisibility() != View.VISIBLE) {
            connect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The reshow state is static in UgcHelper rather than held by this activity, so it is
        // checked again on every resume.
        if (UgcHelper.getReShowButton()) {
            UgcHelper.reShowUgcButtonOnce();
        }
    }

    /**
     * Refreshing just resends the album request, and the callback then rebuilds the adapter.
     */
    @Override
    public void refreshView() {
        connect();
    }

    /**
     * Binds picture URLs to square ImageViews; getItem and getItemId both return the position,
     * since the click handler works from the position alone.
     */
    class ImageAdapter extends BaseAdapter {
        ArrayList<String> imageUrls;

        public ImageAdapter(ArrayList<String> imageUrls) {
            this.imageUrls = imageUrls;
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView == null) {
                // Size and scale type are set only when a view is inflated, and recycled views
                // keep them. For a 480-pixel-wide display, each cell is 480 * 7 / 24 = 140 pixels
                // square.
                imageView = (ImageView) getLayoutInflater().inflate(R.layout.picture_list_item, null);
                imageView.setLayoutParams(new AbsListView.LayoutParams(mScreenHeight*7/24 , mScreenHeight*7/24 ));
                imageView.setAdjustViewBounds(false);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                imageView = (ImageView) convertView;
            }

            // Every bind asks the loader for the URL at this position, including for a recycled
            // view that showed another picture.
            ImageViewLoader.getInstance().download(imageUrls.get(position), imageView);
            return imageView;
        }
    }

    /**
     * Called through the ShowUgcCommend interface registered on the camera tap; it reopens the
     * dialog of the helper made there.
     */
    @Override
    public void exec() {
        mUgcHelper.showUgcDialog();
    }
}
