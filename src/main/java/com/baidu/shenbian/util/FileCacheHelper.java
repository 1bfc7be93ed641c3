/*
 * Stores network replies as UTF-8 files named by the MD5 of the request URL. It returns them
 * either whatever their age, or only while they are younger than a given number of minutes. The
 * one shared instance comes from getFileCacheHelper, and every public method is synchronized on
 * it, so reads, writes and clears in this process do not interleave. Age is measured from the
 * file's last-modified time, which setCache renews each time it rewrites the file.
 */
package com.baidu.shenbian.util;

import android.content.Context;

import com.baidu.shenbian.activity.App;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 网络回复的文件缓存：以请求的clearUrl为键，每个回复存为一个文件（文件名为url的md5），
 * 文件的修改时间即缓存时间。目录为应用的缓存目录下的json_cache，App尚未创建时用PathConfig.Path。
 */
public class FileCacheHelper {

	private static final String TAG = "FileCacheHelper";

	private static final String CACHE_DIR_NAME = "json_cache";

	private static final String CHARSET = "UTF-8";

	private static FileCacheHelper sInstance;

	private FileCacheHelper() {
	}

	public static synchronized FileCacheHelper getFileCacheHelper() {
		if (sInstance == null) {
			sInstance = new FileCacheHelper();
		}
		return sInstance;
	}

	private File getCacheDir() {
		Context context = App.getContext();
		File dir;
		if (context != null) {
			dir = new File(context.getCacheDir(), CACHE_DIR_NAME);
		} else {
			// Without an App context the fallback is PathConfig.Path, so clearCache would then
			// delete every file in that directory.
			dir = new File(PathConfig.Path);
		}
		if (!dir.exists()) {
			// The mkdirs result is not checked; if it fails, setCache logs the error and getCache
			// sees no file and returns null.
			dir.mkdirs();
		}
		return dir;
	}

	private File getCacheFile(String url) {
		// Hashing turns any URL, including '/' and '?', into a 32-character hex file name.
		return new File(getCacheDir(), Md5.md5s(url));
	}

	/**
	 * 取缓存，不论缓存时间（无网络时使用）；没有时返回null
	 */
	public synchronized String getCache(String url) {
		File file = getCacheFile(url);
		if (!file.exists()) {
			return null;
		}
		return readFile(file);
	}

	/**
	 * 取不超过minutes分钟的缓存；没有或已过期时返回null
	 */
	public synchronized String getCache(String url, int minutes) {
		File file = getCacheFile(url);
		if (!file.exists()) {
			return null;
		}
		long age = System.currentTimeMillis() - file.lastModified();
		// 60L keeps the product in long arithmetic; e.g. minutes=5 accepts files up to 300000 ms
		// old.
		if (age > minutes * 60L * 1000L) {
			return null;
		}
		return readFile(file);
	}

	public synchronized void setCache(String url, String result) {
		File file = getCacheFile(url);
		OutputStream out = null;
		try {
			// FileOutputStream truncates any earlier file, so the newest reply replaces it and its
			// modification time starts again.
			out = new FileOutputStream(file);
			// A null result throws NullPointerException here, which the IOException catch does not
			// handle.
			out.write(result.getBytes(CHARSET));
		} catch (IOException e) {
			MyLog.e(TAG, "setCache err: " + e);
		} finally {
			close(out);
		}
	}

	/**
	 * 清除全部缓存
	 */
	public synchronized void clearCache() {
		File[] files = getCacheDir().listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			file.delete();
		}
	}

	/**
	 * 清除days天以前的缓存
	 */
	public synchronized void clearCacheWithTime(int days) {
		File[] files = getCacheDir().listFiles();
		if (files == null) {
			return;
		}
		// Long arithmetic avoids int overflow: days=30 is 2592000000 ms, above Integer.MAX_VALUE.
		long deadline = System.currentTimeMillis() - days * 24L * 60L * 60L * 1000L;
		for (File file : files) {
			if (file.lastModified() < deadline) {
				file.delete();
			}
		}
	}

	private String readFile(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			return new String(bos.toByteArray(), CHARSET);
		} catch (IOException e) {
			MyLog.e(TAG, "getCache err: " + e);
			// A read error looks like a cache miss to callers.
			return null;
		} finally {
			close(in);
		}
	}

	private void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
