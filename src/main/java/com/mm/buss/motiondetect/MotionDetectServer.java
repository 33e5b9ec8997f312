/*
 * Turns motion-detection reads and writes into generic device-config requests for
 * CommonConfigServer, tagged with the motion-detect command and a channel. Both methods run
 * synchronously, and the tasks in this package call them from doInBackground. Each returns 0 on
 * success, or on failure the error code left in the output parameter.
 */
package com.mm.buss.motiondetect;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.FinalVar;
import com.mm.android.direct.intelbrasPad.param.IN_GetNewDevConfig;
import com.mm.android.direct.intelbrasPad.param.IN_SetNewDevConfig;
import com.mm.android.direct.intelbrasPad.param.OUT_GetNewDevConfig;
import com.mm.android.direct.intelbrasPad.param.OUT_SetNewDevConfig;
import com.mm.buss.commonconfig.CommonConfigServer;

public class MotionDetectServer
{
	private static MotionDetectServer mInstance;

	/**
	 * With a private constructor, instance() is the only way to get the object, and it creates it
	 * on the first call.
	 */
	private MotionDetectServer()
	{
	}

	public static MotionDetectServer instance()
	{
		if (null == mInstance)
		{
			mInstance = new MotionDetectServer();
		}
		return mInstance;
	}

	public int getMotionDetectConfig(long loginHandle, int channelNum,
			CFG_MOTION_INFO motionInfo)
	{
		IN_GetNewDevConfig inParam = new IN_GetNewDevConfig();
		inParam.nChannelID = channelNum;
		inParam.nStrCommand = FinalVar.CFG_CMD_MOTIONDETECT;
		OUT_GetNewDevConfig outParam = new OUT_GetNewDevConfig();
		// The caller's object is the output target, so on success motionInfo itself holds the
		// device settings and nothing new is returned.
		outParam.outData = motionInfo;
		boolean isOK = CommonConfigServer.instance().getNewDevConfig(
				loginHandle, inParam, outParam);
		return isOK ? 0 : outParam.nErrorCode;
	}

	public int setMotionDetectConfig(long loginHandle, int channelNum,
			CFG_MOTION_INFO motionInfo)
	{
		IN_SetNewDevConfig inParam = new IN_SetNewDevConfig();
		inParam.nChannelID = channelNum;
		inParam.nCommand = FinalVar.CFG_CMD_MOTIONDETECT;
		// The caller's object is sent as the command payload as it stands when this runs.
		inParam.nCommandObject = motionInfo;
		OUT_SetNewDevConfig outParam = new OUT_SetNewDevConfig();
		boolean isOK = CommonConfigServer.instance().setNewDevConfig(
				loginHandle, inParam, outParam);
		return isOK ? 0 : outParam.nErrorCode;
	}
}
