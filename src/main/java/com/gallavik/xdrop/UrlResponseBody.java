/*
 * Adapts one of two HTTP sources to the BaseTask3 response methods, chosen by mode. Mode 0 wraps
 * an HttpDataFetcher's HttpURLConnection; mode 1 wraps a Response. Each method switches on mode,
 * and getHeader answers from the headers map before asking the underlying source. The no-arg
 * constructor sets mode 1 and leaves source unassigned, so it must be set before any method is
 * called.
 */
package com.gallavik.xdrop;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

public final class UrlResponseBody
extends BaseTask3 {
    /**
     * 0 reads from the connection; any other value reads from a Response.
     */
    public final int mode;
    public Object source;

    @Override
    public final long contentLength() {
        switch (this.mode) {
            default: {
                String headers = ((Response)this.source).headers.get("Content-Length");
                // A missing Content-Length counts as 0, and a non-numeric value throws
                // NumberFormatException.
                return headers == null ? 0L : Long.parseLong(headers);
            }
            case 0: 
        }
        // On the connection side an unknown length comes back as -1, not 0.
        return ((HttpURLConnection)((HttpDataFetcher)this.source).connection).getContentLength();
    }

    @Override
    public final String getHeader(String object) {
        switch (this.mode) {
            default: {
                if (((HashMap)this.headers).containsKey(object)) return (String)((HashMap)this.headers).get(object);
                object = ((Response)this.source).header((String)object);
                return object;
            }
            case 0: 
        }
        if (((HashMap)this.headers).containsKey(object)) return (String)((HashMap)this.headers).get(object);
        return ((HttpURLConnection)((HttpDataFetcher)this.source).connection).getHeaderField((String)object);
    }

    @Override
    public final int getResponseCode2() {
        int n;
        switch (this.mode) {
            default: {
                n = ((Response)this.source).code;
                return n;
            }
            case 0: 
        }
        // Returns -1 if reading the status line throws.
        n = -1;
        try {
            n = ((HttpURLConnection)((HttpDataFetcher)this.source).connection).getResponseCode();
            return n;
        }
        catch (IOException iOException) {
            return n;
        }
    }

    @Override
    public final InputStream openStream() throws IOException {
        switch (this.mode) {
            default: {
                HttpBody body = ((Response)this.source).body;
                // A Response without a body fails with IOException instead of returning null.
                if (body == null) throw new IOException("unexpected body is null!");
                return body.source().inputStream();
            }
            case 0: 
        }
        return ((HttpURLConnection)((HttpDataFetcher)this.source).connection).getInputStream();
    }

    public UrlResponseBody() {
        super();
        this.mode = 1;
    }

    public UrlResponseBody(HttpDataFetcher httpDataFetcher) {
        super();
        this.mode = 0;
        this.source = httpDataFetcher;
        this.headers = new HashMap();
        ((HashMap)this.headers).put("Content-Type", ((HttpURLConnection)httpDataFetcher.connection).getContentType());
        String contentRange = ((HttpURLConnection)httpDataFetcher.connection).getHeaderField("Content-Range");
        if (TextUtils.isEmpty((CharSequence)contentRange)) {
            return;
        }
        ((HashMap)this.headers).put("Content-Range", contentRange);
    }
}
