/*
 * Checks the state MyApplication leaves behind after Robolectric creates it from the manifest.
 * This covers the OEM configuration values, a database at version 103 holding one demo device with
 * four channels, and one favourite view. The test then logs the demo device in through
 * LoginHandleManager. It expects a non-zero handle, channel names replaced by the recorder's own,
 * and a stored pushId.
 */
package com.mm.android.direct.intelbrasPad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.mm.android.direct.intelbrasPad.config.OEMConfig;
import com.mm.android.direct.intelbrasPad.db.ChannelManager;
import com.mm.android.direct.intelbrasPad.db.DBHelper;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.db.ViewManager;
import com.mm.pc.loginManager.LoginHandle;
import com.mm.pc.loginManager.LoginHandleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The process start: MyApplication as Robolectric creates it from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startLeavesMigratedDatabaseWithDemoDeviceThatLogsIn() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);

        OEMConfig oem = OEMConfig.instance();
        assertEquals("push-sender", oem.getSender_ID());
        assertEquals("127.0.0.1", oem.getP2PChina());
        assertEquals(8800, oem.getP2PSVRPort());
        assertEquals("true", oem.getIsNeedQuick());
        assertEquals("false", oem.getIsOSVersion());
        // One demo device is configured, matching the single device found in the database below.
        assertEquals(1, oem.getDemoDevices().size());

        assertEquals(103, DBHelper.instance().getDatabase().getVersion());
        List<Device> devices = DeviceManager.instance().getAllDevice();
        assertEquals(1, devices.size());
        // The device is read again by id, so the fields below come from the stored record.
        Device demo = DeviceManager.instance().getDeviceByID(devices.get(0).getId());
        assertEquals("127.0.0.1", demo.getIp());
        assertEquals("37777", demo.getPort());
        assertEquals("admin", demo.getUserName());
        assertEquals("1024", demo.getMinPort());
        assertNotNull(demo.getUid());
        // Before any login, the channels carry the "Channel 01" style names.
        assertEquals(Arrays.asList("Channel 01", "Channel 02", "Channel 03", "Channel 04"),
                ChannelManager.instance().getNormalChannelNamesByDid(demo.getId()));
        // the default favourite group from the OEM settings
        assertEquals(1, ViewManager.instance().getViewsByType(0).size());

        // a real login runs LoginHandleStateChangeProcessor, which takes the recorder's names (the
        // login manager outlives a test's database: drop a handle another test left for this id)
        LoginHandleManager.instance().logoutDeviceById(demo.getId());
        LoginHandle handle = LoginHandleManager.instance().getLoginHandle(
                DeviceManager.instance().getLoginDeviceById(demo.getId()));
        // A non-zero handle shows the demo device's login went through.
        assertNotEquals(0, handle.getHandle());
        // After login the names take the recorder's "Channel 1" style.
        assertEquals(Arrays.asList("Channel 1", "Channel 2", "Channel 3", "Channel 4"),
                ChannelManager.instance().getNormalChannelNamesByDid(demo.getId()));
        // Setting up the demo device also stored a non-empty pushId under demoDevice.
        assertFalse(RuntimeEnvironment.getApplication()
                .getSharedPreferences("demoDevice", 0).getString("pushId", "").isEmpty());
    }
}
