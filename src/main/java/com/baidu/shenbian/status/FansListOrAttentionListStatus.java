/*
 * Two constants, FANS and ATTENTION, select which of two lists applies.
 */
package com.baidu.shenbian.status;

public enum FansListOrAttentionListStatus {

	FANS, ATTENTION;
}
