/*
 * Lets the user pick one of the stored devices for talk and returns the choice to the activity
 * that started it. The starting intent's TALK_ID names the device that already has talk open; its
 * row shows a talk icon, and tapping it only shows a toast. Tapping any other row returns
 * RESULT_OK with that device's id under TALK_ID and closes the activity. The window is sized to
 * the popup dimensions, and data is loaded before the list is built.
 */
package com.mm.android.direct.intelbrasPad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.widget.devTitle.CommonTitle;

import java.util.List;

public class DeviceTalkActivity extends Activity {

	private Toast mToast = null;

	private MyAdapter mAdapter;

	private List<Device> mDeviceList;

	private int mTalkDeviceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.livepreview_talk_list_layout);
		// The window parameters are edited and then passed back through setAttributes, which is
		// what makes the new size take effect.
		WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();  
		localLayoutParams.height = this.getResources().getDimensionPixelOffset(R.dimen.popup_body_height);
		localLayoutParams.width = this.getResources().getDimensionPixelOffset(R.dimen.popup_body_width);
		getWindow().setAttributes(localLayoutParams);
		// InitData must run first because InitUI hands mDeviceList to the adapter and the click
		// listener; reversed, the adapter would receive null.
		InitData();
		InitUI();
	}

	private void InitUI() {
		initTitle();
		mAdapter = new MyAdapter(this, R.layout.device_item, mDeviceList);
		ListView lvList = (ListView) findViewById(R.id.talk_list);
		lvList.setAdapter(mAdapter);
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				int deviceId = mDeviceList.get(position).getId();
				// Re-picking the device that already talks sets no result and keeps the activity
				// open.
				if (deviceId == mTalkDeviceId) {
					showToast(R.string.preview_talk_already_opend);
				}else{
					intent.putExtra(AppDefine.IntentDefine.IntentKey.TALK_ID, deviceId);
					DeviceTalkActivity.this.setResult(RESULT_OK, intent);
					DeviceTalkActivity.this.finish();
				}
			}
		});

	}

	private void initTitle() {
		CommonTitle mTitle = (CommonTitle)findViewById(R.id.title_layout);
		mTitle.setTheme(3);	
		mTitle.setLeftVisibility(View.GONE);
		mTitle.setRightVisibility(View.GONE);
		mTitle.setRightExVisibility(View.GONE);
		mTitle.setTitleText(this.getString(R.string.preview_talk));
	}
	private void InitData() {
		// Defaults to -1 when the extra is absent, so no row gets the talk icon unless some device
		// id is -1.
		mTalkDeviceId = getIntent().getIntExtra(AppDefine.IntentDefine.IntentKey.TALK_ID, -1);
		if(mDeviceList != null){
			mDeviceList.clear();
		}
		
		mDeviceList = DeviceManager.instance().getAllDevice();
	}

	private void showToast(int resId) {
		// Skips the toast once the activity is closing.
		if (DeviceTalkActivity.this.isFinishing()) {
			return;
		}
		final int tipId = resId;
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A single Toast is created lazily and reused; setText swaps its message, so
				// repeated taps update one toast instead of queueing new ones, and the duration is
				// forced to short even though it was created as long.
				if (null == mToast) {
					mToast = Toast.makeText(DeviceTalkActivity.this,
							tipId, Toast.LENGTH_LONG);
				}
				mToast.setText(tipId);
				mToast.setDuration(Toast.LENGTH_SHORT);
				mToast.show();
			}
		});
	}

	private class MyAdapter extends ArrayAdapter<Object> {
		private LayoutInflater mInflater;
		private int mResouce;

		public MyAdapter(Context context, int textViewResourceId, List objects) {
			super(context, textViewResourceId, objects);
			mInflater = LayoutInflater.from(context);
			mResouce = textViewResourceId;
		}

		class ViewHolder {
			TextView deviceName;

			ImageView deviceIcon;

			ImageView talkIcon;
		}

		public int getCount() {
			// Reads mDeviceList directly; it is the same list object handed to the super
			// constructor, so the count matches the adapter's items.
			return mDeviceList.size();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Only new rows inflate the layout and look up their child views; recycled rows take
			// their holder back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(mResouce, null);

				holder.deviceName = (TextView) convertView
						.findViewById(R.id.device_item_desc);
				holder.deviceIcon = (ImageView) convertView
						.findViewById(R.id.device_icon);
				holder.talkIcon = (ImageView) convertView
						.findViewById(R.id.device_arrow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			int deviceId = mDeviceList.get(position).getId();
			String name = mDeviceList.get(position).getDeviceName();
			holder.deviceName.setText(name);
			holder.deviceIcon
					.setBackgroundResource(R.drawable.devicemanager_device);
			// Hidden first because a recycled row may still show the icon from the row it held
			// before.
			holder.talkIcon.setVisibility(View.GONE);
			if (mTalkDeviceId == deviceId) {
				holder.talkIcon
						.setImageResource(R.drawable.livepreview_body_talk);
				holder.talkIcon.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
