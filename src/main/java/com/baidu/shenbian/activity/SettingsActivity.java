/*
 * Lets the user pick which server environment the app talks to, edit test coordinates, toggle the
 * En/De coordinate flag, set the coupon request interval and distance, and overwrite the bduss.
 * initLayout fills every control from App.getPreference() and registers this activity as the click
 * listener; each click then writes its choice back, re-initialising Config when the environment
 * changes. Coordinates and the flag are saved on any click, while the coupon values are saved only
 * in onStop.
 */
package com.baidu.shenbian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.shenbian.R;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.util.Config;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.TitleButtonView;

/**
 * 切换各个环境
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {
	private RadioButton mRadioButtonQA;

	private RadioButton mRadioButtonRD;

	private RadioButton mRadioButtonOnLine;

	private boolean mIsEnLatAndLon;

	private RadioButton mRadioButtonEn;

	private RadioButton mRadioButtonDe;

	private RadioButton mRadioButtonQAWIFI;

    private EditText mLongitudeEditText;
    
    private EditText mLatitudeEditText;
	
	private EditText mIntervalsEditText;
	
	private EditText mDistanceEditText;
	
	private Button mDelBdussButton;

	/**
	 * Starts at 3, the same code that initLayout maps to the on-line button; onClick overwrites it
	 * with one of the codes 1 to 4.
	 */
	private int mSelectedEnvironment = 3;
	
	private TextView mBaseTitleTextView;
	private TitleButtonView mBackTitleButtonView;
	private TitleButtonView mRightTitleButtonView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	public void initTitle() {
		mBaseTitleTextView = (TextView) findViewById(R.id.base_title_tv);
		mBackTitleButtonView = (TitleButtonView) findViewById(R.id.leftTBV);
		mRightTitleButtonView = (TitleButtonView) findViewById(R.id.rightTBV);
		mBaseTitleTextView.setText(getString(R.string.environment));
		mBackTitleButtonView.setText(R.string.back);
		mBackTitleButtonView.setBackgroundResource(R.drawable.back_btn_background);
		mBackTitleButtonView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			SettingsActivity.this.finish();
			}
		});
		mRightTitleButtonView.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void initIntentData() {

	}

	@Override
	public void connect() {

	}

	@Override
	public void initLayout() {
		setContentView(R.layout.setting);
		mRadioButtonQA = (RadioButton) this.findViewById(R.id.qa);
		mRadioButtonRD = (RadioButton) this.findViewById(R.id.rd);
		mRadioButtonEn = (RadioButton) this.findViewById(R.id.en);
		mRadioButtonDe = (RadioButton) this.findViewById(R.id.de);
		mRadioButtonOnLine = (RadioButton) this.findViewById(R.id.on_line);
		mRadioButtonQAWIFI = (RadioButton) this.findViewById(R.id.qa_wifi);
		mLongitudeEditText = (EditText) this.findViewById(R.id.longitude);
		mLatitudeEditText = (EditText) this.findViewById(R.id.latitude);
		mIntervalsEditText = (EditText) this.findViewById(R.id.intervals);
		mDistanceEditText = (EditText) this.findViewById(R.id.distance);
		mDelBdussButton = (Button) this.findViewById(R.id.del_bduss);
		// Defaults are written first and replaced only when the stored value is non-empty, so an
		// empty preference still shows these coordinates.
		mLongitudeEditText.setText("116.403694");
		mLatitudeEditText.setText("39.912721");
		//经纬度为北京
		if(!Util.isEmpty(App.getPreference().getLat())){
			mLatitudeEditText.setText(App.getPreference().getLat());
		}
		if(!Util.isEmpty(App.getPreference().getLon())){
			mLongitudeEditText.setText(App.getPreference().getLon());
		}
		//初始化展示优惠券请求距离和时间
		mIntervalsEditText.setText(""+App.getPreference().getCouponIntervals());
		// Concatenating with an empty string turns the stored values into text, e.g. an interval
		// of 30 shows as "30".
		mDistanceEditText.setText(""+App.getPreference().getCouponDistance());
		//初始化环境
		mRadioButtonQA.setOnClickListener(this);
		mRadioButtonRD.setOnClickListener(this);
		mRadioButtonEn.setOnClickListener(this);
		mRadioButtonDe.setOnClickListener(this);
		mRadioButtonOnLine.setOnClickListener(this);
		mRadioButtonQAWIFI.setOnClickListener(this);
		mDelBdussButton.setOnClickListener(this);
		// Codes map 1 to RD, 2 to QA, 3 to on-line and 4 to QA WIFI; any other stored value leaves
		// all four environment buttons unchecked.
		int mEnvironment = App.getPreference().getEnvironment();
		switch (mEnvironment){
		case 1:
			mRadioButtonRD.setChecked(true);
			break;
			
		case 2:
			mRadioButtonQA.setChecked(true);
			break;
			
		case 3:
			mRadioButtonOnLine.setChecked(true);
			break;
			
		case 4:
			mRadioButtonQAWIFI.setChecked(true);
			break;
		}
		mIsEnLatAndLon = App.getPreference().getEnLonAndLat();
		// Both buttons of the pair are set explicitly so that exactly one shows as checked,
		// matching the stored flag.
		if(mIsEnLatAndLon){
			mRadioButtonEn.setChecked(true);
			mRadioButtonDe.setChecked(false);
		}else{
			mRadioButtonEn.setChecked(false);
			mRadioButtonDe.setChecked(true);
		}
		initTitle();
	}

	/**
	 * RadioButton的单击事件
	 */
	@Override
	public void onClick(View v) {
			// Each branch compares v by identity with one field, so a click matches at most one
			// branch; an environment click stores its code and then re-initialises Config so that
			// later requests use it.
			if (mRadioButtonRD == v) {
			mSelectedEnvironment = 1;
			App.getPreference().setEnvironment(mSelectedEnvironment);
			// Reads the value back from preferences rather than using mSelectedEnvironment, so Config is
			// initialised from what was actually stored.
			Config.initEnvironment(App.getPreference().getEnvironment());
		}
		if (mRadioButtonQA == v) {
			mSelectedEnvironment = 2;
			App.getPreference().setEnvironment(mSelectedEnvironment);
			Config.initEnvironment(App.getPreference().getEnvironment());
		}
		if (mRadioButtonOnLine == v) {
			mSelectedEnvironment = 3;
			App.getPreference().setEnvironment(mSelectedEnvironment);
			Config.initEnvironment(App.getPreference().getEnvironment());
		}
		if(mRadioButtonQAWIFI == v){
			mSelectedEnvironment = 4;
			App.getPreference().setEnvironment(mSelectedEnvironment);
			Config.initEnvironment(App.getPreference().getEnvironment());
		}
		// The En/De choice only updates the field here; it reaches preferences through the save at
		// the end of this method.
		if(mRadioButtonEn == v){
			mIsEnLatAndLon = true;
		}
		if(mRadioButtonDe == v){
			mIsEnLatAndLon = false;
		}
		// The delete button replaces the bduss held by PassportHelper with a fixed string; like
		// every other click, it then also falls through to the coordinate save below.
		if(mDelBdussButton == v){
			//删除Bduss
			PassportHelper.getPassportHelper().setBduss("aerae");
		}
		//保存经纬度和是否加密
		App.getPreference().setLat(mLatitudeEditText.getText().toString());
		// Runs together with the latitude save for every click, whatever view was hit, so typed
		// coordinates reach preferences only once some control is tapped; onStop does not save
		// them.
		App.getPreference().setLon(mLongitudeEditText.getText().toString());
		App.getPreference().setEnLatAndLon(mIsEnLatAndLon);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void refreshView() {
		// connect is empty here, so a refresh does nothing.
		connect();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The coupon fields are saved only here; text that Util.isInteger rejects, such as "abc"
		// or an empty field, leaves the previous preference in place, while "30" is stored as 30.
		String mIntervals = mIntervalsEditText.getText().toString();
		String mDistance = mDistanceEditText.getText().toString();
		if(Util.isInteger(mIntervals)){
			App.getPreference().setCouponIntervals(new Integer(mIntervals));
		}
		if(Util.isInteger(mDistance)){
			App.getPreference().setCouponDistance(new Integer(mDistance));
		}
	}

}
