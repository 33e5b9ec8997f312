package com.mm.android.direct.intelbrasPad.preview;

/**
 * Integer message ids for live preview, playback, talk, video colour, encoding, alarm output and
 * IO control events, mostly paired as success and failure. Each is BASECOUNT plus a distinct
 * offset from 1 to 26, so the ids run from 101 to 126 with no gaps or duplicates.
 */
public class LivePreviewMsg {

	/**
	 * Changing this shifts every id derived from it; for example MSG_LIVE_START_OPEN becomes
	 * BASECOUNT + 1.
	 */
	public static final int BASECOUNT = 100;

	/**
	 * 取流回调消息
	 */
	public static final int MSG_LIVE_PLAY_SUCCUSS = BASECOUNT + 2;
	public static final int MSG_LIVE_PLAY_FAIL = BASECOUNT + 3;

	/**
	 * 回放回调消息
	 */
	public static final int MSG_LIVE_PLAYBACK_SUCCUSS = BASECOUNT + 4;
	public static final int MSG_LIVE_PLAYBACK_FAIL = BASECOUNT + 5;

	public static final int MSG_LIVE_WINDOW_CLOSE = BASECOUNT + 6;

	public static final int MSG_LIVE_TALK_SUCCUSS = BASECOUNT + 7;
	public static final int MSG_LIVE_TALK_FAIL = BASECOUNT + 8;

	public static final int MSG_LIVE_STOP_TALK_SUCCUSS = BASECOUNT + 9;
	public static final int MSG_LIVE_STOP_TALK_FAIL = BASECOUNT + 10;

	/**
	 * 开始操作，开始取流
	 */
	public static final int MSG_LIVE_START_OPEN = BASECOUNT + 1;

	// 音视频
	public static final int MSG_LIVE_QUERY_VIDEOCOLOE_SUCCESS = BASECOUNT + 11;
	public static final int MSG_LIVE_QUERY_VIDEOCOLOE_FAILED = BASECOUNT + 12;
	public static final int MSG_LIVE_SET_VIDEOCOLOE_SUCCESS = BASECOUNT + 13;
	public static final int MSG_LIVE_SET_VIDEOCOLOE_FAILED = BASECOUNT + 14;
	public static final int MSG_LIVE_GET_ENCODE_SUCCESS = BASECOUNT + 15;
	public static final int MSG_LIVE_GET_ENCODE_FAILED = BASECOUNT + 16;
	public static final int MSG_LIVE_SET_ENCODE_SUCCESS = BASECOUNT + 17;
	public static final int MSG_LIVE_SET_ENCODE_FAILED = BASECOUNT + 18;

	// 报警输出
	public static final int MSG_LIVE_QUERY_ALARMOUT_SUCCESS = BASECOUNT + 19;
	public static final int MSG_LIVE_QUERY_ALARMOUT_FAILED = BASECOUNT + 20;

	// IO控制
	public static final int MSG_LIVE_IO_CONTROL_SUCCESS = BASECOUNT + 21;
	public static final int MSG_LIVE_IO_CONTROL_FAILED = BASECOUNT + 22;

	/**
	 * These four complete the 101–126 range; a new id should take offset 27 so it stays distinct.
	 */
	public static final int MSG_LIVE_DISCONNECT = BASECOUNT + 23;
	public static final int MSG_LIVE_STOP_RECORD = BASECOUNT + 24;
	public static final int MSG_LIVE_VIEWID = BASECOUNT + 25;
	public static final int MSG_LIVE_SWITCHAUDIO_STREAM = BASECOUNT + 26;
	
	/**
	 * Fixed rather than derived from BASECOUNT, so it does not move with the others; with
	 * BASECOUNT 100 the highest derived id is 126, well below 200.
	 */
	public static final int MSG_LIVE_TOAST = 200;
}
