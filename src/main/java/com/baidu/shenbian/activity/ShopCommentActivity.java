/*
 * Writes a new review of a shop or edits an existing one. The intent gives the shop id and, for an
 * edit, a serialized CommentModel that prefills the text, average pay and rating and turns the
 * request into a PUT carrying the comment id. The rating lives in mRecommendSelect as a string,
 * with "0" meaning none chosen. connect refuses to submit until a rating is picked, then sends an
 * AddCommentAction asynchronously while swapping the submit button for a progress bar. On success
 * the callback returns an updated CommentModel to the caller, and voice input appends recognised
 * text to the review.
 */
package com.baidu.shenbian.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.input.voice.VoiceInputActivity;
import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.action.ActionMapList;
import com.baidu.shenbian.actioncontroller.action.AddCommentAction;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.bundle.CommentBundleModel;
import com.baidu.shenbian.model.model.CommentModel;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.TitleButtonView;

public class ShopCommentActivity extends BaseActivity implements View.OnClickListener {

    private String mShopId;

    private ImageView mSelectRecommendButton;

    private ImageView mSelectGeneralButton;

    private ImageView mSelectNotRecommendButton;

    private EditText mWriteShopCommentEditText;
    
    private EditText mConsumptionCountEditText;
    
    private ProgressBar mSumbitProgressBar;

    /**
     * "0" is the unchosen state that connect checks; clicks set it to one of the three SELECT_
     * constants, and an edited comment sets it from its recomType.
     */
    private String mRecommendSelect = "0";

    private static final String SELECT_RECOMMEND = "5";

    private static final String SELECT_GENERAL = "3";

    private static final String SELECT_NOT_RECOMMEND = "1";

    private ImageView mVoiceImageView;

    private CommentModel mCommentModel;
    
    private Button mSumbitButton;
    /**
     * The callback maps this error number to a local hint about the review text instead of showing
     * the error message.
     */
    private static final int ERROR_NOT_HAVE_CONTENT = 21025;  
   
    @Override
    public void initIntentData() {

        mShopId = getIntent().getStringExtra("shop_id");
        // Null for a new review; when set, it both prefills the form and switches connect to
        // editing this comment.
        mCommentModel = (CommentModel) getIntent().getSerializableExtra("my_comment");
    }

    @Override
    public void initLayout() {

        App.USER_BEHAVIOR.add("addcmtpage");
        setContentView(R.layout.shop_comment_layout);
        mSelectRecommendButton = (ImageView) findViewById(R.id.select_recommend);
        mSelectGeneralButton = (ImageView) findViewById(R.id.select_general);
        mSelectNotRecommendButton = (ImageView) findViewById(R.id.select_not_recommend);
        mVoiceImageView = (ImageView) findViewById(R.id.voice_input);
        mSumbitProgressBar = (ProgressBar) findViewById(R.id.sumbit_progressbar);
        mSumbitButton = (Button) findViewById(R.id.write_shop_comment_button);
        mConsumptionCountEditText = (EditText) findViewById(R.id.consumption_count);
        mWriteShopCommentEditText = (EditText) findViewById(R.id.write_shop_comment);
        mSumbitButton.setOnClickListener(this);
        mSelectRecommendButton.setOnClickListener(this);
        mSelectGeneralButton.setOnClickListener(this);
        mSelectNotRecommendButton.setOnClickListener(this);
        mVoiceImageView.setOnClickListener(this);
        // 有评论内容
        if (mCommentModel != null) {
            if (!Util.isEmpty(mCommentModel.detail)) {
                mWriteShopCommentEditText.setText(mCommentModel.detail);
            }
            if (!Util.isEmpty(mCommentModel.averagePay)) {
                mConsumptionCountEditText.setText(mCommentModel.averagePay);
            }
            // The rating is copied even when the icons are not highlighted. With a fromType of
            // "0", a stored recomType of 5 still lets the form submit as "5" without any icon
            // looking selected. A recomType of 0 keeps submission blocked.
            mRecommendSelect = mCommentModel.recomType + "";
            if (!"0".equals(mCommentModel.fromType)) {
                setSelect(mCommentModel.recomType + "");
            }
        }
        initTitle();
    }

    /**
     * 初始化标题栏
     */
    private void initTitle() {
        TextView baseTitleTv = ((TextView) findViewById(R.id.base_title_tv));
        baseTitleTv.setText(R.string.comment);
        TitleButtonView titleLeftButtonView = (TitleButtonView) findViewById(R.id.leftTBV);
        titleLeftButtonView.setText(R.string.back);
        titleLeftButtonView.setBackgroundResource(R.drawable.back_btn_background);
        titleLeftButtonView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                App.USER_BEHAVIOR.add("addcmt_click_cancel");
                ShopCommentActivity.this.finish();
            }
        });
        /* 右边的button */
        ((TitleButtonView) findViewById(R.id.rightTBV)).setVisibility(View.INVISIBLE);
    }

    @Override
    public void connect() {
        final String comentContent = mWriteShopCommentEditText.getText().toString();
        final String averageCount = mConsumptionCountEditText.getText().toString();

        // Example: if no rating has been tapped, mRecommendSelect is still "0", so only the
        // choose_recommend toast appears and nothing is sent.
        if ("0".equals(mRecommendSelect)) {
            
            Util.showToast(this, getString(R.string.choose_recommend));
            
        } else {
            
            AddCommentAction action;
            // A new review uses the plain action; an edit passes the comment id to the factory and
            // switches the request method to PUT.
            if (mCommentModel == null) {
                action = (AddCommentAction) ActionFactory.getAction(ActionMapList.OPEN_API_ADD_COMMENT[0]);
            } else {
                action = (AddCommentAction) ActionFactory.getAction(ActionMapList.OPEN_API_ADD_COMMENT[0], mCommentModel.id);
                action.setReMethodPut();
            }
            action.setShopId(mShopId);
            action.setDetail(comentContent);
            action.setRecommendType(mRecommendSelect);
            // Average pay is sent only when typed; the review text is sent even when empty, and an
            // empty-content reply is handled by the error branch of mCallBack.
            if (!Util.isEmpty(averageCount)) {
            action.setAveragePay(averageCount);
            }
            action.addModelCallBack(mCallBack);
            // Hiding the button prevents repeat submits while the request runs; mCallBack restores
            // both views on every reply.
            mSumbitProgressBar.setVisibility(View.VISIBLE);
            mSumbitButton.setVisibility(View.GONE);
            ActionController.asyncConnect(action);
        }
    }

    /**
     * Handles the add or edit reply. Success marks RESULT_OK at once, then after 200 ms fills the
     * comment model from the current form and finishes with it as the "comment_model" extra.
     * Failure shows a toast.
     */
    private ModelCallBack mCallBack = new ModelCallBack() {

        @Override
        
        public void setModel(final BaseModel baseModel, ModelCallBackStatus modelCallBackStatus, RequestAdapter requestAdapter) {

            if (baseModel.isRightModel()) {

                setResult(RESULT_OK);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        
                        // For a new review the model comes from the returned CommentBundleModel;
                        // for an edit the passed-in model is updated in place.
                        if (mCommentModel == null) {
                            mCommentModel = ((CommentBundleModel) baseModel).comment;
                        }
                        Intent intent = new Intent();
                        String comentContent = mWriteShopCommentEditText.getText().toString();
                        String averageCount = mConsumptionCountEditText.getText().toString();
                        // An emptied average pay field leaves the model's previous averagePay
                        // untouched, while detail is always replaced; parseInt works because
                        // mRecommendSelect holds "5", "3", "1" or a copied recomType.
                        if (!Util.isEmpty(averageCount)) {
                            mCommentModel.averagePay = averageCount;
                        }
                        mCommentModel.detail = comentContent;
                        mCommentModel.recomType = Integer.parseInt(mRecommendSelect);
                        intent.putExtra("comment_model", mCommentModel);
                        setResult(RESULT_OK, intent);
                        ShopCommentActivity.this.finish();
                    }
                } , 200);
            } else {
                
                // For this error, an empty review gets the write_comment_content hint and
                // non-empty text gets comment_content_count_not_enough; other errors show
                // getErrMsg() as returned.
                if (baseModel.getErrNo() == ERROR_NOT_HAVE_CONTENT) {
                    if (Util.isEmpty(mWriteShopCommentEditText.getText().toString())) {
                        Util.showToast(ShopCommentActivity.this, ShopCommentActivity.this.getResources().getString(R.string.write_comment_content));
                    } else {
                        Util.showToast(ShopCommentActivity.this, ShopCommentActivity.this.getResources().getString(R.string.comment_content_count_not_enough));
                    }
                } else {
                    Util.showToast(ShopCommentActivity.this, baseModel.getErrMsg());
                }           
            }
            
            // This also runs on success, so the button reappears during the 200 ms before the
            // activity finishes.
            mSumbitProgressBar.setVisibility(View.GONE);
            mSumbitButton.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Resets all three icons to their normal image and then highlights the one matching type; any
     * other value, such as "0", leaves all three normal.
     */
    public void setSelect(String type) {

        mSelectRecommendButton.setImageResource(R.drawable.recom_normal);
        mSelectGeneralButton.setImageResource(R.drawable.general_normal);
        mSelectNotRecommendButton.setImageResource(R.drawable.not_recom_normal);
        if (SELECT_RECOMMEND.equals(type)) {

            mSelectRecommendButton.setImageResource(R.drawable.recom_clicked);

        } else if (SELECT_GENERAL.equals(type)) {

            mSelectGeneralButton.setImageResource(R.drawable.general_clicked);

        } else if (SELECT_NOT_RECOMMEND.equals(type)) {

            mSelectNotRecommendButton.setImageResource(R.drawable.not_recom_clicked);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only a reply to voice request 1001 with result code 101 is used; its "msg" extra is
        // appended to the text already typed, so repeated dictation accumulates.
        if (requestCode == 1001 && resultCode == 101) {
            String content = mWriteShopCommentEditText.getText().toString();
            mWriteShopCommentEditText.setText(content + data.getStringExtra("msg"));
        }
    }

    @Override
    public void onClick(View v) {

        if (v == mSumbitButton) {
            App.USER_BEHAVIOR.add("addcmt_click_submit");
            connect();
        }
        if (v == mSelectRecommendButton) {

            mRecommendSelect = SELECT_RECOMMEND;
            setSelect(SELECT_RECOMMEND);
        }
        if (v == mSelectGeneralButton) {

            mRecommendSelect = SELECT_GENERAL;
            setSelect(SELECT_GENERAL);
        }
        if (v == mSelectNotRecommendButton) {

            mRecommendSelect = SELECT_NOT_RECOMMEND;
            setSelect(SELECT_NOT_RECOMMEND);
        }

        // Starts VoiceInputActivity with request code 1001, which onActivityResult matches.
        if (v == mVoiceImageView) {
            Intent i = new Intent();
            i.setClass(this, VoiceInputActivity.class);
            startActivityForResult(i, 1001);
        }
    }

    @Override
    public void refreshView() {
        // A refresh resubmits the form through connect, with the same rating check.
        connect();
    }
}
