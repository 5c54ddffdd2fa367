/*
 * Runs one asynchronous call on a worker thread. It enters the call's timeout, fetches the
 * response, and passes either the response or the failure to the callback, never both. Afterwards
 * it tells the client's dispatcher that this runnable is finished, whatever happened.
 */
package com.gallavik.xdrop;

import java.io.IOException;
import java.util.ArrayDeque;

public final class AsyncCallRunnable
extends NamedRunnable {
    public final CallState state;
    public final ResponseCallback callback;

    @Override
    public final void execute() {
        ResponseCallback responseCallback = this.callback;
        CallState callState = this.state;
        callState.timeout.enter();
        boolean signalled = false;
        try {
            try {
                Response response = callState.getResponse();
                // Set before onResponse so that an IOException thrown by the callback itself is
                // only logged, not reported a second time through onFailure.
                signalled = true;
                responseCallback.onResponse(response);
            }
            catch (IOException iOException) {
                // The exception passed on is the one exitTimeout returns, not necessarily the one
                // caught.
                IOException exception = callState.exitTimeout(iOException);
                if (signalled) {
                    CallIdGenerator.INSTANCE.log(4, "Callback failure for " + callState.toLogString(), exception);
                } else {
                    responseCallback.onFailure(exception);
                }
            }
            catch (Throwable throwable) {
                // Any other throwable cancels the call and is rethrown. If the callback has not
                // heard anything yet, it first receives an IOException naming the cause.
                callState.cancel();
                if (!signalled) {
                    responseCallback.onFailure(new IOException("canceled due to " + throwable));
                }
                throw throwable;
            }
        }
        finally {
            // Runs on every path, including the rethrow, so the dispatcher always learns that this
            // runnable has finished.
            UpdateManager dispatcher = callState.client.dispatcher;
            dispatcher.finished((ArrayDeque)dispatcher.listeners, this);
        }
    }

    public AsyncCallRunnable(CallState callState, ResponseCallback responseCallback) {
        super("OkHttp %s", callState.getName());
        this.state = callState;
        this.callback = responseCallback;
    }
}
