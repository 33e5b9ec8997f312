/*
 * Lists every stored device with its push-subscription state, and when a row is tapped it logs
 * into that device and opens a configuration screen for it. onCreateView fills mPushDevices from
 * DeviceManager and PushManager before it wires the ListView, so the inner adapter reads a list
 * that is already built. Devices in the re-push set show a refresh prompt as their row status, and
 * handleMessege clears that prompt for a device on messages 41 or 42. The login callback replaces
 * the right-hand pane with PushConfigFragment and passes the device id under the "deviceId" key.
 */
package com.mm.android.direct.intelbrasPad.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragment;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.db.PushManager;
import com.mm.android.direct.intelbrasPad.login.task.LoginTask;
import com.mm.android.direct.intelbrasPad.utility.ErrorHelper;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;
import com.mm.android.direct.intelbrasPad.widget.devTitle.CommonTitle;
import com.mm.pc.loginManager.LoginHandle;

import java.util.ArrayList;
import java.util.List;

public class PushListFragment extends BaseFragment implements LoginTask.OnLoginResultListener
{
	private Activity							mActivity;
	private TreeViewAdapter						mAdapter	= null;
	private ListView							mListView;
	/**
	 * Holds one entry per device from DeviceManager, in the same order, so a list position is also
	 * the adapter position and row clicks index into it directly.
	 */
	private List<PushDevice>					mPushDevices;
	/**
	 * Holds the device ids whose rows show the refresh prompt. It is loaded from PushHelper, or
	 * seeded with the currently subscribed ids when nothing is stored.
	 */
	private ArrayList<Integer>					mRepushDids;

	public PushListFragment()
	{

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View element = inflater.inflate(R.layout.common_sectitle_list_layout, container, false);
		initDate();
		initViewElement(element);
		return element;
	}

	private void initDate()
	{
		mActivity = getActivity();
		// The list is reused and cleared on each view creation, so returning from the back stack
		// rebuilds the rows instead of appending duplicates.
		if (mPushDevices == null)
			mPushDevices = new ArrayList<PushDevice>();
		else
			mPushDevices.clear();

		ArrayList<Integer> tempDids = new ArrayList<Integer>();
		// 推送，删除过期通道
		long nowTimes = System.currentTimeMillis();
		// Expired subscriptions are removed before isDeviceSubscribed is checked, so a lapsed
		// subscription shows as closed.
		PushManager.instance().delPushByTime(nowTimes);

		List<Device> devices = DeviceManager.instance().getAllDevice();
		for (Device device : devices)
		{
			PushDevice pushDevice = new PushDevice();
			if (PushManager.instance().isDeviceSubscribed(device.getId()))
			{
				tempDids.add(device.getId());
				pushDevice.setPushed(true);
			}
			else
				pushDevice.setPushed(false);
			pushDevice.setDeviceId(device.getId());
			pushDevice.setName(device.getDeviceName());
			pushDevice.setShowPromt(false);
			mPushDevices.add(pushDevice);
		}

		// A null result means no set is stored, so the subscribed ids collected above are saved
		// and used. For example, subscribed devices 3 and 7 give the set {3, 7} and both rows show
		// the prompt. An empty stored list is kept as it is, and no prompt appears.
		mRepushDids = PushHelper.instance().getRePushDeviceID(mActivity);
		if (mRepushDids == null)
		{
			PushHelper.instance().setRePushDeviceID(mActivity, tempDids);
			mRepushDids = tempDids;
		}
		// Each stored id must match a device in mPushDevices, because getPushDeviceByDid returns
		// null when no device has that id.
		for (Integer did : mRepushDids)
		{
			getPushDeviceByDid(did).setShowPromt(true);
			getPushDeviceByDid(did).setPromt(getResources().getString(R.string.push_refresh_prompt));
		}
	}

	/**
	 * Does a linear search by device id and returns the first match, or null when no device has
	 * that id.
	 */
	private PushDevice getPushDeviceByDid(int did)
	{
		for (int i = 0; i < mPushDevices.size(); i++)
		{
			if (mPushDevices.get(i).getDeviceId() == did)
				return mPushDevices.get(i);
		}
		return null;
	}

	private void initViewElement(View view)
	{
		initTitle(view);
		mListView = (ListView) view.findViewById(R.id.common_list);
		mAdapter = new TreeViewAdapter(mActivity);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3)
			{
				// Double taps are filtered per view id before a login starts, so one tap launches
				// one LoginTask.
				if (!UIUtility.isFastDoubleClick(v.getId()))
				{
					showProgressDialog(getString(R.string.common_msg_wait), false);
					int deviceId = mPushDevices.get(position).getDeviceId();
					// This fragment is the listener, so onLoginResultListener gets the outcome and
					// hides the progress dialog shown just above.
					LoginTask task = new LoginTask(deviceId, true, 0, PushListFragment.this);
					task.execute();
				}
			}
		});
	}

	private void initTitle(View view)
	{
		CommonTitle mTitle = (CommonTitle) view.findViewById(R.id.common_title);
		mTitle.setTheme(1);
		mTitle.setLeftVisibility(View.INVISIBLE);
		mTitle.setRightVisibility(View.INVISIBLE);
		mTitle.setRightExVisibility(View.INVISIBLE);
		mTitle.setTitleText(getResources().getString(R.string.fun_push_config));
	}

	/**
	 * Replaces the right_fragment container and records the step on the back stack, so Back
	 * returns to this list. commitAllowingStateLoss lets the commit go through even after the
	 * state has been saved.
	 */
	private void switchContent(Fragment fragment)
	{
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.right_fragment, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commitAllowingStateLoss();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void handleMessege(int what, Bundle bdl)
	{
		if (bdl != null)
		{
			// A value of -1 marks a bundle without a device id, and such messages change nothing.
			int did = bdl.getInt("deviceId", -1);
			switch (what)
			{
				case 41:
					if (did != -1)
						getPushDeviceByDid(did).setShowPromt(false);
					break;
				case 42:
					if (did != -1)
						getPushDeviceByDid(did).setShowPromt(false);
					break;
			}
		}
	}

	@Override
	public void onLoginResultListener(int resultCode, LoginHandle loginHandle, int type)
	{
		hindProgressDialog();
		// A result that arrives after the fragment is hidden only dismisses the dialog, with no
		// navigation or toast.
		if (isVisible())
			if (resultCode == 0)
			{
				Fragment fragment = new PushConfigFragment();
				Bundle bundle = new Bundle();
				// The id comes from the login handle, not from the tapped row, and
				// PushConfigFragment reads it under the "deviceId" key.
				bundle.putInt("deviceId", loginHandle.getDeviceID());
				fragment.setArguments(bundle);
				switchContent(fragment);
			}
			else
				showToast(ErrorHelper.getError(resultCode, mActivity));
	}

	/**
	 * Adapts the enclosing fragment's mPushDevices, and its items and ids follow list position.
	 */
	private class TreeViewAdapter extends BaseAdapter
	{
		private LayoutInflater	mInflater;
		public TreeViewAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount()
		{
			return (PushListFragment.this.mPushDevices == null) ? 0 : PushListFragment.this.mPushDevices.size();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Row views are recycled, and the holder cached in each view's tag avoids repeated
			// findViewById calls while scrolling.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.device_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
				holder.name = (TextView) convertView.findViewById(R.id.device_item_desc);
				holder.state = (TextView) convertView.findViewById(R.id.device_state);
				holder.arrowIcon = (ImageView) convertView.findViewById(R.id.device_arrow);
				convertView.setTag(holder);
			}
			else
				holder = (ViewHolder) convertView.getTag();

			PushDevice pushDevice = mPushDevices.get(position);

			// Every visibility is reset on each bind, because a recycled row may carry state from
			// another device, such as a hidden status text.
			holder.icon.setVisibility(View.GONE);
			holder.state.setVisibility(View.VISIBLE);
			holder.arrowIcon.setVisibility(View.VISIBLE);
			holder.arrowIcon.setImageResource(R.drawable.common_body_next);
			holder.name.setText(mPushDevices.get(position).getName());
			// A subscribed row shows the prompt text when flagged and no status otherwise, while
			// an unsubscribed row shows the closed label.
			if (pushDevice.isPushed())
				if (pushDevice.isShowPromt())
					holder.state.setText(pushDevice.getPromt());
				else
					holder.state.setVisibility(View.GONE);
			else
				holder.state.setText(R.string.push_closed);

			return convertView;
		}
		@Override
		public PushDevice getItem(int position)
		{
			return mPushDevices.get(position);
		}
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		class ViewHolder
		{
			ImageView	icon;
			TextView	name;
			TextView	state;
			ImageView	arrowIcon;
		}
	}
}
