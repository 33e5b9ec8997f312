/*
 * Converts a list of source video files to MP4 in one destination folder on a background thread,
 * one file at a time, and reports per-file progress and a final result to an ExportListener. The
 * converter reports back through an inner listener that sets the shared mProgress field, and
 * cancels the whole task on error code 1. After each ConvertDavToMp4 call returns, doInBackground
 * reads that progress to count the file as finished or failed, then resets it. Ending through
 * cancelTask or the error path sends the final result through onCancelled instead of
 * onPostExecute.
 */
package com.mm.android.direct.intelbrasPad.localFile.task;

import android.os.AsyncTask;

import com.mm.android.convert.ConvertInterface;
import com.mm.android.convert.ConvertListener;

import java.io.File;
import java.util.ArrayList;

public class ExportVideoTask extends AsyncTask<Integer, Integer, Integer>{
	
	private ExportListener mListener = null;
	private ArrayList<String> mPaths = null;
	private ConvertInterface mConvert = null;
	private ConvertListener mConvertListener = null;
	private String mDstPath = "";
	private double mTotalSize = 0;
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_SD_FULL = 1;
	public static final int RESULT_CANCEL = 2;
	private float mProgress = 0;
	private int mTotal = 0;
	private int mFinished = 0;
	private int mFailed = 0;
	private boolean mIsCancel = false;
	private boolean mIsSdFull = false;
	
	public ExportVideoTask(ArrayList<String> srcPaths, String dstPath, ExportListener listener){
		super();
		mPaths = srcPaths;
		mDstPath = dstPath;
		mConvert = new ConvertInterface();
		mConvertListener = new MyConvertListener();
		mListener = listener;
		mTotal = mPaths.size();
		mFinished = 0;
		mFailed = 0;
		mIsCancel = false;
	}
	/**
	 * Raising mIsCancel makes the file in progress count as failed. cancel(true) stops the loop
	 * and routes the end to onCancelled, and the converter is paused.
	 */
	public void cancelTask(){
		mIsCancel = true;
		cancel(true);
		mConvert.ConvertPause();
	}
	
	@Override
	protected Integer doInBackground(Integer... params) {
		
		File mp4Dir = new File(mDstPath);
		if(!mp4Dir.exists()){//目标地址不存在创建
			mp4Dir.mkdirs();
		}
		
		for(String davPath : mPaths){
			if(isCancelled()){
				break;
			}
			
			File srcDavFile = new File(davPath);
			if(srcDavFile.exists()){
				// Keeps the source size as a fallback denominator for progress, in case the
				// converter reports no total length.
				mTotalSize = srcDavFile.length();
			}
			// Takes the name between the last slash and the last dot, e.g. "/sdcard/rec/cam1.dav"
			// gives "cam1".
			String mp4FileName = davPath.substring(davPath.lastIndexOf("/") + 1, davPath.lastIndexOf("."));
			int nRet = mConvert.ConvertDavToMp4(mConvertListener, davPath, mDstPath, mp4FileName);
			// A file succeeds only if the call returns a positive value, no cancel was requested
			// and the listener reported progress of exactly 1.
			if(nRet <=0 || mIsCancel || mProgress !=1){
				mFailed ++;
			}else{
				mFinished++;
			}
			// Resetting per file keeps one file's progress and cancel flag from deciding the next
			// file's count.
			mProgress = 0;
			mIsCancel = false;
			publishProgress();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Integer result) {
		
		mListener.onExportResult(RESULT_SUCCESS,mTotal,mFinished);
	}
	@Override
	protected void onCancelled(Integer result) {
		
		mListener.onExportResult(mIsSdFull ? RESULT_SD_FULL : RESULT_CANCEL,mTotal,mFinished);
	}
	@Override
	protected void onProgressUpdate(Integer... values) {
		
		// Once cancelled, progress updates are dropped so the listener only receives the final
		// result.
		if(!isCancelled()){
			mListener.onExportProgress(mProgress, mTotal, mFinished, mFailed);
		}
	}
	
	private class MyConvertListener extends ConvertListener{
		
		@Override
		public void notifyPosition(double nTotalLen, double nCurrentPos) {
			
			// When no total length is given, the source size is used, e.g. position 512 of a
			// 1024-byte file gives 0.5.
			if(nTotalLen <=0 && mTotalSize > 0){
				mProgress = (float)(nCurrentPos / mTotalSize);
			}else{
				mProgress = (float)(nCurrentPos / nTotalLen);
			}
			publishProgress();
		}
		
		@Override
		public void notifyError(int errorCode) {
			// Error code 1 is treated as a full SD card and ends the whole export through the
			// cancel path, which then reports RESULT_SD_FULL.
			if(errorCode == 1){//SDcard full
				mIsSdFull = true;
				ExportVideoTask.this.cancel(true);
			}
		}
		
	}
	
	public interface ExportListener{
		
		public void onExportResult(int result,int total,int finished);
		
		public void onExportProgress(float singleProgress,int total,int finished,int failed);
	}
}
