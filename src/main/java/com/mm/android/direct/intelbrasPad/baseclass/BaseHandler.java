package com.mm.android.direct.intelbrasPad.baseclass;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * The main-thread Handler of a fragment: hands each message to its IMessageHandler, held weakly
 * so a pending message does not keep a closed screen alive.
 */
public class BaseHandler extends Handler {
    private final WeakReference<IMessageHandler> mTarget;

    public BaseHandler(IMessageHandler target) {
        // The main looper makes handlerMessage run on the UI thread, whatever thread sends.
        super(Looper.getMainLooper());
        mTarget = new WeakReference<IMessageHandler>(target);
    }

    @Override
    public void handleMessage(Message msg) {
        IMessageHandler target = mTarget.get();
        // Once the target is collected, messages are dropped silently.
        if (target != null) {
            target.handlerMessage(msg);
        }
    }
}
