/*
 * Checks that the remote config menu keeps the alarm linkage row only while the simulated recorder
 * reports alarm inputs. With inputs the menu shows seven rows; with alarmIn at 0, after going back
 * to the settings pane and opening the menu again, it shows six. The test changes the shared
 * recorder, so putBack logs every device out and restores four inputs.
 */
package com.mm.android.direct.intelbrasPad.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.company.NetSDK.SimulatedRecorders;
import com.mm.android.direct.intelbrasPad.MainScreen;
import com.mm.android.direct.intelbrasPad.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PadConfigListFragmentTest {
    /**
     * The first simulated recorder, behind the demo device; changes to its fields outlive the
     * test.
     */
    private final SimulatedRecorders.Recorder mRecorder = SimulatedRecorders.getRecorders().get(0);

    @After
    public void putBack() {
        RemoteConfig.logOut();
        mRecorder.alarmIn = 4;
    }

    @Test
    public void menuKeepsAlarmLinkageOnlyForARecorderWithAlarmInputs() {
        PadConfigListFragment menu = RemoteConfig.open();
        // PIR is always taken out; the recorder has a flash light
        assertEquals(titles(menu, R.string.remote_type_video_detect_motion, R.string.remote_type_video_detect_blind,
                R.string.remote_type_alarm_light, R.string.remote_type_alarm_linkage, R.string.remote_type_camera_stream,
                R.string.remote_type_storage_time, R.string.remote_type_account_pwd_modify), RemoteConfig.titles(menu));

        // back to the settings pane, and in again to a recorder without alarm inputs
        mRecorder.alarmIn = 0;
        Fragment manager = menu.getParentFragment();
        // The title's left button leaves the menu for the device settings pane.
        menu.getView().findViewById(R.id.common_title).findViewById(R.id.title_left).performClick();
        MainScreen.idle();
        Fragment settings = manager.getChildFragmentManager().findFragmentById(R.id.right_fragment);
        // Clears the double-tap guard's last click time, so the next performClick is not dropped.
        RemoteConfig.tapLater();
        settings.getView().findViewById(R.id.devicemanager_remoteconfig_layout).performClick();
        MainScreen.idle();
        final Fragment again = manager.getChildFragmentManager().findFragmentById(R.id.right_fragment);
        // The menu fills only after the capability query answers, so the test waits up to 5000 ms
        // for exactly six rows.
        assertTrue(MainScreen.waitFor(() -> RemoteConfig.list(again).getCount() == 6, 5000));
        assertEquals(titles(again, R.string.remote_type_video_detect_motion, R.string.remote_type_video_detect_blind,
                R.string.remote_type_alarm_light, R.string.remote_type_camera_stream, R.string.remote_type_storage_time,
                R.string.remote_type_account_pwd_modify), RemoteConfig.titles(again));
    }

    /**
     * Joins the expected strings with "|" in the given order, the same format RemoteConfig.titles
     * produces, so one comparison checks both the rows and their order.
     */
    private static String titles(Fragment menu, int... ids) {
        StringBuilder titles = new StringBuilder();
        for (int id : ids) {
            titles.append(titles.length() == 0 ? "" : "|").append(menu.getString(id));
        }
        return titles.toString();
    }
}
