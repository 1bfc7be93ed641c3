/*
 * Receives share broadcasts with action Keystore.a(), decrypts their extras with Crypto and
 * dispatches each accepted one as a ShareModel through the ShareAssistant singleton. A broadcast
 * is dropped when its action or sender is empty, when this package's name ends with the sender's
 * name, when a target list leaves this package out, when the timestamp cannot be parsed, or when
 * isFreshTimestamp has already seen that timestamp.
 */
package com.baidu.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.loginshare.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Broadcast receiver for {@link Keystore#a()}
 */
public class ShareReceiver extends BroadcastReceiver {

    /**
     * Join the items of a list with {@link Keystore#h()}.
     *
     * @param list items to join
     * @return A string
     */
    private static String join(ArrayList list) {
        // Each item is appended with the separator after it; for items a and b the loop builds a,
        // separator, b, separator.
        int count = list.size();
        String output = new String();
        for (int i = 0; i < count; i++) {
            output += (list.get(i) + Keystore.h());
        }
        // Drops the last character left by the final append; an empty list returns the empty
        // string.
        if (output.length() > 0) {
            return output.substring(0, output.length() - 1);
        }

        return output;
    }

    /**
     * Check whether input timestamp is fresh, use
     * {@code context.getFilesDir().getAbsolutePath()} to get file directory.
     *
     * @param context   {@code getApplicationContext()}
     * @param timestamp specify a timestamp to check
     * @return fresh timestamp or not
     */
    private static boolean isFreshTimestamp(Context context, long timestamp) {
        // Without a usable files directory no history is kept and the method returns true, so
        // every timestamp counts as fresh.
        File dir = context.getFilesDir();
        if (dir != null && dir.exists() && dir.isDirectory()) {
            String timestampStr = new StringBuilder(String.valueOf(timestamp))
                    .toString();
            String filePath = new StringBuilder(dir.getAbsolutePath()).append(
                    "/").append(Keystore.i()).toString();
            File file = new File(filePath);
            try {
                ArrayList list = new ArrayList();
                if (!file.exists()) { // not exists
                    list.add(timestampStr);
                } else { // exists
                    FileInputStream fis = new FileInputStream(file);
                    // The whole file is read into one buffer and parsed as JSON; a missing key
                    // gives an empty history.
                    byte[] buffer = new byte[(int) file.length()];
                    fis.read(buffer);
                    String allStamp = new JSONObject(new String(buffer))
                            .optString(Keystore.f());
                    if (StringUtils.isNotEmpty(allStamp)) {
                        String[] array = allStamp.split(Keystore.h());
                        if (array.length > 0) {
                            int match = array.length;
                            for (int i = 0; i < match; i++) {
                                list.add(array[i]);
                                // A timestamp already in the history marks a repeated broadcast:
                                // it returns false at once and leaves the file unchanged.
                                if (timestampStr.equals(array[i])) {
                                    list.clear();
                                    return false;
                                }
                            }
                            // Trims the history so that, with the new stamp added, it holds
                            // Keystore.j() entries: with a limit of 5 and 7 stored, size is 3,
                            // leaving 4 plus the new one; below the limit nothing is removed.
                            int keepCount = Keystore.j();
                            int toDel = keepCount - match;
                            if (toDel <= 0) { // clean olds
                                // Sorting as strings puts the oldest first while all stamps have
                                // the same digit count, so remove(0) discards the oldest.
                                Collections.sort(list);
                                int size = -toDel + 1;
                                for (int i = 0; i < size; i++) {
                                    list.remove(0);
                                }
                            }
                        }
                    }
                    file.deleteOnExit();
                    list.add(timestampStr);
                }
                JSONObject json = new JSONObject();
                json.put(Keystore.f(), join(list));
                FileWriter fw = new FileWriter(file);
                fw.write(json.toString());
                fw.flush();
                fw.close();
            } catch (Exception e) {
            }
        }
        // An exception while reading or writing is swallowed and the timestamp is still reported
        // fresh.
        return true;
    }

    // decrypt data.
    // the target list and isFreshTimestamp are used to skip data not meant for
    // this package or already received.
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Keystore.a())) {
            Bundle b = intent.getExtras();
            if (b != null) {
                String encAction = b.getString(Keystore.c());
                if (StringUtils.isNotEmpty(encAction)) {
                    String action = Crypto.decrypt(context, encAction);
                    if (StringUtils.isNotEmpty(action)) {
                        String encFrom = b.getString(Keystore.d());
                        if (StringUtils.isNotEmpty(encFrom)) {
                            String localPackage = context.getPackageName();
                            String from = Crypto.decrypt(context, encFrom);
                            // Drops broadcasts whose sender name is a suffix of this package's
                            // name, which includes broadcasts this package sent itself.
                            if (localPackage.endsWith(from)) {
                                return;
                            }
                            // With no target extra the broadcast is for every receiver; with one,
                            // this package must equal one of the decrypted names split on
                            // Keystore.h().
                            String encTargets = b.getString(Keystore.g());
                            if (encTargets != null) {
                                String targetStr = Crypto.decrypt(context, encTargets);
                                String[] mPackages = targetStr.split(Keystore.h());
                                if (mPackages != null) {
                                    boolean isSupported = false;
                                    for (String str : mPackages) {
                                        if (localPackage.equals(str)) {
                                            isSupported = true;
                                            break;
                                        }
                                    }
                                    if (!isSupported) {
                                        return;
                                    }
                                }
                            }
                            // An empty timestamp extra drops the broadcast; a value that fails to
                            // decrypt or parse as a long returns silently from the catch.
                            String encTimestamp = b.getString(Keystore.f());
                            if (StringUtils.isNotEmpty(encTimestamp)) {
                                long timestamp = 0;
                                try {
                                    String timestampStr = Crypto.decrypt(context, encTimestamp);
                                    timestamp = Long.parseLong(timestampStr);
                                } catch (Exception e) {
                                    return;
                                }
                                // The freshness check also records the timestamp, so a second
                                // broadcast with the same timestamp is not dispatched.
                                if (isFreshTimestamp(context, timestamp)) {
                                    String encData = b.getString(Keystore.e());
                                    // A broadcast without data still dispatches with an empty map;
                                    // on a JSON error the entries copied before it stay.
                                    HashMap dataMap = new HashMap();
                                    if (StringUtils.isNotEmpty(encData)) {
                                        String data = Crypto.decrypt(context, encData);
                                        if (StringUtils.isNotEmpty(data)) {
                                            try {
                                                JSONObject dataJson = new JSONObject(data);
                                                Iterator it = dataJson.keys();
                                                while (it.hasNext()) {
                                                    String key = (String) it.next();
                                                    String value = dataJson.getString(key);
                                                    dataMap.put(key, value);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    ShareModel shareEvent = new ShareModel();
                                    shareEvent.mAction = action;
                                    shareEvent.mFrom = from;
                                    shareEvent.mTimestamp = timestamp;
                                    shareEvent.mData = dataMap;
                                    // getInstance creates a new ShareAssistant when none exists,
                                    // such as after destroy; its registry is empty, so the event
                                    // reaches no listeners.
                                    ShareAssistant.getInstance(context).dispatchEvent(shareEvent);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
