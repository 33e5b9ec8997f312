/*
 * Favorites-mode grid whose initData switches its lists to the group data source's lists by
 * reference, so the grid works on that shared object's state.
 */
package com.mm.android.direct.intelbrasPad.list;

import android.os.Bundle;

public class ChannelCollectionGridFragment extends BaseGridFragment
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
	}

	@Override
	public void handleMessege(int what, Bundle bundle)
	{

	}
}
