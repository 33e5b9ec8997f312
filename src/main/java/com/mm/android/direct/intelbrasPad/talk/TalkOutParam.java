package com.mm.android.direct.intelbrasPad.talk;

/**
 * errorCode holds one of the TalkManager TALK_* constants.
 */
public class TalkOutParam {

	/*
	 * OK = 0; TALK_TIME_OUT = 1; TALK_NOT_SUPPORT = 2; TALK_FORMAT_NOT_SUPPORT = 3; TALK_FAILED = 4;
	 */
	public int errorCode;
}
