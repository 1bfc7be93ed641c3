/*
 * Loads the raw area_info resource once and keeps it parsed as a BaseJSONObject. getReadFile
 * lazily builds the single instance under the class lock, the constructor reads and parses the
 * resource, and getObj hands out the result.
 */
package com.baidu.shenbian.util;

import com.baidu.shenbian.R;
import com.baidu.shenbian.activity.App;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;

public class ReadFile {
    
    /**
     * Stays null when reading or parsing fails, because both exceptions are only printed.
     */
    private BaseJSONObject obj = null;
    
    private static ReadFile mReadFile = null;
    
    private ReadFile() {
        InputStream is = App.getApp().getResources()
                .openRawResource(R.raw.area_info);
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        
        try {
            // Only the first line is parsed, so the resource must hold its whole JSON on one line.
            String fileString = reader.readLine().toString();
            is.close();
            obj = new BaseJSONObject(fileString);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
    }
    
    synchronized public static ReadFile getReadFile() {
        if (mReadFile == null) {
            mReadFile = new ReadFile();
        }
        
        return mReadFile;
    }
    
    public BaseJSONObject getObj() {
        return obj;
    }
}
