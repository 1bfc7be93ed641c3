/*
 * Stand-in for the sign-in sharing SDK's assistant (com.baidu.loginshare.LoginShareAssistant). The
 * SDK shares one sign-in among the vendor's apps on a device; here no other app takes part, so the
 * stand-in keeps this app's own shared sign-in in SharedPreferences ("loginshare") and tells the
 * listener, on the main thread, when it changes: valid() with a sign-in other than the kept one
 * reports VALID, invalid() while one is kept reports INVALID. Calling either again for the same
 * state reports nothing, so a listener that answers an event by signing in or out again does not
 * loop.
 */
package com.baidu.loginshare;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class LoginShareAssistant {
    private static final String PREFS = "loginshare";

    private static final String KEY_USERNAME = "username";

    private static final String KEY_BDUSS = "bduss";

    private static final String KEY_PTOKEN = "ptoken";

    private static LoginShareAssistant sInstance;

    private SharedPreferences mPrefs;

    private ILoginShareListener mListener;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private LoginShareAssistant() {
    }

    public static synchronized LoginShareAssistant getInstance() {
        if (sInstance == null) {
            sInstance = new LoginShareAssistant();
        }
        return sInstance;
    }

    /** Opens the kept sign-in; tpl and appId name this app to the SDK and are not needed here. */
    public void initial(Context context, String tpl, String appId) {
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void setLoginShareListener(ILoginShareListener listener) {
        mListener = listener;
    }

    /**
     * Called as a screen starts; the SDK picks up sign-ins other apps made meanwhile. No other app
     * shares one here, so there is nothing to pick up.
     */
    public void onActivityCreate() {
    }

    /** This app signed in: keeps the sign-in and reports VALID if it differs from the kept one. */
    public void valid(Token token) {
        if (mPrefs == null || token == null) {
            return;
        }
        if (equal(token.mBduss, mPrefs.getString(KEY_BDUSS, null))
                && equal(token.mUsername, mPrefs.getString(KEY_USERNAME, null))) {
            return;
        }
        mPrefs.edit().putString(KEY_USERNAME, token.mUsername).putString(KEY_BDUSS, token.mBduss)
                .putString(KEY_PTOKEN, token.mPtoken).commit();
        notifyListener(copy(token, LoginShareEvent.VALID));
    }

    /** This app signed out: drops the kept sign-in and reports INVALID if one was kept. */
    public void invalid(Token token) {
        if (mPrefs == null || !mPrefs.contains(KEY_BDUSS)) {
            return;
        }
        mPrefs.edit().clear().commit();
        notifyListener(copy(token, LoginShareEvent.INVALID));
    }

    /** Forgets the listener; the kept sign-in stays for the next start. */
    public void destroy() {
        mListener = null;
    }

    private void notifyListener(final Token token) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ILoginShareListener listener = mListener;
                if (listener != null) {
                    listener.onLoginShareEvent(token);
                }
            }
        });
    }

    private static Token copy(Token token, LoginShareEvent event) {
        Token t = new Token();
        if (token != null) {
            t.mUsername = token.mUsername;
            t.mBduss = token.mBduss;
            t.mPtoken = token.mPtoken;
        }
        t.mEvent = event;
        return t;
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
