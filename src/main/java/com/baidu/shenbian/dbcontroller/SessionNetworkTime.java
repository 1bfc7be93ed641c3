/*
 * Collects per-request network timings (URL, duration, connection type) while the network is up
 * and uploads them in batches. add buffers items in memory and writes them to the local table
 * through SessionNetworkTimeController only once the buffer exceeds minCount. Until then up to 10
 * items sit unsaved and are not part of what post reads. post reads all stored rows oldest first,
 * adds the shared statistics object and sends them asynchronously as a POST parameter. The table
 * is emptied after a valid reply, or without sending when it holds more than 80 rows.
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

public class SessionNetworkTime {
	private static final String sTag = "SessionNetworkTime";
	
	private Context mContext;
	private SessionNetworkTimeController mSessionNetworkTimeController;
	private ArrayList<Item> mSessionNetworkTimeList = new ArrayList<Item>();
	
	/**
	 * Flush threshold: with 10, the eleventh add makes the size 11, which is greater than 10, so
	 * all 11 items are written at once.
	 */
	private int minCount = 10;
	
	public  static long LAST_CLOSE_TIME = 0;
	
	class Item {
		public Long requestDuration;
		public String requestUrl;
		public String connectType;
		public Long time;
		
		public Item(String requestUrl,Long requestDuration,String connectType,Long time){
			this.requestDuration = requestDuration;
			this.requestUrl = requestUrl;
			this.connectType = connectType;
			this.time = time;
		}
	}
	
	public SessionNetworkTime(Context context) {
		mContext = context;
	}
	
	/**
	 * Returns at once when offline, so timings measured then are never kept.
	 */
	public void add(String requestUrl,Long requestDuration,String connectType){
		//  判断是否有网络，如果在无网络的状态下，不记录时间
		if(!App.getApp().isNetWorkAvailable())
			return;
		synchronized (mSessionNetworkTimeList) {
			mSessionNetworkTimeList.add(new Item(requestUrl, requestDuration, connectType, System.currentTimeMillis()));
			
			// submit locks the same list again, which Java allows because intrinsic locks are
			// reentrant.
			if (mSessionNetworkTimeList.size() > minCount)
				submit();
		}
		
	}
	
	public void post() {
		//  判断是否有网络，如果在无网络的状态下，不发送数据库中的数字给服务器
		if(!App.getApp().isNetWorkAvailable())
			return;
		mSessionNetworkTimeController = new SessionNetworkTimeController(mContext);
		Cursor cursor = mSessionNetworkTimeController.getAllSessionItemsForLastClose();
		// A null cursor logs and stops. More than 80 rows wipes the table and stops without
		// uploading.
		if(cursor==null){
			MyLog.e(sTag, "cursor is null");
			return;
		}else if(cursor.getCount()>80){
			//  数据过多时直接清空数据表
			clearDB();
			return;
		}
		// The body holds "info" with the statistics object and, when rows exist, "actions" with
		// one {r_url, r_duration, c_type} object per row in timestamp order.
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
				json_session.put("r_url", cursor.getString(cursor.getColumnIndex("request_url")));
				json_session.put("r_duration", cursor.getLong(cursor.getColumnIndex("request_duration")));
				json_session.put("c_type", cursor.getString(cursor.getColumnIndex("connection_type")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sessions.put(json_session);
		}
		cursor.close();
		// Closed before sending, so the success callback reopens the database through clearDB.
		mSessionNetworkTimeController.closeDB();
		// With no stored rows nothing is sent.
		if(sessions.length()==0){
			MyLog.e(sTag, "sessions is not has close");
		}else{
			try {
				jso.put("actions", sessions);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			MyLog.e(sTag, jso.toString());
			BaseAction action = ActionFactory.getAction("network_time");
			
			String paramStr = jso.toString();
			action.addPostParams("network", paramStr);
			action.setActionHttpPost();

			// 异步访问服务器
			action.addModelCallBack(new ModelCallBack() {
				@Override
				public void setModel(BaseModel model,
						ModelCallBackStatus status, RequestAdapter adapter) {
					
					// A valid reply deletes every row, including rows flushed after this post read
					// the table. Any other reply keeps them for the next post.
					if (model.isRightModel()) {
						clearDB();
					}
				}
			});
			ActionController.asyncConnect(action);
		}
	}
	
	/**
	 * Removes every stored timing row.
	 */
	public void clearDB(){
		mSessionNetworkTimeController = new SessionNetworkTimeController(mContext);
		mSessionNetworkTimeController.removeOldSessionLog();
		mSessionNetworkTimeController.closeDB();
		mSessionNetworkTimeController = null;
	}

	/**
	 * Writes every buffered item, then clears the buffer. Items the controller rejects for an
	 * empty URL or type or a null duration are still removed from the buffer.
	 */
	public void submit() {
		synchronized (mSessionNetworkTimeList) {
			SessionNetworkTimeController controller = new SessionNetworkTimeController(mContext);
			for (Item tmp : mSessionNetworkTimeList) {
				controller.insertSession(tmp.requestUrl, tmp.requestDuration, tmp.connectType, tmp.time);
			}
			controller.closeDB();
			mSessionNetworkTimeList.clear();
		}
	}
	
}
