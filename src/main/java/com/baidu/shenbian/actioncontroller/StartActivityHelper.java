/*
 * Starts activities for the photo and shop-comment flows. The photo path puts the
 * TakePhotoDataIntentModel into the intent under "take_photo_model" and picks startActivity or
 * startActivityForResult from the login state and the target class. The comment path starts the
 * given intent only when auth is true and otherwise shows a toast.
 */
package com.baidu.shenbian.actioncontroller;

import android.app.Activity;
import android.content.Intent;

import com.baidu.shenbian.activity.UgcEditPhotoActivity;
import com.baidu.shenbian.model.TakePhotoDataIntentModel;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.util.Util;

/**
 * activity启动的简单类封装
 * 
 * 
 */
public class StartActivityHelper {
    public static final int TAKE_PHOTO_REQUEST_CODE = 123;
    public static final int TAKE_PHOTO_RESULT_CODE_OK = 200;

    public static void goToTakePhotoEidt(Activity activity,
            TakePhotoDataIntentModel takePhotoDataIntentModel) {
        StartActivityHelper.goTotakePhotoPage(activity,
                takePhotoDataIntentModel, UgcEditPhotoActivity.class);
    }

    public static void goTotakePhotoPage(Activity activity,
            TakePhotoDataIntentModel takePhotoDataIntentModel,
            Class<?> targetActivity) {
        Intent mIntent = new Intent();
        mIntent.putExtra(
                "take_photo_model",
                takePhotoDataIntentModel);
        mIntent.setClass(activity, targetActivity);
        PassportHelper passport = PassportHelper.getPassportHelper();
        // 未登陆的话
        if (!passport.isLogin()) {
            // When the user is logged out, every target is opened for a result with
            // TAKE_PHOTO_REQUEST_CODE, so the caller's onActivityResult sees request code 123.
            activity.startActivityForResult(mIntent, TAKE_PHOTO_REQUEST_CODE);
        } else {
            // 已登陆的话
            if (targetActivity == UgcEditPhotoActivity.class) {
                // Only a logged-in user going to UgcEditPhotoActivity is started without a result;
                // the check compares Class objects by identity.
                activity.startActivity(mIntent);
            } else {
                activity.startActivityForResult(mIntent, TAKE_PHOTO_REQUEST_CODE);
            }
        }
    }

    public static void gotoShopComment(Activity activity, Intent intent, int requestcode, boolean auth, int resId) {

        if (auth) {
            activity.startActivityForResult(intent, requestcode);
        } else {
            // resId is read as a string resource and shown as a toast, and no activity starts.
            Util.showToast(activity, activity.getResources().getString(resId));
        }

    }
}
