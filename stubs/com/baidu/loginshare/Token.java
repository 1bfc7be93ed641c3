/*
 * Stand-in for the sign-in sharing SDK's Token (com.baidu.loginshare.Token): a sign-in (user name,
 * bduss, ptoken) and, when passed to a listener, the event it reports.
 */
package com.baidu.loginshare;

public class Token {
    public String mUsername;

    public String mBduss;

    public String mPtoken;

    public LoginShareEvent mEvent;
}
