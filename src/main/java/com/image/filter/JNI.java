/*
 * Defines integer identifiers 0 to 17 for image filters and declares a native method that applies
 * one filter to a pixel array of the given width and height.
 */
package com.image.filter;

public class JNI {

	public static final int kFilterNone = 0;
	/**
	 * These three identifiers are not final, so other code can reassign them.
	 */
	public static int kFilterLightPurple = 1;
	public static int kFilterTiltLomo = 2;
	public static int kFilterGeneral = 3;
	public static final int kParadise = 4;
	public static final int kVioPolitan = 5;
	public static final int kKirDeluxe = 6;
	public static final int kClassicLomo = 7;
	public static final int kValentineMartini = 8;
	public static final int kNashville = 9;
	public static final int kToyCamera = 10;
	public static final int kBPY = 11;
	public static final int kGrayscale = 12;
	public static final int kHJ = 13;
	public static final int kPolariod = 14;
	public static final int kLomoD = 15;
	public static final int kSkinBeautiful = 16;
	public static final int kDenoise = 17;
	
	/**
	 * Pass one of the identifiers above as filter. The implementation and the meaning of the
	 * returned int come from native code.
	 */
	public native int filterImage(int[] pixelsArray, byte[] faceImage,
			int width, int height, int filter);
}
