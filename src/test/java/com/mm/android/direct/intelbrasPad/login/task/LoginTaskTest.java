package com.mm.android.direct.intelbrasPad.login.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.utility.ErrorHelper;
import com.mm.pc.loginManager.LoginHandleManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Device logins as the screens start them: LoginTask over the login manager, P2P and the device SDK. */
@RunWith(RobolectricTestRunner.class)
public class LoginTaskTest {
    /** The login manager outlives a test's database, whose device ids start again: log out what was added. */
    private final List<Integer> mAdded = new ArrayList<Integer>();

    @After
    public void logOut() {
        // Ids come from this test's database and are logged out one by one, because the login
        // manager keeps its logins across tests.
        for (int id : mAdded) {
            LoginHandleManager.instance().logoutDeviceById(id);
        }
    }

    @Test
    public void translatedAddressesLogIn() throws Exception {
        // a serial number over the P2P tunnel
        int id = addDevice("SIMNVR0000001", "admin", 4);
        assertEquals(0, login(id));
        // A successful login leaves a non-zero handle with the login manager.
        assertNotEquals(0, LoginHandleManager.instance()
                .getLoginHandle(DeviceManager.instance().getLoginDeviceById(id)).getHandle());
        // a DDNS domain name through the cloud service
        assertEquals(0, login(addDevice("nvr1.ddns.localhost", "admin", 2)));
    }

    @Test
    public void failedLoginsReportTheirError() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The address is reached, but the password "wrong" is refused, giving the password error.
        int wrongPassword = login(addDevice("127.0.0.1", "wrong", 3));
        assertEquals(context.getString(R.string.login_psw_error), ErrorHelper.getError(wrongPassword, context));
        // a serial number that no recorder has is offline: the translation fails before any login
        int offline = login(addDevice("NOSUCHSERIAL", "admin", 4));
        assertEquals(context.getString(R.string.common_connect_failed), ErrorHelper.getError(offline, context));
    }

    private int addDevice(String address, String password, int type) {
        Device device = new Device();
        device.setDeviceName(address);
        device.setIp(address);
        device.setPort("37777");
        device.setUserName("admin");
        device.setPassWord(password);
        device.setChannelCount(4);
        // A random UID makes the lookup below find this device only.
        device.setUid(UUID.randomUUID().toString());
        device.setDeviceType(type);
        DeviceManager.instance().addDevice(device);
        // The database assigns the id, so it is read back by UID.
        int id = DeviceManager.instance().getDeviceByUID(device.getUid()).getId();
        mAdded.add(id);
        return id;
    }

    private static int login(int deviceId) throws InterruptedException {
        final Integer[] result = new Integer[1];
        // The callback only records the code. The loop below waits for it.
        new LoginTask(deviceId, true, (code, handle, requestId) -> result[0] = code).execute();
        // Polls for up to 300 × 50 ms = 15 s, idling the main looper so a callback posted there
        // can run.
        for (int i = 0; i < 300 && result[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the callback never came, unboxing the null fails the test.
        return result[0];
    }
}
