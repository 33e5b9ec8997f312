/*
 * Runs the channel configuration screen against the first stored device and checks that its edits
 * reach the device. The test reads the device's Encode and channel-title configs, opens the
 * channel list, and changes the main stream's resolution, frame rate, bit rate and name. It then
 * saves, reads the config back through the SDK and checks the list row. The fields carry the
 * device id and both raw buffers from the test to the @After hook, which writes them back and logs
 * out. A second test checks that a width and height pair maps to the "2M" label and back.
 */
package com.mm.android.direct.intelbrasPad.channelConfig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.FinalVar;
import com.company.NetSDK.INetSDK;
import com.mm.android.direct.intelbrasPad.MainScreen;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.adapter.SpinnerAdapter;
import com.mm.android.direct.intelbrasPad.channelConfig.param.ResolutionTransform;
import com.mm.android.direct.intelbrasPad.db.ChannelManager;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.deviceManager.DeviceScreen;
import com.mm.android.direct.intelbrasPad.push.CommonSpinnerFragment;
import com.mm.pc.loginManager.LoginHandleManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A channel's name and encoding from the device settings pane, kept by the recorder. */
@RunWith(RobolectricTestRunner.class)
public class ChannelConfigFragmentTest {
    /**
     * Set by the test before any config call; handle() and putBack depend on it.
     */
    private int mDeviceId;
    /**
     * Raw Encode text read before any edit; being non-null tells putBack there is something to
     * restore.
     */
    private char[] mEncode;
    private char[] mTitle;

    private long handle() {
        // Resolves the login handle again on every call instead of caching it, so it always
        // follows the current login of the device.
        return LoginHandleManager.instance().getLoginHandle(DeviceManager.instance().getLoginDeviceById(mDeviceId)).getHandle();
    }

    private char[] config(String command) {
        // The whole 64K buffer is returned, unused tail included, so a later restore sends the
        // full buffer length.
        char[] text = new char[64 * 1024];
        // Reads channel 0 and fails the test at once if the SDK reports failure, so a test never
        // runs on a config it could not snapshot.
        assertTrue(INetSDK.GetNewDevConfig(handle(), command, 0, text, text.length, new Integer(0), 1000));
        return text;
    }

    /**
     * Runs even when the test fails. It restores Encode before the title, and the logout happens
     * even when nothing was read.
     */
    @After
    public void putBack() {
        if (mEncode != null) {
            INetSDK.SetNewDevConfig(handle(), "Encode", 0, mEncode, mEncode.length, new Integer(0), new Integer(0), 1000);
            INetSDK.SetNewDevConfig(handle(), FinalVar.CFG_CMD_CHANNELTITLE, 0, mTitle, mTitle.length, new Integer(0), new Integer(0), 1000);
        }
        LoginHandleManager.instance().logoutDeviceById(mDeviceId);
    }

    /** Opens the picker behind the view and picks its first item not checked; returns its index. */
    private static int pickAnother(DeviceScreen s, int viewId) {
        DeviceScreen.tap(s.view(viewId));
        // Reading the static instance right after the tap relies on the tap having shown the
        // picker already.
        ListView list = (ListView) CommonSpinnerFragment.instance.getView().findViewById(R.id.common_list);
        // The list carries header rows, so its adapter is a HeaderViewListAdapter; unwrapping it
        // gives the SpinnerAdapter whose items know whether they are checked.
        SpinnerAdapter items = (SpinnerAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        int i = 0;
        // Returns the first unchecked index: if item 0 is the current value, item 1 is picked.
        while (items.getItem(i).isChecked) {
            i++;
        }
        DeviceScreen.pick(i);
        return i;
    }

    @Test
    public void renamesAChannelAndChangesItsEncoding() {
        DeviceScreen s = new DeviceScreen();
        mDeviceId = DeviceManager.instance().getAllDevice().get(0).getId();
        mEncode = config("Encode");
        mTitle = config(FinalVar.CFG_CMD_CHANNELTITLE);
        s.open(R.id.devicemanager_videostream_layout, ChannelConfigChannelListFragment.class);
        ListView channels = (ListView) s.view(R.id.common_list);
        // Counts channel rows only: header views are subtracted from the adapter count.
        assertEquals(4, channels.getAdapter().getCount() - channels.getHeaderViewsCount());
        // The position counts header rows too; the same position 1 is read back at the end, and
        // the saved name is checked on channel number 0.
        channels.performItemClick(null, 1, 0);
        assertTrue(MainScreen.waitFor(() -> s.right() instanceof ChannelConfigFragment, 5000));

        // Selects the main stream, which is why only stuMainStream[0] is checked after saving.
        DeviceScreen.tap(s.view(R.id.devicemanager_main_btn));
        String resolution = ((TextView) s.view(R.id.devicemanager_resolution_text)).getText().toString();
        pickAnother(s, R.id.devicemanager_resolution_layout);
        assertTrue(MainScreen.waitFor(() -> !resolution.equals(((TextView) s.view(R.id.devicemanager_resolution_text)).getText().toString()), 5000));
        // Frame-rate items are shown one higher than their index, so picking index 4 must show
        // "5".
        int frameRate = pickAnother(s, R.id.devicemanager_framerate_layout) + 1;
        assertTrue(MainScreen.waitFor(() -> String.valueOf(frameRate).equals(((TextView) s.view(R.id.devicemanager_framerate_text)).getText().toString()), 5000));
        s.type(R.id.devicemanager_biterate_edittext, "1024");
        s.type(R.id.devicemanager_name_edittext, "Gate");
        s.titleRight();
        String saved = RuntimeEnvironment.getApplication().getString(R.string.common_msg_save_cfg_success);
        assertTrue(MainScreen.waitFor(() -> saved.equals(DeviceScreen.toast()), 5000));

        CFG_ENCODE_INFO kept = new CFG_ENCODE_INFO();
        // Reads the stored Encode config back from the device and parses it, so the checks see
        // what the device kept, not what the screen shows.
        assertTrue(INetSDK.ParseData("Encode", config("Encode"), kept, null));
        assertEquals(frameRate, (int) kept.stuMainStream[0].stuVideoFormat.nFrameRate);
        assertEquals(1024, kept.stuMainStream[0].stuVideoFormat.nBitRate);
        CFG_ENCODE_INFO before = new CFG_ENCODE_INFO();
        INetSDK.ParseData("Encode", mEncode, before, null);
        // The old width comes from the buffer saved before the edit; a changed width shows the new
        // resolution was stored.
        assertNotEquals(before.stuMainStream[0].stuVideoFormat.nWidth, kept.stuMainStream[0].stuVideoFormat.nWidth);
        // The name is also checked in the local channel store, not only on the device.
        assertEquals("Gate", ChannelManager.instance().getChannelByDIDAndNum(mDeviceId, 0).getName());
        // back on the channel list the row is renamed
        s.tap(s.view(R.id.title_left));
        assertTrue(s.right() instanceof ChannelConfigChannelListFragment);
        // Builds row 1 afresh from the adapter, so the text comes from current data rather than an
        // old view.
        assertEquals("Gate", ((TextView) channels.getAdapter().getView(1, null, channels)
                .findViewById(R.id.device_item_desc)).getText().toString());
    }

    @Test
    public void the2MSizeIsNamedAndSentBack() {
        // The mapping must hold both ways, with 0 as the second argument of the reverse lookup.
        assertEquals("2M", ResolutionTransform.getImageSizeStr(1872, 1408));
        assertArrayEquals(new int[] {1872, 1408}, ResolutionTransform.GetWidthHeight("2M", 0));
    }
}
