/*
 * Operations to record a session action id, store pending ones and upload them.
 */
package com.baidu.shenbian.session;

public interface ISessionAction {
	public void add(String id);

	public void submit();
	
	public void post();
}
