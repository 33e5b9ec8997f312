/*
 * Shows one hard disk's name, status, free space and total capacity, all taken from an
 * SDK_HARDDISK_STATE passed in the fragment arguments. onCreateView reads the arguments first,
 * then binds the text views, and fills them only when the state reports at least one disk. The
 * back button pops the fragment back stack.
 */
package com.mm.android.direct.intelbrasPad.diskInfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragment;
import com.mm.android.direct.intelbrasPad.widget.devTitle.CommonTitle;
import com.mm.android.direct.intelbrasPad.widget.devTitle.TitleClickListener;

import java.util.Locale;

public class DeviceDiskInfoFragment  extends BaseFragment{
	
	private CommonTitle mTitle;
	
	private TextView mDeviceName;
	private TextView mDeviceState;
	private TextView mDeviceTotalCapacity;
	private TextView mDeviceFeeCapacity;
	
	/**
	 * This default instance is replaced by the "diskInfo" argument in initDate.
	 */
	private SDK_HARDDISK_STATE mDiskInfo = new SDK_HARDDISK_STATE();
	private int mDiskPosition;
	private String mDiskTitle;
	private String[] mDiskStatusStrs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.device_disk_info_fragment_layout, container, false);
		
		// Data must be read before updateDiskInfo runs, because that method needs the title,
		// status strings and bound text views together.
		initDate();
		initViewElement(v);
		
		if(mDiskInfo.dwDiskNum > 0) {
			updateDiskInfo(mDiskPosition);
		}
		
		return v;
	}
	
	private void initDate() {
		Bundle bundle = getArguments();
		if(bundle!=null) {
			mDiskInfo = (SDK_HARDDISK_STATE) bundle.getSerializable("diskInfo");
			if( mDiskInfo!=null ) {
				this.mDiskPosition = bundle.getInt("diskPosition", 0);
				mDiskTitle = bundle.getString("diskTitle");
				// The status strings are loaded only when disk state was passed, which is also the
				// only case where updateDiskInfo can run.
				mDiskStatusStrs = getActivity().getResources().getStringArray(R.array.hdd_report_disk_status);
			}
		}
	}
	
	private void initViewElement(View v) {
		if(v!=null) {
			mDeviceName = (TextView) v.findViewById(R.id.devicemanager_device_disk_name_text);
			mDeviceState = (TextView) v.findViewById(R.id.devicemanager_device_disk_state_text);
			mDeviceFeeCapacity = (TextView) v.findViewById(R.id.devicemanager_device_disk_free_capacity_text);
			mDeviceTotalCapacity = (TextView) v.findViewById(R.id.devicemanager_device_disk_total_capacity_text);
			intiTitle(v);
		}
	}
	
	private void intiTitle(View v) {
		mTitle = (CommonTitle) v.findViewById(R.id.common_title);
		mTitle.setTitleText(getString(R.string.dev_fun_hdd));
		mTitle.setLeftVisibility(View.VISIBLE);
		mTitle.setLeftIcon(R.drawable.common_title_back);
		mTitle.setLeftListener(new TitleClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
				getFragmentManager().beginTransaction().remove(DeviceDiskInfoFragment.this);
			}
		});
		mTitle.setRightVisibility(View.INVISIBLE);
	}
	
	@Override
	public void handleMessege(int id, Bundle data) {
		
	}
	

	private void updateDiskInfo(int diskNo) {
		mDeviceName.setText(mDiskTitle);
		// The low four bits of dwStatus index the status array, which gives a range of 0 to 15;
		// for example, dwStatus 0x12 selects entry 2.
		mDeviceState.setText(mDiskStatusStrs[mDiskInfo.stDisks[diskNo].dwStatus & 0xF]);
		
		String text;
		// When dwFreeSpace/1024 is positive, the value is shown in G with two decimals, so 1536
		// gives "1.50 G"; otherwise the raw number is shown with " M", so 800 gives "800 M".
		if(mDiskInfo.stDisks[diskNo].dwFreeSpace/1024  > 0) {
			text = String.format(Locale.US, "%.2f", (float)(mDiskInfo.stDisks[diskNo].dwFreeSpace / 1024.0f)) + " G";
		} else {
			text = String.valueOf(mDiskInfo.stDisks[diskNo].dwFreeSpace) + " M";
		}

		String total;
		// Total volume follows the same rule; 2048 gives "2.00 G".
		if(mDiskInfo.stDisks[diskNo].dwVolume/1024 > 0 ) {
			total = String.format(Locale.US, "%.2f",  (float)(mDiskInfo.stDisks[diskNo].dwVolume/1024.0f)) + " G";
		} else {
			total = String.valueOf(mDiskInfo.stDisks[diskNo].dwVolume) + " M";
		}
		
		mDeviceFeeCapacity.setText(text);
		mDeviceTotalCapacity.setText(total);
	}
	
}
