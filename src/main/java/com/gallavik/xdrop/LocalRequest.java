package com.gallavik.xdrop;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A request for HttpDataFetcher mode 0: execute() opens the HttpURLConnection for url on the
 * fetcher, with the fetcher's timeout, so headers can be added to it.
 */
public final class LocalRequest extends PairTask {
    public final HttpDataFetcher fetcher;
    public final String url;

    public LocalRequest(HttpDataFetcher fetcher, String url) {
        this.fetcher = fetcher;
        this.url = url;
    }

    @Override
    public void execute() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(fetcher.timeoutMs);
            connection.setReadTimeout(fetcher.timeoutMs);
            fetcher.connection = connection;
        } catch (IOException e) {
            throw Utils.<RuntimeException>sneakyThrow(e);
        }
    }
}
