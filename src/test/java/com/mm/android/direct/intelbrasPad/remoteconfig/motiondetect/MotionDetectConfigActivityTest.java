/*
 * Drives the remote motion-detect editor against the simulated recorder, reaching it through the
 * remote config menu. It edits channel 2's enable switch, schedule, sensitivity, region, record
 * channels and alarm output in child activities opened through RemoteConfig helpers. After saving,
 * it switches away and back to make the editor read the config from the recorder again, then
 * checks every value. A second test opens the editor as the menu does after a failed fetch and
 * checks that a later channel fetch fills it in.
 */
package com.mm.android.direct.intelbrasPad.remoteconfig.motiondetect;

import static com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig.child;
import static com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig.click;
import static com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig.tapRow;
import static com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.company.NetSDK.FinalVar;
import com.mm.android.direct.intelbrasPad.ChannelChooseActivity;
import com.mm.android.direct.intelbrasPad.DateSettingActivity;
import com.mm.android.direct.intelbrasPad.DelaySettingActivity;
import com.mm.android.direct.intelbrasPad.DetectShowActivity;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig;
import com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig.Child;
import com.mm.android.direct.intelbrasPad.widget.motionareaview.MotionAreaView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MotionDetectConfigActivityTest {
    /**
     * The runnable that RemoteConfig.keep gives for this command is kept per test and run in
     * putBack after logging out.
     */
    private final Runnable mKept = RemoteConfig.keep(FinalVar.CFG_CMD_MOTIONDETECT, 1);

    @After
    public void putBack() {
        RemoteConfig.logOut();
        mKept.run();
    }

    @Test
    public void editsAChannelSavesAndReadsItBack() {
        MotionDetectConfigActivity motion = RemoteConfig.pick(RemoteConfig.open(), R.string.remote_type_video_detect_motion,
                MotionDetectConfigActivity.class);
        // The record channel starts as the chosen channel itself, so it follows the change to
        // channel 2 (index 1).
        assertEquals("Channel 1", text(motion, R.id.record_channel_text));
        chooseChannel(motion, 1);
        assertEquals("Channel 2", text(motion, R.id.channel_choose_text));
        assertEquals("Channel 2", text(motion, R.id.record_channel_text));
        assertEquals("3", text(motion, R.id.level_text));

        click(motion, R.id.motion_enable_layout);
        click(motion, R.id.more_config_btn_layout);
        // the schedule: Sunday's second section from 08:00 to 18:00, switched on
        click(motion, R.id.detect_time_layout);
        Child<DetectShowActivity> schedule = child(motion, DetectShowActivity.class);
        android.widget.ListView rows = (android.widget.ListView) schedule.activity.findViewById(R.id.schedule_list);
        android.view.View row = rows.getAdapter().getView(1, null, rows);
        row.findViewById(R.id.schedule_time).performClick();
        Child<DateSettingActivity> range = child(schedule.activity, DateSettingActivity.class);
        ((EditText) range.activity.findViewById(R.id.begin_time_text)).setText("08:00:00");
        ((EditText) range.activity.findViewById(R.id.end_time_text)).setText("18:00:00");
        range.back(R.id.title_right_image);
        // The row view is fetched again because the adapter can return a new view after the time
        // range changes. Checking it switches the second section on.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.schedule_check1).performClick();
        schedule.back(R.id.title_right_image);
        // sensitivity 3 -> 5
        click(motion, R.id.level_layout);
        // Two steps up from 3 give 5.
        RemoteConfig.turnAndSave(child(motion, DelaySettingActivity.class), 2);
        assertEquals("5", text(motion, R.id.level_text));
        // the region: cleared, then the top left cell
        click(motion, R.id.region_layout);
        // Clearing first leaves the touch at (1, 1) as the only set cell, [0][0]. The check on
        // [0][1] and [31][31] proves the clear took effect.
        click(motion, R.id.region_clear);
        MotionAreaView region = (MotionAreaView) motion.findViewById(R.id.region_view);
        region.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        region.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // record on channels 2 and 4, alarm output 1
        click(motion, R.id.record_channel_layout);
        Child<ChannelChooseActivity> record = child(motion, ChannelChooseActivity.class);
        // Row 3 adds channel 4 to channel 2, which is already set. Row 0 of the alarm outputs
        // shows as "Channel 01".
        tapRow(record.activity, R.id.channel_list, 3);
        record.back(R.id.title_right_image);
        click(motion, R.id.alarmout_channel_layout);
        Child<ChannelChooseActivity> alarmOut = child(motion, ChannelChooseActivity.class);
        tapRow(alarmOut.activity, R.id.channel_list, 0);
        alarmOut.back(R.id.title_right_image);
        assertEquals("Channel 2,Channel 4", text(motion, R.id.record_channel_text));

        click(motion, R.id.title_right_image);
        RemoteConfig.toast(R.string.common_msg_save_cfg_success);

        // read again from the recorder
        chooseChannel(motion, 0);
        chooseChannel(motion, 1);
        assertTrue(motion.findViewById(R.id.enable_btn).isSelected());
        assertEquals("5", text(motion, R.id.level_text));
        assertEquals("Channel 2,Channel 4", text(motion, R.id.record_channel_text));
        assertEquals("Channel 01", text(motion, R.id.alarmout_channel_text));
        byte[][] cells = region.getRegion();
        assertEquals(1, cells[0][0]);
        assertEquals(0, cells[0][1] + cells[31][31]);
        click(motion, R.id.detect_time_layout);
        // The schedule screen receives the sections as the "time" list, where entry 1 is the
        // edited section.
        assertEquals("1 08:00:00-18:00:00", child(motion, DetectShowActivity.class).intent().getStringArrayListExtra("time").get(1));
    }

    @Test
    public void aChannelFetchedAfterAFailedOpenShowsItsFlashRows() {
        RemoteConfig.open();
        // the menu opens the editor with no config when its fetch fails
        Intent failed = new Intent(RuntimeEnvironment.getApplication(), MotionDetectConfigActivity.class)
                .putExtra("deviceId", RemoteConfig.deviceId()).putExtra("alarmChannels", 1);
        MotionDetectConfigActivity motion = Robolectric.buildActivity(MotionDetectConfigActivity.class, failed).setup().get();
        chooseChannel(motion, 1);
        assertEquals(View.VISIBLE, motion.findViewById(R.id.flashlight_enable_layout).getVisibility());
        assertEquals(View.VISIBLE, motion.findViewById(R.id.flashlight_time_layout).getVisibility());
    }

    /**
     * Goes through RemoteConfig.chooseChannel with this editor's channel row, so both tests switch
     * channels the same way.
     */
    private static void chooseChannel(MotionDetectConfigActivity motion, int index) {
        RemoteConfig.chooseChannel(motion, R.id.channel_choose_layout, index);
    }
}
