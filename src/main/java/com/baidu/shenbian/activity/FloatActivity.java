/*
 * Shows a full-screen float layout with three image buttons and routes each tap. The close button
 * only finishes. The other two open TaskDetailActivity or TakePhotoMainActivity and then finish,
 * so the float does not stay on the back stack behind them. onCreate asks AQuery to apply fade-in
 * and fade-out animations.
 */
package com.baidu.shenbian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.baidu.shenbian.R;

public class FloatActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mCloseFloatImageView, mLookFloatImageView, mStartFloatImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AQuery q = new AQuery(this);
        q.overridePendingTransition5(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    @Override
    public void initIntentData() {

    }

    @Override
    public void initLayout() {
        setContentView(R.layout.float_layout);
        mCloseFloatImageView = (ImageView) findViewById(R.id.close_float);
        mLookFloatImageView = (ImageView) findViewById(R.id.look_float);
        mStartFloatImageView = (ImageView) findViewById(R.id.start_float);
        mCloseFloatImageView.setOnClickListener(this);
        mLookFloatImageView.setOnClickListener(this);
        mStartFloatImageView.setOnClickListener(this);

    }

    @Override
    public void connect() {

    }

    @Override
    public void onClick(View v) {
        // Each check compares the tapped view with a field set in initLayout. If initLayout has
        // not run, all three fields are null and no tap matches.
        if (v == mCloseFloatImageView) {
            finish();
        }
        if (v == mLookFloatImageView) {
            Intent intent = new Intent();
            intent.setClass(this, TaskDetailActivity.class);
            startActivity(intent);
            // Finishing right after startActivity removes the float from the back stack, so Back
            // from the new screen does not return to it.
            finish();
        }
        if (v == mStartFloatImageView) {
            Intent intent = new Intent();
            intent.setClass(this, TakePhotoMainActivity.class);
            startActivity(intent);
            finish();
        }
    }

}
