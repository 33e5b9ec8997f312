package com.mm.android.direct.intelbrasPad.playback;

import static com.mm.android.direct.intelbrasPad.playback.PlaybackFragmentTest.assertJpeg;
import static com.mm.android.direct.intelbrasPad.playback.PlaybackFragmentTest.card;
import static com.mm.android.direct.intelbrasPad.playback.PlaybackFragmentTest.click;
import static com.mm.android.direct.intelbrasPad.playback.PlaybackFragmentTest.delete;
import static com.mm.android.direct.intelbrasPad.playback.PlaybackFragmentTest.field;
import static com.mm.android.direct.intelbrasPad.playback.PlaybackFragmentTest.run;
import static com.mm.android.direct.intelbrasPad.playback.PlaybackFragmentTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.MainActivity;
import com.mm.android.direct.intelbrasPad.MainScreen;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.pc.loginManager.LoginHandleManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Alarm pictures as a push event's photo tab shows them, from the simulated recorder's pictures: under the start's
 * native graphics, on a tablet held upright (the portrait control bar).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp-port")
public class PlaybackImageFragmentTest {
    PlaybackImageFragment fragment;

    @After
    public void stopLogOutAndDropTheFiles() {
        // The fragment stays null when the test fails before finding it. Its downloads are stopped
        // before the devices log out.
        if (fragment != null) {
            ((PlaybackImageManager) field(fragment, "mManager")).stopDownLoadAndShowPictures();
        }
        for (Device d : DeviceManager.instance().getAllDevice()) {
            LoginHandleManager.instance().logoutDeviceById(d.getId());
        }
        // the downloads' folder is relative ("sdcard/..."), here under the working directory
        delete(new File("sdcard/.intelbrasPad"));
        // File.delete removes a folder only when it is empty, so "sdcard" goes only if nothing
        // else was left in it.
        new File("sdcard").delete();
        delete(new File(pictures()));
    }

    /** The local pictures' folder, as the app took it from the card at its start. */
    static String pictures() {
        try {
            // The field is static, so it is read with a null instance.
            java.lang.reflect.Field f = com.mm.android.direct.intelbrasPad.AppDefine.class.getDeclaredField("PICTUREPATH");
            f.setAccessible(true);
            return (String) f.get(null);
        } catch (Exception e) {
            // Any reflection failure fails the test instead of passing an unchecked error through.
            throw new AssertionError(e);
        }
    }

    @Test
    public void picturesAroundTheAlarmDownloadPlayPauseSeekAndSnapshot() throws Exception {
        card(50000);
        MainActivity main = MainScreen.start();
        Fragment tabs = PlaybackFragmentTest.openPushEvent(main, 1);
        fragment = (PlaybackImageFragment) tabs.getChildFragmentManager().findFragmentById(R.id.fragment_content);
        View screen = fragment.getView();
        // the push event's window leaves the push screen's margin free (13:10)
        int width = main.getWindowManager().getDefaultDisplay().getWidth()
                - main.getResources().getDimensionPixelOffset(R.dimen.push_mode_margin_left);
        assertEquals(width, screen.findViewById(R.id.play_window_and_toolbar).getLayoutParams().width);
        ImageView picture = (ImageView) screen.findViewById(R.id.play_window);
        // a picture every 5 s from 30 s before the alarm to 30 s after: the one downloaded shows
        assertTrue(until(() -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap() == field(fragment, "mBitmap"), 8000));
        PlaybackImageManager manager = (PlaybackImageManager) field(fragment, "mManager");
        // A 60 s window at one picture per 5 s, counting both ends: 60 / 5 + 1 = 13.
        assertEquals(13, field(manager, "mTotalCount"));
        File folder = new File((String) field(manager, "mBaseFilePath"));
        File[] pictures = folder.listFiles();
        // Only five are required, since later pictures may still be downloading.
        assertTrue(pictures.length >= 5);
        assertJpeg(pictures[0]);
        View bar = screen.findViewById(R.id.playback_image_ctrl_bar_port);
        // The bar shows 30 s either side of an alarm at 10:00:00.
        assertEquals("09:59:30", ((TextView) bar.findViewById(R.id.begin_time)).getText());
        assertEquals("10:00:30", ((TextView) bar.findViewById(R.id.end_time)).getText());
        // one a second
        SeekBar seek = (SeekBar) bar.findViewById(R.id.seekbar_bar);
        // The index is taken before waiting. At one picture a second, 2.5 s leaves room for at
        // least one step.
        int shown = (Integer) field(manager, "mCurShowIndex");
        assertTrue(until(() -> (Integer) field(manager, "mCurShowIndex") > shown, 2500));
        // pause holds the picture, play goes on
        click(bar.findViewById(R.id.play_btn));
        int paused = (Integer) field(manager, "mCurShowIndex");
        // 1.5 s is longer than one display step, so a paused index that still moved would show
        // here.
        run(1500);
        assertEquals(paused, field(manager, "mCurShowIndex"));
        click(bar.findViewById(R.id.play_btn));
        assertTrue(until(() -> (Integer) field(manager, "mCurShowIndex") > paused, 2500));
        // a drag to about the middle of the bar goes on from the picture at that time (one each 5 s)
        long t = SystemClock.uptimeMillis();
        // This is the middle of the track, with padding left out.
        float x = seek.getPaddingLeft() + (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight()) / 2f;
        float y = seek.getHeight() / 2f;
        // All events share the down time t. Small moves ending at x make the bar treat this as a
        // drag to x.
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 10, y, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x - 5, y, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x, y, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Progress is a percentage of the 60 s window, then divided by 5 s per picture. For
        // example, 50 gives 50 * 60 / 100 = 30 s, so index 6. Multiplying first keeps integer
        // division from losing the value.
        int at = seek.getProgress() * 60 / 100 / 5;
        assertTrue(at >= 4 && at <= 7);
        int now = (Integer) field(manager, "mCurShowIndex");
        // Playing may have moved on one picture since the seek.
        assertTrue(now == at || now == at + 1);
        // the snapshot copies the picture shown into the local pictures
        click(bar.findViewById(R.id.snapshot_btn));
        File[] saved = new File(pictures()).listFiles();
        // Exactly one file is expected, which holds only because @After deletes this folder.
        assertEquals(1, saved.length);
        assertJpeg(saved[0]);
    }
}
