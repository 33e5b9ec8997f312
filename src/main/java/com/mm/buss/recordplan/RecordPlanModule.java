/*
 * Starts recording-plan reads and writes: each get or set call creates and starts a new task. The
 * outcome reaches the caller only through the listener. The instance is created on first use.
 */
package com.mm.buss.recordplan;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.mm.android.direct.intelbrasPad.db.Device;

public class RecordPlanModule
{

	private static RecordPlanModule mModule;

	public static RecordPlanModule instance()
	{
		if (null == mModule)
		{
			mModule = new RecordPlanModule();
		}
		return mModule;
	}
	
	public void getRecordPlanAsync(Device loginDevice, int channelNum, GetRecordPlanTask.OnGetRecordPlanResultListener listener)
	{
		GetRecordPlanTask getTask = new GetRecordPlanTask(loginDevice, channelNum, listener);
		getTask.execute();
	}
	
	public void setRecordPlanAsync(Device loginDevice, int channelNum, CFG_RECORD_INFO recordInfo, SetRecordPlanTask.OnSetRecordPlanResultListener listener)
	{
		// recordInfo goes to the task unchanged and is read on the background thread when the task
		// runs.
		SetRecordPlanTask setTask = new SetRecordPlanTask(loginDevice, channelNum, recordInfo, listener);
		setTask.execute();
	}
}
