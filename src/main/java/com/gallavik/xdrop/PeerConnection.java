/*
 * Holds the state of one connection to a remote host in public mutable fields and has no methods
 * of its own.
 */
package com.gallavik.xdrop;

import java.net.Socket;

public final class PeerConnection {
	public String remoteHost;

	public Socket socket;

	public BufferSource inputHandler;

	public BufferedSink outputHandler;

	public int retryCount;

	public boolean closed;
	
	public ConnectionListener transferTask;
}
