/*
 * Central table of storage paths and temporary file names for photos, caches, the channel file and
 * crash logs. Directory strings are built once from the external storage path when the class
 * loads, and setBaseDirectory rebuilds them from another root. Callers should read the fields
 * after any such call, because strings copied earlier keep the old root.
 */
package com.baidu.shenbian.util;

import android.os.Environment;

public class PathConfig {

	public static final String BASE_PATH = "/BaiduShenBian";

	public static String BASE_DIRECTORY = Environment
			.getExternalStorageDirectory().getPath();

	public static String CHANNEL_PATH = BASE_DIRECTORY + BASE_PATH + "/channel/";

	public static String SEND_TO_EMAIL_PATH = BASE_DIRECTORY + BASE_PATH
			+ "/send_to_email_cache/";

	public static String Path = BASE_DIRECTORY +BASE_PATH+"/cache/";

	public static String TAKE_PHOTO_PATH_CACHE = BASE_DIRECTORY +BASE_PATH+"/takephoto_cache/";
	
	/**
	 * Points at the same folder as TAKE_PHOTO_PATH_CACHE.
	 */
	public static String USER_IMAGE_CACHE = BASE_DIRECTORY +BASE_PATH+"/takephoto_cache/";

	/**
	 * Lies directly under the storage root, not under BASE_PATH.
	 */
	public static String TAKE_PHOTO_PATH_DEFAULT = BASE_DIRECTORY + "/DCIM/camera/";

	public static String CRASH_SENDER_PATH = BASE_DIRECTORY + BASE_PATH
			+ "/crashlog/";

	public final static String CHANNEL_FILE_NAME = "shenbian_channel.sh";

	public final static String TAKE_PHOTO_CACHE_NAME = "shenbian_takephoto_cache";
	
	public final static String TAKE_PHOTO_CACHE_NAME_ADD_FILTER = "shenbian_takephoto_cache_add_filter";
	
	public final static String TAKE_PHOTO_CACHE_NAME_ADD_ROTATE = "shenbian_takephoto_cache_rotate";
	
	/**
	 * Names made here and by the cache-name helpers below depend on the current millisecond, so
	 * two calls within one millisecond return the same name.
	 */
	public static String getPicName() {
		return "shenbian_photo_" + System.currentTimeMillis() + ".jpg";
	}
	
	public static String getCoverPicPath()
	{
		return TAKE_PHOTO_PATH_CACHE +"cover.jpg";
	}

	/**
	 * Recomputes every derived directory from the new root except CRASH_SENDER_PATH, which keeps
	 * the value built when the class loaded. The final file name constants do not depend on the
	 * root.
	 */
	public static void setBaseDirectory(String baseDirectory) {
		BASE_DIRECTORY = baseDirectory;
		CHANNEL_PATH = BASE_DIRECTORY + BASE_PATH + "/channel/";
		SEND_TO_EMAIL_PATH = BASE_DIRECTORY + BASE_PATH
				+ "/send_to_email_cache/";
		Path = BASE_DIRECTORY +BASE_PATH+"/cache/";

		TAKE_PHOTO_PATH_CACHE = BASE_DIRECTORY +BASE_PATH+"/takephoto_cache/";
		
		USER_IMAGE_CACHE = BASE_DIRECTORY +BASE_PATH+"/takephoto_cache/";
		
		TAKE_PHOTO_PATH_DEFAULT = BASE_DIRECTORY + "/DCIM/camera/";
		
	}

	/**
	 * For example, the prefix, an underscore, the current millis and .tmp; the filter and rotate
	 * variants below differ only in prefix.
	 */
	public static String getPicCacheName() {
		return TAKE_PHOTO_CACHE_NAME + "_" + System.currentTimeMillis()
				+ ".tmp";
	}

	/**
	 * 图片缓存，添加滤镜
	 * 
	 * @return 缓存图片文件名
	 */
	public static String getPicCacheNameAddFilter() {
		return TAKE_PHOTO_CACHE_NAME_ADD_FILTER + "_" + System.currentTimeMillis()
				+ ".tmp";
	}

	/**
	 * 图片缓存，旋转
	 * 
	 * @return 缓存图片文件名
	 */
	public static String getPicCacheNameAddRotate() {
		return TAKE_PHOTO_CACHE_NAME_ADD_ROTATE + "_" + System.currentTimeMillis()
				+ ".tmp";
	}

}
