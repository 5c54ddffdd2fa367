package com.gallavik.xdrop;

import java.io.IOException;

/**
 * Serves the requests of one path of the transfer server ("files", "loadusericon", "apps"); the
 * server picks the handler by the first path segment.
 */
public interface RequestHandler {
    void handle(ServerWorker request) throws IOException;
}
