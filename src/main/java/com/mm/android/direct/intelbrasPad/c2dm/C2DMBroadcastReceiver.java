package com.mm.android.direct.intelbrasPad.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The manifest's receiver for the push service's REGISTRATION and RECEIVE intents: hands each to
 * C2DMReceiver, which handles it on its own thread.
 */
public class C2DMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The copy keeps the action and extras that C2DMBaseReceiver dispatches on.
		Intent service = new Intent(intent);
		// C2DMReceiver must stay in this package: its name is built from it.
		service.setClassName(context, C2DMBroadcastReceiver.class.getPackage().getName() + ".C2DMReceiver");
		context.startService(service);
	}
}
