package com.mm.android.direct.intelbrasPad;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: resolves the LAUNCHER activity from the manifest, starts it under Robolectric, follows
 * each activity it starts (the splash starts the main screen after its 2 second wait), opens the main
 * screen's side menu, prints the screen that shows and writes target/launch.png, on a tablet screen (1280x800 dp,
 * landscape).
 * Run alone with: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("no LAUNCHER activity in the manifest", intent);
        Activity activity = null;
        // At most 5 hops, so activities that keep starting one another still end. The loop stops
        // when nothing new starts within the wait.
        for (int hop = 0; intent != null && hop < 5; hop++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // visible() attaches the window, so the decor view is laid out with a size that
            // Screenshots can draw.
            activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
            System.out.println("=== started " + cls.getName());
            // 4000 ms is twice the splash's 2 second wait.
            intent = nextStarted(4000);
        }
        // the main screen: open its side menu (the title bar's left button), as a person would
        View menu = activity.findViewById(R.id.title_left);
        // Null when the last activity is not the main screen. In that case the dump shows that
        // screen as it is.
        if (menu != null) {
            menu.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("=== " + activity.getClass().getName() + " (title: " + activity.getTitle() + ")");
        dump(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
        File png = Screenshots.save(activity, "launch.png");
        System.out.println("=== screenshot: " + png.getAbsolutePath());
    }

    /** Runs the main looper until the app starts another activity, or the time runs out. */
    private static Intent nextStarted(long millis) throws InterruptedException {
        // Wall-clock time, not the looper's: the wait is for work the app's own threads post back.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Starts without a component are skipped, because the loop needs a class name to
            // build.
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static void dump(View v, String indent) {
        // A hidden view is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (v.getId() != View.NO_ID) {
            // Ids with no entry name print without one.
            try { id = " #" + v.getResources().getResourceEntryName(v.getId()); } catch (RuntimeException ignored) { }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
