/*
 * Handles a single socket. run reads the request line and headers byte by byte, splits off and
 * URL-decodes the query, decodes the path and passes the worker to the handler found for it.
 * Handlers answer through sendBytes, sendError, sendFile or sendStream, which all go through
 * writeHeader, and writeHeader sets responded. If the handler returns without answering, run sends
 * a 404 itself, and if it throws a RuntimeException before answering, run sends a 500. The output
 * is flushed and the socket closed in every case.
 */
package com.gallavik.xdrop;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Serves one connection of the transfer server: reads an HTTP/1.x request line and headers, picks
 * the handler by the first path segment (HttpUrlBuilder.findHandler) and lets it answer. One
 * request per connection; GET and HEAD, with "Range: bytes=N-" for resuming.
 */
public final class ServerWorker implements Runnable {
    public final HttpUrlBuilder server;
    public final Socket socket;
    public String method;
    /** Decoded path, e.g. "/files/abc". */
    public String path;
    public final Map<String, String> query = new HashMap<>();
    /** Header names in lower case. */
    public final Map<String, String> headers = new HashMap<>();
    public OutputStream out;
    private boolean responded;

    public ServerWorker(HttpUrlBuilder server, Socket socket) {
        this.server = server;
        this.socket = socket;
    }

    @Override
    public void run() {
        try {
            // A client that sends nothing for 30 seconds makes a read throw
            // SocketTimeoutException, which is an IOException, so the request ends quietly.
            socket.setSoTimeout(30000);
            InputStream in = socket.getInputStream();
            out = new BufferedOutputStream(socket.getOutputStream(), 65536);
            String requestLine = readLine(in);
            // A connection closed before any request line, or one that starts with an empty line,
            // gets no response at all.
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            // Only the method and the target are used; a protocol version after them is ignored.
            String[] parts = requestLine.split(" ");
            if (parts.length < 2) {
                sendError(400, "Bad Request");
                return;
            }
            method = parts[0].toUpperCase(Locale.US);
            String target = parts[1];
            String line;
            // Headers end at the first empty line. A line without a colon, or with the colon
            // first, is skipped, and a repeated name keeps its last value.
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
                }
            }
            int q = target.indexOf('?');
            String rawPath = q >= 0 ? target.substring(0, q) : target;
            if (q >= 0) {
                for (String pair : target.substring(q + 1).split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    String k = eq >= 0 ? pair.substring(0, eq) : pair;
                    String v = eq >= 0 ? pair.substring(eq + 1) : "";
                    // Query parts are decoded as form data, so '+' becomes a space here, unlike in
                    // the path.
                    query.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
                }
            }
            // Turning '+' into %2B before decoding keeps a literal plus in file names, which
            // URLDecoder would otherwise read as a space. Example: '/files/a+b%20c' decodes to
            // '/files/a+b c'.
            path = URLDecoder.decode(rawPath.replace("+", "%2B"), "UTF-8");
            if (!"GET".equals(method) && !"HEAD".equals(method) && !"POST".equals(method)) {
                sendError(405, "Method Not Allowed");
                return;
            }
            RequestHandler handler = HttpUrlBuilder.findHandler(server, path);
            if (handler == null) {
                sendError(404, "Not Found");
                return;
            }
            handler.handle(this);
            // responded is set in writeHeader, so any handler that wrote a header counts as having
            // answered.
            if (!responded) {
                sendError(404, "Not Found");
            }
        } catch (IOException ignored) {
        } catch (RuntimeException e) {
            // Once a header has gone out, no 500 is sent, and a failing handler just has its
            // connection closed in finally.
            try {
                if (!responded) sendError(500, "Internal Server Error");
            } catch (IOException ignored) {
            }
        } finally {
            try {
                if (out != null) out.flush();
            } catch (IOException ignored) {
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The path after the route segment: "/files/a/b.txt" gives "a/b.txt". */
    public String subPath() {
        // Example: path '/files' becomes 'files', which has no slash, so the sub path is empty.
        String p = path.startsWith("/") ? path.substring(1) : path;
        int slash = p.indexOf('/');
        return slash < 0 ? "" : p.substring(slash + 1);
    }

    /** The first byte asked by "Range: bytes=N-", or 0. */
    public long rangeStart() {
        String range = headers.get("range");
        // Only the start of a range is read. 'bytes=100-199' still gives 100, while a suffix range
        // like 'bytes=-500' or an unparsable number gives 0, which means the whole body.
        if (range == null || !range.startsWith("bytes=")) return 0;
        String spec = range.substring(6);
        int dash = spec.indexOf('-');
        try {
            return dash > 0 ? Long.parseLong(spec.substring(0, dash).trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void sendError(int code, String message) throws IOException {
        byte[] body = (code + " " + message).getBytes("UTF-8");
        sendBytes(code, message, "text/plain; charset=utf-8", body);
    }

    public void sendBytes(int code, String reason, String mime, byte[] body) throws IOException {
        writeHeader(code, reason, mime, body.length, null, -1, body.length);
        // HEAD gets the same headers, including the real Content-Length, but no body.
        if (!"HEAD".equals(method)) out.write(body);
        out.flush();
    }

    public void sendFile(File file, String mime) throws IOException {
        // Directories, missing files and unreadable files all get a 404 before any stream is
        // opened.
        if (file == null || !file.isFile() || !file.canRead()) {
            sendError(404, "Not Found");
            return;
        }
        InputStream in = new FileInputStream(file);
        // The stream is closed here even when sendStream throws.
        try {
            sendStream(in, file.length(), mime, file.getName(), null);
        } finally {
            in.close();
        }
    }

    /**
     * Sends length bytes of in from the asked range start; progress, when given, hears the bytes
     * sent so far (and can stop the send by throwing).
     */
    public void sendStream(InputStream in, long length, String mime, String name, Progress progress) throws IOException {
        // The start is clamped to the length, so remaining can't go negative. Example: length 1000
        // and 'Range: bytes=400-' give start 400, remaining 600 and 'Content-Range: bytes
        // 400-999/1000'.
        long start = Math.min(rangeStart(), Math.max(0, length));
        long remaining = length - start;
        if (start > 0) {
            long skipped = 0;
            // skip may move fewer bytes than asked, so it is repeated until the start is reached
            // or a call moves nothing.
            while (skipped < start) {
                long s = in.skip(start - skipped);
                if (s <= 0) break;
                skipped += s;
            }
            writeHeader(206, "Partial Content", mime, remaining, name, start, length);
        } else {
            writeHeader(200, "OK", mime, remaining, name, -1, length);
        }
        if ("HEAD".equals(method)) {
            out.flush();
            return;
        }
        byte[] buffer = new byte[65536];
        long sent = start;
        while (remaining > 0) {
            // Each read is capped by remaining, so no more than length bytes are sent even if the
            // stream holds more. An early end of stream stops the loop.
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, remaining));
            if (n < 0) break;
            out.write(buffer, 0, n);
            remaining -= n;
            sent += n;
            // sent counts from the range start, so a resumed send reports positions in the whole
            // file, not bytes of this response.
            if (progress != null) progress.onSent(sent, length);
        }
        out.flush();
    }

    private void writeHeader(int code, String reason, String mime, long contentLength, String name, long rangeStart, long total) throws IOException {
        responded = true;
        StringBuilder sb = new StringBuilder();
        // The whole header block is built in one buffer and written in one call before any body
        // bytes.
        sb.append("HTTP/1.1 ").append(code).append(' ').append(reason).append("\r\n");
        sb.append("Content-Type: ").append(mime == null ? "application/octet-stream" : mime).append("\r\n");
        sb.append("Content-Length: ").append(contentLength).append("\r\n");
        sb.append("Accept-Ranges: bytes\r\n");
        // A rangeStart of -1 marks a full response, which gets no Content-Range.
        if (rangeStart >= 0) {
            sb.append("Content-Range: bytes ").append(rangeStart).append('-').append(total - 1).append('/').append(total).append("\r\n");
        }
        if (name != null) {
            // Double quotes are removed from the name so it can't close the quoted filename early.
            sb.append("Content-Disposition: attachment; filename=\"").append(name.replace("\"", "")).append("\"\r\n");
        }
        sb.append("Connection: close\r\n\r\n");
        out.write(sb.toString().getBytes("UTF-8"));
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            // A line ends at LF. CR bytes are dropped wherever they appear, so both CRLF and a
            // bare LF work.
            if (c == '\n') break;
            if (c != '\r') line.write(c);
            // A line over 16384 bytes aborts the request through IOException, which caps the
            // memory each header line can take.
            if (line.size() > 16384) throw new IOException("header line too long");
        }
        // null means the stream ended before any byte of the line; a last line without an LF is
        // still returned.
        if (c == -1 && line.size() == 0) return null;
        return line.toString("UTF-8");
    }

    /** Hears the bytes of a file send. */
    public interface Progress {
        /**
         * Throwing IOException here stops sendStream, and run then closes the connection.
         */
        void onSent(long sent, long total) throws IOException;
    }
}
