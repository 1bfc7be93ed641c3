/*
 * Checks that replies to requests are parsed into the model type their page calls for, with each
 * field read from its key, and how lists, missing fields and error numbers come out. Every case
 * goes through reply(), which looks up the action for a page name and passes the JSON and that
 * action to JsonParser, then casts the result and reads its getters or fields. OK supplies the
 * success fields that most replies begin with; the error cases leave it out to see an error number
 * kept and the payload left unread.
 */
package com.baidu.shenbian.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

import com.baidu.shenbian.AppTestCase;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.JsonParser;
import com.baidu.shenbian.actioncontroller.action.ActionMapList;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.model.AlbumsModel;
import com.baidu.shenbian.model.BaseBadgeModel;
import com.baidu.shenbian.model.BaseCategoryModel;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.CityListModel;
import com.baidu.shenbian.model.CityModel;
import com.baidu.shenbian.model.EffectiveUserNameModel;
import com.baidu.shenbian.model.FansOrAttentionListModel;
import com.baidu.shenbian.model.GetFloatStatusModel;
import com.baidu.shenbian.model.LocationModel;
import com.baidu.shenbian.model.MyPicsModel;
import com.baidu.shenbian.model.TakePhotoSCMList;
import com.baidu.shenbian.model.VoteModel;
import com.baidu.shenbian.model.bundle.UserBundleModel;
import com.baidu.shenbian.model.model.AllAreaModel;
import com.baidu.shenbian.model.model.AllCategoryModel;
import com.baidu.shenbian.model.model.AreaModel;
import com.baidu.shenbian.model.model.CategoryModel;
import com.baidu.shenbian.model.model.IdAndNameModel;
import com.baidu.shenbian.model.model.UserModel;

/**
 * The models of badges, locations, user names, cities, pictures, commodities, albums, votes, areas,
 * categories and users, each parsed from a reply with its keys as the program parses it.
 */
public class ModelsTest extends AppTestCase {

	/**
	 * Spliced in right after the opening brace, so each reply adds its own fields after a comma;
	 * errno "0" marks the reply as a success.
	 */
	private static final String OK = "\"errno\":\"0\",\"errmsg\":\"\"";

	/** The reply to the request of a page, through JsonParser and ModelFactory. */
	private static BaseModel reply(String page, String json) {
		// The page name picks the action and the parser is given that action, so the model class
		// that comes back depends on the page; the casts in the tests rely on this.
		BaseAction action = ActionFactory.getAction(page);
		// Replies are written with single quotes to spare escaping, and every one is turned into a
		// double quote here, so no value in a test reply may hold an apostrophe.
		return JsonParser.parse(json.replace('\'', '"'), action);
	}

	@Test
	public void badgeLocationAndUserName() {
		// Numbers arrive as strings: use "2" must come back as the int 2, and a promo value makes
		// hasPromo true.
		BaseBadgeModel badge = (BaseBadgeModel) reply(BaseAction.BADGE_DETAIL_PAGE, "{" + OK
				+ ",'id':'b1','name':'美食家','pic':'http://h/b1.png','detail':'点评10家餐厅','promo':'九折','use':'2'}");
		assertEquals("美食家", badge.getName());
		assertTrue(badge.hasPromo());
		assertEquals(2, badge.getUse());
		// A badge with neither promo nor use still parses, reporting no promo and a use of 0.
		BaseBadgeModel plain = (BaseBadgeModel) reply(BaseAction.BADGE_DETAIL_PAGE, "{" + OK + ",'id':'b2','name':'新人'}");
		assertFalse(plain.hasPromo());
		assertEquals(0, plain.getUse());

		LocationModel here = (LocationModel) reply("mapapi", "{" + OK + ",'x':'116.404','y':'39.915','city':'北京市',"
				+ "'city_code':'131','address':'北京市东城区王府井','province':'北京市','province_id':'131',"
				+ "'district':'东城区','area_id':'131001'}");
		assertEquals("131", here.getCityCode());
		assertEquals("北京市东城区王府井", here.getAddress());
		assertEquals("131001", here.getAreaId());

		assertEquals("xiaoming_1", ((EffectiveUserNameModel) reply("effective_username", "{" + OK + ",'name':'xiaoming_1'}")).getName());
		assertTrue(reply("get_float_status", "{" + OK + "}") instanceof GetFloatStatusModel);
	}

	@Test
	public void cityLists() {
		// A reply holding a province array is typed PROVINCE; hotCity entries also become
		// CityModels, and has_children "1" reads as hasChild true, "0" as false.
		CityListModel provinces = (CityListModel) reply("CityChange", "{" + OK
				+ ",'hotCity':[{'name':'北京市','city_code':'131'}],"
				+ "'province':[{'name':'北京市','city_code':'131','has_children':'0'},{'name':'广东省','city_code':'7','has_children':'1'}]}");
		assertEquals(CityListModel.PROVINCE, provinces.getType());
		CityModel hot = provinces.getHotCityList().get(0);
		assertEquals("131", hot.getCode());
		assertFalse(hot.hasChild());
		assertEquals("广东省", provinces.getCityList().get(1).getName());
		assertTrue(provinces.getCityList().get(1).hasChild());

		// With a city array instead, the same page is typed CITY.
		CityListModel cities = (CityListModel) reply("CityChange", "{" + OK
				+ ",'city':[{'name':'广州市','city_code':'257','has_children':'0'},{'name':'深圳市','city_code':'340','has_children':'0'}]}");
		assertEquals(CityListModel.CITY, cities.getType());
		assertEquals("340", cities.getCityList().get(1).getCode());
		// An empty city array gives an empty list here, unlike the picture and commodity lists
		// below.
		assertTrue(((CityListModel) reply("CityChange", "{" + OK + ",'city':[]}")).getCityList().isEmpty());
	}

	@Test
	public void pictureAndCommodityLists() {
		MyPicsModel pics = (MyPicsModel) reply(BaseAction.MY_PICS_PAGE, "{" + OK
				+ ",'hasmore':'1','pic_path':'http://h/img/','total':'12','u_name':'小明','list':["
				+ "{'p_fcrid':'p1','p_name':'烤鸭','p_time':'1700000000','s_name':'全聚德','cmt_total':'3'},"
				+ "{'p_fcrid':'p2','p_name':'炸酱面','p_time':'1700000100','s_name':'老北京','cmt_total':'0'}]}");
		assertTrue(pics.hasMore());
		assertEquals("http://h/img/", pics.getPicPath());
		assertEquals("小明", pics.getUserName());
		assertEquals(2, pics.getPicList().size());
		assertEquals("p2", pics.getPicList().get(1).getpFcrid());
		// A second page parses into the same MyPicsModel; hasmore "0" reads as false, and an empty
		// list leaves getPicList null rather than empty.
		MyPicsModel last = (MyPicsModel) reply(BaseAction.MY_GOODVOTES_PAGE, "{" + OK + ",'hasmore':'0','total':'0','list':[]}");
		assertFalse(last.hasMore());
		assertNull(last.getPicList());

		TakePhotoSCMList commodities = (TakePhotoSCMList) reply(BaseAction.TAKE_PHOTO_SELECT_COMMODITY_PAGE,
				"{" + OK + ",'results':[{'c_fcrid':'c1','c_name':'烤鸭'},{'c_fcrid':'c2','c_name':'鸭架汤'}]}");
		assertEquals("c2", commodities.getTakePhotoSCModel().get(1).getcId());
		// An empty results array likewise leaves the commodity list null.
		assertNull(((TakePhotoSCMList) reply(BaseAction.TAKE_PHOTO_SELECT_COMMODITY_PAGE, "{" + OK + ",'results':[]}"))
				.getTakePhotoSCModel());

		AlbumsModel albums = (AlbumsModel) reply(BaseAction.ALBUMS_PAGE,
				"{" + OK + ",'pic_path':'http://h/img/','albums_total':'2','albums':[{'p_fcrid':'p1'},{'p_fcrid':'p2'}]}");
		assertEquals("p2", albums.getBaseAlumsModel().get(1).getpFcrid());
		FansOrAttentionListModel fans = (FansOrAttentionListModel) reply("getfans",
				"{" + OK + ",'total':'1','hasmore':'0','list':[{'u_fcrid':'u1002','u_name':'莉莉','s_name':'全聚德'}]}");
		assertEquals("全聚德", fans.getmList().get(0).sName);

		// The voter's fields sit at the top level of the reply and are gathered into a UserModel.
		VoteModel vote = (VoteModel) reply(BaseAction.VOTE_PAGE,
				"{" + OK + ",'u_fcrid':'u1001','u_name':'小明','u_head':'http://h/u.png','u_vip':'1'}");
		assertEquals("u1001", vote.getUserModel().getId());
		assertEquals("小明", vote.getUserModel().getName());
	}

	@Test
	public void districtsAndCategories() {
		// District ids come as strings and are read as ints, 131001 here; top-level districts get
		// LEVEL_FATHER, entries of their list get LEVEL_SUB, and an empty list gives an empty
		// child list.
		AllAreaModel areas = (AllAreaModel) reply("get_all_district_page", "{" + OK
				+ ",'district':[{'id':'131001','name':'东城区','list':[{'id':'13100101','name':'王府井'},{'id':'13100102','name':'簋街'}]},"
				+ "{'id':'131002','name':'西城区','list':[]}]}");
		AreaModel east = areas.getAreaModelList().get(0);
		assertEquals(131001, east.id);
		assertEquals(IdAndNameModel.LEVEL_FATHER, east.level);
		assertEquals("簋街", east.getChildList().get(1).name);
		assertEquals(IdAndNameModel.LEVEL_SUB, east.getChildList().get(1).level);
		assertTrue(areas.getAreaModelList().get(1).getChildList().isEmpty());

		// The name AllCategoryModel is imported from model.model, so the one in model is written
		// out in full; the same parsed object is read through both, categoryList as CategoryModels
		// and sort as BaseCategoryModels.
		com.baidu.shenbian.model.AllCategoryModel classes = (com.baidu.shenbian.model.AllCategoryModel) reply(
				"get_all_class_page", "{" + OK
						+ ",'categoryList':[{'id':'20001','name':'美食','categoryList':[{'id':'2000101','name':'火锅'}]}],"
						+ "'sort':[{'id':'20001','name':'美食','list':[{'id':'2000101','name':'火锅'}]}]}");
		CategoryModel food = ((AllCategoryModel) classes).getCategoryModel().get(0);
		assertEquals("美食", food.name);
		assertEquals(2000101, food.getChildList().get(0).id);
		// Sort entries keep their id as the string "20001", while category ids come back as ints
		// such as 2000101.
		BaseCategoryModel sort = classes.getBaseCategoryModel().get(0);
		assertEquals("20001", sort.getId());
		assertEquals("火锅", sort.getChildList().get(0).getName());
	}

	@Test
	public void userBundleAndErrorReplies() {
		// Open API replies use errorNo rather than errno and nest the user under User; gradeId and
		// badgeTotal come as JSON numbers, attentionTotal as a string, and isAttention 1 reads as
		// true.
		UserBundleModel bundle = (UserBundleModel) reply(ActionMapList.OPEN_API_USER[0], "{'errorNo':'0','User':{'id':'u1001',"
				+ "'userName':'xiaoming','nickName':'小明','headUrl':'http://h/u.png','gradeId':3,'badgeTotal':5,"
				+ "'attentionTotal':'8','isAttention':1}}");
		assertTrue(bundle.isRightModel());
		UserModel user = bundle.userModel;
		assertEquals("小明", user.nickName);
		assertEquals(3, user.gradeId);
		assertEquals(5, user.badgeTotle);
		assertTrue(user.isAttention);

		// An errorNo other than 0 is kept as the error number, and no user is built.
		UserBundleModel signedOut = (UserBundleModel) reply(ActionMapList.OPEN_API_USER[0], "{'errorNo':'21003','errmsg':'请先登录'}");
		assertEquals(21003, signedOut.getErrNo());
		assertNull(signedOut.userModel);
		assertEquals(21003, reply(ActionMapList.OPEN_API_SHARE_COMMENTS[0], "{'errorNo':'21003','errmsg':'请先登录'}").getErrNo());
		// With a non-zero errno the message is kept and the list is not read, although the reply
		// carries one.
		MyPicsModel refused = (MyPicsModel) reply(BaseAction.MY_PICS_PAGE, "{'errno':'21003','errmsg':'请先登录','list':[{'p_fcrid':'p1'}]}");
		assertEquals("请先登录", refused.getErrMsg());
		assertNull(refused.getPicList());
		// The same holds for a city reply: it counts as not right, and its list stays null.
		CityListModel none = (CityListModel) reply("CityChange", "{'errno':'21002','errmsg':'x','city':[{'name':'a','city_code':'1'}]}");
		assertFalse(none.isRightModel());
		assertNull(none.getCityList());
	}
}
