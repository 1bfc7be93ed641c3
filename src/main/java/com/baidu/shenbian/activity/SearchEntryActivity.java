/*
 * Runs a search-entry screen with a "find" field and an "at" field that share one suggestion list.
 * Typing in a field, or focusing it, cancels any pending suggestion request. An empty field then
 * shows its saved history; otherwise a shop or area suggestion request is sent, and its callback
 * fills the shared adapter. History is stored in preferences as entries each followed by "###" and
 * is shown newest first, with a clear-button footer. Tapping a row copies its text into the
 * focused field. The search button saves both inputs to history and opens the result screen.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.model.AreaSuggestionModel;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.ShopSuggestionModel;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.TitleButtonView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 没有搜索词
 */
public class SearchEntryActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener {
    private TitleButtonView mBackTitleButtonView;
    private EditText mFindEditText, mAtEditText;
    private ProgressBar mFindProgressBar, mAtProgressBar;
    private LayoutInflater mInflater;
    private TextWatcher mFindTextWatcher, mAtTextWatcher;
    private ListView mMainListView;
    /**
     * One adapter serves history and both kinds of suggestion; each source replaces its whole list
     * rather than merging into it.
     */
    private MyAdapter mAdapter = new MyAdapter();
    private ImageButton mSearchImageButton;
    private LinearLayout mClearLayout;
    private Button mClearButton;
    /**
     * Latest suggestion request, kept so the next keystroke can cancel it before sending a new
     * one.
     */
    private BaseAction mSuggestionAction;
    /**
     * Separator written after every history entry, so two entries are stored as "a###b###".
     */
    private static final String FEN_GE = "###";
    /**
     * Once ten older entries remain after removing duplicates, the oldest is dropped before the
     * new one is appended, so history stays at ten.
     */
    private static final int HISTORY_MAX_LENGTH = 10;

    /**
     * Handles shop suggestions: a valid model replaces the list and reattaches the adapter. The
     * spinner is hidden whether or not the model was valid.
     */
    private ModelCallBack mFindModelCallBack = new ModelCallBack() {

        @Override
        public void setModel(BaseModel model, ModelCallBackStatus resultStatus, RequestAdapter adapter) {
            if (model.isRightModel()) {
                ShopSuggestionModel mDatasModel = (ShopSuggestionModel) model;
                mAdapter.al = mDatasModel.list;
                mMainListView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }
            hiddenProgressBar();
        }

    };

    /**
     * Registered only on the area request, which is why the model can be cast to the area type.
     * Otherwise it behaves the same as the shop callback.
     */
    private ModelCallBack mAtModelCallBack = new ModelCallBack() {
        @Override
        public void setModel(BaseModel model, ModelCallBackStatus resultStatus, RequestAdapter adapter) {
            if (model.isRightModel()) {
                AreaSuggestionModel mDatasModel = (AreaSuggestionModel) model;
                mAdapter.al = mDatasModel.list;
                mMainListView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }
            hiddenProgressBar();
        }
    };

    public void showFindProgressBar() {
        // Hiding both spinners first means at most one is visible at a time.
        hiddenProgressBar();
        mFindProgressBar.setVisibility(View.VISIBLE);
    }

    public void showAtProgressBar() {
        hiddenProgressBar();
        mAtProgressBar.setVisibility(View.VISIBLE);
    }

    public void hiddenProgressBar() {
        mFindProgressBar.setVisibility(View.GONE);
        mAtProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.search_entry_layout);
        mInflater = LayoutInflater.from(this);
        mMainListView = (ListView) findViewById(R.id.search_entry_list);
        // Inflated without a parent so it can be added and removed as a list footer later.
        mClearLayout = (LinearLayout) mInflater.inflate(R.layout.search_index_clear_btn, null);
        mClearButton = (Button) mClearLayout.findViewById(R.id.clear_btn);

        mSearchImageButton = (ImageButton) findViewById(R.id.search_entry_button);
        mFindEditText = (EditText) findViewById(R.id.search_entry_find);
        mAtEditText = (EditText) findViewById(R.id.search_entry_at);
        mFindProgressBar = (ProgressBar) findViewById(R.id.search_entry_find_progressbar);
        mAtProgressBar = (ProgressBar) findViewById(R.id.search_entry_at_progressbar);
        mClearButton.setOnClickListener(this);

        mBackTitleButtonView = (TitleButtonView) findViewById(R.id.leftTBV);

        mAtEditText.setOnFocusChangeListener(this);
        mFindEditText.setOnFocusChangeListener(this);

        mFindTextWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Every edit, including text set from a tapped row, goes through getSuggestion, which
            // decides what to do from which field has focus.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String findText = mFindEditText.getText().toString();
                getSuggestion(findText);
            }
        };

        mAtTextWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String atText = mAtEditText.getText().toString();
                getSuggestion(atText);
            }
        };
        mFindEditText.addTextChangedListener(mFindTextWatcher);
        mAtEditText.addTextChangedListener(mAtTextWatcher);
        // Focus is requested after the focus listener is attached, so gaining focus can load the
        // find field's history.
        mFindEditText.requestFocus();
        mSearchImageButton.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        //最后一步，打开软键盘
        Timer timer = new Timer();
        // The keyboard is requested 300 ms after resume, from a Timer thread rather than inline.
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mFindEditText, 2);
                inputManager.toggleSoftInput(2, 1);
            }
        }, 300);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Focus is cleared before hiding the keyboard, which uses the find field's window token.
        mFindEditText.clearFocus();
        closeSoftKeyboard();	//关闭软键盘
    }

    private void closeSoftKeyboard(){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mFindEditText.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }
    /**
     * 与editText.addTextChangedListener结合，动态添加
     *
     * @param keyWord editText中输入的内容
     */
    public void getSuggestion(String keyWord) {
        if (mSuggestionAction != null) {
            ActionController.cancel(mSuggestionAction);
        }
        if (mFindEditText.isFocused()) {
            if (Util.isEmpty(keyWord)) {
                initData(App.getPreference().getSarchZhaoInput());
            } else {
                try {
                    // Moves the cursor to the end; any exception here is caught so a failed
                    // selection cannot stop the request.
                    mFindEditText.setSelection(keyWord.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showFindProgressBar();
                // Removing the footer first keeps "clear history" off the list while suggestions
                // are loading.
                mMainListView.removeFooterView(mClearLayout);//请求网络时不要显示footerview
                //搜店建议模式
                mSuggestionAction = ActionFactory.getAction("shop_suggestion");
                mSuggestionAction.addGetParams("city_id", App.getPreference().getLastCityCode());
                if (keyWord != null) {
                    // Spaces are stripped only for shop suggestions, so typing "ab c" sends
                    // w="abc". The area request below sends the keyword unchanged.
                    keyWord = keyWord.replaceAll(" ", "");
                }
                mSuggestionAction.addGetParams("w", keyWord);
                mSuggestionAction.addModelCallBack(mFindModelCallBack);
                ActionController.asyncConnect(mSuggestionAction);
            }
        } else if (mAtEditText.isFocused()) {
            if (Util.isEmpty(keyWord)) {
                initData(App.getPreference().getSarchZaiInput());
            } else {
                try {
                    mAtEditText.setSelection(keyWord.length());
                } catch (Exception e) {

                }

                showAtProgressBar();
                mMainListView.removeFooterView(mClearLayout);//隐藏footerview
                //建议区域模式
                mSuggestionAction = ActionFactory.getAction("area_suggestion");
                mSuggestionAction.addGetParams("city_id", App.getPreference().getLastCityCode());
                mSuggestionAction.addGetParams("w", keyWord);
                mSuggestionAction.addModelCallBack(mAtModelCallBack);
                ActionController.asyncConnect(mSuggestionAction);
            }
        }
    }

    @Override
    public void initIntentData() {

    }

    @Override
    public void connect() {

    }

    /**
     * getCount reads al directly, so al must be set by initData or a callback before the list is
     * drawn.
     */
    class MyAdapter extends BaseAdapter {
        ArrayList<String> al;

        public void setAl(ArrayList<String> al) {
            this.al = al;
        }

        private HolderView holderview;

        public MyAdapter() {

        }

        @Override
        public int getCount() {
            return al.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the row's string; clicks read al instead.
            return i;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses row views through the holder stored in the tag. The click listener is rebound on
         * every call so it captures the row's current position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.search_entry_layout_list_item, null);
                holderview = new HolderView();
                holderview.cName = (TextView) convertView.findViewById(R.id.text1);
                convertView.setTag(holderview);
            } else {
                holderview = (HolderView) convertView.getTag();
            }
            holderview.cName.setText(al.get(position));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFindEditText.isFocused()) {
                        // The size check guards against al being replaced by a newer result after
                        // this row was bound. Setting the text fires the field's watcher, which
                        // requests suggestions for the chosen text.
                        if (position < al.size()) {
                            mFindEditText.setText(al.get(position));
                        }
                    } else if (mAtEditText.isFocused()) {
                        if (position < al.size()) {
                            mAtEditText.setText(al.get(position));
                        }
                    }
                }
            });
            return convertView;
        }

        class HolderView {
            public TextView cName;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The find field starts focused, so its history is loaded first. A behaviour event is also
        // recorded for entering this screen.
        initData(App.getPreference().getSarchZhaoInput());
        App.USER_BEHAVIOR.add("search_input_into");
    }


    /**
     * Empty data clears the list. Non-empty data without the separator leaves the list unchanged.
     */
    public void initData(String data) {
        ArrayList<String> al = new ArrayList<String>();
        if (Util.isEmpty(data)) {
            mAdapter.setAl(new ArrayList<String>());
            mAdapter.notifyDataSetChanged();
        } else if (data.contains(FEN_GE)) {
            // String.split drops the trailing empty piece, so "a###b###" gives [a, b]. The loop
            // walks backwards, showing b then a, so the newest entry comes first.
            String[] list = data.split(FEN_GE);
            List<String> templist = Arrays.asList(list);
            int len = templist.size() - 1;
            for (int i = len; i > -1; i--) {
                al.add(templist.get(i));
            }
            // The footer is added only when none is present, so repeated loads do not stack clear
            // buttons.
            if (mMainListView.getFooterViewsCount() == 0) {
                mMainListView.addFooterView(mClearLayout);
            }
            mAdapter.setAl(al);
            mMainListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Gaining focus refreshes the shared list for that field; losing focus does nothing.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (v == mFindEditText) {
                String findText = mFindEditText.getText().toString();
                getSuggestion(findText);
            } else if (v == mAtEditText) {
                String atText = mAtEditText.getText().toString();
                getSuggestion(atText);
            }
        }
    }

    /**
     * Merges one new entry into a stored history string. Examples: old "a###b###" with new "a"
     * gives "b###a###", moving the repeat to the end. Empty new input returns the old string
     * unchanged, and empty old history with new "x" gives "x###".
     */
    public String getPreferenceData(String prefereceString, String str) {
        String newPreFereceString = "";
        String newData = str;
        String oldData = prefereceString;
        if (Util.isEmpty(newData)) {
            newPreFereceString = oldData;
        } else if (Util.isEmpty(oldData)) {
            newPreFereceString = newData + FEN_GE;
        }
        if (!Util.isEmpty(oldData) && !Util.isEmpty(newData)) {
            String[] tempList = oldData.split(FEN_GE);
            ArrayList<String> al = new ArrayList<String>();
            for (String strTmp : tempList) {
                // Any existing copy of the new entry is removed, so it appears only once, at the
                // newest end.
                if (!strTmp.equals(newData)) {
                    al.add(strTmp);
                }
            }
            if (al.size() >= HISTORY_MAX_LENGTH) {
                al.remove(0);
            }
            StringBuffer sb = new StringBuffer();
            for (String strTmp : al) {
                sb.append(strTmp);
                sb.append(FEN_GE);
            }
            newPreFereceString = sb.toString() + newData + FEN_GE;
        }
        return newPreFereceString;
    }

    @Override
    public void onClick(View v) {
        if (v == mSearchImageButton) {
            String zhao = mFindEditText.getText().toString();
            String zai = mAtEditText.getText().toString();
            String newDataZhao = getPreferenceData(App.getPreference().getSarchZhaoInput(), zhao);
            String newDataZai = getPreferenceData(App.getPreference().getSarchZaiInput(), zai);
            // Empty results are not written, so searching with both fields empty leaves stored
            // history untouched.
            if (!Util.isEmpty(newDataZhao)) {
                App.getPreference().setSarchZhaoInput(newDataZhao);
            }
            if (!Util.isEmpty(newDataZai)) {
                App.getPreference().setSarchZaiInput(newDataZai);
            }
            Intent i = new Intent();
            Bundle bundle = new Bundle();
            try {
                // "s" and "w" carry URL-encoded UTF-8 text, while "input", "where" and "what"
                // carry the raw strings. If encoding throws, the encoded keys are skipped but the
                // rest of the bundle is still sent.
                bundle.putString("s", URLEncoder.encode(zai, "utf-8"));
                bundle.putString("w", URLEncoder.encode(zhao, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            bundle.putInt("source", 2);
            bundle.putString("input", zhao);
            bundle.putString("where", zai);
            bundle.putString("what", zhao);
            i.putExtras(bundle);
            i.setClass(this, SearchResultActivity.class);
            startActivity(i);
        } else if (v == mClearButton) {
            // Clears only the focused field's history, then reloads it empty through
            // getSuggestion, which empties the adapter list.
            if (mFindEditText.isFocused()) {
                App.getPreference().setSarchZhaoInput("");
                getSuggestion("");
            } else if (mAtEditText.isFocused()) {
                App.getPreference().setSarchZaiInput("");
                getSuggestion("");
            }
        } else if (v == mBackTitleButtonView) {
            finish();
        }
    }

    /**
     * Refreshing delegates to connect, which does nothing on this screen.
     */
    @Override
    public void refreshView() {
        connect();
    }

}
