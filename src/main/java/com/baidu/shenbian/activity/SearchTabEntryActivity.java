/*
 * Hosts a three-tab search screen whose tabs (search, category, area) each run a child activity
 * embedded below the tab bar. onCreate builds the tab labels, then the layout, then shows the
 * search tab. Clicking a tab sets the current label and rebuilds the content, and the back button
 * finishes the group. The label string identifies a tab throughout: it is matched against the
 * list, compared to pick the child, and used as the child activity's id.
 */
package com.baidu.shenbian.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.shenbian.R;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.TitleButtonView;
import com.baidu.shenbian.view.TopTabView;

import java.util.ArrayList;

/**
 * 类SearchTabEntryActivity.java的实现描述：搜索入口
 * 
 */
public class SearchTabEntryActivity extends ActivityGroup implements View.OnClickListener {

    private String mCurIndexTabText;
    private String mSearchText;
    private String mAreaText;
    private String mCategoryText;

    private TopTabView mTopTabView;
    private LinearLayout mContentViewLayout;
    private TitleButtonView mBackTitleButtonView;

    //头部的tab列表
    private ArrayList<String> sTopTabList = new ArrayList<String>();

    /**
     * List order (search, category, area) is the index order TopTabView highlights; showTabView
     * finds tabs by label, so equal label resources would resolve to the first one.
     */
    public void initDefaultData() {
        mSearchText = getString(R.string.search_entry_search_text);
        mAreaText = getString(R.string.search_entry_area_text);
        mCategoryText = getString(R.string.search_entry_category_text);
        
        mCurIndexTabText = mSearchText;

        sTopTabList.clear();
        sTopTabList.add(mSearchText);
        sTopTabList.add(mCategoryText);
        sTopTabList.add(mAreaText);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: initLayout hands sTopTabList to TopTabView, and showTabView needs the
        // views initLayout looks up.
        initDefaultData();
        initLayout();
        showTabView();
    }

    public void initLayout() {
        setContentView(R.layout.search_tab_entry_layout);
        mContentViewLayout = (LinearLayout) findViewById(R.id.content_layout);
        mTopTabView = (TopTabView) findViewById(R.id.tabs);
        mTopTabView.setData(sTopTabList);
        mTopTabView.inflate();
        // Tabs and the back button share this listener; onClick tells them apart by view id and by
        // identity.
        mTopTabView.setOnClickListener(this);

        // Back Button Setting
        mBackTitleButtonView = (TitleButtonView) findViewById(R.id.leftTBV);
        mBackTitleButtonView.setVisibility(View.VISIBLE);
        mBackTitleButtonView.setText(R.string.back);
        mBackTitleButtonView.setBackgroundResource(R.drawable.back_btn_background);
        // Right Button Setting
        findViewById(R.id.rightTBV).setVisibility(View.INVISIBLE);

        mBackTitleButtonView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // id given to the tab text views of the top tab bar
        if(v.getId() == 1234567890) {
            // The cast assumes any view with that id is a TextView, whose text is the tab label.
            TextView tv = (TextView) v;
            mCurIndexTabText = tv.getText().toString();
            showTabView();
        }
        
        if (v == mBackTitleButtonView) {
            finish();
        }
    }

    private void showTabView() {
        if (!Util.isEmpty(mCurIndexTabText)) {
            // A label not in the list gives -1 and changes nothing.
            int curIndex = sTopTabList.indexOf(mCurIndexTabText);
            if(curIndex != -1) {
                mTopTabView.setmCurIndex(curIndex);
                mTopTabView.inflate();
                Intent intent = null;
                if (mCurIndexTabText.equals(mSearchText)) {
                    intent = new Intent(this, SearchEntryActivity.class);
                } else if (mCurIndexTabText.equals(mAreaText)) {
                    intent = new Intent(this, ExpandableListViewActivity.class);
                    Bundle b = new Bundle();
                    // The int extra tells ExpandableListViewActivity which list to show; the
                    // category branch passes CATEGORY_LIST the same way.
                    b.putInt("key", ExpandableListViewActivity.AREA_LIST);
                    b.putString("from", "default");
                    intent.putExtras(b);
                } else if (mCurIndexTabText.equals(mCategoryText)) {
                    intent = new Intent(this, ExpandableListViewActivity.class);
                    Bundle b = new Bundle();
                    b.putInt("key", ExpandableListViewActivity.CATEGORY_LIST);
                    b.putString("from", "default");
                    intent.putExtras(b);
                }
                
                // Clearing first keeps one child alive, so reselecting the current tab recreates
                // it.
                getLocalActivityManager().removeAllActivities();
                if (intent != null) {
                    Window subActivity = getLocalActivityManager().startActivity(mCurIndexTabText, intent);
                    // Drops the previous child's view so only the new window is shown.
                    mContentViewLayout.removeAllViews();
                    mContentViewLayout.addView(subActivity.getDecorView());
                }
            }
            
        }
    }
}
