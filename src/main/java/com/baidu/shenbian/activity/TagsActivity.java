/*
 * Shows the current city's tag list as a pull-to-refresh list and opens TagDetailActivity for the
 * tapped tag. initLayout builds the loading view and the TagListView, then calls refreshView.
 * refreshView clears the list, shows the loading state and calls connect. connect sends one
 * asynchronous TagsAction request. mModelCallBack ends the pull indicator and then shows one of
 * three things: a network error, an empty result, or the list. The whole list arrives in one
 * reply, so there is no paging. A pull refresh repeats the full cycle through refreshView.
 */
package com.baidu.shenbian.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.action.ActionMapList;
import com.baidu.shenbian.actioncontroller.action.TagsAction;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.NetErrorModel;
import com.baidu.shenbian.model.bundle.TagListBundleModel;
import com.baidu.shenbian.model.model.TagModel;
import com.baidu.shenbian.util.ImageViewLoader;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.BaseListView;
import com.baidu.shenbian.view.PullToRefreshListView;

/**
 * 热门词条：发现页“热门”标签下的当前城市词条列表（嵌在 DiscoveryMainIndexActivity 中）。
 * 置顶词条显示大封面，其余显示名称、简介和几张小图；点击进入 TagDetailActivity。
 */
public class TagsActivity extends BaseActivity {
	/**
	 * 每个词条随列表返回的小图张数
	 */
	private static final int PICTURE_NUMBER = 3;

	private LinearLayout mMainLayout;
	private NormalLoadingView mNormalLoadingView;
	private TagListView mTagListView;

	/**
	 * Chooses exactly one state for mNormalLoadingView. The NetErrorModel test must come before
	 * isRightModel, so a network failure shows the network error view and not the generic loading
	 * error.
	 */
	private ModelCallBack mModelCallBack = new ModelCallBack() {

		@Override
		public void setModel(BaseModel baseModel, ModelCallBackStatus modelCallBackStatus,
				RequestAdapter requestAdapter) {
			// The list view may not have been created yet; once it exists, the pull indicator is
			// always stopped, whatever the reply was.
			if (mTagListView.getListView() != null) {
				((PullToRefreshListView) mTagListView.getListView()).onRefreshComplete();
			}
			if (baseModel instanceof NetErrorModel) {
				mNormalLoadingView.showNetErrView();
			} else if (baseModel.isRightModel()) {
				TagListBundleModel tagListBundleModel = (TagListBundleModel) baseModel;
				// 空的 list 会被解析成 null
				if (tagListBundleModel.tagList == null || tagListBundleModel.tagList.isEmpty()) {
					// An empty or null tag list shows the no_result text instead of an empty list,
					// and calls setButtonClickFalse on the loading view.
					mNormalLoadingView.showLoadingErrView(getString(R.string.no_result));
					mNormalLoadingView.setButtonClickFalse();
				} else {
					mNormalLoadingView.showMainView();
					mTagListView.updateListView(tagListBundleModel.tagList, BaseListView.DataStatus.STATE_OK);
				}
			} else {
				mNormalLoadingView.showLoadingErrView();
			}
		}
	};

	@Override
	public void initIntentData() {
	}

	@Override
	public void initLayout() {
		// Records the list-entry behaviour event each time the screen is laid out.
		App.USER_BEHAVIOR.tagIntoList();
		setContentView(R.layout.tag_list_layout);
		mNormalLoadingView = new NormalLoadingView(this);
		mMainLayout = (LinearLayout) findViewById(R.id.main);
		mTagListView = new TagListView(this, mMainLayout);
		refreshView();
	}

	@Override
	public void refreshView() {
		// Clears the old rows before the new request, so a pull refresh never shows stale and new
		// tags together.
		mTagListView.resetListView();
		mNormalLoadingView.showLoadingView();
		connect();
	}

	@Override
	public void connect() {
		TagsAction action = (TagsAction) ActionFactory.getAction(ActionMapList.OPEN_API_TAGS[0]);
		// The city comes from the last saved city code, and each tag asks for PICTURE_NUMBER (3)
		// small pictures.
		action.setCityId(App.getPreference().getLastCityCode());
		action.setPictureNumber(PICTURE_NUMBER);
		action.addModelCallBack(mModelCallBack);
		ActionController.asyncConnect(action);
	}

	private void gotoTagDetail(TagModel tagModel) {
		// A top tag and a normal tag log different behaviour events. The three extras (tagId,
		// name, desc) are everything TagDetailActivity receives.
		if (tagModel.isTop) {
			App.USER_BEHAVIOR.tagIntoNormal();
		} else {
			App.USER_BEHAVIOR.tagIntoSmall();
		}
		Intent intent = new Intent();
		intent.setClass(this, TagDetailActivity.class);
		intent.putExtra("tagId", tagModel.id);
		intent.putExtra("name", tagModel.name);
		intent.putExtra("desc", tagModel.desc);
		startActivity(intent);
	}

	private class TagListView extends BaseListView {

		public TagListView(Context context, ViewGroup parent) {
			super(context, parent);
		}

		@Override
		protected void onNewItemClick(AdapterView<?> parent, View view, int position, long id) {
			// getModelByIndex may return null for a position that has no model, such as a header;
			// the click is ignored then.
			TagModel tagModel = (TagModel) getModelByIndex(position);
			if (tagModel != null) {
				gotoTagDetail(tagModel);
			}
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			return false;
		}

		@Override
		protected AbsListView createListView() {
			PullToRefreshListView listView = (PullToRefreshListView) LayoutInflater.from(mContext).inflate(
					R.layout.list_view_layout, null);
			listView.setFastScrollEnabled(true);
			// A pull gesture reloads through the activity's refreshView, not through BaseListView
			// paging.
			listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				public void onRefresh() {
					TagsActivity.this.refreshView();
				}
			});
			return listView;
		}

		@Override
		protected View createListItem(int position) {
			return LayoutInflater.from(mContext).inflate(R.layout.tag_list_item_layout, null);
		}

		@Override
		protected void setListItem(View view, int position) {
			// Rows are reused, so every visibility below is set on each bind, for both the top
			// layout and the normal layout.
			TagModel tagModel = (TagModel) getModelByIndex(position);
			View coverLayout = view.findViewById(R.id.tag_cover_layout);
			View smallLayout = view.findViewById(R.id.tag_small_layout);
			// 置顶词条：大封面上显示名称；其余词条：名称、简介、店数和小图
			if (tagModel.isTop) {
				coverLayout.setVisibility(View.VISIBLE);
				smallLayout.setVisibility(View.GONE);
				ImageView coverImageView = (ImageView) view.findViewById(R.id.tag_imageview);
				// The default picture is set before the download, so a reused row never keeps the
				// previous tag's cover while the new one loads.
				coverImageView.setImageResource(R.drawable.default_big_picture);
				if (!Util.isEmpty(tagModel.coverPictureUrl)) {
					ImageViewLoader.getInstance().download(tagModel.coverPictureUrl, coverImageView);
				}
				((TextView) view.findViewById(R.id.tag_name_textview)).setText(tagModel.name);
			} else {
				coverLayout.setVisibility(View.GONE);
				smallLayout.setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.tag_name2_textview)).setText(tagModel.name);
				TextView contentTextView = (TextView) view.findViewById(R.id.tag_content_textview);
				contentTextView.setText(tagModel.desc);
				// An empty description hides its text view, so no blank line is left.
				contentTextView.setVisibility(Util.isEmpty(tagModel.desc) ? View.GONE : View.VISIBLE);
				((TextView) view.findViewById(R.id.tag_detail_textview)).setText(getString(
						R.string.tag_detail_shop_count, tagModel.shopCount + ""));
				LinearLayout picturesLayout = (LinearLayout) view.findViewById(R.id.tag_pictures_layout);
				// 行会被复用，小图每次重建
				picturesLayout.removeAllViews();
				if (tagModel.pictureList != null) {
					for (TagModel.PictureModel pictureModel : tagModel.pictureList) {
						ImageView imageView = (ImageView) LayoutInflater.from(mContext).inflate(
								R.layout.tag_list_item_picture, picturesLayout, false);
						imageView.setImageResource(R.drawable.default_commondity);
						if (!Util.isEmpty(pictureModel.url)) {
							ImageViewLoader.getInstance().download(pictureModel.url, imageView);
						}
						picturesLayout.addView(imageView);
					}
				}
				// With no pictures, or a null pictureList, the strip is hidden rather than left
				// empty.
				picturesLayout.setVisibility(picturesLayout.getChildCount() == 0 ? View.GONE : View.VISIBLE);
			}
		}

		@Override
		protected RequestAdapter requestListData(RequestType requestType) {
			// 词条列表一次取完，不分页
			return null;
		}

		@Override
		protected boolean checkHasMoreData() {
			// Always false, so the list never asks for a next page.
			return false;
		}

		@Override
		protected void onDataError() {
		}
	}
}
