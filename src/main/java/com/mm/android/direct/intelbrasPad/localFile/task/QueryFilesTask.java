/*
 * Refreshes LocalFileManager's photo data, video data or all data off the main thread, chosen by a
 * type string. When the refresh is done, it notifies an optional listener on the UI thread.
 */
package com.mm.android.direct.intelbrasPad.localFile.task;

import android.os.AsyncTask;

import com.mm.android.direct.intelbrasPad.localFile.LocalFileManager;

public class QueryFilesTask  extends AsyncTask<Integer, Integer, Integer>{
	
	private OnFilePathsUpdated mListener = null;
	private LocalFileManager mManager = null;
	private String mType = "";
	
	/**
	 * Leaves the type empty, so doInBackground refreshes all data.
	 */
	public QueryFilesTask(LocalFileManager manager, OnFilePathsUpdated listener){
		super();
		mManager = manager;
		mListener = listener;
		mType = "";
	}
	
	public QueryFilesTask(LocalFileManager manager, String type, OnFilePathsUpdated listener){
		super();
		mManager = manager;
		mListener = listener;
		mType = type;
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		
		// Any string other than "photo" or "video" falls through to a full updateData.
		if(mType.equals("photo")){
			mManager.updatePhotoData();
		}else if(mType.equals("video")){
			mManager.updateVideoData();
		}else{
			mManager.updateData();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		
		if(mListener != null){
			mListener.onFilePathUpdated();
		}
	}
	
	public interface OnFilePathsUpdated{
		public void onFilePathUpdated();
	}
}
