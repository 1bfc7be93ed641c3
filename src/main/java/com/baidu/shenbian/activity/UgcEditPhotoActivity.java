package com.baidu.shenbian.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.CImage;
import com.baidu.shenbian.util.GetPhotoRotate;
import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.PathConfig;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.TitleButtonView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 编辑图片: the photo step of sharing, started by StartActivityHelper.goToTakePhotoEidt after the
 * camera or the album with the take_photo_model extra. The picture is shown as taken; a tap on it
 * turns it by 90 degrees, and the bottom bar applies one of the native filters. "继续" writes the
 * picture as shown into the take-photo cache and goes on through next() to UgcSelectGradeActivity.
 */
public class UgcEditPhotoActivity extends BaseTakePhotoActivity implements OnClickListener {
    private static final String TAG = "UgcEditPhotoActivity";

    // file size in KB from which the picture is decoded smaller
    private static final int mMaxImgSize = 50;

    /**
     * Sent from the filter thread to mHandler, which touches the views on the main thread.
     */
    private static final int MSG_ORIGINAL = 0;
    private static final int MSG_FILTERED = 1;
    private static final int MSG_FAILED = 2;

    static {
        // Loaded when the class is first used, before any filter can run.
        System.loadLibrary("cimage-jni");
    }

    private ImageView mPhotoImageView;
    private LinearLayout mBottomBarLayout;
    private ProgressDialog mMyDialog;

    // 图片原图 (decoded, neither filtered nor turned)
    private Bitmap mBitmap;
    // 点击过滤出来的图
    private Bitmap mBmpShow;
    // 点击过滤传过去的图
    private Bitmap mBmpSrc;

    private int mFilterIndex = 0;
    private GetPhotoRotate mGetPhotoRotate = new GetPhotoRotate();
    /**
     * Degrees reported by mGetPhotoRotate. 0 means the picture has not been turned.
     */
    private int mCurRotate = 0;

    /**
     * The file taken or picked: its EXIF holds where and when the photo was taken, which the cache
     * copies written here no longer carry.
     */
    private String mSourcePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.USER_BEHAVIOR.add("photobutton_selpic_into");
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.take_photo_upload_layout);
        initTitle();
        mPhotoImageView = (ImageView) findViewById(R.id.photo);
        mPhotoImageView.setOnClickListener(this);
        mBottomBarLayout = (LinearLayout) findViewById(R.id.llayout);
        setBottomBarClickListener();
        mMyDialog = new ProgressDialog(this);
        mMyDialog.setTitle(R.string.processing_now);
        mMyDialog.setMessage(getString(R.string.filter_processing));
        mMyDialog.setCancelable(false);
        initData();
    }

    private void initTitle() {
        ((TextView) findViewById(R.id.base_title_tv)).setText(R.string.edit_pictrue);
        // "重拍" goes back to the screen that offered the camera and the album
        TitleButtonView leftButton = (TitleButtonView) findViewById(R.id.leftTBV);
        leftButton.setText(R.string.take_photo_again);
        leftButton.setBackgroundResource(R.drawable.back_btn_background);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                App.USER_BEHAVIOR.add("photobutton_selpic_renew");
                finish();
            }
        });
        TitleButtonView rightButton = (TitleButtonView) findViewById(R.id.rightTBV);
        rightButton.setText(R.string.go_on);
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                App.USER_BEHAVIOR.add("photobutton_selpic_next");
                goOn();
            }
        });
    }

    /**
     * Each bottom-bar item keeps its position as tag; it is the filter index used in imageFilter.
     */
    private void setBottomBarClickListener() {
        int childCount = mBottomBarLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            RelativeLayout rlItem = (RelativeLayout) mBottomBarLayout.getChildAt(i);
            // The tag is the filter index. Bar children must stay in the same order as the cases
            // in imageFilter, with child 0 as the original.
            rlItem.setTag(i);
            rlItem.findViewById(R.id.pic_btn).setOnClickListener(this);
        }
    }

    /**
     * Decodes the picture (large files smaller, then 600 pixels wide) and writes that copy to the
     * take-photo cache as the model's imagePath. A picture that cannot be read, or whose sides
     * differ by more than 2:1, closes the screen.
     */
    private void initData() {
        if (!takePhotoDataIntentModel.hasImagePath()) {
            Util.showToast(this, R.string.can_not_get_pic);
            finish();
            return;
        }
        mSourcePath = takePhotoDataIntentModel.imagePath;
        int fileSize = 0;
        try {
            InputStream is = new FileInputStream(new File(mSourcePath));
            // available() stands in for the file size. A failed read leaves 0, so the picture is
            // decoded at full size and not resized.
            fileSize = is.available() / 1024;
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (fileSize >= mMaxImgSize) {
            // the sample size divides both sides, so it is the square root of the size ratio
            options.inSampleSize = (int) Math.sqrt(fileSize / mMaxImgSize);
        }
        mBitmap = BitmapFactory.decodeFile(mSourcePath, options);
        // Only files of 50 KB or more are scaled to 600 wide. Smaller files keep their decoded
        // size.
        if (mBitmap != null && fileSize >= mMaxImgSize) {
            mBitmap = Util.resizeBitmap(mBitmap, 600);
        }
        if (mBitmap == null) {
            Util.showToast(this, R.string.please_modify_picture);
            finish();
            return;
        }
        // Example: 600x1200 passes and 600x1201 is rejected, since 600 * 2 < 1201.
        if (mBitmap.getWidth() * 2 < mBitmap.getHeight() || mBitmap.getHeight() * 2 < mBitmap.getWidth()) {
            Util.showToast(this, R.string.pic_not_standard);
            finish();
            return;
        }
        // Later steps read this cache copy, not the source. A failed write closes the screen.
        takePhotoDataIntentModel.imagePath = Util.writeToFile(mBitmap, PathConfig.TAKE_PHOTO_PATH_CACHE,
                PathConfig.getPicCacheName());
        if (takePhotoDataIntentModel.imagePath == null) {
            Util.showToast(this, R.string.can_not_get_pic);
            finish();
            return;
        }
        mPhotoImageView.setImageBitmap(mBitmap);
        Toast toast = Toast.makeText(this, R.string.click_to_rotate, Toast.LENGTH_SHORT);
        // Moves the hint 300 pixels up from its default bottom position.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, toast.getXOffset(), toast.getYOffset() + 300);
        toast.show();
    }

    /**
     * Writes the picture as shown: with a filter to the filter cache file, only turned to the
     * rotate cache file; an untouched picture keeps the copy written in initData. Then the EXIF
     * place and time of the source go into the model and next() opens the following step.
     */
    private void goOn() {
        String fileName = null;
        // A filter wins over a turn. The shown drawable already carries both, so one file holds
        // the final picture.
        if (mFilterIndex != 0) {
            fileName = PathConfig.getPicCacheNameAddFilter();
        } else if (mCurRotate != 0) {
            fileName = PathConfig.getPicCacheNameAddRotate();
        }
        if (fileName != null) {
            Bitmap shown = Util.drawableToBitmap(mPhotoImageView.getDrawable());
            takePhotoDataIntentModel.imagePath = Util.writeToFile(shown, PathConfig.TAKE_PHOTO_PATH_CACHE, fileName);
        }
        MyLog.d(TAG, takePhotoDataIntentModel.imagePath);
        // Place and time come from the source file, because the cache copies written here carry no
        // EXIF.
        Location location = Util.getGpsFromPic(mSourcePath);
        takePhotoDataIntentModel.time = Util.getTimeFromPic(mSourcePath);
        takePhotoDataIntentModel.longitude = String.valueOf(location.getLongitude());
        takePhotoDataIntentModel.latitude = String.valueOf(location.getLatitude());
        next();
    }

    private void initBtn() {
        int childCount = mBottomBarLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            mBottomBarLayout.getChildAt(i).findViewById(R.id.pic_btn_b).setVisibility(View.INVISIBLE);
        }
    }

    private void addFilterName(int index) {
        View item = mBottomBarLayout.getChildAt(index);
        if (item != null) {
            takePhotoDataIntentModel.filterName = ((TextView) item.findViewById(R.id.text)).getText().toString();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pic_btn) {
            // Only the tapped filter stays marked.
            initBtn();
            RelativeLayout rl = (RelativeLayout) v.getParent();
            rl.findViewById(R.id.pic_btn_b).setVisibility(View.VISIBLE);
            mFilterIndex = (Integer) rl.getTag();
            addFilterName(mFilterIndex);
            imageFilter();
        } else if (v == mPhotoImageView) {
            // Set on the first turn and never cleared, even when four turns bring the picture back
            // upright.
            takePhotoDataIntentModel.round = "1";
            // the picture shown is turned, so a filtered picture stays filtered
            Bitmap shown = Util.drawableToBitmap(mPhotoImageView.getDrawable());
            mPhotoImageView.setImageBitmap(Util.rotateBitmap(shown, 90.0F));
            // Filter results are turned by mCurRotate, so it must match the total turn of the
            // picture shown.
            mCurRotate = mGetPhotoRotate.getRotate();
        }
    }

    /**
     * Runs the chosen filter on a fresh copy of the original picture, away from the UI thread, so
     * filters never stack; the result is turned like the picture shown. Index 0 is the original.
     */
    private void imageFilter() {
        // The dialog cannot be cancelled. mHandler hides it after every message, including a
        // failure.
        mMyDialog.show();
        new Thread() {
            @Override
            public void run() {
                // The original needs no copy, only a redraw with the current turn.
                if (mFilterIndex == 0) {
                    mHandler.sendEmptyMessage(MSG_ORIGINAL);
                    return;
                }
                try {
                    // Filters run on a mutable copy, so mBitmap stays untouched and filters never
                    // stack. Running out of memory reports a failure and leaves the picture as it
                    // was.
                    mBmpSrc = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
                } catch (OutOfMemoryError e) {
                    mHandler.sendEmptyMessage(MSG_FAILED);
                    return;
                }
                switch (mFilterIndex) {
                case 1:
                    mBmpShow = CImage.lightPurple(mBmpSrc);
                    break;
                case 2:
                    mBmpShow = CImage.general(mBmpSrc);
                    break;
                case 3:
                    mBmpShow = CImage.StyleYiZhou(mBmpSrc, UgcEditPhotoActivity.this);
                    break;
                case 4:
                    mBmpShow = CImage.paradise(mBmpSrc, UgcEditPhotoActivity.this);
                    break;
                case 5:
                    mBmpShow = CImage.pollitan(mBmpSrc, UgcEditPhotoActivity.this);
                    break;
                case 6:
                    mBmpShow = CImage.kirdeluxe(mBmpSrc, UgcEditPhotoActivity.this);
                    break;
                case 7:
                    mBmpShow = CImage.lomo(mBmpSrc, UgcEditPhotoActivity.this);
                    break;
                case 8:
                    mBmpShow = CImage.valentinemartini(mBmpSrc, UgcEditPhotoActivity.this);
                    break;
                case 9:
                    mBmpShow = CImage.nashville(mBmpSrc);
                    break;
                case 10:
                    mBmpShow = CImage.toyCamera(mBmpSrc, UgcEditPhotoActivity.this);
                    break;
                case 11:
                    mBmpShow = CImage.lomoD(mBmpSrc, UgcEditPhotoActivity.this);
                    break;
                case 12:
                    mBmpShow = CImage.BPY(mBmpSrc);
                    break;
                case 13:
                    mBmpShow = CImage.polariod(mBmpSrc, UgcEditPhotoActivity.this);
                    break;
                case 14:
                    mBmpShow = CImage.grayscale(mBmpSrc);
                    break;
                case 15:
                    mBmpShow = CImage.HJ(mBmpSrc);
                    break;
                case 16:
                    mBmpShow = CImage.skinBeautiful(mBmpSrc);
                    break;
                case 17:
                    mBmpShow = CImage.denoise(mBmpSrc);
                    break;
                // An index beyond the known filters shows the original.
                default:
                    mHandler.sendEmptyMessage(MSG_ORIGINAL);
                    return;
                }
                mHandler.sendEmptyMessage(MSG_FILTERED);
            }
        }.start();
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_ORIGINAL:
                mPhotoImageView.setImageBitmap(mCurRotate == 0 ? mBitmap : Util.rotateBitmap(mBitmap, mCurRotate));
                break;
            case MSG_FILTERED:
                // A filter that returned null or a recycled bitmap leaves the current picture in
                // place.
                if (mBmpShow != null && !mBmpShow.isRecycled()) {
                    if (mCurRotate != 0) {
                        mBmpShow = Util.rotateBitmap(mBmpShow, mCurRotate);
                    }
                    mPhotoImageView.setImageBitmap(mBmpShow);
                }
                break;
            case MSG_FAILED:
                Util.showToast(UgcEditPhotoActivity.this, R.string.processing_failure);
                break;
            default:
                break;
            }
            // hide() rather than dismiss() keeps the dialog for the next filter run
            mMyDialog.hide();
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        if (mMyDialog != null) {
            // dismiss() here releases the dialog that the handler only hides, before the window
            // goes away.
            mMyDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The original, the filter input and the last filter result are freed together when the
        // screen closes.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        if (mBmpShow != null && !mBmpShow.isRecycled()) {
            mBmpShow.recycle();
        }
        if (mBmpSrc != null && !mBmpSrc.isRecycled()) {
            mBmpSrc.recycle();
        }
    }
}
