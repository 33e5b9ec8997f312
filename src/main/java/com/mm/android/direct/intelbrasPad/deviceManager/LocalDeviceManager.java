/*
 * Loads a user's cloud device list from a DDNS account on a background thread, adds new devices to
 * the local database, and reports the result to a UI Handler; it also confirms and carries out
 * device deletion. login stores the account name and type in the "dss_config" preferences and then
 * calls getCloudDeviceList. That method waits for any earlier refresh thread and starts a new one.
 * The new thread clears the caller's list, fills it through DDNSHelper, inserts unknown devices
 * and posts a GETDEVICES message. deleteDevice asks for confirmation first. For a push-subscribed
 * device it stops the push alarm on a worker thread before removing the device's database rows and
 * posting message 38 with the list position.
 */
package com.mm.android.direct.intelbrasPad.deviceManager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.db.ChannelManager;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.db.PushManager;
import com.mm.android.direct.intelbrasPad.db.PushMessageManager;
import com.mm.android.direct.intelbrasPad.db.ViewChannelManager;
import com.mm.android.direct.intelbrasPad.db.ViewManager;
import com.mm.android.direct.intelbrasPad.push.PushHelper;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;
import com.mm.android.direct.intelbrasPad.widget.dialog.MyAlertDialog;
import com.mm.android.solution.ddns.DDNSDevice;
import com.mm.android.solution.ddns.DDNSHelper;
import com.mm.pc.loginManager.LoginHandle;
import com.mm.pc.loginManager.LoginHandleManager;

import java.util.List;

public class LocalDeviceManager {
	/**
	 * GETDEVICES evaluates to 101, the what value of the message sent when a cloud refresh ends.
	 */
	private static final int BASECOUNT = 100;
	public static final int GETDEVICES = BASECOUNT + 1;

	private Activity mContext;
	private Handler mUIhHandler;

	/**
	 * The thread started by the latest refresh, kept so the next refresh can join it; it is
	 * cleared only after a successful join.
	 */
	private Thread mRefreshThread;

	public LocalDeviceManager(Activity context, Handler handler) {
		mContext = context;
		mUIhHandler = handler;
	}

	public void login(final List<DDNSDevice> deviceList, final String account, final String password,
	        int accountType, final boolean rememberPsd) {
		// account types other than 1 and 2 become the mail type (4) when the account looks like an e-mail
		if (accountType != 2 && accountType != 1) {
			if (account.contains("@")) {
				accountType = 4;
			}
		}

		// The account name and type are saved before the lookup starts, so they persist whatever
		// the lookup returns; the password is saved later and only on success.
		SharedPreferences preferences = mContext.getSharedPreferences(
				"dss_config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("ddnsName", account);
		editor.putInt("ddnsType", accountType);
		editor.commit();

		getCloudDeviceList(deviceList, account, password, accountType, rememberPsd);
	}

	private void getCloudDeviceList(final List<DDNSDevice> deviceList, final String account,
	        final String password, final int accountType, final boolean rememberPsd) {
		// Joining the earlier thread keeps a new refresh from clearing and refilling the list
		// while the earlier one still uses it; this blocks the calling thread until that thread
		// ends.
		waitThreadJoin();
		mRefreshThread = new Thread() {
			@Override
			public void run() {
				// The list is cleared and filled inside the worker, so a caller reading it before
				// the GETDEVICES message may see it partly filled.
				deviceList.clear();
				int nRet = DDNSHelper.getInstance().getDDNSDeviceList(account, password,
						deviceList, accountType);

				boolean isRefresh = false;
				// A device is inserted only when both its name and its url and port are unknown; a
				// new name at a stored url and port is skipped.
				for (DDNSDevice ddnsDevice : deviceList) {
					if (!DeviceManager.instance().isNameExist(ddnsDevice.devname)
							&& !DeviceManager.instance().isDevExist(ddnsDevice.url,
									String.valueOf(ddnsDevice.port))) {
						DeviceManager.instance().insertCloudDevice(
								ddnsDevice,
								accountType,
								mContext.getString(R.string.remote_chn_num),
								mContext.getString(R.string.fun_alarm_out));
						isRefresh = true;
					}
				}

				// The password and auto-login flag are stored only for result 0 or 1; any other
				// code leaves the previously stored values untouched.
				if (0 == nRet || 1 == nRet) {
					SharedPreferences preferences = mContext.getSharedPreferences(
							"dss_config", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("ddnsPassword", password);
					editor.putBoolean("ddnsAutoLogin", rememberPsd);
					editor.commit();
				}

				// obj is true when at least one device was inserted, so the handler can tell
				// whether the local list changed; arg1 carries the raw result code.
				Message msg = new Message();
				msg.obj = isRefresh;
				msg.what = GETDEVICES;
				msg.arg1 = nRet;
				mUIhHandler.sendMessage(msg);
			}
		};
		mRefreshThread.start();
	}

	/**
	 * If the join is interrupted, the stack trace is printed and the reference is kept, so a later
	 * call joins the same thread again.
	 */
	public void waitThreadJoin() {
		if (mRefreshThread != null) {
			try {
				mRefreshThread.join();
				mRefreshThread = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void deleteDevice(final Device device, final int position) {
		MyAlertDialog alertDialog = new MyAlertDialog(mContext, R.style.myDialogActivity);
		alertDialog.setMessage(R.string.dev_msg_delete).setTitles(R.string.common_msg_title)
				.setCancelableEx(false)
				.setPositiveButton(R.string.common_confirm, new MyAlertDialog.OnClickListener() {
					@Override
					public void onClick(MyAlertDialog dialog, int id) {
						// The subscription state chooses between the worker-thread path that must
						// reach the device and an immediate local delete.
						boolean isSubscribed = PushManager.instance().isDeviceSubscribed(
												device.getId());

						if (isSubscribed) {
							UIUtility.showProgressDialog(mContext,
									mContext.getString(R.string.common_msg_wait), false);
							new Thread(new Runnable() {
								@Override
								public void run() {
									LoginHandle loginHandle = LoginHandleManager.instance()
											.getLoginHandle(
													DeviceManager.instance().getLoginDeviceById(
															device.getId()));

									// With a zero handle, push cannot be stopped, so the device
									// stays and only a toast is shown.
									if (loginHandle.getHandle() == 0) {
										UIUtility.showToast(mContext,
												R.string.dev_msg_device_with_push);
									} else {
										boolean bStop = PushHelper.instance().stopPushAlarm(
												loginHandle.getHandle(),
												PushHelper.instance().getRegisterID(mContext));
										// Local rows are removed only after the stop succeeds, so
										// a device whose push registration could not be cancelled
										// stays listed.
										if (bStop) {
											DeviceManager.instance().delDeviceById(device.getId());
											ChannelManager.instance().deleteChannelsByDid(
													device.getId());
											ViewChannelManager.instance().deleteChannelByDeviceId(
													device.getId());
											ViewManager.instance().delEmptyView();
											PushMessageManager.instance(mContext)
													.deleteMsgByDeviceId(device.getId());
											Message msg = new Message();
											msg.what = 38;
											msg.arg1 = position;
											mUIhHandler.sendMessage(msg);
										} else {
											UIUtility.showToast(mContext,
													R.string.dev_msg_device_with_push);
										}
									}
									// The progress dialog is hidden after each outcome of the
									// worker, including the failure toasts.
									UIUtility.hideProgressDialog();
								}
							}).start();
						} else {
							// An unsubscribed device is removed at once on the UI thread, in the
							// same order as above: device, channels, view channels, empty views,
							// then push messages.
							DeviceManager.instance().delDeviceById(device.getId());
							ChannelManager.instance().deleteChannelsByDid(device.getId());
							ViewChannelManager.instance().deleteChannelByDeviceId(device.getId());
							ViewManager.instance().delEmptyView();
							PushMessageManager.instance(mContext).deleteMsgByDeviceId(
									device.getId());
							Message msg = new Message();
							msg.what = 38;
							msg.arg1 = position;
							mUIhHandler.sendMessage(msg);
							dialog.dismiss();
						}

					}
				})
				.setNegativeButton(R.string.common_cancel, new MyAlertDialog.OnClickListener() {
					@Override
					public void onClick(MyAlertDialog dialog, int id) {
						dialog.dismiss();
					}
				}).show();
	}
}
