/*
 * Drives the splash activity under Robolectric through each way out of its start: straight to the
 * main screen, through the password dialog, by cancelling that dialog, by pressing back, and
 * through the no-network prompt. Protection is switched on by writing the password preferences
 * before the splash is built. Robolectric only records activity starts, so each test builds the
 * started activity itself and hands its result back with receiveResult. The helpers read the
 * splash's queue of started intents, and each read takes intents off that queue, so the order of
 * the checks matters.
 */
package com.mm.android.direct.intelbrasPad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.preview.LivePreviewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The start: the splash's wait, its network check and the password gate before the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The application context gives the same preferences, strings and connectivity service that
     * the activities under test read.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Starts the splash and waits out its 2 second wait until it starts the next screen. */
    private static ShadowActivity.IntentForResult splashNext(SplashActivity splash) {
        // A lambda may only capture effectively final locals, so a one-slot array lets the wait
        // condition keep the intent it found; the 4000 ms limit is twice the splash's wait.
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        MainScreen.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivityForResult()) != null, 4000);
        return next[0];
    }

    /** Whether the splash has started the main screen. */
    private static boolean startedMain(SplashActivity splash) {
        // Each getNextStartedActivity call removes one recorded start, so this loop takes intents
        // off the queue; a second call sees only starts made after the first.
        for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && MainActivity.class.getName().equals(started.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void protect(String password) {
        // Mode 0 is private mode; isOpen set to 1 turns the gate on, and commit writes before
        // returning, so a splash built on the next line already sees the password.
        context.getSharedPreferences("dss_password", 0).edit()
                .putInt("isOpen", 1).putString("password", password).commit();
    }

    @Test
    public void protectionOffOpensTheMainScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.IntentForResult next = splashNext(splash);
        assertEquals(MainActivity.class.getName(), next.intent.getComponent().getClassName());
        // The splash finishes itself once it has handed over to the main screen.
        assertTrue(splash.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next.intent).setup().get();
        MainScreen.idle();
        assertTrue(MainScreen.shown(main) instanceof LivePreviewFragment);
    }

    @Test
    public void protectionOnWantsTheRightPassword() {
        protect("1234");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.IntentForResult gate = splashNext(splash);
        assertEquals(DialogActivity.class.getName(), gate.intent.getComponent().getClassName());
        // The result fed back below must carry this request code for the splash to treat it as the
        // password dialog's answer.
        assertEquals(115, gate.requestCode);
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, gate.intent).setup().get();
        TextView password = (TextView) dialog.findViewById(R.id.enter_password_edit);
        password.setText("4321");
        dialog.findViewById(R.id.group_confirm).performClick();
        MainScreen.idle();
        // A wrong password only shows the error toast and leaves the dialog open for another try.
        assertEquals(context.getString(R.string.login_psw_error), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isFinishing());
        password.setText("1234");
        dialog.findViewById(R.id.group_confirm).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());

        // Nothing reaches the main screen until the dialog's result is delivered.
        assertFalse(startedMain(splash));
        // The dialog's code and data are passed to the splash's onActivityResult, since
        // Robolectric does not pass results between activities by itself.
        shadowOf(splash).receiveResult(gate.intent, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        assertTrue(startedMain(splash));
    }

    @Test
    public void cancellingThePasswordLeaves() {
        protect("1234");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.IntentForResult gate = splashNext(splash);
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, gate.intent).setup().get();
        dialog.findViewById(R.id.group_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
        shadowOf(splash).receiveResult(gate.intent, Activity.RESULT_CANCELED, null);
        // Cancelling the password closes the splash instead of opening the main screen.
        assertTrue(splash.isFinishing());
        assertFalse(startedMain(splash));
    }

    @Test
    public void backDuringTheWaitLeavesForGood() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
        // A condition that never holds makes the wait run the full 2500 ms, past the splash's 2
        // second timer, so a start still scheduled after back would have happened by now.
        MainScreen.waitFor(() -> false, 2500);
        assertFalse(startedMain(splash));
    }

    @Test
    public void noNetworkOffersTheSettingsFirst() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both mobile and Wi-Fi are reported as disconnected, so the splash's check finds no
        // usable network.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainScreen.waitFor(() -> ShadowDialog.getLatestDialog() != null, 4000);
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals(context.getString(R.string.common_msg_no_network),
                ((TextView) shown.findViewById(R.id.dialog_msg)).getText().toString());
        assertFalse(startedMain(splash));
        shown.findViewById(R.id.confirm_btn).performClick();
        // Confirming the prompt opens the wireless settings for a result instead of going on.
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals("android.settings.WIRELESS_SETTINGS", settings.intent.getAction());
        // back from the settings it goes on without asking again
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(startedMain(splash));
    }
}
