/*
 * Helper around a CFG_MOTION_INFO motion-detect config. getMotionDetectConfig and
 * setMotionDetectConfig hand off to MotionDetectModule's async methods, and results go to the
 * listener rather than being returned. The other setters change a caller-owned CFG_MOTION_INFO in
 * place, so their edits reach the device only when that object is later passed to
 * setMotionDetectConfig. Every in-place setter does nothing when motionInfo is null.
 */
package com.mm.android.direct.intelbrasPad.remoteconfig.motiondetect;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.utility.StringUtility;
import com.mm.buss.motiondetect.GetMotionDetectTask;
import com.mm.buss.motiondetect.MotionDetectModule;
import com.mm.buss.motiondetect.SetMotionDetectTask;

public class MotionDetectManager {

	/**
	 * Created lazily by instance() on first call, with no locking, and then shared by all callers.
	 */
	private static MotionDetectManager mManager = null;
	/**
	 * Private, so instance() is the only way to obtain the object.
	 */
	private MotionDetectManager(){
		
	}
	
	public static MotionDetectManager instance() {
        if (mManager == null) {
        	mManager = new MotionDetectManager();
        }
        return mManager;
    }
	
	public void getMotionDetectConfig(Device device, int channelNum, GetMotionDetectTask.OnGetMotionDetectResultListener listener){
		MotionDetectModule.instance().getMotionDetectAsync(device, channelNum, listener);
	}
	
	public void setMotionDetectConfig(Device device, int channelNum, CFG_MOTION_INFO motionInfo, SetMotionDetectTask.OnSetMotionDetectResultListener listener){
		MotionDetectModule.instance().setMotionDetectAsync(device, channelNum, motionInfo, listener);
	}
	
	public void setMotionDetectEnable(CFG_MOTION_INFO motionInfo, boolean enable){
		if (null != motionInfo) {
			motionInfo.bEnable = enable;
		}
	}
	
	public void setTimeSetion(CFG_MOTION_INFO motionInfo, CFG_TIME_SECTION[][] timesetion){
		if (null != motionInfo) {
			// Stores the caller's array reference rather than a copy, so later changes to
			// timesetion also show up in motionInfo.
			motionInfo.stuTimeSection = timesetion;
		}
	}
	
	// copies region into the 32x32 grid, zero-filling cells outside it
	public void setRegion(CFG_MOTION_INFO motionInfo, byte[][] region){
		if (null != motionInfo) {
	    	for (int row = 0; row < 32; row++) {
	        	// Each row's length is checked on its own, so ragged input works, and anything
	        	// past 32 rows or columns is ignored. For example, a 2x3 region fills cells
	        	// [0..1][0..2] and zeroes the other 1018 of the 1024 cells. byRegion must already
	        	// be at least 32x32.
	        	if (row < region.length) {
	        		for (int col = 0; col < 32; col++) {
	                	if (col < region[row].length) {
	                		motionInfo.byRegion[row][col] = region[row][col];
	            		} else {
	            			motionInfo.byRegion[row][col] = 0;
	            		}
	            		
	            	}
	    		} else {
	    			for (int col = 0; col < 32; col++) {
	    				motionInfo.byRegion[row][col] = 0;
	    			}
	    		}

	    	}
			
		}
	}
	
	public void setDejitterLatch(CFG_MOTION_INFO motionInfo, int delay){
		if (null != motionInfo) {
			// The delay is stored as given, with no range check here; the same holds for the other
			// latch and level setters.
			motionInfo.stuEventHandler.nEventLatch = delay;
		}
	}
	
	public void setLevel(CFG_MOTION_INFO motionInfo, int level){
		if (null != motionInfo) {
			motionInfo.nSenseLevel = level;
		}
	}
	
	public void setFlashLightEnable(CFG_MOTION_INFO motionInfo, boolean enable){
		if (null != motionInfo) {
			motionInfo.stuEventHandler.bFlashEnable = enable;
		}
	}
	
	public void setFlashLatch(CFG_MOTION_INFO motionInfo, int delay){
		if (null != motionInfo) {
			motionInfo.stuEventHandler.nFlashLatch = delay;
		}
	}
	
	public void setRecordEnable(CFG_MOTION_INFO motionInfo, boolean enable){
		if (null != motionInfo) {
			motionInfo.stuEventHandler.bRecordEnable = enable;
		}
	}
	
	public void setRecordMask(CFG_MOTION_INFO motionInfo, int[] userfulChannel){
		if (null != motionInfo) {
			// Hands the channel list and the handler's existing dwRecordMask to
			// StringUtility.intArrayToMask, then sets abRecordMask to true.
			StringUtility.intArrayToMask(userfulChannel, motionInfo.stuEventHandler.dwRecordMask);
			motionInfo.stuEventHandler.abRecordMask= true;
		}
	}
	
	public void setRecordLatch(CFG_MOTION_INFO motionInfo, int delay){
		if (null != motionInfo) {
			motionInfo.stuEventHandler.nRecordLatch = delay;
		}
	}
	
	public void setAlarmEnable(CFG_MOTION_INFO motionInfo, boolean enable){
		if (null != motionInfo) {
			motionInfo.stuEventHandler.bAlarmOutEn= enable;
		}
	}
	
	public void setAlarmOutMask(CFG_MOTION_INFO motionInfo, int[] userfulChannel){
		if (null != motionInfo) {
			// Same pattern as setRecordMask, but applied to dwAlarmOutMask and abAlarmOutMask.
			StringUtility.intArrayToMask(userfulChannel, motionInfo.stuEventHandler.dwAlarmOutMask);
			motionInfo.stuEventHandler.abAlarmOutMask= true;
		}
	}
    
	public void setAlarmOutLatch(CFG_MOTION_INFO motionInfo, int delay){
		if (null != motionInfo) {
			motionInfo.stuEventHandler.nAlarmOutLatch = delay;
		}
	}
	
	public void setSnapEnable(CFG_MOTION_INFO motionInfo, boolean enable){
		if (null != motionInfo) {
			motionInfo.stuEventHandler.bSnapshotEn = enable;
		}
	}
	
}
