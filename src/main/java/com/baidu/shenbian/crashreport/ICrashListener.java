package com.baidu.shenbian.crashreport;

/**
 * Told about an uncaught exception after its text has been stored.
 */
public interface ICrashListener {
    /**
     * Called on the crashing thread, before the earlier handler gets the exception.
     */
    void onCrash();
}
