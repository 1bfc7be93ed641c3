/*
 * Final step of the photo flow. It shows the chosen photo, commodity and shop, takes a text
 * description, and lets the user switch sharing to Sina and RenRen on or off before uploading.
 * Each network's icon is a level drawable whose level (0 not bound, 1 bound but off, 2 on) mirrors
 * the isSinaSns and isRenRenSns flags in takePhotoDataIntentModel. initLayout and onResume derive
 * those levels from the app's bind and sync settings, and clicks toggle them. okClick hands the
 * model to UploadPictureHelper, records the shop as the last one used and closes the screen.
 */
package com.baidu.shenbian.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.shenbian.R;
import com.baidu.shenbian.uploadpicture.UploadPictureHelper;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.TitleButtonView;

public class TakePhotoSubmitActivity extends BaseTakePhotoActivity implements View.OnClickListener {

    /**
     * Drawable levels for the share icons; no other value is ever assigned to the level fields.
     */
    private final int IMAGELEVEL_SYNC = 2;
    private final int IMAGELEVEL_NOT_SYNC = 1;
    private final int IMAGELEVEL_NOT_BIND = 0;

    private TextView mComodityNameTextView;

    private TextView mShopNameTextVIew;

    private ImageView mPictureImageView;

    private EditText mContentEidtText;

    private Button mSubmitButton;

    private ImageView mSinaImageView;
    private ImageView mRenRenImageView;

    /**
     * Decoded photo shown in the preview; recycled in onDestroy.
     */
    private Bitmap mBitmap;

    private int mSinaImageLevel;
    private int mRenRenImageLevel;

    private UploadPictureHelper mUploadPictureHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getApp().autoSns(this);
        initTitle();
        mUploadPictureHelper = new UploadPictureHelper(this);

        // Logged flags: bind is 1 when Sina is bound, and default_open is 1 only when the Sina
        // icon is already at the sync level at this point.
        int bind = 0;
        int sync = 0;
        if (App.isSinaBind()) {
            bind = 1;
        }
        if (mSinaImageLevel == IMAGELEVEL_SYNC) {
            sync = 1;

        }
        App.USER_BEHAVIOR.add("photocommit_into?bind=" + bind
                + "&default_open=" + sync);
        App.USER_BEHAVIOR.add("photocommit_desc_into");

    }

    public void initTitle() {
        TextView title = (TextView) findViewById(R.id.base_title_tv);
        title.setText(R.string.upload);

        TitleButtonView title_left_btn = (TitleButtonView) findViewById(R.id.leftTBV);
        title_left_btn.setImageResource(R.drawable.back_icon);
        title_left_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title_left_btn.setBackgroundResource(R.drawable.back_btn_background);

        TitleButtonView title_right_btn = (TitleButtonView) findViewById(R.id.rightTBV);
        title_right_btn.setVisibility(View.INVISIBLE);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // 新浪图标显示
        showSinaSyncStatus();

        // 人人图标显示
        showRenrenSyncStatus();
    }

    /**
     * Maps app state to a level: not bound gives 0, bound but not syncing gives 1, and syncing
     * gives 2. Only level 2 turns sharing on in the model. Because onResume calls this, a manual
     * toggle is replaced by the stored setting whenever the screen resumes.
     */
    private void showSinaSyncStatus() {
        if (!App.isSinaBind()) {
            mSinaImageLevel = IMAGELEVEL_NOT_BIND;
            takePhotoDataIntentModel.isSinaSns = false;
        } else if (!App.isSinaSync()) {
            mSinaImageLevel = IMAGELEVEL_NOT_SYNC;
            takePhotoDataIntentModel.isSinaSns = false;
        } else {
            mSinaImageLevel = IMAGELEVEL_SYNC;
            takePhotoDataIntentModel.isSinaSns = true;
        }
        mSinaImageView.getDrawable().setLevel(mSinaImageLevel);
    }

    private void showRenrenSyncStatus() {
        if (!App.isRenrenBind()) {
            mRenRenImageLevel = IMAGELEVEL_NOT_BIND;
            takePhotoDataIntentModel.isRenRenSns = false;
        } else if (!App.isRenrenSync()) {
            mRenRenImageLevel = IMAGELEVEL_NOT_SYNC;
            takePhotoDataIntentModel.isRenRenSns = false;
        } else {
            mRenRenImageLevel = IMAGELEVEL_SYNC;
            takePhotoDataIntentModel.isRenRenSns = true;
        }
        mRenRenImageView.getDrawable().setLevel(mRenRenImageLevel);
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.take_photo_submit_layout);
        
        mComodityNameTextView = (TextView) findViewById(R.id.tv_commondity_name);
        mShopNameTextVIew = (TextView) findViewById(R.id.tv_shop_name);
        mPictureImageView = (ImageView) findViewById(R.id.iv_pic);
        mContentEidtText = (EditText) findViewById(R.id.et_content);
        mSubmitButton = (Button) findViewById(R.id.btn_submit);

        mSinaImageView = (ImageView) findViewById(R.id.iv_sina);
        mRenRenImageView = (ImageView) findViewById(R.id.iv_renren);
        showSinaSyncStatus();
        showRenrenSyncStatus();

        mSinaImageView.setOnClickListener(this);
        mRenRenImageView.setOnClickListener(this);

        // A failed decode leaves the preview empty instead of failing.
        mBitmap = BitmapFactory.decodeFile(takePhotoDataIntentModel.imagePath);
        if (mBitmap != null) {
            mPictureImageView.setImageBitmap(mBitmap);
        }
        mComodityNameTextView.setText(Util.getString(
                takePhotoDataIntentModel.commondity, 10, "..."));

        // The model's shop name itself is stripped of HTML, so the upload and the saved last shop
        // carry plain text.
        takePhotoDataIntentModel.shopName = Util
                .getNotHtml(takePhotoDataIntentModel.shopName);
        String shopName = Util.getString(takePhotoDataIntentModel.shopName, 15,
                "...");
        mShopNameTextVIew.setText(shopName);

        mSubmitButton.setOnClickListener(this);
        mSubmitButton.requestFocus();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Recycling frees the bitmap memory, and the isRecycled check keeps it from being recycled
        // twice.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View v) {
        if (v == mSubmitButton) {
            App.USER_BEHAVIOR.add("photocommit_desc_commit");
            okClick();
        }

        // Tapping an unbound network shows a toast and opens ModifyPersonInfoActivity; on return,
        // onResume re-reads the binding. A bound network flips from level 1 to 2, and any other
        // level goes to 1.
        if (v == mSinaImageView) {
            if (!App.isSinaBind()) {
                Toast.makeText(this, "您还没有进行同步设置", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(this, ModifyPersonInfoActivity.class);
                startActivity(intent);
            } else {
                if (mSinaImageLevel == IMAGELEVEL_NOT_SYNC) {
                    mSinaImageLevel = IMAGELEVEL_SYNC;
                    takePhotoDataIntentModel.isSinaSns = true;
                } else {
                    mSinaImageLevel = IMAGELEVEL_NOT_SYNC;
                    takePhotoDataIntentModel.isSinaSns = false;
                }
                mSinaImageView.getDrawable().setLevel(mSinaImageLevel);
            }
        }

        // Same toggle rules as for Sina, applied to the RenRen icon and flag.
        if (v == mRenRenImageView) {
            if (!App.isRenrenBind()) {
                Toast.makeText(this, "您还没有进行同步设置", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(this, ModifyPersonInfoActivity.class);
                startActivity(intent);
            } else {
                if (mRenRenImageLevel == IMAGELEVEL_NOT_SYNC) {
                    mRenRenImageLevel = IMAGELEVEL_SYNC;
                    takePhotoDataIntentModel.isRenRenSns = true;
                } else {
                    mRenRenImageLevel = IMAGELEVEL_NOT_SYNC;
                    takePhotoDataIntentModel.isRenRenSns = false;
                }
                mRenRenImageView.getDrawable().setLevel(mRenRenImageLevel);
            }
        }
    }

    /**
     * Stores the description, starts the upload and returns result 200 to the caller. The shop is
     * saved as the last one used. The added-shop name and id are blanked, which hides the
     * added-shop row in the shop picker, since that row needs both.
     */
    public void okClick() {
        takePhotoDataIntentModel.content = mContentEidtText.getText()
                .toString();
        mUploadPictureHelper.upload(takePhotoDataIntentModel);
        setResult(200);

        if (App.getPreference() != null) {
            App.getPreference()
                    .setLastShopInfo(takePhotoDataIntentModel.shopId,
                            takePhotoDataIntentModel.shopName,
                            takePhotoDataIntentModel.isCommondityShop);
        }

        App.getPreference().setAddShopName("");
        App.getPreference().setAddShopId("");
        finish();
    }

}
