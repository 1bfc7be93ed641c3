/*
 * Integer codes 0 to 3 for the stages of a send.
 */
package com.baidu.input.voice;

class SendStatus {
	public static final int INITIAL  = 0;
	public static final int ISSENDING= 1;	
	public static final int ISOVER   = 2;
	public static final int QUIT     = 3;
}
