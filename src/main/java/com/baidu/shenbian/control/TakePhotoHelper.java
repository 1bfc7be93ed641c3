/*
 * Opens a take-photo screen and passes a TakePhotoDataIntentModel under the extra key
 * take_photo_model; the two-argument overload always targets TakePhotoMainActivity.
 */
package com.baidu.shenbian.control;

import android.app.Activity;
import android.content.Intent;

import com.baidu.shenbian.activity.TakePhotoMainActivity;
import com.baidu.shenbian.model.TakePhotoDataIntentModel;

/**
 * 拍照的辅助者，点击拍照时都要先到一个选择类型的页面，在点击确定请求列表，选择具体的对象。所以做一个辅助类，封装起来
 */
public class TakePhotoHelper {
    /**
     * 去选择拍照类型的请求码
     */
    public static final int TAKE_PHOTO_REQUEST_CODE = 123;
    /**
     * 拍照成功时返回的结果码
     */
    public static final int TAKE_PHOTO_RESULT_CODE_OK = 200;

    /**
     * 跳转到指定的拍照页面，拍照主页面直接打开，其他页面等待返回结果
     */
    public static void goTotakePhotoPage(Activity activity,
            TakePhotoDataIntentModel model, Class<?> cls) {
        Intent intent = new Intent();
        intent.putExtra("take_photo_model", model);
        intent.setClass(activity, cls);
        // The test compares class identity, so only TakePhotoMainActivity itself starts without a
        // result. Any other target, subclasses included, starts for TAKE_PHOTO_REQUEST_CODE, which
        // the calling activity receives in onActivityResult.
        if (cls == TakePhotoMainActivity.class) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
        }
    }

    /**
     * 跳转到拍照主页面
     */
    public static void goTotakePhotoPage(Activity activity,
            TakePhotoDataIntentModel model) {
        Class<?> cls = TakePhotoMainActivity.class;
        goTotakePhotoPage(activity, model, cls);
    }
}
