/*
 * Shows a confirm-or-cancel dialog asking whether to leave the app, with every text taken from
 * string resources.
 */
package com.baidu.shenbian.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.baidu.shenbian.R;
import com.baidu.shenbian.activity.App;

/**
 * 退出确认对话框
 */
public class ApptoolDialog {

    /**
     * Asks whether to leave the app. Confirming ends it through App.exit(); cancelling only closes
     * the dialog.
     */
    public static void showExitDialog(Activity activity) {
        // The activity is the dialog's context and show() attaches the window to it, so it must
        // still be running when this is called.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.exit)
                .setMessage(R.string.is_exit_shenbian)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is closed first so it is gone before App.exit() ends the app.
                        dialog.dismiss();
                        App.exit();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
