/*
 * Wraps CommonConfigServer for recording plans. Both methods build generic in/out parameter
 * objects tagged with the record command and channel, then run the request synchronously. Each
 * returns 0 on success, or the error code left in the output parameter. The get method fills the
 * caller's CFG_RECORD_INFO in place; the set method sends the caller's object as the payload.
 */
package com.mm.buss.recordplan;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.company.NetSDK.FinalVar;
import com.mm.android.direct.intelbrasPad.param.IN_GetNewDevConfig;
import com.mm.android.direct.intelbrasPad.param.IN_SetNewDevConfig;
import com.mm.android.direct.intelbrasPad.param.OUT_GetNewDevConfig;
import com.mm.android.direct.intelbrasPad.param.OUT_SetNewDevConfig;
import com.mm.buss.commonconfig.CommonConfigServer;

public class RecordPlanServer
{
	private static RecordPlanServer	mInstance;

	public static RecordPlanServer instance()
	{
		if (null == mInstance)
		{
			mInstance = new RecordPlanServer();
		}
		return mInstance;
	}

	public int getRecordPlanConfig(long loginHandle, int channelNum,
			CFG_RECORD_INFO recordInfo)
	{
		IN_GetNewDevConfig inParam = new IN_GetNewDevConfig();
		OUT_GetNewDevConfig outParam = new OUT_GetNewDevConfig();
		inParam.nChannelID = channelNum;
		inParam.nStrCommand = FinalVar.CFG_CMD_RECORD;
		// With the caller's object as the output target, the data read from the device lands in it
		// directly.
		outParam.outData = recordInfo;
		boolean isOK = CommonConfigServer.instance().getNewDevConfig(
				loginHandle, inParam, outParam);
		// When the call succeeds, 0 is returned whatever nErrorCode holds; when it fails,
		// nErrorCode is returned.
		return isOK ? 0 : outParam.nErrorCode;
	}

	public int setRecordPlanConfig(long loginHandle, int channelNum,
			CFG_RECORD_INFO recordInfo)
	{
		IN_SetNewDevConfig inParam = new IN_SetNewDevConfig();
		OUT_SetNewDevConfig outParam = new OUT_SetNewDevConfig();
		inParam.nChannelID = channelNum;
		inParam.nCommand = FinalVar.CFG_CMD_RECORD;
		inParam.nCommandObject = recordInfo;
		boolean isOK = CommonConfigServer.instance().setNewDevConfig(
				loginHandle, inParam, outParam);
		return isOK ? 0 : outParam.nErrorCode;
	}
}
