/*
 * Records session action ids in a local database and uploads them. add() queues an id with its
 * time, and submit() writes the queue through SessionActionController. post() reads the items for
 * the last close time, wraps them with device fields into JSON and sends it as a "stat" POST. When
 * the reply has errno 0, clearDB() deletes those rows. post() and clearDB() share LAST_CLOSE_TIME.
 */
package com.baidu.shenbian.session;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.control.ModelCallBack;
import com.baidu.shenbian.control.NbAction;
import com.baidu.shenbian.control.NbActionController;
import com.baidu.shenbian.control.NbActionFactory;
import com.baidu.shenbian.model.NbModel;
import com.baidu.shenbian.util.Config;
import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.SessionActionController;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionAction implements ISessionAction {
	private static final String sTag = "SessionAction";
	private SessionActionController mSessionActionController;
	private Context mContext;
	/**
	 * Pending actions, and also the lock for add() and submit(). submit() empties the list after
	 * writing.
	 */
	private ArrayList<Item> mSessionActionList = new ArrayList<Item>();
	
	public SessionAction(Context ctx) {
		mContext = ctx;
	}

	@Override
	public void add(String id) {
		// submit() takes the same monitor again, which Java allows, so each id reaches the
		// database before add() returns.
		synchronized (mSessionActionList) {
			mSessionActionList.add(new Item(id, System.currentTimeMillis()));
			submit();
		}
	}

	/**
	 * Set by post() and read later by clearDB() in the reply callback. Because it is static, every
	 * instance shares it, and the delete uses whatever value the latest post() left.
	 */
	public static long LAST_CLOSE_TIME = 0L;
	
	@Override
	public void post() {
		mSessionActionController = new SessionActionController(mContext);
		LAST_CLOSE_TIME = mSessionActionController.getLastCloseFlagTime();
		Cursor c = mSessionActionController
				.getAllSessionItemsForLastClose(LAST_CLOSE_TIME);
		if (null != c) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("xda_v", "2.1.3");
				// Screen size as width X height, e.g. 480X800.
				StringBuffer sbScreen = new StringBuffer();
				sbScreen.append(Config.SCREEN_WIDTH);
				sbScreen.append("X");
				sbScreen.append(Config.SCREEN_HEIGHT);
				jsonObject.put("xda_s", sbScreen.toString());
				try {
					// Model and OS release are encoded here and again when the whole JSON is
					// encoded below, so they arrive encoded twice.
					jsonObject.put("xda_m", URLEncoder.encode(Build.MODEL,
							"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				try {
					jsonObject.put("xda_ov", URLEncoder.encode(
							Build.VERSION.RELEASE, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				jsonObject.put("xda_c", Config.XDA_CHANNEL);
				jsonObject.put("xda_d", Config.IMEI);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			JSONArray jsonArray = new JSONArray();
			// Each row becomes {act_time, c_act}, taken from its timestamp and session columns.
			while (c.moveToNext()) {
				JSONObject jsonObjectItem = new JSONObject();
				try {
					jsonObjectItem.put("act_time", c.getLong(c
							.getColumnIndex("timestamp")));
					jsonObjectItem
							.put("c_act", c.getString(c
									.getColumnIndex("session")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				jsonArray.put(jsonObjectItem);
			}
			c.close();
			mSessionActionController.closeDB();
			// With no rows nothing is sent and the database is left as it is.
			if (jsonArray.length()==0) {
				MyLog.e(sTag, "actions is not has close");
				return;
			}
			try {
				jsonObject.put("actions", jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			MyLog.e(sTag, jsonObject.toString());
			NbAction action = NbActionFactory.getAction("stat");
			String jsonString = jsonObject.toString();
			// The JSON text is URL-encoded because it travels as the "log" parameter.
			try {
				jsonString = URLEncoder.encode(jsonString, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			action.addUrlParams("log", jsonString);
			action.setActionHttpType("post");
			action.addTaskListener(new ModelCallBack() {

				@Override
				public void setModel(NbModel subModel, ModelCallBackStatus status) {
					// Rows are deleted only after the server answers with errno 0. On any other
					// answer they stay in the database.
					if (subModel.isRightModel()) {
						clearDB();
					}
				}
			});
			NbActionController.asyncConnect(action);
		} else {
			MyLog.e(sTag, "cursor is null");
		}
	}

	/**
	 * Opens its own controller, removes the session log for LAST_CLOSE_TIME, then closes it and
	 * clears the field.
	 */
	public void clearDB() {
		mSessionActionController = new SessionActionController(mContext);
		mSessionActionController.removeOldSessionLog(LAST_CLOSE_TIME);
		mSessionActionController.closeDB();
		mSessionActionController = null;
	}

	@Override
	public void submit() {
		synchronized (mSessionActionList) {
			for (Item item : mSessionActionList) {
				// Each queued item gets its own controller, opened and closed, so the field ends
				// up holding only the last one.
				mSessionActionController = new SessionActionController(mContext);
				mSessionActionController.insertSession(item.session, item.time);
				mSessionActionController.closeDB();
			}
			mSessionActionList.clear();
		}
	}

	/**
	 * One queued action: the id given to add() and the millisecond time it was added.
	 */
	class Item {
		public String session;
		public Long time;

		public Item(String session, Long time) {
			this.session = session;
			this.time = time;
		}
	}
}
