/*
 * These tests cover the device manager's list pane: showing a device's settings or the empty pane,
 * deleting a device together with its push subscription and stored data, and importing devices
 * from a cloud account, all against SimulatedRecorders. The cloud password is kept under
 * "ddnsPassword" in the "dss_config" preferences. After each test, logins 1 to 9 are closed, the
 * push server hook is cleared and the "empty" account's password is put back to "empty123".
 */
package com.mm.android.direct.intelbrasPad.deviceManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.company.NetSDK.SimulatedRecorders;
import com.mm.android.direct.intelbrasPad.MainScreen;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.db.ChannelManager;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.db.FavoriteView;
import com.mm.android.direct.intelbrasPad.db.PushItem;
import com.mm.android.direct.intelbrasPad.db.PushManager;
import com.mm.android.direct.intelbrasPad.db.ViewChannel;
import com.mm.android.direct.intelbrasPad.db.ViewChannelManager;
import com.mm.android.direct.intelbrasPad.db.ViewManager;
import com.mm.android.direct.intelbrasPad.push.PushHelper;
import com.mm.pc.loginManager.LoginHandleManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The device manager's list: the settings pane, delete, and the cloud account import. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerFragmentTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * The first simulated recorder, used after the delete to check it no longer pushes.
     */
    private final SimulatedRecorders.Recorder mRecorder = SimulatedRecorders.getRecorders().get(0);

    @After
    public void putBack() {
        for (int id = 1; id < 10; id++) {
            LoginHandleManager.instance().logoutDeviceById(id);
        }
        SimulatedRecorders.setPushServer(null);
        // cloudLoginErrorsAndARefreshThatNoLongerLogsIn changes this password to "changed", and it
        // is restored here.
        SimulatedRecorders.getEmptyCloudAccounts().put("empty", "empty123");
    }

    @Test
    public void listsTheDemoDeviceAndShowsItsSettingsOrTheEmptyPane() {
        DeviceScreen s = new DeviceScreen();
        assertEquals(1, s.rows());
        s.clickDevice(0);
        assertTrue(s.right() instanceof DeviceSettingFragment);
        assertEquals("Demo", ((TextView) s.view(R.id.title_center)).getText().toString());
        // The device is deleted through the manager. Screen 1 is then reopened, so a new
        // DeviceScreen reads an empty list and the empty pane.
        DeviceManager.instance().delDeviceById(DeviceManager.instance().getAllDevice().get(0).getId());
        MainScreen.open(s.activity, 1);
        DeviceScreen empty = new DeviceScreen();
        assertEquals(0, empty.rows());
        assertTrue(empty.right() instanceof DeviceEmptyFragment);
    }

    @Test
    public void deleteUnsubscribesPushThenRemovesTheDeviceAndWhatBelongsToIt() {
        DeviceScreen s = new DeviceScreen();
        Device demo = DeviceManager.instance().getAllDevice().get(0);
        int id = demo.getId();
        // subscribed to push on the recorder, in a favourite view, with a stored push message
        mContext.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE).edit()
                .putString("dm_registration", "REG-1").commit();
        long handle = LoginHandleManager.instance().getLoginHandle(DeviceManager.instance().getLoginDeviceById(id)).getHandle();
        HashMap<String, ArrayList<Integer>> codes = new HashMap<String, ArrayList<Integer>>();
        codes.put("VideoMotion", new ArrayList<Integer>(Arrays.asList(0)));
        // The recorder is subscribed to push VideoMotion on channel 0 with the Demo device's login
        // handle.
        assertTrue(PushHelper.instance().startPushAlarm(handle, "REG-1", 3600, codes, demo.getUid(), "Demo"));
        int channelId = ChannelManager.instance().getChannelsByDid(id).get(0).getId();
        PushManager.instance().insertPushItem(new PushItem(channelId, id, demo.getUid(), "VideoMotion", 0, 3600));
        ViewManager.instance().addView(new FavoriteView("Door", 1, 4));
        List<FavoriteView> views = ViewManager.instance().getAllViews();
        int viewId = views.get(views.size() - 1).getId();
        ViewChannelManager.instance().insertChannelByViewid(viewId, new ViewChannel(channelId, id, 0, 0, viewId));
        SharedPreferences messages = mContext.getSharedPreferences("pushMessage", Context.MODE_PRIVATE);
        // The stored message's second field is the device's id.
        messages.edit().putString("m1", "Demo::" + id + "::0::VideoMotion::2026-01-01 00:00:00::1::0::1::0::0::0").commit();
        // The push server hook accepts every message it is given.
        SimulatedRecorders.setPushServer((registerId, message) -> true);

        s.tap(s.view(R.id.title_right));
        // Pressing the title's right button asks for confirmation. The delete only runs once the
        // dialog's confirm button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        // The last toast serves as the failure message while the empty pane is awaited.
        assertTrue(DeviceScreen.toast(), MainScreen.waitFor(() -> s.right() instanceof DeviceEmptyFragment, 5000));
        assertNull(DeviceManager.instance().getDeviceByID(id));
        assertEquals(0, ChannelManager.instance().getChannelsByDid(id).size());
        assertNull(ViewManager.instance().getViewById(viewId));
        assertFalse(messages.contains("m1"));
        assertEquals(0, s.rows());
        // the recorder no longer pushes to this tablet
        assertEquals(0, mRecorder.raiseAlarm("VideoMotion", 0));
    }

    @Test
    public void cloudImportAddsTheAccountsRecordersAndRefreshRepeatsIt() {
        DeviceScreen s = new DeviceScreen();
        s.tap(s.manager.getView().findViewById(R.id.devicemanager_inportdevice_btn));
        assertTrue(s.right() instanceof DeviceImportCloudFragment);
        s.type(R.id.devicemanager_username_edittext, "demo");
        s.type(R.id.devicemanager_password_edittext, "demo123");
        s.tap(s.view(R.id.devicemanager_login_btn));
        // Logging in as demo/demo123 adds the account's one recorder, which makes two rows.
        assertTrue(MainScreen.waitFor(() -> s.rows() == 2, 5000));
        Device imported = DeviceManager.instance().getAllDevice().get(1);
        assertEquals("SIMNVR0000001", imported.getIp());
        TextView account = (TextView) s.manager.getView().findViewById(R.id.devicemanager_inportdevice_btn)
                .findViewById(R.id.device_item_desc);
        // The import button's label now shows the account name.
        assertEquals("demo", account.getText().toString());

        // pull to refresh logs in again and brings back a removed device
        DeviceManager.instance().delDeviceById(imported.getId());
        // The imported device was deleted, so two rows again shows the refresh logged in and
        // imported once more.
        pull(s);
        assertTrue(MainScreen.waitFor(() -> s.rows() == 2, 5000));

        // the account popup's logout forgets the password
        s.tap(s.manager.getView().findViewById(R.id.devicemanager_inportdevice_btn));
        s.tap(org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.devicemanager_logout_btn));
        SharedPreferences config = mContext.getSharedPreferences("dss_config", Context.MODE_PRIVATE);
        // After logout the stored password is an empty string, and the label goes back to its
        // default text.
        assertEquals("", config.getString("ddnsPassword", null));
        assertEquals(mContext.getString(R.string.dev_import_cloud_dev), account.getText().toString());
    }

    @Test
    public void cloudLoginErrorsAndARefreshThatNoLongerLogsIn() {
        DeviceScreen s = new DeviceScreen();
        SharedPreferences config = mContext.getSharedPreferences("dss_config", Context.MODE_PRIVATE);
        pull(s);
        // A refresh before any cloud login only shows the refresh toast.
        assertEquals(mContext.getString(R.string.ddns_dev_refresh), DeviceScreen.toast());
        s.tap(s.manager.getView().findViewById(R.id.devicemanager_inportdevice_btn));
        s.click(R.id.devicemanager_login_btn);
        // Logging in with an empty user name is refused with the user-name message.
        assertEquals(mContext.getString(R.string.dev_msg_username_null), DeviceScreen.toast());

        String wrong = mContext.getString(R.string.common_msg_pwd_modify_login_error);
        s.type(R.id.devicemanager_username_edittext, "demo");
        s.type(R.id.devicemanager_password_edittext, "demo12");
        s.click(R.id.devicemanager_login_btn);
        assertTrue(MainScreen.waitFor(() -> wrong.equals(DeviceScreen.toast()), 5000));
        assertEquals(1, s.rows());
        // A failed login adds no device and stores no password.
        assertEquals("", config.getString("ddnsPassword", ""));

        // an account without devices: told so, and logged in
        s.type(R.id.devicemanager_username_edittext, "empty");
        s.type(R.id.devicemanager_password_edittext, "empty123");
        s.click(R.id.devicemanager_login_btn);
        String none = mContext.getString(R.string.ddns_empty_dev);
        assertTrue(MainScreen.waitFor(() -> none.equals(DeviceScreen.toast()), 5000));
        assertTrue(s.right() instanceof DeviceSettingFragment);
        assertEquals(1, s.rows());
        // A login that finds no devices still stores the password and leaves the pane on the
        // device settings.
        assertEquals("empty123", config.getString("ddnsPassword", ""));

        // the account's password changed on the cloud: the refresh asks to log in again
        SimulatedRecorders.getEmptyCloudAccounts().put("empty", "changed");
        pull(s);
        // With the password changed on the cloud, the refresh waits for the error dialog.
        // Confirming it opens the import pane and clears the stored password.
        assertTrue(MainScreen.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        assertEquals(wrong, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        MainScreen.idle();
        assertTrue(s.right() instanceof DeviceImportCloudFragment);
        assertEquals("", config.getString("ddnsPassword", null));
    }

    /**
     * This fakes a downward drag of 2000 px from the top of the list: down at y 0, then move and
     * up at y 2000, all at one timestamp. Idling the main looper afterwards runs the refresh work
     * that was posted.
     */
    private static void pull(DeviceScreen s) {
        long t = SystemClock.uptimeMillis();
        s.list().onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        s.list().onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 2000, 0));
        s.list().onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 2000, 0));
        MainScreen.idle();
    }
}
