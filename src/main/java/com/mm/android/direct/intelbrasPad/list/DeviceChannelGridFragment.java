/*
 * Grid version of the device list. initData points the inherited lists at the shared device
 * DataSource from ListFragmentManager, so both work on the same elements. handleMessege ignores
 * all events.
 */
package com.mm.android.direct.intelbrasPad.list;

import android.os.Bundle;

public class DeviceChannelGridFragment extends BaseGridFragment {

    @Override
    protected void initData() {

        mActivity = getActivity();
        mShowList.clear();
        mAllList.clear();
        mParentList.clear();
        DataSource deviceDataSource = ListFragmentManager.getInstance(mActivity).getDevDataSource();
        mParentList = deviceDataSource.mParentList;
        mShowList = deviceDataSource.mShowList;
        mAllList = deviceDataSource.mAllList;
        mChildList = deviceDataSource.mChildList;
    }

    @Override
    public void handleMessege(int eventID, Bundle bundle) {

    }

}
