/*
 * Shows a popup list of favorite groups (type-0 views from ViewManager), so that the channel given
 * to the constructor can be added to one of them. showPopWindow inflates the layout, loads the
 * groups, builds the list and title bar, and shows the window centered in dropView's window.
 * Tapping a group adds the channel unless it is already there, then dismisses. The title's right
 * button switches to an "add group" mode with an edit field, and a second press validates and
 * creates the group. Every dismissal runs clear, which nulls the context and the list, so an
 * instance cannot be shown again after it closes.
 */
package com.mm.android.direct.intelbrasPad;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.db.Channel;
import com.mm.android.direct.intelbrasPad.db.ChannelManager;
import com.mm.android.direct.intelbrasPad.db.FavoriteView;
import com.mm.android.direct.intelbrasPad.db.Group;
import com.mm.android.direct.intelbrasPad.db.ViewChannel;
import com.mm.android.direct.intelbrasPad.db.ViewChannelManager;
import com.mm.android.direct.intelbrasPad.db.ViewManager;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;
import com.mm.android.direct.intelbrasPad.widget.devTitle.CommonTitle;
import com.mm.android.direct.intelbrasPad.widget.devTitle.TitleClickListener;
import com.mm.android.direct.intelbrasPad.widget.emptyLayout.CommonEmptyLayout;

import java.util.ArrayList;
import java.util.List;

public class FavListPopWindow{
	private Context mContext;
	private InputMethodManager mInputManager;
	/**
	 * The adapter reads this field on every call. Reloads replace the list rather than mutate it,
	 * so reassigning the field and calling notifyDataSetChanged refreshes the rows.
	 */
	private List<FavoriteView> mAllList = new ArrayList<FavoriteView>();
	private TreeViewAdapter mAdapter;
	private EditText mNewGroupView;
	private PopupWindow mPopupWindow;
	private FavListPopListener mListener = null;
	private FavoriteView mCurrentItem;
	/**
	 * The channel that a tapped group receives. It is looked up again on each tap.
	 */
	private int  mChannelId;
	
	public FavListPopWindow(Context context, int channelId) {
		mContext = context;
		mChannelId = channelId;
		mInputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	public void setFavListPopListener(FavListPopListener listener) {
		mListener = listener;
	}

	/*
	 * 在dropView所在窗口中居中显示收藏分组列表弹出框
	 */
	public boolean showPopWindow(View dropView, int width, int height, int x, int y) {
		// mContext is nulled by clear when the popup is dismissed, so after one dismissal this
		// returns false and shows nothing.
		if (mContext == null) {
			return false;
		}
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View favListView = layoutInflater.inflate(R.layout.livepreview_favorite_list_layout, null);

		InitFavListData(favListView);

		// The popup is made focusable so its edit field can take keyboard input. With
		// Gravity.CENTER, x and y act as offsets from the center of dropView's window.
		mPopupWindow = new PopupWindow(favListView, width, height);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setFocusable(true);
		mPopupWindow.update();
		mPopupWindow.showAtLocation(dropView, Gravity.CENTER, x, y);

		// Every close path calls mPopupWindow.dismiss, so this runs on each dismissal. It hides
		// the keyboard, notifies the listener, and then tears down state through clear.
		mPopupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				if (mInputManager.isActive()) {
					mInputManager.hideSoftInputFromWindow(mNewGroupView.getWindowToken(), 0);
				}
				
				if (mListener != null) {
					mListener.onDismiss();
				}

				clear();
			}
		});

		return true;
	}

	public void dismiss() {
		hidePopWindow();
	}

	/**
	 * After this, the list, adapter and listener are null. Any later showPopWindow call returns
	 * false before touching them.
	 */
	private void clear() {
		mAllList.clear();
		mAllList = null;
		mContext = null;
		mAdapter = null;
		mListener = null;
	}

	/**
	 * Does nothing when the popup is absent or not showing. The field is nulled only after an
	 * actual dismiss.
	 */
	private void hidePopWindow() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}

	/**
	 * Loads the groups before the views are built, so the adapter and the first empty-layout check
	 * see the current list.
	 */
	private void InitFavListData(View favListLayout) {
		mAllList.clear();
		mAllList = ViewManager.instance().getViewsByType(0);
		if (favListLayout != null) {
			InitFavList(favListLayout);
		}
	}

	private void InitFavList(View favListLayout) {
		mNewGroupView = (EditText) favListLayout.findViewById(R.id.livepreview_newcollection_edittext);
		final CommonEmptyLayout commonEmptyLayout = (CommonEmptyLayout) favListLayout.findViewById(R.id.livepreview_empty_layout);
		final ListView favList = (ListView) favListLayout.findViewById(R.id.favorite_list);
		mAdapter = new TreeViewAdapter(mContext);
		favList.setAdapter(mAdapter);
		checkEmptyLayout(commonEmptyLayout);
		favList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the tapped row's position. It indexes mAllList directly because the
				// adapter adds no extra rows.
				mCurrentItem = mAllList.get(arg2);
				
				// If the channel has been removed since the popup opened, only a toast appears and
				// the popup stays open.
				Channel channel = ChannelManager.instance().getChannelByID(mChannelId);
				if (channel == null) {
					UIUtility.showToast((Activity) mContext, R.string.push_chn_not_exist);
				} else {
					int devId = channel.getdId();
					List<Integer> favChnIds = ViewChannelManager.instance().getChannelIdsByViewId(mCurrentItem.getId());
					// Duplicate guard: when the group already holds the channel nothing is
					// inserted, but the success toast still shows and the popup still closes.
					if (!favChnIds.contains(channel.getId())) {
						ViewChannel favChannel = new ViewChannel(channel.getId(), devId, 0, channel.getStreamType(), mCurrentItem.getId());
						ViewChannelManager.instance().insertChannelByViewid(mCurrentItem.getId(), favChannel);
					}
					
					UIUtility.showToast((Activity) mContext, R.string.fav_channel_success);
					mPopupWindow.dismiss();
				}
			}
		});

		final CommonTitle mTitle = (CommonTitle) favListLayout.findViewById(R.id.title_layout);
		mTitle.setTheme(3);
		mTitle.setLeftVisibility(View.VISIBLE);
		mTitle.setLeftIcon(R.drawable.common_title_close);
		// In list mode this closes the popup. In add mode it cancels: it restores the list title
		// and icons, clears the field, and rechecks the empty layout.
		mTitle.setLeftListener(new TitleClickListener() {
			
			@Override
			public void onClick(View v) {
				if (favList.getVisibility() == View.VISIBLE) {
					mPopupWindow.dismiss();
				} else {
					mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					mTitle.setLeftIcon(R.drawable.common_title_close);
					mTitle.setRightIcon(R.drawable.common_title_add);
					mTitle.setTitleText(mContext.getResources().getString(R.string.group_title));
					favList.setVisibility(View.VISIBLE);
					checkEmptyLayout(commonEmptyLayout);
					mNewGroupView.setText("");
					mNewGroupView.setVisibility(View.GONE);
				}
			}
		});
		mTitle.setTitleText(mContext.getResources().getString(R.string.group_title));
		mTitle.setRightVisibility(View.VISIBLE);
		mTitle.setRightIcon(R.drawable.common_title_add);
		// Works in two steps. The first press switches to add mode. The second validates the
		// trimmed name (empty, stringFilter, volidateGroupName with 0), saves a type-0
		// FavoriteView, reloads the list and returns to list mode. Any failed check leaves add
		// mode open with the text kept.
		mTitle.setRightListener(new TitleClickListener() {
			
			@Override
			public void onClick(View v) {
				if (favList.getVisibility() == View.VISIBLE) {
					mTitle.setLeftIcon(R.drawable.common_title_back);
					mTitle.setRightIcon(R.drawable.common_title_save);
					mTitle.setTitleText(mContext.getResources().getString(R.string.add_group));
					favList.setVisibility(View.GONE);
					commonEmptyLayout.setVisibility(View.GONE);
					mNewGroupView.setVisibility(View.VISIBLE);
				} else {
					String groupName = mNewGroupView.getText().toString().trim();
					if (groupName == null || groupName.length() == 0) {
						UIUtility.showToast((Activity) mContext, R.string.common_name_null);
						return;
					} else if (!UIUtility.stringFilter(groupName)) {
						UIUtility.showToast((Activity) mContext, R.string.common_name_invalid);
						return;
					} else if (!ViewManager.instance().volidateGroupName(groupName, 0)) {
						UIUtility.showToast((Activity) mContext, R.string.common_name_exist);
						return;
					} else {
						mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
						FavoriteView group = new FavoriteView(groupName, 0);
						ViewManager.instance().addView(group);
						mAllList = ViewManager.instance().getViewsByType(0);
						checkEmptyLayout(commonEmptyLayout);
						mAdapter.notifyDataSetChanged();
						mTitle.setLeftIcon(R.drawable.common_title_close);
						mTitle.setRightIcon(R.drawable.common_title_add);
						mTitle.setTitleText(mContext.getResources().getString(R.string.group_title));
						favList.setVisibility(View.VISIBLE);
						mNewGroupView.setText("");
						mNewGroupView.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * onDismiss is called from the popup's dismiss listener, just before clear drops the
	 * reference.
	 */
	public interface FavListPopListener {
		public void onClick(Group group);

		public void onDismiss();
	}	
	
	/**
	 * Runs when the list is built and each time the popup returns to list mode, so the empty
	 * placeholder tracks the current group count.
	 */
	private void checkEmptyLayout(CommonEmptyLayout commonEmptyLayout) {
		if (mAllList.isEmpty()) {
			commonEmptyLayout.setVisibility(View.VISIBLE);
		} else {
			commonEmptyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows one row per group with its name and the right icon hidden. Rows are recycled through a
	 * ViewHolder stored in the view's tag.
	 */
	private class TreeViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public TreeViewAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mAllList.size();
		}
		
		class ViewHolder {
			TextView groupName;
			ImageView rightlIcon;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.common_list_item, null);
				holder = new ViewHolder();
				holder.groupName = (TextView) convertView.findViewById(R.id.item_text);
				holder.rightlIcon = (ImageView) convertView.findViewById(R.id.item_right_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.rightlIcon.setVisibility(View.GONE);
			holder.groupName.setText(mAllList.get(position).getName());
			
			return convertView;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}
	
}
