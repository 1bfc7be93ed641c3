/*
 * Bridges login to the system account store. getAccount picks the first account of the fixed type,
 * getBDuss and gotoLoginPage ask the account manager for its token, and PassportHelper keeps that
 * token for isLogin and doLogout to read. Without such an account getBDuss returns an empty string
 * and gotoLoginPage opens the app's own login screen.
 */
package com.baidu.shenbian.passport;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.shenbian.activity.App;
import com.baidu.shenbian.activity.LoginActivity;
import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.Util;

/**
 * 系统帐号通行证：手机系统里登录的帐号（AccountManager 中类型为 "com.baidu" 的帐号，
 * 与 App.hasBaiduAccount 所查的相同），bduss 是该帐号的 auth token。
 * 没有这样的帐号时：bduss 为空，未登录，登录页换成应用自己的 LoginActivity。
 */
public class BaiDuPassport {
    private static final String TAG = "BaiDuPassport";

    private static final String ACCOUNT_TYPE = "com.baidu";

    private static final String TOKEN_TYPE = "BDUSS";

    private static BaiDuPassport instance;

    private BaiDuPassport() {
    }

    public static BaiDuPassport getPassport() {
        if (instance == null) {
            instance = new BaiDuPassport();
        }
        return instance;
    }

    private static Account getAccount(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        // Only the first matching account is used: with several, the rest are ignored, and with
        // none the result is null.
        return accounts.length > 0 ? accounts[0] : null;
    }

    /**
     * 阻塞调用，须在非 UI 线程执行；帐号需要登录时由 act 弹出系统的登录界面。取不到时返回空串。
     */
    public static String getBDuss(Activity act) {
        Account account = getAccount(act);
        if (account == null) {
            return "";
        }
        try {
            // getResult blocks until the account manager answers; passing the activity lets the
            // account manager show its own login screen.
            Bundle result = AccountManager.get(act)
                    .getAuthToken(account, TOKEN_TYPE, null, act, null, null).getResult();
            String bduss = result.getString(AccountManager.KEY_AUTHTOKEN);
            // A null token becomes "", so callers can test the result with Util.isEmpty and never
            // see null.
            return bduss == null ? "" : bduss;
        } catch (Exception e) {
            MyLog.e(TAG, "getBDuss failed: " + e);
            return "";
        }
    }

    /**
     * 有系统帐号并且已取得它的 bduss 才算登录
     */
    public static boolean isLogin() {
        // Both checks are needed: a stored bduss alone counts as logged out once the system
        // account is gone.
        return getAccount(App.getContext()) != null && !Util.isEmpty(PassportHelper.getBduss());
    }

    /**
     * 作废本应用取得的 token；PassportHelper 随后清掉本地保存的 bduss
     */
    public static void doLogout() {
        String bduss = PassportHelper.getBduss();
        // Skipped when nothing is stored, so logging out twice makes no account-manager call.
        if (!Util.isEmpty(bduss)) {
            AccountManager.get(App.getContext()).invalidateAuthToken(ACCOUNT_TYPE, bduss);
        }
    }

    /**
     * 有系统帐号时请系统登录（必要时弹出它的登录界面），取得 bduss 后拉取用户信息；没有时打开 LoginActivity。
     */
    public void gotoLoginPage(final Activity act) {
        Account account = getAccount(act);
        if (account == null) {
            Intent intent = new Intent();
            intent.setClass(act, LoginActivity.class);
            act.startActivity(intent);
            return;
        }
        // Non-blocking form: with no handler given, the callback runs later on the main thread and
        // carries the token.
        AccountManager.get(act).getAuthToken(account, TOKEN_TYPE, null, act,
                new AccountManagerCallback<Bundle>() {

                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                        try {
                            PassportHelper.getPassportHelper().setBduss(
                                    future.getResult().getString(AccountManager.KEY_AUTHTOKEN));
                            // Runs only when the token was read and saved without an exception.
                            App.getApp().requestUserId();
                        } catch (Exception e) {
                            MyLog.e(TAG, "login failed: " + e);
                        }
                    }
                }, null);
    }
}
