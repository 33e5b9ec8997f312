/*
 * Drives the recorder password screen reached from the remote config menu. It checks the field
 * rules (a mismatch and a 16-byte UTF-8 limit), then a wrong old password the recorder refuses,
 * then a real change. After that change the stored device password is the new one and a fresh
 * login succeeds. The helper fill clears each field's error, types the three texts in order and
 * taps the title's right image, and error reads a field's error text back. Because one test really
 * changes the recorder's admin password, mRecorderPassword follows it so putBack can log in with
 * it and set admin again.
 */
package com.mm.android.direct.intelbrasPad.remoteconfig.account;

import static com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.USER_INFO_EX;
import com.mm.android.direct.intelbrasPad.MainScreen;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.login.task.LoginTask;
import com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordActivityTest {
    /**
     * Password the recorder holds right now; it stays "admin" unless the change in the first test
     * went through, and in that case putBack skips the restore.
     */
    private String mRecorderPassword = "admin";

    /** The recorder's admin password back to admin. */
    @After
    public void putBack() {
        RemoteConfig.logOut();
        if (!"admin".equals(mRecorderPassword)) {
            // Logs in through the SDK itself, not through the app, using whatever password the
            // recorder now holds.
            long login = INetSDK.LoginEx("127.0.0.1", 37777, "admin", mRecorderPassword, 0, null, null, new Integer(0));
            USER_INFO_EX old = new USER_INFO_EX();
            old.name = "admin".toCharArray();
            old.passWord = mRecorderPassword.toCharArray();
            USER_INFO_EX changed = new USER_INFO_EX();
            changed.passWord = "admin".toCharArray();
            // Asserted so that a refused restore fails the run instead of silently leaving the
            // recorder on a password other than admin.
            assertTrue(INetSDK.OperateUserInfoEx(login, 6, changed, old, 0));
            INetSDK.Logout(login);
        }
    }

    @Test
    public void checksTheFieldsThenChangesThePasswordTheDeviceLogsInWith() {
        ModifyPasswordActivity screen = RemoteConfig.pick(RemoteConfig.open(), R.string.remote_type_account_pwd_modify,
                ModifyPasswordActivity.class);
        int id = RemoteConfig.deviceId();
        // new and confirmation differ
        fill(screen, "admin", "garden42", "garden43");
        assertEquals(screen.getString(R.string.common_msg_pwd_modify_dif_pwd), error(screen, R.id.password_confirm_text));
        // 17 letters
        fill(screen, "admin", "abcdefghijklmnopq", "abcdefghijklmnopq");
        // The string resource speaks of 32 while the screen's limit is 16, so the expected text
        // swaps the number; 17 single-byte letters exceed the limit by one.
        assertEquals(screen.getString(R.string.dev_msg_password_invalid).replace("32", "16"), error(screen, R.id.password_new_text));
        // a wrong old password: the recorder refuses
        fill(screen, "wrong", "garden42", "garden42");
        RemoteConfig.toast(R.string.login_psw_error);
        assertEquals("admin", DeviceManager.instance().getDeviceByID(id).getPassWord());

        fill(screen, "admin", "garden42", "garden42");
        RemoteConfig.toast(R.string.common_msg_pwd_modify_success);
        // Set before the asserts below so that putBack still restores admin if one of them fails.
        mRecorderPassword = "garden42";
        assertEquals("garden42", DeviceManager.instance().getDeviceByID(id).getPassWord());
        assertEquals("", ((EditText) screen.findViewById(R.id.password_old_text)).getText().toString());
        // One-slot array so the callback lambda can store the code; null means no answer yet,
        // which the wait below polls for.
        final Integer[] login = new Integer[1];
        new LoginTask(id, false, (code, handle, requestId) -> login[0] = code).execute();
        assertTrue(MainScreen.waitFor(() -> login[0] != null, 5000));
        // The login uses the device's stored password, now garden42, so code 0 here shows the
        // recorder accepts the new password.
        assertEquals(0, login[0].intValue());
    }

    @Test
    public void limitsEachFieldTo16BytesOfUtf8InFieldOrder() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyPasswordActivity.class);
        intent.putExtra("deviceId", RemoteConfig.deviceId());
        // Started straight from an Intent carrying the deviceId extra instead of through the menu.
        ModifyPasswordActivity screen = Robolectric.buildActivity(ModifyPasswordActivity.class, intent).setup().get();
        String tooLong = screen.getString(R.string.dev_msg_password_invalid).replace("32", "16");
        // six letters of three bytes each are 18 bytes; the first field that fails shows it
        fill(screen, "\u5bc6\u7801\u5bc6\u7801\u5bc6\u7801", "\u5bc6\u7801\u5bc6\u7801\u5bc6\u7801", "x");
        assertEquals(tooLong, error(screen, R.id.password_old_text));
        // The new field is also 18 bytes but carries no error, because only the first failing
        // field in old, new, confirm order is flagged.
        assertNull(error(screen, R.id.password_new_text));
        fill(screen, "wrong", "abc", "\u5bc6\u7801\u5bc6\u7801\u5bc6\u7801");
        // Old (5 bytes) and new (3 bytes) pass, so the 18-byte confirm field is flagged with the
        // length message, even though it also differs from the new text.
        assertEquals(tooLong, error(screen, R.id.password_confirm_text));
        // five of them (15 bytes) pass and go to the recorder, which refuses the wrong old password
        fill(screen, "wrong", "\u5bc6\u7801\u5bc6\u7801\u5bc6", "\u5bc6\u7801\u5bc6\u7801\u5bc6");
        RemoteConfig.toast(R.string.login_psw_error);
    }

    /**
     * Errors are cleared before typing so that error() afterwards shows only what this submit set.
     */
    private static void fill(ModifyPasswordActivity screen, String old, String changed, String confirm) {
        int[] fields = {R.id.password_old_text, R.id.password_new_text, R.id.password_confirm_text};
        String[] texts = {old, changed, confirm};
        for (int i = 0; i < 3; i++) {
            ((EditText) screen.findViewById(fields[i])).setError(null);
            ((EditText) screen.findViewById(fields[i])).setText(texts[i]);
        }
        // The title's right image submits: both validation and the recorder call follow this
        // click.
        click(screen, R.id.title_right_image);
    }

    private static String error(ModifyPasswordActivity screen, int field) {
        CharSequence error = ((EditText) screen.findViewById(field)).getError();
        return error == null ? null : error.toString();
    }
}
