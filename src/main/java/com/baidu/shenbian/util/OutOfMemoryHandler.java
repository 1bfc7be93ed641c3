/*
 * Requests a garbage collection and logs it once the native heap in use reaches a fixed threshold.
 */
package com.baidu.shenbian.util;

import android.os.Debug;

public class OutOfMemoryHandler {
	private static String tag = "OutOfMemoryHandler";

	public static final long TRESHOLD_HEAP_SIZE = 20 * 1020 * 1000;

	public static void gcIfAllocateOutOfHeapSize() {
		long allocHeap = Debug.getNativeHeapAllocatedSize();
		// Allocated bytes are divided by 1024 and compared with TRESHOLD_HEAP_SIZE, which is 20 *
		// 1020 * 1000 = 20,400,000.
		long kbAllocHeap = allocHeap / 1024;// 已经使用是多少k
		if (kbAllocHeap >= TRESHOLD_HEAP_SIZE)
			handle();

	}

	public static void handle() {
		System.gc();
		MyLog.ii(tag, "system.gc()");
	}
}
