package com.baidu.shenbian.crashreport;

import com.baidu.shenbian.util.CrashInfoSender;
import com.baidu.shenbian.util.PathConfig;

import java.io.File;

/**
 * Hands out the crash text stored by CrashReport for sending; the storage itself lives in
 * CrashInfoSender.
 */
public class ErrorReporter {

    /**
     * Returns the stored crash text ("" when none) and clears it, so each crash is sent once.
     */
    public static String getCrashInfo() {
        String crashInfo = CrashInfoSender.getCrashInfo();
        // The text is read before the file is deleted, so it is still returned after the file is
        // gone.
        new File(PathConfig.CRASH_SENDER_PATH + CrashInfoSender.CRASH_FILE_NAME).delete();
        return crashInfo;
    }
}
