package com.gallavik.xdrop;

import com.gallavik.xdrop.service.TranService;

/**
 * A screen's handle on the bound TranService's mode: addRequest switches the service to a mode
 * and remembers the old one, removeRequest puts the old one back.
 */
public final class TransferManager {
    public final TranService service;

    public TransferManager(TranService service) {
        this.service = service;
    }

    public PendingRequest addRequest(int mode) {
        PendingRequest request = new PendingRequest(mode, service.getMode());
        service.setMode(mode);
        return request;
    }

    public void removeRequest(PendingRequest request) {
        if (request != null && request.previousMode != 0) {
            service.setMode(request.previousMode);
        }
    }

    public HotspotManager getHotspot() {
        return service.getHelper();
    }
}
