/*
 * Robolectric tests of the rules behind live preview, built on helpers from
 * LivePreviewFragmentTest: playing(n) gives a fragment with n channels playing, player reads its
 * PlayerComponent, and tap clicks a control. Each test changes a setting or acts on the screen,
 * then checks the PlayerComponent's windows and cameras, the saved views in ViewManager, or the
 * list panel's label. The device, channel and view managers and the app's shared preferences are
 * read across calls. The After hook logs every device out so that no test inherits another's
 * logins.
 */
package com.mm.android.direct.intelbrasPad.preview;

import static com.mm.android.direct.intelbrasPad.preview.LivePreviewFragmentTest.camera;
import static com.mm.android.direct.intelbrasPad.preview.LivePreviewFragmentTest.playing;
import static com.mm.android.direct.intelbrasPad.preview.LivePreviewFragmentTest.player;
import static com.mm.android.direct.intelbrasPad.preview.LivePreviewFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.mm.android.direct.intelbrasPad.MainActivity;
import com.mm.android.direct.intelbrasPad.MainScreen;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.db.ChannelManager;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.db.FavoriteView;
import com.mm.android.direct.intelbrasPad.db.ViewManager;
import com.mm.pc.camera.DirectCamera;
import com.mm.pc.camera.DirectPlaybackCamera;
import com.mm.pc.camera.Time;
import com.mm.pc.component.PlayerComponent;
import com.mm.pc.loginManager.LoginHandleManager;
import com.mm.uc.PlayWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The rules live preview rests on: the session memory, the list panel's caps, the stream chosen, the look-back time. */
@RunWith(RobolectricTestRunner.class)
public class LivePreviewRulesTest {

    /**
     * Runs after every test: releases what the fragment helpers hold, then logs out each device
     * that DeviceManager lists.
     */
    @After
    public void logout() {
        LivePreviewFragmentTest.release();
        for (Device d : DeviceManager.instance().getAllDevice()) {
            LoginHandleManager.instance().logoutDeviceById(d.getId());
        }
    }

    /** Close all saves the session (split, swapped places, channels); open all plays it again as it was. */
    @Test
    public void closeAllSavesTheSessionAndOpenAllRestoresIt() throws Exception {
        LivePreviewFragment f = playing(2);
        final PlayerComponent pc = player(f);
        // Opens the split popup and picks the nine-cell split; the 100 ms idle lets the main
        // looper run the posted relayout before cameras are read.
        tap(f, R.id.livepreview_split_btn);
        LivePreviewFragmentTest.popup().findViewById(R.id.livepreview_ninesplit_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // Channel IDs of windows 0 and 1 are taken before the drag, so the restored layout can be
        // checked against them.
        int first = ((DirectCamera) pc.getCamera(0)).getChannelID();
        int second = ((DirectCamera) pc.getCamera(1)).getChannelID();
        PlayWindow window = (PlayWindow) f.getView().findViewById(R.id.preview_window);
        // window 0 onto the second row's first cell (the top row lies under the delete bar)
        float[] to = LivePreviewFragmentTest.centre(window, 3);
        LivePreviewFragmentTest.drag(window, 0, to[0], to[1]);
        assertEquals(3, pc.getWinPosition(0));
        // With cameras playing, the close-all button stops them all, and the wait allows up to 3 s
        // for that.
        tap(f, R.id.livepreview_closeall_btn);
        assertTrue(MainScreen.waitFor(() -> pc.getAllCameras().isEmpty(), 3000));
        // The closed session is kept as exactly one view of type 2.
        assertEquals(1, ViewManager.instance().getViewsByType(2).size());
        // The same button, pressed again with nothing playing, reopens the saved session.
        tap(f, R.id.livepreview_closeall_btn);
        // getWinIndex maps a cell position to a window index, so this waits up to 5 s for cells 3
        // and 1 to be streaming.
        assertTrue(MainScreen.waitFor(() -> pc.isStreamPlayed(pc.getWinIndex(3)) && pc.isStreamPlayed(pc.getWinIndex(1)), 5000));
        assertEquals(9, pc.getPageCellNumber());
        // the channels come back in the places they were dragged to
        assertEquals(first, ((DirectCamera) pc.getCamera(pc.getWinIndex(3))).getChannelID());
        assertEquals(second, ((DirectCamera) pc.getCamera(pc.getWinIndex(1))).getChannelID());
    }

    /** The list panel takes at most 256 channels and 16 views: a selection past the cap is refused. */
    @Test
    public void listPanelCapsChannelsAndViews() throws Exception {
        // Device 1 is renamed and added again as a second device; its id is read from index 1 of
        // the device list.
        Device big = DeviceManager.instance().getDeviceByID(1);
        big.setDeviceName("Big");
        DeviceManager.instance().addDevice(big);
        int bigId = DeviceManager.instance().getAllDevice().get(1).getId();
        // 253 channels on this one device, so selecting it would pass the 256-channel cap.
        ChannelManager.instance().insertChannelsByDid(bigId, 253, "Cam");
        // 17 views, one more than the 16-view cap.
        for (int i = 0; i < 17; i++) {
            ViewManager.instance().addView(new FavoriteView("v" + i, 1, 4));
        }
        MainActivity a = LivePreviewFragmentTest.start();
        LivePreviewFragment f = (LivePreviewFragment) MainScreen.shown(a);
        a.findViewById(R.id.title_right).performClick();
        MainScreen.idle();
        ListView tree = (ListView) list(a).getView().findViewById(R.id.list_tree);
        // Clicks the arrow on the first two device rows to select both devices.
        tree.getAdapter().getView(0, null, tree).findViewById(R.id.device_arrow).performClick();
        tree.getAdapter().getView(1, null, tree).findViewById(R.id.device_arrow).performClick();
        MainScreen.idle();
        // The label still counts 4, so the big device's channels were refused.
        assertEquals(f.getString(R.string.dev_start_preview) + "(4)", text(a));

        // Switches the list panel to saved views, which replaces its tree, so the list is looked
        // up again.
        tap(f, R.id.livepreview_viewcollection_btn);
        tree = (ListView) list(a).getView().findViewById(R.id.list_tree);
        LivePreviewFragmentTest.click(tree, 0);
        // Selects all 17 views; the label below counts 16, so the last one was refused.
        for (int i = 1; i <= 17; i++) {
            tree.getAdapter().getView(i, null, tree).findViewById(R.id.device_arrow).performClick();
        }
        MainScreen.idle();
        assertEquals(f.getString(R.string.dev_start_preview) + "(16)", text(a));
    }

    /**
     * The list panel fragment held in the activity's list_fragment container.
     */
    static Fragment list(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.list_fragment);
    }

    /**
     * Label of the start-preview button, which carries the selection count in parentheses.
     */
    static String text(MainActivity a) {
        return ((android.widget.TextView) list(a).getView().findViewById(R.id.start_preview)).getText().toString();
    }

    /** The live stream: the device's own choice, or by the network when it says auto (Wi-Fi main, none sub). */
    @Test
    public void streamTypeByDeviceOrNetwork() throws Exception {
        Device demo = DeviceManager.instance().getDeviceByID(1);
        // Preview type 1 on the device gives stream type 3 on the live camera.
        demo.setPreviewType(1);
        DeviceManager.instance().updateDevice(demo);
        assertEquals(3, camera(playing(1)).getStreamType());
        // Preview type 2 leaves the choice to the network.
        demo.setPreviewType(2);
        DeviceManager.instance().updateDevice(demo);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network as the active one gives stream type 2.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        assertEquals(2, camera(playing(1)).getStreamType());
        // With no active network the stream type falls back to 3.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(3, camera(playing(1)).getStreamType());
    }

    /** Look-back length: 30 s when unset, 15 s for a value out of the list; the recording stream is the other one of the live one. */
    @Test
    public void lookBackTimeAndStream() throws Exception {
        // Nothing is stored under prePlaybackTime yet, so the look-back is 30 s.
        assertEquals(30, lookBack(playing(1)));
        // 12 is not one of the offered lengths; commit writes it before playback starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("dss_config", Context.MODE_PRIVATE).edit().putInt("prePlaybackTime", 12).commit();
        Device demo = DeviceManager.instance().getDeviceByID(1);
        // Preview type 1 makes the live stream type 3, so the playback camera's type 2 is the
        // other stream.
        demo.setPreviewType(1);
        DeviceManager.instance().updateDevice(demo);
        LivePreviewFragment f = playing(1);
        assertEquals(15, lookBack(f));
        assertEquals(2, ((DirectCamera) player(f).getCamera(0)).getStreamType());
    }

    /**
     * Taps the real-time button and waits up to 3 s for camera 0 to be replaced by a playback
     * camera, then returns end minus begin in seconds: a begin of 10:00:00 and an end of 10:00:30
     * give 30.
     */
    static long lookBack(LivePreviewFragment f) throws Exception {
        final PlayerComponent pc = player(f);
        tap(f, R.id.livepreview_realtime_btn);
        assertTrue(MainScreen.waitFor(() -> pc.getCamera(0) instanceof DirectPlaybackCamera, 3000));
        DirectPlaybackCamera back = (DirectPlaybackCamera) pc.getCamera(0);
        return new Time(back.getEndTime()).toSeconds() - new Time(back.getBeginTime()).toSeconds();
    }
}


