package com.gallavik.xdrop;

/** The scan page's device-view listener: clicks go to this presenter (a ScanPresenter). */
public final class ScanDeviceClickListener implements OnDeviceClickListener {
    public final Object presenter;

    public ScanDeviceClickListener(Object presenter) {
        this.presenter = presenter;
    }
}
