/*
 * Tests the local settings screen (menu function 8). It covers choice rows saved to the
 * "dss_config" preferences and read by live preview, the password protection flow kept in
 * "dss_password" and checked by the splash screen, and the simulated-push row that starts and
 * stops PushTestService. PushHost and the LocalSettingManager singleton are reset before each
 * test, and each test ends by logging out the first device and resetting PushHost again. Choice
 * lists and the password dialog are driven through small helpers, and every list opens in the
 * activity's right_fragment pane.
 */
package com.mm.android.direct.intelbrasPad.localSetting;

import static com.mm.android.direct.intelbrasPad.push.PushHost.app;
import static com.mm.android.direct.intelbrasPad.push.PushHost.click;
import static com.mm.android.direct.intelbrasPad.push.PushHost.clickRow;
import static com.mm.android.direct.intelbrasPad.push.PushHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.DialogActivity;
import com.mm.android.direct.intelbrasPad.MainActivity;
import com.mm.android.direct.intelbrasPad.MainScreen;
import com.mm.android.direct.intelbrasPad.PushTestService;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.SplashActivity;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.push.PushHost;
import com.mm.pc.loginManager.LoginHandleManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test starts a new MainActivity with the settings screen open. The JUnit order is setUp,
 * then the test, then tearDown.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalSettingFragmentTest {

    private MainActivity mActivity;
    private LocalSettingFragment mSettings;

    @Before
    public void setUp() {
        // Resets the push host and destroys the LocalSettingManager singleton, so no state from an
        // earlier test is read again.
        PushHost.reset();
        LocalSettingManager.destroy();
        mActivity = MainScreen.start();
        mSettings = (LocalSettingFragment) MainScreen.open(mActivity, 8);
    }

    @After
    public void tearDown() {
        LoginHandleManager.instance().logoutDeviceById(DeviceManager.instance().getAllDevice().get(0).getId());
        PushHost.reset();
    }

    /** Menu 8: PTZ step, capture mode, push duration and pre-playback time, each saved and read by live preview. */
    @Test
    public void eachSettingIsSavedAndUsed() {
        // The stored values follow the picked indexes as these cases show: PTZ index 2 is saved as
        // 3, capture mode 2 as 2, push duration 4 as 4, and pre-playback 0 as 0.
        pick(R.id.localconfig_ptzstep_btn, 2);
        pick(R.id.localconfig_capturemode_btn, 2);
        assertEquals(View.VISIBLE, row(R.id.localconfig_pushduration_btn).getVisibility());
        pick(R.id.localconfig_pushduration_btn, 4);
        pick(R.id.localconfig_realtime_btn, 0);
        assertEquals(app().getResources().getStringArray(R.array.local_cfg_preplayback_time)[0],
                ((TextView) row(R.id.localconfig_realtime_btn).findViewById(R.id.item_content)).getText().toString());
        SharedPreferences config = app().getSharedPreferences("dss_config", 0);
        assertEquals(3, config.getInt("ptz", 0));
        assertEquals(2, config.getInt("captureMode", 0));
        assertEquals(4, config.getInt("pushDuration", 0));
        // The default of 5 makes this check fail unless 0 was actually written.
        assertEquals(0, config.getInt("prePlaybackTime", 5));

        MainScreen.open(mActivity, 1);
        ImageView realtime = (ImageView) mActivity.findViewById(R.id.livepreview_realtime_btn);
        // Live preview reads the pre-playback setting and, for index 0, shows the
        // livepreview_menu_realtime5 icon.
        assertEquals(R.drawable.livepreview_menu_realtime5, shadowOf(realtime.getDrawable()).getCreatedFromResId());
    }

    /** Create (empty and different fields refused), switch off and on with the password (a wrong one refused), change; the splash asks. */
    @Test
    public void passwordProtection() {
        click(row(R.id.localconfig_protection_btn));
        PasswordProtectionFragment protection = (PasswordProtectionFragment) right();
        View onOff = protection.getView().findViewById(R.id.localconfig_protection_switch);
        click(onOff);
        // An empty password is refused, and so are two fields that differ.
        assertTrue(enter("", "") .equals(app().getString(R.string.psd_protection_new_psd_not_null)));
        assertTrue(enter("1234", "1235").equals(app().getString(R.string.common_msg_pwd_modify_dif_pwd)));
        // " 1234 " with spaces is accepted against "1234" and stored as "1234".
        enter(" 1234 ", "1234");
        assertTrue(onOff.isSelected());
        assertEquals(app().getString(R.string.local_cfg_open), content(R.id.localconfig_protection_btn));
        SharedPreferences password = app().getSharedPreferences("dss_password", 0);
        assertEquals("1234", password.getString("password", null));

        click(onOff);
        // Switching off asks for the current password in a single field, and a wrong one is
        // refused.
        assertEquals(app().getString(R.string.login_psw_error), enter("4321", null));
        enter("1234", null);
        assertFalse(onOff.isSelected());
        // isOpen goes to 0 when protection is switched off and back to 1 when it is switched on.
        assertEquals(0, password.getInt("isOpen", 1));
        click(onOff);
        enter("1234", null);
        assertEquals(1, password.getInt("isOpen", 0));

        // Changing the password asks for the current one first, then for the new one twice.
        click(protection.getView().findViewById(R.id.localconfig_modifypwd_btn));
        enter("1234", null);
        enter("abcd", "abcd");
        assertEquals("abcd", password.getString("password", null));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen starts its activity asynchronously, so the test polls until one is
        // recorded. That activity is DialogActivity, and it carries the current password.
        assertTrue(waitFor(() -> shadowOf(splash).peekNextStartedActivityForResult() != null));
        Intent gate = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(DialogActivity.class.getName(), gate.getComponent().getClassName());
        assertEquals("abcd", gate.getStringExtra("password"));
    }

    /** With IsNeedSimulatePush on (the shipped config): the simulate row starts PushTestService's events for a device, a second tap stops them. */
    @Test
    public void simulatedPushes() {
        View simulate = row(R.id.localconfig_simulatepush_btn);
        assertEquals(View.VISIBLE, simulate.getVisibility());
        // Lets started services run, so the simulate row's PushTestService actually produces
        // events.
        PushHost.runServices();
        click(simulate);
        ListView devices = (ListView) right().getView().findViewById(R.id.common_list);
        clickRow(devices, 0);
        SharedPreferences messages = app().getSharedPreferences("pushMessage", 0);
        // After the first device is picked, its id is written to "simlutePush". Three seconds of
        // looper time then yield at least two stored messages.
        assertTrue(waitFor(() -> app().getSharedPreferences("simlutePush", 0).getInt("deviceId", -1) > 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        int count = messages.getInt("last", 0);
        assertTrue(count >= 2);
        // The message under key "0" must contain the text PushTestService writes for its first
        // event.
        assertTrue(messages.getString("0", "").contains(">模拟推送0::"));

        // Clicking the same device a second time stops the pushes: deviceId becomes -1 and
        // PushTestService.startPush becomes false.
        clickRow(devices, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(-1, app().getSharedPreferences("simlutePush", 0).getInt("deviceId", 0));
        assertFalse(PushTestService.startPush);
        // the loop has ended: no more events come
        int stopped = messages.getInt("last", 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // The message count stays the same over another three seconds, so the loop has ended.
        assertEquals(stopped, messages.getInt("last", 0));
    }

    /** Picks the item at index on the setting row's list. */
    private void pick(int rowId, int index) {
        click(row(rowId));
        // List positions are one more than item indexes, so item 0 is clicked at position 1.
        clickRow((ListView) right().getView().findViewById(R.id.common_list), index + 1);
    }

    /** Types into the password dialog and confirms; returns the toast shown. */
    private static String enter(String first, String second) {
        // Clears earlier toasts, so the result is this confirmation's toast, or null if none is
        // shown.
        ShadowToast.reset();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.first_edit)).setText(first);
        // A null second value is for the single-field dialogs, which only ask for the current
        // password.
        if (second != null) {
            ((EditText) dialog.findViewById(R.id.second_edit)).setText(second);
        }
        click(dialog.findViewById(R.id.confirm_btn));
        return ShadowToast.getTextOfLatestToast();
    }

    private View row(int id) {
        return mSettings.getView().findViewById(id);
    }

    private String content(int id) {
        return ((TextView) row(id).findViewById(R.id.item_content)).getText().toString();
    }

    private Fragment right() {
        // Unlike DeviceScreen's pane, this right_fragment belongs to the activity's own fragment
        // manager.
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.right_fragment);
    }
}
