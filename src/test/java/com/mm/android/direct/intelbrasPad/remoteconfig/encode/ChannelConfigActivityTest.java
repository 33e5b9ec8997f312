/*
 * Edits the main stream of the recorder's third channel through the remote config menu and renames
 * the channel, then saves. It checks that the new name reached ChannelManager and that every value
 * survives a reload. Each encode setting is changed with spin, which opens a CommonSpinnerActivity
 * list, taps an entry and waits for the progress dialog to close before the next step. Two
 * Runnables are taken from RemoteConfig.keep, one for the encode config and one for channel
 * titles, and putBack runs both after logout.
 */
package com.mm.android.direct.intelbrasPad.remoteconfig.encode;

import static com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig.child;
import static com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig.click;
import static com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig.tapRow;
import static com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.StateListDrawable;
import android.widget.EditText;

import com.company.NetSDK.FinalVar;
import com.mm.android.direct.intelbrasPad.MainScreen;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseActivity;
import com.mm.android.direct.intelbrasPad.commonSpinner.CommonSpinnerActivity;
import com.mm.android.direct.intelbrasPad.db.ChannelManager;
import com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig;
import com.mm.android.direct.intelbrasPad.remoteconfig.RemoteConfig.Child;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelConfigActivityTest {
    private final Runnable mKeptEncode = RemoteConfig.keep("Encode", 2);
    private final Runnable mKeptTitle = RemoteConfig.keep(FinalVar.CFG_CMD_CHANNELTITLE, 2);

    @After
    public void putBack() {
        RemoteConfig.logOut();
        mKeptEncode.run();
        mKeptTitle.run();
    }

    @Test
    public void editsAChannelsStreamSavesItAndRenamesTheChannel() {
        ChannelConfigActivity encode = RemoteConfig.pick(RemoteConfig.open(), R.string.remote_type_camera_stream,
                ChannelConfigActivity.class);
        // Channel 1 opens showing CIF; after moving to channel 3 and clicking the main tab, the
        // resolution reads 1080.
        assertEquals("CIF", text(encode, R.id.resolution_text));
        RemoteConfig.chooseChannel(encode, R.id.channel_lable, 2);
        assertEquals("Channel 3", text(encode, R.id.channel_name_text));
        click(encode, R.id.tab_main);
        assertEquals("1080", text(encode, R.id.resolution_text));
        // the chosen stream's tab is drawn apart from the other one
        StateListDrawable tab = (StateListDrawable) encode.findViewById(R.id.tab_main).getBackground();
        assertNotEquals(tab.findStateDrawableIndex(encode.findViewById(R.id.tab_sub).getDrawableState()),
                tab.findStateDrawableIndex(encode.findViewById(R.id.tab_main).getDrawableState()));

        // Entries are picked by list index: encode mode 2, resolution 1, frame rate 19, bitrate
        // control 1 and quality 5 read back as H.264E, 720, 20, VBR and the sixth quality string.
        spin(encode, R.id.encode_mode_lable, 2);
        spin(encode, R.id.resolution_lable, 1);
        spin(encode, R.id.framerate_lable, 19);
        spin(encode, R.id.bitrate_control_lable, 1);
        spin(encode, R.id.quality_lable, 5);
        ((EditText) encode.findViewById(R.id.bitrate_text)).setText("2048");
        ((EditText) encode.findViewById(R.id.channel_name_text)).setText("Gate");
        click(encode, R.id.title_right_image);
        RemoteConfig.toast(R.string.common_msg_save_cfg_success);
        // Channel names form a 0-based list, so channel 3's name sits at index 2.
        assertEquals("Gate", ChannelManager.instance().getNormalChannelNamesByDid(RemoteConfig.deviceId()).get(2));

        // Moving to channel 1 and back makes the screen read channel 3 again before the checks.
        RemoteConfig.chooseChannel(encode, R.id.channel_lable, 0);
        RemoteConfig.chooseChannel(encode, R.id.channel_lable, 2);
        String[] shown = {"Gate", "H.264E", "720", "20", "VBR", encode.getResources().getStringArray(R.array.remote_img_quality)[5], "2048"};
        int[] views = {R.id.channel_name_text, R.id.encode_mode_text, R.id.resolution_text, R.id.framerate_text,
            R.id.bitrate_control_text, R.id.quality_text, R.id.bitrate_text};
        for (int i = 0; i < views.length; i++) {
            assertEquals(shown[i], text(encode, views[i]));
        }
    }

    /** Opens the row's list, picks the entry and waits for what the pick asks of the recorder. */
    private static void spin(ChannelConfigActivity encode, int row, int index) {
        click(encode, row);
        Child<CommonSpinnerActivity> spinner = child(encode, CommonSpinnerActivity.class);
        tapRow(spinner.activity, R.id.spinner_list, index);
        spinner.back(0);
        // BaseActivity.mProgressDialog is static and goes null once the request ends; without this
        // wait the next click could run while the dialog is still open.
        assertTrue(MainScreen.waitFor(() -> BaseActivity.mProgressDialog == null, 5000));
    }
}
