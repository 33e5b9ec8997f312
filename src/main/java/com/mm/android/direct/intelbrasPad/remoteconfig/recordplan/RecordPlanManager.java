/*
 * Lazily created single instance that hands record-plan reads and writes to RecordPlanModule's
 * asynchronous calls, with results delivered to the listener the caller passes.
 */
package com.mm.android.direct.intelbrasPad.remoteconfig.recordplan;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.buss.recordplan.GetRecordPlanTask;
import com.mm.buss.recordplan.RecordPlanModule;
import com.mm.buss.recordplan.SetRecordPlanTask;

public class RecordPlanManager {

	private static RecordPlanManager mManager;
	
    /**
     * Built on the first call and then reused for every later call.
     */
    public static RecordPlanManager instance(){
        if(mManager == null){
        	mManager = new RecordPlanManager();
        }
        return mManager;
    }
    
    public void getRecordPlanConfig(Device dev, int channel, GetRecordPlanTask.OnGetRecordPlanResultListener listener) {
    	RecordPlanModule.instance().getRecordPlanAsync(dev, channel, listener);
    }
    
    /**
     * Writes the given record plan for the channel through setRecordPlanAsync; the outcome goes to
     * the listener.
     */
    public void setBlindDetectConfig(Device dev, int channel, CFG_RECORD_INFO recordPlanConfig, 
    		SetRecordPlanTask.OnSetRecordPlanResultListener listener) {
    	RecordPlanModule.instance().setRecordPlanAsync(dev, channel, recordPlanConfig, listener);
    }
}
