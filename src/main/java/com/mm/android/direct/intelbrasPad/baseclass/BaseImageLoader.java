/*
 * Lazily configures the shared Universal Image Loader instance and displays local image files
 * through it. The first display call runs init, which sets MD5-named disk cache files, a 5 MB
 * (5,242,880 byte) memory cache and FIFO task order. Until then, pause, resume and
 * clearMemoryCache leave the loader untouched.
 */
package com.mm.android.direct.intelbrasPad.baseclass;

import android.widget.ImageView;

import com.mm.android.direct.intelbrasPad.MyApplication;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class BaseImageLoader {

	private static ImageLoader sImageLoader;

	@SuppressWarnings("deprecation")
	private static void init() {

		sImageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(MyApplication.getInstance())
				.discCacheFileNameGenerator(new Md5FileNameGenerator()).threadPriority(5).memoryCacheSize(5 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.FIFO).build();

		ImageLoader.getInstance().init(config);

	}

	public static void display(ImageView container, String uri) {
		if (sImageLoader == null) {
			init();
		}
		sImageLoader.displayImage("file://" + uri, container);
	}

	public static void display(ImageView container, String uri, DisplayImageOptions options) {
		if (sImageLoader == null) {
			init();
		}
		sImageLoader.displayImage("file://" + uri, container, options);
	}

	public static void clearMemoryCache() {
		if (sImageLoader != null) {
			sImageLoader.clearMemoryCache();
		}
		// System.gc() runs even when the loader was never initialised.
		System.gc();
	}
	
	public static void pause() {
		if ((sImageLoader != null) && sImageLoader.isInited()) {
			sImageLoader.pause();
		}
		
	}
	
	public static void resume() {
		if ((sImageLoader != null) && sImageLoader.isInited()) {
			sImageLoader.resume();
		}
	}
}
