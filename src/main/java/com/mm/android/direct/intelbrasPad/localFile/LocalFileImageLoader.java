/*
 * Wraps the Universal Image Loader singleton to show local files: the first display call
 * configures it, and later calls reuse it.
 */
package com.mm.android.direct.intelbrasPad.localFile;

import android.widget.ImageView;

import com.mm.android.direct.intelbrasPad.MyApplication;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class LocalFileImageLoader {
	private static ImageLoader sImageLoader;
	
	/**
	 * Configures MD5-named disc cache files, a memory cache of 1024*1024*10 = 10485760 bytes,
	 * normal thread priority and first-in-first-out task order.
	 */
	private static void init(){
		sImageLoader=ImageLoader.getInstance();
		ImageLoaderConfiguration config=new ImageLoaderConfiguration.Builder(MyApplication.getInstance())
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.threadPriority(Thread.NORM_PRIORITY)
		.memoryCacheSize(1024*1024*10)
		.tasksProcessingOrder(QueueProcessingType.FIFO)
		.build();
		ImageLoader.getInstance().init(config);
		
	}
	
	public static void display(ImageView con,String uri){
		if(sImageLoader==null){
			init();
		}
		sImageLoader.displayImage("file://"+uri, con);
	}
	public static void display(ImageView con,String uri,DisplayImageOptions options){
		if(sImageLoader==null){
			init();
		}
		sImageLoader.displayImage("file://"+uri, con,options);
	}
	/**
	 * Needs a display call first, because sImageLoader stays null until init runs.
	 */
	public static void clearMemoryCache(){
		sImageLoader.clearMemoryCache();
		System.gc();
	}
	/**
	 * pause and resume do nothing until the loader exists and is initialised.
	 */
	public static void pause(){
		if(sImageLoader!=null&&sImageLoader.isInited()){
			sImageLoader.pause();
		}
	}
	public static void resume(){
		if(sImageLoader!=null&&sImageLoader.isInited()){
			sImageLoader.resume();
		}
	}
	
}
