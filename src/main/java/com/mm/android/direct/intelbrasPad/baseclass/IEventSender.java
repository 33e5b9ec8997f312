/*
 * Contract for sending an event, its data and the sender fragment's id to the host activity.
 */
package com.mm.android.direct.intelbrasPad.baseclass;

import android.os.Bundle;

public interface IEventSender {
    void sendToActivity(final int eventType, Bundle data, final int fragmentID);
}
