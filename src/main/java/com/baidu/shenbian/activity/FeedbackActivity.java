/*
 * Collects feedback text and an email address and posts them with the "Feedback" action. When the
 * activity is started with "is_shop_feedback" true, the shop ID from "shop_id" is also sent as
 * "s_fcrid". submitFeedback checks, in order, that the content is non-empty, that the email is
 * non-empty and that the email is valid, showing a toast and stopping at the first check that
 * fails. While the request is pending, the button is hidden and the progress bar shown. The
 * callback restores both, then finishes the activity on success or shows the server's error.
 */
package com.baidu.shenbian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.TitleButtonView;

/**
 * 移动端-用户反馈
 * 
 */
public class FeedbackActivity extends BaseActivity {

	private EditText mEmailEditText;

	private Button mCommitButton;

	private EditText mFeedBackEditText;

	private ProgressBar mProgressBar;

	private boolean mIsShopFeedback;

	private String mShopId;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		App.USER_BEHAVIOR.add("feedback_into");

	}

	public void initIntentData() {
		// mShopId is read only for shop feedback and stays null otherwise.
		mIsShopFeedback = getIntent().getBooleanExtra("is_shop_feedback", false);
		if (mIsShopFeedback) {
			mShopId = getIntent().getStringExtra("shop_id");
		}
	};

	public void initTitle() {
		TextView titleContentTextView = (TextView) this.findViewById(R.id.base_title_tv);
		titleContentTextView.setText(R.string.feedback);

		TitleButtonView titleLeftButtonView = (TitleButtonView) this.findViewById(R.id.leftTBV);
		titleLeftButtonView.setText(R.string.back);
		titleLeftButtonView.setBackgroundResource(R.drawable.back_btn_background);
		TitleButtonView titleRightButtonView = (TitleButtonView) this.findViewById(R.id.rightTBV);
		titleRightButtonView.setVisibility(View.INVISIBLE);

		titleLeftButtonView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FeedbackActivity.this.finish();
			}
		});
	};

	@Override
	public void initLayout() {
		setContentView(R.layout.feedback_layout);
		mFeedBackEditText = (EditText) findViewById(R.id.fb_email_content);
		mEmailEditText = (EditText) findViewById(R.id.fb_email_adr);
		mCommitButton = (Button) findViewById(R.id.fb_button);
		mProgressBar = (ProgressBar) findViewById(R.id.feedback_progressbar);

		mCommitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitFeedback();
			}
		});
		// Runs after setContentView, because initTitle looks up views in this layout.
		initTitle();
	}

	/**
	 * Nothing is loaded on open; the only request is the one submitFeedback sends.
	 */
	@Override
	public void connect() {

	}

	private void submitFeedback() {
		String content = mFeedBackEditText.getEditableText().toString();
		if (Util.isEmpty(content)) {
			Util.showToast(getApplicationContext(), getString(R.string.input_advice));
		} else {
			String email = mEmailEditText.getEditableText().toString();
			if (Util.isEmpty(email)) {
				Util.showToast(getApplicationContext(), getString(R.string.input_mail));
			} else {
				if (!Util.isValidEmail(email)) {
					Util.showToast(getApplicationContext(), getString(R.string.email_error));
				} else {
					mProgressBar.setVisibility(View.VISIBLE);
					// Hiding the button stops the form from being submitted again while the
					// request runs.
					mCommitButton.setVisibility(View.GONE);
					BaseAction action = ActionFactory.getAction("Feedback");
					action.setActionHttpPost();
					action.addPostParams("content", content);
					// The email field is read again rather than reusing the value that was just
					// validated.
					action.addPostParams("email", mEmailEditText.getEditableText().toString());
					if (mIsShopFeedback) {
						action.addPostParams("s_fcrid", mShopId);
					}
					action.addModelCallBack(mModelCallBack);
					ActionController.asyncConnect(action);
				}
			}
		}
	}

	private ModelCallBack mModelCallBack = new ModelCallBack() {

		@Override
		public void setModel(BaseModel baseModel, ModelCallBackStatus modelCallBackStatus, RequestAdapter requestAdapter) {
			if (baseModel.isRightModel()) {
				Util.showToast(FeedbackActivity.this, getString(R.string.feedback_success));
				mProgressBar.setVisibility(View.GONE);
				mCommitButton.setVisibility(View.VISIBLE);
				// On success the activity closes straight after the toast.
				FeedbackActivity.this.finish();
			} else {
				Util.showErroMsg(FeedbackActivity.this, baseModel);
				mProgressBar.setVisibility(View.GONE);
				mCommitButton.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void refreshView() {
		// Does nothing, because connect is empty.
		connect();
	}

}
