/*
 * Tests the local file screen with real files on a shadowed SD card. setUp mounts the card with
 * free space, empties the snapshot folder and makes the video folder. The helpers write
 * timestamp-named recordings, each with a 16-pixel JPEG cover beside it, plus damaged recordings
 * and snapshot JPEGs. Each test starts the main activity through open(), which waits for the app's
 * own scan to count the same files before it opens the screen. The tests then click through the
 * grids, the edit bar, the popups, the picture viewer and the player, and find views by walking
 * the view tree. later() comes before most grid clicks so that the app's repeated-tap guard lets
 * them through.
 */
package com.mm.android.direct.intelbrasPad.localFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.MainActivity;
import com.mm.android.direct.intelbrasPad.MainScreen;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.pc.player.DavFile;
import com.mm.uc.CellWindow;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** Local files (menu function 4) on recordings and snapshots named and kept as the program keeps them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class LocalFileFragmentTest {
    /**
     * Snapshot and recording folders taken from LocalFileManager. Only the snapshot folder is
     * emptied around each test.
     */
    private File mSnap;
    private File mVideo;

    @Before
    public void setUp() throws Exception {
        // one SD card for the process, mounted, with room: the folder the program took at its start
        File sd = new File(LocalFileManager.SDCARD);
        ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 50000 of 100000 blocks as free and available, enough for a snapshot. The
        // snapshot test later drops this to 2000 to get the not-enough message.
        ShadowStatFs.registerStats(sd, 100000, 50000, 50000);
        mSnap = new File(LocalFileManager.IMAGE_PATH);
        mVideo = new File(LocalFileManager.VIDEO_PATH);
        // Removes the folder itself too; jpeg() creates it again through mkdirs when a picture is
        // written.
        delete(mSnap);
        mVideo.mkdirs();
    }

    @After
    public void tearDown() {
        delete(mSnap);
    }

    @Test
    public void gridsShowFilesByDayWithCovers() throws Exception {
        // Today's recordings are written oldest first, but the grid must list them newest first.
        record(name(0, "093000"), 5);
        record(name(0, "101500"), 5);
        record(name(-1, "080000"), 5);
        String older = name(-400, "120000");
        record(older, 5);
        picture(name(0, "110000"));
        picture(name(-1, "110000"));
        LocalFileFragment f = open();
        GridView grid = grid(f, LocalFileVideoFragment.class);
        // Characters 0–4, 4–6 and 6–8 of the name are year, month and day, joined with hyphens:
        // days older than yesterday are headed by their date.
        String day = older.substring(0, 4) + "-" + older.substring(4, 6) + "-" + older.substring(6, 8);
        assertEquals(Arrays.asList("Today", "Yesterday", day), headers(grid));
        // Days come newest first, and times within a day too, so 10:15 comes before 09:30 even
        // though it was written later.
        assertEquals(Arrays.asList("10:15:00", "09:30:00", "08:00:00", "12:00:00"), labels(grid));
        assertCoversShown(grid, 4);

        later();
        f.getView().findViewById(R.id.localfile_pic_btn_l).performClick();
        MainScreen.idle();
        // Each tab shows its own pane in the right container; the picture grid has two days, so
        // two covers.
        grid = grid(f, LocalFilePicFragment.class);
        assertEquals(Arrays.asList("Today", "Yesterday"), headers(grid));
        assertCoversShown(grid, 2);
    }

    @Test
    public void editModeSelectsDeletesAndShares() throws Exception {
        // Grid cells of recordings are keyed by their cover path, which is why every click goes
        // through cover().
        String a = record(name(0, "093000"), 5), b = record(name(0, "101500"), 5);
        MainActivity activity = (MainActivity) open().getActivity();
        GridBaseFragment video = (GridBaseFragment) shownPane(activity);
        GridView grid = (GridView) video.getView().findViewById(R.id.grid);
        View bar = video.getView().findViewById(R.id.action_bar);
        video.getView().findViewById(R.id.title_right).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // nothing selected: the buttons are off and delete asks no confirmation
        assertFalse(bar.findViewById(R.id.delete).isEnabled());
        bar.findViewById(R.id.delete).performClick();
        // With nothing selected, delete shows no popup at all, so no popup has been shown in this
        // test yet.
        assertEquals(null, latestPopup());

        clickItem(grid, cover(a));
        assertTrue(bar.findViewById(R.id.delete).isEnabled());
        bar.findViewById(R.id.delete).performClick();
        PopupWindow confirm = latestPopup();
        assertTrue(confirm.isShowing());
        confirm.getContentView().findViewById(R.id.localfile_delete_bt).performClick();
        MainScreen.idle();
        assertFalse(confirm.isShowing());
        // Deleting a recording also removes its cover. The other pair stays, and edit mode ends by
        // itself.
        assertFalse(new File(a).exists());
        assertFalse(new File(cover(a)).exists());
        assertTrue(new File(b).exists());
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(Arrays.asList("10:15:00"), labels(grid));

        // a long press enters edit mode; select all, share
        int p = position(grid, cover(b));
        // The position is passed as both position and id, as the grid's own listener expects.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid, p, p);
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.findViewById(R.id.all).performClick();
        bar.findViewById(R.id.share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("video/*", share.getType());
        // Only the .dav of the one remaining recording is shared, as a file URI, not its cover.
        assertEquals(Arrays.asList(Uri.parse("file://" + b)),
                share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        // A finished share returns RESULT_OK, which is what takes the screen out of edit mode.
        shadowOf(activity).receiveResult(share, Activity.RESULT_OK, null);
        MainScreen.idle();
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void exportConvertsSelectedRecordingsToMp4() throws Exception {
        String a = record(name(0, "093000"), 5), b = record(name(0, "101500"), 5);
        // The damaged file still counts among the three selected recordings but fails to convert.
        damaged(name(0, "120000"));
        MainActivity activity = (MainActivity) open().getActivity();
        GridBaseFragment video = (GridBaseFragment) shownPane(activity);
        View bar = video.getView().findViewById(R.id.action_bar);
        video.getView().findViewById(R.id.title_right).performClick();
        bar.findViewById(R.id.all).performClick();
        bar.findViewById(R.id.export).performClick();
        PopupWindow progress = latestPopup();
        assertTrue(progress.isShowing());
        // The toast marks the end of the export, so polling for it waits out the background
        // conversion.
        assertTrue(MainScreen.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertEquals("Export finished: 2 of 3 recordings converted", ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
        assertEquals("Exporting to MP4(" + LocalFileManager.MP4_PATH + ") 100%",
                ((TextView) progress.getContentView().findViewById(R.id.text)).getText().toString());
        assertEquals(View.GONE, bar.getVisibility());
        for (String dav : new String[] {a, b}) {
            File mp4 = new File(LocalFileManager.MP4_PATH, new File(dav).getName().replace(".dav", ".mp4"));
            // Each MP4 is exactly 32 bytes longer than its recording, and keeps the name with the
            // extension swapped.
            assertEquals(new File(dav).length() + 32, mp4.length());
        }
        // The damaged recording leaves no MP4 behind, so only two files are present.
        assertEquals(2, new File(LocalFileManager.MP4_PATH).list().length);
    }

    @Test
    public void pictureViewerPagesThroughTheDay() throws Exception {
        String first = picture(name(0, "110000")), second = picture(name(0, "100000"));
        picture(name(0, "090000"));
        picture(name(-1, "110000"));
        MainActivity activity = (MainActivity) open().getActivity();
        later();
        activity.findViewById(R.id.localfile_pic_btn_l).performClick();
        MainScreen.idle();
        later();
        clickItem((GridView) shownPane(activity).getView().findViewById(R.id.grid), second);
        MainScreen.idle();
        Fragment viewer = shownPane(activity);
        assertTrue(viewer instanceof LocalFilePicReviewFragment);
        TextView title = (TextView) viewer.getView().findViewById(R.id.title_center);
        ViewPager pager = (ViewPager) viewer.getView().findViewById(R.id.viewpager);
        // The viewer pages only the clicked picture's day, newest first: 10:00 is second of
        // today's three, at pager index 1.
        assertEquals("2/3", title.getText().toString());
        assertEquals(1, pager.getCurrentItem());
        // a swipe to the left shows the next (older) picture of the day
        pager.beginFakeDrag();
        // Dragging by 70% of the width, to the left, is enough to settle on the next page.
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        MainScreen.idle();
        assertEquals("3/3", title.getText().toString());
        viewer.getView().findViewById(R.id.title_left).performClick();
        MainScreen.idle();
        assertTrue(shownPane(activity) instanceof LocalFilePicFragment);
    }

    @Test
    public void playerPlaysPausesChangesSpeedSeeksSnapsAndEnds() throws Exception {
        String rec = record(name(0, "093000"), 20);
        String bad = damaged(name(0, "120000"));
        MainActivity activity = (MainActivity) open().getActivity();
        later();
        clickItem((GridView) shownPane(activity).getView().findViewById(R.id.grid), cover(rec));
        MainScreen.idle();
        Fragment player = shownPane(activity);
        assertTrue(player instanceof LocalFileVideoReviewFragment);
        View ctrl = player.getView().findViewById(R.id.localfile_ctrl_bar_l);
        CellWindow cell = ((PlayWindow) player.getView().findViewById(R.id.player)).getCell(0);
        View play = ctrl.findViewById(R.id.play_btn);
        assertTrue(MainScreen.waitFor(() -> play.isSelected(), 3000));
        // The times come from the recording's timestamps: the start is 09:30:00 and the 20
        // one-second entries end at 09:30:20.
        assertEquals("09:30:00", ((TextView) ctrl.findViewById(R.id.begin_time)).getText().toString());
        assertEquals("09:30:20", ((TextView) ctrl.findViewById(R.id.end_time)).getText().toString());

        ctrl.findViewById(R.id.snapshot_btn).performClick();
        // The snapshot is written into the same snapshot folder, and a static flag tells the
        // picture grid to reload.
        assertEquals(1, mSnap.list((d, n) -> n.endsWith(".jpg")).length);
        assertTrue(LocalFilePicFragment.mIsNeedRefresh);

        play.performClick();
        MainScreen.idle();
        assertFalse(play.isSelected());
        // faster resumes; 8x at most, then half of it
        for (int id : new int[] {R.id.faster_btn, R.id.faster_btn, R.id.faster_btn, R.id.faster_btn, R.id.slower_btn}) {
            ctrl.findViewById(id).performClick();
        }
        MainScreen.idle();
        assertTrue(play.isSelected());
        // seek to 12 s of 20: at 4x each second of play moves 4 s on (80%), then the end resets the bar
        SeekBar seek = (SeekBar) ctrl.findViewById(R.id.seekbar_bar);
        drag(seek, 0.6f);
        // A sorted set, so repeated readings of the same progress collapse to one value.
        Set<Integer> seen = new TreeSet<>();
        assertTrue(MainScreen.waitFor(() -> {
            // Every poll records the current progress, so the values passed on the way to the end
            // are caught.
            seen.add(seek.getProgress());
            return cell.getControl() == IWindowListener.ControlType.Control_Replay;
        }, 4000));
        // 0, 60 and 80 must each be seen, and nothing other than 0, 60, 80 and 100 may appear. 100
        // is allowed but not required, because the end may reset the bar before a poll sees it.
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList(0, 60, 80))
                && Arrays.asList(0, 60, 80, 100).containsAll(seen));
        assertFalse(play.isSelected());

        // a damaged recording
        player.getView().findViewById(R.id.title_left).performClick();
        MainScreen.idle();
        later();
        clickItem((GridView) shownPane(activity).getView().findViewById(R.id.grid), cover(bad));
        // A file that is not a recording is refused with a toast, not opened in the player.
        assertTrue(MainScreen.waitFor(() -> "This file cannot be played".equals(ShadowToast.getTextOfLatestToast()), 3000));

        // the picture grid shows the snapshot
        later();
        activity.findViewById(R.id.localfile_pic_btn_l).performClick();
        MainScreen.idle();
        // The snapshot folder was emptied in setUp, so the one snapshot taken above makes the only
        // day shown.
        assertEquals(Arrays.asList("Today"), headers((GridView) shownPane(activity).getView().findViewById(R.id.grid)));
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void picturesGroupByDayForTheViewerAndDelete() throws Exception {
        String a = picture(name(0, "110000")), b = picture(name(0, "100000"));
        // Three days back: alone in its day, and the last group of the list.
        String oldest = picture(name(-3, "080000"));
        MainActivity activity = (MainActivity) open().getActivity();
        later();
        activity.findViewById(R.id.localfile_pic_btn_l).performClick();
        MainScreen.idle();
        GridBaseFragment pictures = (GridBaseFragment) shownPane(activity);
        GridView grid = (GridView) pictures.getView().findViewById(R.id.grid);
        // the last day of the list has a single picture: the viewer shows just that one
        later();
        clickItem(grid, oldest);
        MainScreen.idle();
        Fragment viewer = shownPane(activity);
        assertEquals("1/1", ((TextView) viewer.getView().findViewById(R.id.title_center)).getText().toString());
        viewer.getView().findViewById(R.id.title_left).performClick();
        MainScreen.idle();

        // delete a picture of each day (the grid is made anew on the way back): the day's group loses it too
        grid = (GridView) pictures.getView().findViewById(R.id.grid);
        pictures.getView().findViewById(R.id.title_right).performClick();
        clickItem(grid, oldest);
        clickItem(grid, a);
        pictures.getView().findViewById(R.id.delete).performClick();
        latestPopup().getContentView().findViewById(R.id.localfile_delete_bt).performClick();
        MainScreen.idle();
        assertFalse(new File(a).exists() || new File(oldest).exists());
        // Deleting the only picture of the oldest day removes that day's header.
        assertEquals(Arrays.asList("Today"), headers(grid));
        later();
        clickItem(grid, b);
        MainScreen.idle();
        viewer = shownPane(activity);
        // Only b is left of today's pictures, so the viewer no longer counts the deleted one.
        assertEquals("1/1", ((TextView) viewer.getView().findViewById(R.id.title_center)).getText().toString());
    }

    @Test
    public void selectAllFollowsTheSelectionAndDeletesOnlyTheSelectedPairs() throws Exception {
        // b and c share a time of day but lie on different days, so only the path tells them
        // apart.
        String a = record(name(0, "093000"), 5), b = record(name(0, "101500"), 5), c = record(name(-1, "101500"), 5);
        MainActivity activity = (MainActivity) open().getActivity();
        GridBaseFragment video = (GridBaseFragment) shownPane(activity);
        GridView grid = (GridView) video.getView().findViewById(R.id.grid);
        View all = video.getView().findViewById(R.id.all), delete = video.getView().findViewById(R.id.delete);
        video.getView().findViewById(R.id.title_right).performClick();
        for (String dav : new String[] {a, b, c}) {
            clickItem(grid, cover(dav));
        }
        // Selecting every cell by hand turns select-all on as well.
        assertTrue(all.isSelected());
        all.performClick();
        // A second click on select-all clears the whole selection, which also turns delete off.
        assertFalse(all.isSelected() || delete.isEnabled());
        all.performClick();
        clickItem(grid, cover(b));
        // Deselecting one cell turns select-all off while the other two stay selected.
        assertFalse(all.isSelected());
        assertTrue(delete.isEnabled());
        delete.performClick();
        latestPopup().getContentView().findViewById(R.id.localfile_delete_bt).performClick();
        MainScreen.idle();
        assertEquals(new TreeSet<>(Arrays.asList(new File(b).getName(), new File(cover(b)).getName())),
                new TreeSet<>(Arrays.asList(mVideo.list())));
        assertEquals(Arrays.asList("10:15:00"), labels(grid));
    }

    @Test
    public void playerSnapshotNeedsAMountedCardWithRoom() throws Exception {
        String rec = record(name(0, "093000"), 20);
        MainActivity activity = (MainActivity) open().getActivity();
        later();
        clickItem((GridView) shownPane(activity).getView().findViewById(R.id.grid), cover(rec));
        MainScreen.idle();
        View ctrl = shownPane(activity).getView().findViewById(R.id.localfile_ctrl_bar_l);
        assertTrue(MainScreen.waitFor(() -> ctrl.findViewById(R.id.play_btn).isSelected(), 3000));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ctrl.findViewById(R.id.snapshot_btn).performClick();
        MainScreen.idle();
        assertEquals("The SD card cannot be used", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The card is mounted again, but 2000 free blocks are too few, so the space check has to
        // refuse.
        ShadowStatFs.registerStats(LocalFileManager.SDCARD, 100000, 2000, 2000);
        ctrl.findViewById(R.id.snapshot_btn).performClick();
        MainScreen.idle();
        assertEquals("Not enough free space on the SD card for a snapshot", ShadowToast.getTextOfLatestToast());
        // Neither refused snapshot leaves a file behind.
        assertEquals(0, mSnap.list((d, n) -> n.endsWith(".jpg")).length);
    }

    // ---- helpers ----

    /** Waits out the program's guard against a second tap within 500 ms. */
    private static void later() throws InterruptedException {
        // 510 ms is just past the 500 ms window.
        Thread.sleep(510);
    }

    private static Fragment shownPane(MainActivity activity) {
        // Panes live in the right container of the fragment currently shown by the main screen.
        return MainScreen.shown(activity).getChildFragmentManager().findFragmentById(R.id.right_fragment);
    }

    private static GridView grid(LocalFileFragment f, Class<?> pane) {
        Fragment shown = f.getChildFragmentManager().findFragmentById(R.id.right_fragment);
        // Fails unless the expected pane type is showing before its grid is read.
        assertTrue(pane.isInstance(shown));
        return (GridView) shown.getView().findViewById(R.id.grid);
    }

    private static void assertCoversShown(GridView grid, int count) {
        // the covers (16 px JPEGs) come from the image loader's threads
        assertTrue(MainScreen.waitFor(() -> {
            int shown = 0;
            for (View v : views(grid, ImageView.class)) {
                Drawable d = ((ImageView) v).getDrawable();
                // The id filter skips other image views inside a cell. The width matches the
                // 16-pixel JPEGs from jpeg(), so only loaded covers count, and the count must
                // match exactly.
                shown += (v.getId() == R.id.image || v.getId() == R.id.photo_image) && d != null && d.getIntrinsicWidth() == 16 ? 1 : 0;
            }
            return shown == count;
        }, 3000));
    }

    /** A finger on the seek bar: down, move to the fraction, up. */
    private static void drag(SeekBar bar, float fraction) {
        float y = bar.getHeight() / 2f;
        // Places x inside the track, between the paddings. For example, a width of 300 with 10 px
        // padding on each side gives 10 + 280 × 0.6 = 178 for 0.6.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        long t = SystemClock.uptimeMillis();
        // All three events fall on the same point, 10 ms apart.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static PopupWindow latestPopup() {
        // Robolectric's most recent popup for the application, or null if none has been shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String cover(String dav) {
        // Assumes ".dav" appears only as the extension, as in every name the helpers build.
        return dav.replace(".dav", ".jpg");
    }

    /** Clicks the grid's cell of the file (the grid's positions count its day headers too). */
    private static void clickItem(GridView grid, String file) {
        // The position doubles as the item id.
        int p = position(grid, file);
        grid.performItemClick(grid, p, p);
    }

    private static int position(GridView grid, String file) {
        for (int p = 0; p < grid.getCount(); p++) {
            // Header positions never hold a file path, so they never match. A file with no cell
            // fails the test.
            if (file.equals(grid.getItemAtPosition(p))) {
                return p;
            }
        }
        throw new AssertionError("no cell for " + file);
    }

    private static List<String> headers(GridView grid) {
        List<String> texts = new ArrayList<>();
        for (View filler : views(grid, View.class)) {
            // Headers are found through their filler views by simple class name. The filler's tag
            // holds the view that carries the day text.
            if (filler.getClass().getSimpleName().equals("HeaderFillerView")) {
                texts.add(((TextView) ((View) filler.getTag()).findViewById(R.id.text)).getText().toString());
            }
        }
        return texts;
    }

    private static List<String> labels(GridView grid) {
        List<String> texts = new ArrayList<>();
        for (View v : views(grid, TextView.class)) {
            // Day texts are read through the filler tags, not by this walk, so only the cells'
            // time labels are gathered here.
            if (v.getId() == R.id.text) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }

    private static List<View> views(View root, Class<?> cls) {
        // Depth-first, parent before children. A GridView holds only the cells it has laid out, so
        // cells off screen are not found.
        List<View> found = new ArrayList<>();
        if (cls.isInstance(root)) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), cls));
            }
        }
        return found;
    }

    private LocalFileFragment open() {
        // Counts what is on disk first, so the wait below knows what the app's scan should find.
        final int files = mVideo.list((d, n) -> n.endsWith(".dav")).length;
        final int pictures = mSnap.list((d, n) -> n.endsWith(".jpg")).length;
        MainActivity a = MainScreen.start();
        // the main screen's own scan of the SD card at its start
        assertTrue(MainScreen.waitFor(() -> LocalFileManager.get(a).getVideoPaths().size() == files
                && LocalFileManager.get(a).getPhotoPaths().size() == pictures, 5000));
        return (LocalFileFragment) MainScreen.open(a, 4);
    }

    /** A file name as the program makes them: yyyyMMddHHmmss, days from today. */
    private static String name(int days, String time) {
        Calendar c = Calendar.getInstance();
        // Moves by whole days. For example, -1 with "080000" gives yesterday's yyyyMMdd followed
        // by 080000.
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyyMMdd").format(c.getTime()) + time;
    }

    /** A recording of the player stand-in (seconds long) with its cover, as a record leaves them. */
    private String record(String name, int seconds) throws IOException {
        String path = new File(mVideo, name + ".dav").getPath();
        // Turns the name back into epoch seconds. This ParsePosition overload returns null on
        // failure instead of throwing.
        long t = new SimpleDateFormat("yyyyMMddHHmmss").parse(name, new java.text.ParsePosition(0)).getTime() / 1000;
        DavFile dav = new DavFile(path, "Channel 1", t);
        // One entry per second, stamped from t + 1 to t + seconds, so a 20-second recording ends
        // 20 s after its start.
        for (int i = 1; i <= seconds; i++) {
            dav.write(t + i);
        }
        dav.close();
        // The cover is written after the recording is closed, under the same name.
        jpeg(new File(mVideo, name + ".jpg"));
        return path;
    }

    private String damaged(String name) throws IOException {
        File f = new File(mVideo, name + ".dav");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Plain text instead of recording data, yet it gets a cover, so it still appears in
            // the grid.
            out.write("not a recording".getBytes());
        }
        jpeg(new File(mVideo, name + ".jpg"));
        return f.getPath();
    }

    private String picture(String name) throws IOException {
        File f = new File(mSnap, name + ".jpg");
        jpeg(f);
        return f.getPath();
    }

    private static void jpeg(File f) throws IOException {
        // Recreates the snapshot folder when setUp has deleted it.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static void delete(File f) {
        // listFiles gives null for a plain file or a missing path. Children go first because
        // File.delete cannot remove a directory that is not empty.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
