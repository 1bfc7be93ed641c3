/*
 * Told when the scheduler's running or waiting task list changes.
 */
package com.baidu.net;

public interface ISchedulerListener {
	void onRunningListUpdate();
	void onWaitingListUpdate();
}
