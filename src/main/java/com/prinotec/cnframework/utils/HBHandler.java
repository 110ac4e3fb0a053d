package com.prinotec.cnframework.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-looper handler that hands each message to its IHandler. The IHandler (an activity or a
 * fragment) is held weakly, so pending messages do not keep it alive.
 */
public class HBHandler extends Handler {

    public interface IHandler {
        void handleMessage(Message msg);
    }

    private final WeakReference<IHandler> handlerReference;

    public HBHandler(IHandler handler) {
        super(Looper.getMainLooper());
        handlerReference = new WeakReference<>(handler);
    }

    @Override
    public void handleMessage(Message msg) {
        IHandler handler = handlerReference.get();
        if (handler != null) {
            handler.handleMessage(msg);
        }
    }
}
