package com.mm.audiotalk;

import com.mm.audiotalk.target.DeviceTalkTarget;

/**
 * Stand-in for the audio talk library's talker: a two-way talk session with a recorder over a
 * device SDK login. No audio is captured or played; the session opens when the target has a
 * login and closes on stopTalk. Both calls return 0 on failure, 1 on success.
 */
public class AudioTalker {
    private final DeviceTalkTarget mTarget;
    private boolean mTalking;

    public AudioTalker(DeviceTalkTarget target) {
        mTarget = target;
    }

    public synchronized int startTalk() {
        if (mTalking || mTarget == null || mTarget.getLoginHandle() == 0) {
            return 0;
        }
        mTalking = true;
        return 1;
    }

    public synchronized int stopTalk() {
        if (!mTalking) {
            return 0;
        }
        mTalking = false;
        return 1;
    }
}
