/*
 * Robolectric tests of DialogActivity's name entry in its add and rename modes. Each test opens
 * the activity with a type and the caller's extras, types a name and clicks the confirm button. It
 * then advances the main looper past the delay before the result and reads the toast, the finish
 * state and the result. The shared checks expect a blank name, a name with a refused character and
 * a name already taken to each get their own toast while the dialog stays open. A new name
 * finishes the dialog with a result that carries it trimmed.
 */
package com.mm.android.direct.intelbrasPad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import java.time.Duration;

import com.mm.android.direct.intelbrasPad.db.AlarmChannelManager;
import com.mm.android.direct.intelbrasPad.db.EMap;
import com.mm.android.direct.intelbrasPad.db.EMapManager;
import com.mm.android.direct.intelbrasPad.db.FavoriteView;
import com.mm.android.direct.intelbrasPad.db.ViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * DialogActivity's name entries, started with the extras their callers give them: views (1 add, 2
 * rename), favourite groups (3, 4), alarm outputs (5), e-maps (6, 7); the password check (8) is run
 * by SplashActivityTest.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private DialogActivity open(Intent extras, int type) {
        // putExtras runs first, so the type given here overrides any type in the caller's extras.
        Intent intent = new Intent(context, DialogActivity.class).putExtras(extras).putExtra("type", type);
        return Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
    }

    /** Types the name, clicks the button and waits out the 200 ms before the result; returns the toast shown. */
    private static String enter(DialogActivity dialog, String name, int button) {
        ((TextView) dialog.findViewById(R.id.groupname_edit)).setText(name);
        // Clearing earlier toasts makes a null return mean that this click showed none.
        ShadowToast.reset();
        dialog.findViewById(button).performClick();
        // Advancing 250 ms covers the 200 ms delay with a margin, so the finish and the result
        // have happened before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        return ShadowToast.getTextOfLatestToast();
    }

    private void checks(DialogActivity dialog, String taken, int button) {
        // A name of spaces counts as empty, and "a<b" must be refused as invalid.
        assertEquals(context.getString(R.string.common_name_null), enter(dialog, "  ", button));
        assertEquals(context.getString(R.string.common_name_invalid), enter(dialog, "a<b", button));
        assertEquals(context.getString(R.string.common_name_exist), enter(dialog, taken, button));
        assertFalse(dialog.isFinishing());
    }

    @Test
    public void viewAndGroupNamesMustBeNewWithinTheirKind() {
        // Front is a view (type 1) and Home a group (type 0), so each kind's checks use a name
        // already taken within that kind.
        ViewManager.instance().addView(new FavoriteView("Front", 1, 4));
        ViewManager.instance().addView(new FavoriteView("Home", 0, 4));
        DialogActivity add = open(new Intent(), 1);
        checks(add, "Front", R.id.group_confirm);
        // a group's name is free for a view
        assertEquals(null, enter(add, " Home ", R.id.group_confirm));
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("Home", shadowOf(add).getResultIntent().getStringExtra("viewname"));

        // renaming keeps its own name
        DialogActivity rename = open(new Intent().putExtra("viewname", "Front"), 2);
        // A rename that is opened with its old name as viewname must accept that same name instead
        // of calling it taken.
        assertEquals(null, enter(rename, "Front", R.id.group_confirm));
        assertEquals("Front", shadowOf(rename).getResultIntent().getStringExtra("viewname"));

        DialogActivity group = open(new Intent(), 3);
        checks(group, "Home", R.id.group_confirm);
        assertEquals(null, enter(group, "Front", R.id.group_confirm));
        assertEquals("Front", shadowOf(group).getResultIntent().getStringExtra("groupname"));

        DialogActivity renameGroup = open(new Intent().putExtra("groupname", "Home"), 4);
        // Cancel also finishes after the delay, with RESULT_CANCELED.
        renameGroup.findViewById(R.id.group_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(renameGroup).getResultCode());
    }

    @Test
    public void anAlarmOutputsNameIsSavedWhenNewOnItsDevice() {
        // Two outputs named from "Door" are inserted on device 5; the dialog edits channel 0, so
        // "Door 2", the other output's name, must count as taken.
        AlarmChannelManager.instance().insertAlarmChannelByDev(5, 2, "Door");
        DialogActivity dialog = open(new Intent().putExtra("deviceId", 5).putExtra("channelId", 0)
                .putExtra("alarmoutName", "Door 1"), 5);
        // An empty output name gets the channel-name toast instead of the shared empty-name one.
        assertEquals(context.getString(R.string.remote_chn_chn_name_null), enter(dialog, "", R.id.group_confirm));
        checks(dialog, "Door 2", R.id.group_confirm);
        assertEquals(null, enter(dialog, "Siren", R.id.group_confirm));
        // Saving finishes with result code 108 and writes the new name to the first output of
        // device 5 in the database.
        assertEquals(108, shadowOf(dialog).getResultCode());
        assertEquals("Siren", AlarmChannelManager.instance().getAlarmChannelsByDev(5).get(0).getName());
    }

    @Test
    public void anEMapsNameMustBeNewUnlessItIsItsOwn() {
        EMapManager.instance().addEMap(new EMap("Floor 1", "/sdcard/f1.png", ""));
        DialogActivity add = open(new Intent(), 6);
        // The e-map modes show the single button instead of the confirm and cancel pair, so the
        // checks click single_bt.
        assertEquals(View.VISIBLE, add.findViewById(R.id.single_bt).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.two_bt_layout).getVisibility());
        checks(add, "Floor 1", R.id.single_bt);
        assertEquals(null, enter(add, "Floor 2", R.id.single_bt));
        assertEquals("Floor 2", shadowOf(add).getResultIntent().getStringExtra("viewname"));

        DialogActivity rename = open(new Intent().putExtra("viewname", "Floor 1"), 7);
        // Renaming an e-map accepts its own current name and finishes with RESULT_OK.
        assertEquals(null, enter(rename, "Floor 1", R.id.single_bt));
        assertEquals(Activity.RESULT_OK, shadowOf(rename).getResultCode());
    }
}
