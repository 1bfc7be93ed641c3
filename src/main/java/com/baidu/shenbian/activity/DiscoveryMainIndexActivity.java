/*
 * Hosts the discovery screen as an ActivityGroup: a top tab bar whose tabs each embed another
 * activity's window in the content area. initDefaultData builds the tab labels and the default
 * selection, and initLayout wires up the tab bar and the title buttons. showTabView marks the
 * selected tab and calls showOtherActivity, which starts the embedded activity under the tab's
 * label. Key presses go to the parent, activity results go to the current tab's embedded activity,
 * and refresh rebuilds the tabs and shows the default one again.
 */
package com.baidu.shenbian.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.shenbian.R;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.util.ApptoolDialog;
import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.TitleButtonView;
import com.baidu.shenbian.view.TopTabView;

import java.util.ArrayList;

/**
 * the Find's Main TabActivity - home of TopTab Discover
 * 
 */
public class DiscoveryMainIndexActivity extends ActivityGroup implements View.OnClickListener, RefreshInterface  {
	
	private static final String Tag="DiscoveryMainIndexActivity";
	
	private TextView mEnvirmentTextView;
	
	public static int TAB_DEFAULT = -1;
	/**
	 * top tab 的 右边的title button 
	 */
	private TitleButtonView mRightTitleButtonView;
	
	private TitleButtonView mLefTitleButtonView;
	
	private String mTabHot;

	private String mTabNear;
	
	private String mTabAttention;

	/**
	 * Labels of the visible tabs, in order; a label's index in this list is what the TopTabView
	 * marks as selected.
	 */
	private  ArrayList<String> sTopTabList = new ArrayList<String>();

	private LinearLayout mContentViewLayout;
	
	/**
	 * Label of the selected tab; it also serves as the LocalActivityManager id of the embedded
	 * activity.
	 */
	private String mCurIndexTabText;

	private TopTabView mTopTabView; // 热门、附近、关注
	
	/**
	 * Intent of the last embedded activity; it is kept between calls, so a label that matches no
	 * tab reuses the previous intent.
	 */
	Intent mIntent = null;
	
	/**
	 * Tab labels come from resources and are later matched by text. When Util.isBSGS() is true the
	 * list is [hot, near, attention] with hot selected; otherwise it is [near, attention] with
	 * near selected.
	 */
	public void initDefaultData() {
		mTabHot =  getString(R.string.cool);
		mTabNear =  getString(R.string.nearest);
		mTabAttention =  getString(R.string.tab_attention);
		
		if(Util.isBSGS()){
			mCurIndexTabText = mTabHot;
		}else{
			mCurIndexTabText = mTabNear;
		}
		
		// Clearing the list first lets refresh call this method again without adding duplicate
		// tabs.
		sTopTabList.clear();
		if(Util.isBSGS()){
			sTopTabList.add(mTabHot);
			mCurIndexTabText = mTabHot;
		}
		sTopTabList.add(mTabNear);
		sTopTabList.add(mTabAttention);		
		
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
    	 * 行为统计：
    	 */
        App.USER_BEHAVIOR.add("tags_into");
        setContentView(R.layout.discovery_main_index_layout);
        initDefaultData();
        initLayout();
        // 显示tab
        showTabView();
        if(getParent() instanceof MainIndexActivity)
            ((MainIndexActivity)getParent()).setOnResumeReflash(false);
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		System.out.println("onConfigurationChanged");
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When there is a parent activity, it decides how each key press is handled.
        Activity a = getParent();
        if(a != null){
            return a.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return false;
	}
    
    
    /**
     * init UI
     */
    public void initLayout() {
    	mContentViewLayout = (LinearLayout)findViewById(R.id.get_find_content);
    	
    	mTopTabView = (TopTabView)findViewById(R.id.tabs);
    	mTopTabView.setData(sTopTabList);
    	mTopTabView.inflate();
    	mTopTabView.setOnClickListener(this);
    	
    	mRightTitleButtonView = (TitleButtonView)findViewById(R.id.more);
    	mRightTitleButtonView.setImageResource(R.drawable.icon_more);
    	mRightTitleButtonView.setOnClickListener(this);
    	
    	mLefTitleButtonView = (TitleButtonView)findViewById(R.id.search);
    	mLefTitleButtonView.setOnClickListener(this);
    	mLefTitleButtonView.setImageResource(R.drawable.title_search_icon);
    	
    	/**
    	 * 测试环境
    	 */
    	mEnvirmentTextView = (TextView)findViewById(R.id.environment);
    	// The environment label is shown only when App.IS_TEST is set; a tap on it opens
    	// SettingsActivity.
    	if(App.IS_TEST){
    		mEnvirmentTextView.setVisibility(View.VISIBLE);
    		mEnvirmentTextView.setOnClickListener(this);	
    	}
    	
    	
    }
    
    @Override
    public void onClick(View view) {
        // id of the top tab views
        if (view.getId() == 1234567890) {
        	// The tab's own text becomes the selection, so showTabView only acts if that text
        	// matches an entry in sTopTabList.
        	TextView text = (TextView)view;
        	mCurIndexTabText = text.getText().toString();
        	showTabView();
        }else if (view == mRightTitleButtonView) {
        	/**
        	 * 行为统计：
        	 */
        	App.USER_BEHAVIOR.add("tags_click_more");
        	Intent intent = new Intent();
			intent.setClass(this, MoreActivity.class);
			startActivity(intent);
        }else if (view == mEnvirmentTextView) {
        	Intent i = new Intent();
			i.setClass(this, SettingsActivity.class);
			startActivity(i);
        }else if (view == mLefTitleButtonView) {
        	/**
        	 * 行为统计：
        	 */
        	App.USER_BEHAVIOR.add("tags_click_search");
        	Intent intent = new Intent();
			intent.setClass(this, SearchTabEntryActivity.class);
			startActivity(intent);
        }
    }
    
    /**
     * show Top TabView 
     */
    private void showTabView(){
    	System.out.println("showTabView");
    	// An empty label, or one not found in sTopTabList, leaves the current view unchanged.
    	if(!Util.isEmpty(mCurIndexTabText)) {
	        int curIndex = sTopTabList.indexOf(mCurIndexTabText);
	        if (curIndex != -1){// 防止bug 找不到所以不处理
	        	mTopTabView.setmCurIndex(curIndex);// 设置 选中的tab
	        	mTopTabView.inflate();//选中状态
	        	mRightTitleButtonView.setVisibility(View.VISIBLE);
               	showOtherActivity();
	        }
    	}
    }
    
	@Override
	protected void onResume() {
		super.onResume();
        // Of all the tabs, only the attention tab runs showOtherActivity again on resume.
        if (mCurIndexTabText.equals(mTabAttention)) {
        	showOtherActivity();
        }
	}
    
    private void showOtherActivity() {
     	if (mCurIndexTabText.equals(mTabNear)) {
    		// 附近
     		 mIntent = new Intent(this, SearchNearIndexActivity.class);
     		/**
         	 * 行为统计：
         	 */
         	App.USER_BEHAVIOR.add("tags_click_nearby");
        }else if (mCurIndexTabText.equals(mTabAttention)) {
        	// 关注
        	 mIntent= new Intent(this, NewAttentionActivity.class);
        	 //避免打开多个窗口
           	 if(PassportHelper.getPassportHelper().isChangeUser()){
           		// After a user change, every embedded activity is destroyed and the flag is
           		// cleared, so the attention tab is built anew rather than reusing the previous
           		// user's activity.
           		getLocalActivityManager().removeAllActivities();
           		PassportHelper.getPassportHelper().setChangeUserFlag(false);
           	 }
           /**
        	 * 行为统计：
        	 */
           	 App.USER_BEHAVIOR.add("tags_click_attention");

        }else if (mCurIndexTabText.equals(mTabHot)) {
        	 mIntent = new Intent(this, TagsActivity.class);
          	/**
        	 * 行为统计：
        	 */
          	App.USER_BEHAVIOR.add("tags_click_tag");
        }
     	
     	if(mIntent !=null){
     		// The tab label is the activity id, so LocalActivityManager can return an activity
     		// already started under that id; its window's decor view replaces whatever the content
     		// area was showing.
     		Window window = getLocalActivityManager().startActivity(mCurIndexTabText, mIntent);
     		mContentViewLayout.removeAllViews();
     		mContentViewLayout.addView(window.getDecorView());
     	}
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// The menu is rebuilt each time it is prepared, so it matches the current login state.
		menu.clear();
        if (PassportHelper.getPassportHelper().isLogin()) {
            inflater.inflate(R.menu.menu_find, menu);
        }else {
            inflater.inflate(R.menu.menu_find_notlogin, menu);
        }
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		
		int itemId = item.getItemId();
		Intent intent = new Intent();
		switch (itemId) {
		case R.id.last:
			// 浏览记录
			intent.setClass(this, HistoryActivity.class);
			this.startActivity(intent);
			break;
		case R.id.share:
			// 分享给朋友
			String info = getString(R.string.share_info);
			// The share item replaces the blank intent with a plain-text ACTION_SEND intent, shown
			// through a chooser.
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, info);
			startActivity(Intent.createChooser(intent,
					getString(R.string.tell_friend)));
			break;
		case R.id.about:
			// 关于
			intent.setClass(this, AboutActivity.class);
			this.startActivity(intent);
			break;
		case R.id.feedback:
			// 意见反馈
			intent.setClass(this, FeedbackActivity.class);
			this.startActivity(intent);
			break;
		case R.id.login:
			
			PassportHelper.getPassportHelper().gotoLoginPage(this);
			
			break;
		case R.id.exit:
			// 退出客户端
			ApptoolDialog.showExitDialog(this);
			break;
		}
		// Returns true for every item, including ids not handled above.
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		MyLog.e(Tag, "requestCode"+requestCode+",resultCode="+resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Results reach only the current tab's embedded activity, and only when it is a
		// NewAttentionActivity or a SearchNearIndexActivity; with the hot tab selected,
		// TagsActivity gets nothing.
		Activity activity = getLocalActivityManager().getActivity(mCurIndexTabText);
		if(activity!=null&&activity instanceof NewAttentionActivity) {
			NewAttentionActivity constentactivity = (NewAttentionActivity)activity;
			constentactivity.onActivityResult(requestCode, resultCode, data);
		}
		
		if(activity!=null&&activity instanceof SearchNearIndexActivity) {
			SearchNearIndexActivity constentactivity = (SearchNearIndexActivity)activity;
			constentactivity.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void refresh() {
		// initDefaultData resets the selection to the default tab, hot or near, so a refresh shows
		// that tab rather than the one selected before.
		initDefaultData();
        showTabView();
	}

	@Override
	public void refreshFinish() {
		
	}
	
	public static interface IRefresh {
		public void refresh();
	}
	
}
