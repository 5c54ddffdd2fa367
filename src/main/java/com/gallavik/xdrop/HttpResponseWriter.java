/*
 * Builds an HTTP/1.x response on a raw OutputStream. The body is first collected as UTF-8 text in
 * the in-memory buffer through writer, and finish() then measures it, writes the status line and
 * headers, and copies the bytes out. applyRequest should run before the head is written, because
 * the status line uses the httpVersion it copies from the request. The committed flag lets the
 * head go out at most once. getOutput() commits the head without a Content-Length, which forces
 * Connection: Close, and a later finish() then sends no buffered body.
 */
package com.gallavik.xdrop;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public final class HttpResponseWriter {
    public final OutputStream out;
    public final BufferedWriter writer;
    /**
     * Set from the request's Connection header or when the length is unknown; nothing in this
     * class reads it.
     */
    public boolean closeConnection;
    public int statusCode;
    public String httpVersion;
    public String protocol;
    public final LinkedHashMap headers;
    public String contentType;
    public long contentLength;
    public final ByteArrayOutputStream buffer;
    public Runnable completionHandler;
    public final AtomicBoolean committed;

    public HttpResponseWriter(OutputStream out) throws UnsupportedEncodingException {
        this.statusCode = 200;
        this.closeConnection = false;
        this.contentType = "text/plain; charset=UTF-8";
        // -1 means the length is unknown, which makes writeStatusAndHeaders force Connection:
        // Close.
        this.contentLength = -1;
        this.committed = new AtomicBoolean(false);
        this.out = out;
        this.buffer = new ByteArrayOutputStream();
        this.writer = new BufferedWriter(new OutputStreamWriter(this.buffer, "UTF-8"));
        this.headers = new LinkedHashMap();
        // LinkedHashMap keeps insertion order, so Server is the first header sent and a later put
        // on an existing key keeps that key's position.
        this.headers.put("Server", "XDrop");
    }

    public final void applyRequest(HttpRequest request) {
        protocol = request.scheme == null ? "http" : request.scheme;
        httpVersion = request.version;
        String connectionValue = request.header("Connection");
        // HTTP/1.0 with no Connection header defaults to Close; other versions echo the header
        // only if the client sent one. For example, 1.1 with keep-alive echoes keep-alive and
        // leaves closeConnection false.
        if (httpVersion.equalsIgnoreCase("1.0") || connectionValue != null) {
            if (connectionValue == null) {
                connectionValue = "Close";
            }
            headers.put("Connection", connectionValue);
            closeConnection = connectionValue.equalsIgnoreCase("Close");
        }
    }

    /**
     * Commits the head before handing out the raw stream. An IOException, such as the one thrown
     * for a null out, is swallowed and out is still returned.
     */
    public final OutputStream getOutput() {
        try {
            this.writeStatusAndHeaders();
        } catch (IOException e) {
            // suppress
        }
        return out;
    }

    public final void writeStatusAndHeaders() throws IOException {
        // compareAndSet lets only the first caller write the head, even across threads; every
        // later call returns without writing.
        if (!this.committed.compareAndSet(false, true)) {
            return;
        }

        OutputStream os = this.out;
        if (os == null) {
            throw new IOException();
        }

        StringBuilder sb = new StringBuilder();
        sb.append("HTTP");
        sb.append("/");
        sb.append(this.httpVersion);
        sb.append(" ");
        sb.append(this.statusCode);
        sb.append(" ");
        // The reason phrase is the code again, so status 404 on version 1.1 gives the line
        // HTTP/1.1 404 404.
        sb.append("" + this.statusCode);
        sb.append("\r\n");

        LinkedHashMap allHeaders = this.headers;

        // Content-Type is put only at commit time, so a contentType set after addHeader calls
        // still takes effect.
        allHeaders.put("Content-Type", this.contentType);

        // Without a known length, closing the connection is the only end-of-body signal, so
        // Connection is forced to Close and any echoed value is overwritten.
        if (this.contentLength >= 0) {
            allHeaders.put("Content-Length", Long.toString(this.contentLength));
        } else {
            this.closeConnection = true;
            allHeaders.put("Connection", "Close");
        }

        for (Map.Entry entry : (Set<Map.Entry>) allHeaders.entrySet()) {
            String key = (String) entry.getKey();
            String val = (String) entry.getValue();
            sb.append(key);
            sb.append(": ");
            sb.append(val);
            sb.append("\r\n");
        }

        sb.append("\r\n");

        // The wrapper around os is flushed but not closed, so the same stream stays open for body
        // bytes written after the head.
        Writer wr = new OutputStreamWriter(os, "UTF-8");
        wr.append(sb.toString());
        wr.flush();
    }

    /**
     * Only records the status and appends to the buffer; nothing reaches out until finish().
     * Repeated calls concatenate their bodies, and the last status wins.
     */
    public final void writeBody(int statusCode, String body) throws IOException {
        this.statusCode = statusCode;
        this.writer.append(body);
    }

    public final void addHeader(String key, String value) {
        this.headers.put(key, value);
    }

    /**
     * If the head was already committed, for example through getOutput(), the buffered body is
     * dropped and nothing more is written.
     */
    public final void finish() {
        OutputStream os = this.out;
        byte[] data = null;

        try {
            if (this.committed.get()) {
                data = null;
            } else {
                BufferedWriter wr = this.writer;
                // Flushing and then closing the BufferedWriter pushes every char through the UTF-8
                // encoder into buffer, so contentLength counts bytes, not chars.
                wr.flush();
                wr.close();
                data = this.buffer.toByteArray();
                this.contentLength = data.length;
                this.writeStatusAndHeaders();
            }
        } catch (Exception e) {
            return;
        }

        try {
            if (data != null) {
                int sc = this.statusCode;
                // Statuses below 200, as well as 204 and 304, are sent without body bytes, because
                // HTTP allows no body for them.
                if (sc >= 200 && sc != 204 && sc != 304) {
                    os.write(data);
                    os.flush();
                }
            }
        } catch (Exception e) {
            // suppress
        }
    }
}
