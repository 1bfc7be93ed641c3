/*
 * ISessionAction that does nothing: the constructor and every method ignore their input.
 */
package com.baidu.shenbian.session;

import android.content.Context;

public class NothingSession implements ISessionAction {

	public NothingSession(Context ctx) {

	}

	@Override
	public void add(String id) {

	}

	@Override
	public void submit() {
	}

	@Override
	public void post() {
	}

}
