/*
 * Shows the cities of one province and records the one the user taps as the last chosen city. The
 * province arrives as a serialized CityModel under the intent extra "province". Its code selects a
 * JSON string from a built-in table of province city lists. That string is parsed through the
 * "CityChange" action into a CityListModel, whose cities become one tappable row each in the
 * content layout. The order of calls matters: mProvince and the loading view must both be set
 * before connect() runs, because the title and the lookup read them. Tapping a row stores the city
 * through App.setLastCity, returns RESULT_OK and closes the screen.
 */
package com.baidu.shenbian.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.JsonParser;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.CityListModel;
import com.baidu.shenbian.model.CityModel;
import com.baidu.shenbian.view.TitleButtonView;

import java.util.HashMap;
import java.util.List;

/**
 * Everything happens on the UI thread: the city lists are built-in strings, so the lookup, the
 * parse and the view building all run synchronously inside connect().
 */
public class SelectCityFromProvinceActivity extends BaseActivity {
	/**
	 * This is the province chosen on the previous screen. Its name becomes the title text and its
	 * code is the key into mCities, so a null value here fails in both initTitle and
	 * getCitiesInThisProvince.
	 */
	private CityModel mProvince;
	/**
	 * Holds the cities of the current province. It is replaced only when a parse succeeds with
	 * type 2, and showCityList reads it both for row text and for the row tags.
	 */
	private List<CityModel> mCityList;
	/**
	 * Switches the screen between its loading state and its main content. It is created in
	 * initLayout, so it must exist before connect() calls showLoadingView on it.
	 */
	private LoadingViewInterface mNormalLoadingView;
	/**
	 * The map is static, so every instance of this screen shares it. prepareCitysDate replaces it
	 * with a new map on each lookup, which means a lookup always sees the full set of entries.
	 */
	private static HashMap<String, String> mCities;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base class runs first so that the work it does in onCreate is already done before
		// connect() reads mProvince and mNormalLoadingView.
		super.onCreate(savedInstanceState);
		// Loading starts as soon as the activity is created. No network call is involved, so the
		// list is on screen by the time onCreate returns.
		connect();
	}

	@Override
	public void initLayout() {
		// The content view has to be set before initTitle, because initTitle finds the title views
		// by id in this layout.
		setContentView(R.layout.select_city_from_province_layout);
		// initTitle reads mProvince.getName(), so initIntentData must already have run by this
		// point.
		initTitle();
		// The loading view is made only after setContentView, presumably so that it can reach the
		// views of this layout through the activity.
		mNormalLoadingView = new NormalLoadingView(this);
	}

	@Override
	public void initIntentData() {
		// If the extra is missing, the cast yields null and the later calls on mProvince throw a
		// NullPointerException. If the extra holds a different serializable type, the cast throws
		// a ClassCastException here.
		mProvince = (CityModel) getIntent().getSerializableExtra("province");
	}

	@Override
	public void connect() {
		// connect() is the single entry point for loading. It is used both at creation and by
		// refreshView.
		getCitiesInThisProvince();
	}

	/**
	 * Sets up the shared title bar: the province name is shown in the middle, the left button goes
	 * back, and the right button is hidden.
	 */
	public void initTitle() {
		TextView titleContentTextView = (TextView) findViewById(R.id.base_title_tv);
		// The title shows the province name, not a fixed string, so every province shows its own
		// heading.
		titleContentTextView.setText(mProvince.getName());
		TitleButtonView titleLeftButtonView = (TitleButtonView) findViewById(R.id.leftTBV);
		titleLeftButtonView.setText(R.string.back);
		titleLeftButtonView.setBackgroundResource(R.drawable.back_btn_background);
		// The back button only finishes the activity and sets no result. The caller therefore
		// receives the default canceled result, unlike a city tap, which sets RESULT_OK.
		titleLeftButtonView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		titleLeftButtonView.setBackgroundResource(R.drawable.back_btn_background);
		TitleButtonView titleRightButtonView = (TitleButtonView) findViewById(R.id.rightTBV);
		// INVISIBLE still keeps the right button's space in the layout, so the title text stays
		// where it would be if the button were shown.
		titleRightButtonView.setVisibility(View.INVISIBLE);
	}
	
   /**
    * Resolves the province code to a built-in JSON string and parses it with the "CityChange"
    * action. A list is shown only when the result is a CityListModel of type 2. In every other
    * case nothing is added and the loading state stays on screen.
    */
   private void getCitiesInThisProvince() {
   	// The loading state is shown first. It is switched back only on the success path below, so a
   	// failed parse leaves it visible.
   	mNormalLoadingView.showLoadingView();
      // The action tells JsonParser which model to build. Here the lookup string "CityChange" is
      // expected to yield a CityListModel.
      BaseAction action = ActionFactory.getAction("CityChange");
      // The table is rebuilt on every call. That is why it is filled before the lookup below, even
      // when a previous call already filled it.
      prepareCitysDate();
      // The lookup matches keys by exact String equality. A province code of "7" finds the
      // guangdong entry, while "07", or a code that is not a String, finds nothing and leaves data
      // null.
      String data = mCities.get(mProvince.getCode());
      // The parsed result is typed only as BaseModel, so the instanceof check below is what guards
      // the cast.
      BaseModel objModel = JsonParser.parse(data, action);
      // A missing key or an unexpected model type falls through this check quietly, leaving the
      // screen in its loading state with no rows.
      if(objModel instanceof CityListModel) {
      	CityListModel ret = (CityListModel) objModel;
         // Only type 2 counts as a city list ready to show. Any other value leaves mCityList and
         // the screen unchanged.
         if (ret.getType() == 2) {
         	// The main view is switched in before the rows are added. The rows then appear in a
         	// layout that is already visible.
         	mNormalLoadingView.showMainView();
            // mCityList must be set before showCityList, because that method reads the field
            // rather than taking a parameter.
            mCityList = ret.getCityList();
            // The rows are built only after a parse succeeds.
            showCityList();
         }
      }
	}

	/**
	 * 显示城市列表
	 */
	private void showCityList() {
		// Each city is appended to the content layout in list order, with a divider between
		// neighbours. For 5 cities the loop adds 5 rows and 4 dividers, so 9 children in all, and
		// no divider follows the last row.
		LinearLayout list = (LinearLayout) findViewById(R.id.content);
		// An empty list adds nothing, since the loop body never runs when size() is 0.
		for (int i = 0; i < mCityList.size(); i++) {
			// The row is inflated with a null parent, so it takes its layout params from the
			// LinearLayout when addView attaches it.
			View vi = getLayoutInflater().inflate(R.layout.city_textview, null);
			TextView city = (TextView) vi.findViewById(R.id.city);
			city.setText(mCityList.get(i).getName());
			// The CityModel itself is stored as the tag. The click handler gets the chosen city
			// back from the clicked view without keeping a separate index.
			city.setTag(mCityList.get(i));
			list.addView(vi);
			// The check i != size - 1 skips the divider after the final row. For 3 cities, i = 0
			// and i = 1 add a divider and i = 2 does not.
			if (i != mCityList.size() - 1) {
				list.addView(getDivider());
			}
			// Every row gets its own listener. The listener reads the city from the clicked view's
			// tag, not from the loop variable, which changes as the loop goes on.
			vi.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// The cast expects the tag to be a CityModel. Any other tag on the clicked
					// view would throw a ClassCastException here.
					CityModel cm = (CityModel) v.getTag();
					// Both name and code are saved through App, so later screens can read the
					// choice without it travelling in the result intent.
					App.setLastCity(cm.getName(), cm.getCode());
					// RESULT_OK is set with no data intent. The caller learns only that a city was
					// chosen and has to read which one from App.
					setResult(RESULT_OK);
					// Finishing right after the result means one tap ends the selection.
					finish();
				}
			});
		}
	}

	/**
	 * 准备内置的各省城市列表数据，以省份代码为键
	 */
	private void prepareCitysDate() {
		// A fresh map is assigned on each call, which also resets whatever an earlier call left in
		// the shared static field.
		mCities = new HashMap<String, String>();
		// Each string is a complete response body: a "city" array of objects with name, city_code
		// and has_children fields, followed by errno "0". JsonParser reads them in the same way as
		// a server reply.
		String anhui = "{\"city\":[{\"name\":\"宿州市\",\"city_code\":\"370\",\"has_children\":\"0\"},{\"name\":\"安庆市\",\"city_code\":\"130\",\"has_children\":\"0\"},{\"name\":\"蚌埠市\",\"city_code\":\"126\",\"has_children\":\"0\"},{\"name\":\"亳州市\",\"city_code\":\"188\",\"has_children\":\"0\"},{\"name\":\"巢湖市\",\"city_code\":\"251\",\"has_children\":\"0\"},{\"name\":\"池州市\",\"city_code\":\"299\",\"has_children\":\"0\"},{\"name\":\"滁州市\",\"city_code\":\"189\",\"has_children\":\"0\"},{\"name\":\"阜阳市\",\"city_code\":\"128\",\"has_children\":\"0\"},{\"name\":\"合肥市\",\"city_code\":\"127\",\"has_children\":\"0\"},{\"name\":\"淮北市\",\"city_code\":\"253\",\"has_children\":\"0\"},{\"name\":\"淮南市\",\"city_code\":\"250\",\"has_children\":\"0\"},{\"name\":\"黄山市\",\"city_code\":\"252\",\"has_children\":\"0\"},{\"name\":\"六安市\",\"city_code\":\"298\",\"has_children\":\"0\"},{\"name\":\"马鞍山市\",\"city_code\":\"358\",\"has_children\":\"0\"},{\"name\":\"铜陵市\",\"city_code\":\"337\",\"has_children\":\"0\"},{\"name\":\"芜湖市\",\"city_code\":\"129\",\"has_children\":\"0\"},{\"name\":\"宣城市\",\"city_code\":\"190\",\"has_children\":\"0\"}],\"errno\":\"0\"}";
		String fujian = "{\"city\":[{\"name\":\"福州市\",\"city_code\":\"300\",\"has_children\":\"0\"},{\"name\":\"龙岩市\",\"city_code\":\"193\",\"has_children\":\"0\"},{\"name\":\"南平市\",\"city_code\":\"133\",\"has_children\":\"0\"},{\"name\":\"宁德市\",\"city_code\":\"192\",\"has_children\":\"0\"},{\"name\":\"莆田市\",\"city_code\":\"195\",\"has_children\":\"0\"},{\"name\":\"泉州市\",\"city_code\":\"134\",\"has_children\":\"0\"},{\"name\":\"三明市\",\"city_code\":\"254\",\"has_children\":\"0\"},{\"name\":\"厦门市\",\"city_code\":\"194\",\"has_children\":\"0\"},{\"name\":\"漳州市\",\"city_code\":\"255\",\"has_children\":\"0\"}],\"errno\":\"0\"}";
		String gansu = "{\"city\":[{\"name\":\"临夏回族自治州\",\"city_code\":\"182\",\"has_children\":\"0\"},{\"name\":\"白银市\",\"city_code\":\"35\",\"has_children\":\"0\"},{\"name\":\"定西市\",\"city_code\":\"136\",\"has_children\":\"0\"},{\"name\":\"甘南藏族自治州\",\"city_code\":\"247\",\"has_children\":\"0\"},{\"name\":\"嘉峪关市\",\"city_code\":\"33\",\"has_children\":\"0\"},{\"name\":\"金昌市\",\"city_code\":\"34\",\"has_children\":\"0\"},{\"name\":\"酒泉市\",\"city_code\":\"37\",\"has_children\":\"0\"},{\"name\":\"兰州市\",\"city_code\":\"36\",\"has_children\":\"0\"},{\"name\":\"陇南市\",\"city_code\":\"256\",\"has_children\":\"0\"},{\"name\":\"平凉市\",\"city_code\":\"359\",\"has_children\":\"0\"},{\"name\":\"庆阳市\",\"city_code\":\"135\",\"has_children\":\"0\"},{\"name\":\"天水市\",\"city_code\":\"196\",\"has_children\":\"0\"},{\"name\":\"武威市\",\"city_code\":\"118\",\"has_children\":\"0\"},{\"name\":\"张掖市\",\"city_code\":\"117\",\"has_children\":\"0\"}],\"errno\":\"0\"}";
		String guangdong = "{\"city\":[{\"name\":\"东沙群岛\",\"city_code\":\"120\",\"has_children\":\"0\"},{\"name\":\"潮州市\",\"city_code\":\"201\",\"has_children\":\"0\"},{\"name\":\"东莞市\",\"city_code\":\"119\",\"has_children\":\"0\"},{\"name\":\"佛山市\",\"city_code\":\"138\",\"has_children\":\"0\"},{\"name\":\"广州市\",\"city_code\":\"257\",\"has_children\":\"0\"},{\"name\":\"河源市\",\"city_code\":\"200\",\"has_children\":\"0\"},{\"name\":\"惠州市\",\"city_code\":\"301\",\"has_children\":\"0\"},{\"name\":\"江门市\",\"city_code\":\"302\",\"has_children\":\"0\"},{\"name\":\"揭阳市\",\"city_code\":\"259\",\"has_children\":\"0\"},{\"name\":\"茂名市\",\"city_code\":\"139\",\"has_children\":\"0\"},{\"name\":\"梅州市\",\"city_code\":\"141\",\"has_children\":\"0\"},{\"name\":\"清远市\",\"city_code\":\"197\",\"has_children\":\"0\"},{\"name\":\"汕头市\",\"city_code\":\"303\",\"has_children\":\"0\"},{\"name\":\"汕尾市\",\"city_code\":\"339\",\"has_children\":\"0\"},{\"name\":\"韶关市\",\"city_code\":\"137\",\"has_children\":\"0\"},{\"name\":\"深圳市\",\"city_code\":\"340\",\"has_children\":\"0\"},{\"name\":\"阳江市\",\"city_code\":\"199\",\"has_children\":\"0\"},{\"name\":\"云浮市\",\"city_code\":\"258\",\"has_children\":\"0\"},{\"name\":\"湛江市\",\"city_code\":\"198\",\"has_children\":\"0\"},{\"name\":\"肇庆市\",\"city_code\":\"338\",\"has_children\":\"0\"},{\"name\":\"中山市\",\"city_code\":\"187\",\"has_children\":\"0\"},{\"name\":\"珠海市\",\"city_code\":\"140\",\"has_children\":\"0\"}],\"errno\":\"0\"}";
		String guangxi = "{\"city\":[{\"name\":\"百色市\",\"city_code\":\"203\",\"has_children\":\"0\"},{\"name\":\"北海市\",\"city_code\":\"295\",\"has_children\":\"0\"},{\"name\":\"崇左市\",\"city_code\":\"144\",\"has_children\":\"0\"},{\"name\":\"防城港市\",\"city_code\":\"204\",\"has_children\":\"0\"},{\"name\":\"玉林市\",\"city_code\":\"361\",\"has_children\":\"0\"},{\"name\":\"贵港市\",\"city_code\":\"341\",\"has_children\":\"0\"},{\"name\":\"桂林市\",\"city_code\":\"142\",\"has_children\":\"0\"},{\"name\":\"河池市\",\"city_code\":\"143\",\"has_children\":\"0\"},{\"name\":\"贺州市\",\"city_code\":\"260\",\"has_children\":\"0\"},{\"name\":\"来宾市\",\"city_code\":\"202\",\"has_children\":\"0\"},{\"name\":\"柳州市\",\"city_code\":\"305\",\"has_children\":\"0\"},{\"name\":\"南宁市\",\"city_code\":\"261\",\"has_children\":\"0\"},{\"name\":\"钦州市\",\"city_code\":\"145\",\"has_children\":\"0\"},{\"name\":\"梧州市\",\"city_code\":\"304\",\"has_children\":\"0\"}],\"errno\":\"0\"}";
		String guizhou = "{\"city\":[{\"name\":\"安顺市\",\"city_code\":\"263\",\"has_children\":\"0\"},{\"name\":\"毕节地区\",\"city_code\":\"206\",\"has_children\":\"0\"},{\"name\":\"贵阳市\",\"city_code\":\"146\",\"has_children\":\"0\"},{\"name\":\"六盘水市\",\"city_code\":\"147\",\"has_children\":\"0\"},{\"name\":\"黔东南苗族侗族自治州\",\"city_code\":\"342\",\"has_children\":\"0\"},{\"name\":\"黔南布依族苗族自治州\",\"city_code\":\"306\",\"has_children\":\"0\"},{\"name\":\"黔西南布依族苗族自治州\",\"city_code\":\"343\",\"has_children\":\"0\"},{\"name\":\"铜仁地区\",\"city_code\":\"205\",\"has_children\":\"0\"},{\"name\":\"遵义市\",\"city_code\":\"262\",\"has_children\":\"0\"}],\"errno\":\"0\"}";
		String hainan = "{\"city\":[{\"name\":\"西沙群岛\",\"city_code\":\"1218\",\"has_children\":\"0\"},{\"name\":\"南沙群岛\",\"city_code\":\"1515\",\"has_children\":\"0\"},{\"name\":\"中沙群岛\",\"city_code\":\"1498\",\"has_children\":\"0\"},{\"name\":\"海南省直辖县级行政单位\",\"city_code\":\"296\",\"has_children\":\"0\"},{\"name\":\"白沙黎族自治县市辖区\",\"city_code\":\"2359\",\"has_children\":\"0\"},{\"name\":\"保亭黎族苗族自治县市辖区\",\"city_code\":\"1217\",\"has_children\":\"0\"},{\"name\":\"昌江黎族自治县市辖区\",\"city_code\":\"1642\",\"has_children\":\"0\"},{\"name\":\"澄迈县市辖区\",\"city_code\":\"2757\",\"has_children\":\"0\"},{\"name\":\"儋州市市辖区\",\"city_code\":\"1215\",\"has_children\":\"0\"},{\"name\":\"定安县市辖区\",\"city_code\":\"1214\",\"has_children\":\"0\"},{\"name\":\"东方市市辖区\",\"city_code\":\"2634\",\"has_children\":\"0\"},{\"name\":\"海口市\",\"city_code\":\"125\",\"has_children\":\"0\"},{\"name\":\"乐东黎族自治县市辖区\",\"city_code\":\"2032\",\"has_children\":\"0\"},{\"name\":\"临高县市辖区\",\"city_code\":\"2033\",\"has_children\":\"0\"},{\"name\":\"陵水黎族自治县市辖区\",\"city_code\":\"1643\",\"has_children\":\"0\"},{\"name\":\"琼海市市辖区\",\"city_code\":\"2358\",\"has_children\":\"0\"},{\"name\":\"琼中黎族苗族自治县市辖区\",\"city_code\":\"2031\",\"has_children\":\"0\"},{\"name\":\"三亚市\",\"city_code\":\"121\",\"has_children\":\"0\"},{\"name\":\"屯昌县市辖区\",\"city_code\":\"1641\",\"has_children\":\"0\"},{\"name\":\"万宁市市辖区\",\"city_code\":\"1216\",\"has_children\":\"0\"},{\"name\":\"文昌市市辖区\",\"city_code\":\"2758\",\"has_children\":\"0\"},{\"name\":\"五指山市市辖区\",\"city_code\":\"1644\",\"has_children\":\"0\"}],\"errno\":\"0\"}";
		String hebei = "{\"city\":[{\"name\":\"保定市\",\"city_code\":\"307\",\"has_children\":\"0\"},{\"name\":\"沧州市\",\"city_code\":\"149\",\"has_children\":\"0\"},{\"name\":\"承德市\",\"city_code\":\"207\",\"has_children\":\"0\"},{\"name\":\"邯郸市\",\"city_code\":\"151\",\"has_children\":\"0\"},{\"name\":\"衡水市\",\"city_code\":\"208\",\"has_children\":\"0\"},{\"name\":\"廊坊市\",\"city_code\":\"191\",\"has_children\":\"0\"},{\"name\":\"秦皇岛市\",\"city_code\":\"148\",\"has_children\":\"0\"},{\"name\":\"石家庄市\",\"city_code\":\"150\",\"has_children\":\"0\"},{\"name\":\"唐山市\",\"city_code\":\"265\",\"has_children\":\"0\"},{\"name\":\"邢台市\",\"city_code\":\"266\",\"has_children\":\"0\"},{\"name\":\"张家口市\",\"city_code\":\"264\",\"has_children\":\"0\"}],\"errno\":\"0\"}";
		String heilongjiang = "{\"city\":[{\"name\":\"大庆市\",\"city_code\":\"50\",\"has_children\":\"0\"},{\"name\":\"大兴安岭地区\",\"city_code\":\"38\",\"has_children\":\"0\"},{\"name\":\"哈尔滨市\",\"city_code\":\"48\",\"has_children\":\"0\"},{\"name\":\"鹤岗市\",\"city_code\":\"43\",\"has_children\":\"0\"},{\"name\":\"黑河市\",\"city_code\":\"39\",\"has_children\":\"0\"},{\"name\":\"佳木斯市\",\"city_code\":\"42\",\"has_children\":\"0\"},{\"name\":\"鸡西市\",\"city_code\":\"46\",\"has_children\":\"0\"},{\"name\":\"牡丹江市\",\"city_code\":\"49\",\"has_children\":\"0\"},{\"name\":\"齐齐哈尔市\",\"city_code\":\"41\",\"has_children\":\"0\"},{\"name\":\"七台河市\",\"city_code\":\"47\",\"has_children\":\"0\"},{\"name\":\"双鸭山市\",\"city_code\":\"45\",\"has_children\":\"0\"},{\"name\":\"绥化市\",\"city_code\":\"44\",\"has_children\":\"0\"},{\"name\":\"伊春市\",\"city_code\":\"40\",\"has_children\":\"0\"}],\"errno\":\"0\"}";
		String henan = "{\"city\":[{\"name\":\"安阳市\",\"city_code\":\"267\",\"has_children\":\"0\"},{\"name\":\"鹤壁市\",\"city_code\":\"215\",\"has_children\":\"0\"},{\"name\":\"焦作市\",\"city_code\":\"211\",\"has_children\":\"0\"},{\"name\":\"济源市\",\"city_code\":\"1277\",\"has_children\":\"0\"},{\"name\":\"开封市\",\"city_code\":\"210\",\"has_children\":\"0\"},{\"name\":\"漯河市\",\"city_code\":\"344\",\"has_children\":\"0\"},{\"name\":\"洛阳市\",\"city_code\":\"153\",\"has_children\":\"0\"},{\"name\":\"南阳市\",\"city_code\":\"309\",\"has_children\":\"0\"},{\"name\":\"平顶山市\",\"city_code\":\"213\",\"has_children\":\"0\"},{\"name\":\"濮阳市\",\"city_code\":\"209\",\"has_children\":\"0\"},{\"name\":\"三门峡市\",\"city_code\":\"212\",\"has_children\":\"0\"},{\"name\":\"商丘市\",\"city_code\":\"154\",\"has_children\":\"0\"},{\"name\":\"新乡市\",\"city_code\":\"152\",\"has_children\":\"0\"},{\"name\":\"信阳市\",\"city_code\":\"214\",\"has_children\":\"0\"},{\"name\":\"许昌市\",\"city_code\":\"155\",\"has_children\":\"0\"},{\"name\":\"郑州市\",\"city_code\":\"268\",\"has_children\":\"0\"},{\"name\":\"周口市\",\"city_code\":\"308\",\"has_children\":\"0\"},{\"name\":\"驻马店市\",\"city_code\":\"269\",\"has_children\":\"0\"}],\"errno\":\"0\"}";
		String hubei = "{\"city\":[{\"name\":\"恩施土家族苗族自治州\",\"city_code\":\"373\",\"has_children\":\"0\"},{\"name\":\"湖北省直辖县级行政单位\",\"city_code\":\"345\",\"has_children\":\"0\"},{\"name\":\"鄂州市\",\"city_code\":\"122\",\"has_children\":\"0\"},{\"name\":\"黄冈市\",\"city_code\":\"271\",\"has_children\":\"0\"},{\"name\":\"黄石市\",\"city_code\":\"311\",\"has_children\":\"0\"},{\"name\":\"荆州市\",\"city_code\":\"157\",\"has_children\":\"0\"},{\"name\":\"荆门市\",\"city_code\":\"217\",\"has_children\":\"0\"},{\"name\":\"潜江市市辖区\",\"city_code\":\"1293\",\"has_children\":\"0\"},{\"name\":\"神农架林区市辖区\",\"city_code\":\"2734\",\"has_children\":\"0\"},{\"name\":\"十堰市\",\"city_code\":\"216\",\"has_children\":\"0\"},{\"name\":\"随州市\",\"city_code\":\"371\",\"has_children\":\"0\"},{\"name\":\"天门市市辖区\",\"city_code\":\"2654\",\"has_children\":\"0\"},{\"name\":\"武汉市\",\"city_code\":\"218\",\"has_children\":\"0\"},{\"name\":\"襄樊市\",\"city_code\":\"156\",\"has_children\":\"0\"},{\"name\":\"咸宁市\",\"city_code\":\"362\",\"has_children\":\"0\"},{\"name\":\"仙桃市市辖区\",\"city_code\":\"1713\",\"has_children\":\"0\"},{\"name\":\"孝感市\",\"city_code\":\"310\",\"has_children\":\"0\"},{\"name\":\"宜昌市\",\"city_code\":\"270\",\"has_children\":\"0\"}],\"errno\":\"0\"}";
		String hunan = "{\"city\":[{\"name\":\"常德市\",\"city_code\":\"219\",\"has_children\":\"0\"},{\"name\":\"长沙市\",\"city_code\":\"158\",\"has_children\":\"0\"},{\"name\":\"郴州市\",\"city_code\":\"275\",\"has_children\":\"0\"},{\"name\":\"衡阳市\",\"city_code\":\"159\",\"has_children\":\"0\"},{\"name\":\"怀化市\",\"city_code\":\"363\",\"has_children\":\"0\"},{\"name\":\"娄底市\",\"city_code\":\"221\",\"has_children\":\"0\"},{\"name\":\"邵阳市\",\"city_code\":\"273\",\"has_children\":\"0\"},{\"name\":\"湘潭市\",\"city_code\":\"313\",\"has_children\":\"0\"},{\"name\":\"湘西土家族苗族自治州\",\"city_code\":\"274\",\"has_children\":\"0\"},{\"name\":\"益阳市\",\"city_code\":\"272\",\"has_children\":\"0\"},{\"name\":\"永州市\",\"city_code\":\"314\",\"has_children\":\"0\"},{\"name\":\"岳阳市\",\"city_code\":\"220\",\"has_children\":\"0\"},{\"name\":\"张家界市\",\"city_code\":\"312\",\"has_children\":\"0\"},{\"name\":\"株洲市\",\"city_code\":\"222\",\"has_children\":\"0\"}],\"errno\":\"0\"}";
		String jiangshu = "{\"city\":[{\"name\":\"常州市\",\"city_code\":\"348\",\"has_children\":\"0\"},{\"name\":\"淮安市\",\"city_code\":\"162\",\"has_children\":\"0\"},{\"name\":\"连云港市\",\"city_code\":\"347\",\"has_children\":\"0\"},{\"name\":\"南京市\",\"city_code\":\"315\",\"has_children\":\"0\"},{\"name\":\"南通市\",\"city_code\":\"161\",\"has_children\":\"0\"},{\"name\":\"宿迁市\",\"city_code\":\"277\",\"has_children\":\"0\"},{\"name\":\"苏州市\",\"city_code\":\"224\",\"has_children\":\"0\"},{\"name\":\"泰州市\",\"city_code\":\"276\",\"has_children\":\"0\"},{\"name\":\"无锡市\",\"city_code\":\"317\",\"has_children\":\"0\"},{\"name\":\"徐州市\",\"city_code\":\"316\",\"has_children\":\"0\"},{\"name\":\"盐城市\",\"city_code\":\"223\",\"has_children\":\"0\"},{\"name\":\"扬州市\",\"city_code\":\"346\",\"has_children\":\"0\"},{\"name\":\"镇江市\",\"city_code\":\"160\",\"has_children\":\"0\"}],\"errno\":\"0\"}";
		String jiangxi = "{\"city\":[{\"name\":\"赣州市\",\"city_code\":\"365\",\"has_children\":\"0\"},{\"name\":\"吉安市\",\"city_code\":\"318\",\"has_children\":\"0\"},{\"name\":\"抚州市\",\"city_code\":\"226\",\"has_children\":\"0\"},{\"name\":\"宜春市\",\"city_code\":\"278\",\"has_children\":\"0\"},{\"name\":\"景德镇市\",\"city_code\":\"225\",\"has_children\":\"0\"},{\"name\":\"九江市\",\"city_code\":\"349\",\"has_children\":\"0\"},{\"name\":\"南昌市\",\"city_code\":\"163\",\"has_children\":\"0\"},{\"name\":\"萍乡市\",\"city_code\":\"350\",\"has_children\":\"0\"},{\"name\":\"上饶市\",\"city_code\":\"364\",\"has_children\":\"0\"},{\"name\":\"新余市\",\"city_code\":\"164\",\"has_children\":\"0\"},{\"name\":\"鹰潭市\",\"city_code\":\"279\",\"has_children\":\"0\"}],\"errno\":\"0\"}";
		String jilin = "{\"city\":[{\"name\":\"白城市\",\"city_code\":\"51\",\"has_children\":\"0\"},{\"name\":\"白山市\",\"city_code\":\"57\",\"has_children\":\"0\"},{\"name\":\"长春市\",\"city_code\":\"53\",\"has_children\":\"0\"},{\"name\":\"吉林市\",\"city_code\":\"55\",\"has_children\":\"0\"},{\"name\":\"辽源市\",\"city_code\":\"183\",\"has_children\":\"0\"},{\"name\":\"四平市\",\"city_code\":\"56\",\"has_children\":\"0\"},{\"name\":\"松原市\",\"city_code\":\"52\",\"has_children\":\"0\"},{\"name\":\"通化市\",\"city_code\":\"165\",\"has_children\":\"0\"},{\"name\":\"延边朝鲜族自治州\",\"city_code\":\"54\",\"has_children\":\"0\"}],\"errno\":\"0\"}";
		String neimeng = "{\"city\":[{\"name\":\"阿拉善盟\",\"city_code\":\"230\",\"has_children\":\"0\"},{\"name\":\"包头市\",\"city_code\":\"229\",\"has_children\":\"0\"},{\"name\":\"巴彦淖尔市\",\"city_code\":\"169\",\"has_children\":\"0\"},{\"name\":\"赤峰市\",\"city_code\":\"297\",\"has_children\":\"0\"},{\"name\":\"鄂尔多斯市\",\"city_code\":\"283\",\"has_children\":\"0\"},{\"name\":\"呼和浩特市\",\"city_code\":\"321\",\"has_children\":\"0\"},{\"name\":\"呼伦贝尔市\",\"city_code\":\"61\",\"has_children\":\"0\"},{\"name\":\"通辽市\",\"city_code\":\"64\",\"has_children\":\"0\"},{\"name\":\"乌海市\",\"city_code\":\"123\",\"has_children\":\"0\"},{\"name\":\"乌兰察布市\",\"city_code\":\"168\",\"has_children\":\"0\"},{\"name\":\"锡林郭勒盟\",\"city_code\":\"63\",\"has_children\":\"0\"},{\"name\":\"兴安盟\",\"city_code\":\"62\",\"has_children\":\"0\"}],\"errno\":\"0\"}";
		String ningxia = "{\"city\":[{\"name\":\"固原市\",\"city_code\":\"246\",\"has_children\":\"0\"},{\"name\":\"石嘴山市\",\"city_code\":\"335\",\"has_children\":\"0\"},{\"name\":\"吴忠市\",\"city_code\":\"322\",\"has_children\":\"0\"},{\"name\":\"银川市\",\"city_code\":\"360\",\"has_children\":\"0\"},{\"name\":\"中卫市\",\"city_code\":\"181\",\"has_children\":\"0\"}],\"errno\":\"0\"}";
		String qinghai = "{\"city\":[{\"name\":\"果洛藏族自治州\",\"city_code\":\"72\",\"has_children\":\"0\"},{\"name\":\"海北藏族自治州\",\"city_code\":\"67\",\"has_children\":\"0\"},{\"name\":\"海东地区\",\"city_code\":\"69\",\"has_children\":\"0\"},{\"name\":\"海南藏族自治州\",\"city_code\":\"68\",\"has_children\":\"0\"},{\"name\":\"海西蒙古族藏族自治州\",\"city_code\":\"65\",\"has_children\":\"0\"},{\"name\":\"黄南藏族自治州\",\"city_code\":\"70\",\"has_children\":\"0\"},{\"name\":\"西宁市\",\"city_code\":\"66\",\"has_children\":\"0\"},{\"name\":\"玉树藏族自治州\",\"city_code\":\"71\",\"has_children\":\"0\"}],\"errno\":\"0\"}";
		String shandong = "{\"city\":[{\"name\":\"滨州市\",\"city_code\":\"235\",\"has_children\":\"0\"},{\"name\":\"德州市\",\"city_code\":\"372\",\"has_children\":\"0\"},{\"name\":\"东营市\",\"city_code\":\"174\",\"has_children\":\"0\"},{\"name\":\"菏泽市\",\"city_code\":\"353\",\"has_children\":\"0\"},{\"name\":\"济南市\",\"city_code\":\"288\",\"has_children\":\"0\"},{\"name\":\"济宁市\",\"city_code\":\"286\",\"has_children\":\"0\"},{\"name\":\"莱芜市\",\"city_code\":\"124\",\"has_children\":\"0\"},{\"name\":\"聊城市\",\"city_code\":\"366\",\"has_children\":\"0\"},{\"name\":\"临沂市\",\"city_code\":\"234\",\"has_children\":\"0\"},{\"name\":\"青岛市\",\"city_code\":\"236\",\"has_children\":\"0\"},{\"name\":\"日照市\",\"city_code\":\"173\",\"has_children\":\"0\"},{\"name\":\"泰安市\",\"city_code\":\"325\",\"has_children\":\"0\"},{\"name\":\"潍坊市\",\"city_code\":\"287\",\"has_children\":\"0\"},{\"name\":\"威海市\",\"city_code\":\"175\",\"has_children\":\"0\"},{\"name\":\"烟台市\",\"city_code\":\"326\",\"has_children\":\"0\"},{\"name\":\"枣庄市\",\"city_code\":\"172\",\"has_children\":\"0\"},{\"name\":\"淄博市\",\"city_code\":\"354\",\"has_children\":\"0\"}],\"errno\":\"0\"}";
		String shanxi = "{\"city\":[{\"name\":\"安康市\",\"city_code\":\"324\",\"has_children\":\"0\"},{\"name\":\"宝鸡市\",\"city_code\":\"171\",\"has_children\":\"0\"},{\"name\":\"汉中市\",\"city_code\":\"352\",\"has_children\":\"0\"},{\"name\":\"商洛市\",\"city_code\":\"285\",\"has_children\":\"0\"},{\"name\":\"铜川市\",\"city_code\":\"232\",\"has_children\":\"0\"},{\"name\":\"渭南市\",\"city_code\":\"170\",\"has_children\":\"0\"},{\"name\":\"西安市\",\"city_code\":\"233\",\"has_children\":\"0\"},{\"name\":\"咸阳市\",\"city_code\":\"323\",\"has_children\":\"0\"},{\"name\":\"延安市\",\"city_code\":\"284\",\"has_children\":\"0\"},{\"name\":\"榆林市\",\"city_code\":\"231\",\"has_children\":\"0\"}],\"errno\":\"0\"}";
		String shanxi1 = "{\"city\":[{\"name\":\"晋中市\",\"city_code\":\"238\",\"has_children\":\"0\"},{\"name\":\"长治市\",\"city_code\":\"356\",\"has_children\":\"0\"},{\"name\":\"大同市\",\"city_code\":\"355\",\"has_children\":\"0\"},{\"name\":\"晋城市\",\"city_code\":\"290\",\"has_children\":\"0\"},{\"name\":\"临汾市\",\"city_code\":\"368\",\"has_children\":\"0\"},{\"name\":\"吕梁市\",\"city_code\":\"327\",\"has_children\":\"0\"},{\"name\":\"朔州市\",\"city_code\":\"237\",\"has_children\":\"0\"},{\"name\":\"太原市\",\"city_code\":\"176\",\"has_children\":\"0\"},{\"name\":\"忻州市\",\"city_code\":\"367\",\"has_children\":\"0\"},{\"name\":\"阳泉市\",\"city_code\":\"357\",\"has_children\":\"0\"},{\"name\":\"运城市\",\"city_code\":\"328\",\"has_children\":\"0\"}],\"errno\":\"0\"}";
		String sichuan = "{\"city\":[{\"name\":\"甘孜藏族自治州\",\"city_code\":\"73\",\"has_children\":\"0\"},{\"name\":\"阿坝藏族羌族自治州\",\"city_code\":\"185\",\"has_children\":\"0\"},{\"name\":\"巴中市\",\"city_code\":\"239\",\"has_children\":\"0\"},{\"name\":\"成都市\",\"city_code\":\"75\",\"has_children\":\"0\"},{\"name\":\"达州市\",\"city_code\":\"369\",\"has_children\":\"0\"},{\"name\":\"德阳市\",\"city_code\":\"74\",\"has_children\":\"0\"},{\"name\":\"广安市\",\"city_code\":\"241\",\"has_children\":\"0\"},{\"name\":\"广元市\",\"city_code\":\"329\",\"has_children\":\"0\"},{\"name\":\"乐山市\",\"city_code\":\"79\",\"has_children\":\"0\"},{\"name\":\"凉山彝族自治州\",\"city_code\":\"80\",\"has_children\":\"0\"},{\"name\":\"泸州市\",\"city_code\":\"331\",\"has_children\":\"0\"},{\"name\":\"眉山市\",\"city_code\":\"77\",\"has_children\":\"0\"},{\"name\":\"绵阳市\",\"city_code\":\"240\",\"has_children\":\"0\"},{\"name\":\"南充市\",\"city_code\":\"291\",\"has_children\":\"0\"},{\"name\":\"内江市\",\"city_code\":\"248\",\"has_children\":\"0\"},{\"name\":\"攀枝花市\",\"city_code\":\"81\",\"has_children\":\"0\"},{\"name\":\"遂宁市\",\"city_code\":\"330\",\"has_children\":\"0\"},{\"name\":\"雅安市\",\"city_code\":\"76\",\"has_children\":\"0\"},{\"name\":\"宜宾市\",\"city_code\":\"186\",\"has_children\":\"0\"},{\"name\":\"自贡市\",\"city_code\":\"78\",\"has_children\":\"0\"},{\"name\":\"资阳市\",\"city_code\":\"242\",\"has_children\":\"0\"}],\"errno\":\"0\"}";
		String xinjiang = "{\"city\":[{\"name\":\"昌吉回族自治州\",\"city_code\":\"93\",\"has_children\":\"0\"},{\"name\":\"新疆直辖县级行政单位\",\"city_code\":\"87\",\"has_children\":\"0\"},{\"name\":\"阿克苏地区\",\"city_code\":\"85\",\"has_children\":\"0\"},{\"name\":\"阿拉尔市市辖区\",\"city_code\":\"731\",\"has_children\":\"0\"},{\"name\":\"阿勒泰地区\",\"city_code\":\"96\",\"has_children\":\"0\"},{\"name\":\"巴音郭楞蒙古自治州\",\"city_code\":\"86\",\"has_children\":\"0\"},{\"name\":\"博尔塔拉蒙古自治州\",\"city_code\":\"88\",\"has_children\":\"0\"},{\"name\":\"哈密地区\",\"city_code\":\"91\",\"has_children\":\"0\"},{\"name\":\"和田地区\",\"city_code\":\"82\",\"has_children\":\"0\"},{\"name\":\"喀什地区\",\"city_code\":\"83\",\"has_children\":\"0\"},{\"name\":\"克拉玛依市\",\"city_code\":\"95\",\"has_children\":\"0\"},{\"name\":\"克孜勒苏柯尔克孜自治州\",\"city_code\":\"84\",\"has_children\":\"0\"},{\"name\":\"石河子市市辖区\",\"city_code\":\"770\",\"has_children\":\"0\"},{\"name\":\"塔城地区\",\"city_code\":\"94\",\"has_children\":\"0\"},{\"name\":\"吐鲁番地区\",\"city_code\":\"89\",\"has_children\":\"0\"},{\"name\":\"图木舒克市市辖区\",\"city_code\":\"792\",\"has_children\":\"0\"},{\"name\":\"五家渠市市辖区\",\"city_code\":\"789\",\"has_children\":\"0\"},{\"name\":\"乌鲁木齐市\",\"city_code\":\"92\",\"has_children\":\"0\"},{\"name\":\"伊犁哈萨克自治州\",\"city_code\":\"90\",\"has_children\":\"0\"}],\"errno\":\"0\"}";
		String xizang = "{\"city\":[{\"name\":\"阿里地区\",\"city_code\":\"103\",\"has_children\":\"0\"},{\"name\":\"昌都地区\",\"city_code\":\"99\",\"has_children\":\"0\"},{\"name\":\"拉萨市\",\"city_code\":\"100\",\"has_children\":\"0\"},{\"name\":\"林芝地区\",\"city_code\":\"98\",\"has_children\":\"0\"},{\"name\":\"那曲地区\",\"city_code\":\"101\",\"has_children\":\"0\"},{\"name\":\"日喀则地区\",\"city_code\":\"102\",\"has_children\":\"0\"},{\"name\":\"山南地区\",\"city_code\":\"97\",\"has_children\":\"0\"}],\"errno\":\"0\"}";
		String yunnan = "{\"city\":[{\"name\":\"普洱市\",\"city_code\":\"108\",\"has_children\":\"0\"},{\"name\":\"文山壮族苗族自治州\",\"city_code\":\"177\",\"has_children\":\"0\"},{\"name\":\"大理白族自治州\",\"city_code\":\"111\",\"has_children\":\"0\"},{\"name\":\"楚雄彝族自治州\",\"city_code\":\"105\",\"has_children\":\"0\"},{\"name\":\"保山市\",\"city_code\":\"112\",\"has_children\":\"0\"},{\"name\":\"德宏傣族景颇族自治州\",\"city_code\":\"116\",\"has_children\":\"0\"},{\"name\":\"迪庆藏族自治州\",\"city_code\":\"115\",\"has_children\":\"0\"},{\"name\":\"红河哈尼族彝族自治州\",\"city_code\":\"107\",\"has_children\":\"0\"},{\"name\":\"昆明市\",\"city_code\":\"104\",\"has_children\":\"0\"},{\"name\":\"丽江市\",\"city_code\":\"114\",\"has_children\":\"0\"},{\"name\":\"临沧市\",\"city_code\":\"110\",\"has_children\":\"0\"},{\"name\":\"怒江傈僳族自治州\",\"city_code\":\"113\",\"has_children\":\"0\"},{\"name\":\"曲靖市\",\"city_code\":\"249\",\"has_children\":\"0\"},{\"name\":\"西双版纳傣族自治州\",\"city_code\":\"109\",\"has_children\":\"0\"},{\"name\":\"玉溪市\",\"city_code\":\"106\",\"has_children\":\"0\"},{\"name\":\"昭通市\",\"city_code\":\"336\",\"has_children\":\"0\"}],\"errno\":\"0\"}";
		String zhejiang = "{\"city\":[{\"name\":\"杭州市\",\"city_code\":\"179\",\"has_children\":\"0\"},{\"name\":\"湖州市\",\"city_code\":\"294\",\"has_children\":\"0\"},{\"name\":\"嘉兴市\",\"city_code\":\"334\",\"has_children\":\"0\"},{\"name\":\"金华市\",\"city_code\":\"333\",\"has_children\":\"0\"},{\"name\":\"丽水市\",\"city_code\":\"292\",\"has_children\":\"0\"},{\"name\":\"宁波市\",\"city_code\":\"180\",\"has_children\":\"0\"},{\"name\":\"衢州市\",\"city_code\":\"243\",\"has_children\":\"0\"},{\"name\":\"绍兴市\",\"city_code\":\"293\",\"has_children\":\"0\"},{\"name\":\"温州市\",\"city_code\":\"178\",\"has_children\":\"0\"},{\"name\":\"台州市\",\"city_code\":\"244\",\"has_children\":\"0\"},{\"name\":\"舟山市\",\"city_code\":\"245\",\"has_children\":\"0\"}],\"errno\":\"0\"}";
		String liaoning = "{\"city\":[{\"name\":\"鞍山市\",\"city_code\":\"320\",\"has_children\":\"0\"},{\"name\":\"本溪市\",\"city_code\":\"227\",\"has_children\":\"0\"},{\"name\":\"朝阳市\",\"city_code\":\"280\",\"has_children\":\"0\"},{\"name\":\"大连市\",\"city_code\":\"167\",\"has_children\":\"0\"},{\"name\":\"丹东市\",\"city_code\":\"282\",\"has_children\":\"0\"},{\"name\":\"抚顺市\",\"city_code\":\"184\",\"has_children\":\"0\"},{\"name\":\"阜新市\",\"city_code\":\"59\",\"has_children\":\"0\"},{\"name\":\"葫芦岛市\",\"city_code\":\"319\",\"has_children\":\"0\"},{\"name\":\"锦州市\",\"city_code\":\"166\",\"has_children\":\"0\"},{\"name\":\"辽阳市\",\"city_code\":\"351\",\"has_children\":\"0\"},{\"name\":\"盘锦市\",\"city_code\":\"228\",\"has_children\":\"0\"},{\"name\":\"沈阳市\",\"city_code\":\"58\",\"has_children\":\"0\"},{\"name\":\"铁岭市\",\"city_code\":\"60\",\"has_children\":\"0\"},{\"name\":\"营口市\",\"city_code\":\"281\",\"has_children\":\"0\"}],\"errno\":\"0\"}";
		// Keys are province codes held as strings. They must match mProvince.getCode() exactly, or
		// the lookup in getCitiesInThisProvince returns null.
		mCities.put("23", anhui);
		mCities.put("16", fujian);
		mCities.put("6", gansu);
		mCities.put("7", guangdong);
		mCities.put("17", guangxi);
		mCities.put("24", guizhou);
		mCities.put("21", hainan);
		mCities.put("25", hebei);
		mCities.put("2", heilongjiang);
		mCities.put("30", henan);
		mCities.put("15", hubei);
		mCities.put("26", hunan);
		mCities.put("18", jiangshu);
		mCities.put("31", jiangxi);
		mCities.put("9", jilin);
		mCities.put("19", liaoning);
		mCities.put("22", neimeng);
		mCities.put("20", ningxia);
		mCities.put("11", qinghai);
		mCities.put("8", shandong);
		mCities.put("27", shanxi);
		// The key "10" maps to the list held in shanxi1, while "27" above maps to the list held in
		// shanxi. Which list appears depends only on the key, not on the variable name.
		mCities.put("10", shanxi1);
		mCities.put("32", sichuan);
		mCities.put("12", xinjiang);
		mCities.put("13", xizang);
		mCities.put("28", yunnan);
		mCities.put("29", zhejiang);
	}

	/**
	 * Builds one divider that spans the full width, with height taken from its drawable. A new
	 * ImageView is needed each time, because a view can have only one parent.
	 */
	private ImageView getDivider() {
		// The activity serves as the Context, so the divider shares this screen's theme and
		// resources.
		ImageView divider = new ImageView(SelectCityFromProvinceActivity.this);
		// FILL_PARENT gives the full width of the LinearLayout and WRAP_CONTENT gives the
		// drawable's own height.
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		divider.setLayoutParams(param);
		divider.setImageResource(R.drawable.dotted_line_blod_height3);
		return divider;
	}

   /**
    * A refresh runs the whole load again through connect(): the table is rebuilt, the JSON is
    * parsed again and the rows are appended to the content layout.
    */
   @Override
   public void refreshView() {
   	// The same entry point as onCreate is used, so a refresh follows the same success and fallback
   	// paths as the first load.
   	connect();
   }

}
