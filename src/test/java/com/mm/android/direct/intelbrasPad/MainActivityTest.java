/*
 * Tests MainActivity under Robolectric, always through the MainScreen helper. Each test gets a
 * fresh main screen from MainScreen.start, picks side-menu rows with MainScreen.open and reads
 * back the fragment in the content area. The tests cover four areas: the menu's
 * function-to-fragment mapping, the order in which the back key closes things, the list guide's
 * stored flag, and the events fragments send to the activity. They also cover push intents, with
 * and without a password kept in SharedPreferences. Toasts and dialogs are checked through
 * ShadowToast and ShadowDialog, which record the most recent one shown.
 */
package com.mm.android.direct.intelbrasPad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;

import com.mm.android.direct.intelbrasPad.baseclass.BaseFragment;
import com.mm.android.direct.intelbrasPad.db.EMap;
import com.mm.android.direct.intelbrasPad.db.EMapManager;
import com.mm.android.direct.intelbrasPad.deviceManager.DeviceManagerFragment;
import com.mm.android.direct.intelbrasPad.emap.EMapFragment;
import com.mm.android.direct.intelbrasPad.favorite.FavoriteManagerFragment;
import com.mm.android.direct.intelbrasPad.help.HelpFragment;
import com.mm.android.direct.intelbrasPad.localFile.LocalFileFragment;
import com.mm.android.direct.intelbrasPad.localSetting.LocalSettingFragment;
import com.mm.android.direct.intelbrasPad.playback.PlaybackFragment;
import com.mm.android.direct.intelbrasPad.preview.LivePreviewFragment;
import com.mm.android.direct.intelbrasPad.push.PushFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The main screen: its side menu, the back key, the guides, the fragments' events and the push entry. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The application Robolectric created for this test, used for string lookups and
     * SharedPreferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theMenuOpensEachFunction() {
        MainActivity main = MainScreen.start();
        ListView menu = (ListView) main.findViewById(R.id.function_list);
        // Nine rows, one per function id 1 to 9, the ids that MainScreen.open matches against.
        assertEquals(9, menu.getAdapter().getCount());
        // The title bar's left button opens the side menu, and isShowFunView reports whether it is
        // open.
        main.findViewById(R.id.title_left).performClick();
        assertTrue(main.isShowFunView());
        // playback wants a usable SD card with room
        MainScreen.open(main, 2);
        // With no storage state set, playback is refused with this toast, and live preview stays
        // in the content area.
        assertEquals(context.getString(R.string.common_msg_no_sdcard), ShadowToast.getTextOfLatestToast());
        assertTrue(MainScreen.shown(main) instanceof LivePreviewFragment);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The external storage directory now reports 100000 blocks, with 50000 free and 50000
        // available, so playback finds room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // Indexed by function id minus one: for example, id 5 gives screens[4], EMapFragment.
        Class<?>[] screens = {LivePreviewFragment.class, PlaybackFragment.class, DeviceManagerFragment.class,
                LocalFileFragment.class, EMapFragment.class, FavoriteManagerFragment.class, PushFragment.class,
                LocalSettingFragment.class, HelpFragment.class};
        // the refused playback did not become the current function: once a card is in, it opens at once
        for (int id : new int[] {2, 3, 4, 5, 6, 7, 8, 9, 1}) {
            // The loop ends with id 1, so live preview is the shown fragment when the loop
            // finishes.
            Fragment shown = MainScreen.open(main, id);
            assertEquals(screens[id - 1], shown.getClass());
            // Every pick also closes the side menu.
            assertFalse(main.isShowFunView());
            // the current function's row is drawn disabled, the others enabled
            View row = menu.getAdapter().getView(id - 1, null, menu);
            // This looks up the row at position id - 1, so it relies on the menu rows being listed
            // in id order.
            assertFalse(row.findViewById(R.id.device_item_layout).isEnabled());
        }
        // picking the function already shown keeps its fragment
        Fragment live = MainScreen.shown(main);
        // Reopening function 1 while it is shown leaves the same fragment in place rather than
        // making a new one.
        assertEquals(live, MainScreen.open(main, 1));
    }

    @Test
    public void backClosesTheMenuThenTheFragmentThenAsks() {
        MainActivity main = MainScreen.start();
        main.findViewById(R.id.title_left).performClick();
        // First back press: the open menu closes, and no dialog is shown.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isShowFunView());
        assertEquals(null, ShadowDialog.getLatestDialog());

        // the e-map's back listener leaves its edit mode
        EMapManager.instance().addEMap(new EMap("Floor 1", "/sdcard/f1.png", ""));
        MainScreen.open(main, 5);
        View title = main.findViewById(R.id.title_layout);
        View add = title.findViewById(R.id.title_right);
        // title_right_ex puts the e-map into edit mode, which shows as the add button
        // (title_right) being hidden.
        title.findViewById(R.id.title_right_ex).performClick();
        assertEquals(View.GONE, add.getVisibility());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Second back press: the fragment's listener takes the key and leaves edit mode, so the
        // add button returns and still no dialog appears.
        assertEquals(View.VISIBLE, add.getVisibility());
        assertEquals(null, ShadowDialog.getLatestDialog());

        // Third back press: nothing is left to close, so the exit confirmation opens with
        // common_msg_exit_app.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals(context.getString(R.string.common_msg_exit_app),
                ((TextView) confirm.findViewById(R.id.dialog_msg)).getText().toString());
        confirm.findViewById(R.id.cancel_btn).performClick();
        // Cancelling the confirmation keeps the activity running.
        assertFalse(main.isFinishing());
    }

    @Test
    public void theListGuideShowsUntilTapped() {
        // The flag is set before start, so the new main screen shows the guide.
        GuindManager.instance(context).setListGideEnable(true);
        MainActivity main = MainScreen.start();
        // The guide overlay is checked through the parent of the guide_list view.
        View guide = (View) main.findViewById(R.id.guide_list).getParent();
        assertEquals(View.VISIBLE, guide.getVisibility());
        // it dims the screen: live preview's page tips turn their own background clear, not the guide's
        assertTrue(guide.getBackground().getAlpha() > 0);
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());
        // Tapping the guide hides it and also clears the stored flag.
        assertFalse(GuindManager.instance(context).getListGuideEnable());
        // the next start shows it no more
        MainActivity again = MainScreen.start();
        // The stub is still found under its own id, which shows it was never inflated on this
        // start.
        assertTrue(again.findViewById(R.id.list_guide_layout) instanceof android.view.ViewStub);
    }

    @Test
    public void theFragmentsEventsReachTheScreen() {
        MainActivity main = MainScreen.start();
        Fragment devices = MainScreen.open(main, 3);
        Bundle text = new Bundle();
        text.putString("str", "hello");
        ((BaseFragment) devices).sendToActivity(2, text, 0);
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        ((BaseFragment) devices).sendToActivity(3, text, 0);
        // Code 3 opens a progress dialog, and code 4 at the next send hides it.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        ((BaseFragment) devices).sendToActivity(4, null, 0);
        assertFalse(progress.isShowing());

        // 5 opens live preview with the channels
        Bundle channels = new Bundle();
        channels.putIntegerArrayList("channelIds", new ArrayList<>(Arrays.asList(7, 8)));
        ((BaseFragment) devices).postToActivity(5, channels, 0);
        // postToActivity only queues the event, so the looper must idle before the fragment change
        // can be seen.
        MainScreen.idle();
        Fragment live = MainScreen.shown(main);
        assertTrue(live instanceof LivePreviewFragment);
        // The channel list from the bundle reaches live preview as its arguments.
        assertEquals(Arrays.asList(7, 8), live.getArguments().getIntegerArrayList("channelIds"));
        ListView menu = (ListView) main.findViewById(R.id.function_list);
        // Row 0 (live preview) is drawn disabled, so the current function followed the switch.
        assertFalse(menu.getAdapter().getView(0, null, menu).findViewById(R.id.device_item_layout).isEnabled());
    }

    /**
     * A push message whose fields are separated by "::". Only its last field is changed when it is
     * stored (see the stored value below).
     */
    private static final String MSG = "NVR::99::0::1::2026-12-14 10:00:00::5::2::1::::::0";

    private static Intent pushIntent() {
        // Each call builds a new intent, so each activity launch gets its own copy of the extras.
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("type", true).putExtra("msg", MSG).putExtra("pushType", 2);
    }

    @Test
    public void aPushOpensThePushScreenBehindThePassword() {
        // the push screen keeps the message it opened with (the last field set to 1)
        SharedPreferences kept = context.getSharedPreferences("pushMessage", 0);
        // lastIndexOf finds the final "::", so a message ending "...::0" is expected to be stored
        // as "...::1".
        String stored = MSG.substring(0, MSG.lastIndexOf("::")) + "::1";
        MainActivity open = Robolectric.buildActivity(MainActivity.class, pushIntent()).setup().get();
        MainScreen.idle();
        assertTrue(MainScreen.shown(open) instanceof PushFragment);
        // With no password set, the push screen opens at once and keeps the message under key "0".
        assertEquals(stored, kept.getString("0", null));

        // isOpen = 1 with a password in dss_password turns the password gate on for the next
        // launch.
        context.getSharedPreferences("dss_password", 0).edit().putInt("isOpen", 1).putString("password", "pw").commit();
        MainActivity gated = Robolectric.buildActivity(MainActivity.class, pushIntent()).setup().get();
        MainScreen.idle();
        ShadowActivity.IntentForResult gate = shadowOf(gated).getNextStartedActivityForResult();
        assertEquals(115, gate.requestCode);
        assertEquals(8, gate.intent.getIntExtra("type", 0));
        // Behind the gate, the activity starts DialogActivity for result (request 115, type 8) and
        // shows no fragment yet.
        assertEquals(null, MainScreen.shown(gated));
        // Robolectric records the started intent but does not run it, so the dialog is built from
        // that intent by hand. Its result is then handed back with receiveResult.
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, gate.intent).setup().get();
        ((TextView) dialog.findViewById(R.id.enter_password_edit)).setText("pw");
        dialog.findViewById(R.id.group_confirm).performClick();
        shadowOf(gated).receiveResult(gate.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        MainScreen.idle();
        assertTrue(MainScreen.shown(gated) instanceof PushFragment);
        // After the right password the push screen opens, and the second kept message takes the
        // next key, "1".
        assertEquals(stored, kept.getString("1", null));
    }
}
