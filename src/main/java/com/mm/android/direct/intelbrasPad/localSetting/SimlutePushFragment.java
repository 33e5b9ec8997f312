/*
 * Lists every stored device with a switch for a simulated push, and tracks one device as the push
 * target. On creation it calls PushManager.delPushByTime with the current time. It then builds a
 * PushDevice for each device and switches on the one whose id is saved under "deviceId" in the
 * simlutePush store. Tapping the current target while it is on switches it off and stops
 * PushTestService. Tapping any other device starts a LoginTask. onLoginResultListener then either
 * saves the new id, switches the old target off and starts pushing, or restores the previous id on
 * failure.
 */
package com.mm.android.direct.intelbrasPad.localSetting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.PushTestService;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragment;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.db.PushManager;
import com.mm.android.direct.intelbrasPad.login.task.LoginTask;
import com.mm.android.direct.intelbrasPad.login.task.LoginTask.OnLoginResultListener;
import com.mm.android.direct.intelbrasPad.push.PushDevice;
import com.mm.android.direct.intelbrasPad.utility.ErrorHelper;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;
import com.mm.android.direct.intelbrasPad.widget.devTitle.CommonTitle;
import com.mm.pc.loginManager.LoginHandle;

import java.util.ArrayList;
import java.util.List;

public class SimlutePushFragment extends BaseFragment implements OnLoginResultListener{
	private ListView mListView;
	private List<PushDevice> mPushDevices;
	private TreeViewAdapter mAdapter = null;
	private Activity mActivity;
	/**
	 * Id of the chosen push target, or -1. It changes on tap before login finishes and is rolled
	 * back if the login fails.
	 */
	private int mDeviceId = -1;
	private static String SIMLUTEPUSH = "simlutePush";
	private SharedPreferences simlutePush;
	/**
	 * Previous target, kept so a successful login can switch it off and a failed one can restore
	 * it.
	 */
	private int mOldDeviceId = -1;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.common_sectitle_list_layout, container,
						false);
		initDate();
		initViewElement(view);
		return view;
	}
	
	private void initDate(){
		mActivity = getActivity();
		simlutePush = getActivity().getSharedPreferences(SIMLUTEPUSH, Context.MODE_PRIVATE);
		mDeviceId = simlutePush.getInt("deviceId", -1);
		// Cleared rather than replaced, so building the view again does not add each device a
		// second time.
		if (mPushDevices == null) {
			mPushDevices = new ArrayList<PushDevice>();
		} else {
			mPushDevices.clear();
		}
		long nowTimes = System.currentTimeMillis();
		PushManager.instance().delPushByTime(nowTimes);
		List<Device> devices = DeviceManager.instance().getAllDevice();
		for (Device device : devices) {
			PushDevice pushDevice = new PushDevice();
			// Only the device whose id equals the saved id starts switched on.
			if(device.getId()==mDeviceId){
				pushDevice.setPushed(true);
			}else{
				pushDevice.setPushed(false);
			}
			pushDevice.setDeviceId(device.getId());
			pushDevice.setName(device.getDeviceName());
			pushDevice.setShowPromt(false);
			mPushDevices.add(pushDevice);
		}
	}
	
	/**
	 * Linear search by device id; returns null when no listed device has that id.
	 */
	private PushDevice getPushDeviceByDid(int did) {
		for (int i = 0; i < mPushDevices.size(); i++) {
			if (mPushDevices.get(i).getDeviceId() == did) {
				return mPushDevices.get(i);
			}
		}
		return null;
	}

	private void initViewElement(View view) {
		initTitle(view);
		mListView = (ListView)view.findViewById(R.id.common_list);
		mAdapter = new TreeViewAdapter(mActivity);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
				// Rapid repeated taps are ignored, so one tap starts at most one login.
				if(UIUtility.isFastDoubleClick(v.getId())){
					return;
				}
				PushDevice device = mPushDevices.get(position);
				// Switching off needs no login: the row is updated and the service stopped, while
				// mDeviceId keeps its value.
				if(mDeviceId == device.getDeviceId()&&device.isPushed()){
					device.setPushed(false);
					mAdapter.notifyDataSetChanged();
					PushTestService.getInstance().stopPush();
				}else{
					showProgressDialog(getString(R.string.common_msg_wait), false);
					// The old id is kept before mDeviceId changes. Example: target 3, tap device 7
					// gives mOldDeviceId 3 and mDeviceId 7. Success turns 3 off and 7 on; failure
					// sets mDeviceId back to 3.
					mOldDeviceId =mDeviceId;
					mDeviceId = mPushDevices.get(position).getDeviceId();			
					// The outcome arrives in onLoginResultListener on this fragment.
					LoginTask task =new LoginTask(mDeviceId,true,0,SimlutePushFragment.this);
					task.execute();
				}
			}
		});
	}

	private void initTitle(View view) {
		CommonTitle mTitle = (CommonTitle) view.findViewById(R.id.common_title);
		mTitle.setTheme(1);
		mTitle.setLeftVisibility(View.INVISIBLE);
		mTitle.setRightVisibility(View.INVISIBLE);
		mTitle.setRightExVisibility(View.INVISIBLE);
		mTitle.setTitleText(getResources().getString(R.string.fun_push_config));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void handleMessege(int eventId, Bundle bundle) {
		// Events 41 and 42 both clear the prompt flag of the device named in the bundle. A null
		// bundle or a missing deviceId (-1) changes nothing.
		if(bundle!=null){
			int deviceId = bundle.getInt("deviceId",-1);
			switch (eventId) {
			case 41:
				if(deviceId!=-1){
					getPushDeviceByDid(deviceId).setShowPromt(false);
				}				
				break;
			case 42:
				if(deviceId!=-1){
					getPushDeviceByDid(deviceId).setShowPromt(false);
				}				
				break;	
			default:
				break;
			}
		}
	}

	private class TreeViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public TreeViewAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// A null list shows as an empty list.
			return mPushDevices == null ? 0 : mPushDevices.size();
		}

		class ViewHolder {
			ImageView icon;
			TextView name;
			ImageView check;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a holder is built once per inflated view and fetched back through
			// the view tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.device_item,
						null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
				holder.name = (TextView) convertView.findViewById(R.id.device_item_desc);
				holder.check = (ImageView) convertView.findViewById(R.id.device_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PushDevice pushDevice = mPushDevices.get(position);
			holder.icon.setVisibility(View.GONE);
			holder.check.setVisibility(View.VISIBLE);			
			// Every row sizes the check image to 52 by 28 dp and draws it as a switch, with its
			// selected state mirroring isPushed.
			RelativeLayout.LayoutParams params =
					(RelativeLayout.LayoutParams)holder.check.getLayoutParams();
			params.width = UIUtility.dip2px(getActivity(), 52);
			params.height = UIUtility.dip2px(getActivity(), 28);
			holder.check.setImageResource(R.drawable.common_body_switch);
			holder.name.setText(mPushDevices.get(position).getName());
			if(pushDevice.isPushed()){
				holder.check.setSelected(true);
			}else{
				holder.check.setSelected(false);
			}
			return convertView;
		}

		@Override
		public PushDevice getItem(int position) {
			return mPushDevices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	@Override
	public void onLoginResultListener(int result, LoginHandle loginHandle,
			int requestID) {
		hindProgressDialog();
		// The progress dialog is hidden first; results arriving after the fragment stops being
		// visible are then dropped without saving.
		if (!this.isVisible()) {
			return;
		}
		if(result==0){
			// The new id is saved only after a successful login (result 0), so initDate switches
			// it on when the screen is next created.
			Editor editor = simlutePush.edit();
			editor.putInt("deviceId", mDeviceId);
			editor.commit();
			// When an earlier target exists, its switch goes off and the running push stops before
			// pushing starts for the new device.
			if(mOldDeviceId!=-1){
				getPushDeviceByDid(mOldDeviceId).setPushed(false);
				PushTestService.getInstance().stopPush();
			}
			getPushDeviceByDid(mDeviceId).setPushed(true);
			mAdapter.notifyDataSetChanged();
			PushTestService.getInstance().startPush(mDeviceId);		
		}else{
			// On failure the target reverts to the previous id, and the result code is turned into
			// an error message.
			mDeviceId = mOldDeviceId;
			showToast(ErrorHelper.getError(result,mActivity));
		}
	}
}
