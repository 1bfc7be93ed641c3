/*
 * Builds the search home screen: it shows the current address, asks once whether to switch to a
 * newly located city, and requests the search-index page from the server. connect starts that
 * request and the location lookup. mModelCallBack turns the reply into a row of hot-area entries
 * and an icon grid of categories, after splitting App's category list by which ids the reply
 * contains. loadCategory fills the fixed cells of the search_icons layout in list order. Taps on
 * areas, categories, the search bar and the title lead through goToSearchResult or to other
 * screens, and returning OK from the city picker reruns connect.
 */
package com.baidu.shenbian.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.control.ModelCallBack;
import com.baidu.shenbian.control.NbAction;
import com.baidu.shenbian.control.NbActionController;
import com.baidu.shenbian.control.NbActionFactory;
import com.baidu.shenbian.location.LocationHelper;
import com.baidu.shenbian.model.BaseAreaModel;
import com.baidu.shenbian.model.BaseCategoryModel;
import com.baidu.shenbian.model.NbModel;
import com.baidu.shenbian.model.SearchPageIndexModel;
import com.baidu.shenbian.util.Config;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.TitleButtonView;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchIndexActivity extends BaseActivity implements
		OnClickListener {
	private static String TAG = "SearchIndexActivity";

	private TextView mAddressTextView;
	private TextView mSearchTextView;
	private LinearLayout mHotAreaInfoLayout;
	private LayoutInflater mInflater;
	/**
	 * After loadCategory runs, this list is the full sequence drawn into the icon grid, where the
	 * n-th cell counted row by row shows entry n.
	 */
	private ArrayList<BaseCategoryModel> mDisableCategoryModelList = new ArrayList<BaseCategoryModel>();
	private ArrayList<BaseCategoryModel> mEnableCategoryModelList = new ArrayList<BaseCategoryModel>();
	private TextView mBaseTitleTextView;
	private ImageView mBackTitleButtonView;
	private TitleButtonView mRightTitleButtonView;
	private NbAction mAction;
	/**
	 * Static, so it is shared by every instance of this screen: once ifShowDialog clears it, later
	 * instances skip the city prompt unless other code sets it back to true.
	 */
	public static boolean IS_SHOW_CHANGE_CITY_DIALOG = true;

	private SearchPageIndexModel mSearchPageIndexModel;

	private LoadingViewInterface mNormalLoadingView;

	@Override
	public void initLayout() {
		setContentView(R.layout.search_index_layout);
		mNormalLoadingView = new NormalLoadingView(this);
		mAddressTextView = (TextView) findViewById(R.id.address);
		mSearchTextView = (TextView) findViewById(R.id.search_bar_tv);
		mSearchTextView.setOnClickListener(this);
		mHotAreaInfoLayout = (LinearLayout) findViewById(R.id.ll_hot_area_info);

		mBaseTitleTextView = (TextView) findViewById(R.id.base_title_tv);
		mBackTitleButtonView = (ImageView) findViewById(R.id.surprise);
		mRightTitleButtonView = (TitleButtonView) findViewById(R.id.rightTBV);
		// The error view's retry reruns the whole load, including the location lookup and the
		// index request.
		mNormalLoadingView.setReflashOnClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				connect();
			}
		});

		initTitle();
	}

	@Override
	public void initIntentData() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here because mModelCallBack inflates the area items with it.
		mInflater = LayoutInflater.from(this);
		// Runs before the first connect, so if the user accepts the switch, a second load follows
		// for the new city.
		ifShowDialog();
		AQuery aq = new AQuery(this);
		aq.hardwareAccelerated11();
		App.USER_BEHAVIOR.add("search_into?city_id="
				+ App.getPreference().getLastCityCode());
		// connect uses the views found in initLayout, so initLayout must have run before this
		// call.
		connect();
	}

	private void ifShowDialog() {
		// Prompts only when there is a fix, both the located and the saved city codes are
		// non-null, the located code does not end with the saved code, and the flag is still set;
		// a located code "xyz" with a saved code "yz" counts as the same city and gives no prompt.
		if (LocationHelper.getLocationHelper().isGetLocationOk()
				&& LocationHelper.getLocationHelper().getCityCode() != null
				&& (App.getPreference().getLastCityCode() != null)
				&& !LocationHelper.getLocationHelper().getCityCode().endsWith(
						App.getPreference().getLastCityCode()) && IS_SHOW_CHANGE_CITY_DIALOG) {
			App.USER_BEHAVIOR.add("citychange_popup?city_id="
					+ LocationHelper.getLocationHelper().getCityCode());
			// Cleared before the dialog appears, so later runs skip the prompt even if the user
			// cancels.
			IS_SHOW_CHANGE_CITY_DIALOG = false;
			new AlertDialog.Builder(this).setTitle("提示")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage("是否切换城市到" + LocationHelper.getLocationHelper().getCityName() + "?")
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Saves the located city as the current one, then reloads so
									// the index matches it.
									App.setLastCity(LocationHelper.getLocationHelper().getCityName(), LocationHelper.getLocationHelper().getCityCode());
									connect();
									App.USER_BEHAVIOR.add("citychange_change");
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									App.USER_BEHAVIOR
											.add("citychange_cancel");
								}
							}).show();
		}
	}

	@Override
	public void connect() {
		// The loading view stays up until mModelCallBack swaps in the main view or the error view.
		mNormalLoadingView.showLoadingView();
		// Without a fix, shows a placeholder and starts a lookup whose listener fills in the
		// address later; the index request below does not wait for it.
		if (!LocationHelper.getLocationHelper().isGetLocationOk()) {
			mAddressTextView.setText(R.string.get_locationing);
			LocationHelper.getLocationHelper().setOnGetBaiDuLocationListener(new LocationHelper.OnGetBaiDuLocationListener() {
				// LocationHelper logs the location error number of every reply, so failures are
				// recorded too, and stores the fix.
				public void onGetBaiDuLocationOk(LocationHelper baidu) {
					mAddressTextView.setText(LocationHelper.getLocationHelper()
							.getAddress());
					// Resets the main screen's location thread only while it is alive, so
					// the two screens do not keep locating at the same time.
					LocationHelper.reSetLocationControllerThread();
				}

				public void onGetBaiDuLocationErr() {
					mAddressTextView.setText(R.string.get_locationing_err);
				}

				public void onGetLocationErr() {
					mAddressTextView.setText(R.string.get_locationing_err);
				}
			});
			LocationHelper.getLocationHelper().getLocation();
		} else {
			mAddressTextView.setText(LocationHelper.getLocationHelper().getAddress());
		}
		// Clears the previous area entries, because mModelCallBack only appends to this layout.
		mHotAreaInfoLayout.removeAllViews();
		// Each call builds a fresh action rather than reusing the previous mAction.
		mAction = NbActionFactory.getActionWithXY("search_index_page", true,
				true);
		mAction.addTaskListener(mModelCallBack);
		NbActionController.asyncConnect(mAction);
	}

	/**
	 * 初始化标题
	 *
	 */
	public void initTitle() {
		mBaseTitleTextView.setText(R.string.search_title);
		// The saved city name, when non-empty, overrides the located one, so the located name
		// shows only when no city name is saved.
		if (LocationHelper.getLocationHelper().isGetLocationOk()) {
			mRightTitleButtonView.setText(LocationHelper.getLocationHelper().getCityName());
		}
		if (!Util.isEmpty(App.getPreference().getLastCityName())) {
			mRightTitleButtonView.setText(App.getPreference().getLastCityName());
		}
		
		// Calls equals on the saved city code, so a code must already be saved; INVISIBLE keeps
		// the button's space in the title bar.
		if (App.getPreference().getLastCityCode().equals(Config.BEIJING_CITY_CODE)) {
			mBackTitleButtonView.setVisibility(View.INVISIBLE);
		} else {
			mBackTitleButtonView.setVisibility(View.VISIBLE);
		}

		mBackTitleButtonView.setOnClickListener(this);
		mRightTitleButtonView.setOnClickListener(this);
	}

	/**
	 * Acts only on a valid SearchPageIndexModel; any other model, or an invalid one, shows the
	 * error view, and onTimeout does nothing.
	 */
	private ModelCallBack mModelCallBack = new ModelCallBack() {

		@Override
		public void onTimeout(RequestAdapter adapter) {
		}

		@Override
		public void setModel(NbModel nbModel, ModelCallBackStatus status) {
			if (nbModel instanceof SearchPageIndexModel
					&& nbModel.isRightModel()) {
				mNormalLoadingView.showMainView();
				mSearchPageIndexModel = (SearchPageIndexModel) nbModel;
				// With a null area list, the main view stays up with no areas, and the category
				// grid is left as it was.
				if (mSearchPageIndexModel.getAreaModelList() != null) {
					for (final BaseAreaModel areaModel : mSearchPageIndexModel
							.getAreaModelList()) {
						TextView tv = (TextView) mInflater.inflate(
								R.layout.search_index_area_item, null);
						tv.setText(areaModel.getName());
						tv.setTag(areaModel.getName());
						tv.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								HashMap<String, String> hm = new HashMap<String, String>();
								hm.put("st", "0");
								// Each entry captures its own areaModel, so a tap searches that
								// area with st=0 and no category.
								hm.put("arid", areaModel.getId());
								hm.put("arname", areaModel.getName());
								goToSearchResult(hm);
							}
						});
						mHotAreaInfoLayout.addView(tv);

					}
					// A fixed last entry opens the full area list in ExpandableListViewActivity
					// instead of running a search.
					TextView tv = (TextView) mInflater.inflate(
							R.layout.search_index_area_item, null);
					tv.setText("全部区域");
					tv.setTag("全部区域");
					tv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							App.USER_BEHAVIOR
									.add("search_all_into?type=0");
							intent.setClass(SearchIndexActivity.this,
									ExpandableListViewActivity.class);
							Bundle b = new Bundle();
							b.putInt("key",
									ExpandableListViewActivity.AREA_LIST);
							b.putString("from", "default");
							intent.putExtras(b);
							startActivity(intent);
						}
					});
					mHotAreaInfoLayout.addView(tv);
					// Starting with a comma and appending one after each id gives ",3,12," for ids
					// 3 and 12; the check below then finds ",12," but not ",1,".
					StringBuffer sb = new StringBuffer(",");
					// The area entries added above stay in place when this shows the error view.
					if (mSearchPageIndexModel.getCategoryList() == null) {
						mNormalLoadingView.showLoadingErrView();
						return;
					}
					for (BaseCategoryModel categoryModel : mSearchPageIndexModel
							.getCategoryList()) {
						sb.append(categoryModel.getId());
						sb.append(",");
					}
					String categoryIds = sb.toString();
					// Matching looks for the whole id between commas in a comma-joined string. The
					// list names are reversed: enabled categories go into
					// mDisableCategoryModelList and disabled ones into mEnableCategoryModelList.
					mDisableCategoryModelList = new ArrayList<BaseCategoryModel>();
					mEnableCategoryModelList = new ArrayList<BaseCategoryModel>();
					for (BaseCategoryModel categoryModel : App
							.getBaseCategoryModel()) {
						// The lists are rebuilt for each successful response.
						if (categoryIds.contains("," + categoryModel.getId() + ",")) {
							// The flag set here decides, in loadCategory, whether the matching
							// grid cell gets a click handler.
							categoryModel.setEnable(true);
							mDisableCategoryModelList.add(categoryModel);
						} else {
							categoryModel.setEnable(false);
							mEnableCategoryModelList.add(categoryModel);
						}

					}
					loadCategory();
					return;
				}
			} else {
				mNormalLoadingView.showLoadingErrView();
			}
		}
	};

	/**
	 * Copies only the keys present in hm into intent extras and logs one behavior line, using
	 * defaults for missing keys; for example, an area tap with arid a and arname n logs
	 * "search_tag?aid=a&cid=0&area=n&channel=". st is passed on but never logged.
	 */
	public void goToSearchResult(HashMap<String, String> hm) {
		Intent intent = new Intent();
		intent.setClass(this, SearchResultActivity.class);
		StringBuffer session = new StringBuffer();
		session.append("search_tag");
		if (hm.containsKey("arid")) {
			intent.putExtra("arid", hm.get("arid"));
			session.append("?aid=" + hm.get("arid"));
		} else {
			session.append("?aid=0");
		}
		if (hm.containsKey("chid")) {
			intent.putExtra("chid", hm.get("chid"));
			session.append("&cid=" + hm.get("chid"));
		} else {
			session.append("&cid=0");
		}
		if (hm.containsKey("st")) {
			intent.putExtra("st", hm.get("st"));
		}
		if (hm.containsKey("arname")) {
			intent.putExtra("arname", hm.get("arname"));
			session.append("&area=" + hm.get("arname"));
		} else {
			session.append("&area=");
		}
		if (hm.containsKey("soname")) {
			intent.putExtra("soname", hm.get("soname"));
			session.append("&channel=" + hm.get("soname"));
		} else {
			session.append("&channel=");
		}
		App.USER_BEHAVIOR.add(session.toString());
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 897 is the request code onClick uses for CityChangeActivity, so a confirmed city change
		// reloads the index.
		if (requestCode == 897
				&& resultCode == RESULT_OK) {
			connect();
		}

	}

	/**
	 * When mDisableCategoryModelList is non-empty, the categories named in the reply come first
	 * and the rest are appended after them; the cells are then bound in that order.
	 */
	public void loadCategory() {
		if (mDisableCategoryModelList.size() == 0) {
			mDisableCategoryModelList = mEnableCategoryModelList;
		}
		if (mEnableCategoryModelList.size() != 0) {
			mDisableCategoryModelList.addAll(mEnableCategoryModelList);
		}
		LinearLayout ll = (LinearLayout) findViewById(R.id.search_icons);
		int len = ll.getChildCount(), j, len_subs;
		int base_i = 0;
		LinearLayout llsub, llsubs;
		ImageView iv;
		TextView tv;
		// Walks the rows of search_icons and the cells in each row; base_i counts cells across
		// rows, so the list needs at least as many entries as the grid has cells.
		for (int i = 0; i < len; i++) {
			llsub = (LinearLayout) ll.getChildAt(i);
			len_subs = llsub.getChildCount();
			for (j = 0; j < len_subs; j++) {
				llsubs = (LinearLayout) llsub.getChildAt(j);
				if (mDisableCategoryModelList.get(base_i).isEnable()) {
					final String categoryId = mDisableCategoryModelList.get(
							base_i).getId();
					final String categoryName = mDisableCategoryModelList.get(
							base_i).getName();
					llsubs.setClickable(true);
					// The tap handler reads the name back from this tag: "便民" opens the full
					// category list, and any other name searches that category with st=0.
					llsubs.setTag(mDisableCategoryModelList.get(base_i)
							.getName());
					llsubs.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String catName = v.getTag().toString();
							if (!Util.isEmpty(catName)) {
								if (catName.equals("便民")) {
									App.USER_BEHAVIOR
											.add("search_all_into?type=1");
									Intent intent = new Intent();
									intent.setClass(SearchIndexActivity.this,
											ExpandableListViewActivity.class);
									Bundle b = new Bundle();
									b.putInt("key",
											ExpandableListViewActivity.CATEGORY_LIST);
									b.putString("from", "default");
									intent.putExtras(b);
									startActivity(intent);
								} else {
									HashMap<String, String> hm = new HashMap<String, String>();
									hm.put("st", "0");
									hm.put("chid", categoryId);
									hm.put("soname", categoryName);
									goToSearchResult(hm);
								}
							}
						}
					});

				} else {
					// Cleared because the same cells are rebound on every reload, and a category
					// disabled now may still hold a handler from an earlier load.
					llsubs.setOnClickListener(null);
					llsubs.setClickable(false);
				}
				// Each cell must be a LinearLayout whose child 0 is an ImageView and whose child 1
				// is a TextView.
				iv = (ImageView) llsubs.getChildAt(0);
				iv.setImageResource(mDisableCategoryModelList.get(base_i)
						.getImageRes());
				tv = (TextView) llsubs.getChildAt(1);
				tv.setText(mDisableCategoryModelList.get(base_i).getName());
				base_i++;
			}
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// When this screen is hosted inside a parent activity, menu selections go to the parent.
		if (getParent() == null) {
			return super.onMenuItemSelected(featureId, item);
		} else {
			return getParent().onMenuItemSelected(featureId, item);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When standalone, every key is consumed, so Back does not close this screen.
		if (getParent() == null) {
			return true;
		} else {
			return getParent().onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mSearchTextView) {
			Intent intent = new Intent();
			intent.setClass(SearchIndexActivity.this, SearchEntryActivity.class);
			startActivity(intent);
		} else if (v == mBackTitleButtonView) {
			// The title's left view opens TaskDetailActivity; initTitle hides it for the Beijing
			// city code.
			Intent i = new Intent();
			i.setClass(this, TaskDetailActivity.class);
			startActivity(i);
		} else if (v == mRightTitleButtonView) {
			Intent intent = new Intent();
			intent.setClass(this, CityChangeActivity.class);
			startActivityForResult(intent,
					897);
		}
	}
}
