/*
 * Keeps one shared copy of a device channel's encode settings and relays load and save results
 * from EncodeConfigModule to a single UI callback. A successful load clones the received config
 * into two copies: mEncodeInfo, and the draft mTempEncodeInfo. Encode type, resolution and
 * frame-rate changes edit only the draft and then ask the module for the capabilities of that
 * draft. Bit rate, bit-rate control, quality and audio/video enable edits are written to both
 * copies at once. A failed load copies one copy over the other, so the pair stays alike. A load
 * must succeed before any update method is used.
 */
package com.mm.android.direct.intelbrasPad.remoteconfig.encode;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_VIDEOENC_OPT;
import com.company.NetSDK.CFG_VIDEO_FORMAT;
import com.mm.android.direct.intelbrasPad.channelConfig.param.EncodeCapabilities;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.utility.CloneUtils;
import com.mm.buss.encode.EncodeConfigModule;
import com.mm.buss.encode.LocalConfigCapUtil;
import com.mm.buss.encode.ResolutionTransform;
import com.mm.params.VideoStandar;

import java.util.ArrayList;

public class EncodeManager implements EncodeConfigModule.EncodeCallback{
	/**
	 * Created lazily by instance() and cleared by unInit(); a later instance() call builds a fresh
	 * manager.
	 */
	private static EncodeManager mManager;
	private EncodeCapabilities 	mEncodeCapabilities;
	private CFG_ENCODE_INFO 	mEncodeInfo;
	/**
	 * Draft copy edited by the encode type, resolution and frame-rate updates and handed to
	 * getEncodeCaps; it is replaced or resynced on each handled load result.
	 */
	private CFG_ENCODE_INFO 	mTempEncodeInfo;
	private VideoStandar        mVideoStandard;
	private EncodeManager.EncodeCallback	mCallback;
	
	private EncodeManager()
	{
		// Registering here makes the module's results arrive at the on...Result methods below.
		EncodeConfigModule.instance().setCallback(this);
	}
	
	public static synchronized EncodeManager instance()
	{
		if (mManager == null)
		{
			mManager =  new EncodeManager();
		}
		return mManager;
	}

	/**
	 * Drops all cached state and the singleton reference. Nothing here clears this object's
	 * registration with EncodeConfigModule; a new instance() call registers its replacement.
	 */
	public void unInit()
	{
		mEncodeInfo = null;  
		mTempEncodeInfo = null; 
		mEncodeCapabilities = null;
		mVideoStandard = null;
		mCallback = null;
		mManager = null;
	}
	
	public void setCallback(EncodeCallback callback)
	{
		mCallback = callback;
	}
	
	/**
	 * Returns the live object, not a copy, so the bit-rate, quality and enable updates below show
	 * up through it.
	 */
	public CFG_ENCODE_INFO getEncodeInfo()
	{
		return mEncodeInfo;
	}
	
	public EncodeCapabilities getEncodeCapabilities()
	{
		return mEncodeCapabilities;
	}
	
	public void getEncodeConfig(Device device, int channelNum)
	{
		EncodeConfigModule.instance().getEncodeConfig(device, channelNum);
	}
	
	public void getEncodeConfigEx(Device device, int channelNum)
	{
		EncodeConfigModule.instance().getEncodeConfigEX(device, channelNum);
	}
	
	public void setEncodeConfigEX(Device device, int channelNum, String channelName, CFG_ENCODE_INFO encodeConfig)
	{	
		EncodeConfigModule.instance().setEncodeConfigEX(device, channelNum, encodeConfig, channelName);
	}

	public void setEncodeConfig(Device device, int channelNum, CFG_ENCODE_INFO encodeConfig)
	{	
		EncodeConfigModule.instance().setEncodeConfig(device, channelNum, encodeConfig);
	}

	/**
	 * A name found in ECNAME sets emCompression to its index. If no name in either table matches,
	 * emCompression keeps its old value and abProfile stays false. For example, a name equal to
	 * MODEPROFILE[0] ends with emCompression 7, abProfile true and emProfile 1. Only the draft
	 * copy is edited, and the edited draft is then sent to getEncodeCaps.
	 */
	public void updateEncodeType(Device device, int channelNum, boolean streamType, String ecName)
	{
		CFG_VIDEO_FORMAT videoFormat = getVideoFormatByStreamType(streamType, mTempEncodeInfo);
		// Cleared first so that a plain compression name drops any profile left from an earlier
		// choice.
		videoFormat.abProfile = false;
        for(int i = 0; i< LocalConfigCapUtil.ECNAME.length; i++){
            if(LocalConfigCapUtil.ECNAME[i].equals(ecName)){
            	videoFormat.emCompression = i;
                break;
            }
        }
        // profile names map to compression type 7 with the matching profile
        for(int i = 0; i< LocalConfigCapUtil.MODEPROFILE.length; i++){
            if(LocalConfigCapUtil.MODEPROFILE[i].equals(ecName)){
            	videoFormat.emCompression = 7;
                videoFormat.abProfile = true;
                videoFormat.emProfile = i+1;
                break;
            }
        }
        EncodeConfigModule.instance().getEncodeCaps(device, channelNum, mTempEncodeInfo);
	}
	
	public void updateResolution(Device device, int channelNum, boolean streamType, String resolution)
	{
		CFG_VIDEO_FORMAT videoFormat = getVideoFormatByStreamType(streamType, mTempEncodeInfo);
		// Width and height come from ResolutionTransform for the video standard of the last
		// successful load, so mVideoStandard must be set.
		int[] temp = ResolutionTransform.GetWidthHeight(resolution, mVideoStandard.videoStandar);
        videoFormat.nWidth = temp[0];
        videoFormat.nHeight = temp[1];
        EncodeConfigModule.instance().getEncodeCaps(device, channelNum, mTempEncodeInfo);
	}
	
	public void updateFrameRate(Device device, int channelNum, boolean streamType, int frameRateIndex)
	{
		CFG_VIDEO_FORMAT videoFormat = getVideoFormatByStreamType(streamType, mTempEncodeInfo);
		// The argument is stored as the frame rate without any mapping.
		videoFormat.nFrameRate = (frameRateIndex);
		EncodeConfigModule.instance().getEncodeCaps(device, channelNum, mTempEncodeInfo);
	}
	
	/**
	 * Unlike the draft-only updates, this writes both copies and makes no device call.
	 */
	public void updateBitRate(boolean streamType, int value)
	{
		CFG_VIDEO_FORMAT videoFormat = getVideoFormatByStreamType(streamType, mEncodeInfo);
		CFG_VIDEO_FORMAT temvideoFormat = getVideoFormatByStreamType(streamType, mTempEncodeInfo);
		
		videoFormat.nBitRate = (value);
		temvideoFormat.nBitRate = (value);
	}

	public void updateVideoEnable(boolean streamType, boolean enable)
	{
		CFG_VIDEOENC_OPT videoEncOption = getVideoEncOptionByStreamType(streamType, mEncodeInfo);
		CFG_VIDEOENC_OPT temVideoEncOption = getVideoEncOptionByStreamType(streamType, mTempEncodeInfo);
		
		videoEncOption.bVideoEnable = enable;
		temVideoEncOption.bVideoEnable = enable;
		
		// Turning video off also turns audio off in both copies; turning it on leaves audio as it
		// was.
		if(!enable)
		{
			videoEncOption.bAudioEnable = false;
			temVideoEncOption.bAudioEnable = false;
		}
	}
	
	public void updateAudioEnable(boolean streamType, boolean enable)
	{
		CFG_VIDEOENC_OPT videoEncOption = getVideoEncOptionByStreamType(streamType, mEncodeInfo);
		CFG_VIDEOENC_OPT temVideoEncOption = getVideoEncOptionByStreamType(streamType, mTempEncodeInfo);
		
		videoEncOption.bAudioEnable = enable;
		temVideoEncOption.bAudioEnable = enable;
	}
	
	public void updateBitRateControl(boolean streamType, int bitRateControlIndex)
	{
		CFG_VIDEO_FORMAT videoFormat = getVideoFormatByStreamType(streamType, mEncodeInfo);
		CFG_VIDEO_FORMAT temVideoFormat = getVideoFormatByStreamType(streamType, mTempEncodeInfo);
		videoFormat.emBitRateControl = bitRateControlIndex;
		temVideoFormat.emBitRateControl = bitRateControlIndex;
	}
	
	public void updateQuality(boolean streamType, int qualityIndex)
	{
		CFG_VIDEO_FORMAT videoFormat = getVideoFormatByStreamType(streamType, mEncodeInfo);
		CFG_VIDEO_FORMAT temVideoFormat = getVideoFormatByStreamType(streamType, mTempEncodeInfo);
		// The stored value is one above the index: index 0 is stored as 1, index 2 as 3.
		videoFormat.emImageQuality = qualityIndex+1;
		temVideoFormat.emImageQuality = qualityIndex+1;
	}
	
	/**
	 * true selects the first main stream entry and false the first extra stream entry; no other
	 * array entry is touched in this class.
	 */
	private CFG_VIDEO_FORMAT getVideoFormatByStreamType(boolean streamType, CFG_ENCODE_INFO encodeInfo)
	{
		CFG_VIDEO_FORMAT videoFormat;
		if(streamType)
		{
			videoFormat = encodeInfo.stuMainStream[0].stuVideoFormat;
		}
		else
		{
			videoFormat = encodeInfo.stuExtraStream[0].stuVideoFormat;
		}
		return videoFormat;
	}
	
	private CFG_VIDEOENC_OPT getVideoEncOptionByStreamType(boolean streamType, CFG_ENCODE_INFO encodeInfo)
	{
		CFG_VIDEOENC_OPT encOption;
		if(streamType)
		{
			encOption = encodeInfo.stuMainStream[0];
		}
		else
		{
			encOption = encodeInfo.stuExtraStream[0];
		}
		return encOption;
	}

	
	@Override
	public void onGetEncodeConfigResult(int result, CFG_ENCODE_INFO encodeConfig, EncodeCapabilities encCaps, VideoStandar videoStandar) {
		// With no callback set, the result is dropped and the cached copies stay unchanged.
		if(mCallback != null)
		{
			if(result == 0)
			{
				// Two separate clones, so edits to the draft do not reach mEncodeInfo.
				mEncodeInfo = CloneUtils.clone(encodeConfig);
				mTempEncodeInfo = CloneUtils.clone(encodeConfig);
				mEncodeCapabilities = encCaps;
				mVideoStandard = videoStandar;
			}
			else
			{
				// On failure mTempEncodeInfo is restored from a clone of mEncodeInfo, and the
				// callback receives the previous capabilities and standard.
				mTempEncodeInfo = CloneUtils.clone(mEncodeInfo);
			}
			mCallback.onGetEncodeConfig(result, mEncodeInfo, mEncodeCapabilities, mVideoStandard);
		}
	}

	@Override
	public void onSetEncodeConfigEXResult(int result) {
		if(mCallback != null)
		{
			mCallback.onSetEncodeConfigEX(result);
		}
	}

	@Override
	public void onSetEncodeConfigResult(int result) {
		if(mCallback != null)
		{
			mCallback.onSetEncodeConfig(result);
		}
	}
	
	@Override
	public void onGetEncodeConfigEXResult(int result,
			CFG_ENCODE_INFO encodeConfig, EncodeCapabilities encCaps,
			VideoStandar videoStandar, ArrayList<String> channelNames) {
		if(mCallback != null)
		{
			if(result == 0)
			{
				mEncodeInfo = CloneUtils.clone(encodeConfig);
				mTempEncodeInfo = CloneUtils.clone(encodeConfig);
				mEncodeCapabilities = encCaps;
				mVideoStandard = videoStandar;
			}
			else
			{
				// On failure mEncodeInfo is replaced by a clone of mTempEncodeInfo. channelNames
				// are passed through even when result is nonzero.
				mEncodeInfo = CloneUtils.clone(mTempEncodeInfo);
			}
			mCallback.onGetEncodeConfigEX(result, mEncodeInfo, mEncodeCapabilities, mVideoStandard, channelNames);
		}
	}

	/**
	 * Receives load and save results; the load methods are given mEncodeInfo itself, not a copy.
	 */
	public interface EncodeCallback
	{
		void onGetEncodeConfigEX(int result, CFG_ENCODE_INFO encodeConfig, EncodeCapabilities encCaps, VideoStandar videoStandar, ArrayList<String> channelNames);
		void onSetEncodeConfigEX(int result);
		void onSetEncodeConfig(int result);
		void onGetEncodeConfig(int result, CFG_ENCODE_INFO encodeConfig, EncodeCapabilities encCaps, VideoStandar videoStandar);
	}
}
