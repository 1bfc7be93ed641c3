/*
 * Lets the user pick a commodity name for the photo being posted, from server suggestions, by
 * typing, or by voice. onCreate calls selectSug with empty text to load the shop's default list,
 * and every edit of the text box calls selectSug again. selectSug cancels the previous request in
 * mAction and starts a new one. Its result arrives in mModelCallBack, which rebuilds
 * mCommodityList and mCommodityIdList, toggles the loading, list, Add and detail views, and
 * refills the list view. A row click, the Add row or the Others text writes the choice into
 * takePhotoDataIntentModel and then calls next().
 */
package com.baidu.shenbian.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.input.voice.VoiceInputActivity;
import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.TakePhotoSCMList;
import com.baidu.shenbian.model.TakePhotoSCModel;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.BaseListView;
import com.baidu.shenbian.view.TitleButtonView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class UgcSelectCommodityActivity extends BaseTakePhotoActivity implements View.OnClickListener {

    /**
     * Parallel to mCommodityIdList: index i in both holds the name and id of list row i. Both are
     * replaced on every callback, and the list has one extra trailing row at index size().
     */
    private ArrayList<String> mCommodityList;
    private ArrayList<String> mCommodityIdList;
    private LinearLayout mMainLayout;
    private EditText mEditText;

    private LinearLayout mAddLayout;
    private LinearLayout mAddDividerLayout;
    private TextView mAddTextView;
    private LinearLayout mLoadingLayout;
    private TextView mOthersTextView;
    private TextView mOthersDetailTextView;
    private TakePhotoSelectCommodityListView mTPSCListView;
    private ImageView mVoiceInputButton;

    /**
     * The most recent request. selectSug cancels it before replacing it, and requestListData
     * creates one only if none exists yet.
     */
    private BaseAction mAction;

    /**
     * The last text read from the edit box, set just before each selectSug call. The callback
     * compares it with the results to decide on the Add row, and the Add click stores it as the
     * commodity name.
     */
    private String input;

    /**
     * Handles three cases: a valid model with items, a valid model with no items, and an invalid
     * model. In each case it rebuilds the two name lists, sets visibilities, and refills the list
     * view with the same filtered items plus one trailing entry.
     */
    private ModelCallBack mModelCallBack = new ModelCallBack() {

        @Override
        public void setModel(BaseModel model, ModelCallBackStatus status, RequestAdapter ra) {
            TakePhotoSCMList mModel = null;
            BaseListView.DataStatus dataStatus;
            if (model.isRightModel()) {
                mModel = (TakePhotoSCMList) model;
                dataStatus = BaseListView.DataStatus.STATE_OK;

                mAddLayout.setVisibility(View.GONE);

                // Fresh lists, so indices from an earlier result never mix with this one.
                mCommodityList = new ArrayList<String>();
                mCommodityIdList = new ArrayList<String>();
                if (mModel.getTakePhotoSCModel() != null && mModel.getTakePhotoSCModel().size() > 0) {
                    int len = mModel.getTakePhotoSCModel().size();
                    for (int i = 0; i < len; i++) {
                        // Items without a name are skipped in both lists, which keeps ids aligned
                        // with names. The identical filter further down keeps list rows aligned
                        // with these indices.
                        if (mModel.getTakePhotoSCModel().get(i).getcName() != null) {
                            mCommodityList.add(mModel.getTakePhotoSCModel().get(i).getcName());
                            mCommodityIdList.add(mModel.getTakePhotoSCModel().get(i).getcId());
                        }
                    }

                    dataStatus = BaseListView.DataStatus.STATE_OK;
                    mLoadingLayout.setVisibility(View.GONE);
                    mMainLayout.setVisibility(View.VISIBLE);
                    mTPSCListView.setVisibility(View.VISIBLE);
                    mOthersDetailTextView.setVisibility(View.GONE);
                    mAddDividerLayout.setVisibility(View.GONE);

                    // The Add row appears only when the typed text is not an exact match of a
                    // returned name. Example: input "tea" with results ["tea", "milk tea"] hides
                    // it, while results ["milk tea"] show add“tea”. The check uses the untrimmed
                    // input, but the label shows it trimmed.
                    if (!mCommodityList.contains(input) && !Util.isEmpty(input)) {
                        mAddLayout.setVisibility(View.VISIBLE);
                        mAddDividerLayout.setVisibility(View.VISIBLE);
                        mAddTextView.setSingleLine();
                        mAddTextView.setText(getString(R.string.add) + "“" + input.trim() + "”");
                        findViewById(R.id.line).setVisibility(View.VISIBLE);
                    }
                } else {

                    // No items came back: the detail text is shown, and the Add row appears if
                    // anything was typed.
                    mLoadingLayout.setVisibility(View.GONE);
                    mMainLayout.setVisibility(View.VISIBLE);
                    mTPSCListView.setVisibility(View.VISIBLE);
                    mAddDividerLayout.setVisibility(View.GONE);
                    mOthersDetailTextView.setVisibility(View.VISIBLE);

                    if (!Util.isEmpty(input)) {
                        mAddLayout.setVisibility(View.VISIBLE);
                        mLoadingLayout.setVisibility(View.GONE);
                        mMainLayout.setVisibility(View.VISIBLE);
                        mAddDividerLayout.setVisibility(View.VISIBLE);
                        mAddTextView.setSingleLine();
                        mAddTextView.setText(getString(R.string.add) + "“" + input + "”");
                        findViewById(R.id.line).setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Failed request: both lists are emptied, so only the trailing row stays
                // clickable. With typed text, the list is hidden and only the Add row is offered.
                dataStatus = BaseListView.DataStatus.STATE_ERROR;
                mCommodityList = new ArrayList<String>();
                mCommodityIdList = new ArrayList<String>();
                mLoadingLayout.setVisibility(View.GONE);
                mMainLayout.setVisibility(View.VISIBLE);
                mTPSCListView.setVisibility(View.VISIBLE);
                mAddDividerLayout.setVisibility(View.GONE);
                mOthersDetailTextView.setVisibility(View.GONE);

                if (!Util.isEmpty(input)) {
                    mAddLayout.setVisibility(View.VISIBLE);
                    mLoadingLayout.setVisibility(View.GONE);
                    mMainLayout.setVisibility(View.VISIBLE);
                    mTPSCListView.setVisibility(View.GONE);
                    mAddTextView.setSingleLine();
                    mAddTextView.setText(getString(R.string.add) + "“" + input + "”");
                    findViewById(R.id.line).setVisibility(View.GONE);
                }
            }

            // Rebuilt from the same name filter as mCommodityList, so row i here equals name i
            // there.
            List<TakePhotoSCModel> array = new ArrayList<TakePhotoSCModel>();

            if (mModel != null && mModel.getTakePhotoSCModel() != null) {
                for (TakePhotoSCModel item : mModel.getTakePhotoSCModel()) {
                    if (item.getcName() != null)
                        array.add(item);
                }
            } else
                mLoadingLayout.setVisibility(View.GONE);

            // Trailing entry added in every case. Its row index equals mCommodityList.size(),
            // which onNewItemClick treats as choosing no commodity. With an empty or failed result
            // it is row 0.
            TakePhotoSCModel tp = new TakePhotoSCModel();
            tp.setcName(getString(R.string.environment_picture));
            array.add(tp);

            // Reset before update so the new rows replace the previous result instead of adding to
            // it.
            mTPSCListView.resetListView();
            mTPSCListView.updateListView(array, dataStatus);
        }
    };

    /**
     * Displays the callback's rows in a single page with no further loading, because
     * checkHasMoreData returns false.
     */
    private class TakePhotoSelectCommodityListView extends BaseListView {

        public TakePhotoSelectCommodityListView(Context context, ViewGroup vg) {
            super(context, vg);
        }

        @Override
        protected void onDataError() {

        }

        /**
         * A row below mCommodityList.size() picks that name and id; the trailing row clears both.
         * Example: 3 names give rows 0 to 2 as names and row 3 as the trailing entry with an empty
         * name and id. The choice is stored before next(), and logging happens after it. An index
         * error is caught and printed, which skips the remaining steps.
         */
        @Override
        public void onNewItemClick(AdapterView<?> parent, View view, int position, long id) {

            try {
                if (position != mCommodityList.size()) {
                    takePhotoDataIntentModel.commondity = mCommodityList.get(position);
                    takePhotoDataIntentModel.commodityId = mCommodityIdList.get(position);
                } else {
                    takePhotoDataIntentModel.commondity = "";
                    takePhotoDataIntentModel.commodityId = "";
                }

                next();
                if (position != mCommodityList.size()) {

                    // Logs a pick from the default list (empty box, with the list total)
                    // separately from a pick among typed suggestions.
                    if (Util.isEmpty(mEditText.getText().toString())) {
                        int total = mCommodityList.size();
                        App.USER_BEHAVIOR
                                .add("commodityName_choose_default?all="
                                        + total + "&t="
                                        + position + "&commodityName="
                                        + mCommodityList.get(position));
                    } else
                        App.USER_BEHAVIOR.add("commodityName_choose_sug?t=" + position + "&commodityName="
                                + mCommodityList.get(position));

                } else {
                    App.USER_BEHAVIOR.add("photobutton_selitem_click_other");
                }

            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                long id) {
            return false;
        }

        @Override
        protected AbsListView createListView() {
            ListView mListView = (ListView) LayoutInflater.from(mContext).inflate(
                    R.layout.list_view_layout, null);

            return mListView;
        }

        @Override
        protected View createListItem(int index) {
            View itemView = LayoutInflater.from(mContext).inflate(
                    R.layout.take_photo_scl_item, null);
            return itemView;
        }

        @Override
        protected void setListItem(View convertView, int index) {

            TakePhotoSCModel model = (TakePhotoSCModel) getModelByIndex(index);

            TextView mTextView = (TextView) convertView.findViewById(R.id.tp_textview);

            mTextView.setText(model.getcName());
        }

        @Override
        protected BaseAction requestListData(RequestType type) {

            if (mAction == null) {
                mAction = ActionFactory
                        .getAction(BaseAction.TAKE_PHOTO_SELECT_COMMODITY_PAGE);
            }
            connect();
            return mAction;
        }

        @Override
        protected boolean checkHasMoreData() {
            return false;
        }
    }

    @Override
    public void initLayout() {

        setContentView(R.layout.take_photo_select_commodity_layout);

        mEditText = (EditText) findViewById(R.id.take_photo_input);
        mVoiceInputButton = (ImageView) findViewById(R.id.voice_input);
        mAddTextView = (TextView) findViewById(R.id.tp_add_text);
        mAddLayout = (LinearLayout) findViewById(R.id.ll_add_text);
        mAddDividerLayout = (LinearLayout) findViewById(R.id.tp_add);

        mMainLayout = (LinearLayout) findViewById(R.id.tp_mainview);
        mMainLayout.setVisibility(View.GONE);
        LinearLayout mMainListLayout = (LinearLayout) findViewById(R.id.main_list_layout);
        mTPSCListView = new TakePhotoSelectCommodityListView(this, mMainListLayout);
        mTPSCListView.initListView(BaseAction.TAKE_PHOTO_SELECT_COMMODITY_PAGE);

        mLoadingLayout = (LinearLayout) findViewById(R.id.tp_base_loading);
        mLoadingLayout.setVisibility(View.GONE);
        mOthersTextView = (TextView) findViewById(R.id.others);
        mOthersDetailTextView = (TextView) findViewById(R.id.others_detail);

        // This activity handles clicks on Others, the voice button and the Add row; onClick tells
        // them apart by view identity.
        mOthersTextView.setOnClickListener(this);
        mVoiceInputButton.setOnClickListener(this);
        mAddLayout.setOnClickListener(this);

        TextView mTitle = (TextView) findViewById(R.id.base_title_tv);
        mTitle.setText(R.string.tian_xie_cai_ming);
        TitleButtonView tbv = (TitleButtonView) findViewById(R.id.leftTBV);
        tbv.setText(R.string.back);
        tbv.setBackgroundResource(R.drawable.back_btn_background);
        tbv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tbv = (TitleButtonView) findViewById(R.id.rightTBV);
        tbv.setVisibility(View.INVISIBLE);

        TextWatcher textwatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // input is updated before the request so the callback compares results against the
                // current text.
                input = mEditText.getText().toString();
                selectSug(mEditText.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        mEditText.addTextChangedListener(textwatcher);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Empty text requests the shop's default list rather than a search.
        selectSug("");
        App.USER_BEHAVIOR.add("page_into_commodityName");
    }

    /*
     * sug 接口
     */
    protected void selectSug(String input) {
        // Cancels the pending request so that only the newest query is meant to update the list.
        if (mAction != null) {
            ActionController.cancel(mAction);
        }
        // Empty text queries by shop, sending takePhotoDataIntentModel.shopId as s_fcrid.
        // Whitespace-only text returns here without a new request, and the previous one has
        // already been cancelled.
        if (Util.isEmpty(input)) {
            mLoadingLayout.setVisibility(View.VISIBLE);
            mAction = ActionFactory.getAction(BaseAction.TAKE_PHOTO_SELECT_COMMODITY_FOR_SHOP_PAGE);
            mAction.addGetParams("s_fcrid", takePhotoDataIntentModel.shopId);
        } else {
            if (Util.isEmpty(input.trim()))
                return;

            mLoadingLayout.setVisibility(View.VISIBLE);
            mAction = ActionFactory.getAction(BaseAction.TAKE_PHOTO_SELECT_COMMODITY_PAGE);
            try {
                // The query is sent as UTF-8 URL-encoded w. If encoding throws, the action goes
                // out without w.
                mAction.addGetParams("w", URLEncoder.encode(input, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Always asks for page 0 with up to 100 items, since the list never loads more pages.
        mAction.addGetParams("p", "0");
        mAction.addGetParams("pn", "100");
        mAction.addModelCallBack(mModelCallBack);
        ActionController.asyncConnect(mAction);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Voice input started with request code 1001 reports its text as "msg" under result code
        // 101. Setting it into the box fires the text watcher, which starts a new search.
        if (requestCode == 1001 && resultCode == 101) {
            mEditText.setText(data.getStringExtra("msg"));
        }
    }

    @Override
    public void onClick(View v) {
        // Others proceeds without changing the stored commodity.
        if (v == mOthersTextView) {
            App.USER_BEHAVIOR.add("commodityName_choose_forget");
            next();
        } else if (v == mAddLayout) {

            App.USER_BEHAVIOR.add("commodityName_choose_addCommodity");
            // Stores the raw typed text, untrimmed, as a new name with an empty id.
            takePhotoDataIntentModel.commondity = input;
            takePhotoDataIntentModel.commodityId = "";
            next();

        } else if (v == mVoiceInputButton) {
            Intent i = new Intent();
            i.setClass(this, VoiceInputActivity.class);
            // Request code 1001 must match the check in onActivityResult.
            startActivityForResult(i, 1001);
        } else {
            next();
        }
    }
}
