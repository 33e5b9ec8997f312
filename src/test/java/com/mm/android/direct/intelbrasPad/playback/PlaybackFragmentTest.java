/*
 * Drives the remote playback screen end to end on Robolectric. Each test starts the main screen,
 * opens a channel's records for a picked time range through the device list, and waits for the
 * window to play. It then checks the time bar, speed, snapshots, recording, split pages, the
 * delete bar and push events, reading private state by reflection. Shared fields hold the
 * activity, fragment and player component of the current test; show must run before any helper
 * that reads them. Waiting goes through until, which moves the main looper along with real time so
 * that the background threads can progress.
 */
package com.mm.android.direct.intelbrasPad.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mm.android.direct.intelbrasPad.DeviceListActivity;
import com.mm.android.direct.intelbrasPad.MainActivity;
import com.mm.android.direct.intelbrasPad.MainScreen;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.db.Channel;
import com.mm.android.direct.intelbrasPad.db.ChannelManager;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.localFile.LocalFileManager;
import com.mm.android.direct.intelbrasPad.localFile.LocalFilePicFragment;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;
import com.mm.android.direct.intelbrasPad.widget.timeBar.DateSeekBar;
import com.mm.pc.component.PlayerComponent;
import com.mm.pc.loginManager.LoginHandleManager;
import com.mm.pc.player.Player;
import com.mm.uc.CellWindow;
import com.mm.uc.PlayWindow;

import com.company.NetSDK.SimulatedRecorders;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

/** Remote playback as the side menu's function 2 opens it, against the simulated recorder and the player stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackFragmentTest {
    MainActivity main;
    PlaybackFragment fragment;
    PlayerComponent pc;

    /**
     * Runs after every test. Logging every device out keeps one test's sessions from carrying into
     * the next, and removing the snapshot folder keeps the file-count asserts exact.
     */
    @After
    public void logOutAndDropTheFiles() {
        for (Device d : DeviceManager.instance().getAllDevice()) {
            LoginHandleManager.instance().logoutDeviceById(d.getId());
        }
        delete(new File(Environment.getExternalStorageDirectory(), "snapshot"));
    }

    /**
     * Deletes depth first: listFiles is null for a plain file or a missing path, so those go
     * straight to f.delete(), and a directory is emptied before its own delete.
     */
    static void delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        f.delete();
    }

    @Test
    public void playsAChannelsRecordsOfATimeRange() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // no card, then a full card: each says so and the screen stays
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        main = MainScreen.start();
        assertFalse(MainScreen.open(main, 2) instanceof PlaybackFragment);
        assertEquals(c.getString(R.string.common_msg_no_sdcard), ShadowToast.getTextOfLatestToast());
        // Going back to function 1 between the attempts lets the next open of function 2 start
        // from another screen.
        MainScreen.open(main, 1);
        card(1000);
        assertFalse(MainScreen.open(main, 2) instanceof PlaybackFragment);
        assertEquals(c.getString(R.string.common_msg_sdcard_full), ShadowToast.getTextOfLatestToast());
        MainScreen.open(main, 1);
        card(50000);
        show((PlaybackFragment) MainScreen.open(main, 2));
        assertEquals(c.getString(R.string.fun_playback), ((TextView) main.findViewById(R.id.title_center)).getText());

        // Window 0, the device's second channel (index 1), yesterday.
        Channel ch = openChannel(0, 1, -1);
        // the records of yesterday 10:00..11:00:59: an hour a file, clipped to the range, on the time bar from midnight
        PlaybackWinCell cell = (PlaybackWinCell) pc.getFlag(0, "winCell");
        assertEquals(2, cell.getRecordfiles().size());
        assertEquals(10, cell.getRecordfiles().get(0).starttime.dwHour);
        assertEquals(59, cell.getRecordfiles().get(1).endtime.dwSecond);
        playing(0);
        // The time bar holds one clip per record file, so two.
        assertEquals(2, ((java.util.List<?>) field(bar(), "mClips")).size());
        // the toolbar names the device and the channel as the login wrote it
        Device dev = DeviceManager.instance().getDeviceByID(ch.getdId());
        assertEquals(dev.getDeviceName() + "-" + ChannelManager.instance().getChannelByID(ch.getId()).getName(),
                field(cell(0), "mToolbarText"));
        // Progress is in seconds from midnight: 10 h gives 36000, with 2 s of slack. Reaching
        // 36002 within 4 s shows that playback moves on.
        assertEquals(36000f, progress(), 2f);
        assertTrue(until(() -> progress() >= 36002f, 4000));
    }

    @Test
    public void dragSeeksIntoTheRecordsAndPinchZooms() throws Exception {
        openPlayback();
        openChannel(0, 0, -1);
        playing(0);
        PlaybackWinCell cell = (PlaybackWinCell) pc.getFlag(0, "winCell");
        // The day's midnight in epoch seconds, the base for comparing the player's current time.
        long midnight = cell.getStartDate().getTime() / 1000;
        // half an hour on: the player goes there
        drag(1800);
        // Playback starts at 10:00 (midnight + 36000), so a drag of +1800 s should land near
        // 10:30, allowing 4 s of drift.
        assertTrue(Math.abs(midnight + 36000 + 1800 - pc.getCurTime(0).toSeconds()) <= 4);
        // an hour back lies before the first record: the seek snaps to its start
        drag(-3600);
        // From about 10:30, minus 3600 s would be 9:30, which is before the 10:00 record, so the
        // player should sit at 10:00 instead.
        assertTrue(Math.abs(midnight + 36000 - pc.getCurTime(0).toSeconds()) <= 3);
        // two fingers spread to twice their distance: the bar and the window's cell keep the doubled scale
        float scale = cell.getmCurScale();
        DateSeekBar bar = bar();
        float x = bar.getWidth() / 2f;
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, x - 20, y));
        // The pointer index 1 is shifted into the action by 8 bits, Android's pointer-index shift,
        // so the second finger goes down. The fingers start 40 px apart and end 80 px apart.
        bar.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), x - 20, y, x + 20, y));
        bar.dispatchTouchEvent(event(t, MotionEvent.ACTION_MOVE, x - 40, y, x + 40, y));
        bar.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_UP | (1 << 8), x - 40, y, x + 40, y));
        bar.dispatchTouchEvent(event(t, MotionEvent.ACTION_UP, x - 40, y));
        assertEquals(2 * scale, cell.getmCurScale(), 0.01f);
        assertEquals(2 * scale, (Float) field(bar, "mScale"), 0.01f);
    }

    @Test
    public void speedBadgePauseResumeAndSound() throws Exception {
        openPlayback();
        openChannel(0, 0, -1);
        playing(0);
        // Each faster click doubles and each slower click halves from 1x: 1 -> 2, then 2 -> 1 ->
        // 0.5. The cell's badge slot 2 shows the matching drawable.
        click(R.id.playback_faster_btn);
        assertEquals(2f, pc.getPlaySpeed(0), 0);
        assertBadge(R.drawable.playback_body_2x_h);
        click(R.id.playback_slower_btn);
        click(R.id.playback_slower_btn);
        assertEquals(0.5f, pc.getPlaySpeed(0), 0);
        assertBadge(R.drawable.playback_body_1_2x_h);
        // The stop button toggles pause and resume, and its icon shows the action it offers next.
        click(R.id.playback_stop_btn);
        assertTrue(until(() -> pc.getPlayerStatus(0) == Player.PlayerStatus.PAUSE, 2000));
        assertEquals(R.drawable.playback_menu_play, image(R.id.playback_stop_btn));
        click(R.id.playback_stop_btn);
        assertTrue(until(() -> pc.getPlayerStatus(0) == Player.PlayerStatus.PLAYING, 2000));
        assertEquals(R.drawable.playback_menu_pause, image(R.id.playback_stop_btn));
        click(R.id.playback_audio_btn);
        assertTrue(view(R.id.playback_audio_btn).isSelected());
        // With sound on for window 0, the component's mAudioWin names that window.
        assertEquals(0, field(pc, "mAudioWin"));
    }

    @Test
    public void speedStaysWithinAnEighthAndEightAndResumesAPausedWindow() throws Exception {
        openPlayback();
        openChannel(0, 0, -1);
        playing(0);
        // From 1x, three doublings reach 8. The fourth click is clamped, as is the fifth checked
        // right after.
        for (int i = 0; i < 4; i++) {
            click(R.id.playback_faster_btn);
        }
        assertEquals(8f, pc.getPlaySpeed(0), 0);
        click(R.id.playback_faster_btn);
        assertEquals(8f, pc.getPlaySpeed(0), 0);
        assertBadge(R.drawable.playback_body_8x_h);
        click(R.id.playback_stop_btn);
        assertTrue(until(() -> pc.getPlayerStatus(0) == Player.PlayerStatus.PAUSE, 2000));
        // From 8, six halvings reach 0.125 and the seventh is clamped. Changing the speed of a
        // paused window also resumes it.
        for (int i = 0; i < 7; i++) {
            click(R.id.playback_slower_btn);
        }
        assertEquals(0.125f, pc.getPlaySpeed(0), 0);
        assertBadge(R.drawable.playback_body_1_8x_h);
        assertTrue(until(() -> pc.getPlayerStatus(0) == Player.PlayerStatus.PLAYING, 2000));
        // back at 1x the badge goes
        click(R.id.playback_faster_btn);
        click(R.id.playback_faster_btn);
        click(R.id.playback_faster_btn);
        assertFalse(((boolean[]) field(cell(0), "mSlotVisible"))[2]);
    }

    @Test
    public void snapshotAndRecordingLandInTheLocalFiles() throws Exception {
        openPlayback();
        openChannel(0, 0, -1);
        playing(0);
        File pictures = new File(Environment.getExternalStorageDirectory(), "snapshot");
        // The flag is cleared first so the assert afterwards proves the snapshot set it.
        LocalFilePicFragment.mIsNeedRefresh = false;
        click(R.id.playback_snapshot_btn);
        File[] shots = pictures.listFiles((d, n) -> n.endsWith(".jpg"));
        assertEquals(1, shots.length);
        assertJpeg(shots[0]);
        assertTrue(LocalFilePicFragment.mIsNeedRefresh);

        click(R.id.playback_record_btn);
        assertTrue(pc.isRecording(0));
        File videos = new File(pictures, "video");
        // A recording makes a .dav file and a .jpg cover with the same base name in
        // snapshot/video. The local file manager picks the video up within 3 s.
        File[] dav = videos.listFiles((d, n) -> n.endsWith(".dav"));
        assertEquals(1, dav.length);
        File cover = new File(dav[0].getPath().replace(".dav", ".jpg"));
        assertJpeg(cover);
        final LocalFileManager files = LocalFileManager.get(main);
        assertTrue(until(() -> files.getVideoPaths().contains(dav[0].getPath()), 3000));
        long started = dav[0].length();
        // a stop within a second of the start is not taken
        run(1200);
        assertTrue(dav[0].length() > started);
        click(R.id.playback_record_btn);
        assertFalse(pc.isRecording(0));
        assertEquals(main.getString(R.string.pb_record_finish), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void burstCapturePerCaptureMode() throws Exception {
        // captureMode 1 in the dss_config preferences turns a snapshot click into a burst.
        RuntimeEnvironment.getApplication().getSharedPreferences("dss_config", Context.MODE_PRIVATE).edit()
                .putInt("captureMode", 1).commit();
        openPlayback();
        openChannel(0, 0, -1);
        playing(0);
        File pictures = new File(Environment.getExternalStorageDirectory(), "snapshot");
        click(R.id.playback_snapshot_btn);
        // three shots a second apart, then the burst ends
        PlayBackManager manager = (PlayBackManager) field(fragment, "mPlayBackManager");
        // The burst is over when the manager's mIsSnapShoting flag drops, and that takes up to 6 s
        // here.
        assertTrue(until(() -> !(Boolean) field(manager, "mIsSnapShoting"), 6000));
        assertEquals(3, pictures.list((d, n) -> n.endsWith(".jpg")).length);
    }

    @Test
    public void splitPagesDeleteBarAndCloseAll() throws Exception {
        openPlayback();
        openChannel(0, 0, -1);
        openChannel(1, 1, -1);
        playing(0);
        playing(1);
        // The page tips show once two windows are playing.
        View tips = fragment.getView().findViewById(R.id.playback_pageTips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        // 6 a page from the split popup, then 4 again
        click(R.id.playback_split_btn);
        PopupWindow split = (PopupWindow) field(fragment, "mPopSplitView");
        assertTrue(split.isShowing());
        click(split.getContentView().findViewById(R.id.livepreview_sixsplit_btn));
        assertEquals(6, pc.getPageCellNumber());
        assertEquals(2, pc.getPageCount());
        // the third page of 6 has a window at each of its places, empty ones offering open
        fling(-1);
        fling(-1);
        // Two left swipes move two pages on. Window 17 is the last place of page index 2 when a
        // page holds 6, and its empty cell offers open.
        assertEquals(2, pc.getCurrentPage());
        assertEquals(com.mm.uc.IWindowListener.ControlType.Control_Open, cell(pc.getWinIndex(17)).getControl());
        // The swipes back return to page 0 before the split changes to 4.
        fling(1);
        fling(1);
        click(R.id.playback_split_btn);
        click(split.getContentView().findViewById(R.id.livepreview_foursplit_btn));
        assertEquals(4, pc.getPageCellNumber());
        assertEquals(3, pc.getPageCount());
        // a swipe to the left shows the next page, one to the right the first again
        fling(-1);
        assertEquals(1, pc.getCurrentPage());
        // At 4 a page, page 1 starts at window 4, and a page change selects that window.
        assertEquals(4, pc.getSelectedWindowIndex());
        fling(1);
        assertEquals(0, pc.getCurrentPage());
        // window 1 held and dropped on the delete bar closes
        PlayWindow win = playWindow();
        CellWindow one = cell(1);
        float x = one.getLeft() + one.getWidth() / 2f;
        float y = one.getTop() + one.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        win.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding the press for 800 ms brings up the delete bar. The move to y = 0 puts the finger
        // over the bar, which marks it selected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        PopupWindow delete = (PopupWindow) field(fragment, "mPopDeleteView");
        assertTrue(delete.isShowing());
        win.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, x, 0, 0));
        assertTrue(delete.getContentView().isSelected());
        win.dispatchTouchEvent(MotionEvent.obtain(t, t + 950, MotionEvent.ACTION_UP, x, 0, 0));
        MainScreen.idle();
        // Only window 1 closes: window 0 keeps playing, and the freed cell offers open again.
        assertNull(pc.getCamera(1));
        assertTrue(pc.isStreamPlayed(0));
        assertEquals(com.mm.uc.IWindowListener.ControlType.Control_Open, cell(1).getControl());
        click(R.id.playback_closeall_btn);
        assertTrue(pc.getAllCameras().isEmpty());
        assertEquals(com.mm.uc.IWindowListener.ControlType.Control_Open, cell(0).getControl());
    }

    @Test
    public void noRecordsAndADisconnectMarkTheWindows() throws Exception {
        openPlayback();
        // tomorrow has no records yet
        openChannel(0, 0, 1);
        assertNull(pc.getCamera(0));
        assertTrue(((String) field(cell(0), "mToolbarText")).startsWith(main.getString(R.string.pb_no_record) + " - "));
        openChannel(1, 1, -1);
        playing(1);
        SimulatedRecorders.Recorder recorder = SimulatedRecorders.getRecorders().get(0);
        // The recorder is shared by later tests, so finally always puts it back online.
        try {
            recorder.setOnline(false);
            MainScreen.idle();
            // A lost connection appends the disconnected state to the toolbar and switches the
            // cell to the refresh control.
            assertTrue(((String) field(cell(1), "mToolbarText")).endsWith("-" + main.getString(R.string.dev_state_disconnected)));
            assertEquals(com.mm.uc.IWindowListener.ControlType.Control_Reflash, cell(1).getControl());
        } finally {
            recorder.setOnline(true);
        }
    }

    @Test
    public void pushEventsVideoTabPlaysTheChannelAroundTheAlarm() throws Exception {
        card(50000);
        main = MainScreen.start();
        // pushType 0 opens the event's video tab, whose content fragment is the playback fragment
        // that show reads.
        Fragment tabs = openPushEvent(main, 0);
        show(tabs.getChildFragmentManager().findFragmentById(R.id.fragment_content));
        playing(0);
        // one window, no split or close-all, the event's channel from 30 s before the alarm
        assertEquals(1, pc.getPageCellNumber());
        // The split button's parent row is gone for a push event, and only one window shows.
        assertEquals(View.GONE, ((View) view(R.id.playback_split_btn).getParent()).getVisibility());
        Device dev = DeviceManager.instance().getAllDevice().get(0);
        assertEquals(ChannelManager.instance().getChannelsByDid(dev.getId()).get(1).getId(),
                ((com.mm.pc.camera.DirectCamera) pc.getCamera(0)).getChannelID());
        PlaybackWinCell cell = (PlaybackWinCell) pc.getFlag(0, "winCell");
        // The event is yesterday 10:00:00, so the alarm is midnight + 36000. Playback covers 30 s
        // on each side: 35970 to 36030 from midnight.
        long alarm = cell.getStartDate().getTime() / 1000 + 36000;
        assertEquals(alarm - 30, new com.mm.pc.camera.Time(cell.getRecordfiles().get(0).starttime).toSeconds());
        assertEquals(alarm + 30, new com.mm.pc.camera.Time(cell.getRecordfiles().get(1).endtime).toSeconds());
        assertTrue(pc.getCurTime(0).toSeconds() >= alarm - 30);
    }

    @Test
    public void aPushEventWithoutADateOpensItsTabsWithoutPlaying() throws Exception {
        card(50000);
        main = MainScreen.start();
        // The time has no date, so the photo tab's wait closes as a failure and the video tab
        // plays nothing.
        Fragment tabs = openPushEvent(main, 1, "10:00:00");
        // the photo tab gives up: its wait ends and the other tabs answer again
        assertTrue(until(() -> !ShadowDialog.getLatestDialog().isShowing(), 3000));
        click(tabs.getView().findViewById(R.id.tag_video));
        show(tabs.getChildFragmentManager().findFragmentById(R.id.fragment_content));
        MainScreen.idle();
        assertNull(pc.getCamera(0));
    }

    // ---- the screen ----

    /**
     * A push event of yesterday 10:00:00 on the demo device's second channel, stored as the push
     * receiver stores one; the push screen's list then opens it (pushType 0 the video tab, 1 the
     * photo tab). Returns the event's tabs.
     */
    static Fragment openPushEvent(MainActivity main, int pushType) {
        // Yesterday's date is formatted in the US locale so the stored string has ASCII digits
        // whatever the default locale is.
        Calendar alarm = Calendar.getInstance();
        alarm.add(Calendar.DAY_OF_MONTH, -1);
        return openPushEvent(main, pushType, new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(alarm.getTime()) + " 10:00:00");
    }

    static Fragment openPushEvent(MainActivity main, int pushType, String time) {
        Device dev = DeviceManager.instance().getAllDevice().get(0);
        // The one event is stored under key "0", with first 0 and last 1, so the push list shows
        // it as row 0.
        RuntimeEnvironment.getApplication().getSharedPreferences("pushMessage", Context.MODE_PRIVATE).edit()
                .putString("0", dev.getDeviceName() + "::" + dev.getId() + "::1::VideoMotion::" + time + "::7::" + pushType + "::0::0")
                .putInt("first", 0).putInt("last", 1).commit();
        Fragment push = MainScreen.open(main, 7);
        Fragment list = push.getChildFragmentManager().findFragmentById(R.id.right_fragment);
        ListView rows = (ListView) list.getView().findViewById(R.id.event_list);
        // The row view is built from the adapter directly, because performItemClick needs a view
        // for position 0.
        View row = rows.getAdapter().getView(0, null, rows);
        clickGuardPassed();
        rows.performItemClick(row, 0, 0);
        MainScreen.idle();
        return push.getChildFragmentManager().findFragmentById(R.id.right_fragment);
    }

    void openPlayback() throws Exception {
        card(50000);
        main = MainScreen.start();
        show((PlaybackFragment) MainScreen.open(main, 2));
    }

    void show(Fragment f) throws Exception {
        fragment = (PlaybackFragment) f;
        // Every helper that touches the player reads this component, so show has to come before
        // them.
        pc = (PlayerComponent) field(fragment, "mPlayerComponent");
    }

    /**
     * A card with that many free 4 KB blocks. The card stays where the local files first found it
     * (LocalFileManager keeps the path from its first use), as on a device.
     */
    static void card(int freeBlocks) {
        // Removing the old snapshot folder keeps earlier tests' files out of the counts. StatFs is
        // registered with 100000 total blocks and freeBlocks both free and available.
        File sd = new File(LocalFileManager.SDCARD);
        delete(new File(sd, "snapshot"));
        sd.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, freeBlocks, freeBlocks);
    }

    /**
     * Taps the open icon of window win, picks 10:00 to 11:00 of the day (days from today) and the
     * device's channel in the device list, hands the pick back and waits for the record query.
     */
    Channel openChannel(final int win, int channel, int days) throws Exception {
        CellWindow cell = cell(win);
        // Tapping the middle of an empty cell starts the device list for a result, which is
        // captured and built by hand.
        tap(playWindow(), cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f);
        ShadowActivity.IntentForResult sent = shadowOf(main).getNextStartedActivityForResult();
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, sent.intent).setup().get();
        list.findViewById(R.id.playback_starttime_edittext).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        ((DatePicker) picker.getContentView().findViewById(R.id.playback_date))
                .updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        TimePicker time = (TimePicker) picker.getContentView().findViewById(R.id.playback_time);
        // Setting 10:00 makes the list fill the finish time one hour later, hence the check on "
        // 11:00".
        time.setHour(10);
        time.setMinute(0);
        picker.dismiss();
        assertTrue(((TextView) list.findViewById(R.id.playback_finishtime_text)).getText().toString().endsWith(" 11:00"));
        Device dev = DeviceManager.instance().getAllDevice().get(0);
        Channel ch = ChannelManager.instance().getChannelsByDid(dev.getId()).get(channel);
        ListView rows = (ListView) list.findViewById(R.id.list_tree);
        // The device row is clicked first, and then its channel row picks the channel and finishes
        // the list.
        clickRow(rows, dev.getDeviceName());
        clickRow(rows, ch.getName());
        assertTrue(list.isFinishing());
        // Robolectric does not return a started activity's result by itself, so the list's result
        // code and intent are passed back to the main activity.
        shadowOf(main).receiveResult(sent.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        final PlayBackManager manager = (PlayBackManager) field(fragment, "mPlayBackManager");
        // The record query for this window must have finished, or timed out at 5 s and failed the
        // assert, before the window is used.
        assertTrue(until(() -> !manager.isQueryRecord(win), 5000));
        // the first pick shows the playback guide over the screen: a tap puts it away
        View guide = guide(main.getWindow().getDecorView());
        if (guide != null) {
            click(guide);
        }
        return ch;
    }

    static void clickRow(ListView rows, String text) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (text.equals(((TextView) row.findViewById(R.id.device_item_desc)).getText().toString())) {
                rows.performItemClick(row, i, 0);
                MainScreen.idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Searches depth first for a shown guide_center view and returns its parent, the overlay that
     * the click dismisses. It returns null when no guide is shown.
     */
    static View guide(View v) {
        if (v.getId() == R.id.guide_center && v.isShown()) {
            return (View) v.getParent();
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View found = guide(((android.view.ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits until the window plays and the screen has taken it in (its toolbar names the channel). */
    void playing(int win) throws Exception {
        assertTrue(until(() -> pc.isStreamPlayed(win) && field(cell(win), "mToolbarText") != null, 5000));
    }

    View view(int id) {
        return fragment.getView().findViewById(id);
    }

    void click(int id) {
        click(view(id));
    }

    /** Clicks as a person does, after the app's guard against fast double clicks has passed. */
    static void click(View v) {
        clickGuardPassed();
        assertTrue(v.performClick());
        MainScreen.idle();
    }

    /** The app drops a click within half a second of the one before: as if that time had passed. */
    static void clickGuardPassed() {
        try {
            Field last = UIUtility.class.getDeclaredField("mLastClickTime");
            last.setAccessible(true);
            last.set(null, 0L);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    int image(int id) {
        // Reads the resource id that the button's current drawable was made from, which tells the
        // pause icon from the play icon.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    PlayWindow playWindow() {
        return (PlayWindow) view(R.id.playback_window);
    }

    CellWindow cell(int win) {
        return (CellWindow) pc.getWindow(win);
    }

    void assertBadge(int drawable) throws Exception {
        // Slot 2 of the cell is the speed badge: it must be visible and show the given drawable.
        assertTrue(((boolean[]) field(cell(0), "mSlotVisible"))[2]);
        assertEquals(drawable, ((int[]) field(cell(0), "mSlotImage"))[2]);
    }

    DateSeekBar bar() {
        return (DateSeekBar) view(R.id.timeBar);
    }

    float progress() {
        return (Float) field(bar(), "mProgress");
    }

    /** Drags the time bar by the given seconds (a finger moving left moves the time on) and waits for the seek. */
    void drag(float seconds) throws Exception {
        DateSeekBar bar = bar();
        // Seconds per pixel follow the bar's scale and width. For example, scale 1 and width 800
        // give 172800 / 1 / 800 = 216 s a pixel, so +1800 s is a move of about -8.3 px.
        float perPixel = 172800f / (Float) field(bar, "mScale") / bar.getWidth();
        float x = bar.getWidth() / 2f;
        float dx = -seconds / perPixel;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, 10, 0));
        // The 300 ms gives the seek time to reach the player before the caller reads the current
        // time.
        run(300);
    }

    /** A swipe across the play window: -1 to the left, 1 to the right. */
    void fling(int direction) {
        PlayWindow win = playWindow();
        float y = win.getHeight() / 2f;
        // The swipe starts 100 px from the centre against the direction and ends 200 px past its
        // start. For -1 that is centre + 100 to centre - 100, moving in 50 px steps.
        float from = win.getWidth() / 2f - direction * 100;
        long t = SystemClock.uptimeMillis();
        win.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 4; i++) {
            win.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, from + direction * 50 * i, y, 0));
        }
        win.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, from + direction * 200, y, 0));
        MainScreen.idle();
    }

    /**
     * Builds an event from x, y pairs, one pointer each, with ids 0 to n-1. An odd last value is
     * ignored.
     */
    static MotionEvent event(long t, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        MainScreen.idle();
    }

    static void assertJpeg(File f) throws Exception {
        try (FileInputStream in = new FileInputStream(f)) {
            // Every JPEG starts with the bytes FF D8.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }

    /** Lets the main looper's clock go along with the real one (the players' and timers' threads), for about ms. */
    static void run(long ms) {
        // The condition is never true, so this always lasts the full time: about ms / 20 + 1 steps
        // of 20 ms on the looper, each with a real 20 ms sleep.
        until(() -> false, ms);
    }

    /**
     * Checks once after every 20 ms looper step, so even ms = 0 gets one check. It returns false
     * once the waited time reaches ms, or when the thread is interrupted.
     */
    static boolean until(BooleanSupplier condition, long ms) {
        for (long waited = 0; ; waited += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (waited >= ms) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    static Object field(Object o, String name) {
        // Walks up the superclass chain, so fields declared in a parent class are found. A missing
        // name fails the test.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
        throw new AssertionError("no field " + name);
    }
}
