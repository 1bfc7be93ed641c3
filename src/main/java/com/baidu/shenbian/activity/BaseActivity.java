/*
 * Base for the app's screens. onCreate calls initIntentData and then initLayout, so subclasses
 * read their extras before building views, and subclasses supply connect for their network
 * request. refreshView is the retry hook that does nothing by default. onStop stops the shared
 * image loader on every screen, and the network-status callback is left empty.
 */
package com.baidu.shenbian.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.baidu.net.statusmonitor.INetStatusMonitorListener;
import com.baidu.net.statusmonitor.NetworkStatus;
import com.baidu.shenbian.R;
import com.baidu.shenbian.util.ImageViewLoader;
import com.baidu.shenbian.util.Util;

/**
 * 通用Activity，添加了在线状态的监听。
 * 
 */
public abstract class BaseActivity extends Activity implements
        NormalLoadingView.IdisplayNetErrAndRefreshView, INetStatusMonitorListener {
    /**
     * Stays null until setStartPageTime is called, so getStartTime can return null.
     */
    private Long mStartPageTime;
    protected String requestCodeString = "request_code";

    public void setStartPageTime() {
        mStartPageTime = System.currentTimeMillis();
    }

    public Long getStartTime() {
        return mStartPageTime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This order is required: initLayout in subclasses depends on fields that initIntentData
        // fills, such as the user name in a title.
        initIntentData();
        initLayout();
    }

    /**
     * 初始化Intent中获取的数据
     */
    public abstract void initIntentData();

    /**
     * 初始化View
     */
    public abstract void initLayout();

    /**
     * 联网
     */
    public abstract void connect();

    /**
     * 网络错误后点击刷新时调用，需要刷新的页面覆盖它
     */
    public void refreshView() {
    }

    protected void closeByNetErr() {
        // Shows a network-error toast and then closes the screen.
        Util.showToast(this, this.getString(R.string.net_err));
        this.finish();
    }

    public void showNoNetworkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getString(R.string.not_network)).setMessage(this.getString(R.string.open_gprs)).setPositiveButton(
                this.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        // Confirm opens the system Wi-Fi settings; cancel only closes the dialog.
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                }).setNegativeButton(this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Stops the shared ImageViewLoader before the platform stop, so downloads halt whenever
        // any screen built on this class stops.
        ImageViewLoader.getInstance().stop();
        super.onStop();
    }

    @Override
    public void onConnectionChange(NetworkStatus status) {
    }
}
