/*
 * Collects named user actions and uploads them as one statistics request. add appends an action
 * with the current time to an in-memory list and at once writes the list to table 3 through
 * UserBehaviorController, so the list only holds items between those two steps under the same
 * lock. post reads the stored actions up to the latest "close" row and wraps them with device and
 * location fields in a JSON object. It then URL-encodes that object and sends it through the stat
 * action, and a valid reply runs clearDB, which deletes those same rows. The tag and click methods
 * pass fixed action names to add.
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
import com.baidu.shenbian.location.LocationHelper;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.util.MyLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserBehavior {
    private static final String sTag = "UserBehavior";
    private ArrayList<Item> mSessionActionList = new ArrayList<Item>();
    private UserBehaviorController mSessionActionController;
    private Context mContext;
    /**
     * Timestamp of the latest "close" row. post sets it and clearDB reads it to choose which rows
     * to delete; being static, it is shared by every instance.
     */
    public static long LAST_CLOSE_TIME = 0l;

    public UserBehavior(Context ctx) {
        mContext = ctx;
    }

    public void add(String session) {

        // When the network is down the action is dropped, not queued.
        if (!App.getApp().isNetWorkAvailable()) {
            return;
        }

        // Adding and flushing under the list's lock keeps submit from iterating while another
        // thread adds.
        synchronized (mSessionActionList) {
            mSessionActionList.add(new Item(session, System
                    .currentTimeMillis()));
            submit();
        }
    }

    public void post() {

        if (!App.getApp().isNetWorkAvailable()) {
            return;
        }

        mSessionActionController = new UserBehaviorController(mContext);
        // With no close row this is 0, and only rows with timestamp 0 or less are read.
        UserBehavior.LAST_CLOSE_TIME = mSessionActionController
                .getLastCloseFlagTime();

        // 获取上次关闭之前的所有行为
        Cursor c = mSessionActionController
                .getAllSessionItemsForLastClose(LAST_CLOSE_TIME);
        if (c == null) {
            MyLog.e(sTag, "cursor is null");
            return;
        } else if (c.getCount() > 80) {
            clearDB();
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("xda_v", "3.0.0");
            jsonObject.put("xda_s", BaseStatisticsHelper.getBaseStatisticsHelper()
                    .getScreen());
            jsonObject.put("xda_m", BaseStatisticsHelper.getBaseStatisticsHelper()
                    .getPhoneModel());
            MyLog.e("UserBehavior", "@@@phone type@@@ ="
                    + BaseStatisticsHelper.getBaseStatisticsHelper().getPhoneModel());
            jsonObject.put("xda_ov", BaseStatisticsHelper.getBaseStatisticsHelper()
                    .getSDKVersion());
            // Coordinates are added only after the location helper holds a parsed location model.
            if (LocationHelper.getLocationHelper().isGetLocationOk()) {
                String bdx = LocationHelper.getLocationHelper().getbdx();
                String bdy = LocationHelper.getLocationHelper().getbdy();
                jsonObject.put("x", bdx);
                jsonObject.put("y", bdy);
            }
            jsonObject.put("xda_c", BaseStatisticsHelper.getBaseStatisticsHelper()
                    .getChannel());
            jsonObject.put("xda_d", BaseStatisticsHelper.getBaseStatisticsHelper()
                    .getImei());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray jsonArray = new JSONArray();
        // Each row becomes an object with act_time and c_act taken from its timestamp and session
        // columns, in ascending time order as the query sorts them.
        while (c.moveToNext()) {
            JSONObject jsonObjectItem = new JSONObject();
            try {
                jsonObjectItem.put("act_time", c.getLong(c.getColumnIndex("timestamp")));
                jsonObjectItem.put("c_act", c.getString(c.getColumnIndex("session")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObjectItem);
        }
        c.close();
        // This controller is closed here, and clearDB opens a new one later.
        mSessionActionController.closeDB();

        // Nothing is sent when no rows fall at or before the last close time.
        if (jsonArray.length() == 0) {
            MyLog.e(sTag, "actions is not has close");
            return;
        } else {
            try {
                jsonObject.put("actions", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        MyLog.e(sTag, jsonObject.toString());

        BaseAction action = ActionFactory.getAction("stat");
        String jsonString = jsonObject.toString();
        try {
            // The whole JSON text is percent-encoded before it becomes the log parameter, so for
            // example braces travel as %7B and %7D.
            jsonString = URLEncoder.encode(jsonString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        action.addPostParams("log", jsonString);
        action.setActionHttpPost(); // set http method post
        action.addModelCallBack(new ModelCallBack() {
            @Override
            public void setModel(BaseModel model,
                    ModelCallBackStatus modelCallBackStatus,
                    RequestAdapter requestAdapter) {
                // Rows are removed only on a valid reply, so after a failed upload they remain for
                // the next post.
                if (model.isRightModel() == true) {
                    clearDB();
                }
            }
        });
        ActionController.asyncConnect(action);

        return;
    }

    public void clearDB() {
        // Removes rows with timestamp at or before LAST_CLOSE_TIME, the same set post read, then
        // drops the controller reference.
        mSessionActionController = new UserBehaviorController(mContext);
        mSessionActionController.removeOldSessionLog(LAST_CLOSE_TIME);
        mSessionActionController.closeDB();
        mSessionActionController = null;
    }

    public void submit() {
        synchronized (mSessionActionList) {
            // Each flush opens and closes its own controller. insertSession itself skips rows when
            // offline or when the action name is empty.
            UserBehaviorController controller = new UserBehaviorController(mContext);
            for (Item item : mSessionActionList) {
                controller.insertSession(item.session, item.time);
            }
            controller.closeDB();
            // Clearing after the writes means each item is written once.
            mSessionActionList.clear();
        }
    }

    /**
     * A pending action name and the millisecond time it was recorded.
     */
    class Item {
        public String session;
        public Long time;

        public Item(String session, Long time) {
            this.session = session;
            this.time = time;
        }
    }

    /**
     * Each tag and click method from here down records one fixed action name through add.
     */
    public void tagIntoNormal() {
        add("tag_into_normal");
    }

    public void tagIntoSmall() {
        add("tag_into_small");
    }

    public void tagIntoList() {
        add("tag_into_list");
    }

    public void tagClickCollect() {
        add("tag_click_collect");
    }

    public void tagClickShare() {
        add("tag_click_share");
    }

    public void clickActivits() {
        add("click_activities_div");
    }

    public void commodityPictrueClickCollect() {
        add("commodity_picture_click_collect");
    }

    public void commodityPictrueClickShare() {
        add("commodity_picture_click_share");
    }

    public void pictureIntoComments() {
        add("picture_into_comments");
    }

    public void commentsClickReply() {
        add("comments_click_reply");
    }

    public void commentsClickReplySend() {
        add("comments_click_reply_send");
    }

    public void intoCollectTabPage() {
        add("into_collect_tab_page");
    }

    public void intoNearCollectMap() {
        add("into_near_collect_map");
    }

    public void nearCollectMapClickCollect() {
        add("near_collect_map_click_collect");
    }

    public void intoNearCollectList() {
        add("into_near_collect_list");
    }
}
