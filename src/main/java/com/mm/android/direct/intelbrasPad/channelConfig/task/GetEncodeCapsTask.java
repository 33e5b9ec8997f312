/*
 * Loads the encoding options a device channel offers and delivers them to a listener, as an
 * AsyncTask whose device calls run in doInBackground. It reads the device's video standard and
 * looks for encode-mode and image-size masks in two places. If neither place gives non-zero masks,
 * it marks the channel with mIsF6. It then sends the channel's current encode config to the device
 * to get per-stream capabilities. From these, four helpers fill mEncodeCapabilities in turn:
 * modes, resolutions, frame rates and bit rates. onPostExecute passes the result code, which is 0
 * on success, to the listener together with the capabilities and mVideoStandar.
 */
package com.mm.android.direct.intelbrasPad.channelConfig.task;

import android.os.AsyncTask;

import com.company.NetSDK.CFG_DSPENCODECAP_INFO;
import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.FinalVar;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_ENCODE_CFG_CAPS;
import com.company.NetSDK.NET_OUT_ENCODE_CFG_CAPS;
import com.company.NetSDK.NET_STREAM_CFG_CAPS;
import com.company.NetSDK.SDKDEV_DSP_ENCODECAP;
import com.company.NetSDK.SDKDEV_SYSTEM_ATTR_CFG;
import com.mm.android.direct.intelbrasPad.channelConfig.param.EncodeCapabilities;
import com.mm.android.direct.intelbrasPad.channelConfig.param.LocalConfigCapUtil;
import com.mm.android.direct.intelbrasPad.channelConfig.param.ResolutionComparator;
import com.mm.android.direct.intelbrasPad.channelConfig.param.ResolutionTransform;
import com.mm.android.direct.intelbrasPad.channelConfig.param.VideoStandar;
import com.mm.android.direct.intelbrasPad.config.ConfigManager;
import com.mm.android.direct.intelbrasPad.param.IN_GetNewDevConfig;
import com.mm.android.direct.intelbrasPad.param.OUT_GetNewDevConfig;
import com.mm.pc.loginManager.LoginDevice;
import com.mm.pc.loginManager.LoginHandle;
import com.mm.pc.loginManager.LoginHandleManager;

import java.util.Collections;

public class GetEncodeCapsTask extends AsyncTask<String, Integer, Integer> {
	/**
	 * Size of both the char and byte buffers in getF6EncodeCaps; the 10 * 1024 limit given to
	 * PacketData equals this value.
	 */
	private static final int BUFFER_LEN = 10240;

	private int mChannelNum;
	private LoginDevice mLoginDevice;;
	private CFG_ENCODE_INFO mEncodeInfo;
	private EncodeCapabilities mEncodeCapabilities;
	private OnGetEncodeCapsResultListener mListener;
	/**
	 * Set in doInBackground only when neither mask source gives non-zero masks; it then selects
	 * the mode-mask source and the resolution branch.
	 */
	private boolean mIsF6 = false;
	/**
	 * Stays null if doInBackground returns before reading the system attributes, and the listener
	 * then receives null.
	 */
	private VideoStandar mVideoStandar;

	public GetEncodeCapsTask(LoginDevice loginDevice, int channelNum, 
			CFG_ENCODE_INFO encodeInfo, OnGetEncodeCapsResultListener listener) {
		mChannelNum = channelNum;
		mLoginDevice = loginDevice;
		mEncodeInfo = encodeInfo;
		mEncodeCapabilities = new EncodeCapabilities();
		mListener = listener;
	}

	@Override
	protected Integer doInBackground(String... params) {
		// A zero handle means the device is not logged in, so the stored login error code becomes
		// the task result; a reference is added only when the count is zero.
		LoginHandle loginHandle = LoginHandleManager.instance().getLoginHandle(mLoginDevice);
			long handle = loginHandle.getHandle();
			if (handle == 0) {
				return loginHandle.getLoginResult().emErrorCode;
			}
			if (loginHandle.getRefCount() == 0) {
				loginHandle.addRef();
			}
		

		// A one-element array serves as the output holder that GetDevConfig fills in.
		SDKDEV_SYSTEM_ATTR_CFG[] stSysArrt = new SDKDEV_SYSTEM_ATTR_CFG[1];
		stSysArrt[0] = new SDKDEV_SYSTEM_ATTR_CFG();
		boolean ret = INetSDK.GetDevConfig(handle, 1, 0, stSysArrt, null, 10000);
		if (!ret) {
			return INetSDK.GetLastError();
			}
		
		mVideoStandar = new VideoStandar(stSysArrt[0].byVideoStandard);

		int modeMask = 0; 
		int imageSizeMask = 0;
		int[] imageSizeMaskAssi = null;
		SDKDEV_DSP_ENCODECAP dspCaps = new SDKDEV_DSP_ENCODECAP();
				
		// The first source is accepted only if the query succeeds and both masks are non-zero;
		// otherwise the ConfigManager query is tried.
		ret = INetSDK.QueryDevState(handle, 17, dspCaps, 10000);
		if(ret && dspCaps.dwEncodeModeMask != 0 && dspCaps.dwImageSizeMask != 0) {
			modeMask = dspCaps.dwEncodeModeMask;
			imageSizeMask = dspCaps.dwImageSizeMask;
			imageSizeMaskAssi = dspCaps.dwImageSizeMask_Assi;
		} else {
			IN_GetNewDevConfig encodeCapsInParams = new IN_GetNewDevConfig();
			encodeCapsInParams.nChannelID = mChannelNum;
			encodeCapsInParams.nStrCommand = FinalVar.CFG_CMD_HDVR_DSP;
			OUT_GetNewDevConfig encodeCapsOutParams = new OUT_GetNewDevConfig();
			encodeCapsOutParams.outData = new CFG_DSPENCODECAP_INFO();
			ret = ConfigManager.instance().getNewDevConfig(handle, encodeCapsInParams, encodeCapsOutParams);
			// Uses the same acceptance rule as the first source, so the assistant mask is taken
			// only together with non-zero mode and size masks.
			if (ret && ((CFG_DSPENCODECAP_INFO)encodeCapsOutParams.outData).dwEncodeModeMask != 0
					&& ((CFG_DSPENCODECAP_INFO)encodeCapsOutParams.outData).dwImageSizeMask != 0) {
				modeMask = ((CFG_DSPENCODECAP_INFO)encodeCapsOutParams.outData).dwEncodeModeMask;
				imageSizeMask = ((CFG_DSPENCODECAP_INFO)encodeCapsOutParams.outData).dwImageSizeMask;
				imageSizeMaskAssi = ((CFG_DSPENCODECAP_INFO)encodeCapsOutParams.outData).dwImageSizeMask_Assi;
			} else {
				// Here imageSizeMask stays 0 and imageSizeMaskAssi stays null; the mIsF6 branch of
				// getResolutionCaps does not read either of them.
				mIsF6 = true;
			}
		}
		
		// Stream capabilities are queried on every path, because the mode, FPS and bit-rate
		// helpers all read outEncodeCaps.
		NET_OUT_ENCODE_CFG_CAPS outEncodeCaps = new NET_OUT_ENCODE_CFG_CAPS();
		if (!getF6EncodeCaps(outEncodeCaps, loginHandle.getHandle(), mChannelNum, mEncodeInfo)) {
			return INetSDK.GetLastError();
		}
		
		/*F6 相关逻辑 modeMask值设置*/
		if(mIsF6) {
			// The main stream's capability mask replaces the missing DSP mask; if it is zero, the
			// task returns -1 and no capability fields are filled.
			modeMask = outEncodeCaps.stuMainFormatCaps[0].dwEncodeModeMask;
			if(modeMask == 0) {
				return -1;
			}
		}
		
		// Each helper writes separate fields of mEncodeCapabilities; they read only outEncodeCaps,
		// mEncodeInfo and the values computed above.
		getModeCaps(modeMask, outEncodeCaps, mEncodeCapabilities);
		getResolutionCaps(mIsF6, imageSizeMask, imageSizeMaskAssi, mVideoStandar, mEncodeInfo, outEncodeCaps, mEncodeCapabilities);
		getFPSCaps(outEncodeCaps,mEncodeInfo,mEncodeCapabilities);
		getBitRateCaps(outEncodeCaps,mEncodeInfo,mEncodeCapabilities);

		return 0;
	}

	/**
	 * Uses the device-reported bit-rate range for each stream unless both its min and max are 0.
	 * In that case the range is computed locally by LocalConfigCapUtil.getBitRateScope from the
	 * stream's current frame rate, twice that rate, its width, height and compression, and nTmp
	 * receives min then max. For example, a frame rate of 25 passes 25 and 50. If only one of min
	 * and max is 0, the device values are still copied as they are.
	 */
	private void getBitRateCaps(NET_OUT_ENCODE_CFG_CAPS outEncodeCaps, CFG_ENCODE_INFO encodeInfo,
			EncodeCapabilities capabilities) {
		/*主码流码率范围*/
		if(outEncodeCaps.stuMainFormatCaps[0].nMinBitRateOptions == 0 && outEncodeCaps.stuMainFormatCaps[0].nMaxBitRateOptions == 0) {
			int nFPSMax = (int) encodeInfo.stuMainStream[0].stuVideoFormat.nFrameRate;
			int[] nTmp = new int[2];
			LocalConfigCapUtil.getBitRateScope( nFPSMax, nFPSMax*2, encodeInfo.stuMainStream[0].stuVideoFormat.nWidth,
					encodeInfo.stuMainStream[0].stuVideoFormat.nHeight, encodeInfo.stuMainStream[0].stuVideoFormat.emCompression, nTmp );
			capabilities.mainFormat[0].BitRateMin = nTmp[0];
			capabilities.mainFormat[0].BitRateMax = nTmp[1];
		} else {
			capabilities.mainFormat[0].BitRateMin = outEncodeCaps.stuMainFormatCaps[0].nMinBitRateOptions;
			capabilities.mainFormat[0].BitRateMax = outEncodeCaps.stuMainFormatCaps[0].nMaxBitRateOptions;
		}
		/*辅码流码率范围*/
		if(outEncodeCaps.stuExtraFormatCaps[0].nMinBitRateOptions == 0 && outEncodeCaps.stuExtraFormatCaps[0].nMaxBitRateOptions == 0) {
			int nFPSMax = (int) encodeInfo.stuExtraStream[0].stuVideoFormat.nFrameRate;
			int[] nTmp = new int[2];
			LocalConfigCapUtil.getBitRateScope( nFPSMax, nFPSMax*2, encodeInfo.stuExtraStream[0].stuVideoFormat.nWidth,
					encodeInfo.stuExtraStream[0].stuVideoFormat.nHeight, encodeInfo.stuExtraStream[0].stuVideoFormat.emCompression, nTmp );
			capabilities.extraFormat[0].BitRateMin = nTmp[0];
			capabilities.extraFormat[0].BitRateMax = nTmp[1];
		} else {
			capabilities.extraFormat[0].BitRateMin = outEncodeCaps.stuExtraFormatCaps[0].nMinBitRateOptions;
			capabilities.extraFormat[0].BitRateMax = outEncodeCaps.stuExtraFormatCaps[0].nMaxBitRateOptions;
		}

	}

	/**
	 * Picks the max frame rate for each stream in three steps. First it uses the stream-wide
	 * nFPSMax if that is non-zero. Otherwise it uses the entry of nResolutionFPSMax at the index
	 * that ResolutionTransform.getImageSize gives for the stream's current width and height. If
	 * that entry is also 0, it uses 25.
	 */
	private void getFPSCaps(NET_OUT_ENCODE_CFG_CAPS outEncodeCaps, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities capabilities) {
		/*主码流帧率范围*/
		if(outEncodeCaps.stuMainFormatCaps[0].nFPSMax != 0) {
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
		/*辅码流帧率范围*/
		if(outEncodeCaps.stuExtraFormatCaps[0].nFPSMax != 0) {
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
	 * Both streams use the same mode mask, combined with each stream's own capability record.
	 */
	private void getModeCaps(int modeMask, NET_OUT_ENCODE_CFG_CAPS outEncodeCaps,
			EncodeCapabilities capabilities) {
		capabilities.mainFormat[0].VideoCompressionTypes = LocalConfigCapUtil.getEncode(modeMask, outEncodeCaps.stuMainFormatCaps[0]);
		capabilities.extraFormat[0].VideoCompressionTypes = LocalConfigCapUtil.getEncode(modeMask, outEncodeCaps.stuExtraFormatCaps[0]);
	}

	/**
	 * In the mIsF6 branch, each stream's resolution list comes from its current compression and
	 * its stream capabilities. In the other branch, the main list is decoded from resolutionMask.
	 * The extra stream's list is decoded from the assistant-mask entry indexed by the main
	 * stream's current resolution under the video standard, so the extra options depend on the
	 * main stream's resolution. Both lists are sorted with ResolutionComparator.
	 */
	private void getResolutionCaps(boolean isF6, int resolutionMask,
			int[] imageSizeMaskAssi, VideoStandar videoStandar, CFG_ENCODE_INFO encodeInfo,
			NET_OUT_ENCODE_CFG_CAPS outEncodeCaps, EncodeCapabilities capabilities) {

		ResolutionComparator resolutionComparator = new ResolutionComparator();
		if(isF6) {
			int mainCompression = encodeInfo.stuMainStream[0].stuVideoFormat.emCompression;
			NET_STREAM_CFG_CAPS mainStreamCaps = outEncodeCaps.stuMainFormatCaps[0];
			capabilities.mainFormat[0].VideoResolutionTypes = LocalConfigCapUtil.getF6Resolution(mainCompression, mainStreamCaps);
			Collections.sort(capabilities.mainFormat[0].VideoResolutionTypes, resolutionComparator);
			
			int extraCompression = encodeInfo.stuExtraStream[0].stuVideoFormat.emCompression;
			NET_STREAM_CFG_CAPS extraStreamCaps = outEncodeCaps.stuExtraFormatCaps[0];
			capabilities.extraFormat[0].VideoResolutionTypes = LocalConfigCapUtil.getF6Resolution(extraCompression, extraStreamCaps);
			Collections.sort(capabilities.extraFormat[0].VideoResolutionTypes, resolutionComparator) ;
		} else {
			capabilities.mainFormat[0].VideoResolutionTypes = LocalConfigCapUtil.getResolutionType(resolutionMask);
			Collections.sort(capabilities.mainFormat[0].VideoResolutionTypes, resolutionComparator) ;
			
			int resolutionIndex = LocalConfigCapUtil.resolutionInttoSize(encodeInfo.stuMainStream[0].stuVideoFormat.nWidth,
					encodeInfo.stuMainStream[0].stuVideoFormat.nHeight, videoStandar);
			int imageSizeMaskAssis = imageSizeMaskAssi[resolutionIndex];
			capabilities.extraFormat[0].VideoResolutionTypes = LocalConfigCapUtil.getResolutionType(imageSizeMaskAssis);
			Collections.sort(capabilities.extraFormat[0].VideoResolutionTypes, resolutionComparator) ;
		}
	}

	private boolean getF6EncodeCaps(NET_OUT_ENCODE_CFG_CAPS outEncodeCaps, Long loginHandle,
			int channelNem, CFG_ENCODE_INFO encodeInfo) {
		boolean result = false;
		char[] cJson = new char[BUFFER_LEN];
		byte[] bJson = new byte[BUFFER_LEN];
		// Packs encodeInfo under the "Encode" name into cJson; the method returns whether this
		// packing succeeded.
		result = INetSDK.PacketData("Encode", encodeInfo, cJson, 10 * 1024);
		if (result == true) {
			// The cast keeps the low 8 bits of each char, and all BUFFER_LEN positions are copied.
			for (int i = 0; i < BUFFER_LEN; i ++) {
					bJson[i] = (byte)cJson[i];
			}
			NET_IN_ENCODE_CFG_CAPS inEncodeCaps = new NET_IN_ENCODE_CFG_CAPS();
			inEncodeCaps.nChannelId = channelNem;
			// Stream type 0 is sent with the packed config, and GetDevCaps writes its answer into
			// the caller's outEncodeCaps.
			inEncodeCaps.nStreamType = 0;
			inEncodeCaps.pchEncodeJson = bJson;
			INetSDK.GetDevCaps(loginHandle, 2, inEncodeCaps, outEncodeCaps, 10000);
			}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) {
			mListener.OnGetEncodeCapsResult(result, mChannelNum, mEncodeInfo,
					mEncodeCapabilities, mVideoStandar);
		}
	}

	public interface OnGetEncodeCapsResultListener {
		public void OnGetEncodeCapsResult(int result, int channelNum, CFG_ENCODE_INFO encodeInfo,
				EncodeCapabilities capabilities, VideoStandar videoStandar);
	}
}
