package com.mm.android.direct.intelbrasPad.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.mm.android.direct.intelbrasPad.ChannelChooseActivity;
import com.mm.android.direct.intelbrasPad.DelaySettingActivity;
import com.mm.android.direct.intelbrasPad.MainActivity;
import com.mm.android.direct.intelbrasPad.MainScreen;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseActivity;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;
import com.mm.pc.loginManager.LoginHandleManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Test helper: the remote config menu as a person reaches it (main screen, device manager, the demo
 * device's settings pane, the remote config row), its rows, and the activities the screens start.
 */
public final class RemoteConfig {

    private RemoteConfig() {
    }

    /** Opens the demo device's remote config menu and waits for the capability query. */
    public static PadConfigListFragment open() {
        MainActivity main = MainScreen.start();
        Fragment manager = MainScreen.open(main, 3);
        // right_fragment holds the settings pane now. After the click the same container holds the
        // menu, so it is looked up again below.
        Fragment settings = manager.getChildFragmentManager().findFragmentById(R.id.right_fragment);
        // The click comes right after open(), possibly inside the double-tap window.
        tapLater();
        settings.getView().findViewById(R.id.devicemanager_remoteconfig_layout).performClick();
        MainScreen.idle();
        final Fragment menu = manager.getChildFragmentManager().findFragmentById(R.id.right_fragment);
        assertTrue(menu instanceof PadConfigListFragment);
        // Both bounds must hold. A list of eight or more rows is not yet the menu the capability
        // query leaves, and five seconds is the limit.
        assertTrue(MainScreen.waitFor(() -> list(menu).getCount() > 0 && list(menu).getCount() < 8, 5000));
        return (PadConfigListFragment) menu;
    }

    /** The next tap comes as a person's would, not within the half second UIUtility takes for a double tap. */
    public static void tapLater() {
        try {
            // The last click time is a static field of UIUtility, hence the null instance. If the
            // field is renamed, this fails as an AssertionError rather than silently.
            java.lang.reflect.Field last = UIUtility.class.getDeclaredField("mLastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The fragment must already have its view.
     */
    public static ListView list(Fragment menu) {
        return (ListView) menu.getView().findViewById(R.id.common_list);
    }

    /** The rows' titles as shown. */
    public static String titles(Fragment menu) {
        ListView list = list(menu);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built fresh from the adapter with no recycled view, so rows off screen
            // are read too.
            TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.changel_item_cname);
            titles.append(i == 0 ? "" : "|").append(row.getText());
        }
        return titles.toString();
    }

    /** Clicks the row with the title's string and returns the activity it opens once its config came. */
    public static <T extends Activity> T pick(Fragment menu, int title, Class<T> opened) {
        ListView list = list(menu);
        String text = menu.getString(title);
        // Rests on no title holding "|". Positions then match the list's positions.
        String[] rows = titles(menu).split("\\|");
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].equals(text)) {
                // Passes no view and uses the position as the id. Only the first matching row is
                // clicked.
                list.performItemClick(null, i, i);
                return next(menu.getActivity(), opened);
            }
        }
        throw new AssertionError("no row " + text + " in " + titles(menu));
    }

    /** Waits for the given one to start the activity (the started list also holds those started for a result), and starts it. */
    public static <T extends Activity> T next(Activity from, Class<T> opened) {
        // Drains the started-intent queue while polling. Intents for other classes met on the way
        // are dropped, not kept.
        final ShadowActivity shadow = shadowOf(from);
        final Intent[] intent = new Intent[1];
        assertTrue("not started: " + opened, MainScreen.waitFor(() -> {
            for (Intent next = shadow.getNextStartedActivity(); next != null; next = shadow.getNextStartedActivity()) {
                if (next.getComponent().getClassName().equals(opened.getName())) {
                    intent[0] = next;
                    return true;
                }
            }
            return false;
        }, 5000));
        // Built with the captured intent so its extras reach the activity. setup() takes it
        // through create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(opened, intent[0]).setup();
        MainScreen.idle();
        return controller.get();
    }

    /** The activity the parent started for a result, started with its intent. */
    public static <T extends Activity> Child<T> child(Activity parent, Class<T> opened) {
        MainScreen.idle();
        // Takes only the oldest pending for-result request, and its class must be the expected
        // one.
        ShadowActivity.IntentForResult request = shadowOf(parent).getNextStartedActivityForResult();
        assertNotNull("nothing started from " + parent, request);
        assertEquals(opened.getName(), request.intent.getComponent().getClassName());
        // Keeps the parent's own request intent, so back() answers exactly that request.
        Child<T> child = new Child<T>(parent, request.intent, Robolectric.buildActivity(opened, request.intent).setup().get());
        MainScreen.idle();
        return child;
    }

    /** A started child activity; back() hands its result to the parent. */
    public static final class Child<T extends Activity> {
        public final T activity;
        private final Activity mParent;
        private final Intent mRequest;

        Child(Activity parent, Intent request, T activity) {
            mParent = parent;
            mRequest = request;
            this.activity = activity;
        }

        public Intent intent() {
            return mRequest;
        }

        /** Clicks the view (a save button; 0: none), then hands the result back once the child finished. */
        public void back(int clickedId) {
            if (clickedId != 0) {
                click(activity, clickedId);
            }
            // The child must finish by itself within five seconds. receiveResult then hands the
            // parent the code and intent the child set.
            assertTrue("still open: " + activity, MainScreen.waitFor(activity::isFinishing, 5000));
            shadowOf(mParent).receiveResult(mRequest, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            MainScreen.idle();
        }
    }

    /** Clicks the row that opens the channel picker, picks the channel and waits for its config. */
    public static void chooseChannel(Activity activity, int rowId, int index) {
        click(activity, rowId);
        Child<ChannelChooseActivity> chooser = child(activity, ChannelChooseActivity.class);
        tapRow(chooser.activity, R.id.channel_list, index);
        // A single-choice pick answers at once, so no save button is clicked.
        chooser.back(0);
        // The progress dialog is cleared once the chosen channel's config has come.
        assertTrue(MainScreen.waitFor(() -> BaseActivity.mProgressDialog == null, 5000));
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        MainScreen.idle();
    }

    /** Taps the list's row (a single choice answers at once, a multiple one toggles). */
    public static void tapRow(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        // Unlike pick(), a real row view is passed, and the position doubles as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        MainScreen.idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Drags the delay picker's wheel by the given items (up: later numbers), then saves. */
    public static void turnAndSave(Child<DelaySettingActivity> picker, int items) {
        View wheel = picker.activity.findViewById(R.id.delay_wheel);
        // Treats each wheel item as 48 pixels. Starting at y 1000, 3 items end at 856. A negative
        // count drags down, e.g. -1 ends at 1048.
        float step = 48;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 1000, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 1000 - step * items, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 1000 - step * items, 0));
        picker.back(R.id.title_right_image);
    }

    /** Waits until the latest toast says the text. */
    public static void toast(int text) {
        // Taken from resources, so it matches whatever locale the strings resolve to.
        final String expected = RuntimeEnvironment.getApplication().getString(text);
        assertTrue("no toast " + expected + ", last " + ShadowToast.getTextOfLatestToast(),
                MainScreen.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /** Keeps the simulated recorder's config of the command on the channels; run() puts it back. */
    public static Runnable keep(final String command, final int... channels) {
        // A login handle of its own, separate from the app's devices, so logOut() leaves it open
        // until run().
        final long login = INetSDK.LoginEx("127.0.0.1", 37777, "admin", "admin", 0, null, null, new Integer(0));
        // One buffer of 100 × 1024 = 102400 chars per channel. Two channels take two such buffers.
        final char[][] texts = new char[channels.length][100 * 1024];
        for (int i = 0; i < channels.length; i++) {
            // Fails at once if a config can't be read, so run() never writes back a buffer that
            // was never filled.
            assertTrue(INetSDK.GetNewDevConfig(login, command, channels[i], texts[i], texts[i].length, new Integer(0), 0));
        }
        // Writes each buffer back whole, then logs the handle out. Call it only once.
        return () -> {
            for (int i = 0; i < channels.length; i++) {
                INetSDK.SetNewDevConfig(login, command, channels[i], texts[i], texts[i].length, new Integer(0), new Integer(0), 0);
            }
            INetSDK.Logout(login);
        };
    }

    /** The demo device's id. */
    public static int deviceId() {
        // The first device in DeviceManager's list is taken as the demo device.
        return DeviceManager.instance().getAllDevice().get(0).getId();
    }

    /**
     * Logs out every device, not only the demo one.
     */
    public static void logOut() {
        for (Device device : DeviceManager.instance().getAllDevice()) {
            LoginHandleManager.instance().logoutDeviceById(device.getId());
        }
    }
}
