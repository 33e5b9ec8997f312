/*
 * These Robolectric tests follow alarms raised on the simulated recorder through to the app's
 * "pushMessage" shared preferences, the notification manager and the event list badge. setUp
 * resets PushHost before each test. Each test stores the device id and registration id it
 * subscribes with, so that tearDown can unsubscribe exactly those. Messages are kept as
 * "::"-joined strings under numeric keys, next to the two integer counters "first" and "last".
 */
package com.mm.android.direct.intelbrasPad.c2dm;

import static com.mm.android.direct.intelbrasPad.push.PushHost.app;
import static com.mm.android.direct.intelbrasPad.push.PushHost.recorder;
import static com.mm.android.direct.intelbrasPad.push.PushHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.MainActivity;
import com.mm.android.direct.intelbrasPad.MainScreen;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.push.PushFragment;
import com.mm.android.direct.intelbrasPad.push.PushHost;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class C2DMReceiverTest {

    /**
     * Set by each test when it subscribes and read back by tearDown.
     */
    private int mDid;
    private String mRegId;

    @Before
    public void setUp() {
        PushHost.reset();
    }

    @After
    public void tearDown() {
        PushHost.unsubscribe(mDid, mRegId);
    }

    /** A motion alarm on a subscribed channel reaches the event list unread, with the notification and the badge. */
    @Test
    public void motionAlarmArrivesThroughC2DM() {
        MainActivity a = MainScreen.start();
        // The first device in the list is the one every subscription here uses.
        mDid = DeviceManager.instance().getAllDevice().get(0).getId();
        // the recorder pushes channels 0 and 1, the app keeps channel 0 only
        mRegId = PushHost.subscribe(mDid, "VideoMotion", new ArrayList<Integer>(Arrays.asList(0, 1)), 0);
        // The screen at index 7 of the main activity is the push pane, so the badge can be read
        // from its view.
        PushFragment push = (PushFragment) MainScreen.open(a, 7);
        ListView events = (ListView) a.findViewById(R.id.event_list);
        // The list starts empty, so the single row awaited below can only come from this test's
        // alarm.
        assertEquals(0, events.getAdapter().getCount());

        // The recorder reports one delivery for channel 1 as well, yet the list must still end
        // with one row. Raising it first shows the message for channel 1 is dropped and not
        // stored.
        assertEquals(1, recorder().raiseAlarm("VideoMotion", 1));
        assertEquals(1, recorder().raiseAlarm("VideoMotion", 0));
        assertTrue(waitFor(() -> events.getAdapter().getCount() == 1));
        // The first message goes under key "0", and its fields are split on "::".
        String[] stored = prefs().getString("0", "").split("::");
        assertEquals(Arrays.asList("Demo", String.valueOf(mDid), "0", "VideoMotion"), Arrays.asList(stored).subList(0, 4));
        // Each stored message has nine fields, and the ninth is checked as "0".
        assertEquals(9, stored.length);
        assertEquals("0", stored[8]);
        // "last" moves from 0 to 1 after one stored message: it is the key the next message will
        // take.
        assertEquals(1, prefs().getInt("last", 0));
        assertEquals(1, shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        TextView badge = (TextView) push.getView().findViewById(R.id.infopush_enventlist_btn_l)
                .findViewById(R.id.device_item_number);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
    }

    /** At 52 entries (the two counters included) the oldest message goes before a new one is stored. */
    @Test
    public void theCapDropsTheOldestMessage() {
        MainScreen.start();
        mDid = DeviceManager.instance().getAllDevice().get(0).getId();
        mRegId = PushHost.subscribe(mDid, "VideoBlind", new ArrayList<Integer>(Arrays.asList(2)), 2);
        // This seeds keys "0" to "49" plus "first" = 0 and "last" = 50, which makes 52 entries,
        // the cap.
        SharedPreferences.Editor editor = prefs().edit().putInt("first", 0).putInt("last", 50);
        for (int i = 0; i < 50; i++) {
            editor.putString(String.valueOf(i), "Demo::" + mDid + "::0::VideoMotion::2026-01-01 00:00:00::1::0::" + i + "::1");
        }
        editor.commit();

        // This alarm is on channel 2, the one kept for VideoBlind, so one delivery is expected.
        assertEquals(1, recorder().raiseAlarm("VideoBlind", 2));
        assertTrue(waitFor(() -> prefs().getInt("last", 0) == 51));
        // The oldest message is the key "first" pointed at, 0, and it is removed.
        assertFalse(prefs().contains("0"));
        assertTrue(prefs().getString("50", "").contains("::2::VideoBlind::"));
        // 50 − 1 + 1 = 50 messages plus the two counters still make 52.
        assertEquals(52, prefs().getAll().size());
    }

    /**
     * The file is looked up again on each call, so the polled lambdas see writes committed by the
     * receiver.
     */
    private static SharedPreferences prefs() {
        return app().getSharedPreferences("pushMessage", Context.MODE_PRIVATE);
    }
}
