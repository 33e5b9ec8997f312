/*
 * Shows the push alarm messages stored in the "pushMessage" shared preferences as a list, newest
 * first, and lets the user open one, delete one or delete all of them. initData parses each stored
 * "::"-separated string into a display map in mMessages, and MessageAdapter renders those maps.
 * Every change to the preferences is followed by initData and notifyDataSetChanged, so the list
 * keeps matching storage. Opening a message, from a tap or from a push passed in through the
 * fragment arguments, replaces the right-hand pane with a PushEventsTabFragment. That fragment
 * receives the raw message, its push type and the current orientation flag.
 */
package com.mm.android.direct.intelbrasPad.push;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragment;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;
import com.mm.android.direct.intelbrasPad.widget.devTitle.CommonTitle;
import com.mm.android.direct.intelbrasPad.widget.devTitle.TitleClickListener;
import com.mm.android.direct.intelbrasPad.widget.dialog.MyAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PushMessageFragment extends BaseFragment{
	private static final String PREFERENCE = "pushMessage";
	/**
	 * One map per stored message, with keys alarmKey, alarmType, alarmDevice, alarmTime, alarmMsg,
	 * alarmPushType, alarmId and alarmRead; initData rebuilds it in place and the adapter reads it
	 * directly.
	 */
	private List<Map<String, String>> mMessages;
	private MessageAdapter mAdapter = null;
	private ListView mListView;
	private Activity mActivity;
	private View mEmptyView;
	/**
	 * Number of entries whose read flag is "0", recomputed on every initData call and sent to the
	 * activity.
	 */
	private int mNewEventNum;
	private ProgressDialog mProgressDialog;
	/**
	 * True when the screen is taller than wide or in portrait; handed to the detail fragment on
	 * open.
	 */
	private boolean is_port = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept because initData and the listeners need it for preferences and resources.
		mActivity = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.push_message_fragment_layout, container,false);
		// Order matters: the data must be loaded before the adapter is created, and the views must
		// exist before checkPush may switch panes and before showEmptyView toggles them.
		initData();
		initViewElement(view);
		checkPush();
		showEmptyView(mMessages.isEmpty());
		
		// Compares display height and width to set the first orientation value;
		// onConfigurationChanged keeps it current afterwards.
		if(getActivity().getWindowManager().getDefaultDisplay().getHeight()>getActivity().getWindowManager().getDefaultDisplay().getWidth()){
			is_port = true;
		}else{
			is_port = false;
		}
		
		return view;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_port", false);
		sendToActivity(31, bundle, R.id.main_fragment);
		
	}

	private void showEmptyView(boolean isShow) {
		if (isShow) {
			mListView.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
		}
	}

	/*
	 * 检查有无Push事件
	 */
	private void checkPush() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			String msg = bundle.getString("msg");
			// When "pushType" is absent, getInt yields 0, which takes the storage-checking branch
			// of checkPushEvent.
			int pushType = bundle.getInt("pushType");
			if (msg != null) {
				checkPushEvent(msg, pushType);
				// Arguments stay with the fragment, so clearing them after use stops the same push
				// from opening again when the view is recreated.
				bundle.clear();
			}
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Reuses the same list object so the adapter, which reads mMessages directly, sees the new
		// contents after notifyDataSetChanged.
		if (mMessages == null) {
			mMessages = new ArrayList<Map<String, String>>();
		} else {
			mMessages.clear();
		}
		mNewEventNum = 0;

		SharedPreferences prefs = mActivity.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		Map<String, ?> pushMap = prefs.getAll();
		for (Iterator<?> it = pushMap.entrySet().iterator(); it.hasNext();) {

			@SuppressWarnings("unchecked")
			java.util.Map.Entry<String, String> entry = (java.util.Map.Entry<String, String>) it.next();
			// The keys "first" and "last" are skipped; every other key must hold a message string
			// and be a decimal int for sort.
			if (!entry.getKey().equals("first") && !entry.getKey().equals("last")) {
				String msg = entry.getValue();
				// Fields read: 0 device name, 2 zero-based channel, 3 alarm type code, 4 time
				// text, and optionally 6, 7, 8 and 10 below.
				String[] pushMsg = (msg.split("::"));
				String strAlarmType = pushMsg[3];
				String strDevName = pushMsg[0];
				// The channel is stored from 0 and shown from 1, e.g. field "0" is displayed as
				// channel 1.
				String strChnNum = String.valueOf(Integer.parseInt(pushMsg[2]) + 1);
				String strShowAlarmType = UIUtility.getAlarmStringByType(mActivity.getApplicationContext(), strAlarmType);
				String strDateTime = pushMsg[4];

				String strPushType = "0";
				String strPushId = "0";
				// 0:未读，1:已读
				String strPushRead = "0";
				// Trailing fields are optional: a missing one raises an index exception that is
				// caught, and any value not reached keeps its "0" default, so a short message
				// counts as unread with push type 0.
				try {
					strPushId = pushMsg[7];
					// Unanswered-call alarms always get push type 3 and keep their read flag in
					// field 10 instead of 8.
					if (strAlarmType.equals("NoAnswerCall") || strAlarmType.equals("CallNoAnswered")) {
						strPushType = String.valueOf(3);
						strPushRead = pushMsg[10];
					} else {
						strPushType = pushMsg[6];
						strPushRead = pushMsg[8];
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				Map<String, String> showMap = new HashMap<String, String>();
				showMap.put("alarmKey", entry.getKey());
				showMap.put("alarmType", strShowAlarmType);
				// Storage alarms concern the whole device, so no channel number is appended.
				if (pushMsg[3].equals("StorageNotExist") || pushMsg[3].equals("StorageLowSpace")
						|| pushMsg[3].equals("StorageFailure")) {
					showMap.put("alarmDevice", strDevName);
				} else {
					showMap.put("alarmDevice", strDevName + " - " + getString(R.string.remote_chn_num) + " "
							+ strChnNum);
				}

				showMap.put("alarmTime", strDateTime);
				// The full raw string is kept so a tap can rewrite its read flag and pass it on to
				// the detail screen.
				showMap.put("alarmMsg", msg);
				showMap.put("alarmPushType", strPushType);
				showMap.put("alarmId", strPushId);
				showMap.put("alarmRead", strPushRead);

				mMessages.add(showMap);
				if (strPushRead.equals("0")) {
					mNewEventNum++;
				}
			}
		}

		// 最新到的推送，放最前面
		sort(mMessages);

		Bundle bundle = new Bundle();
		bundle.putInt("newMessageNum", mNewEventNum);
		// Each reload sends the fresh unread count to the activity, so it gets the count again
		// after every read or delete.
		sendToActivity(22, bundle, R.id.main_fragment);
	}

	/**
	 * Type 0 needs mounted external storage and a passing checkSDCard, type 1 needs only mounted
	 * storage, and every other type opens directly; a failed check shows a toast instead of
	 * opening.
	 */
	private void checkPushEvent(String msg, int type) {
		switch (type) {
		case 0:
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				if (UIUtility.checkSDCard()) {
					openPushTabActivity(msg, type);
				} else {
					showToast(R.string.common_msg_sdcard_full);
				}
			} else {
				showToast(R.string.pb_sdcard_not_exist);
			}
			break;
		case 1:
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				openPushTabActivity(msg, type);
			} else {
				showToast(R.string.pb_sdcard_not_exist);
			}
			break;
		case 2:
		case 3:
			openPushTabActivity(msg, type);
			break;
		default:
			openPushTabActivity(msg, type);
			break;
		}
	}

	/*
	 * 按alarmKey从大到小排列：最新事件放前面。
	 */
	private void sort(List<Map<String, String>> list) {
		// Bubble sort, descending by numeric alarmKey: each pass moves the smallest remaining key
		// to the end, e.g. keys 3, 7, 5 end as 7, 5, 3.
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < list.size() - i - 1; j++) {
				int key1 = Integer.parseInt(list.get(j).get("alarmKey"));
				int key2 = Integer.parseInt(list.get(j + 1).get("alarmKey"));
				if (key1 < key2) {
					Map<String, String> tempMap = list.get(j);
					list.set(j, list.get(j + 1));
					list.set(j + 1, tempMap);
				}
			}
		}
	}
	
	// 初始化界面元素
	private void initViewElement(View view){
		// 初始化Title
		initTitle(view);
		
		// 初始化列表显示界面
		mEmptyView = view.findViewById(R.id.empty_layout);
		mListView = (ListView) view.findViewById(R.id.event_list);
		mAdapter = new MessageAdapter(mActivity);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!UIUtility.isFastDoubleClick(view.getId())) {
					// Depends on the row layout: the first child of the RelativeLayout is the
					// push_id TextView, whose hint holds the raw message and whose text holds the
					// push type.
					TextView idText = (TextView) ((RelativeLayout) view).getChildAt(0);
					String msg = idText.getHint().toString();
					try {
						SharedPreferences prefs = mActivity.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
						String[] pushMsg = (msg.split("::"));
						String strPushId = pushMsg[7];
						// Marks the message read by replacing the last field with "1", e.g.
						// "...::9::0" becomes "...::9::1", and stores it under the id from field
						// 7.
						String newMsg = msg.substring(0, msg.lastIndexOf("::")) + "::" + "1";
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString(strPushId, newMsg);
						editor.commit();

						String alarmType = pushMsg[3];
						// Storage alarms open no detail screen; the list is only refreshed.
						if (alarmType.equals("StorageNotExist") || alarmType.equals("StorageLowSpace")
								|| alarmType.equals("StorageFailure")) {
							initData();
							mAdapter.notifyDataSetChanged();
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					int pushType = 0;
					try {
						// The push type comes from the row text set by the adapter; if it does not
						// parse, 0 is used.
						pushType = Integer.parseInt(idText.getText().toString());
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Reloads before switching so the tapped row shows as read when Back returns
					// to the list.
					initData();
					mAdapter.notifyDataSetChanged();
					openPushTabActivity(msg, pushType);
				}
			}
		});
		
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
						// Returning true consumes the long press so no click follows it.
						deleteMessage(position);
						return true;
			}
		});
	}
	
	private void openPushTabActivity(String msg, int pushType) {
		PushEventsTabFragment fragment = new PushEventsTabFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("pushType", pushType);
		bundle.putString("msg", msg);
		// The orientation flag is read at open time, so it reflects the latest
		// onConfigurationChanged.
		bundle.putBoolean("is_port", is_port);
		fragment.setArguments(bundle);
		switchContent(fragment);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			is_port = true;
		}else{
			is_port = false;
		}
		
	}
	
	private void deleteMessage(int position) {
		// The key is captured now because mMessages may be rebuilt before the dialog is confirmed.
		final String key = mMessages.get(position).get("alarmKey").toString();
		showConfirmAndCancelDialog(mActivity, R.string.common_msg_del_confirm, new MyAlertDialog.OnClickListener() {
			@Override
			public void onClick(MyAlertDialog dialog, int id) {

				SharedPreferences prefs = mActivity.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
				String deleteMsg = prefs.getString(key, null);
				if (deleteMsg != null) {
					String[] delelePushMsg = (deleteMsg.split("::"));
					String deleteDateTime = delelePushMsg[4];
					// Field 5 and the formatted time from field 4 name this message's image
					// folder.
					String pushId = delelePushMsg[5];

					String path = mActivity.getPackageName();
					// Keeps the last package segment including its dot, e.g. "x.y.app" gives
					// ".app".
					path = path.substring(path.lastIndexOf("."));
					// The push id saved in the "demoDevice" preferences forms one level of the
					// folder path; if it is absent, string concatenation inserts "null".
					String isInit = mActivity.getSharedPreferences("demoDevice", Context.MODE_PRIVATE).getString(
							"pushId", null);

					// 推送事件日期
					String alarmTime = UIUtility.getTimeByString(deleteDateTime,
							"yyyy-MM-dd HH:mm:ss");

					// 根据推送事件中的pushId和pushTime删除文件夹下的文件夹
					String filePath = "sdcard/" + path + "/pushImage/" + isInit + "/" + pushId + "/" + alarmTime + "/";
					UIUtility.DeleteFolder(filePath);

				}
				// The key is removed even when no value was found, so the list entry still
				// disappears.
				SharedPreferences.Editor editor = prefs.edit();
				editor.remove(key);
				editor.commit();

				initData();
				mAdapter.notifyDataSetChanged();
				showEmptyView(mMessages.isEmpty());
				dialog.cancel();
			}
		});
	}
	
	// 初始化Title
	private void initTitle(View view) {
		CommonTitle title = (CommonTitle) view.findViewById(R.id.title_layout);
		title.setTheme(1);
		title.setLeftVisibility(View.INVISIBLE);
		title.setRightVisibility(View.VISIBLE);
		title.setRightIcon(R.drawable.common_title_deleteall);
		title.setRightListener(new TitleClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences prefs = mActivity.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
				Map<String, ?> pushMap = prefs.getAll();
				// With nothing stored, a toast is shown and no confirmation dialog opens.
				if (pushMap.isEmpty()) {
					showToast(R.string.push_no_data);
					return;
				} else {
					showConfirmAndCancelDialog(mActivity, R.string.common_msg_del_allpush_confirm,
							new MyAlertDialog.OnClickListener() {
								@Override
								public void onClick(MyAlertDialog dialog, int id) {
									// A non-cancelable progress dialog covers the clearing, which
									// runs on a background thread.
									mProgressDialog = ProgressDialog
											.show(
													mActivity,
													mActivity.getString(R.string.common_msg_wait),
													mActivity.getString(R.string.common_msg_wait));
									mProgressDialog.setCancelable(false);
									new Thread() {
										public void run() {
											SharedPreferences prefs = mActivity.getSharedPreferences(PREFERENCE,
													Context.MODE_PRIVATE);
											SharedPreferences.Editor editor = prefs.edit();
											// Clears every stored entry, including "first" and
											// "last", then deletes the whole pushImage folder.
											editor.clear();
											editor.commit();
											String path = mActivity.getPackageName();
											path = path.substring(path.lastIndexOf("."));
											String filePath = "sdcard/" + path + "/pushImage/";
											UIUtility.DeleteFolder(filePath);
											dismissDialog();
											mActivity.setResult(0, null);
											// The adapter and views must be updated on the UI
											// thread, so the refresh is posted there.
											mActivity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													initData();
													mAdapter.notifyDataSetChanged();
													showEmptyView(true);
												}
											});
										};
									}.start();
								}
							});
				}
			}
		});
		title.setRightExVisibility(View.INVISIBLE);
		title.setDividerVisibility(View.GONE);
		title.setTitleText(getResources().getString(R.string.fun_event_list));
	}
	
	/**
	 * Also nulls the field so later calls do nothing.
	 */
	private void dismissDialog(){
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
	
	private void switchContent(Fragment to) {
        // Replaces the right pane and adds the change to the back stack so Back returns to the
        // list; commitAllowingStateLoss lets the switch happen even after the activity has saved
        // its state.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();  
        fragmentTransaction.replace(R.id.right_fragment, to);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

	@Override
	public void handleMessege(int eventId, Bundle bundle) {
		// Event 23 from the activity triggers a full reload from preferences.
		if(eventId == 23){
			initData();
			mAdapter.notifyDataSetChanged();
			showEmptyView(mMessages.isEmpty());
		}
	}
	
	/**
	 * Reads mMessages directly, so notifyDataSetChanged must follow each initData.
	 */
	private class MessageAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MessageAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// Returns zero until initData has created the list.
			return mMessages == null ? 0 : mMessages.size();
		}

		class ViewHolder {
			ImageView AlarmIcon;
			TextView AlarmMsg;
			TextView AlarmName;
			TextView AlarmTime;
			TextView AlarmType;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated once and reused through the ViewHolder kept in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = this.mInflater.inflate(R.layout.push_message_item, null);
				holder.AlarmMsg = (TextView) convertView.findViewById(R.id.push_id);
				holder.AlarmName = (TextView) convertView.findViewById(R.id.push_device);
				holder.AlarmTime = (TextView) convertView.findViewById(R.id.push_time);
				holder.AlarmType = (TextView) convertView.findViewById(R.id.push_type_name);
				holder.AlarmIcon = (ImageView) convertView.findViewById(R.id.push_state);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String alarmName = ((String) ((Map<?, ?>)mMessages.get(position)).get("alarmDevice")).toString();
			String alarmTime = ((String) ((Map<?, ?>)mMessages.get(position)).get("alarmTime")).toString();
			String alarmType = ((String) ((Map<?, ?>)mMessages.get(position)).get("alarmType")).toString();
			// Read rows get light grey text and the read icon; unread rows get dark grey text and
			// the new-message icon.
			if (((String) ((Map<?, ?>)mMessages.get(position)).get("alarmRead")).toString().equals("1")) {
				holder.AlarmIcon.setImageResource(R.drawable.push_message_s);
				holder.AlarmName.setTextColor(Color.rgb(198, 198, 198));
				holder.AlarmTime.setTextColor(Color.rgb(198, 198, 198));
				holder.AlarmType.setTextColor(Color.rgb(198, 198, 198));
			} else {
				holder.AlarmIcon.setImageResource(R.drawable.push_newmessage_s);
				holder.AlarmName.setTextColor(Color.rgb(60, 60, 60));
				holder.AlarmTime.setTextColor(Color.rgb(60, 60, 60));
				holder.AlarmType.setTextColor(Color.rgb(60, 60, 60));
			}
			String msg = ((String) ((Map<?, ?>)mMessages.get(position)).get("alarmMsg")).toString();
			String alarmPushType = ((String) ((Map<?, ?>)mMessages.get(position)).get("alarmPushType")).toString();
			// Hidden data for the click handler: the hint carries the raw message and the text
			// carries the push type.
			holder.AlarmMsg.setHint(msg);
			holder.AlarmMsg.setText(alarmPushType);
			holder.AlarmName.setText(alarmName);
			holder.AlarmTime.setText(alarmTime);
			holder.AlarmType.setText(alarmType);
			return convertView;
		}

		public Object getItem(int position) {
			return mMessages.get(position);
		}

		public long getItemId(int position) {
			// Row ids are simply positions.
			return position;
		}
	}
}
