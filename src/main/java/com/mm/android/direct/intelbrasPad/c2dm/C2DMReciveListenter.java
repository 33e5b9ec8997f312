/*
 * A callback run after a push notification has been posted.
 */
package com.mm.android.direct.intelbrasPad.c2dm;

public interface C2DMReciveListenter {
	public void onReceive();
}
