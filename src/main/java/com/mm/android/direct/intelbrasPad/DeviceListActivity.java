/*
 * Presents a popup-sized picker that lists favourite views and devices, each expandable to its
 * channels, and returns the chosen channel id to the caller as result code 100. initData builds
 * the rows from the view, channel and device managers. The click listener moves rows between the
 * full list and the visible list to expand or collapse a group, and the adapter draws whatever the
 * visible list holds. For the "playback_single" type, a start/end time selector is also shown. Its
 * values are checked by changeDate and invalid, persisted in the "dss_config" preferences in
 * onDestroy and read back in initData.
 */
package com.mm.android.direct.intelbrasPad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mm.android.direct.intelbrasPad.baseclass.BaseActivity;
import com.mm.android.direct.intelbrasPad.db.Channel;
import com.mm.android.direct.intelbrasPad.db.ChannelManager;
import com.mm.android.direct.intelbrasPad.db.DBHelper;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.db.FavoriteView;
import com.mm.android.direct.intelbrasPad.db.ViewChannel;
import com.mm.android.direct.intelbrasPad.db.ViewChannelManager;
import com.mm.android.direct.intelbrasPad.db.ViewManager;
import com.mm.android.direct.intelbrasPad.utility.TimeUtils;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;
import com.mm.android.direct.intelbrasPad.widget.dialog.MyAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class DeviceListActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Rows currently shown by the adapter, in display order; set to null by clear, which getCount
	 * treats as an empty list.
	 */
	private ArrayList<ListElement> mShowList = new ArrayList<ListElement>();
	/**
	 * Top-level rows only (titles, favourite views, devices); searched to find the group that is
	 * currently open.
	 */
	private ArrayList<ListElement> mParentList = new ArrayList<ListElement>();
	/**
	 * Every row, including channel children, from which expansion copies children into mShowList.
	 */
	private ArrayList<ListElement> mAllList = new ArrayList<ListElement>();
	private ListView mListView;
	private MyAdapter mAdapter;
	private ListElement mCurrentElement;
	/**
	 * Negative marker values compared against getId() and getParent() to tell title, favourite and
	 * favourite-channel rows apart from device rows.
	 */
	private static final int DEVICEID = -2;
	private static final int FAVORITID = -3;
	private static final int TITLE = -4;
	private static final int GROUPPARENT = -5;

	private TextView mStartTimeText;
	private TextView mEndTimeText;
	private String mStartTime;
	private String mEndTime;
	private String mType;
	/**
	 * Ids of channels the caller already has open, from the "openChannels" extra; picking one of
	 * them shows a dialog instead of returning.
	 */
	private ArrayList<Integer> mOpendList;
	private View mTimeSelectorLayout;
	private View mStartTimeLayout;
	private View mEndTimeLayout;
	private PopupWindow mTimePickerWindow;
	private DatePicker mDatePicker;
	private TimePicker mTimePicker;
	/**
	 * Zero when the end time is acceptable, otherwise the string resource id of the error to show
	 * when the time popup closes.
	 */
	private int mDateError = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_channel_list);
		// Sizing runs before the data and views are set up, so the window has its popup dimensions
		// from the start.
		setWindowsSize();
		initData();
		getViewElement();
	}

	private void setWindowsSize() {
		WindowManager manager = this.getWindowManager();
		Display display = manager.getDefaultDisplay();
		// Height is the smaller of the usable screen height and the popup_body_height dimension: a
		// 800px display with a 50px status bar and a 600px dimension gives 600.
		int wHeight = display.getHeight() - UIUtility.getStatusBarHeight(this);
		int dHeight = getResources().getDimensionPixelOffset(
				R.dimen.popup_body_height);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.height = wHeight <= dHeight ? wHeight : dHeight;
		p.width = getResources()
				.getDimensionPixelOffset(R.dimen.popup_body_width);
		getWindow().setAttributes(p);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void clear() {
		if (mShowList != null) {
			mShowList.clear();
			mShowList = null;
			if (mAdapter != null) {
				// mShowList is already null here, so the adapter's getCount reports 0 and the list
				// empties instead of reading a cleared list.
				mAdapter.notifyDataSetChanged();
			}
		}
		if (mAllList != null) {
			mAllList.clear();
			mAllList = null;
		}
		if (mParentList != null) {

			mParentList.clear();
			mParentList = null;
		}
		mCurrentElement = null;
		System.gc();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setWindowsSize();
		// For the "emap" type, any configuration change cancels the picker instead of keeping it
		// open.
		if ("emap".equals(mType)) {
			setResult(RESULT_CANCELED);
			clear();
			finish();
		}
	}

	private void initData() {
		mType = getIntent().getStringExtra("type");
		mOpendList = getIntent().getIntegerArrayListExtra("openChannels");
		SharedPreferences prefs = getSharedPreferences("dss_config",
				Context.MODE_PRIVATE);
		// Times saved by onDestroy of an earlier instance; null on first use, which makes
		// initTimeSelector fall back to today's range.
		mStartTime = prefs.getString("startTime", null);
		mEndTime = prefs.getString("endTime", null);
		mShowList.clear();
		mAllList.clear();
		mParentList.clear();
		// favorite group title
		ListElement fabTextEle = new ListElement(TITLE, -1,
				getString(R.string.group_title), false, true, TITLE, null, 0,
				false, 1, 0, -1);
		// Only top-level rows enter mShowList here; children live solely in mAllList until their
		// group is expanded.
		mShowList.add(fabTextEle);
		mAllList.add(fabTextEle);
		mParentList.add(fabTextEle);

		// 1:fabView + fabChannel
		List<FavoriteView> views = ViewManager.instance().getViewsByType(0);
		for (FavoriteView favoriteView : views) {
			ListElement viewele = new ListElement(favoriteView.getId(), -1,
					favoriteView.getName(), false, true, FAVORITID, null, 0,
					false, 1, 0, -1);
			mShowList.add(viewele);
			mParentList.add(viewele);
			mAllList.add(viewele);
			// favorite channel
			List<ViewChannel> viewChannels = ViewChannelManager.instance()
					.getChannelsByViewId(favoriteView.getId());
			List<ListElement> commonListElements = new ArrayList<ListElement>();
			for (ViewChannel viewChannel : viewChannels) {
				Channel ch = ChannelManager.instance().getChannelByID(
						viewChannel.getChannelId());
				if (ch != null) {
					ListElement channelele = new ListElement(ch.getId(),
							ch.getNum(), ch.getName(), true, false,
							GROUPPARENT, favoriteView.getName(), 1, false, 1,
							0, favoriteView.getId());
					int previewno = ch.getPreviewNo();
					// Channels with a preview number go into mAllList at once and the rest are
					// appended after the loop, so within each group previewed channels come first.
					if (previewno != -1) {
						channelele.setPreviewNum(previewno);
						mAllList.add(channelele);
					} else {
						commonListElements.add(channelele);
					}
				}
			}
			mAllList.addAll(commonListElements);
		}

		// 2:tree title chn list
		ListElement deviceTitleEle = new ListElement(TITLE, -1,
				getString(R.string.common_dev_list), false, true, TITLE, null,
				0, false, 1, 0, -1);
		mShowList.add(deviceTitleEle);
		mAllList.add(deviceTitleEle);
		mParentList.add(deviceTitleEle);

		// 3:device
		List<Device> devices = DeviceManager.instance().getAllDevice();
		for (Device device : devices) {
			ListElement deviceEle = new ListElement(device.getId(), -1,
					device.getDeviceName(), false, true, DEVICEID, null, 0,
					false, 1, 0, -1);
			mShowList.add(deviceEle);
			mAllList.add(deviceEle);
			mParentList.add(deviceEle);
			// chn
			List<Channel> channels = ChannelManager.instance()
					.getChannelsByDid(device.getId());
			List<ListElement> commonListElements = new ArrayList<ListElement>();
			for (Channel chn : channels) {
				ListElement chnelement = new ListElement(chn.getId(),
						chn.getNum(), chn.getName(), true, false,
						device.getId(), device.getDeviceName(), 1, false, 1, 0,
						-1);
				// preview no process
				int previewno = chn.getPreviewNo();
				if (previewno != -1) {
					chnelement.setPreviewNum(previewno);
					mAllList.add(chnelement);
				} else {
					commonListElements.add(chnelement);
				}
			}
			mAllList.addAll(commonListElements);
		}
	}

	private void getViewElement() {
		initTimeSelector();
		this.findViewById(R.id.title).setVisibility(View.VISIBLE);
		mListView = (ListView) this.findViewById(R.id.list_tree);
		mAdapter = new MyAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new DevcieItemClickListener());
		mListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						ListElement listElement = mShowList.get(position);
						boolean result = false;
						if (!listElement.isMhasChild()) {
							result = true;
							createShortCut(listElement);
						}

						return result;
					}
				});
	}

	private void initTimeSelector() {

		mTimeSelectorLayout = this.findViewById(R.id.playback_time_layout);
		mTimeSelectorLayout.setVisibility(View.VISIBLE);
		// The selector is made visible first and hidden again for every type except
		// "playback_single", so only that type wires up the time fields.
		if (!"playback_single".equals(mType)) {
			mTimeSelectorLayout.setVisibility(View.GONE);
		} else {
			mStartTimeLayout = this
					.findViewById(R.id.playback_starttime_edittext);
			mEndTimeLayout = this
					.findViewById(R.id.playback_finishtime_edittext);
			mStartTimeText = (TextView) this
					.findViewById(R.id.playback_starttime_text);
			mEndTimeText = (TextView) this
					.findViewById(R.id.playback_finishtime_text);
			String startTimeStrForShow;
			String endTimeStrForShow;
			// Without saved times the range runs from today at 00:00:00 to now with seconds forced
			// to 59, e.g. at 14:37:12 the end becomes 14:37:59.
			if (mStartTime == null || mEndTime == null) {
				Date currentTime = new Date();
				currentTime.setSeconds(59);
				endTimeStrForShow = TimeUtils.Date2String(currentTime,
						"yyyy-MM-dd HH:mm");
				mEndTime = TimeUtils.Date2String(currentTime,
						"yyyy-MM-dd HH:mm:ss");
				Date startTime = new Date();
				startTime.setHours(0);
				startTime.setMinutes(0);
				startTime.setSeconds(0);
				startTimeStrForShow = TimeUtils.Date2String(startTime,
						"yyyy-MM-dd HH:mm");
				mStartTime = TimeUtils.Date2String(startTime,
						"yyyy-MM-dd HH:mm:ss");
			} else {
				Date startTime = TimeUtils.string2Date(mStartTime,
						"yyyy-MM-dd HH:mm:ss");
				Date endTime = TimeUtils.string2Date(mEndTime,
						"yyyy-MM-dd HH:mm:ss");
				startTimeStrForShow = TimeUtils.Date2String(startTime,
						"yyyy-MM-dd HH:mm");
				endTimeStrForShow = TimeUtils.Date2String(endTime,
						"yyyy-MM-dd HH:mm");
			}
			// Each field shows minutes as its text and keeps the full seconds value in its hint,
			// which later code parses as the authoritative value.
			mStartTimeText.setText(startTimeStrForShow);
			mStartTimeText.setHint(mStartTime);
			mEndTimeText.setText(endTimeStrForShow);
			mEndTimeText.setHint(mEndTime);
			mStartTimeLayout.setOnClickListener(this);
			mEndTimeLayout.setOnClickListener(this);
		}
	}

	private void showTimePickerPopWindow(View view) {
		if (view instanceof TextView) {
			final TextView textView = (TextView) view;
			final int textID = textView.getId();
			// The picker starts from the value in the tapped field's hint, so the hint must always
			// hold a "yyyy-MM-dd HH:mm:ss" string.
			Date date = TimeUtils.string2Date(
					((TextView) textView).getHint().toString().trim(),
					"yyyy-MM-dd HH:mm:ss");
			LayoutInflater mLayoutInflater = (LayoutInflater) DeviceListActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewGroup layoutView = (ViewGroup) mLayoutInflater.inflate(
					R.layout.playback_timepicker_layout, null);
			mDatePicker = (DatePicker) layoutView
					.findViewById(R.id.playback_date);
			mTimePicker = (TimePicker) layoutView
					.findViewById(R.id.playback_time);
			mTimePicker.setIs24HourView(true);
			mTimePicker.setCurrentHour(date.getHours());
			mTimePicker.setCurrentMinute(date.getMinutes());
			// The popup is as wide as the device list and is focusable and outside-touchable, so
			// tapping elsewhere dismisses it and runs the dismiss listener.
			mTimePickerWindow = new PopupWindow(layoutView,
					mListView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mTimePickerWindow.setBackgroundDrawable(new BitmapDrawable());
			mTimePickerWindow.setFocusable(true);
			mTimePickerWindow.setOutsideTouchable(true);
			mTimePickerWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// An error left by invalid is reported only once the popup closes; confirming
					// the dialog restores the end field from the snapshot in its tag and clears
					// the error.
					if (mDateError != 0) {
						showConfirmDialog(DeviceListActivity.this, mDateError,
								new MyAlertDialog.OnClickListener() {
									@Override
									public void onClick(MyAlertDialog dialog,
											int which) {
										String endTimePro = (String) mEndTimeText
												.getTag();
										Date date = TimeUtils.string2Date(
												endTimePro,
												"yyyy-MM-dd HH:mm:ss");
										String finalDateStr = TimeUtils
												.Date2String(date,
														"yyyy-MM-dd HH:mm");
										mEndTimeText.setText(finalDateStr);
										mEndTimeText.setHint(endTimePro);
										mEndTimeText
												.setTextColor(getResources()
														.getColor(
																R.color.common_list_text18_black));
										mEndTimeText.getPaint().setFlags(0);
										mEndTimeText.getPaint().setAntiAlias(
												true);
										mDateError = 0;
										mEndTime = mEndTimeText.getHint()
												.toString().trim();
									}
								});
					}
					mTimePickerWindow = null;
				}
			});
			// Date years count from 1900, hence the +1900 here and the -1900 in changeDate.
			mDatePicker.init(date.getYear() + 1900, date.getMonth(),
					date.getDate(), new DatePicker.OnDateChangedListener() {
						@Override
						public void onDateChanged(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// Every picker change, date or time, rewrites the field and re-derives
							// the end time or re-validates it.
							changeDate(textView, textID);
						}

					});
			mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
				@Override
				public void onTimeChanged(TimePicker view, int hourOfDay,
						int minute) {
					changeDate(textView, textID);
				}
			});
			if (!mTimePickerWindow.isShowing()) {
				// Snapshot of the last accepted end time, kept in the tag so the dismiss handler
				// can roll back an invalid edit.
				mEndTimeText.setTag(mEndTime);
				// Anchored under the field's grandparent view.
				mTimePickerWindow.showAsDropDown((View) textView.getParent()
						.getParent());
			}
		}
	}

	private void changeDate(TextView textView, int textID) {
		Date date = new Date(mDatePicker.getYear() - 1900,
				mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
		date.setHours(mTimePicker.getCurrentHour());
		date.setMinutes(mTimePicker.getCurrentMinute());
		// Start times are rounded down to :00 seconds and end times up to :59, so a range covers
		// whole minutes.
		if (textID == R.id.playback_starttime_text) {
			date.setSeconds(0);
		} else {
			date.setSeconds(59);
		}
		String finalDateStr = TimeUtils.Date2String(date, "yyyy-MM-dd HH:mm");
		String figuredDateStr = TimeUtils.Date2String(date,
				"yyyy-MM-dd HH:mm:ss");
		textView.setText(finalDateStr);
		textView.setHint(figuredDateStr);
		if (textID == R.id.playback_starttime_text) {
			// a new start time resets the end time to one hour later
			Date curStartDate = date;
			// Example: a start of 08:15:00 sets the end to 09:15:59, which always passes the
			// checks in invalid, so the error is cleared.
			Date endDate = TimeUtils.addDate(curStartDate, Calendar.HOUR_OF_DAY,
					1);
			endDate.setSeconds(59);
			String endTimeStr = TimeUtils.Date2String(endDate, "yyyy-MM-dd HH:mm");
			String figuredEndTimeStr = TimeUtils.Date2String(endDate,
					"yyyy-MM-dd HH:mm:ss");
			mEndTimeText.setText(endTimeStr);
			mEndTimeText.setHint(figuredEndTimeStr);
			mDateError = 0;
			mStartTime = mStartTimeText.getHint().toString().trim();
			mEndTime = mEndTimeText.getHint().toString().trim();

		} else {
			final Date curEndDate = date;
			final Date curStartDate = TimeUtils.string2Date(mStartTimeText
					.getHint().toString().trim(), "yyyy-MM-dd HH:mm:ss");
			// Only end-time edits are validated against the start; mEndTime is updated only when
			// the check passes.
			invalid(curStartDate, curEndDate);
		}
	}

	private void invalid(final Date curStartDate, final Date curEndDate) {
		if (mStartTimeText == null || mEndTimeText == null) {
			return;
		}

		// An end at or before the start is rejected with pb_time_restrict; the end text is struck
		// through and coloured red.
		if (curStartDate.compareTo(curEndDate) >= 0) {
			mEndTimeText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			mEndTimeText.getPaint().setAntiAlias(true);
			mEndTimeText.setTextColor(Color.RED);
			mDateError = R.string.pb_time_restrict;
		} else if ((curEndDate.getTime() - curStartDate.getTime()) / 1000 > 60 * 60 * 24) {
			mEndTimeText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			mEndTimeText.getPaint().setAntiAlias(true);
			mEndTimeText.setTextColor(Color.RED);
			mDateError = R.string.pb_time_invalid;
		} else {
			mEndTimeText.setTextColor(getResources().getColor(
					R.color.common_list_text18_black));
			mEndTimeText.getPaint().setFlags(0);
			mEndTimeText.getPaint().setAntiAlias(true);
			mDateError = 0;
			mEndTime = mEndTimeText.getHint().toString().trim();
		}
	}

	private void createShortCut(ListElement element) {
		
	}

	@Override
	protected void onDestroy() {
		SharedPreferences prefs = getSharedPreferences("dss_config",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Persisted so the next instance's initData restores the same range.
		editor.putString("startTime", mStartTime);
		editor.putString("endTime", mEndTime);
		editor.commit();
		DBHelper.instance().close();
		clear();
		super.onDestroy();
		System.gc();
	}

	@Override
	public void onClick(View view) {
		int i = view.getId();
		switch (i) {
		// The click lands on the surrounding layouts, but the picker is given the text view
		// inside, whose hint holds the value.
		case R.id.playback_starttime_edittext:
			showTimePickerPopWindow(mStartTimeText);
			break;
		case R.id.playback_finishtime_edittext:
			showTimePickerPopWindow(mEndTimeText);
			break;
		default:
			break;
		}
	}

	class DevcieItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Title rows do nothing. Childless rows return a channel, and the others expand or
			// collapse.
			mCurrentElement = mShowList.get(position);
			if (mCurrentElement.getId() == TITLE) {
				return;
			}
			// Remembered before anything changes, so the previously open top-level group can be
			// closed after this one opens.
			ListElement pre = null;
			for (ListElement le : mParentList) {
				if (le.isExpanded()) {
					pre = le;
					break;
				}
			}
			if (!mCurrentElement.isMhasChild()) {
				// For "multiopen", channel rows are not returned on tap.
				if (mType != null && mType.equals("multiopen")) {
					return;
				}
				for (Integer i : mOpendList) {
					if (i == mCurrentElement.getId()) {
						int resId = R.string.preview_chn_already_open;
						DeviceListActivity.showConfirmDialog(
								DeviceListActivity.this, resId, null);
						return;
					}
				}
				Intent data = new Intent();
				data.putExtra("channelId", mCurrentElement.getId());
				if ("playback_single".equals(mType)) {
					data.putExtra("startTime", mStartTime);
					data.putExtra("endTime", mEndTime);
				}
				// Result code 100 carries the channel id, and for single playback also the
				// selected range.
				setResult(100, data);
				clear();
				finish();
				return;
			}
			if (mCurrentElement.isExpanded()) {
				mCurrentElement.setExpanded(false);
				ArrayList<ListElement> temp = new ArrayList<ListElement>();
				// Collapsing removes the consecutive following rows whose level is deeper than
				// this one, i.e. its currently shown descendants.
				for (int i = position + 1; i < mShowList.size()
						&& mCurrentElement.getLevel() < (mShowList.get(i)
								.getLevel()); i++) {
					temp.add(mShowList.get(i));
				}
				mShowList.removeAll(temp);
				mAdapter.notifyDataSetChanged();
			} else {
				mCurrentElement.setExpanded(true);
				boolean isFavorite = false;
				// Favourite groups match children by getGroupId(); device groups match by
				// getParent() against the device id.
				if (mCurrentElement.getParent() == FAVORITID) {
					isFavorite = true;
				}
				int level = mCurrentElement.getLevel();
				int sublevel = level + 1;
				// Walking mAllList backwards and inserting every match at position+1 keeps the
				// children in mAllList order: children A, B, C give [C], then [B, C], then [A, B,
				// C]. Index 0, the first title row, is skipped.
				for (int i = mAllList.size() - 1; i > 0; i--) {
					if (isFavorite) {
						if (mCurrentElement.getId() == mAllList.get(i)
								.getGroupId()) {
							mAllList.get(i).setLevel(sublevel);
							mAllList.get(i).setExpanded(false);
							mShowList.add(position + 1, mAllList.get(i));
						}
					} else {
						if (mCurrentElement.getId() == mAllList.get(i)
								.getParent()) {
							mAllList.get(i).setLevel(sublevel);
							mAllList.get(i).setExpanded(false);
							mShowList.add(position + 1, mAllList.get(i));
						}
					}
				}

				mListView.smoothScrollToPositionFromTop(position,
						view.getTop());
			}
			// Only one top-level group stays open: if another was open before this click, its
			// shown descendants are removed. When a group is clicked to collapse it, pre is that
			// same group, so nothing extra happens.
			if (pre != null && pre.isExpanded() && !pre.isMhasParent()
					&& !mCurrentElement.isMhasParent()
					&& pre != mCurrentElement) {
				pre.setExpanded(false);
				int index = mShowList.indexOf(pre);
				ArrayList<ListElement> close = new ArrayList<ListElement>();
				for (int i = index + 1; i < mShowList.size()
						&& pre.getLevel() < mShowList.get(i).getLevel(); i++) {
					close.add(mShowList.get(i));
				}
				mShowList.removeAll(close);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	private class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private int mCollapseIcon = R.drawable.cameralist_fold;
		private int mExpandIcon = R.drawable.cameralist_unfold;
		private int mChannelIcon = R.drawable.cameralist_camera;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Guards against clear having set the list to null while the view still queries the
			// adapter.
			return mShowList == null ? 0 : mShowList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows keep their ViewHolder in the tag, and every attribute is reset below
			// because the row may have shown a different kind of element before.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.device_item, null);
				holder = new ViewHolder();
				holder.maginIcon = (ImageView) convertView
						.findViewById(R.id.device_magin);
				holder.leftIcon = (ImageView) convertView
						.findViewById(R.id.device_icon);
				holder.title = (TextView) convertView
						.findViewById(R.id.device_item_desc);
				holder.secondTitle = (TextView) convertView
						.findViewById(R.id.device_item_second_desc);
				holder.checkIcon = (ImageView) convertView
						.findViewById(R.id.device_arrow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ListElement l = mShowList.get(position);
			convertView
					.setBackgroundResource(R.drawable.cameralist_list_bg_selector);
			holder.title.setText(l.getName());
			holder.secondTitle.setVisibility(View.GONE);
			holder.maginIcon.setVisibility(View.GONE);
			holder.leftIcon.setVisibility(View.VISIBLE);
			holder.checkIcon.setVisibility(View.VISIBLE);
			holder.title.setTextSize(18);
			// The selector colour is parsed from XML on every bind; if parsing throws, the title
			// keeps its previous colour.
			XmlPullParser xrParser = getResources().getXml(
					R.color.camerlist_text_selector);
			try {
				ColorStateList cStateList = ColorStateList.createFromXml(
						getResources(), xrParser);
				holder.title.setTextColor(cStateList);
			} catch (Exception e) {
			}
			int left = getResources().getDimensionPixelOffset(
					R.dimen.device_item_left_padding);
			convertView.setPadding(left, 0, 0, 0);

			// Title rows get a smaller grey label, a fixed background and no icons.
			if (l.getId() == TITLE) {
				holder.leftIcon.setVisibility(View.GONE);
				holder.title.setText(l.getName());
				holder.title.setTextColor(getResources().getColor(
						R.color.common_seclist_text14_gray));
				holder.title.setTextSize(14);
				holder.checkIcon.setVisibility(View.GONE);
				convertView.setBackgroundColor(getResources().getColor(
						R.color.colour_formbg_lilac100_n));
			} else if (!l.isMhasParent()) {// no parent
				// The check icon shows only for the "multi" type; the fold/unfold icon reflects
				// the group's expanded state.
				if (mType != null && mType.equals("multi")) {
					holder.checkIcon.setVisibility(View.VISIBLE);
				} else {
					holder.checkIcon.setVisibility(View.GONE);
				}
				if (l.isExpanded()) {
					holder.leftIcon.setBackgroundResource(mExpandIcon);
				} else {
					holder.leftIcon.setBackgroundResource(mCollapseIcon);
				}
			} else {
				if (mType != null && mType.equals("multi")) {
					holder.checkIcon.setVisibility(View.VISIBLE);
				} else {
					holder.checkIcon.setVisibility(View.GONE);
				}
				// Channels under a favourite view show their device name as a second line, looked
				// up from the channel id, with 3dp of vertical padding.
				if (l.getParent() == GROUPPARENT) {
					convertView.setPadding(left, UIUtility.dip2px(
							DeviceListActivity.this, 3.0F), 0,
							UIUtility.dip2px(DeviceListActivity.this, 3.0F));
					holder.secondTitle.setVisibility(View.VISIBLE);
					String devName = null;
					devName = DeviceManager.instance().getDeviceByChannelID(
							l.getId()).getDeviceName();
					holder.secondTitle.setText(devName);
				}
				holder.maginIcon.setVisibility(View.INVISIBLE);
				holder.leftIcon.setBackgroundResource(mChannelIcon);
			}
			return convertView;
		}
	}

	class ViewHolder {
		ImageView checkIcon;
		ImageView maginIcon;
		ImageView leftIcon;
		TextView title;
		TextView secondTitle;
	}
}
