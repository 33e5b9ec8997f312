/*
 * Checks the disk pages reached from the device settings pane. A DeviceScreen opens the device
 * manager and taps the disk row until DeviceDiskInfoListFragment fills the right pane. The test
 * then reads one disk row's title, clicks that row, and compares the detail pane's name, state,
 * free size and total size with the simulated recorder's disks. After each test, the first stored
 * device is logged out.
 */
package com.mm.android.direct.intelbrasPad.diskInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.MainScreen;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.deviceManager.DeviceScreen;
import com.mm.pc.loginManager.LoginHandleManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The recorder's disks from the device settings pane, and one disk's state and sizes. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDiskInfoListFragmentTest {

    @After
    public void logOut() {
        // Runs after every test and logs out the first stored device, so no login of it carries
        // into the next test.
        LoginHandleManager.instance().logoutDeviceById(DeviceManager.instance().getAllDevice().get(0).getId());
    }

    @Test
    public void listsTheDisksAndShowsOnesStateAndSizes() {
        DeviceScreen s = new DeviceScreen();
        s.open(R.id.devicemanager_hdd_layout, DeviceDiskInfoListFragment.class);
        ListView list = (ListView) s.view(R.id.common_list);
        // Subtracting the header rows leaves only the disk rows, so exactly two disks must be
        // listed.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
        // Adapter position 2 counts the list's header rows too, and the same position is clicked
        // next, so the title read here and the detail pane describe one disk.
        String title = ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.device_item_desc)).getText().toString();
        list.performItemClick(null, 2, 0);
        MainScreen.idle();
        assertTrue(s.right() instanceof DeviceDiskInfoFragment);
        assertEquals(title, ((TextView) s.view(R.id.devicemanager_device_disk_name_text)).getText().toString());
        // the simulated disks: 1907729 MB, the second with a third of it free, status 1
        assertEquals(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.hdd_report_disk_status)[1],
                ((TextView) s.view(R.id.devicemanager_device_disk_state_text)).getText().toString());
        assertEquals("621.00 G", ((TextView) s.view(R.id.devicemanager_device_disk_free_capacity_text)).getText().toString());
        // Sizes are given in megabytes and shown with two decimals. For example, 1907729 / 1024 =
        // 1863.0166, which shows as "1863.02 G".
        assertEquals("1863.02 G", ((TextView) s.view(R.id.devicemanager_device_disk_total_capacity_text)).getText().toString());
    }
}
