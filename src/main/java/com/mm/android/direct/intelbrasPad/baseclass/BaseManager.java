/*
 * Each sendMessage overload builds its message with the handler's obtainMessage, so the message is
 * already targeted at that handler, and then posts it; arg2 is 0 wherever it is not given. A null
 * handler makes each overload do nothing, so callers need no check of their own.
 */
package com.mm.android.direct.intelbrasPad.baseclass;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Message helpers for the managers that report to a fragment's handler; each does nothing
 * without a handler.
 */
public class BaseManager {

    protected void sendMessage(Handler handler, int what, Bundle data) {
        if (handler != null) {
            Message message = handler.obtainMessage(what);
            // The Bundle is attached as is.
            message.setData(data);
            handler.sendMessage(message);
        }
    }

    protected void sendMessage(Handler handler, int what, int arg1) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, arg1, 0));
        }
    }

    protected void sendMessage(Handler handler, int what, int arg1, int arg2) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, arg1, arg2));
        }
    }

    protected void sendMessage(Handler handler, int what, int arg1, Object obj) {
        if (handler != null) {
            // Carries an object payload together with arg1; arg2 is 0.
            handler.sendMessage(handler.obtainMessage(what, arg1, 0, obj));
        }
    }
}
