/*
 * Runs one HTTP exchange over the chain's stream: it writes the request headers, sends any body,
 * reads the response headers and attaches the response body before returning. When the request
 * carries Expect: 100-continue, the headers are flushed and a response is read early; a non-null
 * builder from that read means the body is never written. Send and receive times bracket the
 * exchange, and a single interim 100 response is read past. Connection: close on either side stops
 * new streams on the allocator. Every failure, checked or not, leaves through rethrow.
 */
package com.gallavik.xdrop;

import java.net.ProtocolException;

public final class BridgeInterceptor implements Interceptor {
    public final boolean upgradeAllowed;

    public BridgeInterceptor(boolean upgradeAllowed) {
        this.upgradeAllowed = upgradeAllowed;
    }

    @Override
    public final Response intercept(Chain chain) {
        try {
            long timeStart = System.currentTimeMillis();
            BuiltRequest request = chain.request;
            HttpStream stream = chain.stream;
            ConnectionAllocator connection = chain.allocator;
            stream.writeRequestHeaders(request);
            ResponseBuilder builder = null;
            if(ApkUriProvider.permitsRequestBody(request.method)) {
                ByteBufferCursor body = request.body;
                if(body != null) {
                    if("100-continue".equalsIgnoreCase(request.headers.get("Expect"))) {
                        stream.flushRequest();
                        builder = stream.readResponseHeaders(true);
                    }

                    // A null builder here means no early response came, so the body is written in
                    // full: body.length bytes from body.offset, through a counting writer that is
                    // closed to finish it.
                    if(builder == null) {
                        int length = body.length;
                        DataSink sink = stream.createRequestBody(request, length);
                        RequestBodyWriter bufferedSink = new RequestBodyWriter(new CountingSink(sink));
                        bufferedSink.write(body.bytes, body.offset, length);
                        bufferedSink.close();
                    } else if(chain.realConnection.http2Connection == null) {
                        connection.noNewStreams();
                    }
                }
            }

            stream.finishRequest();
            if(builder == null) {
                builder = stream.readResponseHeaders(false);
            }

            // 构建响应，然后获取状态码
            builder.request = request;
            builder.handshake = connection.getConnection().handshake;
            builder.sentRequestAtMillis = timeStart;
            builder.receivedResponseAtMillis = System.currentTimeMillis();
            Response response = builder.build();
            int statusCode = response.code;
            // Only one interim 100 is skipped; the replacement builder gets the same request,
            // handshake and start time.
            if(statusCode == 100) {
                // 重新构建获取响应数据
                builder = stream.readResponseHeaders(false);
                builder.request = request;
                builder.handshake = connection.getConnection().handshake;
                builder.sentRequestAtMillis = timeStart;
                builder.receivedResponseAtMillis = System.currentTimeMillis();
                response = builder.build();
                statusCode = response.code;
            }

            // For an allowed 101 upgrade, the body is the shared empty body, so the stream's
            // response body is never opened.
            if(this.upgradeAllowed && statusCode == 101) {
                builder = response.newBuilder();
                builder.body = ByteStringUtil.EMPTY_BODY;
                response = builder.build();
            } else {
                builder = response.newBuilder();
                builder.body = stream.openResponseBody(response);
                response = builder.build();
            }

            if("close".equalsIgnoreCase(response.request.headers.get("Connection")) || "close".equalsIgnoreCase(response.header("Connection"))) {
                connection.noNewStreams();
            }

            // Example: a 204 whose body reports length 12 throws; the checked ProtocolException is
            // caught below and rethrown unchecked.
            if((statusCode == 204 || statusCode == 205) && response.body.contentLength() > 0L) {
                throw new ProtocolException("HTTP " + statusCode + " had non-zero Content-Length: " + response.body.contentLength());
            } else {
                return response;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Type erasure makes this cast a no-op, so the original throwable propagates unchanged
        // despite the RuntimeException return type.
        throw (T) thrown;
    }
}
