/*
 * Starts and stops a two-way audio talk session with a logged-in device. startTalk asks the device
 * for its talk formats and picks the first entry of a fixed local preference list that the device
 * also reports. It then maps the chosen format into a DeviceTalkTarget and starts an AudioTalker.
 * Results go back through TalkOutParam.errorCode, which ErrorHelper.getTalkError turns into a
 * message. The single instance keeps the last AudioTalker, and stopTalk acts on that.
 */
package com.mm.android.direct.intelbrasPad.talk;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDKDEV_TALKFORMAT_LIST;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.audiotalk.AudioTalker;
import com.mm.audiotalk.target.DeviceTalkTarget;

import java.util.ArrayList;
import java.util.List;

public class TalkManager {
	
	private static final String TAG = "TalkManager";

	public static final int TALK_OK = 0;
	public static final int TALK_TIME_OUT = 1;
	public static final int TALK_NOT_SUPPORT = 2;
	public static final int TALK_FORMAT_NOT_SUPPORT = 3;
	public static final int TALK_FAILED = 4;
	

	private static byte[] mInstanceLock = new byte[0];
	private static TalkManager mTalkManager = null;	
	
	/**
	 * Order matters: getSupportFormat returns the earliest entry here that the device also
	 * reports, so G.711A at 16000 wins over every later entry.
	 */
	private List<AudioFormat> mLocalSupportedList = new ArrayList<AudioFormat>();

	/**
	 * Set only after a successful format match in startTalk; stopTalk uses the most recent one.
	 */
	private AudioTalker mAudioTalker;

	private TalkManager() {
		// Formats supported locally, in order of preference
        mLocalSupportedList.add(new AudioFormat(AudioFormat.AT_ENCODE_FORMAT_G711A, AudioFormat.AT_BITRATE_16000,AudioFormat.AT_DEPTH_16));
        mLocalSupportedList.add(new AudioFormat(AudioFormat.AT_ENCODE_FORMAT_G711A, AudioFormat.AT_BITRATE_8000,AudioFormat.AT_DEPTH_16));
        mLocalSupportedList.add(new AudioFormat(AudioFormat.AT_ENCODE_FORMAT_G711U, AudioFormat.AT_BITRATE_16000,AudioFormat.AT_DEPTH_16));
        mLocalSupportedList.add(new AudioFormat(AudioFormat.AT_ENCODE_FORMAT_G711U, AudioFormat.AT_BITRATE_8000,AudioFormat.AT_DEPTH_16));
        mLocalSupportedList.add(new AudioFormat(AudioFormat.AT_ENCODE_FORMAT_PCM, AudioFormat.AT_BITRATE_16000,AudioFormat.AT_DEPTH_16));
        mLocalSupportedList.add(new AudioFormat(AudioFormat.AT_ENCODE_FORMAT_PCM,AudioFormat.AT_BITRATE_8000,AudioFormat.AT_DEPTH_16));
        mLocalSupportedList.add(new AudioFormat(AudioFormat.AT_ENCODE_FORMAT_G711A, AudioFormat.AT_BITRATE_8192, AudioFormat.AT_DEPTH_16));
        mLocalSupportedList.add(new AudioFormat(AudioFormat.AT_ENCODE_FORMAT_G711U, AudioFormat.AT_BITRATE_8192, AudioFormat.AT_DEPTH_16));
        mLocalSupportedList.add(new AudioFormat(AudioFormat.AT_ENCODE_FORMAT_PCM, AudioFormat.AT_BITRATE_8192, AudioFormat.AT_DEPTH_16));
        mLocalSupportedList.add(new AudioFormat(AudioFormat.AT_ENCODE_FORMAT_G711A, AudioFormat.AT_BITRATE_48000,AudioFormat.AT_DEPTH_16));
        mLocalSupportedList.add(new AudioFormat(AudioFormat.AT_ENCODE_FORMAT_G711U, AudioFormat.AT_BITRATE_48000,AudioFormat.AT_DEPTH_16));
        mLocalSupportedList.add(new AudioFormat(AudioFormat.AT_ENCODE_FORMAT_PCM, AudioFormat.AT_BITRATE_48000,AudioFormat.AT_DEPTH_16));
	}

	/**
	 * Lazy creation with a second null check inside the lock, so two first callers racing here
	 * still share one instance.
	 */
	public static TalkManager instance() {
		if (mTalkManager == null) {
			synchronized (mInstanceLock) {
				if (mTalkManager == null) {
					mTalkManager = new TalkManager();
				}
			}
		}

		return mTalkManager;
	}

	/**
	 * Returns null when the device query fails, which startTalk reports as a timeout; a successful
	 * query with zero formats gives an empty list.
	 */
	private List<AudioFormat> queryTalkFormat(long loginHandle) {
		List<AudioFormat> lstAudioFormat = new ArrayList<AudioFormat>();
		SDKDEV_TALKFORMAT_LIST talkFormat = new SDKDEV_TALKFORMAT_LIST();
		// 9: talk encode type query
		boolean bRet = INetSDK.QueryDevState(loginHandle, 9, talkFormat, 10000);
		// Only the first nSupportNum entries of the type array are read.
		if (bRet) {
			for (int i = 0; i < talkFormat.nSupportNum; ++i) {
				AudioFormat audioFormat = new AudioFormat(talkFormat.type[i]);
				lstAudioFormat.add(audioFormat);
			}
		} else {
			return null;
		}
		return lstAudioFormat;
	}

	/**
	 * The outer loop walks the local list, so local preference decides. Example: device reports
	 * PCM/8000 and G711U/16000 → G711U/16000 (index 2) is found before PCM/8000 (index 5).
	 */
	private AudioFormat getSupportFormat(List<AudioFormat> lstAudioFormat) {
		boolean bFind = false;
		int nIndex = 0;
		for (AudioFormat ecodeFormat : mLocalSupportedList) {
			for (AudioFormat format : lstAudioFormat) {
				if (format.equals(ecodeFormat)) {
					bFind = true;
					break;
				}
			}
			if (bFind) {
				break;
			}
			nIndex++;
		}

		// nIndex equals the position of the matched local entry, because it is incremented only
		// after an outer pass with no match.
		return bFind ? mLocalSupportedList.get(nIndex) : null;
	}

	// 比较对讲格式
	public boolean startTalk(long loginHandle, TalkOutParam outParam) {
		// Steps must run in this order: query, reject empty or failed results, match formats, then
		// start audio.
		List<AudioFormat> lstAudioFormat = queryTalkFormat(loginHandle);
		
		if (lstAudioFormat == null) {
			outParam.errorCode = TALK_TIME_OUT;
			return false;
		}

		// Query succeeded but reported no formats.
		if (lstAudioFormat.size() == 0) {
			outParam.errorCode = TALK_FORMAT_NOT_SUPPORT;
			return false;
			
		}
		
		for (AudioFormat format : lstAudioFormat) {
		    LogHelper.d(TAG, format.toString() + "\n", null);
		}
		
		// A lone reported format with encode type 0 and 8-bit depth is treated like a failed query
		// and reported as a timeout.
		if (lstAudioFormat.size() == 1) {
		    AudioFormat format = lstAudioFormat.get(0);
		    if (format.nEncodeType == 0 &&
	                format.nBitsPerSample == AudioFormat.AT_DEPTH_8) {
		        outParam.errorCode = TALK_TIME_OUT;
		        return false;
		    }
		}

		// No overlap between device and local lists.
		AudioFormat audioFormat = getSupportFormat(lstAudioFormat);
		if (audioFormat == null) {
			outParam.errorCode = TALK_NOT_SUPPORT;
			return false;
		}

		// The encode type is converted to the SDK's numbering, while depth and rate are passed
		// through unchanged.
		DeviceTalkTarget talkTarget = new DeviceTalkTarget();
		talkTarget.setLoginHandle(loginHandle);
		talkTarget.setEncodeType(transferEncode(audioFormat.nEncodeType));
		talkTarget.setSampleDepth(audioFormat.nBitsPerSample);
		talkTarget.setSampleRate(audioFormat.nSamplesPerSecond);
		talkTarget.setPackType(0);
		mAudioTalker = new AudioTalker(talkTarget);
		LogHelper.d(TAG, "statrt call starTtalk:", null);
		int nRet = mAudioTalker.startTalk();
		LogHelper.d(TAG, "end startTalk:", null);
		// A zero return from AudioTalker.startTalk is treated as failure.
		if (nRet == 0) {
			outParam.errorCode = TALK_FAILED;
			return false;
		}

		outParam.errorCode = TALK_OK;
		return true;
	}

	/**
	 * Returns true when no talk was ever started; otherwise false only when AudioTalker.stopTalk
	 * returns zero.
	 */
	public boolean stopTalk() {
		boolean result = true;
		if (mAudioTalker == null) {
			return result;
		}
		int nRet = mAudioTalker.stopTalk();
		if (nRet == 0) {
		    result = false;
		}
		return result;
	}

	// translate the talk encode type to the SDK encode value
	public int transferEncode(int encode) {
		// Unknown encode types fall back to the same value as PCM.
		int trfEncode = 7;
		switch (encode) {
		case AudioFormat.AT_ENCODE_FORMAT_PCM:
			trfEncode = 7;
			break;
		case AudioFormat.AT_ENCODE_FORMAT_G711A:
			trfEncode = 14;
			break;
		case AudioFormat.AT_ENCODE_FORMAT_G711U:
			trfEncode = 22;
			break;
		default:
			trfEncode = 7;
			break;
		}

		return trfEncode;

	}

}
