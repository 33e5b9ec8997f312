/*
 * Opens the device-edit fragment in "add" mode and handles the events that fragment reports.
 * handleFragmentEvent forwards ids 24–26 back to the fragment, shows or hides a progress dialog,
 * shows a toast, or finishes. Ids 5 and 27 return the event bundle to the caller under result
 * codes 110 and 111.
 */
package com.mm.android.direct.intelbrasPad.preview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragment;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragmentActivity;
import com.mm.android.direct.intelbrasPad.baseclass.IEventHandler;
import com.mm.android.direct.intelbrasPad.deviceManager.DeviceEditFragment;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;

public class AddDeviceActivity extends BaseFragmentActivity implements
		IEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_manager_common_frame_layout);
		goToDeviceEdit();
	}

	/**
	 * The "editType" and "titleTheme" arguments are read by DeviceEditFragment, which is placed in
	 * the right_fragment container of the frame layout.
	 */
	private void goToDeviceEdit() {
		Fragment fragment = new DeviceEditFragment();
		Bundle bundle = new Bundle();
		bundle.putString("editType", "add");
		bundle.putInt("titleTheme", 2);
		fragment.setArguments(bundle);
		FragmentTransaction fragmentTrans = getSupportFragmentManager().beginTransaction();
		fragmentTrans.replace(R.id.right_fragment, fragment);
		// commitAllowingStateLoss does not throw if state was already saved, but the transaction
		// can then be lost on restore.
		fragmentTrans.commitAllowingStateLoss();
	}

	@Override
	public void handleFragmentEvent(int msgId, Bundle msg, int Id) {
		switch (msgId) {
		case 24:
		case 25:
		case 26:{
			// Requires a BaseFragment in right_fragment; an empty container gives null and the
			// next call throws.
			BaseFragment f = (BaseFragment)getSupportFragmentManager().findFragmentById(R.id.right_fragment);
			f.handleMessege(msgId, msg);
			break;
		}
		case 3:
			UIUtility.showProgressDialog(AddDeviceActivity.this,
					msg.getString("str"),
					msg.getBoolean("cancelable", false));
			break;
		case 4:
			UIUtility.hideProgressDialog();
			break;
		case 2:
			UIUtility.showToast(AddDeviceActivity.this,
					msg.getString("str"));
			break;
		case 8:
			finish();
			break;
		case 5:
			// The event's bundle is copied into the result so the caller receives the same extras.
			Intent intent = new Intent();
			intent.putExtras(msg);
			setResult(110, intent);
			finish();
			break;
		case 27:
			intent = new Intent();
			intent.putExtras(msg);
			setResult(111, intent);
			finish();
			break;
		}
	}

}
