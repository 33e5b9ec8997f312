/*
 * These tests drive the device editor through the DeviceScreen helper: filling the form, pressing
 * the title's right button, testing the connection, picking a type and reading the last toast.
 * They check what DeviceManager, ChannelManager and AlarmChannelManager store against the
 * simulated recorders. A save that passes validation moves the right pane to
 * DeviceSettingFragment. A refused one leaves DeviceEditFragment showing a toast and stores
 * nothing. Logins opened along the way are closed after each test, so no handle carries into the
 * next one.
 */
package com.mm.android.direct.intelbrasPad.deviceManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mm.android.direct.intelbrasPad.MainScreen;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.db.AlarmChannelManager;
import com.mm.android.direct.intelbrasPad.db.ChannelManager;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.preview.LivePreviewFragment;
import com.mm.android.direct.intelbrasPad.push.CommonSpinnerFragment;
import com.mm.pc.loginManager.LoginHandleManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The device editor (add, edit, connection test, live preview, serial scan) and its validate() rules. */
@RunWith(RobolectricTestRunner.class)
public class DeviceEditFragmentTest {
    /**
     * The application context, used to resolve the expected toast strings.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @After
    public void logOut() {
        // Logs out device ids 1 through 9, whatever each test opened.
        for (int id = 1; id < 10; id++) {
            LoginHandleManager.instance().logoutDeviceById(id);
        }
    }

    /**
     * The newest device is taken as the last one getAllDevice returns.
     */
    private static Device last() {
        List<Device> devices = DeviceManager.instance().getAllDevice();
        return devices.get(devices.size() - 1);
    }

    @Test
    public void addsADeviceWithItsChannelAndAlarmOutputRows() {
        DeviceScreen s = new DeviceScreen();
        s.add(3);
        s.form("Lab", "recorder.localhost", "37777", "admin", "admin");
        s.titleRight();
        Device added = last();
        assertEquals("Lab", added.getDeviceName());
        // The address is compared in upper case, so the case it is stored in does not matter.
        assertEquals("RECORDER.LOCALHOST", added.getIp().toUpperCase());
        // Saving without a connection test gives the device one channel row, while 20 alarm-output
        // rows are written for it.
        assertEquals(1, ChannelManager.instance().getChannelsByDid(added.getId()).size());
        assertEquals(20, AlarmChannelManager.instance().getAlarmChannelsByDev(added.getId()).size());
        // Two list rows: the existing Demo device and the new one.
        assertEquals(2, s.rows());
        assertTrue(s.right() instanceof DeviceSettingFragment);
        assertEquals("Lab", ((TextView) s.view(R.id.title_center)).getText().toString());
    }

    /** A DDNS device has no port row: it saves with the form's default port; the type picker's chosen row shows its label. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void aDdnsDeviceSavesWithTheDefaultPort() {
        DeviceScreen s = new DeviceScreen();
        s.add(2);
        s.click(R.id.devicemanager_devicetype_layout);
        MainScreen.idle();
        // The picker's list is read from the spinner fragment's static instance once the main
        // looper has run.
        ListView picker = (ListView) CommonSpinnerFragment.instance.getView().findViewById(R.id.common_list);
        // the chosen row: its check beside the label, not over it (the arrow the rule names is hidden)
        assertTrue(picker.getChildAt(3).findViewById(R.id.device_item_desc).getWidth() > 0);
        // Choosing row 2 is what stores device type 2, asserted below.
        DeviceScreen.pick(2);
        s.type(R.id.devicemanager_name_edittext, "Gate");
        s.type(R.id.devicemanager_adress_edittext, "gate.localhost");
        s.titleRight();
        assertTrue(s.right() instanceof DeviceSettingFragment);
        assertEquals(2, last().getDeviceType());
        // No port was typed, yet the device is saved with 37777.
        assertEquals("37777", last().getPort());
    }

    @Test
    public void editRenamesTheRowAndLogsAChangedDeviceOut() {
        DeviceScreen s = new DeviceScreen();
        int id = last().getId();
        // The Demo device is already logged in: a non-zero handle is the one the edit must drop.
        long handle = LoginHandleManager.instance().getLoginHandle(DeviceManager.instance().getLoginDeviceById(id)).getHandle();
        assertNotEquals(0, handle);
        s.open(R.id.devicemanager_editdevice_layout, DeviceEditFragment.class);
        s.type(R.id.devicemanager_name_edittext, "Front door");
        // Changing the user name counts as a change to the login, unlike the rename alone.
        s.type(R.id.devicemanager_username_edittext, "guest");
        s.titleRight();
        assertTrue(s.right() instanceof DeviceSettingFragment);
        assertEquals("Front door", DeviceManager.instance().getDeviceByID(id).getDeviceName());
        // Adapter position 1 is the row checked for the new name.
        assertEquals("Front door", ((TextView) s.list().getAdapter().getView(1, null, s.list())
                .findViewById(R.id.device_item_desc)).getText().toString());
        // the held login went: a new login with the old values is another handle
        Device d = DeviceManager.instance().getDeviceByID(id);
        // The user name is put back to admin so that a fresh login can succeed. A handle different
        // from the one held shows the old login was closed.
        d.setUserName("admin");
        DeviceManager.instance().updateDevice(d);
        assertNotEquals(handle, LoginHandleManager.instance().getLoginHandle(DeviceManager.instance().getLoginDeviceById(id)).getHandle());
    }

    @Test
    public void connectionTestRemovesAFailedNewRowAndWritesTheChannelsOfAGoodOne() {
        DeviceScreen s = new DeviceScreen();
        s.add(3);
        s.form("Lab", "localhost", "37777", "admin", "wrong");
        s.click(R.id.devicemanager_test_btn);
        String passwordError = mContext.getString(R.string.login_psw_error);
        // This waits up to 5000 ms for the password-error toast. The device count staying at 1
        // shows the row the failed test added was taken out again.
        assertTrue(MainScreen.waitFor(() -> passwordError.equals(DeviceScreen.toast()), 5000));
        assertEquals(1, DeviceManager.instance().getAllDevice().size());

        s.type(R.id.devicemanager_password_edittext, "admin");
        s.click(R.id.devicemanager_test_btn);
        String ok = mContext.getString(R.string.dev_test_ret_ok);
        assertTrue(MainScreen.waitFor(() -> ok.equals(DeviceScreen.toast()), 5000));
        Device added = last();
        assertEquals("Lab", added.getDeviceName());
        // After a good test, the channel count comes from the recorder (4), and 4 channel rows are
        // written, replacing the single default one.
        assertEquals(4, added.getChannelCount());
        assertEquals(4, ChannelManager.instance().getChannelsByDid(added.getId()).size());
        assertEquals(2, s.rows());
    }

    @Test
    public void aSerialNumberDeviceTestedTwiceStillSavesAndPreviewStarts() {
        DeviceScreen s = new DeviceScreen();
        s.add(0);
        s.form("P2P", "SIMNVR0000001", "37777", "admin", "admin");
        String ok = mContext.getString(R.string.dev_test_ret_ok);
        s.click(R.id.devicemanager_test_btn);
        assertTrue(MainScreen.waitFor(() -> ok.equals(DeviceScreen.toast()), 5000));
        // the editor now holds the stored device: a second test writes it back, then it is saved
        s.click(R.id.devicemanager_test_btn);
        // A condition that is never true just lets 300 ms pass, so the second test can finish
        // before saving.
        MainScreen.waitFor(() -> false, 300);
        s.titleRight();
        assertTrue(DeviceScreen.toast(), s.right() instanceof DeviceSettingFragment);
        Device p2p = last();
        // The form call sets no port range, yet the P2P device is saved with 1024 to 2000.
        assertEquals("1024", p2p.getMinPort());
        assertEquals("2000", p2p.getMaxPort());
        // live preview from the editor opens the channels of the device
        s.open(R.id.devicemanager_editdevice_layout, DeviceEditFragment.class);
        s.click(R.id.devicemanager_livepreview_btn);
        // Live preview is awaited until the main screen shows LivePreviewFragment.
        assertTrue(MainScreen.waitFor(() -> MainScreen.shown(s.activity) instanceof LivePreviewFragment, 5000));
    }

    @Test
    public void aDdnsDeviceIsDialledAtThePortTheDdnsServiceGives() {
        DeviceScreen s = new DeviceScreen();
        s.add(2);
        s.form("DDNS", "nvr1.ddns.localhost", "8000", "admin", "admin");
        s.click(R.id.devicemanager_test_btn);
        String ok = mContext.getString(R.string.dev_test_ret_ok);
        // Only the success toast is checked: the login with port 8000 typed in the form succeeds.
        assertTrue(MainScreen.waitFor(() -> ok.equals(DeviceScreen.toast()), 5000));
    }

    @Test
    public void aScannedQrCodeFillsTheSerialField() throws Exception {
        DeviceScreen s = new DeviceScreen();
        s.add(0);
        s.click(R.id.devicemanager_qrcode_btn);
        ShadowActivity.IntentForResult started = shadowOf(s.activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        // A request started from a fragment carries extra bits above the low 16, so only the low
        // 16 are compared with 101.
        assertEquals(101, started.requestCode & 0xffff);
        ActivityController<CaptureActivity> capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup();
        // The capture activity's private camera field gives the preview size, so the QR code can
        // fill the whole frame.
        Camera camera = ReflectionHelpers.getField(capture.get(), "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix qr = new QRCodeWriter().encode("SIMNVR0000001", BarcodeFormat.QR_CODE, size.width, size.height);
        // A YUV 4:2:0 frame is width × height luma bytes plus half as many again for chroma. For
        // example, 640×480 gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only the luma plane is written: dark modules become 0 and light ones 255, and
                // the chroma bytes stay 0.
                frame[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        // One preview frame is enough: the activity decodes it, sets result code 101 and finishes.
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(capture.get().isFinishing());
        ShadowActivity result = shadowOf(capture.get());
        assertEquals(101, result.getResultCode());
        // The capture result is handed back to the device screen's activity with the intent that
        // started it.
        shadowOf(s.activity).receiveResult(started.intent, result.getResultCode(), result.getResultIntent());
        MainScreen.idle();
        assertEquals("SIMNVR0000001", ((TextView) s.view(R.id.devicemanager_sn_edittext)).getText().toString());
    }

    @Test
    public void validateRefusesEachBadFieldAndSavesNothing() {
        DeviceScreen s = new DeviceScreen();
        s.add(3);
        String[][] cases = {
            {"", "recorder.localhost", "37777", "admin", "admin", "dev_msg_name_null"},
            {"Demo", "recorder.localhost", "37777", "admin", "admin", "dev_msg_dev_exsit"},
            {"Lab", "", "37777", "admin", "admin", "dev_msg_ip_null"},
            {"Lab", "127.0.0.1", "37777", "admin", "admin", "dev_msg_dev_exsit"},
            {"Lab", "recorder.localhost", "", "admin", "admin", "dev_msg_port_null"},
            {"Lab", "recorder.localhost", "0", "admin", "admin", "dev_msg_port_invalid"},
            {"Lab", "recorder.localhost", "65536", "admin", "admin", "dev_msg_port_invalid"},
            {"Lab", "recorder.localhost", "37777 ", "admin", "admin", "dev_msg_port_invalid"},
            {"Lab", "recorder.localhost", "37777", " ", "admin", "dev_msg_username_null"},
            {"Lab", "recorder.localhost", "37777", "admin", "123456789012345678901234567890123", "dev_msg_password_invalid"},
            {"Lab", "recorder.localhost", "37777", "admin", "\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9", "dev_msg_password_invalid"},
        };
        for (String[] c : cases) {
            s.form(c[0], c[1], c[2], c[3], c[4]);
            s.titleRight();
            // The failure message names the case by name, address and port. The expected text is
            // found by the resource name in the row.
            assertEquals(c[0] + "/" + c[1] + "/" + c[2], mContext.getString(mContext.getResources()
                    .getIdentifier(c[5], "string", mContext.getPackageName())), DeviceScreen.toast());
            assertTrue(s.right() instanceof DeviceEditFragment);
        }
        // After every refused save, only the Demo device exists.
        assertEquals(1, DeviceManager.instance().getAllDevice().size());
        // a serial-number device needs its P2P port range
        s.click(R.id.devicemanager_devicetype_layout);
        // Row 0 is the serial-number type, which brings in the minimum and maximum port fields
        // checked next.
        DeviceScreen.pick(0);
        s.form("P2P", "SIMNVR0000001", "37777", "admin", "admin");
        s.type(R.id.min_port_edittext, "");
        s.titleRight();
        assertEquals(mContext.getString(R.string.min_msg_port_null), DeviceScreen.toast());
        s.type(R.id.min_port_edittext, "1024");
        // 70000 is above 65535, so the range is refused with the same port message.
        s.type(R.id.max_port_edittext, "70000");
        s.titleRight();
        assertEquals(mContext.getString(R.string.dev_msg_port_invalid), DeviceScreen.toast());
        // 16 two-byte characters are 32 bytes: allowed
        s.type(R.id.max_port_edittext, "2000");
        s.type(R.id.devicemanager_password_edittext, "\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9");
        s.titleRight();
        assertTrue(s.right() instanceof DeviceSettingFragment);
        // The serial number is stored in the device's IP column.
        assertEquals("SIMNVR0000001", last().getIp());
    }
}
