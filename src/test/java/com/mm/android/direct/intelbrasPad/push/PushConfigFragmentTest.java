/*
 * Robolectric tests of the push-subscription screens, driven through PushHost's click, clickRow,
 * waitFor, confirm and fake recorder. Each test opens a menu on MainActivity, works the right-hand
 * pane of PushFragment (a device list, then PushConfigFragment, with CommonSpinnerFragment for
 * choices), and saves. Results are checked three ways: the latest toast, the PushItem rows in
 * PushManager, and what recorder().raiseAlarm returns for an alarm type and index. PushHost is
 * reset before each test; every test sets mDid to the first device's id, and the After hook logs
 * that device out.
 */
package com.mm.android.direct.intelbrasPad.push;

import static com.mm.android.direct.intelbrasPad.push.PushHost.click;
import static com.mm.android.direct.intelbrasPad.push.PushHost.clickRow;
import static com.mm.android.direct.intelbrasPad.push.PushHost.recorder;
import static com.mm.android.direct.intelbrasPad.push.PushHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.MainActivity;
import com.mm.android.direct.intelbrasPad.MainScreen;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.c2dm.C2DMessaging;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.db.PushItem;
import com.mm.android.direct.intelbrasPad.db.PushManager;
import com.mm.pc.loginManager.LoginHandleManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushConfigFragmentTest {

    /**
     * Id of the device each test works on; logout reads it after the test.
     */
    private int mDid;

    @Before
    public void setUp() {
        PushHost.reset();
    }

    @After
    public void logout() {
        LoginHandleManager.instance().logoutDeviceById(mDid);
    }

    /** Menu 7, push config, the demo device: subscribe motion on channels 1 and 2 for video, then switch it off. */
    @Test
    public void subscribeAndUnsubscribeTheDemoDevice() {
        MainActivity a = MainScreen.start();
        mDid = DeviceManager.instance().getAllDevice().get(0).getId();
        PushFragment push = (PushFragment) MainScreen.open(a, 7);
        PushConfigFragment config = openConfig(push);

        // Switches push on and waits until the switch shows as selected.
        click(config.getView().findViewById(R.id.push_config_enable_img));
        assertTrue(waitFor(() -> config.getView().findViewById(R.id.push_config_enable_img).isSelected()));
        // Saving with no event chosen only shows the push_no_data toast.
        click(config.getView().findViewById(R.id.title_right));
        assertEquals(a.getString(R.string.push_no_data), ShadowToast.getTextOfLatestToast());

        ListView groups = (ListView) config.getView().findViewById(R.id.common_list);
        // Row 0 of the groups opens a channel spinner in the right pane.
        clickRow(groups, 0);
        CommonSpinnerFragment channels = (CommonSpinnerFragment) right(push);
        ListView list = (ListView) channels.getView().findViewById(R.id.common_list);
        clickRow(list, 1);
        clickRow(list, 2);
        // The title's left button leaves the spinner and goes back to the config screen.
        click(channels.getView().findViewById(R.id.title_left));
        click(config.getView().findViewById(R.id.push_config_pushtype_layout));
        // Push type row 2 is stored as push type 0 below.
        clickRow((ListView) right(push).getView().findViewById(R.id.common_list), 2);
        assertTrue(config.isVisible());

        click(config.getView().findViewById(R.id.title_right));
        // Saves, then waits for the success toast.
        assertTrue(waitFor(() -> a.getString(R.string.push_push_success).equals(ShadowToast.getTextOfLatestToast())));
        List<PushItem> rows = PushManager.instance().getPushItemsByDid(mDid);
        assertEquals(2, rows.size());
        assertEquals("VideoMotion", rows.get(0).getType());
        assertEquals(0, rows.get(0).getPushType());
        assertEquals(1, recorder().raiseAlarm("VideoMotion", 1));
        assertEquals(0, recorder().raiseAlarm("VideoMotion", 2));
        // After a successful save the right pane shows the push list, so the config screen must be
        // reopened through openConfig.
        assertTrue(right(push) instanceof PushListFragment);

        PushConfigFragment again = openConfig(push);
        // On reopening, the switch comes back on from the saved subscription.
        assertTrue(waitFor(() -> again.getView().findViewById(R.id.push_config_enable_img).isSelected()));
        // Switching push off asks for confirmation; once confirmed, the rows and the recorder's
        // subscription are removed.
        click(again.getView().findViewById(R.id.push_config_enable_img));
        PushHost.confirm();
        assertTrue(waitFor(() -> a.getString(R.string.push_cancel_push).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, PushManager.instance().getPushItemsByDid(mDid).size());
        assertEquals(0, recorder().raiseAlarm("VideoMotion", 0));
    }

    /** Alarm inputs go to the recorder by input number, disk events with no index; pictures as push type; reopening restores them. */
    @Test
    public void alarmInputsAndDiskEventsMapToTheSubscription() {
        MainActivity a = MainScreen.start();
        mDid = DeviceManager.instance().getAllDevice().get(0).getId();
        PushFragment push = (PushFragment) MainScreen.open(a, 7);
        PushConfigFragment config = openConfig(push);
        click(config.getView().findViewById(R.id.push_config_enable_img));
        assertTrue(waitFor(() -> config.getView().findViewById(R.id.push_config_enable_img).isSelected()));
        ListView groups = (ListView) config.getView().findViewById(R.id.common_list);
        // Group 2, row 3, an alarm input.
        choose(push, groups, 2, 3);
        // Group 3, rows 1 and 3, two disk events.
        choose(push, groups, 3, 1, 3);
        click(config.getView().findViewById(R.id.push_config_pushtype_layout));
        // Push type row 3 is stored as push type 1.
        clickRow((ListView) right(push).getView().findViewById(R.id.common_list), 3);
        click(config.getView().findViewById(R.id.title_right));
        assertTrue(waitFor(() -> a.getString(R.string.push_push_success).equals(ShadowToast.getTextOfLatestToast())));
        // The registration id is read before the checks, so the finally block can unsubscribe the
        // recorder even when an assertion fails.
        String regId = C2DMessaging.getRegistrationId(a);
        try {
            assertEquals(1, recorder().raiseAlarm("AlarmLocal", 2));
            assertEquals(0, recorder().raiseAlarm("AlarmLocal", 1));
            // Disk events are raised with index 0, as they carry no index.
            assertEquals(0, recorder().raiseAlarm("StorageLowSpace", 0));
            List<PushItem> rows = PushManager.instance().getPushItemsByDid(mDid);
            assertEquals(3, rows.size());
            assertEquals(1, rows.get(0).getPushType());

            PushConfigFragment again = openConfig(push);
            assertTrue(waitFor(() -> again.getView().findViewById(R.id.push_config_enable_img).isSelected()));
            ListView restored = (ListView) again.getView().findViewById(R.id.common_list);
            String[] disks = a.getResources().getStringArray(R.array.push_storage_type);
            // Disk rows 1 and 3 come back as array entries 0 and 2, joined by two spaces.
            assertEquals(disks[0] + "  " + disks[2], state(restored, 3));
            // Input row 3 is raised as index 2 above and comes back labelled 03.
            assertEquals(a.getResources().getStringArray(R.array.push_type)[2] + " 03", state(restored, 2));
            assertEquals(a.getResources().getStringArray(R.array.push_display_type)[1],
                    ((TextView) again.getView().findViewById(R.id.push_config_pushtype_text)).getText().toString());
        } finally {
            PushHost.unsubscribe(mDid, regId);
        }
    }

    /**
     * Opens the spinner for one group, clicks each given row, then returns with the title's left
     * button.
     */
    private static void choose(PushFragment push, ListView groups, int group, int... rows) {
        clickRow(groups, group);
        CommonSpinnerFragment spinner = (CommonSpinnerFragment) right(push);
        for (int row : rows) {
            // The spinner's list is looked up again for each click rather than kept.
            clickRow((ListView) spinner.getView().findViewById(R.id.common_list), row);
        }
        click(spinner.getView().findViewById(R.id.title_left));
    }

    /**
     * Builds the row's view from the adapter and returns its state text, trimmed.
     */
    private static String state(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.device_state)).getText().toString().trim();
    }

    /** Deleting a subscribed device in the device manager (menu 3) first takes its subscription off the recorder. */
    @Test
    public void deletingASubscribedDeviceUnsubscribesIt() {
        MainActivity a = MainScreen.start();
        mDid = DeviceManager.instance().getAllDevice().get(0).getId();
        // Subscribes VideoBlind on channel 0 with push type 0 straight through PushHost; the
        // returned registration id is needed to unsubscribe at the end.
        String regId = PushHost.subscribe(mDid, "VideoBlind", new ArrayList<Integer>(Arrays.asList(0)), 0);
        MainScreen.open(a, 3);
        ListView devices = (ListView) a.findViewById(R.id.devicemanager_listview);
        // the recorder offline: the subscription can't be stopped, so the device stays
        recorder().setOnline(false);
        try {
            // A long click at position 1 starts deleting the device, and confirm accepts the
            // dialog.
            devices.getOnItemLongClickListener().onItemLongClick(devices, null, 1, 0);
            PushHost.confirm();
            assertTrue(waitFor(() -> a.getString(R.string.dev_msg_device_with_push).equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            // The recorder is set back online even if the check above fails, so the rest of the
            // test sees it online.
            recorder().setOnline(true);
        }
        // The failed unsubscribe left the device in place.
        assertTrue(DeviceManager.instance().getDeviceByID(mDid) != null);
        // Clears recorded toasts before the second delete.
        ShadowToast.reset();
        devices.getOnItemLongClickListener().onItemLongClick(devices, null, 1, 0);
        PushHost.confirm();
        // With the recorder online, the delete goes through once the subscription is removed.
        assertTrue(waitFor(() -> DeviceManager.instance().getDeviceByID(mDid) == null));
        assertEquals(0, recorder().raiseAlarm("VideoBlind", 0));
        PushHost.unsubscribe(mDid, regId);
    }

    /**
     * The push-config button lists devices in the right pane; row 0 picks the first, and the wait
     * gives the config fragment time to replace the list.
     */
    static PushConfigFragment openConfig(PushFragment push) {
        click(push.getView().findViewById(R.id.infopush_pushconfig_btn_l));
        ListView devices = (ListView) right(push).getView().findViewById(R.id.common_list);
        clickRow(devices, 0);
        assertTrue(waitFor(() -> right(push) instanceof PushConfigFragment));
        return (PushConfigFragment) right(push);
    }

    /**
     * PushFragment's child fragment in the right_fragment container.
     */
    static Fragment right(PushFragment push) {
        return push.getChildFragmentManager().findFragmentById(R.id.right_fragment);
    }
}
