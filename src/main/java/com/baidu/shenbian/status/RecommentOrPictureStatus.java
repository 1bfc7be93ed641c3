/*
 * Two constants, PICTURE and RECOMMENT, select which of two kinds applies.
 */
package com.baidu.shenbian.status;

public enum RecommentOrPictureStatus {

	PICTURE, RECOMMENT;
}
