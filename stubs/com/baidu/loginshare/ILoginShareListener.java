/*
 * Stand-in for the sign-in sharing SDK's listener (com.baidu.loginshare.ILoginShareListener): told
 * when the shared sign-in changes.
 */
package com.baidu.loginshare;

public interface ILoginShareListener {
    void onLoginShareEvent(Token token);
}
