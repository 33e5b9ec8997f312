/*
 * Drives the push-event screens under Robolectric. Events stored in the "pushMessage" preferences
 * are listed, opened into video, live and photo tabs, marked read and deleted. An alarm from the
 * simulated recorder raises a notification that opens the event, passing through the password
 * dialog when protection is on. Stored subscription rows with cleared "push" preferences make the
 * app prompt once to subscribe again. Each test starts from PushHost.reset() with mounted external
 * storage that has free space. tearDown logs out the device the test used and removes the app's
 * folders if they are empty.
 */
package com.mm.android.direct.intelbrasPad.push;

import static com.mm.android.direct.intelbrasPad.push.PushConfigFragmentTest.right;
import static com.mm.android.direct.intelbrasPad.push.PushHost.app;
import static com.mm.android.direct.intelbrasPad.push.PushHost.click;
import static com.mm.android.direct.intelbrasPad.push.PushHost.clickRow;
import static com.mm.android.direct.intelbrasPad.push.PushHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.DialogActivity;
import com.mm.android.direct.intelbrasPad.MainActivity;
import com.mm.android.direct.intelbrasPad.MainScreen;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.db.ChannelManager;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.playback.PlaybackFragment;
import com.mm.android.direct.intelbrasPad.playback.PlaybackImageFragment;
import com.mm.android.direct.intelbrasPad.preview.LivePreviewFragment;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class PushMessageFragmentTest {

    /**
     * Alarm time written into every stored event; the video tab's start and end must bracket it,
     * and the photo tab's message must contain it.
     */
    private static final String TIME = "2026-12-14 10:00:00";
    /**
     * Id of the first device, set by each test so tearDown can log exactly that device out; it
     * stays 0 if a test fails before setting it.
     */
    private int mDid;

    @Before
    public void setUp() {
        // Reset comes first, so no singleton still holds an earlier test's Application or login
        // handles.
        PushHost.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers block counts for total, free and available space, so the external storage
        // checks see a mounted card that is mostly free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 900000, 900000);
    }

    @After
    public void tearDown() {
        com.mm.pc.loginManager.LoginHandleManager.instance().logoutDeviceById(mDid);
        // the app's folders, if empty
        new java.io.File("sdcard/.intelbrasPad").delete();
        // The parent is deleted after its child because File.delete fails on a directory that
        // still has entries.
        new java.io.File("sdcard").delete();
    }

    /** The event list: open an event (read) and its video, live and photo tabs; delete one, delete all. */
    @Test
    public void openAndDeleteEvents() {
        MainActivity a = MainScreen.start();
        mDid = DeviceManager.instance().getAllDevice().get(0).getId();
        // Writes two unread events: key "0" on channel 0 and key "1" on channel 1.
        store(0, 1);
        // Returns the push fragment that the main screen shows after switching to that tab.
        PushFragment push = (PushFragment) MainScreen.open(a, 7);
        ListView events = (ListView) a.findViewById(R.id.event_list);
        assertEquals(2, events.getAdapter().getCount());
        TextView badge = (TextView) push.getView().findViewById(R.id.device_item_number);
        // The badge counts the two unread events.
        assertEquals("2", badge.getText().toString());

        // Row 0 is the event stored under key "1", so the list shows the newest first; opening it
        // turns its last field from 0 to 1.
        clickRow(events, 0);
        assertTrue(prefs().getString("1", "").endsWith("::1"));
        PushEventsTabFragment tabs = (PushEventsTabFragment) right(push);
        Fragment video = tab(tabs);
        assertTrue(video instanceof PlaybackFragment);
        Bundle args = video.getArguments();
        assertEquals(ChannelManager.instance().getChannelByDIDAndNum(mDid, 1).getId(), args.getInt("channelId"));
        // Plain string comparison works here because "yyyy-MM-dd HH:mm:ss" text sorts in time
        // order.
        assertTrue(args.getString("startTime").compareTo(TIME) < 0 && args.getString("endTime").compareTo(TIME) > 0);
        assertTrue(args.getBoolean("isPushEvent"));
        assertNotNull(video.getView());

        click(tabs.getView().findViewById(R.id.tag_live));
        assertTrue(tab(tabs) instanceof LivePreviewFragment);
        // The live tab is opened with push type 2.
        assertEquals(2, tab(tabs).getArguments().getInt("pushType"));
        assertNotNull(tab(tabs).getView());
        click(tabs.getView().findViewById(R.id.tag_photo));
        assertTrue(tab(tabs) instanceof PlaybackImageFragment);
        // The photo tab is handed the stored event string itself: device, channel 1, event code
        // and time.
        assertTrue(tab(tabs).getArguments().getString("msg").startsWith("Demo::" + mDid + "::1::VideoMotion::" + TIME));
        assertNotNull(tab(tabs).getView());
        // The latest dialog is the loading indicator of the picture download; each waitFor poll
        // also runs the services the app started.
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(waitFor(() -> !loading.isShowing()));
        // the app's own folder (relative, as on the device): the alarm's pictures were downloaded
        java.io.File images = new java.io.File("sdcard/.intelbrasPad/pushImage");
        // The relative path resolves against the test's working directory, as the app's own path
        // does.
        assertTrue(images.exists());

        click(tabs.getView().findViewById(R.id.title_back));
        ListView list = (ListView) a.findViewById(R.id.event_list);
        // The long-click listener is called directly with a null view. After row 0 was opened,
        // position 1 is the event under key "0".
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        PushHost.confirm();
        assertFalse(prefs().contains("0"));
        assertEquals(1, list.getAdapter().getCount());

        // The title's right button deletes everything. The check is polled until the preferences,
        // the list and the picture folder are all gone.
        click(right(push).getView().findViewById(R.id.title_right));
        PushHost.confirm();
        assertTrue(waitFor(() -> prefs().getAll().isEmpty() && list.getAdapter().getCount() == 0 && !images.exists()));
    }

    /** The notification opens MainActivity on the event, after the password when protection is on. */
    @Test
    public void notificationOpensTheEventThroughThePasswordGate() {
        MainScreen.start();
        mDid = DeviceManager.instance().getAllDevice().get(0).getId();
        String regId = PushHost.subscribe(mDid, "VideoMotion", new ArrayList<Integer>(Arrays.asList(0)), 0);
        assertEquals(1, PushHost.recorder().raiseAlarm("VideoMotion", 0));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Polling runs the started services, which deliver the push and post the notification.
        assertTrue(waitFor(() -> shadowOf(nm).size() == 1));
        PushHost.unsubscribe(mDid, regId);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        // The intent the notification would launch is reused, so building MainActivity from it
        // stands in for the tap.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        // Password protection is switched on with "1234" before the activity starts, so the app
        // asks for the password first.
        app().getSharedPreferences("dss_password", 0).edit().putInt("isOpen", 1).putString("password", "1234").commit();

        org.robolectric.android.controller.ActivityController<MainActivity> main =
                Robolectric.buildActivity(MainActivity.class, new Intent(open)).setup();
        MainActivity a = main.get();
        MainScreen.idle();
        // Opening the event from the notification clears it.
        assertEquals(0, shadowOf(nm).size());
        // Robolectric only records started activities, so the password dialog is built by hand
        // from the recorded request.
        Intent gate = shadowOf(a).getNextStartedActivityForResult().intent;
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, gate).setup().get();
        ((EditText) dialog.findViewById(R.id.enter_password_edit)).setText("4321");
        click(dialog.findViewById(R.id.group_confirm));
        // A wrong password leaves the dialog open.
        assertFalse(dialog.isFinishing());
        ((EditText) dialog.findViewById(R.id.enter_password_edit)).setText("1234");
        click(dialog.findViewById(R.id.group_confirm));
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // The dialog's OK result is handed back to MainActivity by hand, as the system would.
        shadowOf(a).receiveResult(gate, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        MainScreen.idle();

        PushFragment push = (PushFragment) MainScreen.shown(a);
        Fragment tabs = right(push);
        assertTrue(tabs instanceof PushEventsTabFragment);
        assertTrue(tab(tabs) instanceof PlaybackFragment);
        // The only stored event, key "0", is now marked read.
        assertTrue(prefs().getString("0", "").endsWith("::1"));

        // the app already running: the notification's intent comes as a new intent
        MainScreen.open(a, 1);
        // With the activity alive on another tab, the same intent arrives through newIntent and
        // must bring back the event tabs.
        main.newIntent(new Intent(open));
        MainScreen.idle();
        assertTrue(right((PushFragment) MainScreen.shown(a)) instanceof PushEventsTabFragment);
    }

    /** After an upgrade with subscriptions stored, live preview asks once and opens the push list with the prompt. */
    @Test
    public void livePreviewAsksOnceToSubscribeAgain() {
        MainScreen.start();
        mDid = DeviceManager.instance().getAllDevice().get(0).getId();
        app().getSharedPreferences("push", 0).edit().clear().commit();
        // Reset runs again after the first start, so the next activity builds fresh app
        // singletons.
        PushHost.reset();
        // A stored subscription row for channel 0 stands for an upgrade that kept subscriptions
        // while the "push" preferences are empty.
        com.mm.android.direct.intelbrasPad.db.PushManager.instance().insertPushItem(new com.mm.android.direct.intelbrasPad.db.PushItem(
                ChannelManager.instance().getChannelByDIDAndNum(mDid, 0).getId(), mDid, "uid", "VideoMotion", 0,
                System.currentTimeMillis() + 500654080L));

        // A second MainActivity starts over that state, and its startup checks for the prompt.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainScreen.idle();
        // The main looper's clock is advanced 600 ms so posted work runs before the dialog is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertEquals(a.getString(R.string.push_update_prompt),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)).getText().toString());
        PushHost.confirm();
        PushFragment push = (PushFragment) MainScreen.shown(a);
        PushListFragment list = (PushListFragment) right(push);
        ListView devices = (ListView) list.getView().findViewById(R.id.common_list);
        TextView state = (TextView) devices.getAdapter().getView(0, null, devices).findViewById(R.id.device_state);
        assertEquals(a.getString(R.string.push_refresh_prompt), state.getText().toString());
        // The device is listed for re-subscribing until the user subscribes it again.
        assertEquals(Arrays.asList(mDid), PushHelper.instance().getRePushDeviceID(a));
        // subscribing again takes the device off the list
        clickRow(devices, 0);
        assertTrue(waitFor(() -> right(push) instanceof PushConfigFragment));
        PushConfigFragment config = (PushConfigFragment) right(push);
        // The enable image is selected once the config screen has loaded the subscription.
        assertTrue(waitFor(() -> config.getView().findViewById(R.id.push_config_enable_img).isSelected()));
        click(config.getView().findViewById(R.id.title_right));
        // Saving returns to the list and empties the re-subscribe list.
        assertTrue(waitFor(() -> right(push) instanceof PushListFragment && PushHelper.instance().getRePushDeviceID(a).isEmpty()));
        PushHost.unsubscribe(mDid, com.mm.android.direct.intelbrasPad.c2dm.C2DMessaging.getRegistrationId(a));
        ListView after = (ListView) right(push).getView().findViewById(R.id.common_list);
        // With nothing left to re-subscribe, the row's state text is hidden.
        assertEquals(android.view.View.GONE, after.getAdapter().getView(0, null, after).findViewById(R.id.device_state).getVisibility());

        // Clearing the latest dialog lets the next check see whether a new prompt appears.
        ShadowDialog.reset();
        MainScreen.open(a, 1);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        // After the same tab switch and wait, no dialog shows, so the prompt was asked only once.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    private void store(int... chns) {
        // "first" and "last" bound the event keys; "last" is one past the highest key. For
        // example, store(0, 1) writes first 0, last 2, and keys "0" and "1".
        SharedPreferences.Editor editor = prefs().edit().putInt("first", 0).putInt("last", chns.length);
        for (int i = 0; i < chns.length; i++) {
            // The trailing 0 is the read flag that opening an event sets to 1.
            editor.putString(String.valueOf(i), "Demo::" + mDid + "::" + chns[i] + "::VideoMotion::" + TIME + "::1::0::" + i + "::0");
        }
        editor.commit();
    }

    /**
     * Returns the child fragment in the tabs' content container; it changes with each tab click,
     * so callers look it up again each time.
     */
    private static Fragment tab(Fragment tabs) {
        return tabs.getChildFragmentManager().findFragmentById(R.id.fragment_content);
    }

    private static SharedPreferences prefs() {
        return app().getSharedPreferences("pushMessage", Context.MODE_PRIVATE);
    }
}
