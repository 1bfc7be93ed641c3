/*
 * Prepares BaseAction requests and routes each to a cached result, the network task scheduler or
 * an offline error. asyncConnect first wraps the action with statistics parameters, bduss for
 * listed pages, terminal type and signature, then answers from FileCacheHelper when a cacheable
 * action has a cached result, and otherwise schedules it or calls onNetError. Every task listener
 * is cast to ModelCallBack, so each listener on an action passed here must be one.
 */
package com.baidu.shenbian.actioncontroller;

import com.baidu.net.ITaskListener;
import com.baidu.shenbian.actioncontroller.action.ActionMapList;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.activity.App;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.util.FileCacheHelper;
import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.ShenBIanSig;
import com.baidu.shenbian.util.Util;

import java.util.List;

public class ActionController {

	private static final String TAG = "ActionController";

	public static BaseAction wrapperAction(BaseAction action) {
		// add base statistics params
		action = BaseStatisticsHelper.getBaseStatisticsHelper().wrapperAction(
				action);

		String pageInfo = action.getActionPageInfo();

		// add bduss
		addBduss(action, pageInfo);

		// Passport actions skip this. Old sysTerminalType and sysSign values are removed first so
		// wrapping an action twice does not stack them, and the signature is computed after
		// sysTerminalType is set.
		if (!action.isPassportAction()) {
			action.removeUrlParams("sysTerminalType");
			action.removeUrlParams("sysSign");

			action.addGetParams("sysTerminalType", "android");
			action.addGetParams("sysSign",
					ShenBIanSig.getSig(action.getSigParams()));
		}

		return action;
	}

	/**
	 * 对外接口，执行网络操作
	 * 
	 * @param action
	 */
	public static void asyncConnect(BaseAction action) {

		action = ActionController.wrapperAction(action);
		String clearUrl = action.getClearUrl();
		String url = action.getUrl();
		MyLog.e(TAG, "url=" + url);

		// 这里判断如果有该URL的缓存数据，就直接调用成功回调
		if (action.isCache()) {
			String resultInfo = FileCacheHelper.getFileCacheHelper().getCache(
					clearUrl, action.getCacheMinnute());
			// A non-empty cached result for clearUrl answers every listener through onFinish and
			// returns before any network check or request start time.
			if (!Util.isEmpty(resultInfo)) {
				customAddListener(action, resultInfo);
				return;
			}
		}

		if (App.getApp().isNetWorkAvailable()) {
			action.setStartRequestTime();
			App.NET_CONTEXT.getTaskScheduler().asyncConnect(action);
		} else {
			// Offline with no cache hit: each listener gets onNetError and nothing is scheduled.
			List<ITaskListener> modelCallBacks = action.getTaskListener();
			for (ITaskListener iTaskListener : modelCallBacks) {
				ModelCallBack mc = (ModelCallBack) iTaskListener;
				mc.onNetError(action);
			}
		}
	}

	/**
	 * 用缓存结果直接回调该action的所有监听器
	 * 
	 * @param action
	 * @param resultInfo
	 */
	private static void customAddListener(BaseAction action, String resultInfo) {
		List<ITaskListener> al = action.getTaskListener();
		for (ITaskListener iTaskListener : al) {
			// Each listener gets its own CacheHttpResponse holding the same cached text.
			CacheHttpResponse httpResponse = new CacheHttpResponse();
			httpResponse.setmResultInfo(resultInfo);
			ModelCallBack modelCallBack = (ModelCallBack) iTaskListener;
			modelCallBack.onFinish(action, httpResponse);
		}

	}

	/**
	 * 添加是否添加bduss字段
	 * 
	 * @param action
	 * @param pageInfo
	 */
	public static void addBduss(BaseAction action, String pageInfo) {
		String[] bduss = { "attention_change", "batch_attent",
				"find_feed", "search_result_page",
				BaseAction.BEEN_TO_PAGE, "mail_list",
				"sendCode", BaseAction.ADD_SHOP,
				"sendCoupon", BaseAction.GET_USER_ID,
				"getcollectshop", "CommodityInfo",
				BaseAction.VOTE_PAGE, BaseAction.SEND_PIC_COMMENT,
				BaseAction.DELETE_PIC_CMT, BaseAction.GET_MORE_PIC_COMMENTS,
				"ShopInfo", BaseAction.ACTIVE_PAGE,
				"PersonalCentre", BaseAction.DEL_MY_PIC,
				"effective_username", "addAttention",
				"delAttention", "getAttention",
				"getfans", "use_badge",
				BaseAction.BADGE_DETAIL_PAGE, "getActivityStatus",
				"submitActivity", "personal_status",
				"submitActivity", "mail_detail",
				"mail_delete", "getcollectshop",
				BaseAction.DELETE_MSG, "addPhoto",
				"get_user_information", "modify_infomation",
				"add_shop_comment", "more_comment_detail_list",
				"master_recommond", "task_detial_button",
				BaseAction.SET_SNS_PAGE, ActionMapList.OPEN_API_TAG[0] };
		// The loop does not stop at a match; a name listed twice, such as submitActivity, only
		// sets the same bduss again. Unlisted pages get no bduss here.
		for (int i = 0; i < bduss.length; i++) {
			if (bduss[i].equals(pageInfo)) {
				action.setBduss(PassportHelper.getBduss());
			}
		}
	}

	public static void cancel(BaseAction action) {

		// A null action is ignored; otherwise cancellation is left to the task scheduler.
		if (action != null) {
			MyLog.e(TAG, "cancel action : " + action);
			App.NET_CONTEXT.getTaskScheduler().cancel(action);
		}

	}

}
