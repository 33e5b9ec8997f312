package com.mm.android.direct.intelbrasPad.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.company.NetSDK.INetSDK;
import com.mm.android.direct.intelbrasPad.c2dm.C2DMessaging;
import com.mm.android.direct.intelbrasPad.config.OEMConfig;
import com.mm.android.direct.intelbrasPad.param.IN_PushAlarm;
import com.mm.android.direct.intelbrasPad.param.IN_PushAlarmStop;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Subscribes and unsubscribes a device's alarm pushes (a JSON request to the device through the
 * SDK), and keeps the re-push bookkeeping: the devices still to subscribe again after an upgrade
 * and whether the user was told.
 */
public class PushHelper {
	private static final String TAG = "PushHelper";
	private static final String PREFERENCE = "push";
	private static final String REPUSH_DIDS = "rePushDeviceIds";
	private static final String NOTICED_REPUSH = "hasNoticedRePush";
	/**
	 * The same wait is passed to TransmitJson for every subscribe and unsubscribe request.
	 */
	private static final int WAIT_TIME = 5000;

	private static PushHelper mPushHelper;

	/**
	 * The instance is created on first use. Synchronization keeps two threads from creating two
	 * instances.
	 */
	public static synchronized PushHelper instance() {
		if (mPushHelper == null) {
			mPushHelper = new PushHelper();
		}
		return mPushHelper;
	}

	/**
	 * Sends the device the subscription: the event codes with their channels, to be pushed to
	 * registerId for periodOfValidity; true when the device takes it.
	 */
	public boolean startPushAlarm(long loginHandle, String registerId, long periodOfValidity,
			HashMap<String, ArrayList<Integer>> pushMap, String devUid, String devName) {
		IN_PushAlarm in = new IN_PushAlarm();
		in.strRegisterId = registerId;
		in.nPeriodOfValidity = periodOfValidity;
		in.mapPushList = pushMap;
		in.strDevID = devUid;
		in.strDevName = devName;
		in.strDeveloperEmail = OEMConfig.instance().getSender_ID();
		in.strDeveloperPassword = OEMConfig.instance().getApiKey();

		PushSetRequest request = new PushSetRequest(in.strRegisterId, in.nPeriodOfValidity,
				in.strDeveloperEmail, in.strDeveloperPassword, in.mapPushList);
		request.m_strDevID = in.strDevID;
		request.m_strDevName = in.strDevName;
		// The server addresses and ports are copied from in, which this method never assigns, so
		// they keep IN_PushAlarm's initial values.
		request.m_strAuthServerAddr = in.strAuthServerAddress;
		request.m_nAuthServerPort = in.nAuthServerPort;
		request.m_strPushServerAddr = in.strPushServerAddress;
		request.m_nPushServerPort = in.nPushServerPort;
		request.m_strPushServerAddrMain = in.strPushServerAddressMain;
		request.m_nPushServerPortMain = in.nPushServerPortMain;
		return send(loginHandle, request.Serialize());
	}

	/**
	 * Asks the device to drop the subscription of registerId; true when it did.
	 */
	public boolean stopPushAlarm(long loginHandle, String registerId) {
		IN_PushAlarmStop in = new IN_PushAlarmStop();
		in.strRegisterID = registerId;
		return send(loginHandle, new PushDelRequest(in.strRegisterID).Serialize());
	}

	private boolean send(long loginHandle, byte[] request) {
		// A request that could not be serialized counts as refused, and nothing is sent.
		if (request == null) {
			return false;
		}
		// The answer can hold at most 1024 chars, and the SDK is given that size.
		char[] answer = new char[1024];
		if (!INetSDK.TransmitJson(loginHandle, request, answer, answer.length, WAIT_TIME)) {
			Log.d(TAG, "push request failed: " + INetSDK.GetLastError());
			return false;
		}
		// The answer ends at the first NUL. A buffer with no NUL is read whole.
		int end = 0;
		while (end < answer.length && answer[end] != '\0') {
			end++;
		}
		try {
			// A missing "result" key and an unparsable answer both count as false.
			return new JSONObject(new String(answer, 0, end)).optBoolean("result", false);
		} catch (JSONException e) {
			return false;
		}
	}

	public String getRegisterID(Context context) {
		return C2DMessaging.getRegistrationId(context);
	}

	/**
	 * The devices still to subscribe again, or null when the list was never saved.
	 */
	public ArrayList<Integer> getRePushDeviceID(Context context) {
		// A missing key (never saved) gives null, while a saved empty list gives an empty list.
		String saved = prefs(context).getString(REPUSH_DIDS, null);
		if (saved == null) {
			return null;
		}
		ArrayList<Integer> dids = new ArrayList<Integer>();
		// Ids are stored comma-joined, so [3, 17] is saved as "3,17". Empty pieces are skipped, so
		// "" gives an empty list.
		for (String did : saved.split(",")) {
			if (did.length() > 0) {
				dids.add(Integer.valueOf(did));
			}
		}
		return dids;
	}

	public void setRePushDeviceID(Context context, ArrayList<Integer> dids) {
		StringBuilder saved = new StringBuilder();
		for (Integer did : dids) {
			if (saved.length() > 0) {
				saved.append(',');
			}
			saved.append(did);
		}
		// commit writes synchronously, so a read right after this one sees the new list.
		prefs(context).edit().putString(REPUSH_DIDS, saved.toString()).commit();
	}

	/**
	 * Takes these devices off the saved list (they were subscribed or unsubscribed again).
	 */
	public void updateRePushDeviceID(Context context, ArrayList<Integer> dids) {
		ArrayList<Integer> saved = getRePushDeviceID(context);
		// If nothing was ever saved, there is nothing to remove, and no list is created here.
		if (saved == null) {
			return;
		}
		// removeAll compares Integer values and drops every copy of each id in dids.
		saved.removeAll(dids);
		setRePushDeviceID(context, saved);
	}

	/**
	 * True until setHasNoticedRePush: the one notice after an upgrade.
	 */
	public boolean isNoticeRePush(Context context) {
		return !prefs(context).getBoolean(NOTICED_REPUSH, false);
	}

	public void setHasNoticedRePush(Context context) {
		prefs(context).edit().putBoolean(NOTICED_REPUSH, true).commit();
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
	}
}
