/*
 * Collects how long each page was shown, while the network is up, and uploads the times in
 * batches. add buffers items in memory and writes them to the local table through
 * SessionPageTimeController once the buffer exceeds minCount. post reads all stored rows oldest
 * first, adds the shared statistics object, and sends them asynchronously as the "page" POST
 * parameter. The table is emptied after a valid reply, or without sending when it holds more than
 * 80 rows.
 */
package com.baidu.shenbian.dbcontroller;

import android.content.Context;
import android.database.Cursor;

import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.BaseStatisticsHelper;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.activity.App;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.util.MyLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionPageTime {
	private static final String sTag = "SessionPageTime";
	private Context mContext;
	private SessionPageTimeController mSessionPageTimeController;
	private ArrayList<Item> mSessionPageTimeList = new ArrayList<Item>();
	
	/**
	 * With 10, the eleventh add makes the size 11, and all 11 items are flushed together.
	 */
	private int minCount = 10;
	
	public  static long LAST_CLOSE_TIME = 0;
	
	class Item {
		public String pageName;
		public Long pageDuration;
		public Long time;
		
		public Item(String pageName,Long pageDuration,Long time){
			this.pageName = pageName;
			this.pageDuration = pageDuration;
			this.time = time;
		}
	}
	
	public SessionPageTime(Context context) {
		mContext = context;
	}
	
	/**
	 * Nothing is recorded while offline.
	 */
	public void add(String pageName,Long pageDuration){
		//  判断是否有网络，如果在无网络的状态下，不记录时间
		if(!App.getApp().isNetWorkAvailable())
			return;
		synchronized (mSessionPageTimeList) {
			mSessionPageTimeList.add(new Item(pageName, pageDuration, System.currentTimeMillis()));
			
			// The nested lock in submit is the same reentrant monitor, so the flush runs on this
			// thread without waiting.
			if (mSessionPageTimeList.size() > minCount)
				submit();
		}
	}
	
	public void post() {
		//  判断是否有网络，如果在无网络的状态下，不发送数据库中的数字给服务器
		if(!App.getApp().isNetWorkAvailable())
			return;
		mSessionPageTimeController = new SessionPageTimeController(mContext);
		Cursor cursor = mSessionPageTimeController.getAllSessionItemsForLastClose();
		// A null cursor logs and stops. More than 80 rows wipes the table and sends nothing.
		if(cursor==null){
			MyLog.e(sTag, "cursor is null");
			return;
		}else if(cursor.getCount()>80){
			//  数据过多时直接清空数据表
			clearDB();
			return;
		}
		// The body holds "info" with the statistics object and, when rows exist, "actions" with
		// one {p_name, p_duration} object per row in timestamp order.
		JSONObject jso = new JSONObject();
		try {
			jso.put("info", BaseStatisticsHelper.getBaseStatisticsHelper().getStaticsticsJSONObject());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JSONArray sessions = new JSONArray();
		JSONObject json_session;
		while (cursor.moveToNext()) {
			json_session = new JSONObject();
			try {
				json_session.put("p_name", cursor.getString(cursor.getColumnIndex("page_name")));
				json_session.put("p_duration", cursor.getLong(cursor.getColumnIndex("page_duration")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sessions.put(json_session);
		}
		cursor.close();
		// Closed before the request, so clearDB in the callback opens the database anew.
		mSessionPageTimeController.closeDB();
		// An empty table leads to no request.
		if(sessions.length()==0){
			MyLog.e(sTag, "sessions is not has close");
		}else{
			try {
				jso.put("actions", sessions);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			MyLog.e(sTag, jso.toString());
			BaseAction action = ActionFactory.getAction("page_time");
			
			String paramStr = jso.toString();
			action.addPostParams("page", paramStr);
			action.setActionHttpPost();

			// 异步访问服务器
			action.addModelCallBack(new ModelCallBack() {
				@Override
				public void setModel(BaseModel model,
						ModelCallBackStatus status, RequestAdapter adapter) {
					
					// A valid reply deletes every stored row, including rows flushed after the
					// read. Otherwise they stay for the next post.
					if (model.isRightModel()) {
						clearDB();
					}
				}
			});
			ActionController.asyncConnect(action);
		}
	}
	
	/**
	 * Removes every stored page-time row.
	 */
	public void clearDB(){
		mSessionPageTimeController = new SessionPageTimeController(mContext);
		mSessionPageTimeController.removeOldSessionLog();
		mSessionPageTimeController.closeDB();
		mSessionPageTimeController = null;
	}

	/**
	 * Writes each buffered item and then empties the buffer. Items with an empty name or a null
	 * duration are dropped by the controller but still cleared.
	 */
	public void submit() {
		synchronized (mSessionPageTimeList) {
			Thread thread = Thread.currentThread();
			MyLog.ii(sTag, thread.toString());
			SessionPageTimeController controller = new SessionPageTimeController(mContext);
			for (Item tmp : mSessionPageTimeList) {
				controller.insertSession(tmp.pageName, tmp.pageDuration, tmp.time);
			}
			controller.closeDB();
			mSessionPageTimeList.clear();
		}
	}
	
}
