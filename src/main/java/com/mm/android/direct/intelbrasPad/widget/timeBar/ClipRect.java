package com.mm.android.direct.intelbrasPad.widget.timeBar;

/**
 * 录像片段: one recorded span on the time bar, in seconds from the bar's start date.
 */
public class ClipRect {

    private long mStart;
    private long mEnd;

    /**
     * Neither value is checked; DateSeekBar draws nothing when end is not after start.
     */
    public ClipRect(long start, long end) {
        mStart = start;
        mEnd = end;
    }

    public long getStart() {
        return mStart;
    }

    public long getEnd() {
        return mEnd;
    }
}
