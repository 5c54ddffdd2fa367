/*
 * Holds one WifiP2pDiscoveryController reference, set at construction and never reassigned.
 */
package com.gallavik.xdrop;

public final class ServiceHolder {
    public final WifiP2pDiscoveryController service;

    public ServiceHolder(WifiP2pDiscoveryController service) {
        this.service = service;
    }

}
