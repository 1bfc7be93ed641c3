/*
 * Static helpers that load images from files or assets, save bitmaps as JPEG or PNG, read a JPEG's
 * EXIF orientation, move pixels between bitmaps and plain arrays, and rescale bitmaps. Large files
 * are shrunk at decode time with a power-of-two sample size instead of being loaded whole. The
 * byte-array helpers share one layout: each pixel int from getPixels is split low byte first. So
 * bitmap2Byte and bytes2Bimap round-trip as B,G,R triplets, and bitmap2ByteARGB and
 * bytesARGB2Bimap as B,G,R,A quads, the same quads changeARGB edits. Most methods catch
 * exceptions, print the stack trace and return null, so callers must check the result; several can
 * recycle the source bitmap on request, after which it must not be used.
 */
package com.baidu.shenbian.control;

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

/**
 * 图像处理类。
 */
public class ImageProcess {
	
	/**
	 * Decodes the whole file at full size with dithering off; the result is null when the file
	 * cannot be decoded.
	 */
	public static Bitmap OpenPic(String path){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither=false;
		
		return BitmapFactory.decodeFile(path, options);
	}
	
	/**
	 * Reads only the dimensions first, then decodes with the largest power-of-two sample size that
	 * keeps both sides at or above w and h; a w or h of zero or less leaves the scale at 1.
	 */
	public static Bitmap OpenPic(String path,int w,int h){
		BitmapFactory.Options opt=new BitmapFactory.Options(); 
		opt.inJustDecodeBounds=true;
		BitmapFactory.decodeFile(path, opt);
		int scale=1;
		// For a 4000x3000 image and w=h=800: halving gives 2000x1500, both at least 800, so scale
		// becomes 2; quartering gives 1000x750, and 750 is below 800, so scale stays 2 and the
		// decode is about 2000x1500.
		while(w>0 && h>0 && opt.outWidth/(scale*2)>=w && opt.outHeight/(scale*2)>=h)
			scale*=2;
		// A fresh Options object keeps inJustDecodeBounds from the size probe out of the real
		// decode.
		opt=new BitmapFactory.Options();
		opt.inSampleSize=scale;
		return BitmapFactory.decodeFile(path, opt);
	}
	
	public static void savePicHigh(String path, Bitmap bmp, int quality) {
	}

	/**
	 * Quality 1 writes JPEG at 85 and quality 2 writes PNG; any other value still creates or
	 * truncates the file but writes nothing into it. Open failures are printed and swallowed, so
	 * the caller gets no signal.
	 */
	public static void savePic(String path, Bitmap bmp,int quality) {
		File myCaptureFile = new File(path);
		try {
			BufferedOutputStream bos=new BufferedOutputStream(new FileOutputStream(myCaptureFile));
			if (quality == 1)
			{
				bmp.compress(Bitmap.CompressFormat.JPEG, 85, bos);
			}
			else
			if (quality == 2)
			{
				bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
			}
			try {
				bos.flush();
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Like savePic but writes straight to the file stream. For JPEG it first makes a mutable
	 * ARGB_8888 copy and recycles bmp, so the caller's bitmap is unusable afterwards when quality
	 * is 1; for PNG bmp is left intact.
	 */
	public static void savePicUnbuffered(String path, Bitmap bmp,int quality) {
		File myCaptureFile = new File(path);
		try {
			FileOutputStream bos=new FileOutputStream(myCaptureFile);
			if (quality == 1)
			{
				Bitmap bmpMid=bmp.copy(Bitmap.Config.ARGB_8888, true);
				bmp.recycle();
				bmpMid.compress(Bitmap.CompressFormat.JPEG, 85, bos);
			}
			else
			if (quality == 2)
			{
				bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
			}
			try {
				bos.flush();
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Decodes an image for preview in the requested config, halving both sides until each is under
	 * 1200 pixels and decoding with the matching sample size. Returns null when the file cannot be
	 * opened.
	 */
	public static Bitmap PreviewBigPic(String path,Bitmap.Config config) {
        File f;
        
		int MaxLength = 1200;
        
        f = new File(path);
        
        Bitmap bmpReturn = null;
        try
        {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            // The first pass reads only bounds; its stream is closed because the real decode opens
            // a new one.
            FileInputStream fileinputstream = new FileInputStream(f);
            BitmapFactory.decodeStream(fileinputstream, null, o);
            try {
				fileinputstream.close();
			 } catch (IOException e) {
			  e.printStackTrace();
			 }
            int width_tmp = o.outWidth;
            int height_tmp = o.outHeight;

            // 按2的倍数缩小，直到宽高都小于MaxLength
            int scale = 1;
            // For 3000x2000: one halving gives 1500x1000 with scale 2, and 1500 is still at least
            // 1200, so a second gives 750x500 with scale 4. Because the test is >=, a side of
            // exactly 1200 is still halved once.
            while (width_tmp >= MaxLength || height_tmp >= MaxLength)
            {
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            if(scale > 1)
            {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = scale;
                options.inJustDecodeBounds = false;
                options.inDither=false;
                options.inPreferredConfig = config;
                fileinputstream = new FileInputStream(f);
                bmpReturn = BitmapFactory.decodeStream(fileinputstream, null, options);
                try {
    				fileinputstream.close();
    			 } catch (IOException e) {
    			  e.printStackTrace();
    			 }
            }
            else
            {
            	// Images already under the limit are decoded at full size straight from the path.
            	BitmapFactory.Options options1 = new BitmapFactory.Options();
            	options1.inDither=false;
            	options1.inPreferredConfig = config;
                bmpReturn = BitmapFactory.decodeFile(path, options1);
            }
            
            return bmpReturn;
        }
        catch(FileNotFoundException filenotfoundexception)
        {
            filenotfoundexception.printStackTrace();
        }
        return null;

    }
	
	/**
	 * Returns the raw EXIF orientation string of the file at name, or null when the EXIF reader
	 * cannot open the file or the tag is absent.
	 */
	public static String getJpgOritation(String name) {
		String oritaion=getAtt.getAttri(name);
		return oritaion;
	}
	
	private static class getAtt {
		public static String getAttri(String name){
			ExifInterface exif = null;
			try {
				exif = new ExifInterface(name);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (exif == null) {
				return null;
			}
			String oritaion=exif.getAttribute(ExifInterface.TAG_ORIENTATION);
			return oritaion;
		}
	}
	
	/**
	 * Decodes an asset as ARGB_8888 without dithering; returns null if the asset cannot be opened
	 * or decoded.
	 */
	public static Bitmap LoadAssertsPic(String path,AssetManager am)
	{
		Bitmap bmp=null;
		try
		{
			long front=System.currentTimeMillis();
			InputStream is=am.open(path);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither=false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bmp = BitmapFactory.decodeStream(is,null,options);
			is.close();
			long ll=System.currentTimeMillis()-front;
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		return bmp;
	}
	
	/**
	 * Packs each pixel into three bytes, low byte first, dropping alpha, giving width*height*3
	 * bytes in row-major order. Returns null if anything throws, for example on a null bitmap.
	 */
	public static byte[] bitmap2Byte(Bitmap bmp)
	{
		byte data[]=null;
		try
		{
			int nWidth=bmp.getWidth();
			int nHeight=bmp.getHeight();
			int pix[]=new int[nWidth*nHeight];
			data=new byte[nWidth*nHeight*3];
			int i,j=0,k=0;
			bmp.getPixels(pix,0, nWidth, 0, 0, nWidth, nHeight);
			for(i=0;i<nHeight;i++)
			{
				for(j=0;j<nWidth;j++)
				{
					// For an opaque pixel 0xFF112233 the three bytes written are 0x33, 0x22, 0x11,
					// which are blue, green and red of the ARGB int.
					data[k++]=(byte)(pix[i*nWidth+j]&0xff);
					data[k++]=(byte)((pix[i*nWidth+j]>>8)&0xff);
					data[k++]=(byte)((pix[i*nWidth+j]>>16)&0xff);
				}
			}
			pix=null;		
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * Returns a mutable ARGB_8888 copy, or null if copying fails; the source bitmap is not
	 * changed.
	 */
	public static Bitmap Clone(Bitmap bmp)
	{
		Bitmap bmpDst=null;
		try
		{
			bmpDst=bmp.copy(Bitmap.Config.ARGB_8888, true);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return bmpDst;
	}
	
	/**
	 * Same layout as bitmap2Byte plus a fourth alpha byte per pixel, giving width*height*4 bytes,
	 * low byte first.
	 */
	public static byte[] bitmap2ByteARGB(Bitmap bmp)
	{
		byte data[]=null;
		try
		{
			int nWidth=bmp.getWidth();
			int nHeight=bmp.getHeight();
			data=new byte[nWidth*nHeight*4];
			int pix[]=new int[nWidth*nHeight];
			bmp.getPixels(pix,0, nWidth, 0, 0, nWidth, nHeight);
			int i,j=0,k=0,l=0;
			for(i=0;i<nHeight;i++)
			{
				for(j=0;j<nWidth;j++)
				{
					// k walks pix in the same row-major order as i*nWidth+j, so it equals that
					// index here.
					l=pix[k++];
					data[i*4*nWidth+j*4+0]=(byte)(l&0xff);
					data[i*4*nWidth+j*4+1]=(byte)((l>>8)&0xff);
					data[i*4*nWidth+j*4+2]=(byte)((l>>16)&0xff);
					data[i*4*nWidth+j*4+3]=(byte)((l>>24)&0xff);
				}
			}
			pix=null;		
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * Returns the whole bitmap as row-major ARGB ints with a stride equal to the width, or null on
	 * failure.
	 */
	public static int[] bitmap2IntARGB(Bitmap bmp)
	{
		int pix[]=null;
		try
		{
			int nWidth=bmp.getWidth();
			int nHeight=bmp.getHeight();
			pix=new int[nWidth*nHeight];
			bmp.getPixels(pix,0, nWidth, 0, 0, nWidth, nHeight);			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return pix;
	}
	
	/**
	 * The length must equal width*height*3, otherwise null. No alpha byte is stored, so every
	 * pixel is made fully opaque.
	 */
	public static Bitmap bytes2Bimap(byte[] b, int nWidth, int nHeight) 
	{
		Bitmap bitmap=null;
		try
		{
			// A null array throws here into the catch, which returns null; a zero-sized request
			// passes this check, but the following length test then leaves the result null.
			if(b.length!=nWidth*nHeight*3) return null;
		    if (b.length > 0) 
		    {
		    	bitmap=Bitmap.createBitmap(nWidth,nHeight,Bitmap.Config.ARGB_8888);
		    	if(bitmap!=null)
		    	{
		    		int[] pix=new int[nWidth*nHeight];
		    		int k=0,i,j=0;	    		
		    		for(i=0;i<nHeight;i++)
		    		{
		    			for(j=0;j<nWidth;j++)
		    			{
		    				// Rebuilds the int from the three bytes in the order bitmap2Byte wrote
		    				// them: 0x33, 0x22, 0x11 become 0xFF112233.
		    				pix[i*nWidth+j]=0xff000000|((b[k]&0xff))+((b[k+1]&0xff)<<8)+((b[k+2]&0xff)<<16);
		    				k+=3;
		    			}
		    		}
		    		bitmap.setPixels(pix, 0, nWidth, 0, 0, nWidth, nHeight);
		    	}
		    }
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}
	
	/**
	 * Inverse of bitmap2ByteARGB, with alpha taken from each pixel's fourth byte. An empty array
	 * returns null before the size check; a null array throws into the catch, which also returns
	 * null.
	 */
	public static Bitmap bytesARGB2Bimap(byte[] b, int nWidth, int nHeight) 
	{
		Bitmap bitmap=null;
		try
		{
		    if (b.length > 0) 
		    {
		    	if(b.length!=nWidth*nHeight*4) return null;
		    	bitmap=Bitmap.createBitmap(nWidth,nHeight,Bitmap.Config.ARGB_8888);
		    	if(bitmap!=null)
		    	{
		    		int[] pix=new int[nWidth*nHeight];
		    		int k=0,i,j=0;	    		
		    		for(i=0;i<nHeight;i++)
		    		{
		    			for(j=0;j<nWidth;j++)
		    			{
		    				// Shifting a fourth byte of 0x80 or more into the top bits gives a
		    				// negative int, which is the normal encoding of high alpha.
		    				pix[i*nWidth+j]=(b[k]&0xff)+((b[k+1]&0xff)<<8)+((b[k+2]&0xff)<<16)+((b[k+3]&0xff)<<24);
		    				k+=4;
		    			}
		    		}
		    		bitmap.setPixels(pix, 0, nWidth, 0, 0, nWidth, nHeight);
		    		pix=null;
		    	}
		    }
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}
	
	/**
	 * Wraps an ARGB int array in a new ARGB_8888 bitmap; the result is null when the length is not
	 * width*height or is zero.
	 */
	public static Bitmap intARGB2Bimap(int[] data,int nWidth, int nHeight) 
	{
		try
		{
		    if(data.length!=nWidth*nHeight) return null;
		    if (data.length > 0) 
		    {
		    	Bitmap bitmap=Bitmap.createBitmap(nWidth,nHeight,Bitmap.Config.ARGB_8888);
		    	if(bitmap!=null)
		    	{
		    		bitmap.setPixels(data, 0, nWidth, 0, 0, nWidth, nHeight);
		    		return bitmap;
		    	}
		    }
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return null;
	}
	
	/**
	 * Overwrites every pixel of bmp in place and returns that same bitmap. A length mismatch or an
	 * empty bitmap returns null without changes; an immutable bitmap makes setPixels throw, which
	 * also yields null.
	 */
	public static Bitmap ChangeBitmapData(Bitmap bmp,int[] data)
	{
		try
		{
			int nWidth=bmp.getWidth();
			int nHeight=bmp.getHeight();
			if(data.length!=nWidth*nHeight) return null;
			if(data.length>0)
			{
				bmp.setPixels(data, 0, nWidth, 0, 0, nWidth, nHeight);
				return bmp;
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return null;
	}
	
	/**
	 * Sets channels across a B,G,R,A byte array as made by bitmap2ByteARGB; a negative value
	 * leaves that channel unchanged, values above 255 are cut by the byte cast, and the method
	 * returns true in every case.
	 */
	public static boolean changeARGB(byte[] data,int a,int r,int g,int b)
	{
		try
		{
			int i;
			// The step of 4 expects a length that is a multiple of four; a trailing partial pixel
			// makes data[i+3] throw, which is caught after the earlier pixels have already been
			// changed.
			for(i=0;i<data.length;i+=4)
			{
				if(a>=0) data[i+3]=(byte)a;
				if(r>=0) data[i+2]=(byte)r;
				if(g>=0) data[i+1]=(byte)g;
				if(b>=0) data[i+0]=(byte)b;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return true;
		}
		return true;
	}
	
	/**
	 * Same for packed ARGB ints, except that a channel is set only when its value is in 0..255.
	 */
	public static boolean changeIntARGB(int[] data,int a,int r,int g,int b)
	{
		try
		{
			int i;
			for(i=0;i<data.length;i++)
			{
				if((a>=0)&&(a<256)) 
				{
					// Masking keeps the other three channels: with 0xFF112233 and r=0x44, masking
					// with 0xFF00FFFF gives 0xFF002233, and adding 0x440000 gives 0xFF442233.
					data[i]=(data[i]&0xffffff)+(a<<24);
				}
				if((r>=0)&&(r<256)) data[i]=(data[i]&0xff00ffff)+(r<<16);
				if((g>=0)&&(g<256)) data[i]=(data[i]&0xffff00ff)+(g<<8);
				if((b>=0)&&(b<256)) data[i]=(data[i]&0xffffff00)+(b);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return true;
		}
		return true;
	}
	
	/**
	 * Returns a scaled copy in bmp's own config when the size changes, or an ARGB_8888 copy when
	 * it does not; with bDeleted the source is recycled after the copy is made.
	 */
	public static Bitmap resize(Bitmap bmp,int newW,int newH,boolean bDeleted)
	{
		Bitmap bmpDst=null;
		try
		{
			if((newW!=bmp.getWidth())||(newH!=bmp.getHeight()))
			{
				bmpDst=createScaledBitmap(bmp,newW,newH,bmp.getConfig());
			}
			else
				bmpDst=bmp.copy(Bitmap.Config.ARGB_8888, true);
			if(bDeleted)
			{
				bmp.recycle();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return bmpDst;
	}
	
	/**
	 * Draws the whole source, filtered and antialiased, into a new dstW by dstH bitmap, stretching
	 * it without keeping the aspect ratio. Sizes of zero or less become 1 so that createBitmap
	 * gets a valid size.
	 */
	public static Bitmap createScaledBitmap(Bitmap putBitmap,int dstW,int dstH,Bitmap.Config dstConfig) {
		Bitmap bitmap=null;
		try
		{
			Paint p=new Paint();
			p.setDither(false);
			p.setAntiAlias(true);
			p.setFilterBitmap(true);
			if(dstW<=0) dstW=1;
			if(dstH<=0) dstH=1;
			bitmap = Bitmap.createBitmap(dstW, dstH, dstConfig);
			Canvas c2 = new Canvas(bitmap);
			c2.drawBitmap(putBitmap, new Rect(0, 0, putBitmap.getWidth(), putBitmap.getHeight()), new Rect(0, 0, dstW, dstH),p);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * Scales src to fit inside w by h while keeping its aspect ratio, so that one side matches the
	 * window.
	 */
	public static Bitmap FittingWindow(Bitmap src,int w,int h,boolean bNeedRelease)
	{
		Bitmap bmpDst=null;
		try
		{
			int srcW=src.getWidth();
			int srcH=src.getHeight();
			int dstW;
			int dstH;
			float alpha;
			// Cross-multiplying compares the aspect ratios without division. A 400x300 source in a
			// 200x200 window gives 400*200 > 300*200, so the width is fitted: dstW is 200 and dstH
			// is 300*200/400 = 150.
			if(srcW*h>srcH*w)// 图片宽度和窗口宽度更匹配
			{
				dstW=w;
				dstH=srcH*w/srcW;
				alpha=(float)dstW/srcW;				
			}
			else
			{
				dstH=h;
				dstW=srcW*h/srcH;
				alpha=(float)dstH/srcH;			
			}	
			alpha=(int) (alpha * 1000) / 1000f;
			Matrix matrix = new Matrix();
			matrix.reset();
	        matrix.preScale(alpha,alpha);
	        src.isRecycled();
	        // When no size change is needed, a mutable copy in the same config is returned instead
	        // of a redraw; with bNeedRelease the source is recycled once the result exists.
	        if((srcW==dstW)&&(srcH==dstH))
	        	bmpDst=src.copy(src.getConfig(), true);
			else
				bmpDst=createScaledBitmap(src,dstW,dstH,src.getConfig());
			if(bNeedRelease)
				src.recycle();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return bmpDst;
	}
}
