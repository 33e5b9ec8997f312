package com.mm.android.direct.intelbrasPad.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Registration with the push service and the registration store: the id the service gave and the
 * time it was saved, in preferences "com.google.android.c2dm".
 */
public class C2DMessaging {
	public static final String REQUEST_REGISTRATION_INTENT = "com.google.android.c2dm.intent.REGISTER";
	public static final String GSF_PACKAGE = "com.google.android.gsf";
	public static final String EXTRA_SENDER = "sender";
	public static final String EXTRA_APPLICATION_PENDING_INTENT = "app";

	private static final String PREFERENCE = "com.google.android.c2dm";
	private static final String PREKEY = "dm_registration";
	private static final String PRETIME = "time";

	/**
	 * One listener per process: a new one replaces the old, and it is held until set to null.
	 */
	private static C2DMRegisterListenter mListener = null;

	/**
	 * Asks the push service for a registration id; the answer comes as a REGISTRATION intent to
	 * C2DMReceiver, which stores it and tells the listener.
	 */
	public static void register(Context context, String senderId) {
		Intent registrationIntent = new Intent(REQUEST_REGISTRATION_INTENT);
		// Only the services framework package gets the request.
		registrationIntent.setPackage(GSF_PACKAGE);
		registrationIntent.putExtra(EXTRA_APPLICATION_PENDING_INTENT,
				PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		registrationIntent.putExtra(EXTRA_SENDER, senderId);
		context.startService(registrationIntent);
	}

	public static void setListener(C2DMRegisterListenter listener) {
		mListener = listener;
	}

	static C2DMRegisterListenter getListener() {
		return mListener;
	}

	/**
	 * The saved registration id, or "" when there is none.
	 */
	public static String getRegistrationId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		// "" means no id; callers test for empty.
		return prefs.getString(PREKEY, "");
	}

	static void setRegistrationId(Context context, String registrationId) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit();
		editor.putString(PREKEY, registrationId);
		editor.putLong(PRETIME, System.currentTimeMillis());
		// commit writes before returning, so the listener, called next on the same thread, reads
		// the new id.
		editor.commit();
	}

	static void clearRegistrationId(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit();
		editor.remove(PREKEY);
		// The time goes with the id, so both are present or both absent.
		editor.remove(PRETIME);
		editor.commit();
	}
}
