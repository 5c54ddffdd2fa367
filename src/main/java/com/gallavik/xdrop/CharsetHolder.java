package com.gallavik.xdrop;

import java.nio.charset.Charset;

/**
 * The charset the disk cache journal is written and read in.
 */
public final class CharsetHolder {
    public static final Charset charset = Charset.forName("US-ASCII");

    private CharsetHolder() {
    }
}
