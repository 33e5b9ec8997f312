/*
 * Drives the e-map list (menu function 5) and the EMapManagerActivity editor it starts for a
 * result. Robolectric records started activities without running them, so each test builds the
 * editor or the device picker from the recorded intent and passes results back by hand. The
 * helpers write JPEG pictures to external storage, send taps, and answer pickers. The tests cover
 * the list's columns and delete mode, adding a map with two channel points that plays one of them,
 * and the editor's refusals, dragging and picture-file handling, all checked against EMapManager's
 * stored rows and the files on disk.
 */
package com.mm.android.direct.intelbrasPad.emap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.DeviceListActivity;
import com.mm.android.direct.intelbrasPad.MainActivity;
import com.mm.android.direct.intelbrasPad.MainScreen;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.db.EMap;
import com.mm.android.direct.intelbrasPad.db.EMapManager;
import com.mm.android.direct.intelbrasPad.favorite.FavoriteManagerFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import com.mm.pc.camera.DirectRealTimeCamera;
import com.mm.pc.component.PlayerComponent;
import com.mm.pc.loginManager.LoginHandleManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

/** E-map (menu function 5): the map list and the editor it opens. */
@RunWith(RobolectricTestRunner.class)
public class EMapFragmentTest {

    /**
     * Writes a black 400x300 JPEG under external storage, creating its folders first, and returns
     * the file. It supplies both the stored map pictures and the pictures handed to the editor's
     * picker.
     */
    static File picture(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /**
     * Looks the button up inside title_layout, so it finds the main title's button and not another
     * view with the same id elsewhere in the activity.
     */
    static View titleButton(Activity a, int id) {
        return a.findViewById(R.id.title_layout).findViewById(id);
    }

    @Test
    public void mapsListedAndDeletedWithTheirPictures() throws Exception {
        File first = picture("emap/a.jpg");
        File second = picture("emap/b.jpg");
        // The maps are stored before the activity starts, so the list reads both of them when it
        // opens.
        EMapManager.instance().addEMap(new EMap("Floor 1", first.getPath(), ""));
        EMapManager.instance().addEMap(new EMap("Floor 2", second.getPath(), ""));
        MainActivity main = MainScreen.start();
        MainScreen.open(main, 5);
        GridView grid = (GridView) main.findViewById(R.id.emap_list);
        int width = main.getResources().getDisplayMetrics().widthPixels;
        int height = main.getResources().getDisplayMetrics().heightPixels;
        // Two columns when the screen is portrait or square (width <= height), four when it is
        // landscape.
        assertEquals(width <= height ? 2 : 4, grid.getNumColumns());
        assertEquals(2, grid.getAdapter().getCount());
        // Position 1 is the second map stored, "Floor 2".
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("Floor 2", ((TextView) cell.findViewById(R.id.emap_item_text)).getText().toString());
        final ImageView image = (ImageView) cell.findViewById(R.id.emap_item_image);
        // The cell's picture loads asynchronously, so the test polls for up to 5000 ms. The
        // intrinsic width of 400 matches the file written by picture().
        assertTrue(MainScreen.waitFor(() -> image.getDrawable() != null, 5000));
        assertEquals(400, image.getDrawable().getIntrinsicWidth());
        // Switches the qualifiers to the opposite orientation, delivers the new configuration by
        // hand, and runs the looper for 100 ms. The column count must then flip, for example from
        // 2 to 4.
        RuntimeEnvironment.setQualifiers(width <= height ? "w800dp-h480dp-land" : "w480dp-h800dp-port");
        main.onConfigurationChanged(main.getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(width <= height ? 4 : 2, grid.getNumColumns());

        // a long press enters delete mode: the delete icons show, the add button goes
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        // In delete mode the add button in the title is hidden.
        assertEquals(View.GONE, titleButton(main, R.id.title_right).getVisibility());
        cell = grid.getAdapter().getView(0, null, grid);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.emap_delete_img).getVisibility());
        cell.findViewById(R.id.emap_delete_img).performClick();
        MainScreen.idle();
        // Deleting asks for confirmation, and only the dialog's confirm button removes the map.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        MainScreen.idle();
        assertEquals(1, EMapManager.instance().getAllEmap().size());
        assertEquals("Floor 2", EMapManager.instance().getAllEmap().get(0).getEmapName());
        // Deleting a map also deletes its picture file; the other map's file stays.
        assertFalse(first.exists());
        assertTrue(second.exists());
        assertEquals(1, grid.getAdapter().getCount());

        // back leaves delete mode first
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MainScreen.idle();
        // The first back press only leaves delete mode, so the add button shows again.
        assertEquals(View.VISIBLE, titleButton(main, R.id.title_right).getVisibility());
    }

    /**
     * Sends a down and an up at the same point 50 ms apart, so the view sees a tap and not a drag.
     * The coordinates are relative to the view.
     */
    static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        MainScreen.idle();
    }

    /** Picks the demo recorder's channel with the given index in the device list the editor opened. */
    static void pickChannel(Activity editor, int index) {
        // The editor starts the device list for a result with the extra type "emap". The test
        // builds that DeviceListActivity itself from the recorded intent.
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals("emap", started.intent.getStringExtra("type"));
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, started.intent).setup().get();
        ListView tree = (ListView) list.findViewById(R.id.list_tree);
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            View row = tree.getAdapter().getView(i, null, tree);
            // The first click on the "Demo" row opens it. The channel is then clicked at i + 1 +
            // index, so this relies on the device's channels being listed directly after its row.
            if ("Demo".equals(((TextView) row.findViewById(R.id.device_item_desc)).getText().toString())) {
                tree.performItemClick(tree.getChildAt(i - tree.getFirstVisiblePosition()), i, i);
                MainScreen.idle();
                tree.performItemClick(null, i + 1 + index, i + 1 + index);
                break;
            }
        }
        // Picking a channel finishes the list, and its result code and intent are passed back to
        // the editor.
        assertTrue(list.isFinishing());
        shadowOf(editor).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        MainScreen.idle();
    }

    @Test
    public void editorAddsAMapWithTwoChannelsAndOpensOne() throws Exception {
        MainActivity main = MainScreen.start();
        MainScreen.open(main, 5);
        titleButton(main, R.id.title_right).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Built from the intent the add button recorded, so the editor gets the same extras it
        // would get in the app.
        EMapManagerActivity editor = Robolectric.buildActivity(EMapManagerActivity.class, started.intent).setup().get();

        // the picture from the host's picker
        editor.findViewById(R.id.emap_picture_btn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Answers the ACTION_PICK request with a file URI of a newly written picture.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture("DCIM/plan.jpg"))));
        MainScreen.idle();

        // two points, each given a channel of the demo recorder
        View map = editor.findViewById(R.id.emap_map_layout);
        // The map must already be laid out, because the taps below are placed at fractions of its
        // size.
        assertTrue(map.getWidth() > 0);
        // Places a point at a quarter of the width and binds the demo recorder's first channel to
        // it. The next point goes at three quarters and gets the second channel.
        tap(map, map.getWidth() / 4f, map.getHeight() / 2f);
        pickChannel(editor, 0);
        tap(map, map.getWidth() * 3 / 4f, map.getHeight() / 2f);
        pickChannel(editor, 1);

        // save asks for the name first
        editor.findViewById(R.id.emap_title).findViewById(R.id.title_right).performClick();
        // Saving first opens the name dialog; nameDialog fills it in and confirms.
        FavoriteManagerFragmentTest.nameDialog(editor, "Plant");
        List<EMap> maps = EMapManager.instance().getAllEmap();
        assertEquals(1, maps.size());
        assertEquals("Plant", maps.get(0).getEmapName());
        int id = maps.get(0).getEmapId();
        String desc = maps.get(0).getEmapDesc();
        // The description holds one ";"-separated entry per point, each with the channel id and
        // then the position as fractions of the map. The first point, at width / 4, becomes
        // "1,0.25…".
        assertEquals(2, desc.split(";").length);
        assertTrue(desc.startsWith("1,0.25"));

        // back to the list, which shows the new map; open it again: the placements come back
        editor.findViewById(R.id.emap_title).findViewById(R.id.title_left).performClick();
        // The editor's result is passed back to the main activity by hand so that the list
        // reloads.
        shadowOf(main).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        MainScreen.idle();
        GridView grid = (GridView) main.findViewById(R.id.emap_list);
        assertTrue(grid.isShown());
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        started = shadowOf(main).getNextStartedActivityForResult();
        editor = Robolectric.buildActivity(EMapManagerActivity.class, started.intent).setup().get();
        MainScreen.idle();
        map = editor.findViewById(R.id.emap_map_layout);
        // The test takes child 2 as the marker of the second point. Its centre must land within 1
        // pixel of three quarters of the width, so the placement is restored from the stored
        // fraction.
        View second = ((android.view.ViewGroup) map).getChildAt(2);
        assertEquals(Math.round(map.getWidth() * 3 / 4f), second.getLeft() + second.getWidth() / 2, 1);

        // a tap on a placed channel plays it live in the popup
        tap(map, second.getLeft() + second.getWidth() / 2f, second.getTop() + second.getHeight() / 2f);
        // The popup and the player are private fields of the editor, so they are read by
        // reflection.
        assertTrue(ReflectionHelpers.<PopupWindow>getField(editor, "mPlayPopup").isShowing());
        final PlayerComponent player = ReflectionHelpers.getField(editor, "mPlayerComponent");
        assertTrue(MainScreen.waitFor(() -> player.isStreamPlayed(0), 5000));
        // The second point was given the demo recorder's second channel, which plays as channel ID
        // 2.
        assertEquals(2, ((DirectRealTimeCamera) player.getCamera(0)).getChannelID());
        // no "+" open icon over the playing video, as in live preview
        assertFalse(ReflectionHelpers.<Boolean>getField(player.getWindow(0), "mOpen"));

        // rename: edit, the name button (dialog type 7), save: the same row, its placements kept
        editor.findViewById(R.id.emap_title).findViewById(R.id.title_right).performClick();
        // The first press of the title's right button returns to editing, and the press after the
        // name dialog saves.
        editor.findViewById(R.id.emap_name_btn).performClick();
        FavoriteManagerFragmentTest.nameDialog(editor, "Plant West");
        editor.findViewById(R.id.emap_title).findViewById(R.id.title_right).performClick();
        maps = EMapManager.instance().getAllEmap();
        assertEquals(1, maps.size());
        // The rename updates the same row: its id and its placement description are unchanged.
        assertEquals(id, maps.get(0).getEmapId());
        assertEquals("Plant West", maps.get(0).getEmapName());
        assertEquals(desc, maps.get(0).getEmapDesc());
        // Logs out the device that owns channel 2, which was logged in when that channel played.
        LoginHandleManager.instance().logoutDeviceById(DeviceManager.instance().getDeviceByChannelID(2).getId());
    }

    /**
     * Answers the editor's most recent start-for-result with the given code and data. Examples are
     * RESULT_CANCELED for a closed picker, or 100 with a "channelId" extra for a chosen channel.
     */
    static void handBack(Activity editor, int code, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(started.intent, code, data);
        MainScreen.idle();
    }

    static void pictureFor(Activity editor, File file) {
        editor.findViewById(R.id.emap_picture_btn).performClick();
        handBack(editor, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * The title's right button switches the editor between saving and editing, so some calls here
     * save and others reopen editing.
     */
    static void save(Activity editor) {
        editor.findViewById(R.id.emap_title).findViewById(R.id.title_right).performClick();
        MainScreen.idle();
    }

    @Test
    public void editorSavesOnlyWholeMapsAndKeepsOnePicture() throws Exception {
        MainActivity main = MainScreen.start();
        MainScreen.open(main, 5);
        titleButton(main, R.id.title_right).performClick();
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        EMapManagerActivity editor = Robolectric.buildActivity(EMapManagerActivity.class, open).setup().get();

        // no picture: refused
        save(editor);
        // Saving without a picture is refused with the emap_image_invalid toast.
        assertEquals(editor.getString(R.string.emap_image_invalid), ShadowToast.getTextOfLatestToast());

        // a point with no channel is refused; a channel already on the map is refused
        pictureFor(editor, picture("DCIM/a.jpg"));
        View map = editor.findViewById(R.id.emap_map_layout);
        // The tap adds a point, and the cancelled picker leaves it with no channel, so the next
        // save is refused with emap_channel_notbind.
        tap(map, 50, 50);
        handBack(editor, Activity.RESULT_CANCELED, null);
        save(editor);
        assertEquals(editor.getString(R.string.emap_channel_notbind), ShadowToast.getTextOfLatestToast());
        editor.findViewById(R.id.emap_channel_btn).performClick();
        // The channel button binds channel 1 to the existing point through a result with code 100.
        handBack(editor, 100, new Intent().putExtra("channelId", 1));
        tap(map, 150, 50);
        handBack(editor, 100, new Intent().putExtra("channelId", 1));
        // A second point given channel 1 again is refused with emap_chn_already_bind. The delete
        // button then removes it, and the saved description has a single entry.
        assertEquals(editor.getString(R.string.emap_chn_already_bind), ShadowToast.getTextOfLatestToast());
        editor.findViewById(R.id.emap_delete_btn).performClick();
        // the bound point is dragged
        long t = SystemClock.uptimeMillis();
        // Down at the point, move and up at (120, 90). The saved entry must hold the drop position
        // as fractions of the map with four decimals, for example 120 / width.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 90, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 120, 90, 0));
        save(editor);
        // A name containing an apostrophe is stored unchanged.
        FavoriteManagerFragmentTest.nameDialog(editor, "Plant's yard");
        EMap saved = EMapManager.instance().getAllEmap().get(0);
        assertEquals("Plant's yard", saved.getEmapName());
        assertEquals(String.format(java.util.Locale.US, "1,%.4f,%.4f", 120f / map.getWidth(), 90f / map.getHeight()),
                saved.getEmapDesc());
        File first = new File(saved.getEmapPath());
        assertTrue(first.exists());

        // a new picture saved replaces the old file; one left unsaved goes
        save(editor);
        pictureFor(editor, picture("DCIM/b.jpg"));
        // The earlier save call put the editor back into editing. After saving the new picture,
        // the row keeps its id and description, the old picture file is gone, and the new one
        // exists.
        save(editor);
        EMap updated = EMapManager.instance().getAllEmap().get(0);
        assertEquals(saved.getEmapId(), updated.getEmapId());
        assertEquals(saved.getEmapDesc(), updated.getEmapDesc());
        assertFalse(first.exists());
        assertTrue(new File(updated.getEmapPath()).exists());
        save(editor);
        pictureFor(editor, picture("DCIM/c.jpg"));
        // The editor's working copy of the unsaved picture is found through UIUtility's static
        // mPathName. Backing out deletes that file and leaves the stored row and its path as they
        // were.
        File unsaved = new File(ReflectionHelpers.<String>getStaticField(
                com.mm.android.direct.intelbrasPad.utility.UIUtility.class, "mPathName"));
        assertTrue(unsaved.exists());
        editor.onBackPressed();
        assertFalse(unsaved.exists());
        assertEquals(updated.getEmapPath(), EMapManager.instance().getAllEmap().get(0).getEmapPath());
        assertEquals(1, EMapManager.instance().getAllEmap().size());
    }
}
