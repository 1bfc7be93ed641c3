/*
 * Demo screen that shows the common title bar over a sample layout, for previewing how the title
 * pieces look. onCreate removes the window title, sets the layout, then runs the init steps in
 * order. Only initTitle does any work: it sets the title text, a back button that finishes the
 * screen and a refresh icon on the right button.
 */
package com.baidu.shenbian.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.shenbian.R;
import com.baidu.shenbian.view.TitleButtonView;

/**
 * 
 * 用于预览Layout与Title的演示界面
 * 
 */
public class BaseLayoutDemoActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because the platform rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.base_layout_demo);

        initIntentDatas();
        initTitle();
        initLayouts();
    }

    private void initLayouts() {
    }

    public void initTitle() {
        TextView base_title_tv = (TextView) findViewById(R.id.base_title_tv);
        TitleButtonView title_left_btn = (TitleButtonView) findViewById(R.id.leftTBV);
        TitleButtonView title_right_btn = (TitleButtonView) findViewById(R.id.rightTBV);
        base_title_tv.setText(R.string.take_photo_select_shop);
        title_left_btn.setImageResource(R.drawable.back_icon);
        title_left_btn.setBackgroundResource(R.drawable.back_btn_background);

        title_left_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BaseLayoutDemoActivity.this.finish();
            }
        });
        // Only the icon is set: no click listener is attached, and the activity's own onClick does
        // nothing.
        title_right_btn.setImageResource(R.drawable.button_refresh);

    }

    private void initIntentDatas() {
    }

    private void goToPersonCenterActivity() {
    }

    @Override
    public void onClick(View v) {
    }

    protected void reflash() {
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return null;
    }

    /**
     * Static helper that shows a short-duration toast from any context.
     */
    public static void showToast(Context context, String string) {
        Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
    }
}
