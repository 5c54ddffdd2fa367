/*
 * Creates TCP sockets with Nagle's algorithm off and keep-alive on. Each connecting overload
 * builds its socket through the no-argument form, binds it first when a local address is given,
 * then connects.
 */
package com.gallavik.xdrop;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.SocketFactory;

/**
 * Makes the plain TCP sockets the shared HTTP client uses to reach peers. The sockets are
 * created unconnected and connected by the caller, with keep-alive and no Nagle delay.
 */
public final class SocketFactoryType extends SocketFactory {

    @Override
    public Socket createSocket() throws IOException {
        // Returned unconnected so the caller chooses when to connect and with what timeout.
        Socket socket = new Socket();
        socket.setTcpNoDelay(true);
        socket.setKeepAlive(true);
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        Socket socket = createSocket();
        // Connects with no timeout; an unresolved host makes connect throw UnknownHostException.
        socket.connect(new InetSocketAddress(host, port));
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        Socket socket = createSocket();
        // Binding has to come before connect, because a connected socket is already bound. Port 0
        // picks any free local port, and a null local address binds the wildcard address.
        socket.bind(new InetSocketAddress(localHost, localPort));
        socket.connect(new InetSocketAddress(host, port));
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket socket = createSocket();
        socket.connect(new InetSocketAddress(host, port));
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket socket = createSocket();
        socket.bind(new InetSocketAddress(localAddress, localPort));
        socket.connect(new InetSocketAddress(address, port));
        return socket;
    }
}
