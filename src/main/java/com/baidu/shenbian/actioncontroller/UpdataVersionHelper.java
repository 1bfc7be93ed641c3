/*
 * Asks the server whether a newer app version exists and reports the result through a CallBack
 * listener. checkUpdate builds the version-check action with the inner ModelCallBack and two GET
 * parameters, then connects asynchronously; when the model returns, the callback builds a text of
 * release notes and calls exactly one listener method.
 */
package com.baidu.shenbian.actioncontroller;

import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.activity.App;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.VersionModel;

/**
 * 系统更新的版本帮助类
 */
public class UpdataVersionHelper {
    private static UpdataVersionHelper mUpdataVersionHelper;
    private ModelCallBack mCheckUpdateModelCallBack = new ModelCallBack() {
        @Override
        public void setModel(BaseModel baseModel,
                ModelCallBackStatus status, RequestAdapter requestAdapter) {
            // 处理升级结果
            if (baseModel.isRightModel() && baseModel instanceof VersionModel) {
                VersionModel model = (VersionModel) baseModel;
                String megs = model.getMeg();
                String version = model.getCurVersion();
                // Release notes arrive as one string separated by "@@"; for example, megs "a@@b"
                // with version "3.1" gives the two header lines, then "1、a" and "2、b", each ending
                // in a newline.
                String[] meg = megs.split("@@");
                String content = App.getApp().getString(R.string.last_version) + version + "\n\n";
                content = content + version + App.getApp().getResources().getString(R.string.version_update) + "\n";
                for (int j = 0; j < meg.length; j++) {
                    content = content + (j + 1) + "、" + meg[j] + "\n";
                }
                String url = model.getUrl();
                // isUpdate is tested before isForceUpdate, so a model where both are true reports
                // needUpdata, not forceUpdata.
                if (model.isUpdate()) {// 需要升级
                    mOnUpdataListener.needUpdata(url, content);
                } else if (model.isForceUpdate()) {
                    mOnUpdataListener.forceUpdata(url, content);
                } else {
                    mOnUpdataListener.needNotUpdata();
                }
            } else {
                mOnUpdataListener.onError();
            }
        }
    };

    interface CallBack {
        void needUpdata(String url, String content);

        void needNotUpdata();

        void forceUpdata(String url, String content);

        void onError();
    }

    /**
     * This must be set through setOnUpdataListener before a response arrives, since every branch
     * of the callback calls it without a null check.
     */
    private CallBack mOnUpdataListener;

    public void setOnUpdataListener(CallBack onUpdataListener) {
        this.mOnUpdataListener = onUpdataListener;
    }

    public static UpdataVersionHelper getUpdataVersionHelper() {
        if (mUpdataVersionHelper == null) {
            mUpdataVersionHelper = new UpdataVersionHelper();
        }
        return mUpdataVersionHelper;
    }

    public void checkUpdate() {
        BaseAction action = ActionFactory.getAction(BaseAction.VERSON_CHECK);
        action.addModelCallBack(mCheckUpdateModelCallBack);
        action.addGetParams("xda_ver", "3.0.0");
        action.addGetParams("xda_c", BaseStatisticsHelper.getBaseStatisticsHelper().getChannel());
        ActionController.asyncConnect(action);
    }

}
