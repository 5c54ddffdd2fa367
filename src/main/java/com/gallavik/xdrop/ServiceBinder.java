package com.gallavik.xdrop;

import android.os.Binder;

/**
 * Adds nothing to Binder, so holders get only Binder's own behavior.
 */
public final class ServiceBinder extends Binder {
}
