/*
 * Simulates push alarms for one device. Once started, a handler posts a fake motion alarm every
 * 500 ms, and each one is parsed, saved to shared preferences and shown as a notification. The
 * chosen device id is kept in the "simlutePush" preferences, so onCreate can resume the loop after
 * the service is recreated, and stopPush clears it. Each tick runs parsePushMsg, then
 * handlePushmsg, packageAndSavePushMsg and showNotification. The split fields in pushMsg and the
 * call flag isVTOCallEvent are shared between these steps.
 */
package com.mm.android.direct.intelbrasPad;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.mm.android.direct.intelbrasPad.c2dm.C2DMReciveListenter;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.db.PushItem;
import com.mm.android.direct.intelbrasPad.db.PushMessageManager;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;

import java.sql.Date;
import java.text.SimpleDateFormat;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class PushTestService extends Service {

	public static PushTestService instance = null;

	private static final String TAG = "PushTestService";

	// Returns the service stored by onCreate, or builds and caches a plain object if none is
	// stored yet.
	public static PushTestService getInstance() {
		if (null == instance) {
			instance = new PushTestService();
		}
		return instance;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	// Static flag read by the handler on every tick. Clearing it ends the loop at the next tick
	// without removing the queued message.
	public static boolean startPush = false;

	private static C2DMReciveListenter mListener = null;

	private String[] pushMsg = null;

	private boolean isVTOCallEvent = false;

	private static final String PREFERENCE = "pushMessage";

	private static final int MESSAGECOUNT = 52;

	private int devID = -1;

	private int channelId = 0;

	private String type = "2";

	private int mPushId = 0;

	public static void setReciveListener(C2DMReciveListenter listener) {
		mListener = listener;
	}

	// Formats the current time as "yyyy-MM-dd HH:mm:ss", for example for the date field of a
	// simulated alarm.
	protected String getCurrentTime() {
		long time = System.currentTimeMillis();
		Date curDate = new Date(time);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateTime = formatter.format(curDate);
		return dateTime;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		SharedPreferences perf = getSharedPreferences("simlutePush", 0);
		// A stored id of -1, as written by stopPush, or a missing key means no simulation was
		// running.
		devID = perf.getInt("deviceId", -1);
		if (devID > 0) {
			startPush = true;
			// Resumes the loop after the same 2 s delay that startPush uses.
			mHandler.sendEmptyMessageDelayed(4097, 2000);
		}
		Log.i(TAG, "PushTestService->onCreate,devID=" + devID);
	}

	public void startPush(int did) {
		Log.i(TAG, "PushTestService->startPush,devID=" + did);
		startPush = true;
		devID = did;

		SharedPreferences.Editor prefs = getSharedPreferences("simlutePush", 0)
				.edit();
		// Persisting the id lets onCreate restart the simulation if the service is recreated.
		prefs.putInt("deviceId", did);
		prefs.commit();

		mHandler.sendEmptyMessageDelayed(4097, 2000);
	}

	public void stopPush() {
		Log.i(TAG, "PushTestService->stopPush");
		startPush = false;
		devID = -1;
		// Resetting the counter makes the next run number its alarms from 0 again.
		mPushId = 0;

		SharedPreferences.Editor prefs = getSharedPreferences("simlutePush", 0)
				.edit();
		prefs.putInt("deviceId", devID);
		prefs.commit();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4097:
				// The device is looked up again below to get its name, so this check must run
				// first.
				if (startPush && DeviceManager.instance().getDeviceByID(devID) == null) {
					stopPush();
				}
				if (startPush) {
					// Built in the same "::" layout that parsePushMsg splits: name, counter,
					// device, channel, alarm type, time, then fixed fields. A deleted device stops
					// the simulation above.
					String strMsg = "<"
							+ DeviceManager.instance().getDeviceByID(devID)
									.getDeviceName() + ">模拟推送" + mPushId + "::"
							+ devID + "::" + channelId + "::VideoMotion::"
							+ getCurrentTime() + "::0::" + type + "::0::0";
					PushMsgHolder holder = new PushMsgHolder();
					// Fills holder from the split string and keeps the whole array in the pushMsg
					// field, which packageAndSavePushMsg reads for call alarm types.
					pushMsg = parsePushMsg(strMsg, holder);
					PushItem pushItem = new PushItem();
					pushItem.setChannelId(channelId);
					pushItem.setDeviceId(devID);
					pushItem.setId(0);
					pushItem.setPushType(2);
					pushItem.setUid("");
					if (pushItem != null) {
						handlePushmsg(PushTestService.this, pushItem, holder);
					}
					mPushId++;
					// The handler reschedules itself, so while startPush is true one alarm is
					// produced every 500 ms.
					mHandler.sendEmptyMessageDelayed(4097, 500);
				}
				break;
			default:
				break;
			}
		}
	};

	private void handlePushmsg(Context context, PushItem pushItem,
			PushMsgHolder holder) {

		// Reset before packaging, because packageAndSavePushMsg may set it and showNotification
		// reads it, so the call order here matters.
		isVTOCallEvent = false;

		int pushType = pushItem.getPushType();
		PushMessageManager.instance(context).checkMsgNum();
		String strValidMsg = packageAndSavePushMsg(context, holder, pushItem);
		showNotification(holder, pushType, strValidMsg);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "PushTestService->onDestroy");
		if (null != instance) {
			instance = null;
		}
	}

	// Parsed fields of one alarm. mDeviceId comes from devID rather than from the text, and
	// mStrUID holds the second "::" field.
	class PushMsgHolder {
		int mDeviceId;

		String mStrUID;

		String mStrDevName;

		String mStrChnNum;

		String mStrAlarmType;

		String mStrDateTime;
	}

	private String packageAndSavePushMsg(Context context, PushMsgHolder holder,
			PushItem pushItem) {
		SharedPreferences perf = context.getSharedPreferences(PREFERENCE, 0);
		// "last" is the next free slot index. The message is stored under that index as a string
		// key.
		int last = perf.getInt("last", 0);
		SharedPreferences.Editor prefs = perf.edit();
		String strValidMsg = null;
		String strCallFrom = "0";
		String strCallId = "0";
		// Call alarms add call-from and call-id fields taken from the raw split array.
		// NoAnswerCall uses indexes 5 and 6, and CallNoAnswered uses index 5 with call-from "0".
		if (holder.mStrAlarmType.equals("NoAnswerCall")) {
			isVTOCallEvent = true;
			strCallFrom = pushMsg[5];
			strCallId = pushMsg[6];

			strValidMsg = holder.mStrDevName + "::" + holder.mDeviceId + "::"
					+ holder.mStrChnNum + "::" + holder.mStrAlarmType + "::"
					+ holder.mStrDateTime + "::" + pushItem.getId() + "::"
					+ pushItem.getPushType() + "::" + last + "::"
					+ strCallFrom + "::" + strCallId + "::" + 0;
		} else if (holder.mStrAlarmType.equals("CallNoAnswered")) {
			isVTOCallEvent = true;
			strCallFrom = "0";
			strCallId = pushMsg[5];

			strValidMsg = holder.mStrDevName + "::" + holder.mDeviceId + "::"
					+ holder.mStrChnNum + "::" + holder.mStrAlarmType + "::"
					+ holder.mStrDateTime + "::" + pushItem.getId() + "::"
					+ pushItem.getPushType() + "::" + last + "::"
					+ strCallFrom + "::" + strCallId + "::" + 0;

		} else {
			// Simulated alarms always take this branch. With devID 5, channel 0 and last 3, the
			// result is name::5::0::VideoMotion::time::0::2::3::0.
			strValidMsg = holder.mStrDevName + "::" + holder.mDeviceId + "::"
					+ holder.mStrChnNum + "::" + holder.mStrAlarmType + "::"
					+ holder.mStrDateTime + "::" + pushItem.getId() + "::"
					+ pushItem.getPushType() + "::" + last + "::" + 0;
		}
		Log.d(TAG, "deal message : " + strValidMsg);
		String lastIndex = String.valueOf(last);
		prefs.putString(lastIndex, strValidMsg);
		last++;

		// When last reaches 1, that is, the first slot was just written, "first" is set to 0 as
		// the oldest stored index.
		if (last == 1) {
			prefs.putInt("first", 0);
		}
		prefs.putInt("last", last);
		prefs.commit();
		return strValidMsg;
	}

	private String[] parsePushMsg(String msg, PushMsgHolder Holder) {
		// Needs at least five "::" fields, or the index reads below throw. The array is returned
		// so callers can read later fields.
		String[] pushMsg = msg.split("::");
		Holder.mStrDevName = pushMsg[0];
		Holder.mDeviceId = devID;
		Holder.mStrUID = pushMsg[1];
		Holder.mStrChnNum = pushMsg[2];
		Holder.mStrAlarmType = pushMsg[3];
		Holder.mStrDateTime = pushMsg[4];
		return pushMsg;
	}

	private void showNotification(PushMsgHolder holder, int pushType,
			String strValidMsg) {

		// The title is the alarm name for the type, four spaces, then the device name.
		String strTitle = UIUtility.getAlarmStringByType(this,
				holder.mStrAlarmType)
				+ "    " + holder.mStrDevName;

		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(R.drawable.icon, strTitle,
				System.currentTimeMillis());
		notification.vibrate = new long[] { 100, 250, 100, 500 };
		notification.defaults = Notification.DEFAULT_SOUND;

		Intent ie = new Intent();
		ie.putExtra("type", true);
		ie.putExtra("msg", strValidMsg);
		ie.putExtra("pushType", pushType);
		if (isVTOCallEvent)
			ie.putExtra("NoAnswerCall", true);

		ie.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);

		ie.setClass(this, MainActivity.class);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so tapping any
		// notification delivers the latest message's extras.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, ie,
				PendingIntent.FLAG_UPDATE_CURRENT);
		MainActivity.mMsg = strValidMsg + ">" + pushType;
		notification.setLatestEventInfo(this, holder.mStrDateTime, strTitle,
				contentIntent);
		// The notification id is fixed, so each alarm replaces the previous notification instead
		// of stacking.
		notificationManager.notify(R.string.app_name, notification);

		if (null != mListener) {
			mListener.onReceive();
		}
	}

}
