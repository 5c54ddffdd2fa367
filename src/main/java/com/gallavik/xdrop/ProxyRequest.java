package com.gallavik.xdrop;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A request for the shared HTTP client (HttpDataFetcher mode 1). context collects the URL and
 * headers; executed makes the one-time header copy and trace_id rewrite happen once.
 */
public final class ProxyRequest extends PairTask {
    public final String baseUrl;
    public final BuiltRequest.Builder context = new BuiltRequest.Builder();
    public final AtomicBoolean executed = new AtomicBoolean(false);

    public ProxyRequest(String url) {
        this.baseUrl = url;
        context.setUrl(url);
    }

    /** Checks that the request as collected so far can be built. */
    @Override
    public void execute() {
        context.build();
    }
}
