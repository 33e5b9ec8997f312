/*
 * Robolectric tests of the channel picker that the main screen starts for a result when an empty
 * play window is tapped, in live preview and in playback. A seeded device with two channels, the
 * second also in a favourite group, gives the tree known rows. Helpers tap the window, find rows
 * by their text and click them as a tap would. The live test walks the tree, picks a channel,
 * hands it back to the main screen, dismisses the live guide, and checks that a channel already
 * open is refused. The playback test sets start and end times, checks the refusals for a reversed
 * span and for one a day long, and checks the times in the result.
 */
package com.mm.android.direct.intelbrasPad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import java.util.Arrays;

import com.mm.android.direct.intelbrasPad.db.ChannelManager;
import com.mm.android.direct.intelbrasPad.db.DBHelper;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.db.FavoriteView;
import com.mm.android.direct.intelbrasPad.db.ViewChannel;
import com.mm.android.direct.intelbrasPad.db.ViewChannelManager;
import com.mm.android.direct.intelbrasPad.db.ViewManager;
import com.mm.pc.loginManager.LoginHandleManager;
import com.mm.uc.CellWindow;
import com.mm.uc.PlayWindow;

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

/** The channel picker as live preview and playback open it from an empty window. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Id of the device seed() adds; channel() looks up channels under it and logOut() releases it
     * after each test.
     */
    private int deviceId;

    /** A device with two channels, the second also in the favourite group "Gate". */
    private void seed() {
        Device d = new Device();
        d.setDeviceName("NVR");
        d.setIp("127.0.0.1");
        d.setPort("37777");
        d.setUserName("admin");
        d.setPassWord("admin");
        d.setChannelCount(2);
        DeviceManager.instance().addDevice(d);
        // The new device's id is read from the table sequence, so it must be read right after the
        // insert and before any other device is added.
        deviceId = DBHelper.instance().getSequence("devices");
        ChannelManager.instance().insertChannelsByDid(deviceId, 2, "Cam");
        // Type 0 makes this a favourite group rather than a view, as DialogActivityTest's name
        // checks also treat it.
        ViewManager.instance().addView(new FavoriteView("Gate", 0, 4));
        int view = DBHelper.instance().getSequence("view");
        // channel(1) is the second channel, which the tree lists as Cam 02; it is the group's only
        // member.
        ViewChannelManager.instance().insertChannelsByViewid(view, Arrays.asList(new ViewChannel(channel(1), deviceId, 0, 0, view)));
    }

    @After
    public void logOut() {
        // Releases any login made while a chosen channel played, so it does not carry over into
        // the next test.
        LoginHandleManager.instance().logoutDeviceById(deviceId);
    }

    private int channel(int num) {
        // Channels are numbered from 0 within their device; the id returned is the database id the
        // picker sends back as channelId.
        return ChannelManager.instance().getChannelByDIDAndNum(deviceId, num).getId();
    }

    /** Taps the centre of the screen's first empty window (its open button); returns the picker it starts. */
    private static ShadowActivity.IntentForResult tapEmptyWindow(MainActivity main, int windowId) {
        PlayWindow window = (PlayWindow) main.findViewById(windowId);
        CellWindow cell = window.getCell(0);
        // The tap goes to the centre of the window's first cell, where that cell's open button is.
        float x = (cell.getLeft() + cell.getRight()) / 2f, y = (cell.getTop() + cell.getBottom()) / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point form a tap; idle() then lets the screen
        // handle it before the started request is read.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        MainScreen.idle();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private static String row(ListView list, int position) {
        // Each row is built fresh from the adapter with no recycled view, so its text reflects the
        // adapter's current data even for rows off screen.
        View v = list.getAdapter().getView(position, null, list);
        return ((TextView) v.findViewById(R.id.device_item_desc)).getText().toString();
    }

    private static int find(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(row(list, i))) {
                return i;
            }
        }
        // Failing on a missing row keeps a wrong label from turning into a click at some other
        // position.
        throw new AssertionError("no row " + text);
    }

    /** Clicks the row's view on the screen, as a tap does. */
    private static void click(ListView list, String text) {
        MainScreen.idle();
        int position = find(list, text);
        // Selecting the row scrolls it into view, so getChildAt finds it at the position minus the
        // first visible position.
        list.setSelection(position);
        MainScreen.idle();
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
    }

    @Test
    public void livePreviewPicksAChannelFromTheTree() {
        seed();
        // With the list guide off and the live guide on, the only guide expected later is the live
        // one that the test dismisses.
        GuindManager.instance(context).setListGideEnable(false);
        GuindManager.instance(context).setLiveGideEnable(true);
        MainActivity main = MainScreen.start();
        ShadowActivity.IntentForResult pick = tapEmptyWindow(main, R.id.preview_window);
        assertEquals(DeviceListActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals("single", pick.intent.getStringExtra("type"));
        DeviceListActivity picker = Robolectric.buildActivity(DeviceListActivity.class, pick.intent).setup().get();
        assertEquals(View.GONE, picker.findViewById(R.id.playback_time_layout).getVisibility());
        ListView tree = (ListView) picker.findViewById(R.id.list_tree);
        // The group title heads the tree, and the common device list comes before the device row.
        assertEquals(context.getString(R.string.group_title), row(tree, 0));
        assertTrue(find(tree, context.getString(R.string.common_dev_list)) < find(tree, "NVR"));
        // a favourite group opens its channels (with their device's name), a device its own; one stays open
        int rows = tree.getAdapter().getCount();
        click(tree, "Gate");
        // Opening Gate adds its one channel row; the row below Gate shows that channel's device
        // name as its second text.
        assertEquals(rows + 1, tree.getAdapter().getCount());
        View favourite = tree.getAdapter().getView(find(tree, "Gate") + 1, null, tree);
        assertEquals("NVR", ((TextView) favourite.findViewById(R.id.device_item_second_desc)).getText().toString());
        click(tree, "NVR");
        // After NVR opens, the count is two more than at the start, not three: NVR's two channels
        // are shown and Gate's one is gone. Cam 01 sits directly under NVR.
        assertEquals(rows + 2, tree.getAdapter().getCount());
        assertEquals(find(tree, "NVR") + 1, find(tree, "Cam 01"));
        click(tree, context.getString(R.string.group_title));
        // Clicking a heading rather than a channel must leave the picker open.
        assertFalse(picker.isFinishing());
        click(tree, "Cam 01");
        assertTrue(picker.isFinishing());
        // A chosen channel comes back with result code 100 and its database id; a live pick
        // carries no startTime.
        assertEquals(100, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(channel(0), result.getIntExtra("channelId", -1));
        assertFalse(result.hasExtra("startTime"));

        // back on the screen the channel plays and the live guide shows over it
        shadowOf(main).receiveResult(pick.intent, 100, result);
        MainScreen.idle();
        View guide = (View) main.findViewById(R.id.guide_center).getParent();
        assertEquals(View.VISIBLE, guide.getVisibility());
        // The guide is expected to hide after four taps and to store itself as disabled.
        for (int step = 0; step < 4; step++) {
            guide.performClick();
        }
        assertEquals(View.GONE, guide.getVisibility());
        assertFalse(GuindManager.instance(context).getLiveGuideEnable());

        // a channel already open is refused
        Intent again = new Intent(pick.intent).putIntegerArrayListExtra("openChannels",
                new java.util.ArrayList<>(Arrays.asList(channel(0))));
        DeviceListActivity second = Robolectric.buildActivity(DeviceListActivity.class, again).setup().get();
        ListView tree2 = (ListView) second.findViewById(R.id.list_tree);
        click(tree2, "NVR");
        // (the login has named the channels as the recorder does)
        click(tree2, ChannelManager.instance().getChannelByID(channel(0)).getName());
        assertFalse(second.isFinishing());
        assertEquals(context.getString(R.string.preview_chn_already_open),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)).getText().toString());
    }

    /** Opens the start or end time's picker and sets the date and time on it; returns the popup. */
    private static PopupWindow setTime(DeviceListActivity picker, int field, int year, int month, int day, int hour, int minute) {
        picker.findViewById(field).performClick();
        // The field's click shows a popup with a date and a time picker; the newest popup is the
        // one this click opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        ((DatePicker) content.findViewById(R.id.playback_date)).updateDate(year, month, day);
        TimePicker time = (TimePicker) content.findViewById(R.id.playback_time);
        time.setHour(hour);
        time.setMinute(minute);
        return popup;
    }

    @Test
    public void playbackWantsAnEndAfterTheStartAndWithinADay() {
        seed();
        // Mounted external storage with free blocks registered is set up before the playback
        // screen opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        GuindManager.instance(context).setListGideEnable(false);
        GuindManager.instance(context).setPlaybackGideEnable(true);
        MainActivity main = MainScreen.start();
        MainScreen.open(main, 2);
        ShadowActivity.IntentForResult pick = tapEmptyWindow(main, R.id.playback_window);
        assertEquals("playback_single", pick.intent.getStringExtra("type"));
        DeviceListActivity picker = Robolectric.buildActivity(DeviceListActivity.class, pick.intent).setup().get();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.playback_time_layout).getVisibility());
        TextView end = (TextView) picker.findViewById(R.id.playback_finishtime_text);

        // a new start moves the end to an hour later
        setTime(picker, R.id.playback_starttime_edittext, 2026, 0, 10, 8, 30).dismiss();
        // An 08:30 start moves the end text one hour later, and the end's hint carries seconds of
        // 59.
        assertEquals("2026-01-10 09:30", end.getText().toString());
        assertEquals("2026-01-10 09:30:59", end.getHint().toString());

        PopupWindow popup = setTime(picker, R.id.playback_finishtime_edittext, 2026, 0, 10, 8, 0);
        // An end before the start turns the end text red while the popup is open; dismissing the
        // popup brings up the restriction dialog, and the end hint stays at its earlier value.
        assertEquals(Color.RED, end.getCurrentTextColor());
        popup.dismiss();
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.pb_time_restrict),
                ((TextView) refused.findViewById(R.id.dialog_msg)).getText().toString());
        refused.findViewById(R.id.confirm_btn).performClick();
        assertEquals("2026-01-10 09:30:59", end.getHint().toString());

        // An end exactly 24 hours after the start is refused as invalid, while one minute less is
        // accepted below.
        setTime(picker, R.id.playback_finishtime_edittext, 2026, 0, 11, 8, 30).dismiss();
        refused = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.pb_time_invalid),
                ((TextView) refused.findViewById(R.id.dialog_msg)).getText().toString());
        refused.findViewById(R.id.confirm_btn).performClick();

        setTime(picker, R.id.playback_finishtime_edittext, 2026, 0, 11, 8, 29).dismiss();
        ListView tree = (ListView) picker.findViewById(R.id.list_tree);
        click(tree, "NVR");
        click(tree, "Cam 02");
        assertEquals(100, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(channel(1), result.getIntExtra("channelId", -1));
        // The start goes back with seconds 00 and the end with seconds 59, both in yyyy-MM-dd
        // HH:mm:ss form.
        assertEquals("2026-01-10 08:30:00", result.getStringExtra("startTime"));
        assertEquals("2026-01-11 08:29:59", result.getStringExtra("endTime"));

        // back on the screen the playback guide shows until tapped
        shadowOf(main).receiveResult(pick.intent, 100, result);
        MainScreen.idle();
        View guide = (View) main.findViewById(R.id.guide_center).getParent();
        assertEquals(View.VISIBLE, guide.getVisibility());
        // A single tap hides the playback guide and stores it as disabled.
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());
        assertFalse(GuindManager.instance(context).getPlaybackGuideEnable());
    }
}
