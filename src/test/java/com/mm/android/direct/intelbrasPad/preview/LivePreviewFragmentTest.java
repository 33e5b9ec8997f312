/*
 * Drives the main screen's live view the way a person would: taps, popups, touch sequences, and
 * activities started for a result that are built from their intents and fed back. It runs against
 * the simulated recorder and reads the outcome from PlayerComponent, from private fields read by
 * reflection, and from the recorder itself. Every screen opened through start() is kept in SHOWN,
 * so that after each test release() can unregister it from the login manager. After each test,
 * device ids 1 to 4 are also logged out and the recorder is set back online. External storage is
 * mounted with registered free space before each test. Most checks poll with MainScreen.waitFor,
 * because logins, plays and SDK calls finish off the main thread.
 */
package com.mm.android.direct.intelbrasPad.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import com.mm.android.direct.intelbrasPad.DialogActivity;
import com.mm.android.direct.intelbrasPad.db.FavoriteView;
import com.mm.android.direct.intelbrasPad.db.ViewChannelManager;
import com.mm.android.direct.intelbrasPad.db.ViewManager;
import android.support.v4.app.FragmentActivity;
import android.widget.SeekBar;
import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.android.direct.intelbrasPad.DeviceTalkActivity;
import com.mm.android.direct.intelbrasPad.alarmOut.AlarmOutFragment;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.widget.timeBar.PopSeekBar;
import com.mm.pc.loginManager.LoginHandle;
import org.robolectric.shadows.ShadowToast;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.company.NetSDK.SimulatedRecorders;
import com.mm.android.direct.intelbrasPad.db.Channel;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;
import com.mm.android.direct.intelbrasPad.db.ChannelManager;
import com.mm.android.direct.intelbrasPad.widget.rudder.Rudder;
import com.mm.uc.PlayWindow;
import com.mm.pc.camera.DirectCamera;
import com.mm.pc.player.DirectPlayBackPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import android.widget.ListView;

import com.mm.android.direct.intelbrasPad.DeviceListActivity;
import com.mm.android.direct.intelbrasPad.MainActivity;
import com.mm.android.direct.intelbrasPad.MainScreen;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.list.ListFragmentManager;
import com.mm.pc.component.PlayerComponent;
import com.mm.pc.loginManager.LoginHandleManager;
import com.mm.uc.IWindowListener.ControlType;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LivePreviewFragmentTest {

    @Before
    public void mountStorage() {
        // Code that writes snapshots and recordings to the card sees it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 100000 blocks, 50000 of them free and 50000 available, so space checks on the
        // external storage directory pass.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }

    @After
    public void logout() {
        // release() runs first, while the fragments are still registered. Setting the recorder
        // online undoes disconnectThenRetry, and ids 1 to 4 are logged out whether or not each
        // test used them.
        release();
        recorder().setOnline(true);
        for (int id = 1; id < 5; id++) {
            LoginHandleManager.instance().logoutDeviceById(id);
        }
    }

    /**
     * Holds the fragments opened by start(). It is static, so it keeps them across tests until
     * release() clears it.
     */
    static final List<LivePreviewFragment> SHOWN = new ArrayList<LivePreviewFragment>();

    /** The main screen as MainScreen starts it; its live view is let go of after the test, as its onDestroy does. */
    static MainActivity start() {
        MainActivity a = MainScreen.start();
        SHOWN.add((LivePreviewFragment) MainScreen.shown(a));
        return a;
    }

    /** What the main screen's onDestroy does for the test's screens: the list panel's manager and the login manager let go of them. */
    static void release() {
        // The list panel's manager is uninitialised before each shown fragment is removed from the
        // login manager's disconnect listeners.
        ListFragmentManager.getInstance(null).unInit();
        for (LivePreviewFragment f : SHOWN) {
            LoginHandleManager.instance().removeDisconnectEvent(f);
        }
        SHOWN.clear();
    }

    /**
     * Reads the fragment's private mPlayerComponent through reflection, because the test needs it
     * to ask which windows play and what cameras they hold.
     */
    static PlayerComponent player(LivePreviewFragment f) throws Exception {
        Field field = LivePreviewFragment.class.getDeclaredField("mPlayerComponent");
        field.setAccessible(true);
        return (PlayerComponent) field.get(f);
    }

    static void click(ListView list, int position) {
        // Builds the row's view from the adapter and passes it, with its position and id, to
        // performItemClick, which calls the list's item click listener directly.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }


    /**
     * The first simulated recorder. The tests switch it on and off line and read its last PTZ
     * command and its alarm output count from it.
     */
    static SimulatedRecorders.Recorder recorder() {
        return SimulatedRecorders.getRecorders().get(0);
    }

    /**
     * Returns up to count channel ids of device 1, in the order ChannelManager gives them. If the
     * device has fewer channels, fewer ids come back.
     */
    static ArrayList<Integer> channelIds(int count) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (Channel c : ChannelManager.instance().getChannelsByDid(1)) {
            if (ids.size() < count) {
                ids.add(c.getId());
            }
        }
        return ids;
    }

    /** The main screen with the demo recorder's first channels playing, opened as the list panel's "start preview" sends them. */
    static LivePreviewFragment playing(int count) throws Exception {
        LivePreviewFragment f = (LivePreviewFragment) MainScreen.shown(start());
        Bundle b = new Bundle();
        b.putIntegerArrayList("playchannels", channelIds(count));
        f.handleMessege(0, b);
        final PlayerComponent pc = player(f);
        // Waits for the window at index count - 1 to play; for example, playing(4) waits on window
        // 3.
        assertTrue(MainScreen.waitFor(() -> pc.isStreamPlayed(count - 1), 5000));
        return f;
    }

    /** Clicks a view of the screen as a person does, not within the half second the code takes for a double click. */
    static void tap(LivePreviewFragment f, int id) throws Exception {
        Field last = UIUtility.class.getDeclaredField("mLastClickTime");
        last.setAccessible(true);
        // Zeroing UIUtility's static last-click time keeps this click from being taken as the
        // second half of a double click. The 100 ms of looper time that follows lets the click's
        // posted work run.
        last.setLong(null, 0);
        f.getView().findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static View popup() {
        // Returns the popup the app showed last, after asserting that it is still open.
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(w.isShowing());
        return w.getContentView();
    }

    static void touch(View v, int action, float x, float y) {
        // A single event at a point local to the view, with its down time and event time both set
        // to now.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** The screen point at the centre of a window's cell. */
    static float[] centre(PlayWindow window, int win) {
        // Adds the window's screen position, the cell's offset inside the window, and half the
        // cell's size. For example, a window at (0, 100) and a 400×300 cell at (400, 0) give (600,
        // 250).
        int[] at = new int[2];
        window.getLocationOnScreen(at);
        View cell = window.getCell(win);
        return new float[] {at[0] + cell.getLeft() + cell.getWidth() / 2f, at[1] + cell.getTop() + cell.getHeight() / 2f};
    }

    /** A long press on a window's cell, then the finger moved to a screen point and lifted (raw coordinates on the screen). */
    static void drag(PlayWindow window, int win, float toX, float toY) {
        float[] from = centre(window, win);
        long t = SystemClock.uptimeMillis();
        onScreen(window, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        // 700 ms of looper time after the down is more than Android's default long press timeout
        // of 500 ms, so the move that follows is a drag and not a scroll.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        long now = SystemClock.uptimeMillis();
        // The move and the up keep down time t, so the window reads them as one gesture with the
        // down.
        onScreen(window, MotionEvent.obtain(t, now, MotionEvent.ACTION_MOVE, toX, toY, 0));
        onScreen(window, MotionEvent.obtain(t, now + 10, MotionEvent.ACTION_UP, toX, toY, 0));
        MainScreen.idle();
    }

    static void onScreen(View v, MotionEvent event) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        // Converts raw screen coordinates into the view's own by subtracting its screen position,
        // because dispatchTouchEvent takes coordinates local to the view.
        event.offsetLocation(-at[0], -at[1]);
        v.dispatchTouchEvent(event);
    }

    static void fling(View v, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        // The swipe is a down, a move at the midpoint and an up within 40 ms. The idle that
        // follows lets the page change it starts run.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, y, 0));
        MainScreen.idle();
    }

    static File[] files(File dir, String end) {
        // Keeps the files whose names end with end. listFiles gives null for a folder that does
        // not exist, which comes back here as an empty array.
        File[] all = dir.listFiles((d, n) -> n.endsWith(end));
        return all == null ? new File[0] : all;
    }

    /** The recordings' folder: the live view's snapshot folder constant (fixed when the class loads) + video/. */
    static File videos() throws Exception {
        // Reads the private static PICTUREPATH by reflection. It is fixed when the class loads, so
        // it reflects the storage state at that moment.
        Field root = LivePreviewFragment.class.getDeclaredField("PICTUREPATH");
        root.setAccessible(true);
        return new File((String) root.get(null), "video");
    }

    /** Job 3: split 1/4/6/9/16 from the popup and paging, drag to swap and onto the delete bar, double tap maximises. */
    @Test
    public void splitPagingDragAndDoubleTap() throws Exception {
        LivePreviewFragment f = playing(4);
        PlayerComponent pc = player(f);
        // Each button is paired with the split it should give. The split popup is reopened before
        // each pick, ending back on the 4-split.
        int[] buttons = {R.id.livepreview_sixsplit_btn, R.id.livepreview_ninesplit_btn, R.id.livepreview_sixteensplit_btn, R.id.livepreview_foursplit_btn};
        int[] splits = {6, 9, 16, 4};
        for (int i = 0; i < buttons.length; i++) {
            tap(f, R.id.livepreview_split_btn);
            popup().findViewById(buttons[i]).performClick();
            assertEquals(splits[i], pc.getPageCellNumber());
        }
        // the 16 windows the screen set up: 4 pages of 4
        assertEquals(4, field("mTotalPages").getInt(f));
        PlayWindow window = (PlayWindow) f.getView().findViewById(R.id.preview_window);
        // A fling from 90% to 10% of the width moves forward to page 1, and the reverse fling
        // comes back to page 0.
        fling(window, window.getWidth() * 0.9f, window.getWidth() * 0.1f, window.getHeight() / 2f);
        assertEquals(1, pc.getCurrentPage());
        fling(window, window.getWidth() * 0.1f, window.getWidth() * 0.9f, window.getHeight() / 2f);
        assertEquals(0, pc.getCurrentPage());
        // a long press on window 0 and a drag onto window 1: they swap places
        drag(window, 0, centre(window, 1)[0], centre(window, 1)[1]);
        // After the swap, the player reports position 1 for window 0.
        assertEquals(1, pc.getWinPosition(0));
        // window 3 dragged over the delete bar at the window's top: it closes
        int[] top = new int[2];
        window.getLocationOnScreen(top);
        // The finger is lifted 10 px inside the window's top-left corner, on its top edge.
        drag(window, 3, top[0] + 10, top[1]);
        // The closed window has no camera left.
        assertEquals(null, pc.getCamera(3));
        // double tap on a cell maximises it, a second one restores the split
        View cell = window.getCell(1);
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        // Two taps 100 ms apart make one double tap. The first pass maximises cell 1 and the
        // second restores the split.
        for (int i = 0; i < 2; i++) {
            long t = SystemClock.uptimeMillis();
            window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
            window.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, x, y, 0));
            window.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 110, MotionEvent.ACTION_UP, x, y, 0));
            MainScreen.idle();
            assertEquals(i == 0, pc.isWindowMaximized());
            // One second of clock between the passes keeps the second pair of taps from joining
            // the first.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        }
    }

    /** Job 3: a quick preview of 6 channels (the recorder added a second time) in the 4-split; a swipe plays page 2's windows. */
    @Test
    public void aSwipePlaysTheWindowsOfPage2() throws Exception {
        // The second device has the same address, port, login and type 3 as the demo recorder.
        Device second = new Device();
        second.setDeviceName("Second");
        second.setIp("localhost");
        second.setPort("37777");
        second.setUserName("admin");
        second.setPassWord("admin");
        second.setUid("second");
        second.setDeviceType(3);
        DeviceManager.instance().addDevice(second);
        int did = DeviceManager.instance().getDeviceByUID("second").getId();
        // Its two channels go after the first device's four, giving six ids: two more than the
        // four windows of page 1.
        ChannelManager.instance().insertChannelsByDid(did, 2, "Cam");
        ArrayList<Integer> ids = channelIds(4);
        for (Channel c : ChannelManager.instance().getChannelsByDid(did)) {
            ids.add(c.getId());
        }
        LivePreviewFragment f = (LivePreviewFragment) MainScreen.shown(start());
        Bundle b = new Bundle();
        b.putIntegerArrayList("playchannels", ids);
        f.handleMessege(0, b);
        PlayerComponent pc = player(f);
        // Windows 0 to 3 on page 1 play first; windows 4 and 5 are on page 2 and play only after
        // the swipe.
        assertTrue(MainScreen.waitFor(() -> pc.isStreamPlayed(3), 5000));
        // the thumbnails the screen takes of page 2's channels once they play
        File thumbs = new File(videos().getParentFile(), ".chnthumb");
        File[] shots = {new File(thumbs, did + "_" + ids.get(4) + ".jpg"), new File(thumbs, did + "_" + ids.get(5) + ".jpg")};
        // Thumbnails left over from earlier runs are deleted, so when they exist later it is
        // because of this run's play.
        shots[0].delete();
        shots[1].delete();
        PlayWindow window = (PlayWindow) f.getView().findViewById(R.id.preview_window);
        fling(window, window.getWidth() * 0.9f, window.getWidth() * 0.1f, window.getHeight() / 2f);
        assertEquals(1, pc.getCurrentPage());
        assertTrue(MainScreen.waitFor(() -> pc.isStreamPlayed(4) && pc.isStreamPlayed(5), 5000));
        // taken: no play result is left for the next test's database
        assertTrue(MainScreen.waitFor(() -> shots[0].exists() && shots[1].exists(), 5000));
    }

    /** Job 4: one snapshot (captureMode 0), a burst of three (captureMode 1), then a local recording with its cover. */
    @Test
    public void snapshotBurstAndRecording() throws Exception {
        // Snapshots go into the snapshot folder on external storage.
        final File shots = new File(Environment.getExternalStorageDirectory(), "snapshot");
        tap(playing(1), R.id.livepreview_snapshot_btn);
        // With no captureMode stored, one tap gives one picture.
        assertEquals(1, files(shots, ".jpg").length);
        // captureMode 1 in dss_config turns the next snapshot into a burst. commit() writes it
        // before the screen is opened again.
        RuntimeEnvironment.getApplication().getSharedPreferences("dss_config", Context.MODE_PRIVATE).edit().putInt("captureMode", 1).commit();
        Thread.sleep(1000);
        LivePreviewFragment f = playing(1);
        tap(f, R.id.livepreview_snapshot_btn);
        // The earlier single picture plus a burst of three makes four. They are written off the
        // main thread, so the count is polled before it is asserted.
        MainScreen.waitFor(() -> files(shots, ".jpg").length == 4, 5000);
        assertEquals(4, files(shots, ".jpg").length);
        tap(f, R.id.livepreview_record_btn);
        // The first tap on the record button starts recording in window 0, and a second later the
        // next tap stops it.
        assertTrue(player(f).isRecording(0));
        Thread.sleep(1000);
        tap(f, R.id.livepreview_record_btn);
        assertTrue(!player(f).isRecording(0));
        // Stopping leaves one .dav recording and one .jpg cover in video/.
        assertEquals(1, files(videos(), ".dav").length);
        assertEquals(1, files(videos(), ".jpg").length);
    }

    /** Job 5: look-back plays the last prePlaybackTime seconds (mode 1: 10 s) from the recorder, then live again. */
    @Test
    public void lookBackThenLiveAgain() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("dss_config", Context.MODE_PRIVATE).edit().putInt("prePlaybackTime", 1).commit();
        LivePreviewFragment f = playing(1);
        final PlayerComponent pc = player(f);
        final View lookBack = f.getView().findViewById(R.id.livepreview_realtime_btn);
        tap(f, R.id.livepreview_realtime_btn);
        // The window's player becomes a DirectPlayBackPlayer and plays, and the look-back button
        // shows as selected.
        assertTrue(MainScreen.waitFor(() -> pc.getPlayer(0) instanceof DirectPlayBackPlayer && pc.isStreamPlayed(0) && lookBack.isSelected(), 5000));
        com.mm.pc.camera.DirectPlaybackCamera back = (com.mm.pc.camera.DirectPlaybackCamera) pc.getCamera(0);
        // The playback camera's span, end minus begin in seconds, is the 10 s of mode 1.
        assertEquals(10, new com.mm.pc.camera.Time(back.getEndTime()).toSeconds() - new com.mm.pc.camera.Time(back.getBeginTime()).toSeconds());
        tap(f, R.id.livepreview_realtime_btn);
        // The second tap puts a player other than DirectPlayBackPlayer back in the window, and
        // that player plays.
        assertTrue(MainScreen.waitFor(() -> !(pc.getPlayer(0) instanceof DirectPlayBackPlayer) && pc.isStreamPlayed(0), 5000));
    }

    /** Job 7: the rudder's direction, a lens button and go-to-preset each reach the recorder as SDKPTZControl. */
    @Test
    public void ptzCommandsReachTheRecorder() throws Exception {
        LivePreviewFragment f = playing(1);
        final SimulatedRecorders.Recorder r = recorder();
        // The recorder's last PTZ command is cleared, so only commands sent from here on are seen.
        r.lastPtz = null;
        tap(f, R.id.livepreview_ptz_btn);
        Rudder rudder = (Rudder) f.getView().findViewById(R.id.rudder);
        assertEquals(View.VISIBLE, rudder.getVisibility());
        // the pad is drawn at the rudder's left: a touch near its bottom edge is "down"
        float radius = (Math.min(rudder.getWidth(), rudder.getHeight()) - 2 * rudder.getPaddingLeft()) / 2f;
        float cx = rudder.getPaddingLeft() + radius;
        float cy = rudder.getHeight() / 2f + radius * 0.9f;
        touch(rudder, MotionEvent.ACTION_DOWN, cx, cy);
        // While the finger is down the recorder sees command 1 with index 5 at 0. Once it lifts,
        // it sees command 1 again with index 5 at 1.
        assertTrue(MainScreen.waitFor(() -> r.lastPtz != null && r.lastPtz[1] == 1 && r.lastPtz[5] == 0, 3000));
        touch(rudder, MotionEvent.ACTION_UP, cx, cy);
        assertTrue(MainScreen.waitFor(() -> r.lastPtz[1] == 1 && r.lastPtz[5] == 1, 3000));
        // a lens button sends its command and its stop at once, on two of the manager's threads: either may come last
        final java.util.concurrent.ThreadPoolExecutor pool = org.robolectric.util.ReflectionHelpers.getField(
                org.robolectric.util.ReflectionHelpers.getField(f, "mLivePreviewManager"), "mExecutorService");
        f.getView().findViewById(R.id.zoom_increase).performClick();
        // The wait runs until command 4 has been seen and the manager's pool is idle with an empty
        // queue, so neither of the button's two sends is still pending.
        assertTrue(MainScreen.waitFor(() -> r.lastPtz[1] == 4 && pool.getActiveCount() == 0 && pool.getQueue().isEmpty(), 3000));
        final View wheel = f.getView().findViewById(R.id.wheel1);
        // A 100 px upward drag on the preset wheel turns it off item 0.
        touch(wheel, MotionEvent.ACTION_DOWN, 5, 200);
        touch(wheel, MotionEvent.ACTION_MOVE, 5, 100);
        touch(wheel, MotionEvent.ACTION_UP, 5, 100);
        final int preset = ((com.mm.android.direct.intelbrasPad.widget.wheel.WheelView) wheel).getCurrentItem();
        assertTrue(preset > 0);
        f.getView().findViewById(R.id.conform).performClick();
        // Confirming sends command 10, with the wheel's preset at index 3.
        assertTrue(MainScreen.waitFor(() -> r.lastPtz[1] == 10 && r.lastPtz[3] == preset, 3000));
    }


    static DirectCamera camera(LivePreviewFragment f) throws Exception {
        // Window 0's camera, cast to DirectCamera for its stream type and login device.
        return (DirectCamera) player(f).getCamera(0);
    }

    /** Job 6: sound on/off, talk with the cell's device, and another device picked in DeviceTalkActivity (the same one refused). */
    @Test
    public void soundTalkAndTalkDeviceChoice() throws Exception {
        // Device 1 is stored again under another name, which gives a second device entry for the
        // same recorder.
        Device second = DeviceManager.instance().getDeviceByID(1);
        second.setDeviceName("Second");
        DeviceManager.instance().addDevice(second);
        LivePreviewFragment f = playing(1);
        View sound = f.getView().findViewById(R.id.livepreview_audio_btn);
        tap(f, R.id.livepreview_audio_btn);
        assertTrue(sound.isSelected());
        // With sound on, the camera reads back stream type 3.
        assertEquals(3, camera(f).getStreamType());
        tap(f, R.id.livepreview_audio_btn);
        assertTrue(!sound.isSelected());
        final PlayerComponent pc = player(f);
        // Talk is started only once window 0 plays again.
        assertTrue(MainScreen.waitFor(() -> pc.isStreamPlayed(0), 5000));
        final View talk = f.getView().findViewById(R.id.livepreview_talk_btn);
        tap(f, R.id.livepreview_talk_btn);
        assertTrue(MainScreen.waitFor(() -> talk.isSelected(), 5000));
        // A long press on talk opens DeviceTalkActivity for a result. The test builds that
        // activity from the started intent.
        talk.performLongClick();
        MainActivity a = (MainActivity) f.getActivity();
        Intent choose = shadowOf(a).getNextStartedActivityForResult().intent;
        DeviceTalkActivity talkList = Robolectric.buildActivity(DeviceTalkActivity.class, choose).setup().get();
        ListView devices = (ListView) talkList.findViewById(R.id.talk_list);
        // Row 0 is the device that is already talking, so a toast appears and the list stays open.
        // Row 1, the second entry, finishes the list with a result that is handed back to the main
        // activity.
        click(devices, 0);
        assertEquals(f.getString(R.string.preview_talk_already_opend), ShadowToast.getTextOfLatestToast());
        assertTrue(!talkList.isFinishing());
        click(devices, 1);
        assertTrue(talkList.isFinishing());
        shadowOf(a).receiveResult(choose, android.app.Activity.RESULT_OK, shadowOf(talkList).getResultIntent());
        final Field talking = LivePreviewFragment.class.getDeclaredField("mTalkDeviceId");
        talking.setAccessible(true);
        final int secondId = DeviceManager.instance().getAllDevice().get(1).getId();
        // mTalkDeviceId is polled by reflection, and a failed read counts as not yet.
        assertTrue(MainScreen.waitFor(() -> { try { return talking.getInt(f) == secondId && talk.isSelected(); } catch (Exception e) { return false; } }, 5000));
        tap(f, R.id.livepreview_talk_btn);
        assertTrue(MainScreen.waitFor(() -> !talk.isSelected(), 5000));
        // The second entry's login is dropped here by its own id.
        LoginHandleManager.instance().logoutDeviceById(secondId);
    }

    /** Job 8: SD then HD from the stream popup, and the custom stream dialog saving a bit rate on the recorder. */
    @Test
    public void streamSwitchAndCustomStream() throws Exception {
        LivePreviewFragment f = playing(1);
        tap(f, R.id.livepreview_encoding_btn);
        popup().findViewById(R.id.livepreview_SD_btn).performClick();
        // SD reads back stream type 3 and HD reads back 2.
        assertEquals(3, camera(f).getStreamType());
        tap(f, R.id.livepreview_encoding_btn);
        popup().findViewById(R.id.livepreview_HD_btn).performClick();
        assertEquals(2, camera(f).getStreamType());
        final PlayerComponent pc = player(f);
        assertTrue(MainScreen.waitFor(() -> pc.isStreamPlayed(0), 5000));
        LoginHandle login = LoginHandleManager.instance().getLoginHandle(camera(f).getLoginDevice());
        char[] saved = new char[30 * 1024];
        // The recorder's Encode config for channel 0 is saved before the change, so the test can
        // write it back at the end.
        assertTrue(INetSDK.GetNewDevConfig(login.getHandle(), "Encode", 0, saved, saved.length, Integer.valueOf(0), 3000));
        tap(f, R.id.livepreview_encoding_btn);
        popup().findViewById(R.id.livepreview_HD_custom_btn).performClick();
        MainActivity a = (MainActivity) f.getActivity();
        // The custom item opens StreamCustomActivity for a result, and the test builds that
        // activity from its intent.
        assertTrue(MainScreen.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null, 5000));
        Intent custom = shadowOf(a).getNextStartedActivityForResult().intent;
        StreamCustomActivity dialog = Robolectric.buildActivity(StreamCustomActivity.class, custom).setup().get();
        dialog.findViewById(R.id.stream_bitrate_layout).performClick();
        MainScreen.idle();
        // The bit rate row opens a spinner fragment. Row 1 is picked, and the rate it shows is
        // read as text.
        ListView rates = (ListView) dialog.getSupportFragmentManager().findFragmentById(R.id.spinner_fragment).getView().findViewById(R.id.common_list);
        click(rates, 1);
        MainScreen.idle();
        String rate = ((android.widget.TextView) dialog.findViewById(R.id.stream_bitrate_name)).getText().toString();
        // title_right saves the choice, and the wait ends when the dialog finishes.
        dialog.findViewById(R.id.title_right).performClick();
        assertTrue(MainScreen.waitFor(() -> dialog.isFinishing(), 5000));
        char[] now = new char[30 * 1024];
        INetSDK.GetNewDevConfig(login.getHandle(), "Encode", 0, now, now.length, Integer.valueOf(0), 3000);
        CFG_ENCODE_INFO info = new CFG_ENCODE_INFO();
        INetSDK.ParseData("Encode", now, info, null);
        // Only the digits of the shown rate are kept, so text such as 2048Kbps becomes 2048. That
        // number must equal the main stream's bit rate in the parsed config.
        assertEquals(Integer.parseInt(rate.replaceAll("\\D", "")), info.stuMainStream[0].stuVideoFormat.nBitRate);
        // Writes the saved config back, so the recorder's encode settings are as they were before
        // the test.
        INetSDK.SetNewDevConfig(login.getHandle(), "Encode", 0, saved, saved.length, Integer.valueOf(0), Integer.valueOf(0), 3000);
    }

    /** Job 9: the colour panel reads the recorder's four values, a moved slider is kept by the recorder, reset sets 50. */
    @Test
    public void colourPanelReadMoveReset() throws Exception {
        LivePreviewFragment f = playing(1);
        tap(f, R.id.livepreview_imageadjustment_btn);
        View panel = popup();
        final PopSeekBar brightness = (PopSeekBar) panel.findViewById(R.id.livepreview_brightness_slider);
        // The slider reads 50 once the recorder's values have arrived in the panel.
        assertTrue(MainScreen.waitFor(() -> brightness.getProgress() == 50, 5000));
        brightness.setProgress(70);
        // onStopTrackingTouch sends the value, and the wait ends when the progress dialog it shows
        // is gone.
        brightness.onStopTrackingTouch(brightness);
        assertTrue(MainScreen.waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing(), 5000));
        // The slider is zeroed on the screen and the popup dismissed on the looper, so 70 on
        // reopening can only come from the recorder.
        brightness.setProgress(0);
        panel.post(() -> ((android.widget.PopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()).dismiss());
        MainScreen.idle();
        tap(f, R.id.livepreview_imageadjustment_btn);
        assertTrue(MainScreen.waitFor(() -> brightness.getProgress() == 70, 5000));
        // Reset sends its values, and the slider is zeroed again so that the 50 read after
        // reopening also comes from the recorder.
        panel.findViewById(R.id.livepreview_reset_btn).performClick();
        assertTrue(MainScreen.waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing(), 5000));
        brightness.setProgress(0);
        tap(f, R.id.livepreview_imageadjustment_btn);
        SeekBar hue = (SeekBar) panel.findViewById(R.id.livepreview_hue_slider);
        assertTrue(MainScreen.waitFor(() -> brightness.getProgress() == 50 && hue.getProgress() == 50, 5000));
    }

    /** Job 10: the alarm outputs button opens AlarmOutActivity hosting AlarmOutFragment with the recorder's outputs. */
    @Test
    public void alarmOutputsPopup() throws Exception {
        LivePreviewFragment f = playing(1);
        tap(f, R.id.livepreview_alarmout_btn);
        MainActivity a = (MainActivity) f.getActivity();
        assertTrue(MainScreen.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null, 5000));
        Intent out = shadowOf(a).getNextStartedActivityForResult().intent;
        // AlarmOutActivity is built from the intent the live view started for a result.
        FragmentActivity popup = Robolectric.buildActivity(AlarmOutActivity.class, out).setup().get();
        MainScreen.idle();
        AlarmOutFragment list = (AlarmOutFragment) popup.getSupportFragmentManager().findFragmentById(R.id.right_fragment);
        // its list has an empty header row before the outputs
        assertEquals(recorder().alarmOut + 1, ((ListView) list.getView().findViewById(R.id.common_list)).getAdapter().getCount());
    }

    /** Job 13: the recorder goes away: the cell shows the disconnected text and the refresh icon; a tap on it replays once it is back. */
    @Test
    public void disconnectThenRetry() throws Exception {
        LivePreviewFragment f = playing(1);
        final PlayerComponent pc = player(f);
        PlayWindow window = (PlayWindow) f.getView().findViewById(R.id.preview_window);
        final com.mm.uc.CellWindow cell = window.getCell(0);
        // the play's result on the cell first: shown after the disconnect, it would cover its marks
        assertTrue(MainScreen.waitFor(() -> org.robolectric.util.ReflectionHelpers.getField(cell, "mToolbarText") != null, 5000));
        // While the recorder is offline, the cell's control turns to refresh and window 0 stops
        // playing.
        recorder().setOnline(false);
        assertTrue(MainScreen.waitFor(() -> cell.getControl() == ControlType.Control_Reflash && !pc.isStreamPlayed(0), 5000));
        recorder().setOnline(true);
        // With the recorder back, a tap on the centre of the cell starts the replay.
        touch(window, MotionEvent.ACTION_DOWN, cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f);
        touch(window, MotionEvent.ACTION_UP, cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f);
        assertTrue(MainScreen.waitFor(() -> pc.isStreamPlayed(0), 5000));
    }


    static Field field(String name) throws Exception {
        // Gets a private field of LivePreviewFragment and makes it readable, for reading its value
        // on a given fragment.
        Field field = LivePreviewFragment.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Job 2: the list panel opens the device's channels (device list, list mode) and a saved view (view collection, grid mode). */
    @Test
    public void listPanelOpensChannelsAndViews() throws Exception {
        MainActivity a = start();
        LivePreviewFragment f = (LivePreviewFragment) MainScreen.shown(a);
        // title_right opens the list panel on the main screen.
        a.findViewById(R.id.title_right).performClick();
        MainScreen.idle();
        android.support.v4.app.Fragment list = a.getSupportFragmentManager().findFragmentById(R.id.list_fragment);
        ListView tree = (ListView) list.getView().findViewById(R.id.list_tree);
        // Expanding the first device row with its arrow and pressing start_parent plays its
        // channels in four windows, and the list layout is hidden.
        tree.getAdapter().getView(0, null, tree).findViewById(R.id.device_arrow).performClick();
        list.getView().findViewById(R.id.start_parent).performClick();
        MainScreen.idle();
        final PlayerComponent pc = player(f);
        assertTrue(MainScreen.waitFor(() -> pc.isStreamPlayed(3), 5000));
        assertEquals(View.GONE, f.getView().findViewById(R.id.listview_layout).getVisibility());

        // a favourite group (channel collection tab, list mode)
        int group = ViewManager.instance().getViewsByType(0).get(0).getId();
        // The third channel is added to the first favourite group of type 0. Replaying from the
        // channel collection tab puts that channel alone in window 0.
        final int third = channelIds(3).get(2);
        ViewChannelManager.instance().insertChannelByViewid(group, new com.mm.android.direct.intelbrasPad.db.ViewChannel(third, 1, 0, 0, group));
        a.findViewById(R.id.title_right).performClick();
        MainScreen.idle();
        tap(f, R.id.livepreview_channelcollection_btn);
        list = a.getSupportFragmentManager().findFragmentById(R.id.list_fragment);
        tree = (ListView) list.getView().findViewById(R.id.list_tree);
        tree.getAdapter().getView(0, null, tree).findViewById(R.id.device_arrow).performClick();
        list.getView().findViewById(R.id.start_parent).performClick();
        MainScreen.idle();
        assertTrue(MainScreen.waitFor(() -> pc.isStreamPlayed(0) && ((DirectCamera) pc.getCamera(0)).getChannelID() == third && pc.getCamera(1) == null, 5000));

        // A new view of type 1 holds the device's second channel. It is opened from the view
        // collection tab after the mode button switches the list's mode.
        FavoriteView view = new FavoriteView("two", 1, 4);
        ViewManager.instance().addView(view);
        int viewId = ViewManager.instance().getViewsByType(1).get(0).getId();
        ViewChannelManager.instance().insertChannelByViewid(viewId, new com.mm.android.direct.intelbrasPad.db.ViewChannel(channelIds(2).get(1), 1, 0, 3, viewId));
        a.findViewById(R.id.title_right).performClick();
        MainScreen.idle();
        tap(f, R.id.livepreview_viewcollection_btn);
        tap(f, R.id.livepreview_mode_btn);
        list = a.getSupportFragmentManager().findFragmentById(R.id.list_fragment);
        list.getView().findViewById(R.id.device_arrow).performClick();
        list.getView().findViewById(R.id.start_parent).performClick();
        MainScreen.idle();
        // Opening a saved view puts the fragment into view mode.
        assertTrue(field("mIsViewMode").getBoolean(f));
        assertTrue(MainScreen.waitFor(() -> pc.isStreamPlayed(0) && ((DirectCamera) pc.getCamera(0)).getChannelID() == channelIds(2).get(1), 5000));
    }

    /** Job 11: the list panel's add button, a recorder added in AddDeviceActivity's form, and its channels preview. */
    @Test
    public void addDeviceThenItPreviews() throws Exception {
        MainActivity a = start();
        LivePreviewFragment f = (LivePreviewFragment) MainScreen.shown(a);
        a.findViewById(R.id.title_right).performClick();
        MainScreen.idle();
        // The add button opens AddDeviceActivity for a result, and the test builds that activity
        // from its intent.
        tap(f, R.id.livepreview_adddevice_btn);
        Intent add = shadowOf(a).getNextStartedActivityForResult().intent;
        AddDeviceActivity form = Robolectric.buildActivity(AddDeviceActivity.class, add).setup().get();
        MainScreen.idle();
        // the form opens on its device type picker: IP / domain
        ListView types = (ListView) form.getSupportFragmentManager().findFragmentById(R.id.spinner_fragment).getView().findViewById(R.id.common_list);
        // Clicks the type whose SpinnerItem id is 3, looking from row 1 on.
        for (int i = 1; i < types.getAdapter().getCount(); i++) {
            if (((com.mm.android.direct.intelbrasPad.adapter.SpinnerItem) types.getAdapter().getItem(i)).id == 3) {
                click(types, i);
            }
        }
        MainScreen.idle();
        ((EditText) form.findViewById(R.id.devicemanager_name_edittext)).setText("Added");
        ((EditText) form.findViewById(R.id.devicemanager_adress_edittext)).setText("localhost");
        ((EditText) form.findViewById(R.id.devicemanager_port_edittext)).setText("37777");
        ((EditText) form.findViewById(R.id.devicemanager_username_edittext)).setText("admin");
        ((EditText) form.findViewById(R.id.devicemanager_password_edittext)).setText("admin");
        form.findViewById(R.id.devicemanager_livepreview_btn).performClick();
        assertTrue(MainScreen.waitFor(() -> form.isFinishing(), 5000));
        // The form's live-preview button finishes it with result code 110, which is handed to the
        // main activity as it would receive it.
        assertEquals(110, shadowOf(form).getResultCode());
        shadowOf(a).receiveResult(add, 110, shadowOf(form).getResultIntent());
        final PlayerComponent pc = player(f);
        // The new device is the second entry in the device list, and window 0 must play one of its
        // channels.
        final int added = DeviceManager.instance().getAllDevice().get(1).getId();
        assertTrue(MainScreen.waitFor(() -> pc.isStreamPlayed(0) && ((DirectCamera) pc.getCamera(0)).getLoginDevice().getId() == added, 5000));
        LoginHandleManager.instance().logoutDeviceById(added);
    }

    /** Job 12: the channel into a new favourite group, and the page saved as a view through DialogActivity (empty and duplicate names refused). */
    @Test
    public void favouriteGroupAndViewFromLiveView() throws Exception {
        LivePreviewFragment f = playing(1);
        int channel = channelIds(1).get(0);
        tap(f, R.id.livepreview_favorite_btn);
        popup().findViewById(R.id.livepreview_favchn_btn).performClick();
        View groups = popup();
        // The first press opens the new group field, and the second adds a group named Gate.
        groups.findViewById(R.id.title_right).performClick();
        ((EditText) groups.findViewById(R.id.livepreview_newcollection_edittext)).setText("Gate");
        groups.findViewById(R.id.title_right).performClick();
        ListView favList = (ListView) groups.findViewById(R.id.favorite_list);
        // The new group is the list's last row, and clicking it stores the channel there. The same
        // row index picks the group out of the type-0 views.
        int row = favList.getAdapter().getCount() - 1;
        click(favList, row);
        int gate = ViewManager.instance().getViewsByType(0).get(row).getId();
        assertEquals(channel, ViewChannelManager.instance().getChannelsByViewId(gate).get(0).getChannelId());

        // The empty name is refused with a toast and cancelled, the first Front is saved, and the
        // second Front is refused as a duplicate.
        for (String name : new String[] {"", "Front", "Front"}) {
            tap(f, R.id.livepreview_favorite_btn);
            popup().findViewById(R.id.livepreview_favview_btn).performClick();
            MainActivity a = (MainActivity) f.getActivity();
            Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
            DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, ask).setup().get();
            ((EditText) dialog.findViewById(R.id.groupname_edit)).setText(name);
            dialog.findViewById(R.id.group_confirm).performClick();
            // 300 ms of looper time lets the dialog either finish or show its toast.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            if (!dialog.isFinishing()) {
                assertEquals(f.getString(name.isEmpty() ? R.string.common_name_null : R.string.common_name_exist), ShadowToast.getTextOfLatestToast());
                dialog.findViewById(R.id.group_cancel).performClick();
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            }
            // Each dialog's result, a save or a cancel, is handed back to the main activity.
            shadowOf(a).receiveResult(ask, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        }
        // Of the three tries, exactly one view of type 1 is saved, and it is named Front.
        assertEquals(1, ViewManager.instance().getViewsByType(1).size());
        assertEquals("Front", ViewManager.instance().getViewsByType(1).get(0).getName());
    }

    /** Job 1: a tap on the empty cell's open icon, a channel picked in DeviceListActivity, it plays; a restart reopens it. */
    @Test
    public void openChannelIntoEmptyCellAndRestartReopensIt() throws Exception {
        MainActivity a = start();
        LivePreviewFragment f = (LivePreviewFragment) MainScreen.shown(a);
        PlayWindow window = (PlayWindow) f.getView().findViewById(R.id.preview_window);
        View cell = window.getCell(0);
        // A tap on the centre of the empty cell opens DeviceListActivity for a result.
        touch(window, MotionEvent.ACTION_DOWN, cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f);
        touch(window, MotionEvent.ACTION_UP, cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, pick).setup().get();
        ListView tree = (ListView) list.findViewById(R.id.list_tree);
        // Rows 3 and then 4 of the tree are clicked, and after the second click the list's result
        // code is 100.
        click(tree, 3);
        click(tree, 4);
        ShadowActivity shadow = shadowOf(list);
        assertEquals(100, shadow.getResultCode());
        shadowOf(a).receiveResult(pick, 100, shadow.getResultIntent());
        final PlayerComponent pc = player(f);
        assertTrue(MainScreen.waitFor(() -> pc.isStreamPlayed(0), 5000));

        // A second main screen plays window 0 without any pick, taking the channel from what the
        // first screen opened.
        MainActivity again = start();
        final PlayerComponent pc2 = player((LivePreviewFragment) MainScreen.shown(again));
        assertTrue(MainScreen.waitFor(() -> pc2.isStreamPlayed(0), 5000));
    }
}
