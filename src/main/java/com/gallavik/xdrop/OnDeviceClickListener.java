package com.gallavik.xdrop;

/**
 * Set on the scan page's device view; the view handles the click itself and asks the listener's
 * presenter (see ScanDeviceClickListener) what to do.
 */
public interface OnDeviceClickListener {
}
