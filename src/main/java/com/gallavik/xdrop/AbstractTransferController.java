/*
 * Abstract base for transfer controllers: subclasses supply a SessionConfig and receive session
 * errors and events; the no-argument constructor passes a new default config.
 */
package com.gallavik.xdrop;

public abstract class AbstractTransferController {

    public final void init() {
    }

    public abstract SessionConfig createSession();

    public abstract void onSessionError(SessionEvent sessionEvent);

    public abstract void onSessionEvent(SessionEvent sessionEvent);

    public AbstractTransferController() {
        this(new SessionConfig());
    }

    public AbstractTransferController(SessionConfig sessionConfig) {
    }

}
