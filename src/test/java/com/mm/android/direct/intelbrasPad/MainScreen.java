package com.mm.android.direct.intelbrasPad;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.mm.android.direct.intelbrasPad.db.PushMessageManager;
import com.mm.android.direct.intelbrasPad.list.ListFragmentManager;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;
import com.mm.pc.loginManager.LoginHandleManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: the main screen as the splash opens it, and its side menu's functions as a person
 * picks them (1 live preview, 2 playback, 3 device manager, 4 local files, 5 e-map, 6 favourites,
 * 7 push, 8 local settings, 9 help).
 */
public final class MainScreen {

    private MainScreen() {
    }

    /**
     * Starts MainActivity (it opens live preview) and runs what it posted. Singletons outlive a test in the one
     * JVM: the list panel's manager is let go first, as the earlier main screen's onDestroy would, and the push
     * messages' store and the progress dialog, which keep the first Context they were given, are dropped as a new
     * process would drop them, and so are the login manager's disconnect listeners (earlier tests' screens).
     */
    public static MainActivity start() {
        ListFragmentManager.getInstance(null).unInit();
        ((List<?>) ReflectionHelpers.getField(LoginHandleManager.instance(), "mDisconnectListeners")).clear();
        ReflectionHelpers.setStaticField(PushMessageManager.class, "messageManager", null);
        ReflectionHelpers.setStaticField(UIUtility.class, "mProgressDialog", null);
        // setup() runs create, start and resume. idle() then runs what those posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Clicks the side menu's row of the function and returns the fragment it shows. */
    public static Fragment open(MainActivity activity, int functionId) {
        // Rows are found by their "id", not by a fixed position. Integer.equals matches only an
        // Integer value, so an id stored as any other type never matches.
        List<Map<String, Object>> rows = UIUtility.parseDemosXml(RuntimeEnvironment.getApplication());
        ListView list = (ListView) activity.findViewById(R.id.function_list);
        for (int i = 0; i < rows.size(); i++) {
            if (Integer.valueOf(functionId).equals(rows.get(i).get("id"))) {
                // The view is null and the row id is 0, so the menu's listener may use only the
                // position.
                list.performItemClick(null, i, 0);
                idle();
                return shown(activity);
            }
        }
        // An id with no row fails the test instead of returning a stale fragment.
        throw new AssertionError("no menu row for function " + functionId);
    }

    /** The fragment in the main screen's content area. */
    public static Fragment shown(MainActivity activity) {
        // Null before any function has been shown, as behind the password gate.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (the code's own threads post back), at most the given time. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // The condition is checked after each idle, and before the deadline test, so even a
            // zero wait checks it once.
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as if the time had run out.
                return false;
            }
        }
    }
}
