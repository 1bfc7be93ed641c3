/*
 * Plain holder for a byte buffer with its flag, index, length and key.
 */
package com.baidu.input.voice;

class CallbackData {
	byte [] buffer;
	int flag;
	int idx;
	int len;
	String mGlobalKey;
}
