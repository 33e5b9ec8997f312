/*
 * Robolectric round trip of an alarm input's weekly schedule through the schedule screen. The
 * alarm screen sends the config's time sections out as text lines, one per section, each an enable
 * flag followed by a begin-end time. The test edits two rows and one time range on the schedule
 * screen. It checks that malformed or reversed ranges are refused with a toast while the range
 * screen stays open. Reopening the schedule must then show the edited lines, with every other line
 * unchanged.
 */
package com.mm.android.direct.intelbrasPad;

import static com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig.child;
import static com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig;
import com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig.Child;
import com.mm.android.direct.intelbrasPad.remoteconfig.alarmmotion.AlarmMotionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The weekly schedule as text: out to the schedule screen, edited there, and parsed back. */
@RunWith(RobolectricTestRunner.class)
public class DetectShowActivityTest {

    @Test
    public void scheduleTextGoesOutAndComesBackAsEdited() {
        CFG_ALARMIN_INFO alarm = new CFG_ALARMIN_INFO();
        CFG_TIME_SECTION saturday = alarm.stuTimeSection[6][5];
        saturday.dwRecordMask = 1;
        saturday.nBeginHour = 7;
        saturday.nBeginMin = 5;
        saturday.nEndHour = 9;
        saturday.nEndSec = 30;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmMotionActivity.class);
        intent.putExtra("deviceId", RemoteConfig.deviceId());
        intent.putExtra("alarmInCount", 2);
        intent.putExtra("alarmMotionInfo", alarm);
        AlarmMotionActivity screen = Robolectric.buildActivity(AlarmMotionActivity.class, intent).setup().get();

        click(screen, R.id.alarm_detect_layout);
        Child<DetectShowActivity> schedule = child(screen, DetectShowActivity.class);
        ArrayList<String> sent = schedule.intent().getStringArrayListExtra("time");
        assertEquals(42, sent.size());
        // Each line is the flag, a space, then begin-end as zero-padded HH:mm:ss, so seconds left
        // at their default show as 00 and nEndSec shows as :30.
        assertEquals("1 07:05:00-09:00:30", sent.get(41));
        ListView rows = (ListView) schedule.activity.findViewById(R.id.schedule_list);
        // Saturday's last section switched off, Sunday's first one set to the evening
        rows.getAdapter().getView(41, null, rows).findViewById(R.id.schedule_check1).performClick();
        View sunday = rows.getAdapter().getView(0, null, rows);
        sunday.findViewById(R.id.schedule_check1).performClick();
        sunday.findViewById(R.id.schedule_time).performClick();
        Child<DateSettingActivity> range = child(schedule.activity, DateSettingActivity.class);
        // Each pair must be refused: an hour past 24, a one-digit hour, and an end before the
        // begin. The range screen stays open, and the latest toast is the invalid-time text.
        for (String[] wrong : new String[][] {{"25:00:00", "26:00:00"}, {"8:00:00", "09:00:00"}, {"20:00:00", "19:59:59"}}) {
            setRange(range, wrong[0], wrong[1]);
            click(range.activity, R.id.title_right_image);
            assertFalse(range.activity.isFinishing());
            assertEquals(range.activity.getString(R.string.remote_time_invalid), ShadowToast.getTextOfLatestToast());
        }
        // An end of 24:00:00 is accepted, so a section can run to the end of the day.
        setRange(range, "20:00:00", "24:00:00");
        range.back(R.id.title_right_image);
        schedule.back(R.id.title_right_image);

        // what the screen parsed goes out again the same
        click(screen, R.id.alarm_detect_layout);
        ArrayList<String> again = child(screen, DetectShowActivity.class).intent().getStringArrayListExtra("time");
        assertEquals("1 20:00:00-24:00:00", again.get(0));
        assertEquals("0 07:05:00-09:00:30", again.get(41));
        assertEquals(sent.subList(1, 41), again.subList(1, 41));
    }

    private static void setRange(Child<DateSettingActivity> range, String begin, String end) {
        ((EditText) range.activity.findViewById(R.id.begin_time_text)).setText(begin);
        ((EditText) range.activity.findViewById(R.id.end_time_text)).setText(end);
    }
}
