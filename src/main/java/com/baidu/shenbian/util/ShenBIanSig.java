/*
 * Builds a request signature from a URL's query parameters. getSigMap splits the query into a
 * key-to-value map. getSig sorts its keys, joins each key=value pair with no separator, appends
 * BaseAction.SIG_KEY and returns Md5.md5s of that string.
 */
package com.baidu.shenbian.util;

import com.baidu.shenbian.actioncontroller.action.BaseAction;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class ShenBIanSig {
    public static HashMap<String, String> getSigMap(String url) {
        HashMap<String, String> urlParams = null;
        
        // With no '?', the method returns null, and getSig turns null into an empty signature.
        if (url.indexOf("?") != -1) {
            // 将?换成& 用&的索引开始截取
            String newUrl = url.replaceAll("\\?", "\\&");
            int index = 0;
            urlParams = new HashMap<String, String>();
            index = newUrl.indexOf("&");
            // After the swap, the first '&' marks where the query begins: "/p?a=1&b=2" becomes
            // "/p&a=1&b=2", which gives "a=1&b=2".
            String paramString = newUrl.substring(index + 1, newUrl.length());
            String[] params = paramString.split("&");
            for (String string : params) {
                index = string.indexOf("=");
                // Pieces without '=' are skipped, and a repeated key keeps its last value.
                if (index != -1) {
                    String key = string.substring(0, index);
                    String value = string.substring(index + 1, string.length());
                    urlParams.put(key, value);
                }
            }
        }
        
        return urlParams;
    }
    
    public static String getSig(HashMap<String, String> urlParams) {
        String sig = "";
        if (urlParams != null && !urlParams.isEmpty()) {
            Iterator<String> it = urlParams.keySet().iterator();
            ArrayList<String> al = new ArrayList<String>();
            while (it.hasNext()) {
                al.add(it.next());
            }
            // Sorting makes the signature independent of HashMap iteration order.
            Collections.sort(al);
            
            StringBuffer allValuesWithKey = new StringBuffer();
            
            for (String string : al) {
                allValuesWithKey.append(string).append("=");
                try {
                    String value;
                    // The fields value goes in unchanged and every other value is URL-encoded as
                    // UTF-8, so {b="x y", a="1"} gives "a=1b=x+y" before the key is appended.
                    if (string.equals("fields")) {
                        value = urlParams.get(string);
                    }
                    else {
                        value = URLEncoder.encode(urlParams.get(string),
                                "UTF-8");
                    }
                    allValuesWithKey.append(value);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            
            allValuesWithKey.append(BaseAction.SIG_KEY);
            sig = Md5.md5s(allValuesWithKey.toString());
        }
        return sig;
    }
}
