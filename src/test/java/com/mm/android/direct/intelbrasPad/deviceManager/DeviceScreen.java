package com.mm.android.direct.intelbrasPad.deviceManager;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.MainActivity;
import com.mm.android.direct.intelbrasPad.MainScreen;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.adapter.SpinnerAdapter;
import com.mm.android.direct.intelbrasPad.push.CommonSpinnerFragment;

import org.robolectric.shadows.ShadowToast;

/** Test helper: the device manager (function 3) as the side menu opens it, and its right pane. */
public final class DeviceScreen {
    public final MainActivity activity;
    public final DeviceManagerFragment manager;

    /**
     * Each screen starts a new main activity and opens function 3 from the side menu.
     */
    public DeviceScreen() {
        activity = MainScreen.start();
        manager = (DeviceManagerFragment) MainScreen.open(activity, 3);
    }

    /** A tap: the screens ignore a second tap within 500 ms (UIUtility.isFastDoubleClick), so it waits that out. */
    public static void tap(View view) {
        try {
            // 510 ms clears the 500 ms double-tap window by 10 ms.
            Thread.sleep(510);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        view.performClick();
        MainScreen.idle();
    }

    public ListView list() {
        return (ListView) manager.getView().findViewById(R.id.devicemanager_listview);
    }

    /** The device rows the list shows. */
    public int rows() {
        ListView list = list();
        // Header and footer rows, such as add and import, are not devices.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Clicks row n (0 = first device) of the device list with the row's view. */
    public void clickDevice(int n) {
        ListView list = list();
        try {
            // The row click has the same double-tap guard as tap.
            Thread.sleep(510);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Position n + 1 assumes one header row ahead of the devices.
        list.performItemClick(list.getAdapter().getView(n + 1, null, list), n + 1, 0);
        MainScreen.idle();
    }

    /** The fragment in the device manager's right pane. */
    public Fragment right() {
        // Idle first so pending fragment transactions have committed before the lookup.
        MainScreen.idle();
        return manager.getChildFragmentManager().findFragmentById(R.id.right_fragment);
    }

    public View view(int id) {
        return right().getView().findViewById(id);
    }

    public void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    /** Taps a view of the right pane and waits (bounded) until the pane shows the given class. */
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T open(int viewId, Class<T> next) {
        tap(view(viewId));
        // A timeout is not reported here; the result is whatever the pane holds when the wait
        // ends.
        MainScreen.waitFor(() -> next.isInstance(right()), 5000);
        return (T) right();
    }

    /** The "Add device" row: the editor opens with its device-type picker; picks the type. */
    public DeviceEditFragment add(int deviceType) {
        tap(manager.getView().findViewById(R.id.devicemanager_adddevice_btn));
        pick(deviceType);
        return (DeviceEditFragment) right();
    }

    /** Picks the item with that id in the open picker. */
    public static void pick(int itemId) {
        ListView list = (ListView) CommonSpinnerFragment.instance.getView().findViewById(R.id.common_list);
        // The picker's list wraps its adapter for its header, so item i sits at list position i +
        // 1.
        SpinnerAdapter adapter = (SpinnerAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).id == itemId) {
                list.performItemClick(null, i + 1, 0);
                MainScreen.idle();
                return;
            }
        }
        throw new AssertionError("no item " + itemId);
    }

    /** Fills the editor's form (address or serial by the type shown). */
    public void form(String name, String address, String port, String user, String password) {
        type(R.id.devicemanager_name_edittext, name);
        // Some device types take a serial instead of an address. The visible field decides which
        // one gets the text.
        type(view(R.id.devicemanager_sn_layout).getVisibility() == View.VISIBLE
                ? R.id.devicemanager_sn_edittext : R.id.devicemanager_adress_edittext, address);
        type(R.id.devicemanager_port_edittext, port);
        type(R.id.devicemanager_username_edittext, user);
        type(R.id.devicemanager_password_edittext, password);
    }

    /** The title's right button (save in the editor, delete in the settings pane). */
    public void titleRight() {
        click(R.id.title_right);
    }

    /** Clicks a view of the right pane that has no double-tap guard. */
    public void click(int id) {
        view(id).performClick();
        MainScreen.idle();
    }

    public static String toast() {
        MainScreen.idle();
        // With no toast yet this returns "null", not null, so equals checks inside waitFor cannot
        // throw.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }
}
