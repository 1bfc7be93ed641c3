/*
 * Shows the details of one coupon, loaded asynchronously from the coupon id passed in the
 * launching intent's "fcrid" extra. connect() builds a "new_coupon_info" action that carries that
 * id and registers mCallBack on it. The callback either fills the title, price, validity and site
 * views and builds a short, expandable list of shops from the returned CouponModel, or switches to
 * the error view. Clicks on the web-link icon, the retry button and the back title button are
 * routed through this activity's onClick. The id must be stored and the views looked up before a
 * response arrives, because the callback writes straight into those view fields.
 */
package com.baidu.shenbian.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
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
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.CouponModel;
import com.baidu.shenbian.model.CouponShopModel;
import com.baidu.shenbian.util.ImageViewLoader;
import com.baidu.shenbian.view.EllipsizingTextView;
import com.baidu.shenbian.view.TitleButtonView;

import java.util.ArrayList;

public class NewCouponInfoActivity extends BaseActivity implements
        OnClickListener{

    private Button mRetryButton;
    /**
     * Switches the screen between its loading, main and error states: loading from initLayout,
     * main on a good response, error on a bad one.
     */
    private LoadingViewInterface mNormalLoadingView;
    
    private TitleButtonView mLeftButtonView;
    private TitleButtonView mRightButtonView;
    
    private ImageView mCouponPicImageView;
    private EllipsizingTextView mCouponTitleTextView;
    private TextView mCouponPriceTextView;
    private TextView mCouponValueTextView;
    private TextView mCouponRebateTextView;
    private TextView mCouponBoughtTextView;
    private TextView mCouponBeginDataTextView;
    private TextView mCouponDiffDataTextView;
    private TextView mCouponSiteNameTextView;
    private TextView mCouponShopCountTextView;
    private ImageView mCouponGotoWebButton;
    private TextView mMoreTextView;
    
    /**
     * Stays null until a successful response sets it, so a tap on the web-link icon before then
     * opens nothing.
     */
    private String mWebUrl;
    /**
     * Receives the inflated shop rows and dividers; it is hidden when the response has no shops.
     */
    private LinearLayout mListLayout;
    
    
    /**
     * Kept as a field so each row's click listener can look up its shop id by the index stored in
     * the row's tag.
     */
    private ArrayList<CouponShopModel> mShopList;
    private CouponModel mCouponModel;
    /**
     * Shop count from the last response, read later by the "more" listener to know where to stop.
     */
    private int mSize;
    
    private String mCouponId;
    @Override
    public void initIntentData() {
        // The same key, "fcrid", is used as the GET parameter name when the request is built in
        // connect().
        mCouponId = getIntent().getStringExtra("fcrid");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // connect() reads mCouponId and the response is applied to view fields, so both must
        // already be set when this runs; the screen is filled later, when mCallBack is invoked.
        connect();
        // Records a behaviour event once per creation of this screen.
        App.USER_BEHAVIOR.add("coupon_detail_click");
    }
    
    @Override
    public void initLayout() {
        setContentView(R.layout.new_coupon_info_layout);
        mNormalLoadingView = new NormalLoadingView(this);
        mListLayout = (LinearLayout)findViewById(R.id.list_layout);
        
        mCouponTitleTextView = (EllipsizingTextView)findViewById(R.id.coupon_title);
        mCouponPicImageView = (ImageView)findViewById(R.id.coupon_pic);
        mCouponPriceTextView = (TextView)findViewById(R.id.coupon_price);
        mCouponValueTextView = (TextView)findViewById(R.id.coupon_goods_value);
        mCouponRebateTextView = (TextView)findViewById(R.id.coupon_rebate);
        mCouponBeginDataTextView = (TextView)findViewById(R.id.coupon_begin_data);
        mCouponDiffDataTextView = (TextView)findViewById(R.id.coupon_diff_data);
        mCouponBoughtTextView = (TextView)findViewById(R.id.coupon_bought);
        mCouponSiteNameTextView = (TextView)findViewById(R.id.coupon_site_name);
        mCouponGotoWebButton = (ImageView)findViewById(R.id.coupon_goto_web);
        mCouponShopCountTextView = (TextView)findViewById(R.id.coupon_shop_count);
        mMoreTextView = (TextView)findViewById(R.id.look_more);
        // Hidden by default; it becomes visible only when the response lists more than three
        // shops.
        mMoreTextView.setVisibility(View.GONE);
        
        mCouponGotoWebButton.setOnClickListener(this);
        initTitle();
        
        // The loading state stays until mCallBack switches to the main or error view.
        mNormalLoadingView.showLoadingView();
        // 抽取出错UI
        mRetryButton = (Button) findViewById(R.id.btn01);
        // The retry button re-sends the same request through onClick.
        mRetryButton.setOnClickListener(this);
    }

    public void initTitle() {
        ((TextView) findViewById(R.id.base_title_tv))
                .setText(R.string.new_coupon_info);
        mLeftButtonView = (TitleButtonView) findViewById(R.id.leftTBV);
        mLeftButtonView.setOnClickListener(this);
        mLeftButtonView.setBackgroundResource(R.drawable.back_btn_background);
        mLeftButtonView.setText(R.string.back);
        mRightButtonView = (TitleButtonView) findViewById(R.id.rightTBV);
        mRightButtonView.setText(R.string.expand);
        // INVISIBLE rather than GONE, so the right button still takes up its space in the title
        // bar, which plausibly keeps the title layout balanced.
        mRightButtonView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void connect() {
        // The action name selects the request; the callback and the coupon id are attached before
        // the action is handed to the async controller.
        BaseAction action = ActionFactory.getAction("new_coupon_info");
        action.addModelCallBack(mCallBack);
        action.addGetParams("fcrid", mCouponId);
        ActionController.asyncConnect(action);
    }

    /**
     * Receives the result of the request sent by connect(), whether the first load, a retry or a
     * refresh.
     */
    private ModelCallBack mCallBack = new ModelCallBack() {
        public void setModel(BaseModel baseModel, ModelCallBackStatus status,
                RequestAdapter adapter) {
            // Any model that is not a right model, such as one from a network failure or an empty
            // result, leads to the error view with its retry button.
            if (baseModel.isRightModel()) {
                mNormalLoadingView.showMainView();
                // The cast assumes the "new_coupon_info" action always yields a CouponModel.
                mCouponModel = (CouponModel)baseModel;
                mCouponTitleTextView.setText(mCouponModel.getmTitle());
                // The title wraps to at most two lines; the ellipsizing view handles any longer
                // text.
                mCouponTitleTextView.setMaxLines(2);
                ImageViewLoader.getInstance().download(mCouponModel.getmPicPath(),
                        mCouponPicImageView);
                // The symbol_with_count format is shared by price and goods value, so both are
                // shown the same way.
                mCouponPriceTextView.setText(String.format(
                        getResources().getString(R.string.symbol_with_count), 
                        mCouponModel.getmPrice()));
                mCouponValueTextView.setText(String.format(
                        getResources().getString(R.string.symbol_with_count), 
                        mCouponModel.getmGoodsValue()));
                mCouponRebateTextView.setText(
                        String.format(getResources().getString(R.string.rebate_with),
                                mCouponModel.getmRebate()));
                mCouponBoughtTextView.setText(mCouponModel.getmBought());
                mCouponBeginDataTextView.setText(String.format(
                        getResources().getString(R.string.period_of_validity),
                        mCouponModel.getmBeginData(), 
                        mCouponModel.getmEndData()));
                String diffData = mCouponModel.getmDiffData();
                // A missing or non-numeric diff value leaves the field empty. A fractional value
                // is truncated toward zero, so "2.9" shows as 2.
                try {
                    float diffDataInt = Float.parseFloat(diffData);
                    mCouponDiffDataTextView.setText("" + (int) diffDataInt);
                } catch (NumberFormatException e) {
                    mCouponDiffDataTextView.setText("");
                } catch (NullPointerException e) {
                    mCouponDiffDataTextView.setText("");
                }
                mCouponSiteNameTextView.setText(
                        String.format(getResources().getString(R.string.info_come_from),
                                mCouponModel.getmSiteName()));
                mCouponShopCountTextView.setText(String.format(
                        getResources().getString(R.string.shop_count), 
                        mCouponModel.getmShopCount()));
                
                
                
                // The shop list is laid out in four cases. A null or empty list hides the layout.
                // One to three shops are all shown, with dividers only between rows. More than
                // three shows the first three, and a "more" link appends the rest. For example,
                // five shops give rows 0, 1 and 2, each followed by a divider; tapping "more" then
                // adds rows 3 and 4 with one divider between them.
                mShopList = mCouponModel.getAl();
                if(mShopList != null)
                {
                    
                    mSize = mShopList.size();
                    if(mSize == 0)
                    {
                        mListLayout.setVisibility(View.GONE);
                    }else if(mSize != 0 && mSize < 4){
                        for(int i=0; i<mSize; i++)
                        {
                            final View itemView = LayoutInflater.from(NewCouponInfoActivity.this).inflate(R.layout.new_coupon_shoplist_item, null);
                            final TextView shopName = (TextView)itemView.findViewById(R.id.shop_name);
                            final TextView shopAddress = (TextView)itemView.findViewById(R.id.shop_address);
                            // The row's index in mShopList is stored as its tag, and the click
                            // listener reads it back to choose the shop.
                            itemView.setTag(i);
                            shopName.setText(mShopList.get(i).getmShopName());
                            shopAddress.setText(mShopList.get(i).getmShopAddress());
                            itemView.setOnClickListener(new OnClickListener(){

                                @Override
                                public void onClick(View v) {
                                    int j = (Integer)itemView.getTag();
                                    Intent intent = new Intent();
                                    intent.setClass(NewCouponInfoActivity.this,
                                            ShopInfoActivity.class);
                                    // Opens the shop detail screen for the tapped row's shop,
                                    // passing its id as "shopId".
                                    intent.putExtra("shopId", mShopList.get(j).getmShopId());
                                    startActivity(intent);
                                }
                                
                            });
                            mListLayout.addView(itemView);
                            // No divider follows the last row, so two shops give row, divider,
                            // row.
                            if(i != mSize -1)
                            {
                                View divView = LayoutInflater.from(NewCouponInfoActivity.this)
                                        .inflate(R.layout.coupon_div_layout, null);
                                mListLayout.addView(divView);
                            }
                        }
                    }else if(mSize > 3){
                        // Only indices 0 to 2 are shown at first; the rest wait for the "more"
                        // click.
                        for(int i =  0; i < 3; i++)
                        {
                            final View itemView = LayoutInflater.from(NewCouponInfoActivity.this).inflate(R.layout.new_coupon_shoplist_item, null);
                            final TextView shopName = (TextView)itemView.findViewById(R.id.shop_name);
                            final TextView shopAddress = (TextView)itemView.findViewById(R.id.shop_address);
                            itemView.setTag(i);
                            shopName.setText(mShopList.get(i).getmShopName());
                            shopAddress.setText(mShopList.get(i).getmShopAddress());
                            itemView.setOnClickListener(new OnClickListener(){

                                @Override
                                public void onClick(View v) {
                                    int j = (Integer)itemView.getTag();
                                    Intent intent = new Intent();
                                    intent.setClass(NewCouponInfoActivity.this,
                                            ShopInfoActivity.class);
                                    intent.putExtra("shopId", mShopList.get(j).getmShopId());
                                    startActivity(intent);
                                }
                                
                            });
                            mListLayout.addView(itemView);
                            
                            // Unlike the short-list case, a divider follows all three rows,
                            // including the third, because the hidden rows may be appended after
                            // it.
                            View divView = LayoutInflater.from(NewCouponInfoActivity.this)
                                    .inflate(R.layout.coupon_div_layout, null);
                            mListLayout.addView(divView);
                        }
                        mMoreTextView.setVisibility(View.VISIBLE);
                        mMoreTextView.setOnClickListener(new OnClickListener(){

                            @Override
                            public void onClick(View v) {
                                // Hiding the link right away means the remaining rows are appended
                                // only once.
                                mMoreTextView.setVisibility(View.GONE);
                                // Starts at 3 because indices 0 to 2 were already added, and reads
                                // mSize from the field as it is at click time.
                                for(int i = 3; i < mSize; i++)
                                {
                                    final View itemView = LayoutInflater.from(NewCouponInfoActivity.this).inflate(R.layout.new_coupon_shoplist_item, null);
                                    final TextView shopName = (TextView)itemView.findViewById(R.id.shop_name);
                                    final TextView shopAddress = (TextView)itemView.findViewById(R.id.shop_address);
                                    itemView.setTag(i);
                                    shopName.setText(mShopList.get(i).getmShopName());
                                    shopAddress.setText(mShopList.get(i).getmShopAddress());
                                    itemView.setOnClickListener(new OnClickListener(){

                                        @Override
                                        public void onClick(View v) {
                                            int j = (Integer)itemView.getTag();
                                            Intent intent = new Intent();
                                            intent.setClass(NewCouponInfoActivity.this,
                                                    ShopInfoActivity.class);
                                            intent.putExtra("shopId", mShopList.get(j).getmShopId());
                                            startActivity(intent);
                                        }
                                        
                                    });
                                    mListLayout.addView(itemView);
                                    // As in the short list, only the row for the final shop, at
                                    // mSize - 1, gets no divider after it.
                                    if(i != mSize -1)
                                    {
                                        View divView = LayoutInflater.from(NewCouponInfoActivity.this)
                                                .inflate(R.layout.coupon_div_layout, null);
                                        mListLayout.addView(divView);
                                    }
                                }
                            }
                            
                        });
                    
                    }
                }else{
                    mListLayout.setVisibility(View.GONE);
                }
                // The web URL is stored only on success, so the web-link icon stays inert after an
                // error.
                mWebUrl = mCouponModel.getmGoodsUrl();
            } else {
                // 网络错误或者没有数据
                mNormalLoadingView.showLoadingErrView();
            }
        }
    };
    
    @Override
    public void onClick(View v) {
        // Each branch compares by view identity and stands on its own, so a view that matches none
        // of them is ignored.
        if(v == mCouponGotoWebButton)
        {
            // The click event is recorded even when no URL has been loaded yet.
            App.USER_BEHAVIOR.add("coupon_click_infolink");
            if(mWebUrl != null)
            {
                // The URL is handed to the system as an ACTION_VIEW intent, so whichever app
                // handles that URI opens it.
                Uri gotoWeb = Uri.parse(mWebUrl);
                Intent i = new Intent(Intent.ACTION_VIEW,gotoWeb);  
                startActivity(i);
            }
        }
        if (v == mRetryButton) {
            // Retry re-sends the request with the same coupon id; the result again arrives through
            // mCallBack.
            connect();
        }
        if(v == mLeftButtonView)
        {
            // The back title button closes this screen.
            finish();
        }
        
    }
    @Override
    public void refreshView() {
        // A refresh re-runs the same request as a retry does.
        connect();
    }
    
}
