package com.baidu.shenbian.crashreport;

import com.baidu.shenbian.util.CrashInfoSender;

/**
 * Hands out the crash text stored by CrashReport; the storage itself lives in CrashInfoSender.
 */
public class ErrorReporter {

    /**
     * Returns the stored crash text ("" when none) and clears it.
     */
    public static String getCrashInfo() {
        return CrashInfoSender.getCrashInfo();
    }
}
