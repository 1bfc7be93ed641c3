/*
 * Starts a recognizer as soon as it is created, shows its progress with text and animations, and
 * returns the recognized text to the caller. The handler maps recognizer message codes to UI
 * changes; RES_MSG_TXT returns the text under result code 101 with extra "msg" and finishes. The
 * end button stops recording while recoStatus is 1; after code 0 (no voice) sets it to 2, the same
 * button restarts recording. The cancel button and onDestroy both stop the recognizer, and every
 * restart destroys the old one first.
 */
package com.baidu.input.voice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.shenbian.R;

public class VoiceInputActivity extends Activity implements View.OnClickListener {

	private TextView mStartBtn;
	private TextView mEndBtn;
	private TextView mContentTxt;
	private ImageView mVoiceMainAnim;
	private ImageView mVoiceTransformationAnim;
	private ImageView mVoiceDistinguishAnim;
	private AnimationDrawable mMainAnimationDrawable;
	BaiduVoiceRecognizer recognizer;
	
	private static final int START_MAIN_ANIM = 1234;
	public static final int START_T_ANIM = 1235;

	// 1:录音中 2:无语音输入，可重新录音
	private int recoStatus = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_voice_record);
		setupViews();
		start_RecordActivity();
	}

	private void setupViews() {
		mStartBtn = (TextView) findViewById(R.id.btn_start);
		mStartBtn.setText(getResources().getString(R.string.cancel));
		mEndBtn = (TextView) findViewById(R.id.end_start);
		recoStatus = 1;
		mContentTxt = (TextView) findViewById(R.id.content);
		mVoiceMainAnim = (ImageView) findViewById(R.id.voice_main_anim);
		mVoiceTransformationAnim = (ImageView) findViewById(R.id.voice_t_anim);
		mVoiceDistinguishAnim = (ImageView) findViewById(R.id.voice_r_anim);
		mVoiceMainAnim.setBackgroundResource(R.anim.voice_main_anim);
		mMainAnimationDrawable = (AnimationDrawable) mVoiceMainAnim
				.getBackground();
		mVoiceTransformationAnim
				.setBackgroundResource(R.anim.voice_transformation_anim);
		mVoiceDistinguishAnim
				.setBackgroundResource(R.anim.voice_distinguish_anim);

		setMainAnima();

		mStartBtn.setOnClickListener(this);
		mEndBtn.setOnClickListener(this);
	}

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 0 switches to the retry state, where the end button restarts instead of
			// stopping.
			case 0:
			{
				mContentTxt.setText(getResources().getString(R.string.no_voice));
				mEndBtn.setText(getResources().getString(R.string.say_again));
				recoStatus = 2;
			}
			break;
			case 1: {
				mContentTxt.setText((String) msg.obj);
			}
				break;
			case 2: {
			}
				break;
			// Codes 3, 6 and 8 only make the cancel button clickable again.
			case 3: {
				mStartBtn.setClickable(true);
			}
				break;
			case 6: {
				mStartBtn.setClickable(true);
			}
				break;
			case 8: {
				mStartBtn.setClickable(true);
			}
				break;
			case BaiduVoiceRecognizer.RES_MSG_TXT: {

				mStartBtn.setClickable(true);
				Intent intent = new Intent();
				intent.putExtra("msg", msg.obj.toString());
				// Result code 101 with the text under "msg" is what the calling activity receives.
				setResult(101, intent);
				finish();
			}
				break;
			case START_MAIN_ANIM: {
				setMainAnima();
			}
				break;
			case START_T_ANIM: {
				setTransformationAnim();
			}
				break;

			default:
				super.handleMessage(msg);
				break;
			}
		}
	};
	@Override
	protected void onDestroy() {
		if(recognizer!=null){
			// Stopped and destroyed here so no recording outlives the screen.
			recognizer.stopRecognize();
			recognizer.destroy();
			recognizer=null;
		}
		super.onDestroy();
	}

	/**
	 * Any previous recognizer is torn down first so only one records at a time.
	 */
	private void start_RecordActivity() {
		if(recognizer!=null){
			recognizer.stopRecognize();
			recognizer.destroy();
			recognizer=null;	
		}
		mContentTxt.setText(getResources().getString(R.string.recording));
		recognizer=new BaiduVoiceRecognizer(this, mContentTxt, mHandler);
		recognizer.start();
	}

	private void setMainAnima() {
		mVoiceMainAnim.setVisibility(View.VISIBLE);
		mVoiceDistinguishAnim.setVisibility(View.GONE);
		mVoiceTransformationAnim.setVisibility(View.GONE);
		// The animation start is posted to the view's queue so it runs after the view is attached;
		// AnimationDrawable.start called directly during onCreate may not animate.
		mVoiceMainAnim.post(new Runnable() {

			@Override
			public void run() {
				mMainAnimationDrawable.start();
			}
		});
	}

	private void setTransformationAnim() {
		mVoiceTransformationAnim.setVisibility(View.VISIBLE);
		mVoiceMainAnim.setVisibility(View.GONE);
		mVoiceDistinguishAnim.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start: {
			// Cancel stops recognition and leaves without setting a result.
			recognizer.stopRecognize();
			this.finish();
		}
			break;
		case R.id.end_start: {
			
			// While recording, the press asks the recognizer to stop recording and shows the
			// recognizing text.
			if(recoStatus == 1)
			{
				mContentTxt
				.setText(getResources().getString(R.string.discriminate));
				recognizer.stop_record();
			}else if(recoStatus == 2)
			{
				mEndBtn.setText(getResources().getString(R.string.voice_end));	
				
				setMainAnima();
				start_RecordActivity();
				recoStatus = 1;
			}	
		}
			break;
		default:
			break;
		}
	}
}
