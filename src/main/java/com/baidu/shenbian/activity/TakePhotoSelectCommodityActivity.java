/*
 * Lets the user pick a commodity name for a photo submission, either from search results, from
 * text typed in the edit box, or by skipping with the "others" view; each path ends in next().
 * selectSug cancels the pending request, builds a new one and connects asynchronously.
 * mModelCallBack then switches the loading, list, add and divider views and feeds the results to
 * the inner list view. The input field holds the latest typed text and is shared by the text
 * watcher, the callback and the add click. selectSug uses views set in initLayout, so those must
 * exist before onCreate runs the first query.
 */
package com.baidu.shenbian.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.control.ModelCallBack;
import com.baidu.shenbian.control.NbAction;
import com.baidu.shenbian.control.NbActionController;
import com.baidu.shenbian.control.NbActionFactory;
import com.baidu.shenbian.model.NbModel;
import com.baidu.shenbian.model.TakePhotoSCMList;
import com.baidu.shenbian.model.TakePhotoSCModel;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.BaseListView;
import com.baidu.shenbian.view.TitleButtonView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 照片提交页面之选择商品
 */
public class TakePhotoSelectCommodityActivity extends BaseTakePhotoActivity
		implements View.OnClickListener {
	private EditText mEditText;
	private TakePhotoSelectCommodityListView mTPSCListView;
	private TextView mAddTextView;
	private TextView mOthersTextView;
	private TextView mOthersDetailTextView;
	private LinearLayout mAddLayout;
	private LinearLayout mLoadingLayout;
	private LinearLayout mAddDividerLayout;
	private LinearLayout mMainLayout;
	/**
	 * Names from the latest successful non-empty response that are neither null nor empty; used to
	 * decide whether to offer adding the typed text, and its size is logged on item click.
	 */
	private ArrayList<String> mCommodityList;
	/**
	 * Latest text of the edit box, refreshed on every change.
	 */
	private String input;
	/**
	 * The most recent request; the next selectSug cancels it before replacing it.
	 */
	private NbAction mAction;
	private ModelCallBack mModelCallBack = new ModelCallBack() {

		@Override
		public void setModel(NbModel nbModel, ModelCallBackStatus status) {
			// The cast assumes every model delivered here is a TakePhotoSCMList.
			TakePhotoSCMList tpscModel = (TakePhotoSCMList) nbModel;
			BaseListView.DataStatus dataStatus;
			// Three outcomes, each setting dataStatus for updateListView: results, a valid but
			// empty answer, or an error.
			if (nbModel.isRightModel()) {
				mAddLayout.setVisibility(View.GONE);
				// Rebuilt on every response, so the contains check below only sees the latest
				// results.
				mCommodityList = new ArrayList<String>();
				if (tpscModel.getTakePhotoSCModel() != null
						&& tpscModel.getTakePhotoSCModel().size() > 0) {
					int length = tpscModel.getTakePhotoSCModel().size();
					for (int i = 0; i < length; i++) {
						if (tpscModel.getTakePhotoSCModel().get(i).getcName() != null
								&& !Util.isEmpty(tpscModel
										.getTakePhotoSCModel().get(i)
										.getcName())) {
							mCommodityList.add(tpscModel
									.getTakePhotoSCModel().get(i).getcName());
						}
					}
					dataStatus = BaseListView.DataStatus.STATE_OK;
					mLoadingLayout.setVisibility(View.GONE);
					mMainLayout.setVisibility(View.VISIBLE);
					mTPSCListView.setVisibility(View.VISIBLE);
					mOthersDetailTextView.setVisibility(View.GONE);
					mAddDividerLayout.setVisibility(View.GONE);
					// The add row appears only when the typed text is non-empty and equals no
					// returned name exactly; typing "rice" with results ["fried rice"] shows
					// 新增“rice”.
					if (!mCommodityList.contains(input)
							&& !Util.isEmpty(input)) {
						mAddLayout.setVisibility(View.VISIBLE);
						mAddDividerLayout.setVisibility(View.VISIBLE);
						mAddTextView.setSingleLine();
						mAddTextView.setText("新增“" + input + "”");
						findViewById(R.id.line).setVisibility(View.VISIBLE);
					}

				} else {
					// Empty result: the others-detail hint is shown, plus the add row if something
					// was typed.
					dataStatus = BaseListView.DataStatus.STATE_ZERO;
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
						mAddTextView.setText("新增“" + input + "”");
						findViewById(R.id.line).setVisibility(View.VISIBLE);
					}
				}
			} else {
				// On error with typed text, the list and the divider line are hidden, leaving only
				// the add row.
				dataStatus = BaseListView.DataStatus.STATE_ERROR;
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
					mAddTextView.setText("新增“" + input + "”");
					findViewById(R.id.line).setVisibility(View.GONE);
				}
			}
			// Reset runs on every branch before the update, so rows from an earlier query are
			// dropped.
			mTPSCListView.resetListView();
			mTPSCListView.updateListView(tpscModel.getTakePhotoSCModel(),
					dataStatus);
		}

	};

	@Override
	public void initLayout() {
		setContentView(R.layout.take_photo_select_commodity_layout);
		mEditText = (EditText) findViewById(R.id.take_photo_input);
		mAddTextView = (TextView) findViewById(R.id.tp_add_text);
		mAddLayout = (LinearLayout) findViewById(R.id.ll_add_text);
		mAddDividerLayout = (LinearLayout) findViewById(R.id.tp_add);
		mMainLayout = (LinearLayout) findViewById(R.id.tp_mainview);
		// Hidden until the first response arrives in mModelCallBack.
		mMainLayout.setVisibility(View.GONE);
		// 取到ListView放置的布局
		LinearLayout mMainListLayout = (LinearLayout) findViewById(R.id.main_list_layout);
		// 初始化内容列表
		mTPSCListView = new TakePhotoSelectCommodityListView(this,
				mMainListLayout);
		mTPSCListView.initListView(NbAction.TAKE_PHOTO_SELECT_COMMODITY_PAGE);
		mLoadingLayout = (LinearLayout) findViewById(R.id.tp_base_loading);
		mLoadingLayout.setVisibility(View.GONE);
		mOthersTextView = (TextView) findViewById(R.id.others);
		mOthersDetailTextView = (TextView) findViewById(R.id.others_detail);
		mOthersTextView.setOnClickListener(this);
		mAddLayout.setOnClickListener(this);
		((TextView) findViewById(R.id.base_title_tv)).setText(R.string.tian_xie_cai_ming);
		TitleButtonView leftButton = (TitleButtonView) findViewById(R.id.leftTBV);
		leftButton.setImageResource(R.drawable.back_icon);
		leftButton.setBackgroundResource(R.drawable.back_btn_background);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TitleButtonView)findViewById(R.id.rightTBV)).setVisibility(View.INVISIBLE);
		TextWatcher watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// input is stored before selectSug so the callback compares results with the
				// current text; every change starts a new request.
				input = mEditText.getText().toString();
				selectSug(mEditText.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		mEditText.addTextChangedListener(watcher);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The empty query lists the current shop's commodities rather than searching by keyword.
		selectSug("");
		App.USER_BEHAVIOR.add("photobutton_selitem_into");
	}

	protected void selectSug(String what) {
		// Only one request is kept at a time; the previous one is cancelled before another starts.
		if (mAction != null) {
			NbActionController.cancel(mAction);
		}
		// Shown here and hidden again by each branch of mModelCallBack.
		mLoadingLayout.setVisibility(View.VISIBLE);
		if (Util.isEmpty(what)) {
			mAction = NbActionFactory.getAction(NbAction.TAKE_PHOTO_SELECT_COMMODITY_FOR_SHOP_PAGE);
		    mAction.addUrlParams("s_fcrid", takePhotoDataIntentModel.shopId);
		} else {
			mAction = NbActionFactory.getAction(NbAction.TAKE_PHOTO_SELECT_COMMODITY_PAGE);
		    try {
                // If UTF-8 encoding throws, no "w" parameter is added, yet the request is still
                // sent.
                mAction.addUrlParams("w", URLEncoder.encode(what, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
		}
		// A single page of up to 100 items; checkHasMoreData returns false, so no further page is
		// requested.
		mAction.addUrlParams("p", "0");
		mAction.addUrlParams("pn", "100");
		mAction.addTaskListener(mModelCallBack);
		NbActionController.asyncConnect(mAction);
	}

	private class TakePhotoSelectCommodityListView extends BaseListView {

		public TakePhotoSelectCommodityListView(
				Context context, ViewGroup rootView) {
			super(context, rootView);
		}

		@Override
		public void onNewItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Position indexes the list's own models, the same ones shown in each row.
			String name = ((TakePhotoSCModel) getModelByIndex(position)).getcName();
			// Stores the tapped row's name from the same model the row displays.
			takePhotoDataIntentModel.commondity = name;
			next();
			// Logs the tapped row's index, the filtered name count and the name.
			App.USER_BEHAVIOR.add("photobutton_selitem_click_default?r="
					+ position + "&mTotal=" + mCommodityList.size()
					+ "&item_name=" + name);
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			return false;
		}

		@Override
		protected AbsListView createListView() {
			ListView listView = (ListView) LayoutInflater.from(mContext)
					.inflate(R.layout.list_view_layout, null);
			return listView;
		}

		@Override
		protected View createListItem(int type) {
			View itemView = LayoutInflater.from(mContext).inflate(
					R.layout.take_photo_scl_item, null);
			return itemView;
		}

		@Override
		protected void setListItem(View item, int position) {
			TakePhotoSCModel tpscModel = (TakePhotoSCModel) getModelByIndex(position);
			TextView cName = (TextView) item.findViewById(R.id.tp_textview);
			cName.setText(tpscModel.getcName());
		}

		@Override
		protected NbAction requestListData(RequestType type) {
			// Creates a keyword action only when no query has run yet; otherwise the current
			// mAction is returned.
			if (mAction == null) {
				mAction = NbActionFactory.getAction(NbAction.TAKE_PHOTO_SELECT_COMMODITY_PAGE);
			}
			TakePhotoSelectCommodityActivity.this.connect();
			return mAction;
		}

		@Override
		protected void onDataError() {

		}

		@Override
		protected boolean checkHasMoreData() {
			// No paging: everything comes in the one 100-item request.
			return false;
		}

	}

	@Override
	public void onClick(View v) {
		// "Others" moves on without setting a commodity, the add row stores the typed input first,
		// and any other view just calls next().
		if (v == mOthersTextView) {
			App.USER_BEHAVIOR.add("photobutton_selitem_click_other");
			next();
		} else if (v == mAddLayout) {
			App.USER_BEHAVIOR.add("photobutton_selitem_add");
			takePhotoDataIntentModel.commondity = input;
			next();
		} else {
			next();
		}
	}

}
