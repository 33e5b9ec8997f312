/*
 * Inflates the empty-page layout and fills its two lines with the "no project" and "add device"
 * strings. It reacts to no events.
 */
package com.mm.android.direct.intelbrasPad.deviceManager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragment;
import com.mm.android.direct.intelbrasPad.widget.emptyLayout.CommonEmptyLayout;

/**
 * Right pane of the device manager while no device is stored: an empty page pointing at the
 * add-device row.
 */
public class DeviceEmptyFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is the CommonEmptyLayout itself, so the inflated view is cast and
        // returned directly.
        CommonEmptyLayout emptyLayout = (CommonEmptyLayout) inflater.inflate(
            R.layout.device_empty_fragment_layout, container, false);
        emptyLayout.setFirstText(getString(R.string.common_no_project));
        emptyLayout.setSecondText(getString(R.string.dev_add_device));
        return emptyLayout;
    }

    /**
     * No event changes this page, so messages are dropped.
     */
    @Override
    public void handleMessege(int eventId, Bundle bundle) {

    }
}
