/*
 * Maps protocol names to these constants and back: get compares each constant's name exactly, and
 * toString returns that name, so get(v.toString()) returns v for every constant.
 */
package com.gallavik.xdrop;

import java.io.IOException;

/** Protocols a connection can speak, by their ALPN names. */
public enum HttpVersion {
    HTTP_1_0("http/1.0"),
    HTTP_1_1("http/1.1"),
    SPDY_3("spdy/3.1"),
    HTTP_2("h2"),
    H2_PRIOR_KNOWLEDGE("h2_prior_knowledge"),
    QUIC("quic");

    public final String protocol;

    HttpVersion(String protocol) {
        this.protocol = protocol;
    }

    public static HttpVersion get(String protocol) throws IOException {
        for (HttpVersion version : values()) {
            if (version.protocol.equals(protocol)) return version;
        }
        // The match is case-sensitive and a null name equals none, so unknown, differently cased
        // or null names all end here.
        throw new IOException("Unexpected protocol: " + protocol);
    }

    @Override
    public String toString() {
        return protocol;
    }
}
