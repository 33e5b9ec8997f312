/*
 * Starts motion-detection reads and writes for UI code. Each call builds a new task and starts it,
 * so results arrive only through the given listener. The instance is created on first use.
 */
package com.mm.buss.motiondetect;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.mm.android.direct.intelbrasPad.db.Device;

public class MotionDetectModule
{

	private static MotionDetectModule mModule;

	public static MotionDetectModule instance()
	{
		if (null == mModule)
		{
			mModule = new MotionDetectModule();
		}
		return mModule;
	}

	public void getMotionDetectAsync(Device loginDevice, int channelNum,
			GetMotionDetectTask.OnGetMotionDetectResultListener listener)
	{
		GetMotionDetectTask getTask = new GetMotionDetectTask(loginDevice,
				channelNum, listener);
		// An AsyncTask can run only once, which is why every request gets a fresh task.
		getTask.execute();
	}

	public void setMotionDetectAsync(Device loginDevice, int channelNum,
			CFG_MOTION_INFO motionInfo,
			SetMotionDetectTask.OnSetMotionDetectResultListener listener)
	{
		SetMotionDetectTask setTask = new SetMotionDetectTask(loginDevice,
				channelNum, motionInfo, listener);
		setTask.execute();
	}
}
