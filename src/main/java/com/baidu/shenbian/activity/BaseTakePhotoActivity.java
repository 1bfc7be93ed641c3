/*
 * Base for the photo-sharing screens, which hand one TakePhotoDataIntentModel from screen to
 * screen. initIntentData reads that model from the launching intent, or creates an empty one, and
 * fills in the user id when it can. next() picks the following screen from the runtime subclass of
 * this and from what the model already holds. Every goTo method passes the same model on through
 * StartActivityHelper.
 */
package com.baidu.shenbian.activity;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.StartActivityHelper;
import com.baidu.shenbian.model.TakePhotoDataIntentModel;
import com.baidu.shenbian.model.model.ShareModel;
import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.Util;

public class BaseTakePhotoActivity extends BaseActivity {
    private static final String TAG = "BaseTakePhotoActivity";
    public static final String TAKE_PHOTO_MODEL_NAME = "take_photo_model";
    /**
     * Shared flow state; it is never null once initIntentDatas has run, and each goTo method hands
     * this same object to the screen it starts.
     */
    protected TakePhotoDataIntentModel takePhotoDataIntentModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initIntentData() {
        initIntentDatas();

    }

    protected void initIntentDatas() {
        takePhotoDataIntentModel = (TakePhotoDataIntentModel) getIntent()
                .getSerializableExtra(TAKE_PHOTO_MODEL_NAME);
        if (takePhotoDataIntentModel == null) {
            takePhotoDataIntentModel = new TakePhotoDataIntentModel();
        }
        // A user id already carried in the model is kept; App.USER_ID fills it only when the model
        // has none and the app has one.
        if (Util.isEmpty(takePhotoDataIntentModel.userId) && !Util.isEmpty(App.USER_ID)) {
            takePhotoDataIntentModel.userId = App.USER_ID;
        }
        MyLog.e(TAG, takePhotoDataIntentModel.toString());
    }

    @Override
    public void initLayout() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When a screen started with request code 123 returns result code 200, this screen passes
        // 200 to its own caller and closes, so the result can travel back through a chain of these
        // screens.
        if (123 == requestCode && 200 == resultCode) {
            setResult(200);
            finish();
        }

    }

    @Override
    public void connect() {

    }

    @Override
    public void refreshView() {

    }

    /**
     * The branch depends on the runtime class of this, so a subclass not named here does nothing
     * on next().
     */
    protected void next() {
        if (this instanceof UgcEditPhotoActivity) {
            if (!takePhotoDataIntentModel.hasImagePath()) {
                Util.showToast(this, this.getString(R.string.can_not_get_pic));
            } else {
                goToSelectLevelPage();
            }

        } else if (this instanceof UgcSelectPoiActivity) {
            if(takePhotoDataIntentModel.classId==ShareModel.COMMODITY && !takePhotoDataIntentModel.hasCommondity()){
                goToSelectCommondityPage();
            }else{
                goToSubmitPage();
            }
        } else if (this instanceof UgcSelectCommodityActivity) {
            goToSubmitPage();
        } else if (this instanceof UgcSubmitActivity) {
            postTakePhotoInfo();
        } else if (this instanceof UgcSelectGradeActivity) {
            //如果选择餐厅，但是没有选择商品的话要进入商品列表
            if(takePhotoDataIntentModel.hasShopInfo() && !takePhotoDataIntentModel.hasCommondity()
                    && takePhotoDataIntentModel.classId==ShareModel.COMMODITY){
                // Branches in order: with a shop, classId equal to ShareModel.COMMODITY and no
                // commodity, the commodity list opens; a shop plus a commodity, or a shop with any
                // other classId, opens the submit page; with no shop at all the shop list opens,
                // whatever else is set.
                goToSelectCommondityPage();
            }else if(takePhotoDataIntentModel.hasShopInfo()&&takePhotoDataIntentModel.hasCommondity()){
                goToSubmitPage();
            }else if(takePhotoDataIntentModel.hasShopInfo()&& takePhotoDataIntentModel.classId!=ShareModel.COMMODITY){
                goToSubmitPage();
            }else{
                goToSelectShopPage();
            }

        }
    }

    public void goToSelectShopPage() {
        StartActivityHelper.goTotakePhotoPage(this, takePhotoDataIntentModel,
                UgcSelectPoiActivity.class);
    }

    public void goToSelectCommondityPage() {
        StartActivityHelper.goTotakePhotoPage(this, takePhotoDataIntentModel,
                UgcSelectCommodityActivity.class);
    }

    public void goToSubmitPage() {
        // A commodity name containing "&" stops the move to the submit page with a toast; a null
        // or empty name passes.
        if(!Util.isEmpty(takePhotoDataIntentModel.commondity)
                && takePhotoDataIntentModel.commondity.indexOf("&")!=-1){//非法字符
            Util.showToast(this, this.getString(R.string.contain_special_character));
        }else{
            StartActivityHelper.goTotakePhotoPage(this, takePhotoDataIntentModel,
                    UgcSubmitActivity.class);
        }
    }

    public void goToSelectLevelPage() {
        StartActivityHelper.goTotakePhotoPage(this, takePhotoDataIntentModel,
                UgcSelectGradeActivity.class);
    }

    public void postTakePhotoInfo() {
        //整个拍一拍流程结束
        Intent intent = new Intent();
        // Opens the main index screen with a plain intent; this activity is not finished here.
        intent.setClass(BaseTakePhotoActivity.this, MainIndexActivity.class);
        BaseTakePhotoActivity.this.startActivity(intent);
    }

}
