/*
 * Turns clicks on a task web page into app actions, driven by string codes from a server response.
 * Both public entry points first check ugcType. An empty value does nothing. A value of "1"
 * dispatches on a task type and status in doTask, or on a title-button status in
 * doWebTitleButtonCilck. Any other value registers a version-update callback on the
 * UpdataVersionHelper singleton, starts a check and shows an "update" toast. The dispatched
 * actions are: a new UgcHelper showing its dialog, TaskWebActivity opened as a detail page,
 * TaskWebActivity opened for result as an award page, or the calling activity finishing. All state
 * is static; the only value that changes at run time is the latest UgcHelper, which getUgcHelper
 * exposes to other code.
 */
package com.baidu.shenbian.actioncontroller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.baidu.shenbian.R;
import com.baidu.shenbian.activity.TaskWebActivity;
import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.UgcHelper;
import com.baidu.shenbian.util.Util;

/**
 * web button 点击的操作list
 * 
 * 
 */
public class WebControllerHelper {

    /**
     * Most recent UgcHelper created by either dispatch method; it is null until one of them
     * handles a UGC code, and this class never clears it.
     */
    private static UgcHelper mUgcHelper;

    /**
     * Sent as the "type" extra so TaskWebActivity can tell a detail page (101) from an award page
     * (TYPE_TASK_AWARD, 102); these fields are not final, so reassigning one changes what every
     * later launch sends.
     */
    public static int TYPE_TASK_DETIAL = 101;

    public static int TYPE_TASK_AWARD = 102;
    
    /**
     * Request code used only for the award page, so the launching activity's onActivityResult sees
     * requestCode 0 when TaskWebActivity returns.
     */
    public static int REQUEST_TO_AWARD = 0;

    // 模块类型
    private static String TASK_TYPE_0 = "0";

    private static String TASK_TYPE_1 = "1";

    /**
     * Type "2" finishes the calling activity instead of opening anything, while types "1" and "3"
     * both open the detail page.
     */
    private static String TASK_TYPE_2 = "2";

    private static String TASK_TYPE_3 = "3";

    // 直领状态：（0：未完成；1：已完成；2：已领取；3：奖品已发完；4：已过期）
    private static String TASK_STATUS_0 = "0";

    /**
     * Statuses "1" and "2" both lead to the award page, "3" leads to the detail page, and "4"
     * leads to no action.
     */
    private static String TASK_STATUS_1 = "1";

    private static String TASK_STATUS_2 = "2";

    private static String TASK_STATUS_3 = "3";

    private static String TASK_STATUS_4 = "4";

    /**
     * Only this ugcType enters the task dispatch; any other non-empty value, for example "2", is
     * taken as needing a newer app version.
     */
    private static String TASK_UGCTYPE = "1";

    // 1，上传图片
    // 2.上传图片
    // 3.显示“已领取”button
    // 4.显示“领取”button
    // 5.不显示button
    private static String TASK_TITLE_BUTTON_STATUS_1 = "1";

    /**
     * Codes "1" and "2" behave the same (UGC dialog), as do "3" and "4" (award page), while "5"
     * does nothing.
     */
    private static String TASK_TITLE_BUTTON_STATUS_2 = "2";

    private static String TASK_TITLE_BUTTON_STATUS_3 = "3";

    private static String TASK_TITLE_BUTTON_STATUS_4 = "4";

    private static String TASK_TITLE_BUTTON_STATUS_5 = "5";


    /*
     * 获取最近一次创建的UgcHelper。
     */
    public static UgcHelper getUgcHelper(){
        // Returns whatever the last UGC dispatch stored, or null if none has run in this process.
        return mUgcHelper;
    }

    /**
     * 根据网络请求返回值在web任务列表点击，进行不同操作
     * 
     * @param ugcType
     * @param type
     * @param status
     * @param taskId
     * @param childUrl
     * @param act
     */
    public static void doTask(String ugcType, String type, String status, final String taskId,
            final String childUrl, final Activity act) {

        // When Util.isEmpty judges ugcType empty, the call ends with no action, no toast and no
        // version check.
        if (!Util.isEmpty(ugcType)) {

            // Example: ugcType "1", type "0" and status "1" reach gotoWebAward(act, childUrl),
            // while ugcType "3" skips all of this and goes to the version-check branch below.
            if (TASK_UGCTYPE.equals(ugcType)) {

                if (!Util.isEmpty(type)) {
                    MyLog.d("+++++++++++++++++++++++++", type);
                    // Only type "0" looks at status; the other types act on type alone.
                    if (TASK_TYPE_0.equals(type)) {
                        // ugc

                        if (!Util.isEmpty(status)) {

                            // Codes are compared with equals, so an unlisted or differently
                            // written status such as "5" or " 0" falls through and does nothing.
                            if (TASK_STATUS_0.equals(status)) {

                                // 发UGC
                                mUgcHelper = new UgcHelper(act, null);
                                // The new helper replaces the previous one in mUgcHelper before
                                // the dialog appears, so getUgcHelper returns this instance from
                                // now on.
                                mUgcHelper.showUgcDialog();

                            } else if (TASK_STATUS_1.equals(status)) {
                                // 领奖
                                gotoWebAward(act, childUrl);

                            } else if (TASK_STATUS_2.equals(status)) {
                                // 已领取
                                gotoWebAward(act, childUrl);

                            } else if (TASK_STATUS_3.equals(status)) {
                                // 奖励全部领完
                                gotoWebTaskDetial(childUrl, taskId, act);

                            } else if (TASK_STATUS_4.equals(status)) {
                                // 任务已过期
                            }
                        }

                    } else if (TASK_TYPE_1.equals(type)) {
                        gotoWebTaskDetial(childUrl, taskId, act);

                    } else if (TASK_TYPE_2.equals(type)) {
                        // taskId and childUrl are not used for this type.
                        act.finish();

                    } else if (TASK_TYPE_3.equals(type)) {
                        // 任务详情
                        gotoWebTaskDetial(childUrl, taskId, act);
                    }
                }

            } else {
                // 新版本
                UpdataVersionHelper.getUpdataVersionHelper().setOnUpdataListener(
                        new UpdataVersionHelper.CallBack() {

                            @Override
                            public void needUpdata(final String versionUrl, String versionMsg) {
                                // The dialog is not cancelable, so back and outside touches do not
                                // close it; the user must press "update" or "later".
                                AlertDialog adForCheckUpload = new AlertDialog.Builder(act)
                                        .setTitle(act.getResources().getString(R.string.new_verson))
                                        .setCancelable(false)
                                        .setMessage(versionMsg)
                                        .setPositiveButton(
                                                act.getResources().getString(R.string.update),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                                        // Hands versionUrl to the system with an ACTION_VIEW
                                                        // intent, so whichever app handles that URI, usually
                                                        // a browser, opens it; the dialog closes on the
                                                        // click.
                                                        String url = versionUrl;
                                                        Uri uri = Uri.parse(url);
                                                        Intent intent = new Intent(
                                                                "android.intent.action.VIEW", uri);
                                                        act.startActivity(intent);
                                                    }
                                                })
                                        .setNeutralButton(
                                                act.getResources().getString(R.string.later),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                                        // Closing the dialog is all that "later" does; the
                                                        // current screen stays as it is.
                                                        dialog.cancel();
                                                    }
                                                }).create();
                                adForCheckUpload.show();
                            }

                            @Override
                            public void needNotUpdata() {
                                // Reached when the check finds the installed version current.
                                Util.showToast(act, R.string.latest_version);
                            }

                            @Override
                            public void forceUpdata(final String versionUrl, String versionMsg) {
                                // Builds a dialog identical to the one in needUpdata, including
                                // the "later" button.
                                AlertDialog adForCheckUpload = new AlertDialog.Builder(act)
                                        .setTitle(act.getResources().getString(R.string.new_verson))
                                        .setCancelable(false)
                                        .setMessage(versionMsg)
                                        .setPositiveButton(
                                                act.getResources().getString(R.string.update),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                                        String url = versionUrl;
                                                        Uri uri = Uri.parse(url);
                                                        Intent intent = new Intent(
                                                                "android.intent.action.VIEW", uri);
                                                        act.startActivity(intent);
                                                    }
                                                })
                                        .setNeutralButton(
                                                act.getResources().getString(R.string.later),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                                        dialog.cancel();
                                                    }
                                                }).create();
                                adForCheckUpload.show();
                            }

                            // A check error produces no dialog or toast from this callback.
                            @Override
                            public void onError() {
                            }
                        });

                // The listener is registered first so that the outcome of checkUpdate reaches the
                // callbacks above.
                UpdataVersionHelper.getUpdataVersionHelper().checkUpdate();
                // This toast is shown right after checkUpdate returns, whichever callback fires.
                Util.showToast(act, act.getResources().getString(R.string.please_updata_version));
            }
        }
    }

    /**
     * Starts TaskWebActivity with the extras "type" 101, "url" and "task_id", without asking for a
     * result; url and taskId are passed as given, null included.
     */
    private static void gotoWebTaskDetial(String url, String taskId, Activity act) {
        Intent intent = new Intent();
        intent.setClass(act, TaskWebActivity.class);
        intent.putExtra("type", TYPE_TASK_DETIAL);
        intent.putExtra("url", url);
        intent.putExtra("task_id", taskId);
        act.startActivity(intent);

    }

    /**
     * Unlike the detail page, the award page gets no "task_id" extra and is started for a result
     * with REQUEST_TO_AWARD, so the caller can react when the user comes back.
     */
    private static void gotoWebAward(Activity act, String url) {
        Intent intent = new Intent();
        intent.setClass(act, TaskWebActivity.class);
        intent.putExtra("type", TYPE_TASK_AWARD);
        intent.putExtra("url", url);
        act.startActivityForResult(intent, REQUEST_TO_AWARD);
    }

    /**
     * web点击右上角title按钮触发相应事件
     * 
     * @param buttonStatus
     * @param childUrl
     * @param ugcType
     * @param act
     */
    public static void doWebTitleButtonCilck(String buttonStatus, final String childUrl,
            String ugcType, final Activity act) {

        // Uses the same ugcType gate as doTask: empty does nothing, "1" dispatches on
        // buttonStatus, and any other value runs the version check and toast.
        if (!Util.isEmpty(ugcType)) {
            if (TASK_UGCTYPE.equals(ugcType)) {

                if (!Util.isEmpty(buttonStatus)) {

                    // Example: buttonStatus "2" opens the UGC dialog exactly as "1" does, and "4"
                    // opens the award page exactly as "3" does.
                    if (TASK_TITLE_BUTTON_STATUS_1.equals(buttonStatus)
                            || TASK_TITLE_BUTTON_STATUS_2.equals(buttonStatus)) {
                        // 上传图片
                        mUgcHelper = new UgcHelper(act, null);
                        // Overwrites mUgcHelper just as doTask does, so whichever method ran last
                        // decides what getUgcHelper returns.
                        mUgcHelper.showUgcDialog();

                    } else if (TASK_TITLE_BUTTON_STATUS_3.equals(buttonStatus)) {
                        // 显示“已领取”button
                        gotoWebAward(act, childUrl);
                    } else if (TASK_TITLE_BUTTON_STATUS_4.equals(buttonStatus)) {
                        // 显示“领取”button
                        gotoWebAward(act, childUrl);
                    } else if (TASK_TITLE_BUTTON_STATUS_5.equals(buttonStatus)) {
                        // 不显示button

                    }
                }

            } else {
                // 新版本
                UpdataVersionHelper.getUpdataVersionHelper().setOnUpdataListener(
                        new UpdataVersionHelper.CallBack() {

                            // This callback repeats the one in doTask line for line, so a change
                            // to the update prompt has to be made in both.
                            @Override
                            public void needUpdata(final String versionUrl, String versionMsg) {
                                AlertDialog adForCheckUpload = new AlertDialog.Builder(act)
                                        .setTitle(act.getResources().getString(R.string.new_verson))
                                        .setCancelable(false)
                                        .setMessage(versionMsg)
                                        .setPositiveButton(
                                                act.getResources().getString(R.string.update),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                                        String url = versionUrl;
                                                        Uri uri = Uri.parse(url);
                                                        Intent intent = new Intent(
                                                                "android.intent.action.VIEW", uri);
                                                        act.startActivity(intent);
                                                    }
                                                })
                                        .setNeutralButton(
                                                act.getResources().getString(R.string.later),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                                        dialog.cancel();
                                                    }
                                                }).create();
                                adForCheckUpload.show();
                            }

                            @Override
                            public void needNotUpdata() {
                                Util.showToast(act, R.string.latest_version);
                            }

                            @Override
                            public void forceUpdata(final String versionUrl, String versionMsg) {
                                AlertDialog adForCheckUpload = new AlertDialog.Builder(act)
                                        .setTitle(act.getResources().getString(R.string.new_verson))
                                        .setCancelable(false)
                                        .setMessage(versionMsg)
                                        .setPositiveButton(
                                                act.getResources().getString(R.string.update),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                                        String url = versionUrl;
                                                        Uri uri = Uri.parse(url);
                                                        Intent intent = new Intent(
                                                                "android.intent.action.VIEW", uri);
                                                        act.startActivity(intent);
                                                    }
                                                })
                                        .setNeutralButton(
                                                act.getResources().getString(R.string.later),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                                        dialog.cancel();
                                                    }
                                                }).create();
                                adForCheckUpload.show();
                            }

                            @Override
                            public void onError() {
                            }
                        });

                // Here too the listener is registered before the check, and the toast follows
                // whatever the outcome.
                UpdataVersionHelper.getUpdataVersionHelper().checkUpdate();
                Util.showToast(act, act.getResources().getString(R.string.please_updata_version));
            }
        }
    }

}
