/*
 * Shows a four-image pager with a dot indicator, under a title bar whose left button closes the
 * screen. onCreate records a "play_into" behavior entry after the base setup runs. initLayout sets
 * the layout, builds one ImageView per drawable and hands them, with the flipper and dot view, to
 * ViewFlipperHelper. It then calls initTitle. initIntentData and connect are left empty.
 */
package com.baidu.shenbian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.shenbian.R;
import com.baidu.shenbian.view.DotView;
import com.baidu.shenbian.view.TitleButtonView;
import com.baidu.shenbian.view.ViewFlipperHelper;

import java.util.ArrayList;

public class WanZhuanShenBianActivity extends BaseActivity {

    /**
     * Drawable ids in display order; the flipper shows the pages in the order of this list.
     */
    private ArrayList<Integer> mImageRes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.USER_BEHAVIOR.add("play_into");
    }

    @Override
    public void initIntentData() {
    }

    @Override
    public void connect() {
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.wan_zhuan_shen_bian_layout);
        mImageRes = new ArrayList<Integer>();
        // 图片资源
        mImageRes.add(R.drawable.wan_zhuan_shen_bian_01);
        mImageRes.add(R.drawable.wan_zhuan_shen_bian_02);
        mImageRes.add(R.drawable.wan_zhuan_shen_bian_03);
        mImageRes.add(R.drawable.wan_zhuan_shen_bian_04);
        ViewFlipper imageFlipper = (ViewFlipper) findViewById(R.id.image_flipper);
        DotView dotView = (DotView) findViewById(R.id.dot_view);
        ViewFlipperHelper mViewFlipperHelper = new ViewFlipperHelper();
        ArrayList<View> imageViews = new ArrayList<View>();
        // Each resource gets its own ImageView, so the page count equals the size of mImageRes,
        // which is four here.
        for (int res : mImageRes) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(res);
            imageViews.add(imageView);
        }
        mViewFlipperHelper.initLayout(this, imageFlipper, dotView, imageViews);
        
        // Must come after setContentView, because initTitle looks up the title views in that
        // layout.
        initTitle();
    }

    public void initTitle() {
        ((TextView)findViewById(R.id.base_title_tv)).setText(R.string.wan_zhan_shen_bian);

        TitleButtonView title_left_btn = (TitleButtonView) findViewById(R.id.leftTBV);
        title_left_btn.setImageResource(R.drawable.back_icon);
        title_left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WanZhuanShenBianActivity.this.finish();
            }
        });
        title_left_btn.setBackgroundResource(R.drawable.back_btn_background);
        TitleButtonView title_right_btn = (TitleButtonView) findViewById(R.id.rightTBV);
        // INVISIBLE hides the right button but, unlike GONE, keeps its space in the title bar.
        title_right_btn.setVisibility(View.INVISIBLE);
    }

}
