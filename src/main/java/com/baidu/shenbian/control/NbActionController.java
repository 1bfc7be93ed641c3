/*
 * Sends NbAction requests, async or sync, through the task scheduler held by App.NET_CONTEXT, and
 * can cancel them. For the service names listed in isCache, it first looks up a stored result by
 * the request URL. When one exists, it hands that result to every listener as a CacheHttpResponse
 * instead of connecting. syncConnect adds device statistics params before reading the URL and
 * asyncConnect does not, so the same action can produce different URLs and cache keys on the two
 * paths.
 */
package com.baidu.shenbian.control;

import android.os.Build;

import com.baidu.net.ITaskListener;
import com.baidu.shenbian.actioncontroller.CacheHttpResponse;
import com.baidu.shenbian.activity.App;
import com.baidu.shenbian.dbcontroller.ActionHistoryController;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.util.Config;
import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class NbActionController {

	private static final String TAG = "NbActionController";

	public static void asyncConnect(NbAction action) {

		String url = action.getUrl();
		String pageInfo = action.getActionPageInfo();

		MyLog.e(TAG + ">>AsyncConnect>>" + pageInfo, url);

		// A non-empty stored result skips the network entirely; an empty or missing one falls
		// through to the scheduler.
		if (isCache(action)) {
			ActionHistoryController ach = new ActionHistoryController(App
					.getContext());
			String resultInfo = ach.getResultInfo(url);
			if (Util.isEmpty(resultInfo) == false) {
				MyLog.e(TAG + ">>AsyncConnect>>>cache: ", resultInfo);
				List<ITaskListener> al = action.getTaskListener();
				for (ITaskListener iTaskListener : al) {
					CacheHttpResponse httpResponse = new CacheHttpResponse();
					httpResponse.setmResultInfo(resultInfo);
					// Every listener must be a ModelCallBack, since any other ITaskListener makes
					// this cast throw ClassCastException.
					ModelCallBack modelCallBack = (ModelCallBack) iTaskListener;
					modelCallBack.onFinish(action, httpResponse);
				}
				return;
			}
		}

		App.NET_CONTEXT.getTaskScheduler().asyncConnect(action);

	}

	/**
	 * Adds the bduss url param when pageInfo equals any listed service name; addUrlParams drops it
	 * if getBduss returns null.
	 */
	private static void addBduss(NbAction action, String pageInfo) {
		String bduss[] = { NbAction.ADD_SHOP, NbAction.SENDCOUPON,
				NbAction.GET_USER_ID, NbAction.GET_USER_ID,
				NbAction.COLLECTSHOP, NbAction.COMMODITY_INFO_PAGE,
				NbAction.VOTE_PAGE, NbAction.SEND_PIC_COMMENT,
				NbAction.DELETE_PIC_CMT, NbAction.GET_MORE_PIC_COMMENTS,
				NbAction.SHOP_INFO_PAGE, NbAction.ACTIVE_PAGE,
				NbAction.PERSONAL_CENTRE_PAGE, NbAction.DEL_MY_PIC,
				NbAction.GET_EFFECTIVE_USERNAME, NbAction.ADD_ATTENTION,
				NbAction.DEL_ATTENTION, NbAction.GET_ATTENTION,
				NbAction.GET_FANS, NbAction.USE_BADGE,
				NbAction.BADGE_DETAIL_PAGE, NbAction.GET_ACTIVITY_STATUS,
				NbAction.SUBMIT_ACTIVITY, NbAction.PERSONAL_STATUS,
				NbAction.SUBMIT_ACTIVITY, NbAction.MAIL_DETAIL,
				NbAction.MAIL_DELETE, NbAction.COLLECTSHOP, NbAction.GET_MSG,
				NbAction.NEW_SYSTEM_MESSAGE, NbAction.SYSTEM_MESSAGE_LIST,
				NbAction.DELETE_MSG, NbAction.ADDPHOTO,
				NbAction.GET_USER_INFORMATION, NbAction.SET_SNS_PAGE,

		};
		MyLog.e(TAG + ">> before_addBduss", "pageInfo:  " + pageInfo);
		for (int i = 0; i < bduss.length; i++) {
			if (bduss[i].equals(pageInfo)) {
				action.addUrlParams("bduss", PassportHelper.getPassportHelper()
						.getBduss());
				MyLog.e(TAG + ">> addBduss",
						"   action:  " + action);
			}
		}
	}

	public static void syncConnect(NbAction action) {
		// Runs before getUrl so the stats params are part of both the request and the cache lookup
		// key.
		addTONG_JI_CAN_SHU(action);
		String url = action.getUrl();
		String pageInfo = action.getActionPageInfo();

		MyLog.e(TAG + ">>SyncConnect>>" + pageInfo, url);

		if (isCache(action)) {
			ActionHistoryController ach = new ActionHistoryController(App
					.getContext());
			String resultInfo = ach.getResultInfo(url);
			if (Util.isEmpty(resultInfo) == false) {
				List<ITaskListener> al = action.getTaskListener();
				for (ITaskListener iTaskListener : al) {
					CacheHttpResponse httpResponse = new CacheHttpResponse();
					httpResponse.setmResultInfo(resultInfo);
					ModelCallBack modelCallBack = (ModelCallBack) iTaskListener;
					modelCallBack.onFinish(action, httpResponse);
				}
				return;
			}
		}
		App.NET_CONTEXT.getTaskScheduler().syncConnect(action);
	}

	public static void cancel(NbAction action) {
		// A null action is ignored.
		if (action != null) {
			MyLog.e("NbActionController", "cancel action : " + action);
			App.NET_CONTEXT.getTaskScheduler().cancel(action);
		}
	}

	/**
	 * 是否需要缓存
	 */
	public static boolean isCache(NbAction action) {
		// Six service names are served from cache; the check calls equals on actionPageInfo, so it
		// must not be null.
		return action.getActionPageInfo().equals(NbAction.RECOMMENDATION_PAGE)
				|| action.getActionPageInfo().equals(
						NbAction.MORE_COMMENT_DETAIL_LIST)
				|| action.getActionPageInfo().equals(
						NbAction.COMMENT_DETAIL_PAGE)
				|| action.getActionPageInfo().equals(
						NbAction.SEARCH_INDEX_PAGE)
				|| action.getActionPageInfo().equals(NbAction.GONGGAO)
				|| action.getActionPageInfo().equals(NbAction.VERSON_CHECK);
	}

	public static void addTONG_JI_CAN_SHU(NbAction action) {
		// 只是统计get就行了
	
		if (action.getActionHttpType().equals("get")) {
				StringBuffer sbScreen = new StringBuffer();
				// Screen size is written as width X height, for example 480 and 800 give
				// "480X800".
				sbScreen.append(Config.SCREEN_WIDTH);
				sbScreen.append("X");
				sbScreen.append(Config.SCREEN_HEIGHT);
				action.addUrlParams("xda_s", sbScreen.toString());

				try {
					action.addUrlParams("xda_ov", URLEncoder.encode(
							Build.VERSION.RELEASE, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// If Config.IMEI is null, addUrlParams drops this param.
				action.addUrlParams("xda_did", Config.IMEI);

				action.addUrlParams("xda_ver", "2.1.3");

				action.addUrlParams("xda_c", Config.XDA_CHANNEL);
				try {
					action.addUrlParams("xda_m",
							URLEncoder.encode(Build.MODEL, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

		}
	}
}
