/*
 * Favorites-mode channel list that takes over the group data source's lists by reference, so
 * selections and expansions made here are stored in that shared object. It also builds the first
 * set of rows.
 */
package com.mm.android.direct.intelbrasPad.list;

import android.os.Bundle;

import com.mm.android.direct.intelbrasPad.ListElement;

public class ChannelCollectionFragment extends BaseListFragment
{

	@Override
	protected void initData()
	{
		// favorites mode
		mTreeType = 2;
		mActivity = getActivity();
		mShowList.clear();
		mAllList.clear();
		mParentList.clear();
		DataSource dataSource = ListFragmentManager.getInstance(mActivity).getGroupDataSource();
		this.mParentList = dataSource.mParentList;
		this.mShowList = dataSource.mShowList;
		this.mAllList = dataSource.mAllList;
		this.mChildList = dataSource.mChildList;
		// The rows must be built here because the base class hands mShowList to the adapter right
		// after initData. Each group is added, followed by its children when it is expanded.
		mShowList.clear();
		for (int i = 0; i < mParentList.size(); i++)
        {
            ListElement parent = mParentList.get(i);
            mShowList.add(parent);
            if (parent.isExpanded() == true)
            {
                mShowList.addAll(mChildList.get(i));
            }
        }
	}

	@Override
	public void handleMessege(int what, Bundle bundle)
	{

	}
}
