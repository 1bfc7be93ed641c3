/*
 * Static helpers that decode images from files or assets (optionally downsampled by a power of
 * two), write bitmaps as JPEG or PNG, read the EXIF orientation tag, and convert between Bitmap
 * objects and flat pixel arrays. Packed 0xAARRGGBB ints from getPixels are split low byte first
 * (B,G,R for the 3-byte form, B,G,R,A for the 4-byte form), and bytes2Bimap and bytesARGB2Bimap
 * rebuild them in the same order, so arrays from one side can be fed to the other. The resize
 * helpers draw through createScaledBitmap with filtering; FittingWindow first shrinks the target
 * box to keep the source aspect ratio. Many methods catch exceptions, print them, and return null
 * or a partial result instead of throwing.
 */
package com.baidu.shenbian.actioncontroller;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageProcess {
    
    /**
     * Decodes the whole file at full size with dithering off; BitmapFactory.decodeFile returns
     * null when the file is missing or cannot be decoded.
     */
    public static Bitmap OpenPic(String path) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The image is decoded with the largest power-of-two inSampleSize that keeps both sides at
     * least the given width and height.
     */
    public static Bitmap OpenPic(String path, int width, int height) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // A bounds-only pass fills outWidth and outHeight without allocating any pixels.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        int scale = 1;
        // Example: a 4000x3000 file with a request of 1000x700 checks 2000x1500 (passes, scale 2),
        // then 1000x750 (passes, scale 4), then 500x375 (fails), so it decodes at inSampleSize 4
        // to 1000x750. A width or height of zero or less leaves scale at 1, which gives a
        // full-size decode.
        while (width > 0 && height > 0 && opt.outWidth / (scale * 2) >= width
                && opt.outHeight / (scale * 2) >= height) {
            scale *= 2;
        }
        // A fresh Options object clears inJustDecodeBounds, so this second pass actually decodes
        // pixels.
        opt = new BitmapFactory.Options();
        opt.inSampleSize = scale;
        return BitmapFactory.decodeFile(path, opt);
    }

    public static void savePicHigh(String path, Bitmap bmp, int quality) {

    }

    /**
     * Quality 1 writes JPEG at 85 and quality 2 writes PNG, where the 100 has no effect because
     * PNG is lossless. Any other value still creates or truncates the file but writes no image
     * data into it.
     */
    public static void savePic(String path, Bitmap bmp, int quality) {
        File myCaptureFile = new File(path);
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
            if (quality == 1) // 24bit
            {
                bmp.compress(Bitmap.CompressFormat.JPEG, 85, bos);
            } else if (quality == 2) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
            }
            // Flush and close run only after the stream opened; a failure here is printed and not
            // reported to the caller.
            try {
                bos.flush();
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Writes straight to a FileOutputStream. On the JPEG path the caller's bitmap is recycled
     * after being copied, so the caller must not use bmp afterward; the PNG path leaves bmp
     * usable.
     */
    public static void savePicUnbuffered(String path, Bitmap bmp, int quality) {
        File myCaptureFile = new File(path);
        FileOutputStream bos = null;
        try {
            bos = new FileOutputStream(myCaptureFile);
            if (quality == 1) // 24bit
            {
                // The ARGB_8888 mutable copy is what gets compressed, which is why the source can
                // be recycled before compress runs.
                Bitmap bmpMid = bmp.copy(Bitmap.Config.ARGB_8888, true);
                bmp.recycle();
                bmpMid.compress(Bitmap.CompressFormat.JPEG, 85, bos);

            } else if (quality == 2) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
            }

            try {
                bos.flush();
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Decodes a preview whose sides are both under 1200 pixels, using inPreferredConfig as the
     * pixel format, and returns null if the file cannot be opened.
     */
    public static Bitmap PreviewBigPic(String path, Bitmap.Config config) {
        File f = new File(path);
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            // This first stream is used up by the bounds pass, so the real decode below opens a
            // new stream on the same file.
            FileInputStream input = new FileInputStream(f);
            BitmapFactory.decodeStream(input, null, o);
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            // Halves both sides until both are under 1200. Example: 4000x3000 goes to 2000x1500
            // (scale 2), then to 1000x750 (scale 4), and stops there. An image that is already
            // small keeps scale 1 and takes the unscaled branch below.
            while (true)
            {
                if (width_tmp < 1200 && height_tmp < 1200) {
                    break;
                }

                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            if (scale > 1)
            {
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inSampleSize = scale;
                o2.inJustDecodeBounds = false;
                o2.inDither = false;
                o2.inPreferredConfig = config;
                FileInputStream input1 = new FileInputStream(f);
                Bitmap temp = BitmapFactory.decodeStream(input1, null, o2);
                try {
                    input1.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return temp;
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDither = false;
                options.inPreferredConfig = config;
                return BitmapFactory.decodeFile(path, options);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Returns the raw EXIF orientation value as a string, or null when ExifInterface cannot read
     * the file or the tag is absent.
     */
    public static String getJpgOritation(String name) {
        return getAtt.getAttri(name);
    }

    /**
     * Holds the EXIF lookup that getJpgOritation delegates to.
     */
    private static class getAtt {
        public static String getAttri(String name)
        {
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(name);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (exif == null) {
                return null;
            }
            return exif.getAttribute(ExifInterface.TAG_ORIENTATION);
        }
    }

    /**
     * Decodes an asset stream into ARGB_8888 with dithering off; returns null if the asset cannot
     * be opened or read.
     */
    public static Bitmap LoadAssertsPic(String path, AssetManager am) {
        Bitmap bmp = null;
        try {
            long lastTime = System.currentTimeMillis();
            InputStream is = am.open(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;

            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bmp = BitmapFactory.decodeStream(is, null, options);

            is.close();
            long now = System.currentTimeMillis();

            long usedTime = now - lastTime;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * ARGB888模式转换位BGR888
     */
    public static byte[] bitmap2Byte(Bitmap bmp) {

        int w, h;
        byte[] data = null;
        int i, j, posOne, posThree;

        try {

            w = bmp.getWidth();
            h = bmp.getHeight();
            // The output uses three bytes per pixel, so a w x h bitmap gives w*h*3 bytes with
            // alpha dropped.
            int[] pix = new int[w * h];
            data = new byte[w * h * 3];

            bmp.getPixels(pix, 0, w, 0, 0, w, h);
            posOne = 0;
            posThree = 0;

            // pix is row-major with stride w, so posOne simply walks every pixel in order while
            // posThree advances three bytes at a time. Example: pixel 0xFF336699 becomes the bytes
            // 0x99, 0x66, 0x33.
            for (i = posOne; i < h; i++) {
                for (j = 0; j < w; j++) {
                    data[posThree + 0] = (byte) (pix[posOne] & 0xff);// BLUE
                    data[posThree + 1] = (byte) ((pix[posOne] >> 8) & 0xff);// GREEN
                    data[posThree + 2] = (byte) ((pix[posOne] >> 16) & 0xff);// RED
                    posThree += 3;
                    posOne += 1;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }    

    /**
     * Always produces a mutable ARGB_8888 copy, whatever the source config is; returns null if the
     * copy throws.
     */
    public static Bitmap Clone(Bitmap bmp) {
        Bitmap bmpDst = null;
        try {
            bmpDst = bmp.copy(Bitmap.Config.ARGB_8888, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmpDst;

    }

    /**
     * ARGB8888模式转换位ARGB8888
     */
    public static byte[] bitmap2ByteARGB(Bitmap bmp) {
        int w, h;
        byte[] data = null;
        int i, j, pos, posOne;

        try {

            w = bmp.getWidth();
            h = bmp.getHeight();

            // Four bytes per pixel, laid out as in the loop below. Example: 0x80336699 becomes
            // 0x99, 0x66, 0x33, 0x80, which is the layout changeARGB and bytesARGB2Bimap expect.
            data = new byte[w * h * 4];
            int[] pix = new int[w * h];
            bmp.getPixels(pix, 0, w, 0, 0, w, h);
            pos = 0;
            posOne = 0;

            for (i = posOne; i < h; i++) {
                for (j = 0; j < w; j++) {
                    int value = pix[posOne];
                    data[pos + 0] = (byte) (value & 0xff);// BLUE
                    data[pos + 1] = (byte) ((value >> 8) & 0xff);// GREEN
                    data[pos + 2] = (byte) ((value >> 16) & 0xff);// RED
                    data[pos + 3] = (byte) ((value >> 24) & 0xff);// Alpha
                    pos += 4;
                    posOne += 1;

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 将ARGB_8888转换为int[]
     */
    public static int[] bitmap2IntARGB(Bitmap bmp) {
        // Returns the pixels as row-major 0xAARRGGBB ints, or null if reading fails before the
        // array is allocated.
        int w, h;
        int[] pix = null;
        try {

            w = bmp.getWidth();
            h = bmp.getHeight();
            pix = new int[w * h];
            bmp.getPixels(pix, 0, w, 0, 0, w, h);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return pix;
    }

    /**
     * Inverse of bitmap2Byte. It needs exactly w*h*3 bytes; a null array, a length mismatch or a
     * failed creation returns null.
     */
    public static Bitmap bytes2Bimap(byte[] data, int w, int h) {
        Bitmap bitmap = null;
        int i, j, posOne, posThree;
        try {

            if (data.length != w * h * 3) {
                return null;
            }

            // A zero-length array gets past the length check only when w*h is 0, and it then
            // returns null because no bitmap is created.
            if (data.length > 0) {

                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

                if (bitmap == null) {
                    return null;
                } else {
                    int[] pix = new int[w * h];
                    posOne = 0;
                    posThree = 0;

                    for (i = posOne; i < h; i++) {
                        for (j = 0; j < w; j++) {
                            // The alpha byte is set to 0xff, so every pixel is fully opaque in
                            // the ARGB_8888 result.
                            pix[posOne] = (data[posThree + 0] & 0xff) + ((data[posThree + 1] & 0xff) << 8) + ((data[posThree + 2] & 0xff) << 16) + (0xff << 24);
                            posThree += 3;
                            posOne += 1;
                        }
                    }

                    bitmap.setPixels(pix, 0, w, 0, 0, w, h);

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * Inverse of bitmap2ByteARGB. Because the size check sits inside the non-empty branch, an
     * empty array returns null whatever w and h are.
     */
    public static Bitmap bytesARGB2Bimap(byte[] data, int w, int h) {
        Bitmap bitmap = null;
        int i, j, pos, posOne;
        try {

            if (data.length > 0) {

                if (data.length != w * h * 4) {
                    return null;
                }

                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

                if (bitmap == null) {
                    return null;
                } else {
                    int[] pix = new int[w * h];
                    pos = 0;
                    posOne = 0;

                    for (i = posOne; i < h; i++) {
                        for (j = 0; j < w; j++) {
                            pix[posOne] = (data[pos + 0] & 0xff) + ((data[pos + 1] & 0xff) << 8) + ((data[pos + 2] & 0xff) << 16) + ((data[pos + 3] & 0xff) << 24);//BLUE, GREEN, RED, Alpha
                            pos += 4;
                            posOne += 1;
                        }
                    }

                    bitmap.setPixels(pix, 0, w, 0, 0, w, h);

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return bitmap;
    }

    /**
     * Hands the caller's array straight to setPixels; returns null for a length other than w*h, an
     * empty array, or an exception.
     */
    public static Bitmap intARGB2Bimap(int[] data, int w, int h) {

        try {

            if (data.length != w * h) {
                return null;
            }

            if (data.length > 0) {
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                if (bitmap == null) {
                    return null;
                } else {
                    bitmap.setPixels(data, 0, w, 0, 0, w, h);
                    return bitmap;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Overwrites the given bitmap in place and returns the same object. setPixels throws
     * IllegalStateException on an immutable bitmap, and here that is caught and returns null, so
     * pass a mutable bitmap such as one from Clone.
     */
    public static Bitmap ChangeBitmapData(Bitmap bmp, int[] data) {
        try {

            int w = bmp.getWidth();
            int h = bmp.getHeight();

            if (data.length != w * h) {
                return null;
            }

            if (data.length > 0) {
                bmp.setPixels(data, 0, w, 0, 0, w, h);
                return bmp;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 数据按ARGB_8888排列，分量小于0的时候代表不改变
    public static boolean changeARGB(byte[] data, int a, int r, int g, int b) {
        try {

            // Steps four bytes per pixel in the bitmap2ByteARGB layout: offset 3 is alpha, 2 red,
            // 1 green, 0 blue. The byte cast keeps only the low 8 bits, so 300 is stored as 44.
            // The result is true whether or not an exception occurred.
            for (int i = 0; i < data.length; i += 4) {
                if (a >= 0) {
                    data[i + 3] = (byte) a;
                }

                if (r >= 0) {
                    data[i + 2] = (byte) r;
                }

                if (g >= 0) {
                    data[i + 1] = (byte) g;
                }

                if (b >= 0) {
                    data[i + 0] = (byte) b;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;

    }

    // 数据按ARGB_8888排列，分量不在0到255之间的时候代表不改变
    public static boolean changeIntARGB(int[] data, int a, int r, int g, int b) {

        try {

            for (int i = 0; i < data.length; i++) {
                if (a >= 0 && a < 256) {
                    // Each channel is masked out first and then the new value is added. Example:
                    // 0x11223344 with r 0xAA becomes 0x11003344, then 0x11AA3344. The a<<24 shift
                    // may set the sign bit, which is harmless because the old alpha was already
                    // cleared.
                    data[i] = (data[i] & 0x00ffffff) + (a << 24);
                }

                if (r >= 0 && r < 256) {
                    data[i] = (data[i] & ~0x00ff0000) + (r << 16);
                }

                if (g >= 0 && g < 256) {
                    data[i] = (data[i] & ~0x0000ff00) + (g << 8);
                }

                if (b >= 0 && b < 256) {
                    data[i] = (data[i] & ~0x000000ff) + (b << 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 缩放到指定大小
     *
     * @param dstW 宽度缩放大小
     * @param dstH 高度缩放大小
     * @param isNeedRelease 是否需要釋放
     * @hide
     */
    public static Bitmap resize(Bitmap bmp, int dstW, int dstH, boolean isNeedRelease) {
        Bitmap bmpDst = null;

        try {

            // When the size already matches, a mutable copy is still made, so the result is never
            // bmp itself; this matters because bmp may be recycled below.
            if ((dstW == bmp.getWidth()) && (dstH == bmp.getHeight())) {
                bmpDst = bmp.copy(Bitmap.Config.ARGB_8888, true);
            } else //不等采用raw的效率去做
            {
                bmpDst = createScaledBitmap(bmp, dstW, dstH, bmp.getConfig());
            }

            // Recycling happens only after the copy or draw is finished; with isNeedRelease true
            // the caller must not use bmp again.
            if (isNeedRelease) {
                bmp.recycle();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmpDst;
    }

    /**
     * Stretches the whole source into a Dw x Dh bitmap with filtering and antialiasing, so the
     * aspect ratio is not preserved. Sizes of zero or less are clamped to 1, and the result is
     * null if creation or drawing throws.
     */
    public static Bitmap createScaledBitmap(Bitmap putBitmap, int Dw, int Dh,
                                            Bitmap.Config dstConfig) {
        Bitmap bitmap = null;

        try {
            Paint p = new Paint();
            p.setDither(false);

            p.setAntiAlias(true);
            p.setFilterBitmap(true);
            if (Dw <= 0) {
                Dw = 1;
            }

            if (Dh <= 0) {
                Dh = 1;
            }

            bitmap = Bitmap.createBitmap(Dw, Dh, dstConfig);
            Canvas c2 = new Canvas(bitmap);
            c2.drawBitmap(putBitmap, new Rect(0, 0, putBitmap.getWidth(),
                    putBitmap.getHeight()), new Rect(0, 0, Dw, Dh), p);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 图片透视窗口化工具
     *
     * @hide
     */
    public static Bitmap FittingWindow(Bitmap src, int Dw, int Dh, boolean isNeedRelease) {
        Bitmap bmpDst = null;
        int srcW, srcH;
        float polyScale = 1;
        try {
            srcW = src.getWidth();
            srcH = src.getHeight();

            // Compares aspect ratios by cross-multiplying instead of dividing. Example: an 800x600
            // source into 400x400 gives 320000 > 240000, so Dh becomes 600*400/800 = 300 and the
            // target is 400x300; integer division rounds down.
            if (srcW * Dh > srcH * Dw) {
                Dh = srcH * Dw / srcW;
                polyScale = (float) Dw / (float) srcW;
            } else {
                Dw = srcW * Dh / srcH;
                polyScale = (float) Dh / (float) srcH;
            }

            polyScale = (((int) (polyScale * 1000)) / 1000.0f);

            Matrix matrix = new Matrix();
            matrix.reset();
            matrix.preScale(polyScale, polyScale);

            // At an unchanged size it copies with the source config, so the result is a separate
            // bitmap either way.
            if ((srcW == Dw) && (srcH == Dh)) {
                bmpDst = src.copy(src.getConfig(), true);
            } else {
                bmpDst = createScaledBitmap(src, Dw, Dh, src.getConfig());
            }

            // Recycling runs after the new bitmap exists; with isNeedRelease true the caller must
            // not reuse src.
            if (isNeedRelease) {
                src.recycle();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bmpDst;
    }

}
