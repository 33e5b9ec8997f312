/*
 * Lists the channels of one logged-in device and opens the encode settings for a tapped channel.
 * The device id comes from the "deviceId" argument. A tap shows a wait dialog and runs
 * GetEncodeInfoTask, whose success callback chains into GetEncodeCapsTask, passing the encode info
 * along. When both succeed, a ChannelConfigFragment gets the results as arguments and is added
 * over this fragment, which is hidden rather than removed. Every ending path of the two callbacks
 * closes the dialog, and the login handle is released when the fragment is destroyed.
 */
package com.mm.android.direct.intelbrasPad.channelConfig;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragment;
import com.mm.android.direct.intelbrasPad.channelConfig.param.EncodeCapabilities;
import com.mm.android.direct.intelbrasPad.channelConfig.param.VideoStandar;
import com.mm.android.direct.intelbrasPad.channelConfig.task.GetEncodeCapsTask;
import com.mm.android.direct.intelbrasPad.channelConfig.task.GetEncodeInfoTask;
import com.mm.android.direct.intelbrasPad.db.Channel;
import com.mm.android.direct.intelbrasPad.db.ChannelManager;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.utility.ErrorHelper;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;
import com.mm.android.direct.intelbrasPad.widget.devTitle.CommonTitle;
import com.mm.android.direct.intelbrasPad.widget.devTitle.TitleClickListener;
import com.mm.pc.loginManager.LoginDevice;
import com.mm.pc.loginManager.LoginHandleManager;

import java.util.List;

public class ChannelConfigChannelListFragment extends BaseFragment implements AdapterView.OnItemClickListener, GetEncodeInfoTask.OnGetEncodeInfoResultListener, GetEncodeCapsTask.OnGetEncodeCapsResultListener{
	
	private ListView mListView;
	private MyAdapter mAdapter;
	/**
	 * This is set on each tap and read when the capabilities arrive, to pass the channel name on.
	 */
	private Channel mCurChannel;
	
	/**
	 * This stays null until initDate finds the device, and the adapter treats null as an empty
	 * list.
	 */
	private List<Channel> mChannels;
	private LoginDevice mLoginDevice;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_sectitle_list_layout, container, false);
		// The view setup must come first because initDate calls notifyDataSetChanged on the
		// adapter created there.
		initViewElement(view);
		initDate();
		return view;
	}
	
	@Override
	public void onDestroy() {
		// A handle is released only if a device was resolved in initDate.
		if (mLoginDevice != null) {
			LoginHandleManager.instance().release(mLoginDevice.getId());
		}
		super.onDestroy();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden && mListView != null && mAdapter != null && mLoginDevice != null) {
			// Reloads the channels when the fragment is shown again, so edits made in the config
			// screen show up. Nothing is reloaded if the device was never found.
			mChannels = ChannelManager.instance().getChannelsByDid(mLoginDevice.getId());
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void handleMessege(int messageId, Bundle param) {
	}
	
	
	private void initViewElement(View view) {
		initTitle(view);
		mListView = (ListView) view.findViewById(R.id.common_list);
		// The blank header is added before setAdapter, which older Android releases require for
		// addHeaderView.
		View v = new View(getActivity());
		mListView.addHeaderView(v);
		mAdapter = new MyAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

	}
	
	private void initTitle(View view) {
		CommonTitle title = (CommonTitle) view.findViewById(R.id.common_title);
		title.setLeftVisibility(View.VISIBLE);
		title.setLeftIcon(R.drawable.common_title_back);
		title.setLeftListener(new TitleClickListener() {
			
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
				getFragmentManager().beginTransaction().remove(ChannelConfigChannelListFragment.this);
			}
		});
		title.setRightVisibility(View.INVISIBLE);
		title.setTitleText(UIUtility.removeColon(getString(R.string.remote_chn_cfg)));
	}
	
	private void initDate() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			 // A missing key looks up -1. If no device comes back, mChannels stays null and the
			 // list shows nothing.
			 int deviceId = bundle.getInt("deviceId", -1);
			 mLoginDevice = DeviceManager.instance().getLoginDeviceById(deviceId);
			if (mLoginDevice != null) {
				mChannels = ChannelManager.instance().getChannelsByDid(mLoginDevice.getId());
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The dialog stays up across both tasks and is closed in the callbacks.
		showProgressDialog(getString(R.string.common_msg_wait), false);
		// the list has a header view, so shift the position by one
		mCurChannel = (Channel) mAdapter.getItem(position - 1);
		int channelNum = mCurChannel.getNum();
		// The result comes back through OnGetEncodeInfoResult with this fragment as the listener.
		GetEncodeInfoTask task = new GetEncodeInfoTask(mLoginDevice, channelNum, this);
		task.execute();
	}
	
	class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		public MyAdapter (Context context) {
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return mChannels == null ? 0 : mChannels.size();
		}

		@Override
		public Object getItem(int position) {
			return mChannels == null ? null : mChannels.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every id is 0, and clicks are resolved by position only.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Recycled rows reuse the views cached in the tag, which saves a findViewById lookup
			// per bind.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.device_item, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView.findViewById(R.id.device_item_desc);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The row layout is shared with devices, so its icon is hidden for channels.
			viewHolder.icon.setVisibility(View.GONE);
			viewHolder.title.setText(mChannels.get(position).getName());
			return convertView;
		}
		
		class ViewHolder {
			TextView title;
			ImageView icon;
		}
	}
	/**
	 * If the fragment is hidden or detached, the result is dropped and only the dialog is closed.
	 */
	@Override
	public void OnGetEncodeInfoResult(int errorCode, LoginDevice loginDevice,
			int channelNum, CFG_ENCODE_INFO encodeInfo) {
		if (!isVisible()) {
			hindProgressDialog();
			return;
		}
		
		if (errorCode != 0) {
			hindProgressDialog();
			// The same error code 20003 is shown for a failure in either task.
			showToast(ErrorHelper.getError(20003, getActivity()));
			return;
		} 
		// The encode info is handed on so that the second callback receives both results.
		GetEncodeCapsTask task = new GetEncodeCapsTask(loginDevice, channelNum, encodeInfo, this);
		task.execute();
		
	}
	/**
	 * On success, the results are serialised into the new fragment's arguments. Only the device id
	 * is passed, not the LoginDevice.
	 */
	@Override
	public void OnGetEncodeCapsResult(int errorCode, int channelNum,
			CFG_ENCODE_INFO encodeInfo, EncodeCapabilities capabilities, VideoStandar videoStandar) {
		
		if (!isVisible()) {
			hindProgressDialog();
			return;
		}
		
		if (errorCode != 0) {
			hindProgressDialog();
			showToast(ErrorHelper.getError(20003, getActivity()));
		} else {
			hindProgressDialog();
			Fragment chennelConfigFragment = new ChannelConfigFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("capabilities", capabilities);
			bundle.putSerializable("encodeInfo", encodeInfo);
			bundle.putSerializable("videoStander", videoStandar);
			bundle.putInt("deviceId", mLoginDevice.getId());
			bundle.putInt("channelNum", channelNum);
			bundle.putString("channelName", mCurChannel.getName());
			chennelConfigFragment.setArguments(bundle);
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			// Hiding rather than replacing keeps this list alive. Going back through the back
			// stack shows it again, and onHiddenChanged then reloads the channels.
			Fragment oldFragment = fragmentManager.findFragmentById(R.id.right_fragment);
			fragmentTransaction.hide(oldFragment);
			fragmentTransaction.add(R.id.right_fragment, chennelConfigFragment);
			fragmentTransaction.addToBackStack(null);
			// The result arrives asynchronously, so the commit goes through even if the activity
			// state has already been saved, where a plain commit would throw.
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
	
}
