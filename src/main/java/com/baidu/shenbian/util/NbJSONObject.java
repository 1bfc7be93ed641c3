/*
 * Extends BaseJSONObject with helpers that turn nested JSON into Java collections: a child object
 * rewrapped as NbJSONObject, one object flattened into a String map, or an array of objects turned
 * into a list of String maps. Both map helpers return null when the key is JSON null. They also
 * return null when any parse step throws, so callers get a complete result or null and never a
 * partial one.
 */
package com.baidu.shenbian.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NbJSONObject extends BaseJSONObject {

    public NbJSONObject(String json) throws JSONException {
        super(json);
    }

    public NbJSONObject(JSONObject jsonObj) throws JSONException {
        // Built from the object's serialized text rather than from the object itself.
        super(jsonObj.toString());
    }

    /**
     * 解析子对象
     * 
     * @param key
     * @return -- NbJSONObject
     */
    public NbJSONObject getNbJSONObject(String key) throws JSONException {
        // Any JSONException from getJSONObject propagates to the caller, unlike the two map
        // helpers, which answer null.
        return new NbJSONObject(getJSONObject(key));
    }

    /**
     * 解析hashmap类型
     * 
     * @param key
     * @return -- HashMap<String, String>
     */
    public HashMap<String, String> getHashMap(String key) {
        // A null key value gives null rather than an empty map.
        if (super.isNull(key))
            return null;

        HashMap<String, String> hm = new HashMap<String, String>();
        JSONObject jsonObj;
        try {
            jsonObj = super.getJSONObject(key);
            Iterator<?> it = jsonObj.keys();
            while (it.hasNext()) {
                String strKey = (String) it.next();
                String strValue = jsonObj.getString(strKey);
                hm.put(strKey, strValue);
            }

        } catch (JSONException e) {
            // A failure on any key discards the entries already collected.
            hm = null;
        }
        return hm;

    }

    /**
     * 解析对象数组，每个对象存为WeakHashMap
     * 
     * @param key
     * @return -- ArrayList<WeakHashMap<String, String>>
     */
    public ArrayList<WeakHashMap<String, String>> getWeakMapList(String key) {
        if (super.isNull(key)) {
            return null;
        }

        // An empty JSON array yields an empty list, not null.
        ArrayList<WeakHashMap<String, String>> al = new ArrayList<WeakHashMap<String, String>>();
        JSONArray jsonarr;
        try {
            jsonarr = super.getJSONArray(key);
            int len = jsonarr.length();
            for (int i = 0; i < len; i++) {
                // If any element is not an object, the exception makes the whole result null.
                JSONObject obj = jsonarr.getJSONObject(i);
                Iterator<?> it = obj.keys();
                // Same as getMapList but each row is a WeakHashMap.
                WeakHashMap<String, String> hmChild = new WeakHashMap<String, String>();
                while (it.hasNext()) {
                    String strKey = (String) it.next();
                    String strValue = obj.getString(strKey);
                    // WeakHashMap holds keys weakly, so an entry can be cleared by the garbage
                    // collector once nothing else references its key string.
                    hmChild.put(strKey, strValue);
                }
                al.add(hmChild);
            }
        } catch (JSONException e) {
            al = null;
        }
        return al;
    }

}
