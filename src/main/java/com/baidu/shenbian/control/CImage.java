/*
 * Static wrappers that run a native image filter on a bitmap in place. Each wrapper reads the size
 * and copies the pixels into an ARGB int array through ImageProcess. It then calls the shared JNI
 * object with a filter id and, for some filters, a byte table loaded from assets, and writes the
 * array back into the same bitmap. Any exception is printed and swallowed, and the input bitmap is
 * returned either way. The return value therefore never shows whether the filter ran.
 */
package com.baidu.shenbian.control;

import android.content.Context;
import android.graphics.Bitmap;

import com.image.filter.JNI;

import java.io.InputStream;

public class CImage {

	/**
	 * One JNI instance is shared by every filter method, so concurrent calls all go through the
	 * same object.
	 */
	public static JNI mJni = new JNI();

	public static Bitmap lightPurple(Bitmap bm) {
		try {
			long lastTime = System.currentTimeMillis();
			int nWidth = bm.getWidth();
			int nHeight = bm.getHeight();
			// The native filter edits this array, not the bitmap. The bitmap changes only when
			// ChangeBitmapData writes the array back.
			int[] pix = ImageProcess.bitmap2IntARGB(bm);
			mJni.filterImage(pix, null, nWidth, nHeight, JNI.kFilterLightPurple);
			ImageProcess.ChangeBitmapData(bm, pix);
			long nTime = System.currentTimeMillis() - lastTime;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The same object that came in is returned; no new bitmap is created.
		return bm;
	}
	
	public static Bitmap general(Bitmap bm) {
		try {
			int nWidth = bm.getWidth();
			int nHeight = bm.getHeight();
			int[] pix = ImageProcess.bitmap2IntARGB(bm);
			mJni.filterImage(pix, null, nWidth, nHeight,
					JNI.kFilterGeneral);
			ImageProcess.ChangeBitmapData(bm, pix);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}
	
	public static Bitmap StyleYiZhou(Bitmap bm, Context ActivityObj) {
		try {
			long lastTime = System.currentTimeMillis();
			int nWidth = bm.getWidth();
			int nHeight = bm.getHeight();
			int[] pix = ImageProcess.bitmap2IntARGB(bm);
			// The table is read from assets on every call. If the asset cannot be opened,
			// getBytesFromAssets returns null and null is passed to the native call.
			byte[] TransData = getBytesFromAssets("Resource/TiltLomo.TMFiltersTemp",ActivityObj);
			mJni.filterImage(pix, TransData, nWidth, nHeight, JNI.kFilterTiltLomo);
			ImageProcess.ChangeBitmapData(bm, pix);
			long nTime = System.currentTimeMillis() - lastTime;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}

	public static Bitmap paradise(Bitmap bm, Context ActivityObj) {
		try {
			int nWidth = bm.getWidth();
			int nHeight = bm.getHeight();
			int[] pix = ImageProcess.bitmap2IntARGB(bm);
			byte[] TransData = getBytesFromAssets("Resource/aj.TMFiltersTemp",ActivityObj);
			// From here the filter is chosen by a bare numeric id rather than a named JNI
			// constant; the id must match what the native library expects.
			mJni.filterImage(pix, TransData, nWidth, nHeight, 4);
			ImageProcess.ChangeBitmapData(bm, pix);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}

	public static Bitmap pollitan(Bitmap bm, Context ActivityObj) {
		try {
			int nWidth = bm.getWidth();
			int nHeight = bm.getHeight();
			int[] pix = ImageProcess.bitmap2IntARGB(bm);
			// Same asset table as paradise and kirdeluxe; only the filter id differs (4, 5 and 6).
			byte[] TransData = getBytesFromAssets("Resource/aj.TMFiltersTemp",ActivityObj);
			mJni.filterImage(pix, TransData, nWidth, nHeight, 5);
			ImageProcess.ChangeBitmapData(bm, pix);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}

	public static Bitmap kirdeluxe(Bitmap bm, Context ActivityObj) {
		try {
			int nWidth = bm.getWidth();
			int nHeight = bm.getHeight();
			int[] pix = ImageProcess.bitmap2IntARGB(bm);
			byte[] TransData = getBytesFromAssets("Resource/aj.TMFiltersTemp",ActivityObj);
			mJni.filterImage(pix, TransData, nWidth, nHeight, 6);
			ImageProcess.ChangeBitmapData(bm, pix);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}

	public static Bitmap lomo(Bitmap bm, Context ActivityObj) {
		try {
			int nWidth = bm.getWidth();
			int nHeight = bm.getHeight();
			int[] pix = ImageProcess.bitmap2IntARGB(bm);
			// lomo and valentinemartini each load their own table, aj1 and aj11, with ids 7 and 8.
			byte[] TransData = getBytesFromAssets("Resource/aj1.TMFiltersTemp",ActivityObj);
			mJni.filterImage(pix, TransData, nWidth, nHeight, 7);
			ImageProcess.ChangeBitmapData(bm, pix);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}

	public static Bitmap valentinemartini(Bitmap bm, Context ActivityObj) {
		try {
			int nWidth = bm.getWidth();
			int nHeight = bm.getHeight();
			int[] pix = ImageProcess.bitmap2IntARGB(bm);
			byte[] TransData = getBytesFromAssets("Resource/aj11.TMFiltersTemp",ActivityObj);
			mJni.filterImage(pix, TransData, nWidth, nHeight, 8);
			ImageProcess.ChangeBitmapData(bm, pix);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}

	public static Bitmap nashville(Bitmap bm) {
		try {
			int nWidth = bm.getWidth();
			int nHeight = bm.getHeight();
			int[] pix = ImageProcess.bitmap2IntARGB(bm);
			// Filters without a context argument (general, lightPurple, nashville, BPY, grayscale,
			// HJ, skinBeautiful, denoise) pass null as the table.
			mJni.filterImage(pix, null, nWidth, nHeight, 9);
			ImageProcess.ChangeBitmapData(bm, pix);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}

	public static Bitmap toyCamera(Bitmap bm, Context ActivityObj) {
		try {
			int nWidth = bm.getWidth();
			int nHeight = bm.getHeight();
			int[] pix = ImageProcess.bitmap2IntARGB(bm);
			byte[] TransData = getBytesFromAssets("Resource/tc.TMFiltersTemp",ActivityObj);
			// Context is needed only to reach the assets for the tc table.
			mJni.filterImage(pix, TransData, nWidth, nHeight, 10);
			ImageProcess.ChangeBitmapData(bm, pix);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}
	
	public static Bitmap lomoD(Bitmap bm, Context ActivityObj) {
		try {
			int nWidth = bm.getWidth();
			int nHeight = bm.getHeight();
			int[] pix = ImageProcess.bitmap2IntARGB(bm);
			byte[] TransData = getBytesFromAssets("Resource/lomoD.TMFiltersTemp",ActivityObj);
			// Loads the lomoD table with id 15.
			mJni.filterImage(pix, TransData, nWidth, nHeight, 15);
			ImageProcess.ChangeBitmapData(bm, pix);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}
	
	public static Bitmap BPY(Bitmap bm) {
		try {
			int nWidth = bm.getWidth();
			int nHeight = bm.getHeight();
			int[] pix = ImageProcess.bitmap2IntARGB(bm);
			mJni.filterImage(pix, null, nWidth, nHeight, 11);
			ImageProcess.ChangeBitmapData(bm, pix);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}
	
	public static Bitmap polariod(Bitmap bm, Context ActivityObj) {
		try {
			int nWidth = bm.getWidth();
			int nHeight = bm.getHeight();
			int[] pix = ImageProcess.bitmap2IntARGB(bm);
			byte[] TransData = getBytesFromAssets("Resource/po.TMFiltersTemp",ActivityObj);
			// Loads the po table with id 14.
			mJni.filterImage(pix, TransData, nWidth, nHeight, 14);
			ImageProcess.ChangeBitmapData(bm, pix);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}
	
	public static Bitmap grayscale(Bitmap bm) {
		try {
			int nWidth = bm.getWidth();
			int nHeight = bm.getHeight();
			int[] pix = ImageProcess.bitmap2IntARGB(bm);
			mJni.filterImage(pix, null, nWidth, nHeight, 12);
			ImageProcess.ChangeBitmapData(bm, pix);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}

	public static Bitmap HJ(Bitmap bm) {
		try {
			int nWidth = bm.getWidth();
			int nHeight = bm.getHeight();
			int[] pix = ImageProcess.bitmap2IntARGB(bm);
			mJni.filterImage(pix, null, nWidth, nHeight, 13);
			ImageProcess.ChangeBitmapData(bm, pix);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}
	
	public static Bitmap skinBeautiful(Bitmap bm) {
		try {
			int nWidth = bm.getWidth();
			int nHeight = bm.getHeight();
			int[] pix = ImageProcess.bitmap2IntARGB(bm);
			// Ids 16 and 17 (skinBeautiful, denoise) need no table.
			mJni.filterImage(pix, null, nWidth, nHeight, 16);
			ImageProcess.ChangeBitmapData(bm, pix);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}
	
	public static Bitmap denoise (Bitmap bm) {
		try {
			int nWidth = bm.getWidth();
			int nHeight = bm.getHeight();
			int[] pix = ImageProcess.bitmap2IntARGB(bm);
			mJni.filterImage(pix, null, nWidth, nHeight, 17);
			ImageProcess.ChangeBitmapData(bm, pix);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}

	
	/**
	 * Loads a whole asset file into memory for use as a filter table. The buffer is sized from
	 * available() and filled by a single read. If opening or sizing fails, the exception is
	 * printed and null is returned.
	 */
	private static byte[] getBytesFromAssets(String strFilterName, Context ActivityObj) {
		byte [] data = null;
		try {
			InputStream in = ActivityObj.getResources().getAssets().open(strFilterName);
			int lenght = in.available();
			data = new byte[lenght];
			in.read(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

}
