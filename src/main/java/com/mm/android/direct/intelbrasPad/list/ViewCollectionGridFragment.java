/*
 * Grid fragment for view collections that takes the activity's view DataSource lists as its own.
 */
package com.mm.android.direct.intelbrasPad.list;

import android.os.Bundle;

public class ViewCollectionGridFragment extends BaseGridFragment {
    @Override
    protected void initData() {
        mTreeType = 3;
        mActivity = getActivity();
        mShowList.clear();
        mAllList.clear();
        mParentList.clear();
        
        // Unlike the list fragment, mShowList is used exactly as the DataSource holds it, with no
        // rebuild from parents and children.
        DataSource devSouce = ListFragmentManager.getInstance(mActivity).getViewDataSource();
        mParentList = devSouce.mParentList;
        mShowList = devSouce.mShowList;
        mAllList = devSouce.mAllList;
        mChildList = devSouce.mChildList;
    }

    @Override
    public void handleMessege(int eventId, Bundle data) {
       
    }


}
