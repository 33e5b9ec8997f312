/*
 * Contract for processing Android Messages; BaseFragment handles MSG_SEND_TO_ACTIVITY through it.
 */
package com.mm.android.direct.intelbrasPad.baseclass;

import android.os.Message;

public interface IMessageHandler {
    public void handlerMessage(Message msg);
}
