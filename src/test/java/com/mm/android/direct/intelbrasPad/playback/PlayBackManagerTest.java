/*
 * Checks where PlayBackManager.getSeekTime puts a dragged time, given a window cell's record
 * files. It returns -1 when there is no cell or no files, and the time itself when it falls inside
 * a record. A time before a record moves forward to that record's start, and a time past the last
 * end gives -1. Every time is a plain long offset from one base, so each expected value can be
 * read off the two records.
 */
package com.mm.android.direct.intelbrasPad.playback;

import static org.junit.Assert.assertEquals;

import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.mm.pc.camera.Time;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** Where a drag on the time bar seeks: into the window's records. */
@RunWith(RobolectricTestRunner.class)
public class PlayBackManagerTest {

    @Test
    public void seekTimeSnapsIntoTheNextRecord() {
        PlayBackManager manager = new PlayBackManager(RuntimeEnvironment.getApplication());
        // The base is in seconds, and each record bound and each asked time is an offset from it.
        long base = 1800000000L;
        PlaybackWinCell cell = new PlaybackWinCell();
        // With no cell, and then with an empty record list, there is nowhere to seek, so the
        // result is -1.
        assertEquals(-1, manager.getSeekTime(base, null));
        cell.setRecordfiles(new ArrayList<NET_RECORDFILE_INFO>());
        assertEquals(-1, manager.getSeekTime(base, cell));
        // records 0..1200 and 2400..3600 s
        cell.setRecordfiles(Arrays.asList(file(base, base + 1200), file(base + 2400, base + 3600)));
        // A time 600 s before the first record moves forward to that record's start, base.
        assertEquals(base, manager.getSeekTime(base - 600, cell));
        assertEquals(base + 600, manager.getSeekTime(base + 600, cell));
        // The bounds count as inside a record: 1200 and 3600 come back unchanged.
        assertEquals(base + 1200, manager.getSeekTime(base + 1200, cell));
        // 1800 falls in the gap 1200..2400, so the seek goes to the next record's start, base +
        // 2400.
        assertEquals(base + 2400, manager.getSeekTime(base + 1800, cell));
        assertEquals(base + 3600, manager.getSeekTime(base + 3600, cell));
        // One second past the last end has no record ahead of it, so the result is -1.
        assertEquals(-1, manager.getSeekTime(base + 3601, cell));
    }

    /**
     * Builds a record file with only its start and end set, converted from seconds into the SDK's
     * NET_TIME through Time.
     */
    private static NET_RECORDFILE_INFO file(long start, long end) {
        NET_RECORDFILE_INFO info = new NET_RECORDFILE_INFO();
        info.starttime = new Time(start).getNET_TIME();
        info.endtime = new Time(end).getNET_TIME();
        return info;
    }
}
