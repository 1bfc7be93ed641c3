/*
 * Records login and registration error codes while the network is up and uploads them as one
 * batch. Each add buffers an item in memory and writes the buffer to the local table at once
 * through PassportErrCollectController, so the buffer holds at most one item between calls. post
 * reads every stored row oldest first and wraps the rows, with the shared statistics object, into
 * a JSON body that it sends asynchronously. The table is emptied only when the server reply is
 * valid, or at once when it holds more than 80 rows, and each step opens and closes its own
 * controller.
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

public class PassportErrCollect {
	private static final String sTag = "PassportErrCollect";
	
	private Context mContext;
	private PassportErrCollectController mPassportErrController;
	private ArrayList<Item> mPassportErrCollectList = new ArrayList<Item>();
	
	public  static long LAST_CLOSE_TIME = 0;
	
	/**
	 * One buffered error: the page kind, the error code as text, and the time it was added in
	 * milliseconds.
	 */
	class Item {
		public String pageType;
		public String errno;
		public Long time;
		
		public Item(String type,String errno,Long time){
			this.pageType = type;
			this.errno = errno;
			this.time = time;
		}
	}
	
	public PassportErrCollect(Context context) {
		mContext = context;
	}
	
	public void add(String type,String errno){
		//  判断是否有网络，如果在无网络的状态下，不记录错误信息
		if(!App.getApp().isNetWorkAvailable())
			return;
		// Flushes right after adding, under the same lock that submit takes. Java intrinsic locks
		// are reentrant, so the nested synchronized in submit does not block.
		synchronized (mPassportErrCollectList) {
			mPassportErrCollectList.add(new Item(type, errno,System.currentTimeMillis()));
			submit();
		}
		
	}
	
	/**
	 * The code is stored as text, so 257 becomes "257", and post reads it back as a long.
	 */
	public void addLoginErr(int errno) {
		add("login", errno + "");
	}
	
	public void addRegisterErr(int errno) {
		add("register", errno + "");
	}
	
	public void post() {
		//  判断是否有网络，如果在无网络的状态下，不发送数据库中的数据给服务器
		if(!App.getApp().isNetWorkAvailable())
			return;
		mPassportErrController = new PassportErrCollectController(mContext);
		Cursor cursor = mPassportErrController.getAllSessionItemsForLastClose();
		// A null cursor logs and stops. With more than 80 rows the table is wiped without sending,
		// so nothing is uploaded that round.
		if(cursor==null){
			MyLog.e(sTag, "cursor is null");
			return;
		}else if(cursor.getCount()>80){
			//  数据过多时直接清空数据表
			clearDB();
			return;
		}
		// The body holds "info" with the shared statistics object and, when rows exist, "actions"
		// with one {l_type, l_error} object per row in timestamp order.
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
				json_session.put("l_type", cursor.getString(cursor.getColumnIndex("page_type")));
				json_session.put("l_error", cursor.getLong(cursor.getColumnIndex("page_errno")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sessions.put(json_session);
		}
		cursor.close();
		// Cursor and database are closed before the request goes out, so the callback reopens the
		// database through clearDB.
		mPassportErrController.closeDB();
		// An empty table sends nothing and leaves the stored state unchanged.
		if(sessions.length()==0){
			MyLog.e(sTag, "sessions is not has close");
		}else{
			try {
				jso.put("actions", sessions);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			MyLog.e(sTag, jso.toString());
			BaseAction action = ActionFactory.getAction("passport_err_collect");
			
			String paramStr = jso.toString();
			action.addPostParams("login", paramStr);
			action.setActionHttpPost();

			// 异步访问服务器
			action.addModelCallBack(new ModelCallBack() {
				@Override
				public void setModel(BaseModel model,
						ModelCallBackStatus status, RequestAdapter adapter) {
					
					// Only a valid reply deletes rows, and it deletes all of them, including any
					// written after this post read the table. On other replies the rows stay and
					// go out again with the next post.
					if (model.isRightModel()) {
						clearDB();
					}
				}
			});
			ActionController.asyncConnect(action);
		}
	}
	
	/**
	 * Deletes every row of the error table, not only the ones just uploaded.
	 */
	public void clearDB(){
		mPassportErrController = new PassportErrCollectController(mContext);
		mPassportErrController.removeOldSessionLog();
		mPassportErrController.closeDB();
		mPassportErrController = null;
	}

	/**
	 * Writes each buffered item as a row, then empties the buffer. Items the controller rejects
	 * for an empty type or code are still cleared.
	 */
	public void submit() {
		synchronized (mPassportErrCollectList) {
			Thread thread = Thread.currentThread();
			MyLog.ii(sTag, thread.toString());
			PassportErrCollectController controller = new PassportErrCollectController(mContext);
			for (Item tmp : mPassportErrCollectList) {
				controller.insertSession(tmp.pageType, tmp.errno, tmp.time);
			}
			controller.closeDB();
			mPassportErrCollectList.clear();
		}
	}
	
}
