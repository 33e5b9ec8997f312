/*
 * Runs QueryRecordFileTask for the first stored device and checks what its callback hands back:
 * the file count, whether the files follow on across pages, the stream type it ended on, and the
 * code as ErrorHelper maps it. Each query resets mFiles to null and then blocks in
 * MainScreen.waitFor until the callback sets it. The fields the callback writes are therefore read
 * only after the callback has run. Times are built as local-calendar dates relative to today, so
 * the recorder's files line up with whole days.
 */
package com.mm.android.direct.intelbrasPad.playback.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.SimulatedRecorders;
import com.mm.android.direct.intelbrasPad.MainScreen;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.db.Channel;
import com.mm.android.direct.intelbrasPad.db.ChannelManager;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.utility.ErrorHelper;
import com.mm.android.direct.intelbrasPad.utility.StreamTypeUtils;
import com.mm.pc.camera.Time;
import com.mm.pc.loginManager.LoginDevice;
import com.mm.pc.loginManager.LoginHandleManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The record query of a playback window against the simulated recorder (an hour a file, every stream). */
@RunWith(RobolectricTestRunner.class)
public class QueryRecordFileTaskTest {
    /**
     * These are read when the test instance is built, so get(0) needs the test database to hold at
     * least one device by then.
     */
    private final Device mDevice = DeviceManager.instance().getAllDevice().get(0);
    private final LoginDevice mLogin = DeviceManager.instance().getLoginDeviceById(mDevice.getId());
    /**
     * The callback writes its code, the stream type it ended on and its file list. mFiles doubles
     * as the done flag, so query() clears it before starting.
     */
    private int mCode;
    private int mStream;
    private List<NET_RECORDFILE_INFO> mFiles;

    @After
    public void logOut() {
        // Drops the device's login after each test so the login manager does not carry it into the
        // next one.
        LoginHandleManager.instance().logoutDeviceById(mDevice.getId());
    }

    @Test
    public void moreThanAHundredFilesComeInPages() {
        // five whole days: 120 files, the second page going on from the hundredth file's end
        Channel channel = ChannelManager.instance().getChannelsByDid(mDevice.getId()).get(0);
        // From day(-5) 00:00:00 to day(-1) 23:59:59 is 5 × 24 hours, which gives 120 files of an
        // hour each.
        assertEquals(0, query(channel, day(-5) + " 00:00:00", day(-1) + " 23:59:59"));
        assertEquals(120, mFiles.size());
        // Each file starts at the second where the one before it ends, across the boundary between
        // files 100 and 101 as well.
        for (int i = 1; i < mFiles.size(); i++) {
            assertEquals(seconds(mFiles.get(i - 1).endtime), seconds(mFiles.get(i).starttime));
        }
        // The last file ends at second 59, matching the query's 23:59:59 end.
        assertEquals(59, mFiles.get(119).endtime.dwSecond);
        // Files came back on the login's own playback type, so the task did not switch streams.
        assertEquals(mLogin.getPlaybackType(), mStream);
    }

    @Test
    public void noRecordsOnEitherStreamIsNoRecord() throws Exception {
        // tomorrow is not recorded yet: the other stream is asked too, then the query reports no record
        Channel channel = ChannelManager.instance().getChannelsByDid(mDevice.getId()).get(0);
        // Tomorrow has no files yet, so both streams come back empty.
        int code = query(channel, day(1) + " 10:00:00", day(1) + " 11:00:59");
        Context c = RuntimeEnvironment.getApplication();
        assertEquals(c.getString(R.string.pb_no_record), ErrorHelper.getError(code, c));
        assertEquals(0, mFiles.size());
        // The simulated recorder keeps the last stream type it was asked for in a private field.
        // After the empty first query it holds the other playback type.
        Field stream = SimulatedRecorders.Recorder.class.getDeclaredField("streamType");
        stream.setAccessible(true);
        assertEquals(StreamTypeUtils.getAnotherPlaybackType(mLogin.getPlaybackType()),
                stream.getInt(SimulatedRecorders.getRecorders().get(0)));
    }

    @Test
    public void aFailedQueryGivesTheRecordersErrorAndNoFiles() {
        // a channel the recorder lacks: three tries, then its error
        Channel channel = new Channel(9, 9, 999, "none");
        int code = query(channel, day(-1) + " 10:00:00", day(-1) + " 11:00:59");
        assertTrue(code != 0 && code != 0x80000018);
        // Even on failure the callback gets an empty list rather than null, which is what lets the
        // wait in query() end.
        assertEquals(0, mFiles.size());
    }

    /**
     * Starts the task for window 0 and waits up to 10 s for its callback; the assert fails the
     * test if none comes. Returns the code the callback gave.
     */
    private int query(Channel channel, String start, String end) {
        mFiles = null;
        new QueryRecordFileTask(0, mLogin, channel, start, end, (code, win, device, id, num, files, stream) -> {
            mCode = code;
            mStream = stream;
            mFiles = files;
        }).execute();
        assertTrue(MainScreen.waitFor(() -> mFiles != null, 10000));
        return mCode;
    }

    /**
     * Returns the date a number of days from today in the local calendar as yyyy-MM-dd; for
     * example, 1 is tomorrow and -5 is five days back. Locale.US keeps the digits in ASCII.
     */
    private static String day(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /**
     * Turns a NET_TIME into seconds through Time, so that one file's end and the next file's start
     * compare as numbers.
     */
    private static long seconds(com.company.NetSDK.NET_TIME t) {
        return new Time(t).toSeconds();
    }
}
