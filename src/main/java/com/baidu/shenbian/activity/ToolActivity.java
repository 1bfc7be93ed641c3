/*
 * Declares an onCreateDialog hook that always returns null, so it creates no dialog.
 */
package com.baidu.shenbian.activity;

import android.app.Dialog;

public class ToolActivity {

    protected Dialog onCreateDialog(int id) {
        return null;
    }

}
