/*
 * Shows channel groups as an expandable three-column grid and drives a start-preview button from
 * the current selection. onCreateView calls the subclass's initData before building the view, so
 * mTreeType and the lists are already set when the grid is configured. Header and item taps update
 * the button's count and enabled state. The button collects the selected ids and sends them to the
 * activity as views or as channels, depending on mTreeType. When the fragment is shown again, the
 * grid and the label are refreshed.
 */
package com.mm.android.direct.intelbrasPad.list;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.ListElement;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragment;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;
import com.mm.android.direct.intelbrasPad.widget.ExpendListView.ExpendListView;

import java.util.ArrayList;

public abstract class BaseGridFragment extends BaseFragment implements ExpendListView.onExpendItemClickListener,
        ExpendListView.onItemHeaderCheckClickListener, ExpendListView.onGridItemClickListener
{
	protected ArrayList<ListElement> mShowList = new ArrayList<ListElement>();
	protected ArrayList<ListElement> mParentList = new ArrayList<ListElement>();
	/**
	 * Flat element list that isAllSelected scans, matching on parent id.
	 */
	protected ArrayList<ListElement> mAllList = new ArrayList<ListElement>();
	/**
	 * Child lists handed to the grid together with mParentList; getSelectedChannels reads
	 * selection state from here, not from the grid.
	 */
	protected ArrayList<ArrayList<ListElement>> mChildList = new ArrayList<ArrayList<ListElement>>();

	protected ExpendListView mGridView;
	private LinearLayout mBtnStartPreview;
	private TextView mTextStartPreview;
	// 2: favorites, 3: views, 4: confirm selection; anything else: channel preview
	protected int mTreeType = 1;
	protected FragmentActivity mActivity;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.device_channel_grid, container, false);
		initData();
		initViewElement(view);
		return view;
	}

	private void initViewElement(View view)
	{
		mGridView = (ExpendListView) view.findViewById(R.id.gridview);
		// Favorites mode turns on item filtering in the grid. Views mode caps the grid's selection
		// at 16.
		if (mTreeType == 2)
		{
			mGridView.setIsFilterItem(true);
		}else if(mTreeType == 3){
			mGridView.setIsViewMode(true);
			mGridView.setMaxSelect(16);
		}
		mGridView.setListData(mParentList, mChildList);
		mGridView.setNumColumns(3);
		mGridView.setOnItemHeaderCheckClickListener(this);
		mGridView.setOnGridItemClickListener(this);
		mGridView.setOnExpendItemClick(this);

		mBtnStartPreview = (LinearLayout) view.findViewById(R.id.start_parent);
		mTextStartPreview = (TextView) view.findViewById(R.id.start_preview);
		mBtnStartPreview.setVisibility(View.VISIBLE);
		// The first label counts selections already present in the child lists. With 3 selected
		// elements it is the start-preview string followed by (3); with none it has no count.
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
		String text = getString(R.string.dev_start_preview) + channelNumShow ;
		mTextStartPreview.setText(text);
		// Only the disabled state is set here. Enabling the button is left to updateConfirnText
		// after a tap.
		if (channelNum == 0)
		{
			UIUtility.setEnabled(mBtnStartPreview, false);
		}
		mBtnStartPreview.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			    // command 1 opens views, command 0 opens channels
			    if (mTreeType == 3)
	            {
	                // The ids come from this class's own scan of mChildList, not from the grid's
	                // selection. Every mode other than views, including 4, takes the channel
	                // branch below.
	                ArrayList<ListElement> views = getSelectedChannels();
	                ArrayList<Integer> viewIds = new ArrayList<Integer>();
	                for (int i=0,len=views.size(); i<len; i++)
	                {
	                    viewIds.add(views.get(i).getId());
	                }
	                Bundle bundle = new Bundle();
                    bundle.putIntegerArrayList("playviews", viewIds);
                    BaseGridFragment.this.sendToActivity(1,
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
	                Bundle bundle = new Bundle();
                    bundle.putIntegerArrayList("playchannels", channelIDs);
                    BaseGridFragment.this.sendToActivity(0,
                            bundle, R.id.main_fragment);
	            }
			}
		});
	}

    /**
     * Walks every child list in group order and returns the selected elements. In favorites mode
     * an id already collected is skipped, so a channel selected under two groups counts once: if
     * id 7 is selected in groups A and B, only A's element is returned.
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
     * Returns false at the first unselected leaf under parentId (no children, previewNum of -1).
     * If no such leaf exists, including when mAllList is empty, the result is true.
     */
    protected boolean isAllSelected(int parentId)
    {
        for (ListElement listElement : mAllList)
        {
            if (listElement.getParent() == parentId && listElement.isMhasChild() == false && listElement.previewNum == -1)
            {
                if (listElement.isSelect() == false)
                    return false;
            }
        }
        return true;
    }

	/**
	 * Refreshes only when the fragment becomes visible, and does so before passing the change to
	 * the superclass.
	 */
	public void onHiddenChanged(boolean hidden)
	{
		if (hidden == false)
		{
			refresh();
		}
		super.onHiddenChanged(hidden);
	}

    @Override
    public void onItemHeaderCheckClick(ListElement parent)
    {
        updateConfirnText();
    }

    @Override
    public void onGridItemClick(ListElement parent, ListElement child)
    {
        updateConfirnText();
    }

    /**
     * Takes the count from the grid's own selection rather than from getSelectedChannels. The
     * button is enabled only for a count above 0, and mode 4 uses the confirm string instead of
     * start-preview.
     */
    private void updateConfirnText()
    {
        String channelNumShow = "";
        String text;
        int selectedlLen = mGridView.getSelectedChannels().size();
        if (selectedlLen == 0)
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
        if (mTreeType == 4)
        {
            text = getString(R.string.common_confirm) + channelNumShow;
        }
        else
        {
            text = getString(R.string.dev_start_preview) + channelNumShow;
        }
        mTextStartPreview.setText(text);
    }

    private void refresh()
    {
        // The grid is refreshed first, and then the label is recomputed from the grid's selection.
        mGridView.refresh();
        updateConfirnText();
    }

    /**
     * Limit callback from the grid. It shows the view-limit message in views mode and the
     * camera-limit message otherwise; the dialog gets no click listener.
     */
    @Override
    public void selectOutofSize()
    {
        int res;
        if (mTreeType == 3)
        {
            res = R.string.preview_atmost_open_max_view;
        }
        else 
        {
            res = R.string.preview_atmost_open_max_camera;
        }
        showConfirmDialog(getActivity(), res,null);
    }

    /**
     * Runs from onCreateView before initViewElement. Implementations must set mTreeType and fill
     * the lists here, because both are read immediately afterwards.
     */
    protected abstract void initData();
}
