/*
 * Sends HTTP requests in one of two modes chosen at construction. Mode 0 works on an
 * HttpURLConnection held in connection, adding headers and a Range header directly to it; mode 1
 * puts a process-wide HttpClient with 15-second timeouts and retry on failure turned off into
 * connection, created once under a lock. Callers get a request from createRequest, which returns a
 * LocalRequest for mode 0 and a ProxyRequest otherwise, fill its header pairs and byte range, then
 * pass it to execute, which returns a UrlResponseBody. In mode 1, execute runs the call
 * synchronously and copies selected response headers.
 */
package com.gallavik.xdrop;

import android.text.TextUtils;
import android.util.Pair;

import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public final class HttpDataFetcher {
    /**
     * Mode 0 selects the HttpURLConnection path in createRequest and execute; every other value
     * takes the client path.
     */
    public int mode;
    public final int retryLimit;
    /**
     * Holds an HttpURLConnection for mode 0 or the shared HttpClient for mode 1; the constructor
     * assigns it only for mode 1.
     */
    public Object connection;
    public final int timeoutMs;

    /**
     * Stores only the timeout and retry limit. The byte argument is ignored and serves only to
     * tell this overload apart from the int-mode one, so mode stays 0.
     */
    public HttpDataFetcher(int timeout, int retryLimit, byte ignored) {
        this.timeoutMs = timeout;
        this.retryLimit = retryLimit;
    }

    public HttpDataFetcher(int timeoutMs, int retryLimit, int mode) {
        this(timeoutMs, retryLimit, (byte) 0);

        this.mode = mode;
        // Only mode 1 prepares a connection here; every other mode leaves connection as it was.
        switch (mode) {
            default:
                break;
            case 1:
                connection = null;
                HttpClient client = Globals.instance;
                // Double-checked lazy creation: the unlocked read skips the lock once the shared
                // client exists, and the second check inside the lock keeps two threads from both
                // building one.
                label_block: { // first check
                    if (client != null)
                        break label_block;
                    synchronized (Globals.class) {
                        if (Globals.instance == null) {
                            HttpClientBuilder builder = new HttpClientBuilder();
                            // A socket factory must already be stored in Globals.lock; otherwise
                            // client creation fails with a NullPointerException.
                            SocketFactoryType socketType = Globals.lock;
                            if (socketType == null) {
                                throw new NullPointerException("socketFactory == null");
                            }
                            builder.socketFactory = socketType;
                            // Connect, read and write timeouts are fixed at 15 seconds each,
                            // independent of timeoutMs.
                            builder.connectTimeout = ByteStringUtil.timeout(15L, TimeUnit.SECONDS);
                            builder.readTimeout = ByteStringUtil.timeout(15L, TimeUnit.SECONDS);
                            builder.writeTimeout = ByteStringUtil.timeout(15L, TimeUnit.SECONDS);
                            builder.retryOnFailure = false;
                            Globals.instance = new HttpClient(builder);
                        }
                    }
                    client = Globals.instance;
                }
                connection = client;
                break;
        }
    }


    /**
     * Applies the request's headers and byte range. In mode 0 it returns a body bound to this
     * fetcher; in any other mode it runs the call and returns a body holding the response.
     */
    public final BaseTask3 execute(PairTask pairTask) {
        switch (mode) {
            case 0: {
                // Each pair is a header name and value added verbatim to the connection. Unlike
                // the client path, empty names or values are not filtered out here.
                for (Pair entry : (ArrayList<Pair>) pairTask.pairs) {
                    ((HttpURLConnection) this.connection).addRequestProperty(
                            (String) entry.first, (String) entry.second);
                }
                // A negative start means no range, and a negative end gives an open-ended range.
                // For start 100 and end -1 the header is "bytes=100-"; for 0 and 499 it is
                // "bytes=0-499".
                Pair rangePair = new Pair<>(pairTask.startTime, pairTask.endTime);
                if (((Long) rangePair.first) >= 0L) {
                    StringBuilder rangeValue = new StringBuilder();
                    rangeValue.append("bytes=");
                    rangeValue.append(rangePair.first);
                    rangeValue.append("-");
                    rangeValue.append(((Long) rangePair.second) >= 0L ? (Serializable)rangePair.second : "");
                    ((HttpURLConnection) this.connection).addRequestProperty("Range", rangeValue.toString());
                }
                // The returned body is given this fetcher, whose connection carries the headers
                // just added.
                return new UrlResponseBody(this);
            }
            default: {
                // Every non-zero mode expects the ProxyRequest that createRequest made.
                ProxyRequest proxyRequest = (ProxyRequest) pairTask;
                ArrayList<Pair> pairs = pairTask.pairs;
                String traceId = null;
                // The flag lets headers and the trace_id URL rewrite happen only on the first
                // execute of a given request, so repeating execute does not append trace_id to the
                // URL twice.
                if (proxyRequest.executed.compareAndSet(false, true)) {
                    for (Pair entry : (ArrayList<Pair>) proxyRequest.pairs) {
                        // Pairs with an empty name or value are skipped rather than rejected.
                        if (!TextUtils.isEmpty((CharSequence) entry.first) && !TextUtils.isEmpty((CharSequence) entry.second)) {
                            String headerName = (String) entry.first;
                            String headerValue = (String) entry.second;
                            FileMetadata metadata = (FileMetadata) proxyRequest.context.metadata;
                            // Calling getClass() on metadata throws a NullPointerException before
                            // any header is validated if the request has no metadata.
                            metadata.getClass();
                            HeaderChecks.checkName(headerName);
                            HeaderChecks.checkValue(headerValue, headerName);
                            metadata.addHeader(headerName, headerValue);
                            if (TextUtils.equals("trace_id", (CharSequence) entry.first)) {
                                traceId = (String) entry.second;
                            }
                        }
                    }
                    // Example: a base URL without a query gets "?trace_id=..."; one with "?a=1"
                    // gets "&trace_id=...". The value is passed through MenuHelper.encode.
                    if (!TextUtils.isEmpty(traceId)) {
                        StringBuilder urlBuilder = new StringBuilder(proxyRequest.baseUrl);
                        if (!proxyRequest.baseUrl.contains("?")) {
                            urlBuilder.append("?");
                        }
                        // The "=" test decides whether an earlier parameter exists and needs an
                        // "&" separator.
                        if (urlBuilder.toString().contains("=")) {
                            urlBuilder.append("&");
                        }
                        urlBuilder.append("trace_id=" + MenuHelper.encode(traceId));
                        proxyRequest.context.setUrl(urlBuilder.toString());
                    }
                }

                // Uses the same range rule as mode 0, but the header is validated and added to the
                // request metadata instead of to the connection.
                Pair rangePair = new Pair<>(pairTask.startTime, pairTask.endTime);
                if (((Long) rangePair.first) >= 0L) {
                    StringBuilder rangeValue = new StringBuilder();
                    rangeValue.append("bytes=");
                    rangeValue.append(rangePair.first);
                    rangeValue.append("-");
                    rangeValue.append(((Long) rangePair.second).longValue() >= 0L ? (Serializable) rangePair.second : "");
                    String rangeStr = rangeValue.toString();
                    FileMetadata metadata = (FileMetadata) proxyRequest.context.metadata;
                    metadata.getClass();
                    HeaderChecks.checkName("Range");
                    HeaderChecks.checkValue(rangeStr, "Range");
                    metadata.addHeader("Range", rangeStr);
                }

                HttpClient httpClient = (HttpClient) this.connection;
                httpClient.getClass();
                // A new call wraps the built request. Its executed flag, set under the lock, lets
                // each call run once; a second run throws "Already Executed".
                CallState callState = new CallState(httpClient, proxyRequest.context.build());
                callState.eventListener = (MultiTypeHelper) httpClient.factory.listenerFactory;
                synchronized (callState) {
                    if (callState.executed) {
                        throw new IllegalStateException("Already Executed");
                    }
                    callState.executed = true;
                }
                // Tags the call with the next ID and starts its timeout before the dispatcher
                // tracks it.
                Object nextId = CallIdGenerator.INSTANCE.nextId();
                callState.transmitter.callStackTrace = nextId;
                callState.timeout.enter();
                callState.eventListener.getClass();
                Response execute;
                try {
                    try {
                        // The dispatcher tracks the call while it runs synchronously on this
                        // thread.
                        httpClient.dispatcher.track(callState);
                        execute = callState.execute();
                    } catch (IOException e) {
                        // An IOException is wrapped by the call and rethrown without a checked
                        // declaration, so execute keeps its plain signature.
                        IOException wrapError = callState.wrapError(e);
                        callState.eventListener.getClass();
                        throw sneakyThrow(wrapError);
                    }
                } catch (Throwable th) {
                    // The call leaves the dispatcher's registry on failure as well as on success;
                    // otherwise it would stay tracked after an exception.
                    UpdateManager failed = callState.client.dispatcher;
                    failed.finished((ArrayDeque) failed.registry, callState);
                    throw th;
                }
                UpdateManager dispatcher = httpClient.dispatcher;
                dispatcher.finished((ArrayDeque) dispatcher.registry, callState);

                // Only two headers are copied into the returned map: Content-Type, stored even
                // when absent, and Content-Range, stored only when non-empty.
                UrlResponseBody urlResponseBody = new UrlResponseBody();
                urlResponseBody.source = execute;
                HeaderChecks headerChecks = execute.headers;
                urlResponseBody.headers = new HashMap();
                ((HashMap) urlResponseBody.headers).put("Content-Type", headerChecks.get("Content-Type"));
                String str2 = headerChecks.get("Content-Range");
                if (!TextUtils.isEmpty(str2)) {
                    ((HashMap) urlResponseBody.headers).put("Content-Range", str2);
                }
                return urlResponseBody;
            }
        }
    }

    /**
     * The returned request type must match mode, because execute casts it back: mode 0 gets a
     * LocalRequest tied to this fetcher, and any other mode gets a ProxyRequest for the URL.
     */
    public final PairTask createRequest(String url) {
        switch (mode) {
            case 0: {
                return new LocalRequest(this, url);
            }
            default: {
                return new ProxyRequest(url);
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of type erasure, the cast to T is unchecked and does nothing at run time, so the
        // original throwable propagates unchanged. The RuntimeException return type lets callers
        // put throw in front of the call.
        throw (T) thrown;
    }
}
