package com.gallavik.xdrop;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class TaskHandler extends Handler {

    public TaskHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Delivers a ResultCallback's value unless the callback was cancelled.
            case 1:
                try {
                    ResultCallback result = (ResultCallback) msg.obj;
                    if (!result.cancelled) {
                        result.deliver(result.value);
                    }
                } catch (Exception e) {
                } catch (Throwable e) {
                    // Reached only for throwables that are not Exceptions, since plain exceptions
                    // are dropped above.
                    ItemClickListener.reportException(AppContext.context, e);
                }
                break;
            default:
                super.handleMessage(msg);
        }
    }
}
