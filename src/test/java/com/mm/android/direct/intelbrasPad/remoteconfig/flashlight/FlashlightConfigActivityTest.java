/*
 * Turns the recorder's flash light on for two weekdays in a set time range and saves. It then
 * opens the screen anew from the same menu and checks that every value came back. Weekdays are
 * picked in a WeekdayChooseActivity child and the range in a DateSettingActivity child, each
 * closed with its title's right image. mKept, taken from RemoteConfig.keep before the test runs,
 * is run by putBack after logout.
 */
package com.mm.android.direct.intelbrasPad.remoteconfig.flashlight;

import static com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig.child;
import static com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig.click;
import static com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig.tapRow;
import static com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.company.NetSDK.FinalVar;
import com.mm.android.direct.intelbrasPad.DateSettingActivity;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.WeekdayChooseActivity;
import com.mm.android.direct.intelbrasPad.remoteconfig.PadConfigListFragment;
import com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig;
import com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig.Child;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The remote config menu's flash light row (the simulated recorder has a flash light). */
@RunWith(RobolectricTestRunner.class)
public class FlashlightConfigActivityTest {
    private final Runnable mKept = RemoteConfig.keep(FinalVar.CFG_CMD_FLASH, 0);

    @After
    public void putBack() {
        RemoteConfig.logOut();
        mKept.run();
    }

    @Test
    public void setsWeekdaysAndTimeSavesAndReadsThemBack() {
        PadConfigListFragment menu = RemoteConfig.open();
        FlashlightConfigActivity flash = open(menu);
        // With no weekday chosen the date text is empty and the range covers the whole day.
        assertEquals("", text(flash, R.id.date_text));
        assertEquals("00:00:00-23:59:59", text(flash, R.id.time_text));

        click(flash, R.id.enable_layout);
        click(flash, R.id.date_choose);
        Child<WeekdayChooseActivity> days = child(flash, WeekdayChooseActivity.class);
        // Rows 1 and 6 match the week_short entries checked at the end.
        tapRow(days.activity, R.id.weekday_list, 1);
        tapRow(days.activity, R.id.weekday_list, 6);
        days.back(R.id.title_right_image);
        click(flash, R.id.time_choose);
        Child<DateSettingActivity> range = child(flash, DateSettingActivity.class);
        // The range screen opens on the start of the current range.
        assertEquals("00:00:00", ((EditText) range.activity.findViewById(R.id.begin_time_text)).getText().toString());
        ((EditText) range.activity.findViewById(R.id.begin_time_text)).setText("19:30:00");
        ((EditText) range.activity.findViewById(R.id.end_time_text)).setText("23:00:00");
        range.back(R.id.title_right_image);
        click(flash, R.id.title_right_image);
        RemoteConfig.toast(R.string.common_msg_save_cfg_success);

        // A fresh screen from the same menu has to read the saved values from the recorder instead
        // of keeping the edited views.
        flash = open(menu);
        assertTrue(flash.findViewById(R.id.enable_btn).isSelected());
        String[] week = flash.getResources().getStringArray(R.array.week_short);
        // The chosen days are joined by the common_title_comma string in list order.
        assertEquals(week[1] + flash.getString(R.string.common_title_comma) + week[6], text(flash, R.id.date_text));
        assertEquals("19:30:00-23:00:00", text(flash, R.id.time_text));
    }

    private static FlashlightConfigActivity open(PadConfigListFragment menu) {
        // Opens the flash light screen from the alarm light row of the given menu.
        return RemoteConfig.pick(menu, R.string.remote_type_alarm_light, FlashlightConfigActivity.class);
    }
}
