package com.gallavik.xdrop;

import java.lang.ref.WeakReference;

/** Bluetooth discovery listener that reaches the scan page only through a weak reference. */
public final class WeakRefListener implements DiscoveryListener {
    public WeakReference<?> ownerRef;

    public WeakRefListener() {
    }

    @Override
    public void onDeviceFound() {
        Object owner = ownerRef == null ? null : ownerRef.get();
        if (owner instanceof ScanPresenter) {
            ((ScanPresenter) owner).onBluetoothDeviceFound();
        }
    }
}
