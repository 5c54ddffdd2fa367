package com.gallavik.xdrop;

import java.nio.charset.Charset;

/** Bounds checks and charset shared by the buffer classes. */
public final class Utils {
    public static final Charset CHARSET = Charset.forName("UTF-8");

    private Utils() {
    }

    public static void checkOffsetAndCount(long size, long offset, long byteCount) {
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException(
                    String.format("size=%s offset=%s byteCount=%s", size, offset, byteCount));
        }
    }

    /** Throws t unchanged without declaring it; the return value only lets callers write throw. */
    @SuppressWarnings("unchecked")
    public static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
