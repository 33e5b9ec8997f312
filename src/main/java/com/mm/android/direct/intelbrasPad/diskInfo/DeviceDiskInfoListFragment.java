/*
 * Lists a device's hard disks and opens a detail fragment for the tapped one. onCreateView builds
 * the title and list first, with an empty header view. initData then looks up the login device
 * from "deviceId", reads the "diskInfo" state and makes one title per disk. Tapping a row sends
 * the whole disk state, the device id, the zero-based disk position and its title to
 * DeviceDiskInfoFragment. That fragment is added to the right_fragment container on the back
 * stack. onDestroy releases the login handle for the device looked up in initData.
 */
package com.mm.android.direct.intelbrasPad.diskInfo;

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

import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragment;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.widget.devTitle.CommonTitle;
import com.mm.android.direct.intelbrasPad.widget.devTitle.TitleClickListener;
import com.mm.pc.loginManager.LoginDevice;
import com.mm.pc.loginManager.LoginHandleManager;

import java.util.ArrayList;
import java.util.List;

public class DeviceDiskInfoListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private ListView mListView;
	private MyAdapter mAdapter;

	/**
	 * This is set in initData; its id goes to the detail fragment, and its handle is released in
	 * onDestroy.
	 */
	private LoginDevice mLoginDevice;
	private SDK_HARDDISK_STATE mDiskInfo = new SDK_HARDDISK_STATE();
	/**
	 * Index i holds the title of disk i in stDisks, so both the adapter and the click handler use
	 * the same index.
	 */
	private List<String> mDiskTitles = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.common_sectitle_list_layout, container, false);
		
		// The views must come first, because initData calls notifyDataSetChanged on the adapter
		// that initViewElement creates.
		initViewElement(v);
		initData();
		
		return v;
	}
	
	@Override
	public void onDestroy() {
		if(mLoginDevice != null) {
			// The release is keyed by the same id that initData used for the lookup.
			LoginHandleManager.instance().release(mLoginDevice.getId());
		}
		super.onDestroy();
	}
	
	private void initData() {
		Bundle bundle = getArguments();
		if(bundle != null) {
			// The default is -1 when no id is passed; if no login device is found, no titles are
			// added and the list stays empty.
			int id = bundle.getInt("deviceId", -1);
			mLoginDevice = DeviceManager.instance().getLoginDeviceById(id);
			if(mLoginDevice != null) {
				mDiskInfo = (SDK_HARDDISK_STATE) bundle.getSerializable("diskInfo");
				if(mDiskInfo != null) {
					if(mDiskInfo.dwDiskNum > 0) {
						for(int i=0; i<mDiskInfo.dwDiskNum; i++){
							// Titles are numbered from zero to match stDisks; three disks give the
							// resource text followed by 0, 1 and 2.
							String diskName = getActivity().getResources().getString(R.string.hdd_report_disk).toString() + i;
							mDiskTitles.add(diskName);
						}
					}
					
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	private void initViewElement(View v) {
		initTitle(v);
		
		mListView = (ListView) v.findViewById(R.id.common_list);
		// The empty header takes list position 0, so each row's list position is one more than its
		// title index.
		View headerView = new View(getActivity());
		mListView.addHeaderView(headerView);
		mAdapter = new MyAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}
	
	private void initTitle(View v) {
		CommonTitle commonTitle = (CommonTitle) v.findViewById(R.id.common_title);
		commonTitle.setTitleText(getString(R.string.dev_fun_hdd));
		commonTitle.setLeftVisibility(View.VISIBLE);
		commonTitle.setLeftIcon(R.drawable.common_title_back);
		commonTitle.setLeftListener(new TitleClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
				getFragmentManager().beginTransaction().remove(DeviceDiskInfoListFragment.this);
			}
		});
		commonTitle.setRightVisibility(View.INVISIBLE);
	}

	@Override
	public void handleMessege(int id, Bundle data) {

	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping the first disk gives position 1, which becomes index 0 for both the title and
		// diskPosition.
		position--; //header view
		
		Fragment fragment = new DeviceDiskInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("diskInfo", mDiskInfo);
		bundle.putInt("deviceId", mLoginDevice.getId());
		bundle.putInt("diskPosition", position);
		bundle.putString("diskTitle", mDiskTitles.get(position));
		fragment.setArguments(bundle);
		
		FragmentManager fm = getFragmentManager();
		FragmentTransaction fmTransaction = fm.beginTransaction();
		// The fragment currently in the right pane is hidden rather than removed, so popping the
		// back stack shows it again.
		Fragment hideFragment = fm.findFragmentById(R.id.right_fragment);
		fmTransaction.hide(hideFragment);
		fmTransaction.add(R.id.right_fragment, fragment);
		fmTransaction.addToBackStack(null);
		// commitAllowingStateLoss lets the transaction run even after the activity's state was
		// saved; in that case the change can be lost on restore.
		fmTransaction.commitAllowingStateLoss();
	}

	class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The row count follows mDiskTitles, which is empty until initData fills it.
			return mDiskTitles == null ? 0 : mDiskTitles.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows carry no item objects or ids; onItemClick works from the position alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				// New rows get a ViewHolder stored as the tag, and recycled rows reuse it to skip
				// the findViewById lookups.
				convertView = mInflater.inflate(R.layout.device_item, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.device_item_desc);
				holder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The icon is hidden on every bind, because disk rows show only a title.
			holder.icon.setVisibility(View.GONE);

			holder.title.setText(mDiskTitles.get(position));

			return convertView;
		}

		class ViewHolder {
			TextView title;
			ImageView icon;
		}
	}
}
