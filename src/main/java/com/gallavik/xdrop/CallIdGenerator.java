package com.gallavik.xdrop;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Platform hooks of the HTTP client: where a call was started (for reporting leaked responses)
 * and its log.
 */
public final class CallIdGenerator {
    public static final CallIdGenerator INSTANCE = new CallIdGenerator();
    public static final int INFO = 4;
    public static final int WARN = 5;
    private static final Logger logger = Logger.getLogger("HttpClient");

    /**
     * A Throwable holding the current stack when fine logging is on, so a leaked response can say
     * where its call began; otherwise null.
     */
    public Object nextId() {
        return logger.isLoggable(Level.FINE) ? new Throwable("response.body().close()") : null;
    }

    public void log(int level, String message, Throwable t) {
        logger.log(level == WARN ? Level.WARNING : Level.INFO, message, t);
    }
}
