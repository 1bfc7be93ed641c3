/*
 * Holds one passport error code paired with its message text; both fields are public and can be
 * changed after construction.
 */
package com.baidu.shenbian.passport;

/**
 * 通行证错误码与对应的提示信息，PassportErrCode 用它建错误码表。
 */
public class CodeMsgPair {
    public int errCode;

    public String errMsg;

    public CodeMsgPair(int errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }
}
