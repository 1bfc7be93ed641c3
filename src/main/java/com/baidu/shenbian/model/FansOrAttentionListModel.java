/*
 * Turns a server reply listing a user's fans or followed users into item objects, plus a total
 * string and a more-pages flag. parse first lets the base model read the shared reply fields. Only
 * when isRightModel() then holds does it read "total", "hasmore" and the "list" array of string
 * maps. Each map becomes one FansOrAttentionListModelItem that holds the raw strings. getInfo() on
 * an item later joins some of those strings into a one-line summary for display.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;
import com.baidu.shenbian.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class FansOrAttentionListModel extends BaseModel
{

    private static final long serialVersionUID = 1L;
    
    private String mTotal;
    
    /**
     * Two int tags, 98 and 99, that let outside code tell a fans list from an attention list;
     * parse handles both the same way.
     */
    public static final int TYPE_FANS = 98;
    public static final int TYPE_ATTENTION = 99;
    
    
    
    public String getTotal() {
        return mTotal;
    }


    public void setTotal(String total) {
        this.mTotal = total;
    }

    
    /**
     * Starts as an empty list, so getmList() gives a list rather than null before any parse,
     * unless setmList is handed null.
     */
    private ArrayList<FansOrAttentionListModelItem> mList = new ArrayList<FansOrAttentionListModelItem>();

    /**
     * 
     * 获得列表
     * @return
     */
    public ArrayList<FansOrAttentionListModelItem> getmList() {
        return mList;
    }


    /**
     * 
     * 设置列表
     * @param mList
     */
    public void setmList(ArrayList<FansOrAttentionListModelItem> mList) {
        this.mList = mList;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);
      
        // When this check fails, the total, the flag and the list all keep their earlier values.
        if(isRightModel()){
            setTotal(obj.getString("total"));

            String hasMore = obj.getString("hasmore");
            // Calling equals on the constant means a null value does not throw; only the exact
            // string "1" turns the flag on, and "0" or "" leave it off.
            setHasMore(("1").equals(hasMore));
            ArrayList<HashMap<String, String>> mHashList = obj.getMapList("list");
            
            // A fresh local list is built on each call and swapped in at the end, so parsing again
            // replaces entries rather than appending. A null or empty "list" gives an empty list,
            // not null.
            ArrayList<FansOrAttentionListModelItem> mList = new ArrayList<FansOrAttentionListModelItem>();
            
            if(mHashList != null && mHashList.size() > 0) {
                
                for(HashMap<String, String> mHashMapItem: mHashList) {
                    FansOrAttentionListModelItem FansOrAttentionListModelItem = new FansOrAttentionListModelItem();
                    // Each value is the raw string from the map; a key missing from the map leaves
                    // that field null.
                    FansOrAttentionListModelItem.uFcrid = mHashMapItem.get("u_fcrid");
                    FansOrAttentionListModelItem.uName = mHashMapItem.get("u_name");
                    FansOrAttentionListModelItem.uAvatar = mHashMapItem.get("u_avatar");
                    FansOrAttentionListModelItem.uVip = mHashMapItem.get("u_vip");
                    FansOrAttentionListModelItem.followed = mHashMapItem.get("followed");
                    FansOrAttentionListModelItem.attention = mHashMapItem.get("attention");
                    FansOrAttentionListModelItem.grade = mHashMapItem.get("grade");
                    FansOrAttentionListModelItem.gradeId = mHashMapItem.get("grade_id");
                    FansOrAttentionListModelItem.sName = mHashMapItem.get("s_name");
                    FansOrAttentionListModelItem.time = mHashMapItem.get("time");
                    mList.add(FansOrAttentionListModelItem);
                }
            }
            
            setmList(mList);
        }
        return this;
    }


    /**
     * 单个userModel 的 Model
     */
    public class FansOrAttentionListModelItem
    {
        
        /**
         * Items are created by the enclosing model's parse, because this is a non-static inner
         * class and needs an outer instance.
         */
        public FansOrAttentionListModelItem()
        {
            
        }
        
        public String uFcrid;
        
        public String uName;
        
        public String uAvatar;
        
        public String uVip;
        
        /**
         * 被关注数
         */
        public String followed;
        
        /**
         * 关注数
         */
        public String attention;
        
        public String grade;
        
        public String gradeId;
        
        public String sName;
        
        public String time;
        
        /**
         * Joins grade, gradeId in brackets, and the followed count into one display line, skipping
         * each part that Util.isEmpty rejects; the four-space gap is always added. For example,
         * grade "Lv3", gradeId "5" and followed "120" give "Lv3(5)    粉丝120人". With all three
         * empty, the result is just the four spaces.
         */
        public String getInfo(){
            StringBuffer sb = new StringBuffer();
            
            if(!Util.isEmpty(grade)) {
                sb.append(grade);
            }
            
            if(!Util.isEmpty(gradeId)) {
                sb.append("(");
                sb.append(gradeId);
                sb.append(")");
            }
            
            sb.append("    ");
            
            if(!Util.isEmpty(followed)) {
                sb.append("粉丝");
                sb.append(followed);
                sb.append("人");
            }
            
            return sb.toString();
        }
        
    }
}
