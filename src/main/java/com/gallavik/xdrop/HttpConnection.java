/*
 * Runs one HTTP/1.1 exchange over a Connection's buffered source and sink, with the inherited
 * state field ordering the steps. writeRequest() needs state 0 and moves to 1. createRequestBody()
 * moves to 2, and its sink's close() moves to 3. readResponseHeaders() accepts 1 or 3 and moves to
 * 4, unless it reads an interim 100. openResponseBody() picks a fixed-length, chunked or
 * read-to-end source, each moving 4 to 5. The sources call finish() when the body ends or fails.
 */
package com.gallavik.xdrop;

import java.io.EOFException;
import java.io.IOException;
import java.net.ProtocolException;
import java.util.concurrent.TimeUnit;

/**
 * HTTP/1.1 exchange on one socket: writes the request line and headers, a fixed-length or chunked
 * request body, and reads the status line, headers and a fixed-length, chunked or
 * read-to-end response body.
 */
public final class HttpConnection extends Http1Codec {
    /**
     * Total bytes allowed for the status line and all header lines of one response: 262144.
     */
    private static final int HEADER_LIMIT = 256 * 1024;
    public final Connection connection;
    /**
     * Shrinks by each line's length; for example, a 17-character status line leaves 262127 for the
     * headers that follow.
     */
    private long headerLimit = HEADER_LIMIT;

    public HttpConnection(HttpClient client, ConnectionAllocator allocator, Connection connection) {
        super(client, allocator, connection.source, connection.sink);
        this.connection = connection;
    }

    @Override
    public void writeRequestHeaders(BuiltRequest request) throws IOException {
        // Requests go straight to the server, so the line carries the path only.
        String requestLine = request.method + ' ' + GroupFactory.getRequestUri(request.url) + " HTTP/1.1";
        writeRequest(request.headers, requestLine);
    }

    public void writeRequest(HeaderChecks headers, String requestLine) {
        // Only from state 0, so a codec sends one request.
        if (state != 0) throw new IllegalStateException("state: " + state);
        sink.writeUtf8(requestLine).writeUtf8("\r\n");
        for (int i = 0, size = headers.size(); i < size; i++) {
            sink.writeUtf8(headers.name(i)).writeUtf8(": ").writeUtf8(headers.value(i)).writeUtf8("\r\n");
        }
        // The empty line ends the header block.
        sink.writeUtf8("\r\n");
        // Lets createRequestBody() or, when there is no body, readResponseHeaders() follow.
        state = 1;
    }

    @Override
    public DataSink createRequestBody(BuiltRequest request, long contentLength) {
        if (state != 1) throw new IllegalStateException("state: " + state);
        state = 2;
        // Chunked encoding wins over a known length; with neither, a body cannot be framed and the
        // call below throws.
        if ("chunked".equalsIgnoreCase(request.header("Transfer-Encoding"))) {
            return new ChunkedSink(this);
        }
        if (contentLength != -1) {
            return new FixedLengthSink(contentLength);
        }
        throw new IllegalStateException("Cannot stream a request body without chunked encoding or a known content length!");
    }

    @Override
    public void flushRequest() {
        sink.flush();
    }

    @Override
    public void finishRequest() {
        sink.flush();
    }

    @Override
    public ResponseBuilder readResponseHeaders(boolean expectContinue) throws IOException {
        // State 1 means no body was sent; state 3 means a body sink was closed or an earlier 100
        // was read.
        if (state != 1 && state != 3) throw new IllegalStateException("state: " + state);
        try {
            String statusLine = readHeaderLine();
            ResponseBuilder builder = new ResponseBuilder(1);
            parseStatusLine(statusLine, builder);
            readHeaders(builder.headers);
            // With expectContinue, a 100 returns null and leaves state unchanged so the caller can
            // send the body. Without it, a 100 moves to state 3 so the next header block is read.
            // Any other code moves to state 4.
            if (expectContinue && builder.code == 100) {
                return null;
            } else if (builder.code == 100) {
                state = 3;
                return builder;
            }
            state = 4;
            return builder;
        } catch (EOFException e) {
            // A connection closed mid-headers is reported with the connection in the message.
            throw new IOException("unexpected end of stream on " + connection, e);
        }
    }

    // Parses "HTTP/1.1 200 OK" (or an ICY status line) into protocol, code and message.
    private static void parseStatusLine(String statusLine, ResponseBuilder builder) throws ProtocolException {
        int codeStart;
        if (statusLine.startsWith("HTTP/1.")) {
            // For "HTTP/1.1 200 OK": charAt(7) is '1', giving HTTP_1_1, and the code starts at
            // index 9.
            if (statusLine.length() < 9 || statusLine.charAt(8) != ' ') {
                throw new ProtocolException("Unexpected status line: " + statusLine);
            }
            int httpMinorVersion = statusLine.charAt(7) - '0';
            codeStart = 9;
            if (httpMinorVersion == 0) {
                builder.protocol = HttpVersion.HTTP_1_0;
            } else if (httpMinorVersion == 1) {
                builder.protocol = HttpVersion.HTTP_1_1;
            } else {
                throw new ProtocolException("Unexpected status line: " + statusLine);
            }
        } else if (statusLine.startsWith("ICY ")) {
            builder.protocol = HttpVersion.HTTP_1_0;
            // "ICY 200 OK" is treated as HTTP/1.0 with the code at index 4.
            codeStart = 4;
        } else {
            throw new ProtocolException("Unexpected status line: " + statusLine);
        }
        // Exactly three digits must follow; "HTTP/1.1 20" fails here.
        if (statusLine.length() < codeStart + 3) {
            throw new ProtocolException("Unexpected status line: " + statusLine);
        }
        try {
            builder.code = Integer.parseInt(statusLine.substring(codeStart, codeStart + 3));
        } catch (NumberFormatException e) {
            throw new ProtocolException("Unexpected status line: " + statusLine);
        }
        String message = "";
        // "HTTP/1.1 204" with nothing after the code gives an empty message; "HTTP/1.1 200 OK"
        // gives "OK".
        if (statusLine.length() > codeStart + 3) {
            if (statusLine.charAt(codeStart + 3) != ' ') {
                throw new ProtocolException("Unexpected status line: " + statusLine);
            }
            message = statusLine.substring(codeStart + 4);
        }
        builder.message = message;
    }

    private String readHeaderLine() throws EOFException {
        // Throws EOFException if the stream ends before a line ends, and cannot read past what
        // remains of the header budget.
        String line = source.readUtf8LineStrict(headerLimit);
        headerLimit -= line.length();
        return line;
    }

    private void readHeaders(HeaderChecksBuilder headers) throws EOFException {
        // Reads until the empty line; each line is added leniently.
        for (String line; (line = readHeaderLine()).length() != 0; ) {
            headers.addLenient(line);
        }
    }

    @Override
    public ResponseBody openResponseBody(Response response) throws IOException {
        String contentType = response.header("Content-Type");
        if (!hasBody(response)) {
            // A response with no body gets an empty fixed source, which still needs state 4 and
            // moves to 5.
            return new ResponseBody(contentType, 0, new RealBufferSource(newFixedLengthSource(0)));
        }
        if ("chunked".equalsIgnoreCase(response.header("Transfer-Encoding"))) {
            return new ResponseBody(contentType, -1L, new RealBufferSource(new ChunkedSource(response.request.url)));
        }
        // -1 when no usable Content-Length is present.
        long contentLength = ByteStringUtil.contentLength(response.headers);
        if (contentLength != -1) {
            return new ResponseBody(contentType, contentLength, new RealBufferSource(newFixedLengthSource(contentLength)));
        }
        // Neither length nor chunking: the body runs to the end of the connection.
        if (state != 4) throw new IllegalStateException("state: " + state);
        if (allocator == null) throw new IllegalStateException("allocator == null");
        state = 5;
        // The body ends only when the peer closes, so the connection cannot carry another
        // exchange.
        allocator.noNewStreams();
        return new ResponseBody(contentType, -1L, new RealBufferSource(new EofTrackingSource(this)));
    }

    // HEAD responses, 1xx, 204 and 304 carry no body unless framing headers say otherwise.
    static boolean hasBody(Response response) {
        if (response.request.method.equals("HEAD")) return false;
        int code = response.code;
        // For example, 200 always has a body and 204 has none. A 1xx, 204 or 304 has a body only
        // if it declares a length or chunked encoding.
        if ((code < 100 || code >= 200) && code != 204 && code != 304) return true;
        return ByteStringUtil.contentLength(response.headers) != -1
                || "chunked".equalsIgnoreCase(response.header("Transfer-Encoding"));
    }

    public Source newFixedLengthSource(long length) {
        if (state != 4) throw new IllegalStateException("state: " + state);
        state = 5;
        return new FixedLengthSource(length);
    }

    @Override
    public void cancel() {
        // The allocator may have no connection yet; then nothing is cancelled.
        Connection connection = allocator.connection;
        if (connection != null) connection.cancel();
    }

    /** Writes exactly the declared number of body bytes. */
    final class FixedLengthSink implements DataSink {
        /**
         * Wraps the sink's timeout so close() can detach it.
         */
        private final ForwardingTimeout timeout = new ForwardingTimeout(sink.timeout());
        private boolean closed;
        private long bytesRemaining;

        FixedLengthSink(long bytesRemaining) {
            this.bytesRemaining = bytesRemaining;
        }

        @Override
        public Timeout timeout() {
            return timeout;
        }

        @Override
        public void write(Buffer2 source, long byteCount) {
            if (closed) throw new IllegalStateException("closed");
            // byteCount must not exceed what source holds.
            Utils.checkOffsetAndCount(source.size, 0, byteCount);
            // With 10 bytes declared and 6 written, a write of 5 throws because only 4 remain.
            if (byteCount > bytesRemaining) {
                throw Utils.<RuntimeException>sneakyThrow(new ProtocolException(
                        "expected " + bytesRemaining + " bytes but received " + byteCount));
            }
            sink.write(source, byteCount);
            bytesRemaining -= byteCount;
        }

        @Override
        public void flush() {
            if (closed) return;
            sink.flush();
        }

        @Override
        public void close() {
            if (closed) return;
            closed = true;
            // closed is already set, so a second close() returns without throwing again.
            if (bytesRemaining > 0) throw Utils.<RuntimeException>sneakyThrow(new ProtocolException("unexpected end of stream"));
            // Swaps in NONE, then clears the real timeout's deadline and timeout before state 3
            // allows the response to be read.
            Timeout previous = timeout.delegate;
            timeout.delegate = Timeout.NONE;
            previous.clearDeadline();
            previous.clearTimeout();
            state = 3;
        }
    }

    /** A body of a known length; the connection is reusable once it is read to its end. */
    final class FixedLengthSource extends ForwardingSourceBase {
        private long bytesRemaining;

        FixedLengthSource(long bytesRemaining) {
            super(HttpConnection.this);
            this.bytesRemaining = bytesRemaining;
            // An empty body is complete at once and releases the connection without a read.
            if (bytesRemaining == 0) finish(true, null);
        }

        @Override
        public long read(Buffer2 sink, long byteCount) {
            if (byteCount < 0) throw new IllegalArgumentException("byteCount < 0: " + byteCount);
            if (closed) throw new IllegalStateException("closed");
            // Reports end of body once the declared length is used, whatever else is on the
            // socket.
            if (bytesRemaining == 0) return -1;
            long read = super.read(sink, Math.min(bytesRemaining, byteCount));
            // The peer closed before the declared length arrived.
            if (read == -1) {
                ProtocolException e = new ProtocolException("unexpected end of stream");
                finish(false, e);
                throw Utils.<RuntimeException>sneakyThrow(e);
            }
            bytesRemaining -= read;
            if (bytesRemaining == 0) finish(true, null);
            return read;
        }

        @Override
        public void close() {
            if (closed) return;
            // Closing early tries to read and drop the rest for up to 100 ms; if that fails,
            // finish(false, null) is called.
            if (bytesRemaining != 0 && !ByteStringUtil.discard(this, 100, TimeUnit.MILLISECONDS)) {
                finish(false, null);
            }
            closed = true;
        }
    }

    /** A chunked body: hex size lines, data, and a final zero chunk with optional trailers. */
    final class ChunkedSource extends ForwardingSourceBase {
        private static final long NO_CHUNK_YET = -1L;
        private final ParsedUrl url;
        /**
         * NO_CHUNK_YET marks that no size line has been read, so the CRLF that follows chunk data
         * is skipped only after the first chunk.
         */
        private long bytesRemainingInChunk = NO_CHUNK_YET;
        private boolean hasMoreChunks = true;

        ChunkedSource(ParsedUrl url) {
            super(HttpConnection.this);
            this.url = url;
            if (state != 4) throw new IllegalStateException("state: " + state);
            state = 5;
        }

        @Override
        public long read(Buffer2 sink, long byteCount) {
            if (byteCount < 0) throw new IllegalArgumentException("byteCount < 0: " + byteCount);
            if (closed) throw new IllegalStateException("closed");
            if (!hasMoreChunks) return -1;
            // 0 means the current chunk is used up, so a new size line is needed.
            if (bytesRemainingInChunk == 0 || bytesRemainingInChunk == NO_CHUNK_YET) {
                readChunkSize();
                if (!hasMoreChunks) return -1;
            }
            long read = super.read(sink, Math.min(byteCount, bytesRemainingInChunk));
            if (read == -1) {
                ProtocolException e = new ProtocolException("unexpected end of stream");
                finish(false, e);
                throw Utils.<RuntimeException>sneakyThrow(e);
            }
            bytesRemainingInChunk -= read;
            return read;
        }

        private void readChunkSize() {
            // The CRLF after the previous chunk's data.
            if (bytesRemainingInChunk != NO_CHUNK_YET) source.readUtf8LineStrict(Long.MAX_VALUE);
            // "1a;name=v" gives size "1a", which is 26 bytes.
            String line = source.readUtf8LineStrict(Long.MAX_VALUE).trim();
            int extension = line.indexOf(';');
            String size = extension == -1 ? line : line.substring(0, extension).trim();
            try {
                bytesRemainingInChunk = Long.parseLong(size, 16);
            } catch (NumberFormatException e) {
                // -2 forces the error below; a signed line such as "-1" also parses negative and
                // fails there.
                bytesRemainingInChunk = -2;
            }
            if (bytesRemainingInChunk < 0) {
                throw Utils.<RuntimeException>sneakyThrow(new ProtocolException(
                        "expected chunk size and optional extensions but was \"" + line + "\""));
            }
            // The zero chunk ends the body; trailer lines are read and dropped before finish(true,
            // null).
            if (bytesRemainingInChunk == 0L) {
                hasMoreChunks = false;
                try {
                    readHeaders(new HeaderChecksBuilder());
                } catch (EOFException e) {
                    throw Utils.<RuntimeException>sneakyThrow(e);
                }
                finish(true, null);
            }
        }

        @Override
        public void close() {
            if (closed) return;
            // Same early-close handling as the fixed-length source: discard what is left for up to
            // 100 ms, or call finish(false, null).
            if (hasMoreChunks && !ByteStringUtil.discard(this, 100, TimeUnit.MILLISECONDS)) {
                finish(false, null);
            }
            closed = true;
        }
    }
}
