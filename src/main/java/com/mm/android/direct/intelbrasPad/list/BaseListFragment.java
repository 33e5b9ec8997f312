/*
 * Shows channel groups as an expandable tree in a ListView and keeps parent and child check states
 * consistent as channels are selected. mShowList is the flat row list shown by the adapter: each
 * top-level row, followed by its children while it is expanded. onItemClick and refresh rebuild
 * that list from mParentList, mChildList and mAllList. Check taps and leaf taps go through
 * upDateChannelState, which enforces the selection cap and mirrors state between a group and its
 * children and, in favorites mode, between copies of one channel. The button then sends the
 * selected ids to the activity, or in mode 4 hands them to an onConfirmListener.
 */
package com.mm.android.direct.intelbrasPad.list;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.intelbrasPad.ListElement;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragment;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;
import com.mm.android.direct.intelbrasPad.widget.dialog.MyAlertDialog;

import java.util.ArrayList;

public abstract class BaseListFragment extends BaseFragment
        implements OnCheckClickListener
{
	protected ArrayList<ListElement> mShowList = new ArrayList<ListElement>();

	protected ArrayList<ListElement> mParentList = new ArrayList<ListElement>();
	/**
	 * Indexed by parent position. syncPrarentElement and getUnselectNumByParentPosition use
	 * parent.getPosition(), while refresh uses the index in mParentList, so the two must agree.
	 */
	public ArrayList<ArrayList<ListElement>> mChildList = new ArrayList<ArrayList<ListElement>>();
	protected ArrayList<ListElement> mAllList = new ArrayList<ListElement>();

	private ChannelListAdapter mAdapter;
	private ListElement mCurrentElement;
	private LinearLayout mBtnStartPreview;
	private TextView mTextStartPreview;

	private ListView mListView;
	// 2: favorites, 3: views, 4: confirm selection; anything else: channel preview
	protected int mTreeType = 1;
	protected FragmentActivity mActivity;
	/**
	 * In mode 4 this receives the selected ids instead of the activity. It may stay null, in which
	 * case the confirm tap does nothing.
	 */
	private onConfirmListener mConfirmListener;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	};

	public void setonConfirmListener(onConfirmListener confirmListener)
	{
		mConfirmListener = confirmListener;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.device_channel_list, container, false);
		initData();
		initViewElement(view);
		return view;
	}

	private void initViewElement(View view)
	{
		// init list
		mListView = (ListView) view.findViewById(R.id.list_tree);
		// The third argument is true only in views mode. The adapter is given the mShowList object
		// that exists at this moment, so initData must already have assigned it.
		mAdapter = new ChannelListAdapter(mActivity, mShowList, mTreeType == 3);
		if (mTreeType == 2)
		{
			mAdapter.setIsFavoritMode(true);
		}
		mAdapter.setOnCheckClickListener(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new DevcieItemClickListener());
		// set actions
		mBtnStartPreview = (LinearLayout) view.findViewById(R.id.start_parent);
		mTextStartPreview = (TextView) view.findViewById(R.id.start_preview);
		mBtnStartPreview.setVisibility(View.VISIBLE);
		String channelNumShow = "";
		int channelNum = getSelectedChannels().size();
		if (channelNum == 0)
		{
			channelNumShow = "";
		}
		else
		{
			channelNumShow = "(" + channelNum + ")";
		}
		// Confirm mode shows the title view and never disables the button, so an empty
		// confirmation is possible. Other modes disable the button when the count is 0.
		if(mTreeType == 4){
		    view.findViewById(R.id.title).setVisibility(View.VISIBLE);
		    String text = getString(R.string.common_confirm) + channelNumShow;
	        mTextStartPreview.setText(text);
		}else{
		    String text = getString(R.string.dev_start_preview) + channelNumShow;
		    mTextStartPreview.setText(text);
	        if (channelNum == 0)
	        {
	            UIUtility.setEnabled(mBtnStartPreview, false);
	        }
		}
		mBtnStartPreview.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			    // command 1 opens views, command 0 opens channels
			    if (mTreeType == 3)
                {
			        ArrayList<ListElement> views = getSelectedChannels();
	                ArrayList<Integer> viewIds = new ArrayList<Integer>();
	                for (int i=0,len=views.size(); i<len; i++)
	                {
	                    viewIds.add(views.get(i).getId());
	                }
	                Bundle bundle = new Bundle();
                    bundle.putIntegerArrayList("playviews", viewIds);
                    BaseListFragment.this.sendToActivity(1,
                            bundle, R.id.main_fragment);
                }
                else 
                {
                    ArrayList<ListElement> channels = getSelectedChannels();
                    ArrayList<Integer> channelIDs = new ArrayList<Integer>();
                    for (int i=0,len=channels.size(); i<len; i++)
                    {
                        channelIDs.add(channels.get(i).getId());
                    }
                    // Mode 4 passes the ids to the listener and sends nothing to the activity.
                    if(mTreeType == 4){
                        if(mConfirmListener != null){
                            mConfirmListener.onConfirmClick(channelIDs);
                        }
                    }else{
                        Bundle bundle = new Bundle();
                        bundle.putIntegerArrayList("playchannels", channelIDs);
                        BaseListFragment.this.sendToActivity(0,
                                bundle, R.id.main_fragment);
                    }
                }
			}
		});
	}

	/**
	 * Toggles one element. Deselecting a top-level group clears all its children. Selecting a
	 * group first checks the current count plus the group's unselected children: with 250 selected
	 * and 10 unselected children, 260 exceeds 256, so a dialog appears and nothing changes.
	 * Selecting a child is checked with count + 1. After a child changes, its same-id copies are
	 * synced and the checks of their parents are recomputed. The button and the list are redrawn
	 * in every case.
	 */
	private void upDateChannelState(ListElement listElement)
	{
		if (!listElement.isMhasParent())
		{
			if (listElement.isSelect())
			{
				listElement.setSelect(false);
				syncPrarentElement(listElement);
			}
			else
			{
				int addNum = getUnselectNumByParentPosition(listElement.getPosition());
				int preNum = getSelectedChannels().size();
				if (!checkSelectedNum(addNum + preNum))
				{
					listElement.setSelect(true);
					syncPrarentElement(listElement);
				}
			}
		}
		else
		{
			if (listElement.isSelect())
			{
				listElement.setSelect(false);
			}
			else
			{
				int selectLen = getSelectedChannels().size();
				if (!checkSelectedNum(selectLen + 1))
				{
					listElement.setSelect(true);
				}
			}
			ArrayList<ListElement> synChildren = refreshChild(listElement, true);
			refreshParent(synChildren);

		}
		updateConfirnText();
		mAdapter.notifyDataSetChanged();

	}

	/**
	 * Copies the group's selection to each of its children. In favorites mode, each child's copies
	 * in other groups are set as well and those groups' checks recomputed. The child itself is
	 * left out of that recompute, since its own group was just set directly.
	 */
	private void syncPrarentElement(ListElement parent)
	{
		ArrayList<ListElement> children = mChildList.get(parent.getPosition());
		for (ListElement element : children)
		{
			element.setSelect(parent.isSelect());
			if (mTreeType == 2)
			{
				ArrayList<ListElement> synChildren = refreshChild(element, false);
				refreshParent(synChildren);
			}
		}
	}

	/**
	 * Counts the unselected children of the group at this index, which is how many a group
	 * selection would add.
	 */
	private int getUnselectNumByParentPosition(int position)
	{
		ArrayList<ListElement> children = mChildList.get(position);
		int unSelectNum = 0;
		for (ListElement element : children)
		{
			if (!element.isSelect())
			{
				unSelectNum++;
			}
		}
		return unSelectNum;
	}

	/**
	 * Returns true when the count would exceed the cap, after showing a dialog whose button only
	 * dismisses it; callers select only on false. Views mode allows 16 and other modes allow 256,
	 * so 256 passes and 257 is refused. Mode 4 returns false before any check or dialog.
	 */
	private boolean checkSelectedNum(int selectedlLen)
	{
		int res;
		boolean isMaxCamera = false;
		if (mTreeType == 3)
		{
			isMaxCamera = selectedlLen > 16;
			res = R.string.preview_atmost_open_max_view;
		}
		else
		{
		    if(mTreeType == 4){
		        return isMaxCamera;
		    }
			isMaxCamera = selectedlLen > 256;
			res = R.string.preview_atmost_open_max_camera;
		}
		if (isMaxCamera)
		{
			showConfirmDialog(getActivity(), res,new MyAlertDialog.OnClickListener() {
                
                @Override
                public void onClick(MyAlertDialog dialog, int id)
                {
                    dialog.dismiss();
                }
            });
		}
		return isMaxCamera;
	}

	/**
	 * For each synced child, finds its parent in mParentList by id and sets the parent's check to
	 * isAllSelected for that parent. A parent with several synced children is set once per child,
	 * with the same result each time.
	 */
	private void refreshParent(ArrayList<ListElement> synChildren)
	{
		for (ListElement cElement : synChildren)
		{
			ListElement parent = getParentById(cElement.getParent());
			if (isAllSelected(cElement.getParent()))
			{
				parent.setSelect(true);
			}
			else
			{
				parent.setSelect(false);
			}
		}
	}
	
	/**
	 * Outside favorites mode, the result is just the element itself when isContainSelf is set. In
	 * favorites mode, every other element in all groups with the same id takes this element's
	 * selection and is returned. The element itself is matched by identity and is added only when
	 * isContainSelf is set.
	 */
	private ArrayList<ListElement> refreshChild(ListElement listElement, boolean isContainSelf)
	{
		ArrayList<ListElement> synChild = new ArrayList<ListElement>();
		if (mTreeType != 2)
		{
			if (isContainSelf)
			{
				synChild.add(listElement);
			}
		}
		else
		{
			for (int i = 0; i < mChildList.size(); i++)
			{
				ArrayList<ListElement> gridItems = mChildList.get(i);
				for (ListElement element : gridItems)
				{
					if (listElement == element)
					{
						if (isContainSelf)
						{
							synChild.add(element);
						}
						continue;
					}
					if (element.getId() == listElement.getId())
					{
						element.setSelect(listElement.isSelect());
						synChild.add(element);
					}
				}
			}
		}
		return synChild;
	}

	/**
	 * Collects selected children across all groups in group order. In favorites mode only the
	 * first element per id is kept, so a channel under two groups counts once.
	 */
	private ArrayList<ListElement> getSelectedChannels()
	{
		ArrayList<ListElement> selectedChannels = new ArrayList<ListElement>();
		for (int i = 0; i < mChildList.size(); i++)
		{
			ArrayList<ListElement> items = mChildList.get(i);
			for (ListElement listElement : items)
			{
				if (listElement.isSelect())
				{
					if (mTreeType == 2)
					{
						boolean hasRecord = false;
						for (ListElement selectElement : selectedChannels)
						{
							if (listElement.getId() == selectElement.getId())
							{
								hasRecord = true;
								break;
							}
						}
						if (hasRecord)
						{
							continue;
						}
					}
					selectedChannels.add(listElement);
				}
			}
		}
		return selectedChannels;
	}

	/**
	 * True unless an unselected leaf (isMhasChild false, previewNum of -1) exists under parentId.
	 * A parent with no such leaf counts as fully selected.
	 */
	protected boolean isAllSelected(int parentId)
	{
		for (ListElement listElement : mAllList)
		{
			if (listElement.getParent() == parentId&&
			        listElement.isMhasChild() == false&&
			        listElement.previewNum == -1)
			{
				if (listElement.isSelect() == false)
					return false;
			}
		}
		return true;
	}

	/**
	 * Linear search of mParentList by id; returns null when no parent matches.
	 */
	private ListElement getParentById(int id)
	{
		for (ListElement listElement : mParentList)
		{
			if (listElement.getId() == id)
			{
				return listElement;
			}
		}
		return null;
	}

	@Override
	public void onCheckClick(int position)
	{
        // A position at or past the end of mShowList is ignored rather than throwing.
        if(mShowList != null && position < mShowList.size()){
            upDateChannelState(mShowList.get(position));
        }
        
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	public void onHiddenChanged(boolean hidden)
	{
		LogHelper.d("onHiddenChanged",hidden?"hidden":"show", null);
		// Rebuilds the rows whenever the fragment is shown, so selection and expansion changes
		// made while it was hidden appear.
		if (hidden == false)
		{
			refresh();
		}
		super.onHiddenChanged(hidden);
	}

	/**
	 * Tapping a row with children expands or collapses it, and tapping any other row toggles its
	 * selection. Afterwards, if a different top-level group was expanded before the tap and the
	 * tapped row is also top-level, that group is collapsed, so opening one group closes the
	 * previously open one.
	 */
	class DevcieItemClickListener implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView< ? > parent, View view, int position, long id)
		{
			mCurrentElement = mAdapter.getItem(position);
			ArrayList<ListElement> temp;
			ListElement pre = null;
			for (ListElement le : mParentList)
			{
				if (le.isExpanded())
				{
					pre = le;
					break;
				}
			}
			if (mCurrentElement.isMhasChild())
			{
				if (mCurrentElement.isExpanded())
				{
					mCurrentElement.setExpanded(false);
					temp = new ArrayList<ListElement>();
					// Removes the rows right after the group that are at a deeper level, stopping
					// at the first row at the same or a shallower level.
					for (int i = position + 1; i < mShowList.size()
							&& mCurrentElement.getLevel() < mShowList.get(i).getLevel(); i++)
					{
						temp.add(mShowList.get(i));
					}
					mShowList.removeAll(temp);
					mAdapter.notifyDataSetChanged();
				}
				else
				{
					mCurrentElement.setExpanded(true);
					int level = mCurrentElement.getLevel();
					int nextLevel = level + 1;
					// Finds the children in mAllList by parent id. Walking from the end and
					// inserting each one at position + 1 leaves them below the group in mAllList
					// order, each at level + 1 and collapsed.
					for (int i = mAllList.size() - 1; i > 0; i--)
					{
						if (mCurrentElement.getId() == mAllList.get(i).getParent())
						{
							mAllList.get(i).setLevel(nextLevel);
							mAllList.get(i).setExpanded(false);
							mShowList.add(position + 1, mAllList.get(i));
						}
					}
				}
			}
			else
			{
				upDateChannelState(mCurrentElement);
			}
			if (pre != null && pre.isExpanded() && !pre.isMhasParent()
					&& !mCurrentElement.isMhasParent() && pre != mCurrentElement)
			{
				pre.setExpanded(false);
				// The index is looked up again because an expansion above may have shifted pre
				// within mShowList.
				int index = mShowList.indexOf(pre);
				temp = new ArrayList<ListElement>();
				for (int i = index + 1; i < mShowList.size()
						&& pre.getLevel() < mShowList.get(i).getLevel(); i++)
				{
					temp.add(mShowList.get(i));
				}
				mShowList.removeAll(temp);
			}
			mAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Unlike the initial setup, this enables the button whenever the count is above 0, and in mode
	 * 4 it always enables it.
	 */
	private void updateConfirnText()
	{
		String channelNumShow = "";
		String text;
		int selectedlLen = getSelectedChannels().size();
		if (selectedlLen == 0&&mTreeType!= 4)
		{
			UIUtility.setEnabled(mBtnStartPreview, false);
		}
		else
		{
			UIUtility.setEnabled(mBtnStartPreview, true);
		}
		if (selectedlLen == 0)
		{
			channelNumShow = "";
		}
		else
		{
			channelNumShow = "(" + selectedlLen + ")";
		}
		if(mTreeType == 4){
		     text = getString(R.string.common_confirm) + channelNumShow;
		}else{
		    text = getString(R.string.dev_start_preview) + channelNumShow;
		}
		mTextStartPreview.setText(text);
	}

	private void refresh()
	{
		// Rebuilds the rows from scratch: each parent, followed by the child list at the same
		// index when that parent is expanded. This relies on mChildList being aligned with
		// mParentList.
		mShowList.clear();
		for (int i = 0; i < mParentList.size(); i++)
		{
			ListElement parent = mParentList.get(i);
			mShowList.add(parent);
			if (parent.isExpanded())
			{
				mShowList.addAll(mChildList.get(i));
			}
		}
		updateConfirnText();
		mAdapter.notifyDataSetChanged();
	}
	/**
	 * Mode-4 callback that receives the ids of the selected channels when the button is tapped.
	 */
	public interface onConfirmListener{
	    void onConfirmClick(ArrayList<Integer> channelIds);
	}
	/**
	 * Runs from onCreateView before any view setup. It must assign the lists, mActivity and the
	 * tree type, because the adapter and the button read them immediately afterwards.
	 */
	protected abstract void initData();
	/**
	 * Takes effect only if called before onCreateView. A subclass initData that assigns mTreeType
	 * overrides it.
	 */
	public void setTreeType(int mTreeType)
    {
        this.mTreeType = mTreeType;
    }
}
