/*
 * Turns a server response string into an NbModel, using the request's page info to choose the
 * model class from NbModelFactory; a null response is treated as an empty string, and any
 * exception during parsing yields an NbModel marked by setErrModel instead of propagating.
 */
package com.baidu.shenbian.control;

import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.model.NbModel;
import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.NbJSONObject;

import org.json.JSONException;

/**
 * NB命令到NBmodel的解析器 一个NBmodel可以解析多个命令 因为对于同一类别,服务器返回的时候返回形式一样的json
 * 为了不同意义的命令不同NBmodel只用一个NBmodel解析器就行了
 */
public class JsonParser {
    public static NbModel parse(String responseStr, RequestAdapter requestAdapter) {
        // 对从服务器返回的数据进行解析
        MyLog.i("JsonParser", "parsing...");
        if (null == responseStr) {
            responseStr = "";
        }
        // This cast sits outside the try, so an adapter that is not an NbAction throws
        // ClassCastException to the caller.
        NbAction nbAction = (NbAction) requestAdapter;
        NbModel nbModel;
        NbJSONObject json;
        try {
            json = new NbJSONObject(responseStr);

            nbModel = NbModelFactory.createModel(nbAction.getActionPageInfo()).parse(json);
        } catch (JSONException e) {
            e.printStackTrace();
            nbModel = new NbModel();
            nbModel.setErrModel();
        } catch (Exception e) {
            nbModel = new NbModel();
            nbModel.setErrModel();
        }
        return nbModel;
    }
}
