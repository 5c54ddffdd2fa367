/*
 * Configures TLS sockets on Android and reports what they negotiated. Before the handshake,
 * configureSocket turns on session tickets where android.net.ssl.SSLSockets accepts the socket,
 * then advertises the caller's ALPN protocol list through the socket's SSLParameters. After the
 * handshake, getSelectedProtocol reads back the agreed protocol. Failures leave configureSocket
 * unchecked through sneakyThrow.
 */
package com.gallavik.xdrop;

import android.net.ssl.SSLSockets;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

public final class AndroidSocketPlatform extends BaseSocketPlatform {

    public AndroidSocketPlatform(ButtonListeners trustContext, ButtonListeners sessionCache, ButtonListeners defaultConfig, ButtonListeners postHandshake) {
        super(trustContext, sessionCache, defaultConfig, postHandshake);
    }

    @Override
    public final void configureSocket(SSLSocket sslSocket, String hostname, List protocols) {
        try {
            try {
                // Session tickets are enabled only for sockets that SSLSockets recognises; other
                // socket implementations skip that step but still get ALPN.
                if (SSLSockets.isSupportedSocket(sslSocket)) {
                    CompatHelper.enableSessionTickets(sslSocket);
                }
                // Changes to the SSLParameters object only reach the socket once it is passed back
                // through setSSLParameters, so the read, edit and write must stay together.
                SSLParameters params = sslSocket.getSSLParameters();
                List encoded = ProtocolNames.encode(protocols);
                params.setApplicationProtocols((String[]) encoded.toArray(new String[0]));
                sslSocket.setSSLParameters(params);
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException from the platform becomes an IOException, so callers
                // see one I/O failure type.
                throw new IOException("Android internal error", e);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final String getSelectedProtocol(SSLSocket sslSocket) {
        String proto = sslSocket.getApplicationProtocol();
        // An empty string means no protocol was agreed, so it is turned into null like the
        // not-yet-known case.
        return (proto == null || proto.isEmpty()) ? null : proto;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so thrown leaves unchanged as its real type. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...), because the
        // method never returns.
        throw (T) thrown;
    }
}
