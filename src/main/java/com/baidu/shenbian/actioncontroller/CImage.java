/*
 * Applies native image filters to a bitmap through one shared JNI object. Each filter method
 * follows the same path: it reads the width and height, copies the pixels into an ARGB int array,
 * and calls filterImage with a filter code and, for some filters, a table loaded from an assets
 * file. It then writes the array back into the same bitmap with ImageProcess.ChangeBitmapData. Any
 * exception is printed and swallowed, and the input bitmap is returned in every case, so callers
 * get no signal that filtering failed.
 */
package com.baidu.shenbian.actioncontroller;

import android.content.Context;
import android.graphics.Bitmap;

import com.image.filter.JNI;

import java.io.InputStream;

public class CImage {

	/**
	 * All filter methods share this one instance, so every filter call goes through the same
	 * native object.
	 */
	public static JNI mJni = new JNI();

	/** 淡紫色滤镜 */
	public static Bitmap lightPurple(Bitmap image) {
		try {
			long cTime = System.currentTimeMillis();
			int width = image.getWidth();
			int height = image.getHeight();
			// The pixel array is filtered by the native call and then copied back, so the returned
			// bitmap is the argument itself, not a new one.
			int[] pixels = ImageProcess.bitmap2IntARGB(image);

			mJni.filterImage(pixels, null, width, height,
					JNI.kFilterLightPurple);
			ImageProcess.ChangeBitmapData(image, pixels);
			long useTime = System.currentTimeMillis() - cTime;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	/** 北京 */
	public static Bitmap general(Bitmap image) {
		int[] pixels;

		try {
			int width = image.getWidth();
			int height = image.getHeight();
			pixels = ImageProcess.bitmap2IntARGB(image);

			// Filters without a table pass null as the data argument and are chosen by the filter
			// code alone.
			mJni.filterImage(pixels, null, width, height, JNI.kFilterGeneral);
			ImageProcess.ChangeBitmapData(image, pixels);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	/** 伊斯坦布尔 */
	public static Bitmap StyleYiZhou(Bitmap image, Context context) {
		try {
			long cTime = System.currentTimeMillis();
			int width = image.getWidth();
			int height = image.getHeight();
			int[] pixels = ImageProcess.bitmap2IntARGB(image);
			// The table bytes are read from assets on every call; no copy is kept between calls.
			byte[] TransData = getBytesFromAssets("Resource/TiltLomo.TMFiltersTemp", context);
			mJni.filterImage(pixels, TransData, width, height,
					JNI.kFilterTiltLomo);
			ImageProcess.ChangeBitmapData(image, pixels);
			long useTime = System.currentTimeMillis() - cTime;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	/** paradise */
	public static Bitmap paradise(Bitmap image, Context context) {
		try {
			int width = image.getWidth();
			int height = image.getHeight();
			int[] pixels = ImageProcess.bitmap2IntARGB(image);
			byte[] TransData = getBytesFromAssets("Resource/aj.TMFiltersTemp", context);
			// paradise, pollitan and kirdeluxe load the same asset file and differ only in the
			// filter code they pass.
			mJni.filterImage(pixels, TransData, width, height, 4);
			ImageProcess.ChangeBitmapData(image, pixels);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	/** pollitan */
	public static Bitmap pollitan(Bitmap image, Context context) {
		try {
			int width = image.getWidth();
			int height = image.getHeight();
			int[] pixels = ImageProcess.bitmap2IntARGB(image);
			byte[] TransData = getBytesFromAssets("Resource/aj.TMFiltersTemp", context);
			// Same table file as paradise; only the code passed to filterImage changes.
			mJni.filterImage(pixels, TransData, width, height, 5);
			ImageProcess.ChangeBitmapData(image, pixels);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	/** kirdeluxe */
	public static Bitmap kirdeluxe(Bitmap image, Context context) {
		try {
			int width = image.getWidth();
			int height = image.getHeight();
			int[] pixels = ImageProcess.bitmap2IntARGB(image);
			byte[] TransData = getBytesFromAssets("Resource/aj.TMFiltersTemp", context);
			mJni.filterImage(pixels, TransData, width, height, 6);
			ImageProcess.ChangeBitmapData(image, pixels);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	/** lomo */
	public static Bitmap lomo(Bitmap image, Context context) {
		try {
			int width = image.getWidth();
			int height = image.getHeight();
			int[] pixels = ImageProcess.bitmap2IntARGB(image);
			// If this asset cannot be opened, the table arrives as null, because
			// getBytesFromAssets returns null on that failure.
			byte[] TransData = getBytesFromAssets("Resource/aj1.TMFiltersTemp", context);
			mJni.filterImage(pixels, TransData, width, height, 7);
			ImageProcess.ChangeBitmapData(image, pixels);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	/** valentinemartini */
	public static Bitmap valentinemartini(Bitmap image, Context context) {
		try {
			int width = image.getWidth();
			int height = image.getHeight();
			int[] pixels = ImageProcess.bitmap2IntARGB(image);
			// Asset paths are relative to the assets root and must match the packaged file name
			// exactly.
			byte[] TransData = getBytesFromAssets("Resource/aj11.TMFiltersTemp", context);
			mJni.filterImage(pixels, TransData, width, height, 8);
			ImageProcess.ChangeBitmapData(image, pixels);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	/** nashville */
	public static Bitmap nashville(Bitmap image) {
		int[] pixels;

		try {
			int width = image.getWidth();
			int height = image.getHeight();
			pixels = ImageProcess.bitmap2IntARGB(image);

			// Like general, this filter needs no table and is selected purely by its numeric code.
			mJni.filterImage(pixels, null, width, height, 9);
			ImageProcess.ChangeBitmapData(image, pixels);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	/** toyCamera */
	public static Bitmap toyCamera(Bitmap image, Context context) {
		try {
			int width = image.getWidth();
			int height = image.getHeight();
			int[] pixels = ImageProcess.bitmap2IntARGB(image);
			byte[] TransData = getBytesFromAssets("Resource/tc.TMFiltersTemp", context);
			// Loads its table from its own asset file before filtering.
			mJni.filterImage(pixels, TransData, width, height, 10);
			ImageProcess.ChangeBitmapData(image, pixels);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	/** lomoD */
	public static Bitmap lomoD(Bitmap image, Context context) {
		try {
			int width = image.getWidth();
			int height = image.getHeight();
			int[] pixels = ImageProcess.bitmap2IntARGB(image);
			byte[] TransData = getBytesFromAssets("Resource/lomoD.TMFiltersTemp", context);
			// Codes here are passed as literals rather than through JNI constants, so any change
			// to the native codes needs matching edits in these methods.
			mJni.filterImage(pixels, TransData, width, height, 15);
			ImageProcess.ChangeBitmapData(image, pixels);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	/** BPY */
	public static Bitmap BPY(Bitmap image) {
		int[] pixels;

		try {
			int width = image.getWidth();
			int height = image.getHeight();
			pixels = ImageProcess.bitmap2IntARGB(image);

			// Table-free, with the same in-place copy and write-back as general.
			mJni.filterImage(pixels, null, width, height, 11);
			ImageProcess.ChangeBitmapData(image, pixels);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	/** polariod */
	public static Bitmap polariod(Bitmap image, Context context) {
		try {
			int width = image.getWidth();
			int height = image.getHeight();
			int[] pixels = ImageProcess.bitmap2IntARGB(image);
			byte[] TransData = getBytesFromAssets("Resource/po.TMFiltersTemp", context);
			// Uses its own asset table, loaded fresh on each call like the other table filters.
			mJni.filterImage(pixels, TransData, width, height, 14);
			ImageProcess.ChangeBitmapData(image, pixels);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	/** 灰色 */
	public static Bitmap grayscale(Bitmap image) {
		int[] pixels;

		try {
			int width = image.getWidth();
			int height = image.getHeight();
			pixels = ImageProcess.bitmap2IntARGB(image);

			// Table-free; the filtered pixels overwrite the caller's bitmap.
			mJni.filterImage(pixels, null, width, height, 12);
			ImageProcess.ChangeBitmapData(image, pixels);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	/** HJ */
	public static Bitmap HJ(Bitmap image) {
		int[] pixels;

		try {
			int width = image.getWidth();
			int height = image.getHeight();
			pixels = ImageProcess.bitmap2IntARGB(image);

			// Table-free, chosen by code alone.
			mJni.filterImage(pixels, null, width, height, 13);
			ImageProcess.ChangeBitmapData(image, pixels);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	/** 美肤 */
	public static Bitmap skinBeautiful(Bitmap image) {
		int[] pixels;

		try {
			int width = image.getWidth();
			int height = image.getHeight();
			pixels = ImageProcess.bitmap2IntARGB(image);

			// Filters the whole image at once; no region or strength can be passed.
			mJni.filterImage(pixels, null, width, height, 16);
			ImageProcess.ChangeBitmapData(image, pixels);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	/** 去噪 */
	public static Bitmap denoise(Bitmap image) {
		int[] pixels;

		try {
			int width = image.getWidth();
			int height = image.getHeight();
			pixels = ImageProcess.bitmap2IntARGB(image);

			// Like skinBeautiful, this works on the whole image with no extra parameters.
			mJni.filterImage(pixels, null, width, height, 17);
			ImageProcess.ChangeBitmapData(image, pixels);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	/** 从assets中读取byte数据 */
	private static byte[] getBytesFromAssets(String fileName, Context mActivity) {
		// Returns null when the asset cannot be opened; the filter methods pass the result
		// straight to filterImage without checking it.
		byte[] bytes = null;
		try {
			InputStream is = mActivity.getResources().getAssets().open(fileName);
			// The array is sized from available() and then filled by a single read call.
			int lenght = is.available();
			bytes = new byte[lenght];
			is.read(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}
}
