package com.baidu.share;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * sender for share data.
 */
public final class ShareSender {

    Context context = null;

    /**
     * package-private constructor
     *
     * @param context {@code getApplicationContext()}
     */
    ShareSender(Context context) {
        this.context = context;
    }

    /**
     * send data
     *
     * @param context   {@code getApplicationContext()}
     * @param action    model action
     * @param from      source package name
     * @param targets   target packages
     * @param timestamp model data timestamp
     * @param data      model data
     * @return true
     */
    private static boolean sendShareIntent(Context context, String action,
                                           String from, String targets, long timestamp, HashMap data) {
        Intent intent = new Intent(Keystore.a());
        intent.putExtra(Keystore.c(), Crypto.encrypt(context, action));
        intent.putExtra(Keystore.d(), Crypto.encrypt(context, from));
        // Every field, including the timestamp the receiver uses for duplicate detection, is
        // encrypted with the same Crypto, so sender and receiver must share it.
        intent.putExtra(Keystore.f(), Crypto.encrypt(context, new StringBuilder(
                String.valueOf(timestamp)).toString()));
        intent.putExtra(Keystore.g(), Crypto.encrypt(context, targets));
        String dataContent = null;
        // An empty or null map sends null content; the receiver then dispatches an empty map.
        if (data != null && data.size() > 0) {
            dataContent = new JSONObject(data).toString();
        }
        intent.putExtra(Keystore.e(), Crypto.encrypt(context, dataContent));
        // Without this flag, packages that have never been launched would not get the broadcast.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // Only receivers holding the permission named by Keystore.b() get it.
        context.sendBroadcast(intent, Keystore.b());
        return true;
    }

    /**
     * check the validate of ShareModel
     *
     * @param event {@code ShareModel}
     * @return whether model is valid
     */
    private static boolean isValidModel(ShareModel event) {
        return event != null && event.mAction != null
                && !event.mAction.equals("")
                && (event.mData == null || event.mData.get(Keystore.c()) == null);
    }

    /**
     * release context
     */
    final void releaseContext() {
        context = null;
    }

    /**
     * share from source package to all receivers
     *
     * @param shareModel {@code ShareModel}
     * @return whether success to start share intent
     */
    final boolean share(ShareModel shareModel) {
        return shareToTargets(shareModel, null);
    }

    final boolean shareToTargets(ShareModel shareModel, ArrayList list) {
        boolean isValid = isValidModel(shareModel);
        if (!isValid) {
            return false;
        }

        String action = shareModel.mAction;
        // Throws after releaseContext has set the context to null.
        String from = context.getPackageName();
        long timestamp = System.currentTimeMillis();

        String targetList = null;
        if (list != null) {
            targetList = new String();
            int count = list.size();
            for (int i = 0; i < count; i++) {
                // The separator is removed from each name so that a name cannot split into two
                // targets on the receiving side; the trailing separator is cut off below.
                targetList += (((String) list.get(i)).replace(Keystore.h(), "") + Keystore
                        .h());
            }
            if (targetList.length() > 0) {
                targetList = targetList.substring(0, targetList.length() - 1);
            }
        }

        boolean success = sendShareIntent(context, action, from, targetList,
                timestamp, shareModel.mData);
        return success;
    }

}
