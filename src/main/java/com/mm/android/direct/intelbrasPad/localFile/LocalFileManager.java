/*
 * Keeps one process-wide instance holding the lists of snapshot photo paths and recorded video
 * paths under external storage, and deletes files while keeping those lists in step. The update
 * methods clear the lists in place and refill them through FileUtils.getFilePath, so the list
 * objects returned by the getters stay the same and reflect each rescan. Selection helpers turn a
 * BitSet of row indexes into path lists, and the static builders name new snapshots and recordings
 * by timestamp. Every get call replaces the stored context that is used for scans and MediaStore
 * queries.
 */
package com.mm.android.direct.intelbrasPad.localFile;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.mm.android.direct.intelbrasPad.utility.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.HashMap;

public class LocalFileManager {
	private static LocalFileManager instance;
	/**
	 * Passed to FileUtils.getFilePath in updatePhotoData and read by name in getPhotoSelectPaths
	 * and deletePhotos.
	 */
	private HashMap<String, ArrayList<String>> mHashMap=new HashMap<>();
	private static Context mContext;
	
	//图片存储路径
	public static final String SDCARD = Environment.getExternalStorageDirectory().getPath();
	public static final String IMAGE_PATH = SDCARD + "/snapshot/";
	public static final String VIDEO_PATH = SDCARD + "/snapshot/video/";
	public static final String DCIM = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
	public static final String MP4_PATH = SDCARD + "/snapshot/mp4/";
	
	/**
	 * A recording's cover image shares its video's name, with .dav swapped for .jpg, and
	 * deleteVideos relies on this.
	 */
	public static final String PHOTO_END=".jpg";
	public static final String VIDEO_END=".dav";
	
	
	private ArrayList<String> mPhotoPaths=new ArrayList<>();
	private ArrayList<String> mPhotoThumbs=new ArrayList<>();
	private ArrayList<String> mVideoPaths=new ArrayList<>();
	private ArrayList<String> mVideoPicPaths=new ArrayList<>();
	private ArrayList<String> mVideoPicThumbs=new ArrayList<>();
	
	public static synchronized LocalFileManager get(Context context){
		// The context is replaced on every call, even when the instance already exists.
		mContext=context;
		if(instance==null){
			instance=new LocalFileManager();
		}
		return instance;
	}
	public void updateData(){
		updateVideoData();
		updatePhotoData();
	}
	public void updateVideoData(){
		mVideoPaths.clear();
		mVideoPicPaths.clear();
		mVideoPicThumbs.clear();
		FileUtils.getFilePath(mContext,VIDEO_PATH , mVideoPaths, mVideoPicPaths,mVideoPicThumbs, VIDEO_END, PHOTO_END);
	}
	public void updatePhotoData(){
		mPhotoPaths.clear();
		mPhotoThumbs.clear();
		FileUtils.getFilePath(mContext, IMAGE_PATH, mPhotoPaths,mPhotoThumbs,mHashMap,PHOTO_END);
	}
	public ArrayList<String> getVideoThumbPaths(){
		return mVideoPicThumbs;
	}
	public String getPhotoPath(int pos){
		return mPhotoPaths.get(pos);
	}
	public ArrayList<String> getPhotoPaths(){
		return mPhotoPaths;
	}
	public ArrayList<String> getPhotoThumbsPath(){
		return mPhotoThumbs;
	}
	public ArrayList<String> getPhotoSelectPaths(String name){
		return mHashMap.get(name);
	}
	public ArrayList<String> getVideoPaths(){
		return mVideoPaths;
	}
	public ArrayList<String> getVideoPicPaths(){
		return mVideoPicPaths;
	}
	public ArrayList<String> getSelectedPhotos(BitSet selectSet){
		// BitSet.size() is the allocated bit count, a multiple of 64, rather than the number of
		// set bits; a default BitSet has 64, so a list of 70 paths throws here. The loop walks
		// from the last index down, so with bits 0 and 2 set on three paths the result is [path2,
		// path0].
		if(selectSet.size()<mPhotoPaths.size()){
			throw new IllegalStateException("exception compare selected state size & path list size");
		}
		ArrayList<String> path=new ArrayList<>();
		for(int i=mPhotoPaths.size()-1;i>=0;i--){
			if(selectSet.get(i)){
				path.add(mPhotoPaths.get(i));
			}
		}
		return path;
	}
	public ArrayList<String> getSelectedPhotoThumbs(BitSet selectSet){
		if(selectSet.size()<mPhotoThumbs.size()){
			throw new IllegalStateException("exception compare selected state size & path list size");
		}
		ArrayList<String> path=new ArrayList<>();
		for(int i=mPhotoThumbs.size()-1;i>=0;i--){
			if(selectSet.get(i)){
				path.add(mPhotoThumbs.get(i));
			}
		}
		return path;
	}
	
	/**
	 * Uses the same size check and reverse order as getSelectedPhotos, applied to the video file
	 * list.
	 */
	public ArrayList<String> getSelectedVideos(BitSet selectSet){
		if(selectSet.size()<mVideoPaths.size()){
			throw new IllegalStateException("exception compare selected state size & path list size");
		}
		ArrayList<String> path=new ArrayList<>();
		for(int i=mVideoPaths.size()-1;i>=0;i--){
			if(selectSet.get(i)){
				path.add(mVideoPaths.get(i));
			}
		}
		return path;
	}
	/**
	 * Each .dav path has a same-named .jpg as its cover. The path is removed from all three video
	 * lists, with the thumbnail entry located through getThumbPath, and then both files are
	 * deleted if they exist.
	 */
	public void deleteVideos(ArrayList<String> urls){
		for(String url:urls){
			File file=new File(url);
			File thumb=new File(url.replace(VIDEO_END, PHOTO_END));
			//对应列表中缩略图随之删除
			mVideoPaths.remove(url);
			mVideoPicPaths.remove(url.replace(VIDEO_END, PHOTO_END));
			mVideoPicThumbs.remove(getThumbPath(mContext,url.replace(VIDEO_END, PHOTO_END)));
			
			if(file.exists()){
				file.delete();
			}
			if(thumb.exists()){
				thumb.delete();
			}
		}
	}
	/**
	 * Makes two MediaStore lookups: first the image row _ID for the path, then the thumbnail DATA
	 * for that IMAGE_ID. With no image row the id stays -1, and whenever no thumbnail row is found
	 * the input path itself is returned.
	 */
	private String getThumbPath(Context context,String path){
		String thumb=path;
		int thumbNailsId=-1;
		String whereClauseId = MediaStore.Images.Media.DATA+" = ?";
		ContentResolver cr = context.getContentResolver();
		Cursor cursorId = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media._ID}, 
				whereClauseId, 
				new String[]{path},null);
		if(cursorId!=null){
			if(cursorId.moveToFirst()){
				thumbNailsId=cursorId.getInt(cursorId.getColumnIndex("_ID"));
			}
			cursorId.close();
			
			String whereClauseThumb = MediaStore.Images.Thumbnails.IMAGE_ID +" = '"+thumbNailsId+"'";
			Cursor cursorThumb=cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, 
					new String[]{MediaStore.Images.Thumbnails.DATA},
					 whereClauseThumb, 
					 null, 
					 null);
			if(cursorThumb!=null){
				if(cursorThumb.moveToFirst())
					thumb= cursorThumb.getString(cursorThumb.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
				cursorThumb.close();
			}
		}
		return thumb;
	}
	public void exportVideos(BitSet selectSet){
		
	}
	/**
	 * urls and thumbUrls are paired by index, so thumbUrls must be at least as long as urls.
	 * Nothing changes for a path whose file no longer exists. Otherwise the path leaves the photo
	 * list and its name group in mHashMap, which must hold that name, and the paired thumbnail
	 * leaves its list.
	 */
	public void deletePhotos(ArrayList<String> urls,ArrayList<String> thumbUrls){
		for(int i=0;i<urls.size();i++){
			String url=urls.get(i);
			String thumbUrl=thumbUrls.get(i);
			File file=new File(url);
			if(file.exists()){
				//对应列表中缩略图随之删除
				mPhotoPaths.remove(url);
				file.delete();
				String name=FileUtils.getPathName(url);
				mHashMap.get(name).remove(url);
				mPhotoThumbs.remove(thumbUrl);
			}
		}
	}
	
	/**
	 * Names use a 14-digit yyyyMMddHHmmss stamp, so two snapshots taken in the same second get the
	 * same path.
	 */
	public static String createSnapPath() {
		return  IMAGE_PATH + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
		 
	}
	
	/**
	 * Returns the video path and its cover image path, both built from one shared timestamp.
	 */
	public static  String[] createRecordPath(){
		String date = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String[] paths={VIDEO_PATH+ date + VIDEO_END,VIDEO_PATH+date+PHOTO_END};
		return paths;
	}
}
