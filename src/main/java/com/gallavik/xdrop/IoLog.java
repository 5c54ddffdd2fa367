package com.gallavik.xdrop;

import java.util.logging.Logger;

/** Logger of the I/O layer (sockets closed by timeouts and the like). */
public final class IoLog {
    public static final Logger logger = Logger.getLogger("okio.Okio");

    private IoLog() {
    }
}
