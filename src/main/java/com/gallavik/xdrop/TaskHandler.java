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
            // Delivers a task's main-thread step unless the task was cancelled.
            case 1:
                try {
                    BaseTask result = (BaseTask) msg.obj;
                    if (!result.cancelled) {
                        result.onExecute(null);
                    }
                } catch (Exception e) {
                    ItemClickListener.reportException(AppContext.context, e);
                } catch (Throwable e) {
                    // Reached only for throwables that are not Exceptions, since plain exceptions
                    // are handled above.
                    ItemClickListener.reportException(AppContext.context, e);
                }
                break;
            default:
                super.handleMessage(msg);
        }
    }
}
