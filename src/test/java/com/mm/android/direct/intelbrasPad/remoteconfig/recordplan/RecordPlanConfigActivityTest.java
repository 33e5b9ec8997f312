/*
 * Drives the storage-time record plan screen under Robolectric and checks the week view by reading
 * back what it draws. Each test opens the remote config and picks the plan screen. It then
 * switches channels or goes through the schedule editor and its time-range child, confirming each
 * with the title bar's right image. The bands helper turns the canvas history into colour and hour
 * strings.
 */
package com.mm.android.direct.intelbrasPad.remoteconfig.recordplan;

import static com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig.child;
import static com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.company.NetSDK.FinalVar;
import com.company.NetSDK.SimulatedRecorders;
import com.mm.android.direct.intelbrasPad.DateSettingActivity;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig;
import com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig.Child;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RecordPlanConfigActivityTest {
    /**
     * Built with each test instance, so keep is called before every test, and putBack runs its
     * runnable after logOut.
     */
    private final Runnable mKept = RemoteConfig.keep(FinalVar.CFG_CMD_RECORD, 1);

    @After
    public void putBack() {
        RemoteConfig.logOut();
        mKept.run();
    }

    @Test
    public void editsADayTheWeekShowsIt() {
        RecordPlanConfigActivity plan = RemoteConfig.pick(RemoteConfig.open(), R.string.remote_type_storage_time,
                RecordPlanConfigActivity.class);
        // Index 1 of the channel list; bands then reads the plan drawn for that channel.
        RemoteConfig.chooseChannel(plan, R.id.channel_choose_layout, 1);
        // each day records on alarm all day
        assertEquals(7, bands(plan).size());
        assertEquals("e84c3d 0-24", bands(plan).get(1));

        // Monday's first section: 08:00 to 12:00, motion added to alarm
        click(plan, R.id.title_right_image);
        Child<RecordPlanSettingActivity> editor = child(plan, RecordPlanSettingActivity.class);
        ListView rows = (ListView) editor.activity.findViewById(R.id.schedule_list);
        // The row view is built straight from the adapter at position 6, so no layout pass is
        // needed before clicking its time field.
        rows.getAdapter().getView(6, null, rows).findViewById(R.id.schedule_time).performClick();
        Child<DateSettingActivity> range = child(editor.activity, DateSettingActivity.class);
        ((EditText) range.activity.findViewById(R.id.begin_time_text)).setText("08:00:00");
        ((EditText) range.activity.findViewById(R.id.end_time_text)).setText("12:00:00");
        range.back(R.id.title_right_image);
        // A fresh view of row 6 is built again after the time change, and its second checkbox is
        // clicked on that view.
        rows.getAdapter().getView(6, null, rows).findViewById(R.id.schedule_check2).performClick();
        editor.back(R.id.title_right_image);
        // Entries 0 and 3 keep the all-day band, while the edited section is drawn twice over
        // 8-12, once per colour, so the week grows from 7 bands to 8.
        String monday = "[e84c3d 0-24, e84c3d 8-12, 5ec24f 8-12, e84c3d 0-24]";
        assertEquals(monday, bands(plan).subList(0, 4).toString());

        // Switching to channel 0 and back makes the screen show channel 1's plan again, so the
        // edit must still be drawn after the round trip.
        RemoteConfig.chooseChannel(plan, R.id.channel_choose_layout, 0);
        RemoteConfig.chooseChannel(plan, R.id.channel_choose_layout, 1);
        assertEquals(monday, bands(plan).subList(0, 4).toString());
        assertEquals(8, bands(plan).size());
    }

    @Test
    public void aFailedChannelFetchKeepsTheShownChannel() {
        RecordPlanConfigActivity plan = RemoteConfig.pick(RemoteConfig.open(), R.string.remote_type_storage_time,
                RecordPlanConfigActivity.class);
        String first = RemoteConfig.text(plan, R.id.channel_choose_text);
        SimulatedRecorders.Recorder recorder = SimulatedRecorders.getRecorders().get(0);
        try {
            // Taking the first recorder offline makes the channel fetch fail; finally puts it back
            // online even if chooseChannel throws, so putBack and later tests see it online.
            recorder.setOnline(false);
            RemoteConfig.chooseChannel(plan, R.id.channel_choose_layout, 1);
        } finally {
            recorder.setOnline(true);
        }
        // the plan shown is still channel 1's, and its edits go to channel 1
        assertEquals(first, RemoteConfig.text(plan, R.id.channel_choose_text));
        click(plan, R.id.title_right_image);
        Child<RecordPlanSettingActivity> editor = child(plan, RecordPlanSettingActivity.class);
        // The editor is started for channel number 0, the one still shown; the default of -1 would
        // mean the extra was never set.
        assertEquals(0, editor.activity.getIntent().getIntExtra("channelNum", -1));
    }

    /** The bands the week view draws, "colour from-to" in hours. */
    private static List<String> bands(RecordPlanConfigActivity plan) {
        View week = plan.findViewById(R.id.record_plan_view);
        Canvas canvas = new Canvas();
        week.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // The first two drawn lines are taken as hour marks, and their x gap is one hour's width:
        // with left 40 and hour 10, a rect from 120 to 160 becomes 8-12.
        float left = drawn.getDrawnLine(0).startX;
        float hour = drawn.getDrawnLine(1).startX - left;
        List<String> bands = new ArrayList<String>();
        for (int i = 0; i < drawn.getRectPaintHistoryCount(); i++) {
            ShadowCanvas.RectPaintHistoryEvent rect = drawn.getDrawnRect(i);
            // Masking with 0xffffff drops the alpha byte so only the RGB hex is compared;
            // Locale.US and %.0f keep the hours as rounded whole numbers whatever the default
            // locale.
            bands.add(String.format(Locale.US, "%06x %.0f-%.0f", rect.paint.getColor() & 0xffffff,
                    (rect.left - left) / hour, (rect.right - left) / hour));
        }
        return bands;
    }
}
