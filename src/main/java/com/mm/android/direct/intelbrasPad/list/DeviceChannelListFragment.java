/*
 * List version of the device list. initData binds to the shared device DataSource and then
 * rebuilds the show list from the headers plus the children of each expanded header. handleMessege
 * ignores all events.
 */
package com.mm.android.direct.intelbrasPad.list;

import android.os.Bundle;

import com.mm.android.direct.intelbrasPad.ListElement;

public class DeviceChannelListFragment extends BaseListFragment {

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
        // This relies on child index i matching header index i. Example: header A expanded with
        // children a1 and a2, and header B collapsed, gives A, a1, a2, B.
        mShowList.clear();
        for (int i = 0; i < mParentList.size(); i++) {

            ListElement element = mParentList.get(i);
            mShowList.add(element);
            if (element.isExpanded())
                mShowList.addAll(mChildList.get(i));
        }

    }

    @Override
    public void handleMessege(int eventID, Bundle bundle) {

    }

}
