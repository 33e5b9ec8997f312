package com.mm.android.direct.intelbrasPad.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.company.NetSDK.SimulatedRecorders;
import com.google.android.gsf.C2DMService;
import com.mm.android.direct.intelbrasPad.MainScreen;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Test helper for the push tests: clicks past the app's double-click guard, runs the services the app starts. */
final class PushHost {

    private PushHost() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A person's pause between taps: the app takes taps less than 500 ms apart as one double tap. */
    static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        try {
            java.lang.reflect.Field last = UIUtility.class.getDeclaredField("mLastClickTime");
            last.setAccessible(true);
            last.setLong(null, System.currentTimeMillis() - 600);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void click(View view) {
        pause();
        view.performClick();
        MainScreen.idle();
    }

    static void clickRow(ListView list, int position) {
        pause();
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        MainScreen.idle();
    }

    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.confirm_btn));
    }

    /** Runs each service the app started, as the system would: C2DM's REGISTER goes to the stand-in. */
    static void runServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                Class<?> service = "com.google.android.c2dm.intent.REGISTER".equals(intent.getAction())
                        ? C2DMService.class : Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(service.asSubclass(android.app.Service.class), intent).create()
                        .startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    static boolean waitFor(BooleanSupplier condition) {
        return MainScreen.waitFor(() -> {
            runServices();
            return condition.getAsBoolean();
        }, 10000);
    }

    static SimulatedRecorders.Recorder recorder() {
        return SimulatedRecorders.getRecorders().get(0);
    }
}
