/*
 * Edits blind detection for the recorder's third channel through the remote config menu: enable,
 * dejitter, level, record time, and the record, alarm output and snapshot linkage. It then saves.
 * Choosing channel 1 and then channel 3 again makes the screen read the settings back, and every
 * edit must return. Each DelaySettingActivity child is set with RemoteConfig.turnAndSave, and each
 * ChannelChooseActivity child is closed with its title's right image. mKept, taken from
 * RemoteConfig.keep before the test runs, is run by putBack after logout.
 */
package com.mm.android.direct.intelbrasPad.remoteconfig.blinddetect;

import static com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig.child;
import static com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig.click;
import static com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig.tapRow;
import static com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig.text;
import static com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig.turnAndSave;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.company.NetSDK.FinalVar;
import com.mm.android.direct.intelbrasPad.ChannelChooseActivity;
import com.mm.android.direct.intelbrasPad.DelaySettingActivity;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig;
import com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig.Child;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlindDetectConfigActivityTest {
    private final Runnable mKept = RemoteConfig.keep(FinalVar.CFG_CMD_VIDEOBLIND, 2);

    @After
    public void putBack() {
        RemoteConfig.logOut();
        mKept.run();
    }

    @Test
    public void editsAChannelSavesAndReadsItBack() {
        BlindDetectConfigActivity blind = RemoteConfig.pick(RemoteConfig.open(), R.string.remote_type_video_detect_blind,
                BlindDetectConfigActivity.class);
        assertEquals("Channel 1", text(blind, R.id.record_channel_text));
        RemoteConfig.chooseChannel(blind, R.id.channel_choose_layout, 2);
        assertEquals("Channel 3", text(blind, R.id.record_channel_text));
        // The region row must stay hidden on this detection screen.
        assertEquals(View.GONE, blind.findViewById(R.id.region_layout).getVisibility());

        click(blind, R.id.motion_enable_layout);
        click(blind, R.id.more_config_btn_layout);
        click(blind, R.id.dejitter_layout);
        // Turns of 3, -1 and 5 on the three delay settings come back after the reload as 8
        // seconds, level 2 and 15 seconds.
        turnAndSave(child(blind, DelaySettingActivity.class), 3);
        click(blind, R.id.level_layout);
        turnAndSave(child(blind, DelaySettingActivity.class), -1);
        click(blind, R.id.record_time_layout);
        turnAndSave(child(blind, DelaySettingActivity.class), 5);
        click(blind, R.id.record_enable_layout);
        click(blind, R.id.record_channel_layout);
        Child<ChannelChooseActivity> record = child(blind, ChannelChooseActivity.class);
        // Row 0 adds Channel 1; after the reload the record text lists Channel 1 and Channel 3,
        // joined by a comma.
        tapRow(record.activity, R.id.channel_list, 0);
        record.back(R.id.title_right_image);
        click(blind, R.id.alarmout_enable_layout);
        click(blind, R.id.alarmout_channel_layout);
        Child<ChannelChooseActivity> alarmOut = child(blind, ChannelChooseActivity.class);
        // Row 1 is alarm output 02, shown after the reload as Channel 02.
        tapRow(alarmOut.activity, R.id.channel_list, 1);
        alarmOut.back(R.id.title_right_image);
        click(blind, R.id.snapt_layout);
        click(blind, R.id.title_right_image);
        RemoteConfig.toast(R.string.common_msg_save_cfg_success);

        // Leaving for channel 1 and returning to channel 3 makes the screen show channel 3's saved
        // settings rather than the views as they were edited.
        RemoteConfig.chooseChannel(blind, R.id.channel_choose_layout, 0);
        RemoteConfig.chooseChannel(blind, R.id.channel_choose_layout, 2);
        // remote_second is the unit appended straight after each number, with no space between.
        String second = blind.getString(R.string.remote_second);
        assertTrue(blind.findViewById(R.id.enable_btn).isSelected());
        assertEquals("8" + second, text(blind, R.id.dejitter_time));
        assertEquals("2", text(blind, R.id.level_text));
        assertEquals("15" + second, text(blind, R.id.record_time_text));
        for (int on : new int[] {R.id.record_enable_btn, R.id.alarmout_enable_btn, R.id.snapt_enable}) {
            assertTrue(blind.findViewById(on).isSelected());
        }
        assertEquals("Channel 1,Channel 3", text(blind, R.id.record_channel_text));
        assertEquals("Channel 02", text(blind, R.id.alarmout_channel_text));
    }
}
