package com.baidu.shenbian.crashreport;

import android.content.Context;

import com.baidu.shenbian.util.CrashInfoSender;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

/**
 * 自定义crash上报: an uncaught-exception handler that stores the stack trace (sent on the next
 * start by App.sendCrash), tells its listeners, then passes the exception on to the handler that
 * was installed before it, so the process still ends as usual.
 */
public class CrashReport implements Thread.UncaughtExceptionHandler {

    private ArrayList<ICrashListener> mListeners = new ArrayList<ICrashListener>();

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public void addListener(ICrashListener listener) {
        mListeners.add(listener);
    }

    /**
     * Installs this report as the default handler for every thread.
     */
    public void start(Context context) {
        // The handler found here is kept so the exception still reaches it after the report is
        // stored.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        pw.flush();
        // The trace is saved before any listener runs, so the text is stored even if a listener
        // throws.
        CrashInfoSender.saveCrashInfo(sw.toString());

        for (ICrashListener listener : mListeners) {
            listener.onCrash();
        }

        // With no earlier handler the exception goes no further than this report.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
