/*
 * Stacks one ExpendItemView per group in a vertical layout, built by setListData from parallel
 * title and child lists. items, mTitle and mChildList are all indexed by the getPosition values of
 * titles and children, so those must match list order. Each group gets listeners that keep a
 * running selection total against MAX_SELECTED and keep at most one group expanded. A child's
 * selection is mirrored onto every other child with the same id in any group, and each group
 * holding a copy is then refreshed. View mode and column count are read only while views are
 * built, so they must be set before setListData.
 */
package com.mm.android.direct.intelbrasPad.widget.ExpendListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.mm.android.direct.intelbrasPad.ListElement;
import com.mm.android.direct.intelbrasPad.R;

import java.util.ArrayList;

public class ExpendListView extends LinearLayout {
	private Context mContext;
	private LinearLayout mListView;
	private ArrayList<ListElement> mTitle;
	private ArrayList<ArrayList<ListElement>> mChildList;
	/**
	 * Group views in the same order as mChildList; setListData appends to it.
	 */
	private ArrayList<ExpendItemView> items = new ArrayList<ExpendItemView>();
	private onGridItemClickListener mItemListener = null;
	private onExpendItemClickListener mListener;
	private onItemHeaderClickListener mHeaderListener = null;
	private onItemHeaderCheckClickListener mCheckListener = null;
	private int mNumColumns = 3;
	/**
	 * Default cap of 256 selected children, read at each quota request.
	 */
	private int MAX_SELECTED = 256;
	/**
	 * Running count of selected children shared by all groups.
	 */
	private int mTotalSelect = 0;
	private boolean mIsViewMode;
	private boolean mIsFilterItem;

	public ExpendListView(Context context) {
		super(context);
		mContext=context;
		inflateLayout();
	}

	public ExpendListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext=context;
		inflateLayout();
	}

	public ExpendListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		inflateLayout();
	}

	private void inflateLayout() {
		LayoutInflater.from(getContext()).inflate(R.layout.expend_listview,this);
		mListView = (LinearLayout) findViewById(R.id.list);
	}

	private void initViews() {
		for (int ii = 0; ii < mChildList.size(); ii++) {
			ExpendItemView itemView = new ExpendItemView(mContext, mTitle.get(ii), mChildList.get(ii));
			itemView.setIsViewMode(mIsViewMode);
			itemView.setNumColumns(mNumColumns);
			itemView.setOnGridItemClickListener(new ExpendItemView.onGridItemClickListener() {			
				@Override
				public void itemCancel(int num) {
					mTotalSelect = mTotalSelect - num;
				}
				
				@Override
				public boolean isCanSelect(int num) {
					// Grants and reserves in one step: with 250 selected, a cap of 256 and a
					// request of 7, the sum 257 is refused, selectOutofSize fires and the total
					// stays 250.
					int total = mTotalSelect + num;
					if (total > MAX_SELECTED) {
						if (mListener != null) {
							mListener.selectOutofSize();
						}
						return false;
					}
					mTotalSelect = total;
					return true;
				}

				@Override
				public void onGridItemClick(ListElement element,
						ListElement childItem) {
					// false leaves the tapped child itself out of the sync.
					synOtherView(childItem, false);
					if (mItemListener != null) {
						mItemListener.onGridItemClick(element, childItem);
					}
				}
			});

			itemView.setOnItemHeaderClickListener(new ExpendItemView.onItemHeaderClickListener() {				
				@Override
				public void onItemHeaderClick(int position) {
					// Finds the first expanded group so it can be collapsed before another opens.
					ListElement existExpandedElement = null;
					for (ListElement element:mTitle){
						if(element.isExpanded()){
							existExpandedElement=element;
							break;
						}							
					}
					// Tapping the header of the already-expanded group skips this and just folds
					// it below.
					if(existExpandedElement!=null&&existExpandedElement.isExpanded()&&existExpandedElement.getPosition()!=position){
						items.get(existExpandedElement.getPosition()).setExpended(false);
					}
					items.get(position).setExpended(!mTitle.get(position).isExpanded());
					if (mHeaderListener != null) {
						mHeaderListener.onItemHeaderClick(mTitle.get(position));
					}
				}
			});

			itemView.setOnItemCheckClickListener(new ExpendItemView.onItemCheckClickListener() {				
				@Override
				public void onItemCheckClick(int position) {
					ListElement element = mTitle.get(position);
					// Toggles all children against the title's current all-selected flag.
					items.get(position).setAllSelected( !element.isAllSelect());
					ArrayList<ListElement> elements = mChildList.get(position);
					for (ListElement childItem : elements) {
						synOtherView(childItem, false);
					}
					if (mCheckListener != null) {
						mCheckListener.onItemHeaderCheckClick(mTitle.get(position));
					}
				}
			});
			items.add(itemView);
			mListView.addView(itemView);
			itemView.refresh();
			// Recounted from the data after each group is added, rather than through quota calls.
			mTotalSelect = getSelectedChannels().size();
		}
	}

	/**
	 * Children report their group through getPosition, which picks the group view to refresh.
	 */
	protected void synOtherView(ListElement childItem, boolean isContainSelf) {
		ArrayList<ListElement> synChildren  = refreshChild(childItem,isContainSelf);
		for(ListElement element:synChildren){
			items.get(element.getPosition()).refresh();
		}
	}

	public void setListData(ArrayList<ListElement> title, ArrayList<ArrayList<ListElement>> data) {
		mTitle = title;
		mChildList = data;
		initViews();
	}

	public void setIsFilterItem(boolean isFilter) {
		mIsFilterItem = isFilter;
	}

	public void setIsViewMode(boolean isViewMode) {
		mIsViewMode = isViewMode;
	}

	public void setNumColumns(int num) {
		mNumColumns = num;
	}

	public void setMaxSelect(int num) {
		MAX_SELECTED = num;
	}

	public int getCount() {
		return mChildList.size();
	}

	public static interface onItemHeaderClickListener {
		void onItemHeaderClick(ListElement element);
	}

	public static interface onItemHeaderCheckClickListener {
		void onItemHeaderCheckClick(ListElement element);
	}

	public static interface onExpendItemClickListener {
		void selectOutofSize();
	}

	public void setOnExpendItemClick(onExpendItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * Identity is checked first so the source child is only added when isContainSelf is true. Any
	 * other child with the same id copies its selection and is returned for a redraw.
	 */
	private ArrayList<ListElement> refreshChild(ListElement child, boolean isContainSelf) {
		ArrayList<ListElement> synChild = new ArrayList<ListElement>();
		for (int ii = 0;ii < mChildList.size(); ii++) {
			ArrayList<ListElement> arr = mChildList.get(ii);
			for (ListElement equalItem : arr) {
				if (child == equalItem) {//首先判定元素对象是否相等
					if (isContainSelf) {
						synChild.add(equalItem);
					}
					continue;
				}
				if (equalItem.getId() == child.getId()) {
					equalItem.setSelect(child.isSelect());
					synChild.add(equalItem);
				}
			}
		}
		return synChild;
	}

	public static interface onGridItemClickListener {
		void onGridItemClick(ListElement element, ListElement childItem);
	}

	public void setOnGridItemClickListener(onGridItemClickListener listener) {
		mItemListener = listener;
	}

	public void setOnItemHeaderClickListener(
			onItemHeaderClickListener listener) {
		mHeaderListener = listener;
	}

	public void setOnItemHeaderCheckClickListener(
			onItemHeaderCheckClickListener listener) {
		mCheckListener = listener;
	}

	/**
	 * Returns the cached total rather than recounting.
	 */
	public int getSelectCount() {
		return mTotalSelect;
	}

	/**
	 * With mIsFilterItem set, only the first selected child for each id is kept, so duplicates
	 * shared by several groups count once.
	 */
	public ArrayList<ListElement> getSelectedChannels() {
		ArrayList<ListElement> selectedChannels = new ArrayList<ListElement>();
		for (int ii = 0; ii < mChildList.size(); ii++) {
			ArrayList<ListElement> items = mChildList.get(ii);
			for (ListElement listElement : items) {
				if(listElement.isSelect()){
					boolean isCanAdd = true;
					if(mIsFilterItem){						
						boolean isExist = false;
						for(ListElement element:selectedChannels){
							if(listElement.getId()==element.getId()){
								isExist = true;
								break;
							}
						}
						isCanAdd=!isExist;
					}
					if(isCanAdd){
						selectedChannels.add(listElement);
					}					
				}
			}
		}
		return selectedChannels;
	}

	public void refresh() {
		for (ExpendItemView item:items) {
			item.refresh();
		}
		
	}
}
