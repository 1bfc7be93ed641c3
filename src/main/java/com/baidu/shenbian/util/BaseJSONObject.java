/*
 * Parses server replies leniently for model code: a missing key or a JSON null gives 0, false,
 * null or a null list instead of an exception, and structured values are flattened into Java lists
 * and maps of strings. Each helper checks isNull first, which covers both an absent key and an
 * explicit JSON null. The overridden getString is also what getArrayList calls, so its null rule
 * applies there too.
 */
package com.baidu.shenbian.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有模型解析用的JSONObject：getString对不存在或为null的键返回null而不抛异常，
 * 并提供模型常用的取值方法。NbJSONObject（旧版本）继承本类。
 */
public class BaseJSONObject extends JSONObject {

    public BaseJSONObject(String json) throws JSONException {
        super(json);
    }

    public BaseJSONObject(JSONObject jsonObj) throws JSONException {
        // Copies by serialising and parsing again, so the new object is independent of jsonObj; a
        // null jsonObj throws NullPointerException.
        super(jsonObj.toString());
    }

    /**
     * 键存在且值不为JSON null
     */
    public boolean hasObject(String key) {
        return !super.isNull(key);
    }

    /**
     * 取整数值；键不存在、为null或不是数字时返回0
     */
    public int getInteger(String key) {
        if (super.isNull(key)) {
            return 0;
        }
        try {
            // getInt also converts numeric text, e.g. "12" gives 12; text such as "abc" throws and
            // becomes 0.
            return super.getInt(key);
        } catch (JSONException e) {
            return 0;
        }
    }

    /**
     * 以整数表示的布尔值：1为true，其它为false
     */
    public boolean getBooleanFromInt(String key) {
        // Only exactly 1 gives true; 2, 0 and a missing key all give false.
        return getInteger(key) == 1;
    }

    /**
     * 解析子对象
     * 
     * @param key
     * @return -- BaseJSONObject
     */
    public BaseJSONObject getNbJSONObject(String key) throws JSONException {
        // Unlike the lenient getters, this throws JSONException when the key is absent or its
        // value is not an object.
        return new BaseJSONObject(getJSONObject(key));
    }

    /**
     * 解析字符串数组
     * 
     * @param key
     * @return -- ArrayList<String> 字符串列表
     */
    public ArrayList<String> getArrayList(String key) {
        if (super.isNull(key)) {
            return null;
        }

        ArrayList<String> al = new ArrayList<String>();
        String tmpval = this.getString(key);
        // A value with no '[' becomes a one-item list, e.g. "a" gives ["a"]; an array's text
        // contains '[' and goes to the array branch, as does a plain string containing '[', which
        // then fails and yields null.
        if (tmpval != null && tmpval.indexOf('[') == -1) {
            al.add(tmpval);
        } else {
            JSONArray jsonarr;
            try {
                jsonarr = super.getJSONArray(key);
                int len = jsonarr.length();
                for (int i = 0; i < len; i++) {
                    Object obj = jsonarr.get(i);
                    // Elements are turned into text, so the number 3 becomes "3" and a nested
                    // object its JSON text.
                    al.add(obj.toString());

                }
            } catch (JSONException e) {
                // Any failure drops the partial list and returns null, not an empty list.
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
    public ArrayList<ArrayList<String>> getKeyValuePairs(String key) {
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
                // Pairs with a blank key or value are skipped; each kept pair becomes a two-item
                // list [key, value], in keys() order.
                if (Util.isEmpty(strKey) || Util.isEmpty(strValue))
                    continue;
                alChild.add(strKey);
                alChild.add(strValue);
                al.add(alChild);
            }

        } catch (JSONException e) {
            al = null;
        }
        return al;

    }

    /**
     * 对象数组
     * 
     * @param key
     * @return arlist
     */
    public ArrayList<HashMap<String, String>> getMapList(String key) {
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
                // null through the catch below.
                JSONObject obj = jsonarr.getJSONObject(i);
                Iterator<?> it = obj.keys();
                HashMap<String, String> hmChild = new HashMap<String, String>();
                while (it.hasNext()) {
                    String strKey = (String) it.next();
                    // obj is a plain JSONObject, so values here use org.json's own getString
                    // rather than the null-returning override.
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
        // Absent keys and JSON null give null rather than an exception, so callers must check for
        // null.
        if (super.isNull(key))
            return null;
        String s = null;
        try {
            s = super.getString(key);
        } catch (Exception e) {
            // Only a conversion failure reaches here; it is printed and null is returned.
            e.printStackTrace();
        }
        return s;
    }
}
