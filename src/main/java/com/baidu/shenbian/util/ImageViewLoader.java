/*
 * Lazily builds one process-wide wrapper that configures the shared image loading library once and
 * then forwards display requests to it. The first getInstance call runs the constructor, which
 * resolves the disk cache directory, initializes the library with fixed thread and cache limits,
 * and builds the default display options. After that, download only hands a URI and a view to the
 * library, and stop halts its pending work.
 */
package com.baidu.shenbian.util;

import android.content.Context;
import android.widget.ImageView;

import com.baidu.shenbian.activity.App;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * 图片加载单例，带内存和磁盘缓存
 */
public class ImageViewLoader {
	private static ImageViewLoader mImageViewLoader;
	private final String CACHE_PATH = "/BaiduShenBian/img_cache/";

	private ImageLoader mImageLoader;
	private Context context;

	private ImageViewLoader() {
		mImageLoader = ImageLoader.getInstance();
		context = App.getContext().getApplicationContext();

		File cacheDir = StorageUtils.getOwnCacheDirectory(context, CACHE_PATH);

		// Five loader threads run at NORM_PRIORITY - 2 (5 - 2 = 3). Images in memory are decoded
		// to at most 480x480, keeping one size per URI, in a 2 MB (2,097,152-byte) memory cache.
		// Disk files are capped at 50 MB (52,428,800 bytes) in total and named by the URI hash
		// code.
		ImageLoaderConfiguration conf = new ImageLoaderConfiguration.Builder(
				context).threadPoolSize(5).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCacheExtraOptions(480, 480)
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.discCache(new TotalSizeLimitedDiscCache(cacheDir, 50 * 1024 * 1024))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator()) // 打开缓存名字不是url,而是hashcode
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.build();
		mImageLoader.init(conf);
		// Options for the two-argument download: cached in memory and on disk, with the view
		// cleared before each load so a reused view does not keep showing its previous image.
		mOptions = new DisplayImageOptions.Builder()
				.cacheInMemory()
				.cacheOnDisc()
				.resetViewBeforeLoading()
				.build();

	}

	DisplayImageOptions mOptions;

	/**
	 * Synchronized so concurrent first calls create and initialize only one instance;
	 * App.getContext() must already return a context when this first runs.
	 */
	public static synchronized ImageViewLoader getInstance() {
		if (mImageViewLoader == null) {
			mImageViewLoader = new ImageViewLoader();
		}
		return (mImageViewLoader);
	}

	public void download(String imageUri, ImageView imageView) {
		mImageLoader.displayImage(imageUri, imageView, mOptions, null);
	}

	/**
	 * Passes only the listener, so the configuration's default options
	 * (DisplayImageOptions.createSimple()) apply instead of mOptions.
	 */
	public void download(String imageUri, ImageView imageView,
			ImageLoadingListener listener) {
		mImageLoader.displayImage(imageUri, imageView, listener);
	}

	public void stop() {
		mImageLoader.stop();
	}

}
