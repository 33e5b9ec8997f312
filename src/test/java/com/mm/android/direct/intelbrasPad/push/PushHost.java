package com.mm.android.direct.intelbrasPad.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.company.NetSDK.SimulatedRecorders;
import com.google.android.gsf.C2DMService;
import com.mm.android.direct.intelbrasPad.MainScreen;
import com.mm.android.direct.intelbrasPad.PushTestService;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;

import static org.junit.Assert.assertTrue;

import com.mm.android.direct.intelbrasPad.c2dm.C2DMessaging;
import com.mm.android.direct.intelbrasPad.config.OEMConfig;
import com.mm.android.direct.intelbrasPad.db.ChannelManager;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.db.PushItem;
import com.mm.android.direct.intelbrasPad.db.PushManager;
import com.mm.android.direct.intelbrasPad.db.PushMessageManager;
import com.mm.pc.loginManager.LoginHandleManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** Test helper for the push tests: clicks past the app's double-click guard, runs the services the app starts. */
public final class PushHost {

    /**
     * Only static helpers.
     */
    private PushHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A person's pause between taps: the app takes taps less than 500 ms apart as one double tap. */
    public static void pause() {
        // Runs main-looper work that was posted with a delay, as a real pause would.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        try {
            // The guard compares the time of the last tap. Setting that static field 600 ms in the
            // past puts the next tap over the 500 ms gap.
            java.lang.reflect.Field last = UIUtility.class.getDeclaredField("mLastClickTime");
            last.setAccessible(true);
            last.setLong(null, System.currentTimeMillis() - 600);
        } catch (ReflectiveOperationException e) {
            // If the field is gone, the test fails here instead of taps being silently dropped.
            throw new AssertionError(e);
        }
    }

    public static void click(View view) {
        pause();
        view.performClick();
        MainScreen.idle();
    }

    public static void clickRow(ListView list, int position) {
        pause();
        // The row view is built from the adapter, so the click does not depend on the list being
        // laid out.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        MainScreen.idle();
    }

    public static void confirm() {
        // Confirms whichever dialog was shown last.
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.confirm_btn));
    }

    /**
     * One controller per service class, so repeated starts reach the same instance as on a device.
     * Cleared by reset.
     */
    private static final java.util.Map<Class<?>, ServiceController<? extends Service>> sServices =
            new HashMap<Class<?>, ServiceController<? extends Service>>();
    /**
     * Increases across calls, like the start IDs the system hands out.
     */
    private static int sStartId;

    /** Runs each service the app started, as the system would: C2DM's REGISTER goes to the stand-in. */
    public static void runServices() {
        Intent intent;
        // Keeps going until the queue is empty, including services started while others are
        // handled.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                // The REGISTER action names no component, so it is routed by its action to
                // C2DMService.
                Class<?> service = "com.google.android.c2dm.intent.REGISTER".equals(intent.getAction())
                        ? C2DMService.class : Class.forName(intent.getComponent().getClassName());
                ServiceController<? extends Service> controller = sServices.get(service);
                if (controller == null) {
                    // Created only the first time; later intents go to the existing instance.
                    controller = Robolectric.buildService(service.asSubclass(Service.class), intent).create();
                    sServices.put(service, controller);
                }
                controller.withIntent(intent).startCommand(0, ++sStartId);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static boolean waitFor(BooleanSupplier condition) {
        // Runs the started services on every poll. Otherwise the app's service work would never
        // happen and the condition could not turn true. Gives up after 10 s.
        return MainScreen.waitFor(() -> {
            runServices();
            return condition.getAsBoolean();
        }, 10000);
    }

    /**
     * Test setup: registers with the C2DM stand-in and subscribes the device's channels to code on
     * the recorder; pushs gets a row for the channels in rows (push type 0, video).
     */
    public static String subscribe(int did, String code, ArrayList<Integer> channels, int... rows) {
        C2DMessaging.register(app(), OEMConfig.instance().getSender_ID());
        runServices();
        // Registration is finished once the stored registration ID is non-empty.
        assertTrue(waitFor(() -> C2DMessaging.getRegistrationId(app()).length() > 0));
        String regId = C2DMessaging.getRegistrationId(app());
        Device device = DeviceManager.instance().getDeviceByID(did);
        HashMap<String, ArrayList<Integer>> map = new HashMap<String, ArrayList<Integer>>();
        map.put(code, channels);
        // a fresh login: a handle another test left may be logged out as unreferenced meanwhile
        LoginHandleManager.instance().logoutDeviceById(did);
        long handle = LoginHandleManager.instance().getLoginHandle(DeviceManager.instance().getLoginDeviceById(did)).getHandle();
        // The subscription must be accepted by the recorder, or the test stops here.
        assertTrue(PushHelper.instance().startPushAlarm(handle, regId, 500654080L, map, device.getUid(), device.getDeviceName()));
        for (int chn : rows) {
            int channelId = ChannelManager.instance().getChannelByDIDAndNum(did, chn).getId();
            // The row's time is now plus the same offset that is passed to the recorder.
            PushManager.instance().insertPushItem(new PushItem(channelId, did, device.getUid(), code, 0,
                    System.currentTimeMillis() + 500654080L));
        }
        return regId;
    }

    /** Takes the subscription off the recorder again and logs the device out (the stand-ins outlive the test). */
    public static void unsubscribe(int did, String regId) {
        // Logs out first to get a fresh handle, for the same reason as in subscribe, then logs out
        // again to leave none behind.
        LoginHandleManager.instance().logoutDeviceById(did);
        long handle = LoginHandleManager.instance().getLoginHandle(DeviceManager.instance().getLoginDeviceById(did)).getHandle();
        PushHelper.instance().stopPushAlarm(handle, regId);
        LoginHandleManager.instance().logoutDeviceById(did);
    }

    /**
     * The app's own singletons that keep the first test's Application (each test has a fresh one),
     * and the login manager's handles other tests left for the devices.
     */
    public static void reset() {
        for (Device device : DeviceManager.instance().getAllDevice()) {
            LoginHandleManager.instance().logoutDeviceById(device.getId());
        }
        try {
            // Clearing the static field makes the manager build again for this test's Application.
            java.lang.reflect.Field manager = PushMessageManager.class.getDeclaredField("messageManager");
            manager.setAccessible(true);
            manager.set(null, null);
            sServices.clear();
            // Resets the test service's static state together with the controllers.
            PushTestService.instance = null;
            PushTestService.startPush = false;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static SimulatedRecorders.Recorder recorder() {
        // The first simulated recorder; the tests treat it as the demo device's.
        return SimulatedRecorders.getRecorders().get(0);
    }
}
