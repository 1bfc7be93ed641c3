package com.baidu.com;

/**
 * A shared component handed out by a ComFactory: callers reach the shared instance through
 * getInstance() and pair each creation with one release().
 */
public interface IComInterface {
	IComInterface getInstance();
	/**
	 * Undoes one creation; call it once for each creation, however often getInstance() was called.
	 */
	void release();
}
