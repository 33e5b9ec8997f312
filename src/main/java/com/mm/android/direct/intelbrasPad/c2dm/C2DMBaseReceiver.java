/*
 * IntentService runs onHandleIntent on a worker thread, one intent at a time. Subclasses supply
 * onMessage and onError. The default onRegistered and onUnregistered write and clear the stored id
 * through C2DMessaging, so an override that skips super leaves the store as it was. After every
 * registration answer, the listener, if one is set, gets the intent's id extra, which may be null.
 */
package com.mm.android.direct.intelbrasPad.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;

/**
 * Runs the push service's intents off the main thread: REGISTRATION answers are stored (or
 * cleared) and passed to onRegistered / onUnregistered / onError, then to the registration
 * listener; RECEIVE intents go to onMessage.
 */
public abstract class C2DMBaseReceiver extends IntentService {
	public static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String C2DM_INTENT = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";

	private static final String TAG = "C2DM";

	protected final String senderId;

	public C2DMBaseReceiver(String senderId) {
		// The name only labels the worker thread.
		super("C2DMReceiver");
		this.senderId = senderId;
	}

	protected abstract void onMessage(Context context, Intent intent);

	public abstract void onError(Context context, String errorId);

	public void onRegistered(Context context, String registrationId) throws IOException {
		C2DMessaging.setRegistrationId(context, registrationId);
	}

	public void onUnregistered(Context context) {
		C2DMessaging.clearRegistrationId(context);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		Context context = getApplicationContext();
		if (REGISTRATION_CALLBACK_INTENT.equals(intent.getAction())) {
			handleRegistration(context, intent);
		} else if (C2DM_INTENT.equals(intent.getAction())) {
			onMessage(context, intent);
		}
	}

	private void handleRegistration(Context context, Intent intent) {
		String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
		String error = intent.getStringExtra(EXTRA_ERROR);
		// Unregistration is checked first, so an answer carrying both the unregistered flag and an
		// error goes to onUnregistered only.
		if (intent.getStringExtra(EXTRA_UNREGISTERED) != null) {
			onUnregistered(context);
		} else if (error != null) {
			// The store is cleared before onError, so during the error callback getRegistrationId
			// already returns "".
			C2DMessaging.clearRegistrationId(context);
			onError(context, error);
		} else {
			try {
				onRegistered(context, registrationId);
			} catch (IOException e) {
				Log.e(TAG, "registration not handled", e);
			}
		}
		// The waiting subscriber reads the store again; an error leaves it empty.
		C2DMRegisterListenter listener = C2DMessaging.getListener();
		// The listener is the static one set in C2DMessaging; it gets the raw extra, not the
		// stored value.
		if (listener != null) {
			listener.getRegisiterId(registrationId);
		}
	}
}
