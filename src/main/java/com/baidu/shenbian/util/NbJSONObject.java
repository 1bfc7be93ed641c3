package com.baidu.shenbian.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject whose getters return null instead of throwing for null or absent keys.
 */
public class NbJSONObject extends BaseJSONObject {

    public NbJSONObject(String json) throws JSONException {
        super(json);
    }

    public NbJSONObject(JSONObject jsonObj) throws JSONException {
        // Builds a new object by reparsing the text of the given one.
        super(jsonObj.toString());
    }

    /**
     * 解析子对象
     * 
     * @param key
     * @return -- NbJSONObject
     */
    public NbJSONObject getNbJSONObject(String key) throws JSONException {
        return new NbJSONObject(getJSONObject(key));
    }

    /**
     * 解析字符串数组
     * 
     * @param key
     * @return -- ArrayList<String> 字符串列表
     */
    public ArrayList<String> getArrayList(String key) {
        // Absent key or JSON null gives null, not an empty list.
        if (super.isNull(key)) {
            return null;
        }

        ArrayList<String> al = new ArrayList<String>();
        String tmpval = this.getString(key);
        // A value whose text holds no '[' is taken as a single string, giving a one-element list.
        if (tmpval != null && tmpval.indexOf('[') == -1) {
            al.add(tmpval);
        } else {
            JSONArray jsonarr;
            try {
                jsonarr = super.getJSONArray(key);
                int len = jsonarr.length();
                for (int i = 0; i < len; i++) {
                    Object obj = jsonarr.get(i);
                    // Each element is stored as its toString(), so nested objects become their
                    // JSON text.
                    al.add(obj.toString());

                }
            } catch (JSONException e) {
                // Any parse failure discards the partial list and returns null.
                al = null;
            }
        }
        return al;

    }

    /**
     * 解析二维字符串数组
     * 
     * @param key
     * @return -- ArrayList<ArrayList<String>> 二维字符串列表
     */
    public ArrayList<ArrayList<String>> getArrayList2(String key) {
        // Turns an object into a list of [key, value] pairs, in the order keys() yields them.
        if (super.isNull(key))
            return null;

        ArrayList<ArrayList<String>> al = new ArrayList<ArrayList<String>>();
        JSONObject jsonObj;
        try {
            jsonObj = super.getJSONObject(key);
            Iterator<?> it = jsonObj.keys();
            while (it.hasNext()) {
                ArrayList<String> alChild = new ArrayList<String>();
                String strKey = (String) it.next();
                String strValue = jsonObj.getString(strKey);
                // Pairs with an empty key or empty value are skipped rather than failing the whole
                // result.
                if (Util.isEmpty(strKey) || Util.isEmpty(strValue))
                    continue;
                alChild.add(strKey);
                alChild.add(strValue);
                al.add(alChild);
            }

        } catch (JSONException e) {
            // Also returns null when the value under key is not an object.
            al = null;
        }
        return al;

    }

    /**
     * 解析hashmap类型
     * 
     * @param key
     * @return -- HashMap<String, String>
     */
    public HashMap<String, String> getHashMap(String key) {
        if (super.isNull(key))
            return null;

        HashMap<String, String> hm = new HashMap<String, String>();
        JSONObject jsonObj;
        try {
            // All values are stored as strings; nested objects and arrays keep their JSON text.
            jsonObj = super.getJSONObject(key);
            Iterator<?> it = jsonObj.keys();
            while (it.hasNext()) {
                String strKey = (String) it.next();
                String strValue = jsonObj.getString(strKey);
                hm.put(strKey, strValue);
            }

        } catch (JSONException e) {
            hm = null;
        }
        return hm;

    }

    /**
     * 对象数组
     * 
     * @param key
     * @return arlist
     */
    public ArrayList<HashMap<String, String>> getArrayList3(String key) {
        if (super.isNull(key)) {
            return null;
        }

        ArrayList<HashMap<String, String>> al = new ArrayList<HashMap<String, String>>();
        JSONArray jsonarr;
        try {
            jsonarr = super.getJSONArray(key);
            int len = jsonarr.length();
            for (int i = 0; i < len; i++) {
                // Every element must be an object; one non-object element makes the whole result
                // null.
                JSONObject obj = jsonarr.getJSONObject(i);
                Iterator<?> it = obj.keys();
                HashMap<String, String> hmChild = new HashMap<String, String>();
                while (it.hasNext()) {
                    String strKey = (String) it.next();
                    String strValue = obj.getString(strKey);
                    hmChild.put(strKey, strValue);
                }
                al.add(hmChild);
            }
        } catch (JSONException e) {
            al = null;
        }
        return al;
    }

    /**
     * 解析对象数组，每个对象存为WeakHashMap
     * 
     * @param key
     * @return -- ArrayList<WeakHashMap<String, String>>
     */
    public ArrayList<WeakHashMap<String, String>> getArrayList4(String key) {
        if (super.isNull(key)) {
            return null;
        }

        ArrayList<WeakHashMap<String, String>> al = new ArrayList<WeakHashMap<String, String>>();
        JSONArray jsonarr;
        try {
            jsonarr = super.getJSONArray(key);
            int len = jsonarr.length();
            for (int i = 0; i < len; i++) {
                JSONObject obj = jsonarr.getJSONObject(i);
                Iterator<?> it = obj.keys();
                // Same as getArrayList3 but each row is a WeakHashMap.
                WeakHashMap<String, String> hmChild = new WeakHashMap<String, String>();
                while (it.hasNext()) {
                    String strKey = (String) it.next();
                    String strValue = obj.getString(strKey);
                    hmChild.put(strKey, strValue);
                }
                al.add(hmChild);
            }
        } catch (JSONException e) {
            al = null;
        }
        return al;
    }

    @Override
    public String getString(String key) {
        // Returns null rather than throwing for a missing key or JSON null; other failures are
        // logged and also yield null.
        if (super.isNull(key))
            return null;
        String s = null;
        try {
            s = super.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }
}
