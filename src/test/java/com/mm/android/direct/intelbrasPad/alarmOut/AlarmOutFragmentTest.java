/*
 * Tests the alarm-output pane of the device settings against the recorder that the first stored
 * device logs in to. The pane is opened through DeviceScreen. The first output's switch row is
 * clicked, and the test polls until both the recorder's state, read with
 * INetSDK.QueryIOControlState, and the row's selection agree. Renames go through a DialogActivity
 * that the test builds from the recorded intent, and its result is handed back only when the
 * dialog finished. The @After method logs the device out, because the login manager's singleton
 * keeps handles across tests.
 */
package com.mm.android.direct.intelbrasPad.alarmOut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.INetSDK;
import com.mm.android.direct.intelbrasPad.DialogActivity;
import com.mm.android.direct.intelbrasPad.MainScreen;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.deviceManager.DeviceScreen;
import com.mm.pc.loginManager.LoginHandleManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** The recorder's alarm outputs from the device settings pane: switch and rename. */
@RunWith(RobolectricTestRunner.class)
public class AlarmOutFragmentTest {
    /**
     * Set by the test before any login, and read by both logOut and state.
     */
    private int mDeviceId;

    @After
    public void logOut() {
        // Drops the handle this test's login left, so later tests start without it.
        LoginHandleManager.instance().logoutDeviceById(mDeviceId);
    }

    /** The output's state on the recorder. */
    private int state(int output) {
        long handle = LoginHandleManager.instance().getLoginHandle(DeviceManager.instance().getLoginDeviceById(mDeviceId)).getHandle();
        // One slot per output: two, matching the two rows the pane lists.
        ALARM_CONTROL[] states = {new ALARM_CONTROL(), new ALARM_CONTROL()};
        assertTrue(INetSDK.QueryIOControlState(handle, 2, states, new Integer(0), 1000));
        return states[output].state;
    }

    private static boolean switchOn(ListView list) {
        // List position 1 is output 0, because position 0 is taken by the header.
        return list.getAdapter().getView(1, null, list).findViewById(R.id.device_check).isSelected();
    }

    private static String row(ListView list, int n) {
        return ((TextView) list.getAdapter().getView(n + 1, null, list).findViewById(R.id.device_item_desc)).getText().toString();
    }

    private DialogActivity rename(DeviceScreen s, ListView list, int n, String name) {
        // The long-click on position n + 1 (output n) should start DialogActivity for result with
        // type 5.
        list.getOnItemLongClickListener().onItemLongClick(list, null, n + 1, 0);
        ShadowActivity.IntentForResult started = shadowOf(s.activity).getNextStartedActivityForResult();
        assertEquals(5, started.intent.getIntExtra("type", 0));
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, started.intent).setup().get();
        ((TextView) dialog.findViewById(R.id.groupname_edit)).setText(name);
        dialog.findViewById(R.id.group_confirm).performClick();
        // the dialog closes 200 ms after a good name
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        MainScreen.waitFor(dialog::isFinishing, 1000);
        // A refused name leaves the dialog open, so no result is returned to the pane.
        if (dialog.isFinishing()) {
            shadowOf(s.activity).receiveResult(started.intent, shadowOf(dialog).getResultCode(), null);
            MainScreen.idle();
        }
        return dialog;
    }

    @Test
    public void switchesAnOutputOnTheRecorderAndRenamesIt() {
        DeviceScreen s = new DeviceScreen();
        // The pane works on the first stored device, and mDeviceId is set before anything logs in.
        mDeviceId = DeviceManager.instance().getAllDevice().get(0).getId();
        s.open(R.id.devicemanager_alarmcontrol_layout, AlarmOutFragment.class);
        ListView list = (ListView) s.view(R.id.common_list);
        // The adapter count includes header views, so they are subtracted to count outputs.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());

        list.getAdapter().getView(1, null, list).findViewById(R.id.device_check).performClick();
        // The switch reaches the recorder off the main thread, so this polls until both the
        // recorder's state and the row's selection show it.
        assertTrue(MainScreen.waitFor(() -> state(0) == 1 && switchOn(list), 5000));
        list.getAdapter().getView(1, null, list).findViewById(R.id.device_check).performClick();
        // A second click on the same row switches output 0 back off.
        assertTrue(MainScreen.waitFor(() -> state(0) == 0 && !switchOn(list), 5000));

        // The latest toast is used as the failure message, so a refused rename shows why.
        assertTrue(DeviceScreen.toast(), rename(s, list, 0, "Siren").isFinishing());
        assertEquals("Siren", row(list, 0));
        // a name another output has is refused
        String second = row(list, 1);
        // The duplicate name keeps the dialog open with common_name_exist, and the second row
        // keeps its old name.
        assertFalse(rename(s, list, 1, "Siren").isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.common_name_exist), DeviceScreen.toast());
        assertEquals(second, row(list, 1));
    }
}
