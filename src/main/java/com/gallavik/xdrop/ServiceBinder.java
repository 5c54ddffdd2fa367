package com.gallavik.xdrop;

import android.os.Binder;

/**
 * The binder of a local service: a bound client gets the service itself through getService.
 */
public final class ServiceBinder extends Binder {
    /** The service this binder was made for, or null. */
    public final android.app.Service service;

    public ServiceBinder() {
        this.service = null;
    }

    /** A binder that hands bound clients the service itself. */
    public ServiceBinder(android.app.Service service) {
        this.service = service;
    }

    public android.app.Service getService() {
        return service;
    }
}
