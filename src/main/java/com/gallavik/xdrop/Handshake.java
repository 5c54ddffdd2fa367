/*
 * Keeps what a TLS handshake settled as read-only fields.
 */
package com.gallavik.xdrop;

import java.util.Collections;
import java.util.List;

/** What a TLS handshake settled: version, cipher suite and both certificate chains. */
public final class Handshake {
    public final String tlsVersion;
    public final String cipherSuite;
    public final List peerCertificates;
    public final List localCertificates;

    public Handshake(String tlsVersion, String cipherSuite, List peerCertificates, List localCertificates) {
        this.tlsVersion = tlsVersion;
        this.cipherSuite = cipherSuite;
        // unmodifiableList wraps the list without copying it, so later changes to the caller's
        // list show through. A null list throws NullPointerException.
        this.peerCertificates = Collections.unmodifiableList(peerCertificates);
        this.localCertificates = Collections.unmodifiableList(localCertificates);
    }

    @Override
    public String toString() {
        return "Handshake{tlsVersion=" + tlsVersion + " cipherSuite=" + cipherSuite + "}";
    }
}
