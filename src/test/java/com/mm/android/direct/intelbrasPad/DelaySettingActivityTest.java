/*
 * Robolectric test of the number picker that the motion detection config screen opens for its
 * dejitter and sensitivity rows. It builds the screen from a motion config whose stored dejitter
 * lies outside the range for its device type. It then opens the picker from the dejitter row,
 * checks the maximum sent in the intent, and turns and saves through RemoteConfig helpers. Each
 * value is read back as the screen shows it. The test checks wrapping at both ends of a range.
 */
package com.mm.android.direct.intelbrasPad;

import static com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig.child;
import static com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig.click;
import static com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig.text;
import static com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig.turnAndSave;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig;
import com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig.Child;
import com.mm.android.direct.intelbrasPad.remoteconfig.motiondetect.MotionDetectConfigActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The number picker within the ranges the detection screens give it. */
@RunWith(RobolectricTestRunner.class)
public class DelaySettingActivityTest {

    @Test
    public void picksWithinTheRangeAndWrapsAround() {
        // a recorder of type 20 whose dejitter (600) lies beyond its range 0..100
        CFG_MOTION_INFO motion = new CFG_MOTION_INFO();
        // The picker must still receive 100 as its maximum, so its range cannot come from this
        // stored 600.
        motion.stuEventHandler.nEventLatch = 600;
        motion.nSenseLevel = 6;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MotionDetectConfigActivity.class);
        intent.putExtra("deviceId", RemoteConfig.deviceId());
        intent.putExtra("dvrType", 20);
        intent.putExtra("motionDetect", motion);
        MotionDetectConfigActivity screen = Robolectric.buildActivity(MotionDetectConfigActivity.class, intent).setup().get();
        // The screen shows the dejitter as the number followed by this unit string, and the
        // assertions build their expected text the same way.
        String second = screen.getString(R.string.remote_second);

        click(screen, R.id.dejitter_layout);
        Child<DelaySettingActivity> dejitter = child(screen, DelaySettingActivity.class);
        // The maximum reaches the picker as the "max" extra; 0 stands for a missing extra, so it
        // cannot pass by accident.
        assertEquals(100, dejitter.intent().getIntExtra("max", 0));
        turnAndSave(dejitter, 0);
        assertEquals("0" + second, text(screen, R.id.dejitter_time));
        // below the lowest comes the highest
        click(screen, R.id.dejitter_layout);
        turnAndSave(child(screen, DelaySettingActivity.class), -1);
        assertEquals("100" + second, text(screen, R.id.dejitter_time));
        // above the highest sensitivity (6) comes the lowest
        click(screen, R.id.level_layout);
        turnAndSave(child(screen, DelaySettingActivity.class), 1);
        assertEquals("1", text(screen, R.id.level_text));
    }
}
