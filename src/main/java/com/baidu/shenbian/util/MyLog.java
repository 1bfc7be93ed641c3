/*
 * Debug logging helpers that write to the Android log, and optionally to a file, only when both
 * App.IS_TEST and the local mDebug flag are true; otherwise every call does nothing.
 */
package com.baidu.shenbian.util;

import android.util.Log;

import com.baidu.shenbian.activity.App;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Log
 */
public class MyLog {
    private static boolean mDebug = true;

    public static void e(String tag, Object obj) {

        if (App.IS_TEST && mDebug) {
            // Appending an empty string turns any object into text, including null, which becomes
            // "null", so callers may pass non-strings.
            Log.e(tag, obj + "");
        }
    }

    public static void i(String tag, Object obj) {

        if (App.IS_TEST && mDebug) {
            Log.i(tag, obj + "");
        }
    }

    public static void d(String tag, Object obj) {

        if (App.IS_TEST && mDebug) {
            Log.d(tag, obj + "");
        }
    }

    /**
     * Same as i, but wraps the message in arrow markers so it stands out in the log.
     */
    public static void ii(String tag, Object obj) {
        if (App.IS_TEST && mDebug) {
            Log.i(tag, ">>>>>>>>>>>>>>" + obj + "<<<<<<<<<<<<<<");
        }
    }

    /**
     * Logs at debug level and also writes the message to its own file in the debug folder under
     * the base path; I/O failures are printed, not thrown to the caller.
     */
    public static void putToFile(String tag, Object obj) {
        if (App.IS_TEST && mDebug) {
            Log.d(tag, obj + "");
            try {

                final File parFile = new File(PathConfig.BASE_DIRECTORY
                        + PathConfig.BASE_PATH + "/debug/");
                if (!parFile.exists()) {
                    parFile.mkdirs();
                }

                // The name is tag, an underscore, Util.getCurTimeForPHP() and .txt. A file already
                // at that name is deleted first, so two calls with the same tag and time leave
                // only the later message.
                final File f = new File(PathConfig.BASE_DIRECTORY + PathConfig.BASE_PATH + "/debug/" + tag + "_" + Util.getCurTimeForPHP() + ".txt");
                if (f.exists()) {
                    f.delete();
                }

                if (f.createNewFile()) {
                    final FileOutputStream fOut = new FileOutputStream(f);
                    // The content is tag:obj, encoded with the platform default charset.
                    fOut.write((tag + ":" + obj).getBytes());
                    fOut.flush();
                    fOut.close();
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
