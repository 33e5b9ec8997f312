/*
 * List fragment for view collections that shares the activity's view DataSource lists and rebuilds
 * the visible list from them.
 */
package com.mm.android.direct.intelbrasPad.list;

import android.os.Bundle;

import com.mm.android.direct.intelbrasPad.ListElement;

public class ViewCollectionFragment extends BaseListFragment {

    @Override
    public void handleMessege(int type, Bundle data) {
        
    }

    @Override
    protected void initData() {
        mTreeType = 3;
        mActivity = getActivity();
        mShowList.clear();
        mAllList.clear();
        mParentList.clear();
        
        
        // After these assignments the fragment's lists are the DataSource's own lists, so changes
        // made here are seen by any other user of that DataSource.
        DataSource devSouce = ListFragmentManager.getInstance(mActivity).getViewDataSource();
        mParentList = devSouce.mParentList;
        mShowList = devSouce.mShowList;
        mAllList = devSouce.mAllList;
        mChildList = devSouce.mChildList;

        mShowList.clear();
        // mChildList is index-aligned with mParentList. For example, parent A (expanded, with
        // children a1 and a2) and parent B (collapsed) give [A, a1, a2, B].
        for (int i = 0; i < mParentList.size(); i++) {
            ListElement parent = mParentList.get(i);
            mShowList.add(parent);
            if (parent.isExpanded()) {
                mShowList.addAll(mChildList.get(i));
            }
        }
    }

    

}
