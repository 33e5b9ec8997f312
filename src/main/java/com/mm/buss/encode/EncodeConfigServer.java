/*
 * Reads and writes a device channel's encoding configuration and builds the encode options the
 * device allows for each stream. Reads and writes go through CommonConfigServer under the "Encode"
 * or channel-title command. getEncodeCaps makes two direct SDK calls, then fills an
 * EncodeCapabilities object in a fixed order: compression modes, resolutions, frame-rate ceilings,
 * bit-rate ranges. Every public method returns 0 on success and a nonzero code otherwise. The
 * capability steps read the frame rate, size and compression already held in the CFG_ENCODE_INFO,
 * so that object must be filled before getEncodeCaps runs.
 */
package com.mm.buss.encode;

import com.company.NetSDK.AV_CFG_ChannelName;
import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.FinalVar;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_ENCODE_CFG_CAPS;
import com.company.NetSDK.NET_OUT_ENCODE_CFG_CAPS;
import com.company.NetSDK.NET_STREAM_CFG_CAPS;
import com.company.NetSDK.SDKDEV_SYSTEM_ATTR_CFG;
import com.mm.android.direct.intelbrasPad.channelConfig.param.EncodeCapabilities;
import com.mm.android.direct.intelbrasPad.param.IN_GetNewDevConfig;
import com.mm.android.direct.intelbrasPad.param.IN_SetNewDevConfig;
import com.mm.android.direct.intelbrasPad.param.OUT_GetNewDevConfig;
import com.mm.android.direct.intelbrasPad.param.OUT_SetNewDevConfig;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.params.VideoStandar;

import java.io.UnsupportedEncodingException;
import java.util.Collections;

public class EncodeConfigServer {
    /**
     * Lazily created shared instance; the class holds no other state.
     */
    private static EncodeConfigServer mManager = null;

    public static EncodeConfigServer instance() {
        if (mManager == null) {
            mManager = new EncodeConfigServer();
        }
        return mManager;
    }

    /**
     * Fills the caller's encodeInfo in place by handing it to CommonConfigServer as the output
     * object. Returns 0 on success, otherwise the error code that call left in the output
     * parameters.
     */
    public int getEncodeInfo(long loginHandle, int channelNum, CFG_ENCODE_INFO encodeInfo) {
        IN_GetNewDevConfig encodeInParams = new IN_GetNewDevConfig();
        encodeInParams.nChannelID = channelNum ;
        encodeInParams.nStrCommand = "Encode";
        OUT_GetNewDevConfig encodeOutParams = new OUT_GetNewDevConfig();
        encodeOutParams.outData = encodeInfo;
        boolean ret = CommonConfigServer.instance().getNewDevConfig(loginHandle, encodeInParams, encodeOutParams);
        
        return (!ret) ? encodeOutParams.nErrorCode : 0;
    }

    /**
     * Returns -1 for a null config without contacting the device; otherwise returns 0 on success
     * or the SDK's last error.
     */
    public int setEncodeInfo(long loginHandle, int channelNum, CFG_ENCODE_INFO encodeInfo) {
        int nRet = 0;
        if(null == encodeInfo){
            return -1;
        }
        // Before sending, the I-frame interval of the first main and first extra stream is
        // overwritten with twice the frame rate, truncated to int, so a frame rate of 25 gives 50.
        // The caller's object is changed in place, and later entries of the stream arrays keep
        // their values.
        encodeInfo.stuMainStream[0].stuVideoFormat.nIFrameInterval = (int) (2.0F * encodeInfo.stuMainStream[0].stuVideoFormat.nFrameRate);
        encodeInfo.stuExtraStream[0].stuVideoFormat.nIFrameInterval = (int) (2.0F * encodeInfo.stuExtraStream[0].stuVideoFormat.nFrameRate);
        IN_SetNewDevConfig encodeInParams = new IN_SetNewDevConfig();
        encodeInParams.nChannelID = channelNum;
        encodeInParams.nCommand = "Encode";
        encodeInParams.nCommandObject = encodeInfo;
        OUT_SetNewDevConfig encodeOutParams = new OUT_SetNewDevConfig();
        boolean result = CommonConfigServer.instance().setNewDevConfig(loginHandle, encodeInParams, encodeOutParams);
        if (!result) {
        	nRet = INetSDK.GetLastError();
        }
        return nRet;
    }
    
    /**
     * Sends the name as the channel-title config, UTF-8 encoded into a fixed 64-byte array whose
     * unused tail stays zero: "Cam1" fills 4 bytes and leaves 60 zeros. Returns 0 on success or
     * the output parameters' error code.
     */
    public int setChannelName(long loginHandle, int channelNum, String channelName) {
        IN_SetNewDevConfig channelInParams = new IN_SetNewDevConfig();
        channelInParams.nChannelID = channelNum;
        channelInParams.nCommand = FinalVar.CFG_CMD_CHANNELTITLE;
        AV_CFG_ChannelName channel = new AV_CFG_ChannelName();
        byte[] name;
		try {
			name = channelName.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return -1;
		}
        // A name whose UTF-8 form exceeds 64 bytes is rejected with -1; multi-byte characters
        // reach that limit with fewer than 64 characters.
        byte[] title = new byte[64];
        if (name.length > title.length) {
            return -1;
        }
        System.arraycopy(name, 0, title, 0, name.length);
        channel.szName = title;
        channelInParams.nCommandObject = channel;
        OUT_SetNewDevConfig channelOutParams = new OUT_SetNewDevConfig();
        boolean ret = CommonConfigServer.instance().setNewDevConfig(loginHandle, channelInParams, channelOutParams);
        return (!ret) ? channelOutParams.nErrorCode : 0;
    }
    
    /**
     * Returns -1 for a null argument, for a zero main-stream mode mask, or when either stream ends
     * with no resolutions; SDK failures return the last error. Only the first entry of each
     * stream's format arrays in encodeCapabilities is filled.
     */
    public int getEncodeCaps(long loginHandle, int channelNum, VideoStandar videoStandar, CFG_ENCODE_INFO encodeInfo,
			EncodeCapabilities encodeCapabilities) {
    	if(videoStandar == null || encodeInfo == null || encodeCapabilities == null){
    		return -1;
    	}
    	// Reads the device system attributes into a one-element array with a 5000 timeout value,
    	// to set the video standard before the capability query.
    	SDKDEV_SYSTEM_ATTR_CFG[] stSysArrt = {new SDKDEV_SYSTEM_ATTR_CFG()};
    	boolean ret = INetSDK.GetDevConfig(loginHandle, 1, 0,
    			stSysArrt, null, 5000);
    	if(!ret){
    		return INetSDK.GetLastError();
    	}
		videoStandar.setVideoStandar(stSysArrt[0].byVideoStandard);
		int imageSizeMask = 0;
		int subImageSizeMask = 0;

		NET_OUT_ENCODE_CFG_CAPS outEncodeCaps = new NET_OUT_ENCODE_CFG_CAPS();
		// Asks the device which encode options fit the current encodeInfo; every later step reads
		// this reply.
		boolean nRet = getF6EncodeCaps(outEncodeCaps, loginHandle, channelNum, encodeInfo);
		if (!nRet) {
			return INetSDK.GetLastError();
		}
		// A zero mask ends the call with -1 before encodeCapabilities is touched.
		int modeMask = outEncodeCaps.stuMainFormatCaps[0].dwEncodeModeMask;// 获取主码流的编码模式掩码
		if (modeMask == 0) {
			return -1;
		}
		// With isF6 true, getResolutionCaps builds both lists from the capability reply and each
		// stream's current compression.
		boolean isF6 = true;
		
		getModeCaps(modeMask, outEncodeCaps, encodeCapabilities);// 编码模式
		getResolutionCaps(isF6, imageSizeMask, subImageSizeMask, videoStandar, encodeInfo, outEncodeCaps,
				encodeCapabilities);// 分辨率
		// An empty list for either stream ends the call with -1, leaving the frame-rate and
		// bit-rate fields unset while modes and resolutions are already written.
		if (encodeCapabilities.extraFormat[0].VideoResolutionTypes.size() == 0
				|| encodeCapabilities.mainFormat[0].VideoResolutionTypes.size() == 0) {
			return -1;
		}
		getFPSCaps(outEncodeCaps, encodeInfo, encodeCapabilities);// 帧率
		getBitRateCaps(outEncodeCaps, encodeInfo, encodeCapabilities);// 码率	
        return 0;
	}
    
	/**
	 * Packs encodeInfo as JSON under "Encode" into a 10240-char buffer and narrows each char to
	 * its low byte in bJson. It then sends that as the query for stream type 0 with a 5000 timeout
	 * value. If packing fails, it returns false without querying the device; on true,
	 * outEncodeCaps holds the reply.
	 */
	private boolean getF6EncodeCaps(NET_OUT_ENCODE_CFG_CAPS outEncodeCaps, Long loginHandle, int channelNem, CFG_ENCODE_INFO encodeInfo) {
		boolean result = false;
		char[] cJson = new char[10240];
		byte[] bJson = new byte[10240];
		boolean bPacket = INetSDK.PacketData("Encode",encodeInfo, cJson, 10240); 
		if (bPacket) {
			for (int i = 0; i < 10240; i++) {
				bJson[i] = (byte) cJson[i];
			}
			NET_IN_ENCODE_CFG_CAPS inEncodeCaps = new NET_IN_ENCODE_CFG_CAPS();
			inEncodeCaps.nChannelId = channelNem;
			inEncodeCaps.nStreamType = 0;
			inEncodeCaps.pchEncodeJson = bJson;

			result = INetSDK.GetDevCaps(loginHandle, 2, 
					inEncodeCaps, outEncodeCaps, 5000);
		}
		return result;
	}
    
	/**
	 * Both lists are built from the main stream's mode mask; only the capability entry passed
	 * differs per stream.
	 */
	private void getModeCaps(int modeMask, NET_OUT_ENCODE_CFG_CAPS outEncodeCaps,
			EncodeCapabilities capabilities) {
		capabilities.mainFormat[0].VideoCompressionTypes = LocalConfigCapUtil.getEncode(modeMask,
				outEncodeCaps.stuMainFormatCaps[0]);
		capabilities.extraFormat[0].VideoCompressionTypes = LocalConfigCapUtil.getEncode(modeMask,
				outEncodeCaps.stuExtraFormatCaps[0]);
	}

	/**
	 * The F6 branch does not read the masks; the other branch uses only them. Each list is sorted
	 * with ResolutionComparator, so its order is whatever that comparator defines.
	 */
	private void getResolutionCaps(boolean isF6, int resolutionMask, int subResolutionMask, VideoStandar videoStandar,
			CFG_ENCODE_INFO encodeInfo, NET_OUT_ENCODE_CFG_CAPS outEncodeCaps, EncodeCapabilities capabilities) {
		ResolutionComparator resolutionComparator = new ResolutionComparator();
		if (isF6) {
			int mainCompression = encodeInfo.stuMainStream[0].stuVideoFormat.emCompression;
			NET_STREAM_CFG_CAPS mainStreamCaps = outEncodeCaps.stuMainFormatCaps[0];
			capabilities.mainFormat[0].VideoResolutionTypes = LocalConfigCapUtil.getF6Resolution(mainCompression,
					mainStreamCaps);
			Collections.sort(capabilities.mainFormat[0].VideoResolutionTypes, resolutionComparator);

			int extraCompression = encodeInfo.stuExtraStream[0].stuVideoFormat.emCompression;
			NET_STREAM_CFG_CAPS extraStreamCaps = outEncodeCaps.stuExtraFormatCaps[0];
			capabilities.extraFormat[0].VideoResolutionTypes = LocalConfigCapUtil.getF6Resolution(extraCompression,
					extraStreamCaps);

			Collections.sort(capabilities.extraFormat[0].VideoResolutionTypes, resolutionComparator);

		} else {
			capabilities.mainFormat[0].VideoResolutionTypes = LocalConfigCapUtil.getResolutionType(resolutionMask);
			Collections.sort(capabilities.mainFormat[0].VideoResolutionTypes, resolutionComparator);
			capabilities.extraFormat[0].VideoResolutionTypes = LocalConfigCapUtil
					.getResolutionType(subResolutionMask);
			Collections.sort(capabilities.extraFormat[0].VideoResolutionTypes, resolutionComparator);
		}
	}
	
	/**
	 * Each stream's frame-rate ceiling comes from a three-step fallback. It uses the stream-wide
	 * nFPSMax if nonzero, else the per-resolution limit at the index ResolutionTransform gives for
	 * the current width and height, else 25. Example: nFPSMax 0 and a per-resolution value of 30
	 * give 30; both zero give 25.
	 */
	private void getFPSCaps(NET_OUT_ENCODE_CFG_CAPS outEncodeCaps, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities capabilities) {
		if (outEncodeCaps.stuMainFormatCaps[0].nFPSMax != 0) {
			capabilities.mainFormat[0].FPSMax = outEncodeCaps.stuMainFormatCaps[0].nFPSMax;
		} else {
			int index = ResolutionTransform.getImageSize(encodeInfo.stuMainStream[0].stuVideoFormat.nWidth,
					encodeInfo.stuMainStream[0].stuVideoFormat.nHeight);
			if (outEncodeCaps.stuMainFormatCaps[0].nResolutionFPSMax[index] != 0) {
				capabilities.mainFormat[0].FPSMax = outEncodeCaps.stuMainFormatCaps[0].nResolutionFPSMax[index];
			} else {
				capabilities.mainFormat[0].FPSMax = 25;
			}
		}

		if (outEncodeCaps.stuExtraFormatCaps[0].nFPSMax != 0) {
			capabilities.extraFormat[0].FPSMax = outEncodeCaps.stuExtraFormatCaps[0].nFPSMax;
		} else {
			int index = ResolutionTransform.getImageSize(encodeInfo.stuExtraStream[0].stuVideoFormat.nWidth,
					encodeInfo.stuExtraStream[0].stuVideoFormat.nHeight);
			if (outEncodeCaps.stuExtraFormatCaps[0].nResolutionFPSMax[index] != 0) {
				capabilities.extraFormat[0].FPSMax = outEncodeCaps.stuExtraFormatCaps[0].nResolutionFPSMax[index];
			} else {
				capabilities.extraFormat[0].FPSMax = 25;
			}
		}
	}
	
	/**
	 * When the device reports neither a minimum nor a maximum bit rate for a stream,
	 * getBitRateScope computes the range. It uses the current frame rate, twice that rate, the
	 * frame size and the compression, and the result is read back from nTmp as min then max; a
	 * frame rate of 25 passes 25 and 50. If either bound is nonzero, both device values are used
	 * as they are.
	 */
	private void getBitRateCaps(NET_OUT_ENCODE_CFG_CAPS outEncodeCaps, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities capabilities) {
		if (outEncodeCaps.stuMainFormatCaps[0].nMinBitRateOptions == 0
				&& outEncodeCaps.stuMainFormatCaps[0].nMaxBitRateOptions == 0) {
			int fps = (int) encodeInfo.stuMainStream[0].stuVideoFormat.nFrameRate;
			int nTmp[] = new int[2];
			LocalConfigCapUtil.getBitRateScope(fps, fps * 2, encodeInfo.stuMainStream[0].stuVideoFormat.nWidth,
					encodeInfo.stuMainStream[0].stuVideoFormat.nHeight,
					encodeInfo.stuMainStream[0].stuVideoFormat.emCompression, nTmp);
			capabilities.mainFormat[0].BitRateMin = nTmp[0];
			capabilities.mainFormat[0].BitRateMax = nTmp[1];
		} else {
			capabilities.mainFormat[0].BitRateMin = outEncodeCaps.stuMainFormatCaps[0].nMinBitRateOptions;
			capabilities.mainFormat[0].BitRateMax = outEncodeCaps.stuMainFormatCaps[0].nMaxBitRateOptions;
		}

		if (outEncodeCaps.stuExtraFormatCaps[0].nMinBitRateOptions == 0
				&& outEncodeCaps.stuExtraFormatCaps[0].nMaxBitRateOptions == 0) {
			int fps = (int) encodeInfo.stuExtraStream[0].stuVideoFormat.nFrameRate;
			int nTmp[] = new int[2];
			LocalConfigCapUtil.getBitRateScope(fps, fps * 2, encodeInfo.stuExtraStream[0].stuVideoFormat.nWidth,
					encodeInfo.stuExtraStream[0].stuVideoFormat.nHeight,
					encodeInfo.stuExtraStream[0].stuVideoFormat.emCompression, nTmp);
			capabilities.extraFormat[0].BitRateMin = nTmp[0];
			capabilities.extraFormat[0].BitRateMax = nTmp[1];
		} else {
			capabilities.extraFormat[0].BitRateMin = outEncodeCaps.stuExtraFormatCaps[0].nMinBitRateOptions;
			capabilities.extraFormat[0].BitRateMax = outEncodeCaps.stuExtraFormatCaps[0].nMaxBitRateOptions;
		}
	}
}
