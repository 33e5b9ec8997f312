/*
 * Edits the alarm linkage of the recorder's second alarm input through the remote config menu and
 * saves it. It then switches to another input and back, so the screen shows what the recorder now
 * holds. mKept is taken from RemoteConfig.keep when JUnit builds the test instance, before the
 * test method runs, and putBack runs it after logging out.
 */
package com.mm.android.direct.intelbrasPad.remoteconfig.alarmmotion;

import static com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig.child;
import static com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig.click;
import static com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig.tapRow;
import static com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.company.NetSDK.FinalVar;
import com.mm.android.direct.intelbrasPad.ChannelChooseActivity;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig;
import com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig.Child;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlarmMotionActivityTest {
    private final Runnable mKept = RemoteConfig.keep(FinalVar.CFG_CMD_ALARMINPUT, 1);

    @After
    public void putBack() {
        RemoteConfig.logOut();
        mKept.run();
    }

    @Test
    public void editsAnInputsLinkageSavesAndReadsItBack() {
        AlarmMotionActivity alarm = RemoteConfig.pick(RemoteConfig.open(), R.string.remote_type_alarm_linkage,
                AlarmMotionActivity.class);
        // Inputs are shown 1-based with two digits, so index 1 appears as 02.
        String input2 = alarm.getString(R.string.remote_alarm_in) + " 02";
        pickInput(alarm, 1);
        assertEquals(input2, text(alarm, R.id.alarm_channel));
        // The sensor starts off for this input, so its selected state later can only come from the
        // saved edit.
        assertFalse(alarm.findViewById(R.id.alarm_sensor).isSelected());

        click(alarm, R.id.alarm_detail_layout);
        // Clicking the detail row must show the panel that holds the linkage rows used below.
        assertEquals(View.VISIBLE, alarm.findViewById(R.id.alarm_detail_parent).getVisibility());
        click(alarm, R.id.alarm_startup_layout);
        click(alarm, R.id.alarm_sensor_layout);
        click(alarm, R.id.alarm_record_channel_layout);
        Child<ChannelChooseActivity> record = child(alarm, ChannelChooseActivity.class);
        // Row 2 is Channel 3; the expected text later also lists Channel 2, with each name
        // followed by a space.
        tapRow(record.activity, R.id.channel_list, 2);
        record.back(R.id.title_right_image);
        click(alarm, R.id.alarm_alarmout_layout);
        click(alarm, R.id.alarm_alarmout_channel_layout);
        Child<ChannelChooseActivity> out = child(alarm, ChannelChooseActivity.class);
        tapRow(out.activity, R.id.channel_list, 1);
        out.back(R.id.title_right_image);
        click(alarm, R.id.title_right_image);
        RemoteConfig.toast(R.string.common_msg_save_cfg_success);

        // Switching to input 0 and back reloads input 2; input 0's sensor must still be off, which
        // shows the edit stayed on input 2.
        pickInput(alarm, 0);
        assertFalse(alarm.findViewById(R.id.alarm_sensor).isSelected());
        pickInput(alarm, 1);
        for (int on : new int[] {R.id.alarm_startup, R.id.alarm_sensor, R.id.alarm_alarmout}) {
            assertTrue(alarm.findViewById(on).isSelected());
        }
        assertEquals("Channel 2 Channel 3 ", text(alarm, R.id.alarm_record_channel));
        // Alarm output row 1 comes back as 02, in the same 1-based two-digit form with a trailing
        // space.
        assertEquals(alarm.getString(R.string.fun_alarm_out) + " 02 ", text(alarm, R.id.alarm_alarmout_channel));
    }

    private static void pickInput(AlarmMotionActivity alarm, int index) {
        // Picks the alarm input by index from the chooser that the input row opens.
        RemoteConfig.chooseChannel(alarm, R.id.alarm_channel_layout, index);
    }
}
