package com.gallavik.xdrop;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * One request/response exchange of an HttpClient. It runs once: the caller marks it executed, then
 * calls execute() on its own thread (or hands it to the dispatcher as an AsyncCallRunnable).
 */
public final class CallState implements CancelableCall {
    public final HttpClient client;
    public final BuiltRequest request;
    public final ConnectionAllocator transmitter;
    /** Limits the whole call, when the client sets a call timeout. */
    public final TimeoutTask timeout;
    public MultiTypeHelper eventListener;
    public boolean executed;
    /** Calls marked so are not counted against their host's limit in the dispatcher. */
    public final boolean skipHostLimit;
    public volatile boolean canceled;

    public CallState(HttpClient client, BuiltRequest request) {
        this.client = client;
        this.request = request;
        this.skipHostLimit = false;
        this.transmitter = new ConnectionAllocator(client, new ConnectionRequest(request.url, client.socketFactory), this);
        this.timeout = new TimeoutTask(2, this);
        this.timeout.timeout(client.callTimeout, TimeUnit.MILLISECONDS);
    }

    /** Runs the call on this thread and returns the response, whose body the caller must close. */
    public Response execute() throws IOException {
        return getResponse();
    }

    /** Sends the request through the client's interceptors and then to the server. */
    public Response getResponse() throws IOException {
        List<Interceptor> interceptors = new ArrayList<>(client.interceptors);
        interceptors.add(new BridgeInterceptor(false));
        Chain chain = new Chain(interceptors, transmitter, null, null, 0, withDefaultHeaders(request), this,
                client.connectTimeout, client.readTimeout, client.writeTimeout);
        try {
            if (canceled) throw new IOException("Canceled");
            return chain.proceed(chain.request);
        } catch (IOException | RuntimeException e) {
            // A failed exchange never returns its connection to the pool.
            HttpStream codec = transmitter.codec;
            transmitter.noNewStreams();
            if (codec != null) {
                transmitter.streamFinished(true, codec, -1L, e instanceof IOException ? (IOException) e : null);
            }
            transmitter.release();
            throw e;
        }
    }

    // Fills in the headers HTTP/1.1 requires that the caller did not set.
    private static BuiltRequest withDefaultHeaders(BuiltRequest request) {
        BuiltRequest.Builder builder = new BuiltRequest.Builder();
        builder.url = request.url;
        builder.method = request.method;
        builder.body = request.body;
        builder.metadata.namesAndValues.addAll(request.headers.newBuilder().namesAndValues);
        ByteBufferCursor body = request.body;
        if (body != null) {
            if (body.contentType != null) builder.metadata.set("Content-Type", body.contentType);
            builder.metadata.set("Content-Length", Integer.toString(body.length));
            builder.metadata.removeAll("Transfer-Encoding");
        }
        if (request.header("Host") == null) builder.metadata.set("Host", ByteStringUtil.hostHeader(request.url));
        if (request.header("Connection") == null) builder.metadata.set("Connection", "Keep-Alive");
        if (request.header("User-Agent") == null) builder.metadata.set("User-Agent", ByteStringUtil.USER_AGENT);
        return builder.build();
    }

    /**
     * Stops the call timeout. Returns cause, or an InterruptedIOException wrapping it if the
     * timeout had fired.
     */
    public IOException exitTimeout(IOException cause) {
        if (!timeout.exit()) return cause;
        InterruptedIOException e = new InterruptedIOException("timeout");
        if (cause != null) e.initCause(cause);
        return e;
    }

    public IOException wrapError(IOException cause) {
        return exitTimeout(cause);
    }

    @Override
    public void cancel() {
        canceled = true;
        transmitter.cancel();
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** The URL with its path and query left out, for thread names and logs. */
    public String getName() {
        return request.url.scheme + "://" + request.url.host + ":" + request.url.port + "/...";
    }

    public String toLogString() {
        return (canceled ? "canceled " : "") + "call to " + getName();
    }
}
