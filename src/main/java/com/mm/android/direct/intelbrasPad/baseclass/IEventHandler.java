/*
 * Callback that a host activity implements so attached BaseFragments can deliver events to it.
 */
package com.mm.android.direct.intelbrasPad.baseclass;

import android.os.Bundle;

public interface IEventHandler {
   
    public void handleFragmentEvent(final int eventType, Bundle data, final int fragmentID);
}
