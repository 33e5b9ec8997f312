/*
 * A collapsible group view: a header row with a fold arrow and a check image sits above a grid of
 * child ListElements drawn by an inner adapter. Header and check taps are passed up by group
 * position to listeners, while grid taps toggle a child's selection after asking the grid listener
 * for a quota slot, and report freed slots through itemCancel. select_num caches how many children
 * are selected, and refresh recounts it and redraws the header check and fold state from the title
 * element. Only the four-argument constructor sets the title and data that refresh, setAllSelected
 * and grid taps read.
 */
package com.mm.android.direct.intelbrasPad.widget.ExpendListView;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.ListElement;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class ExpendItemView extends LinearLayout implements
		View.OnClickListener,AdapterView.OnItemClickListener {
	private Context mContext;
	private View mTitleView;
	private ImageView mTitleArrow;
	private ImageView mTitleCheck;
	private TextView mTitleTextView;
	private ArrayList<ListElement> mData;
	private ExpendBaseAdapter mAdapter;
	private BaseGridView mGridView;
	private ListElement mTitle;
	/**
	 * Link to the shared selection quota: isCanSelect asks for slots and itemCancel gives them
	 * back.
	 */
	private onGridItemClickListener mItemListener = null;
	private onItemHeaderClickListener mHeaderListener = null;
	private onItemCheckClickListener mCheckListener = null;
	/**
	 * Group index taken from the title's getPosition, reported to the header and check listeners.
	 */
	private int mPosition;
	/**
	 * Picks the cell image: a split-layout icon chosen by the element's getNum, or the element's
	 * file path loaded as an image.
	 */
	private boolean mIsViewMode;
	/**
	 * Count of selected children in mData, kept by initDates, syncItemCheck, setAllSelected and
	 * changeSelectNum.
	 */
	private int select_num = 0;
	private DisplayImageOptions mDefaultOptions;
	/**
	 * Same as the default options but clears the view before loading, so a recycled cell does not
	 * show its old picture.
	 */
	private DisplayImageOptions mResetOptions;

	public ExpendItemView(Context context) {
		super(context);
		mContext = context;
		inflateLayout();
	}

	public ExpendItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		inflateLayout();
	}

	public ExpendItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		inflateLayout();
	}

	/**
	 * Views must be inflated before setViewDates, which writes the title text and adapter into
	 * them.
	 */
	public ExpendItemView(Context context, ListElement title,
			ArrayList<ListElement> data) {
		super(context);
		mContext = context;
		mData = data;
		mTitle = title;
		mPosition = title.getPosition();
		inflateLayout();
		initDates();
		setViewDates();
	}

	private void inflateLayout() {
		mDefaultOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.cameralist_body_novideo_n)
				.cacheInMemory().bitmapConfig(Bitmap.Config.RGB_565).build();
		mResetOptions = new DisplayImageOptions.Builder()
				.cloneFrom(mDefaultOptions).resetViewBeforeLoading().build();
		LayoutInflater.from(getContext())
				.inflate(R.layout.expend_listview_item, this);
		mTitleView = findViewById(R.id.title_layout);
		mTitleTextView = (TextView) findViewById(R.id.device_item_desc);
		mTitleArrow = (ImageView) findViewById(R.id.device_icon);
		mTitleArrow.setBackgroundResource(R.drawable.cameralist_fold);
		mTitleCheck = (ImageView) findViewById(R.id.device_arrow);
		mTitleCheck.setImageResource(R.drawable.cameralist_body_check_n);
		mGridView = (BaseGridView) findViewById(R.id.grid);
		mGridView.setOnItemClickListener(this);
		mTitleView.setOnClickListener(this);
		mTitleCheck.setOnClickListener(this);
	}

	/**
	 * Creates a new adapter and recounts the selected children into select_num from zero;
	 * refresh recomputes the count from scratch.
	 */
	private void initDates() {
		mAdapter = new ExpendBaseAdapter();
		select_num = 0;
		for (ListElement element : mData) {
			if (element.isSelect()) {
				select_num++;
			}
		}
	}

	private void setViewDates() {
		mTitleTextView.setText(mTitle.getName());
		mGridView.setAdapter(mAdapter);
	}
	
	public void setTitleText(String title) {
		mTitle.setParentName(title);
		mTitleTextView.setText(title);
	}

	/**
	 * Adds a signed delta to the cached count without redrawing anything, so a negative value
	 * lowers it.
	 */
	public void changeSelectNum(int remove_num) {
		select_num += remove_num;
	}

	/**
	 * Swaps the child list, recounts the selection and binds a fresh adapter to the grid.
	 */
	public void setElementData(ArrayList<ListElement> elements) {
		mData = elements;
		initDates();
		setViewDates();
	}

	//设置网格的数量
	public void setNumColumns(int num) {
		mGridView.setNumColumns(num);
	}

	//设置view的扩展收缩，以及控件的图片切换
	public void setExpended(boolean isExpended) {
		if (!isExpended) {
			mGridView.setVisibility(View.GONE);
			mTitleArrow.setBackgroundResource(R.drawable.cameralist_fold);
		} else {
			mGridView.setVisibility(View.VISIBLE);
			mTitleArrow.setBackgroundResource(R.drawable.cameralist_unfold);
		}
		mTitle.setExpanded(isExpended);
	}

	/**
	 * When selecting, only the unselected children are requested from the quota; with 10 children
	 * and 3 selected it asks for 7, and a refusal leaves everything unchanged.
	 */
	public void setAllSelected(boolean isSelected) {
		if (isSelected && mItemListener != null
				&& !mItemListener.isCanSelect(mData.size() - select_num)) {
			return;
		}
		for (int ii = 0; ii < mData.size(); ii++) {
			ListElement element = mData.get(ii);
				element.setSelect(isSelected);
		}
		mTitle.setAllSelect(isSelected);
		mTitle.setSelect(isSelected);
		// setAllSelect was just given isSelected, so this branch follows the argument.
		if (mTitle.isAllSelect()) {
			select_num = mData.size();
			mTitleCheck.setImageResource(R.drawable.cameralist_body_check_h);
		} else {
			if (mItemListener != null) {
				// Releases only the slots of the children that were selected, so the shared
				// total counts just those as freed.
				mItemListener.itemCancel(select_num);
			}
			mTitleCheck.setImageResource(R.drawable.cameralist_body_check_n);
			select_num = 0;
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_layout:
			if (mHeaderListener != null) {
				mHeaderListener.onItemHeaderClick(mPosition);
			}
			break;
		case R.id.device_arrow:
			if (mCheckListener != null) {
				mCheckListener.onItemCheckClick(mPosition);
			}
			break;
		}
	}

	/**
	 * Maps a split count of 1, 4, 6, 9 or 16 to its icon; any other count falls back to the same
	 * icon as 1.
	 */
	private int getSplitImage(int num) {
		int res = R.drawable.cameralist_body_novideo_n;
		switch (num) {
		case 1:
			res = R.drawable.cameralist_body_novideo_n;
			break;
		case 4:
			res = R.drawable.cameralist_body_four_n;
			break;
		case 6:
			res = R.drawable.cameralist_body_six_n;
			break;
		case 9:
			res = R.drawable.cameralist_body_nine_n;
			break;
		case 16:
			res = R.drawable.cameralist_body_sixteen_n;
			break;
		default:
			break;
		}
		return res;
	}

	private class ExpendBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData.isEmpty() ? 0 : mData.size();
		}

		@Override
		public ListElement getItem(final int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the ViewHolder stored in the tag of a recycled cell, so the child views are
		 * looked up only once per inflated cell.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.cameralist_grid_channel_item, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.channel_image);
				holder.check = (ImageView) convertView
						.findViewById(R.id.channel_checked);
				holder.name = (TextView) convertView
						.findViewById(R.id.channel_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ListElement element = getItem(position);
			holder.name.setText(element.getName());
			if (element.isSelect()) {
				holder.check.setImageResource(R.drawable.cameralist_body_check_h);
			} else {
				holder.check.setImageResource(R.drawable.cameralist_body_check_n);
			}

			if (mIsViewMode) {
				int num = element.getNum();
				holder.image.setBackgroundResource(getSplitImage(num));
			} else {
				// isUpdate is true when this cell last showed a different path, so the reset
				// options blank it before the new image loads; the same path keeps the default
				// options.
				boolean isUpdate = !holder.url.equals(getItem(position).getFilePath());
				holder.url = getItem(position).getFilePath();
				BaseImageLoader.display(holder.image, holder.url,
						isUpdate ? mResetOptions : mDefaultOptions);
			}

			return convertView;
		}

		/**
		 * Caches a cell's child views, and url remembers the path last bound to it.
		 */
		class ViewHolder {
			ImageView image;
			ImageView check;
			TextView name;
			String url = "";
		}

	}

	/**
	 * Deselecting frees one slot, while selecting needs one granted slot and returns unchanged if
	 * refused. When select_num is 0, a selected child still takes the else branch and asks for a
	 * slot before being toggled.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ListElement element = mAdapter.getItem(position);
		if (element.isSelect()&&select_num>0) {			
			if (mItemListener != null) {
				mItemListener.itemCancel(1);
			}
		}else{
			if (mItemListener != null && !mItemListener.isCanSelect(1)) {
				return;
			}
		}
		element.setSelect(!element.isSelect());
		// Recounts and redraws the header before the listener hears of the change.
		refresh();
		if (mItemListener != null) {
			mItemListener.onGridItemClick(mTitle, element);
		}
	}

	/**
	 * The header is checked only when every child is selected and the group is not empty, so an
	 * empty group stays unchecked.
	 */
	private void syncItemCheck() {
		select_num = 0;
		for (ListElement element : mData) {
			if (element.isSelect()) {
				select_num++;
			}
		}
		if (select_num == mData.size() && select_num != 0) {
			mTitle.setAllSelect(true);
			mTitle.setSelect(true);
			mTitleCheck.setImageResource(R.drawable.cameralist_body_check_h);
		} else {
			mTitle.setAllSelect(false);
			mTitle.setSelect(false);
			mTitleCheck.setImageResource(R.drawable.cameralist_body_check_n);
		}
	}

	/**
	 * isCanSelect may refuse a request for num slots; itemCancel hands num slots back.
	 */
	public static interface onGridItemClickListener {
		void onGridItemClick(ListElement title, ListElement element);

		boolean isCanSelect(int num);

		void itemCancel(int num);
	}

	public static interface onItemHeaderClickListener {
		void onItemHeaderClick(int position);
	}

	public static interface onItemCheckClickListener {
		void onItemCheckClick(int position);
	}

	public void setOnGridItemClickListener(onGridItemClickListener listener) {
		mItemListener = listener;
	}

	public void setOnItemHeaderClickListener(
			onItemHeaderClickListener listener) {
		mHeaderListener = listener;
	}

	public void setOnItemCheckClickListener(onItemCheckClickListener listener) {
		mCheckListener = listener;
	}

	/**
	 * Redraws the cells, recounts the selection and reapplies the fold state stored in the title.
	 */
	public void refresh() {
		mAdapter.notifyDataSetChanged();
		syncItemCheck();
		setExpended(mTitle.isExpanded());
	}

	public void setIsViewMode(boolean isViewMode) {
		mIsViewMode = isViewMode;
	}
}
