/*
 * Tests the favourites screen as the main activity hosts it, with groups stored as views of type 0
 * and view collections as type 1 in ViewManager, and a group's channels in ViewChannelManager. The
 * static helpers act as a user would: they fill in and confirm the naming DialogActivity and hand
 * its result back to the host, long-press rows, pick items from the long-press menu and confirm
 * delete dialogs. After each action the checks read both the on-screen list adapter and the
 * managers' stored data. Each test first resets the list panel's singleton manager and the click
 * guard, because both are static and would otherwise carry over from an earlier test.
 */
package com.mm.android.direct.intelbrasPad.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.DialogActivity;
import com.mm.android.direct.intelbrasPad.ListElement;
import com.mm.android.direct.intelbrasPad.MainActivity;
import com.mm.android.direct.intelbrasPad.MainScreen;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.db.FavoriteView;
import com.mm.android.direct.intelbrasPad.db.ViewChannel;
import com.mm.android.direct.intelbrasPad.db.ViewChannelManager;
import com.mm.android.direct.intelbrasPad.db.ViewManager;
import com.mm.android.direct.intelbrasPad.list.ListFragmentManager;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;
import com.mm.android.direct.intelbrasPad.widget.dialog.MyAlertDialog;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Favourites (menu function 6): the group and view tabs as the main screen hosts them. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteManagerFragmentTest {

    /** The list panel's manager outlives a test's main screen: drop it as that screen's onDestroy does. */
    @Before
    public void dropWhatAnEarlierMainScreenLeft() {
        // The singleton is fetched with a null argument only so it can be released.
        ListFragmentManager.getInstance(null).unInit();
        noClickJustBefore();
    }

    /** The double-click guard drops a click within 500 ms (real time) of the one before, as a person's is not. */
    static void noClickJustBefore() {
        // A last click time of 0 lies far in the past, so the first click of this test is never
        // taken for a double click.
        ReflectionHelpers.setStaticField(UIUtility.class, "mLastClickTime", 0L);
    }

    /** Runs the DialogActivity the screen started: types each name, clicks confirm, hands back its result. */
    public static DialogActivity nameDialog(Activity host, String... names) {
        // This is the most recent activity started for a result, so it has to be called right
        // after the action that opened the dialog.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(DialogActivity.class.getName(), started.intent.getComponent().getClassName());
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, started.intent).setup().get();
        for (String name : names) {
            ((TextView) dialog.findViewById(R.id.groupname_edit)).setText(name);
            // The dialog shows either a single button or a confirm and cancel pair, depending on
            // how it was opened, so the helper clicks whichever of the two is visible.
            View confirm = dialog.findViewById(R.id.single_bt).getVisibility() == View.VISIBLE
                    ? dialog.findViewById(R.id.single_bt) : dialog.findViewById(R.id.group_confirm);
            confirm.performClick();
            // Letting 250 ms of main-looper time pass runs the work the click posted before the
            // next name is typed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        // Only an accepted name closes the dialog; if the last name given were refused, this check
        // would fail.
        assertTrue(dialog.isFinishing());
        // Both the result code and the data go back, so the host reacts as it would after a real
        // dialog.
        shadowOf(host).receiveResult(started.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        MainScreen.idle();
        return dialog;
    }

    static ListView list(Fragment tabs) {
        // The right panel's fragment is swapped as the user moves between lists, so callers look
        // it up again after each such change rather than keeping an old ListView.
        Fragment shown = tabs.getChildFragmentManager().findFragmentById(R.id.right_fragment);
        return (ListView) shown.getView().findViewById(R.id.fav_list);
    }

    static String row(ListView list, int position, int textId) {
        // Building a fresh row through the adapter reads the bound text even when the ListView has
        // not laid out its children.
        View v = list.getAdapter().getView(position, null, list);
        return ((TextView) v.findViewById(textId)).getText().toString();
    }

    /** Picks an item of the long-press menu or confirms the latest confirm dialog. */
    static void menuItem(int which) {
        // The long-press menu and the confirm prompts are MyAlertDialogs, and this helper reads
        // the latest one shown; item 0 is rename and item 1 is delete in these tests.
        MyAlertDialog menu = (MyAlertDialog) ShadowDialog.getLatestDialog();
        ListView items = (ListView) menu.findViewById(R.id.dialog_list);
        items.performItemClick(null, which, which);
        MainScreen.idle();
    }

    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        MainScreen.idle();
    }

    /** A long press as the list delivers it: the click follows unless the long-press handler used it up. */
    static void longPress(ListView list, int position) {
        // onItemLongClick returns true when it has used the press, and only a false return lets
        // the ordinary click through, as a real list does.
        if (!list.getOnItemLongClickListener().onItemLongClick(list, null, position, position)) {
            list.performItemClick(null, position, position);
        }
        MainScreen.idle();
    }

    static void clickTitleRight(Fragment tabs) {
        Fragment shown = tabs.getChildFragmentManager().findFragmentById(R.id.right_fragment);
        shown.getView().findViewById(R.id.title_layout).findViewById(R.id.title_right).performClick();
        MainScreen.idle();
    }

    @Test
    public void groupsAddRenameDeleteAndTheirChannels() {
        MainActivity main = MainScreen.start();
        Fragment tabs = MainScreen.open(main, 6);
        ListView groups = list(tabs);
        // A group named "Taken" is stored before the add, so the name dialog has a duplicate to
        // refuse.
        ViewManager.instance().addView(new FavoriteView("Taken", 0));
        int n = ViewManager.instance().getViewsByType(0).size() + 1; // with the one added below

        // add: the empty and the taken name are refused, then a free one is added
        clickTitleRight(tabs);
        // Both "" and "Taken" are refused and the dialog stays open; "Hall" is accepted. The
        // latest toast is still the duplicate-name one, so the accepted name shows no toast.
        nameDialog(main, "", "Taken", "Hall");
        assertEquals(getString(main, R.string.common_name_exist), ShadowToast.getTextOfLatestToast());
        groups = list(tabs);
        assertEquals(n, groups.getAdapter().getCount());
        // New groups are listed last: with two groups before the add, n is 3 and "Hall" sits at
        // position 2.
        assertEquals("Hall", row(groups, n - 1, R.id.device_item_desc));

        // a long press opens the menu and does not open the group underneath
        longPress(groups, n - 1);
        MainScreen.idle();
        // The panel still holds the group list, so the long press did not open the group.
        assertTrue(tabs.getChildFragmentManager().findFragmentById(R.id.right_fragment) instanceof FavoriteGroupFragment);
        menuItem(0);
        nameDialog(main, "Yard");
        // The rename is stored at the same index the list shows.
        assertEquals("Yard", ViewManager.instance().getViewsByType(0).get(n - 1).getName());

        // open the group, add two channels through the tree, remove one
        groups.performItemClick(null, n - 1, n - 1);
        MainScreen.idle();
        Fragment channels = tabs.getChildFragmentManager().findFragmentById(R.id.right_fragment);
        assertTrue(channels instanceof FavoriteGroupChannelFragment);
        channels.getView().findViewById(R.id.title_layout).findViewById(R.id.title_right).performClick();
        MainScreen.idle();
        // The channel tree is a dialog fragment found by the tag "dialog" in the fragment manager
        // of the channel panel.
        FavTreeDialogFragment tree = (FavTreeDialogFragment) channels.getFragmentManager().findFragmentByTag("dialog");
        ListView treeList = (ListView) tree.getDialog().findViewById(R.id.list_tree);
        treeList.performItemClick(null, 0, 0); // the demo recorder unfolds
        treeList.performItemClick(null, 1, 1);
        treeList.performItemClick(null, 2, 2);
        // start_parent saves the ticked channels to the group.
        tree.getDialog().findViewById(R.id.start_parent).performClick();
        MainScreen.idle();
        int groupId = ViewManager.instance().getViewsByType(0).get(n - 1).getId();
        List<ViewChannel> saved = ViewChannelManager.instance().getChannelsByViewId(groupId);
        assertEquals(2, saved.size());
        ListView rows = (ListView) channels.getView().findViewById(R.id.fav_list);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Demo", row(rows, 0, R.id.dev_name));
        // A long press on a channel row goes straight to a confirm prompt, with no menu in
        // between.
        longPress(rows, 0);
        confirm();
        assertEquals(1, ViewChannelManager.instance().getChannelsByViewId(groupId).size());
        assertEquals(1, rows.getAdapter().getCount());

        // back to the list; delete the group after the confirm
        channels.getView().findViewById(R.id.title_layout).findViewById(R.id.title_left).performClick();
        MainScreen.idle();
        groups = list(tabs);
        longPress(groups, n - 1);
        MainScreen.idle();
        menuItem(1);
        confirm();
        assertEquals(n - 1, ViewManager.instance().getViewsByType(0).size());
        assertEquals(n - 1, groups.getAdapter().getCount());
    }

    @Test
    public void viewsListedRenamedAndDeleted() {
        // Type 1 makes these view collections; they are stored before the screen opens, so the
        // list shows them when it is built.
        ViewManager.instance().addView(new FavoriteView("Lobby", 1, 4));
        ViewManager.instance().addView(new FavoriteView("Gate", 1, 4));
        MainActivity main = MainScreen.start();
        Fragment tabs = MainScreen.open(main, 6);
        tabs.getView().findViewById(R.id.favorite_viewcollection_btn).performClick();
        MainScreen.idle();
        ListView views = list(tabs);
        // The add button is hidden on the views tab, so view collections can't be added from this
        // tab.
        assertEquals(View.INVISIBLE, ((View) views.getParent().getParent()).findViewById(R.id.title_right).getVisibility());
        assertEquals(2, views.getAdapter().getCount());
        assertEquals("Gate", row(views, 1, R.id.device_item_desc));

        // rename: the other view's name is refused, the view's own name passes unchanged
        longPress(views, 1);
        assertTrue(tabs.getChildFragmentManager().findFragmentById(R.id.right_fragment) instanceof FavoriteViewFragment);
        menuItem(0);
        // "Lobby" is refused because the other view already has that name, and "Porch" closes the
        // dialog.
        nameDialog(main, "Lobby", "Porch");
        assertEquals("Porch", row(views, 1, R.id.device_item_desc));
        assertEquals("Porch", ViewManager.instance().getViewsByType(1).get(1).getName());

        // Position 0 is "Lobby", and deleting it leaves "Porch" as the only view.
        longPress(views, 0);
        menuItem(1);
        confirm();
        assertEquals(1, ViewManager.instance().getViewsByType(1).size());
        assertEquals(1, views.getAdapter().getCount());
    }

    /**
     * Rows are matched by element name because the tree's positions shift as nodes fold and
     * unfold. The row view is passed as the list would pass it, and it is null when the row is off
     * screen.
     */
    static void clickRow(ListView tree, String name) {
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            if (name.equals(((ListElement) tree.getAdapter().getItem(i)).getName())) {
                tree.performItemClick(tree.getChildAt(i - tree.getFirstVisiblePosition()), i, i);
                MainScreen.idle();
                return;
            }
        }
        // When no row matches, the error lists every row name joined by '|', so the failure shows
        // what the tree held.
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < tree.getAdapter().getCount(); i++) b.append(((ListElement) tree.getAdapter().getItem(i)).getName()).append('|');
        throw new AssertionError("no row " + name + " in " + b);
    }

    @Test
    public void theTreeReplacesTheGroupsChannels() {
        ViewManager.instance().addView(new FavoriteView("Hall", 0));
        // The test expects one group already listed before "Hall", which makes "Hall" the second
        // entry.
        int groupId = ViewManager.instance().getViewsByType(0).get(1).getId();
        List<ViewChannel> channels = new ArrayList<ViewChannel>();
        // The group starts with channels 1 and 3 stored.
        channels.add(new ViewChannel(1, 1, 0, 0, groupId));
        channels.add(new ViewChannel(3, 1, 0, 0, groupId));
        ViewChannelManager.instance().insertChannelsByViewid(groupId, channels);
        MainActivity main = MainScreen.start();
        Fragment tabs = MainScreen.open(main, 6);
        list(tabs).performItemClick(null, 1, 1);
        MainScreen.idle();
        Fragment shown = tabs.getChildFragmentManager().findFragmentById(R.id.right_fragment);
        shown.getView().findViewById(R.id.title_layout).findViewById(R.id.title_right).performClick();
        MainScreen.idle();
        FavTreeDialogFragment tree = (FavTreeDialogFragment) shown.getFragmentManager().findFragmentByTag("dialog");
        // the group's channels come preselected
        TextView confirm = (TextView) tree.getDialog().findViewById(R.id.start_preview);
        // The confirm button's count shows that both stored channels were ticked when the tree
        // opened.
        assertTrue(confirm.getText().toString().endsWith("(2)"));
        ListView rows = (ListView) tree.getDialog().findViewById(R.id.list_tree);
        clickRow(rows, "Demo");
        clickRow(rows, "Channel 01");
        clickRow(rows, "Channel 02");
        tree.getDialog().findViewById(R.id.start_parent).performClick();
        MainScreen.idle();
        List<Integer> ids = new ArrayList<Integer>();
        for (ViewChannel c : ViewChannelManager.instance().getChannelsByViewId(groupId)) {
            ids.add(c.getChannelId());
        }
        // The expected change is from 1 and 3 to 2 and 3: Channel 01 is unticked and Channel 02 is
        // ticked. The ids are sorted because the stored order is not part of what is checked.
        assertEquals(Arrays.asList(2, 3), sorted(ids));
        assertEquals(2, ((ListView) shown.getView().findViewById(R.id.fav_list)).getAdapter().getCount());
    }

    /** The system restores the tree dialog with the screen's saved state: it must be made again without arguments. */
    @Test
    public void theOpenTreeSurvivesTheScreenBeingRestored() {
        MainActivity main = MainScreen.start();
        Fragment tabs = MainScreen.open(main, 6);
        list(tabs).performItemClick(null, 0, 0);
        MainScreen.idle();
        clickTitleRight(tabs);
        assertNotNull(tabs.getChildFragmentManager().findFragmentByTag("dialog"));
        Bundle saved = new Bundle();
        // Saving through the instrumentation records the fragment state, including the open tree
        // dialog, as the system would when the screen is destroyed.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, saved);
        // The activity is rebuilt from that bundle, so the fragment manager recreates the tree
        // dialog on its own.
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        MainScreen.idle();
        // The restored screen reaches a shown fragment, which means recreating the dialog did not
        // fail.
        assertNotNull(MainScreen.shown(restored));
    }

    static List<Integer> sorted(List<Integer> ids) {
        // The list is sorted in place, and the same list is returned so the call can sit inside an
        // assertion.
        Collections.sort(ids);
        return ids;
    }

    static String getString(Activity a, int id) {
        return a.getString(id);
    }
}
