/*
 * Plain value holder describing one audio talk format as an encode type, a sample rate and a
 * sample bit depth. It can be filled from an SDK talk-decode record or from explicit values, and
 * two formats match only when all three fields agree.
 */
package com.mm.android.direct.intelbrasPad.talk;

import com.company.NetSDK.SDKDEV_TALKDECODE_INFO;

public class AudioFormat {
    public static final int AT_BITRATE_48000 = 48000;
    public static final int AT_BITRATE_16000 = 16000;
    public static final int AT_BITRATE_8000 = 8000;
    public static final int AT_BITRATE_8192 = 8192;


    public static final int AT_ENCODE_FORMAT_PCM = 1;
    public static final int AT_ENCODE_FORMAT_G711A = 2;
    public static final int AT_ENCODE_FORMAT_G711U = 4;

    public static final int AT_DEPTH_16 = 16;
    public static final int AT_DEPTH_8 = 8;

    public int nEncodeType;
    public int nSamplesPerSecond;
    public int nBitsPerSample;
    
    public AudioFormat() {
		
	}

    /**
     * Copies the SDK record's encode type, audio bit depth and sample rate into the matching
     * fields.
     */
    public AudioFormat(SDKDEV_TALKDECODE_INFO info) {
        nEncodeType = info.encodeType;
        nBitsPerSample = info.nAudioBit;
        nSamplesPerSecond = info.dwSampleRate;
	}

    public AudioFormat(int encodeType, int samplePerSecond, int bitsPerSample) {
        nEncodeType = encodeType;
        nSamplesPerSecond = samplePerSecond;
		nBitsPerSample = bitsPerSample;
	}

    /**
     * Field-by-field match used by TalkManager to compare device formats against its local list; a
     * null argument throws NullPointerException.
     */
    public boolean equals(AudioFormat pAudioFormat) {
		return  pAudioFormat.nEncodeType == nEncodeType &&
					pAudioFormat.nSamplesPerSecond == nSamplesPerSecond &&
					pAudioFormat.nBitsPerSample == nBitsPerSample;
	}
    
    @Override
    public String toString() {
        return String.format("type:%d, bitrate:%d, bit:%d", nEncodeType, nSamplesPerSecond, nBitsPerSample);
	}
}
