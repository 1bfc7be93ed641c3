/*
 * Stand-in for the sign-in sharing SDK's event kind (com.baidu.loginshare.LoginShareEvent): what a
 * Token passed to ILoginShareListener reports.
 */
package com.baidu.loginshare;

public enum LoginShareEvent {
    /** The user signed in; the token holds the new sign-in. */
    VALID,
    /** The user signed out; the token holds the sign-in that ended. */
    INVALID
}
