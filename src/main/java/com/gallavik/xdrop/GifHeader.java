package com.gallavik.xdrop;

import java.util.ArrayList;
import java.util.List;

/** What a GIF's header and frame descriptors say: canvas size, colors, loop count and frames. */
public final class GifHeader {
    public static final int NETSCAPE_LOOP_COUNT_FOREVER = 0;
    public static final int NETSCAPE_LOOP_COUNT_DOES_NOT_EXIST = -1;

    /** 0 ok, 1 format error, 2 open error. */
    public int status;
    public int frameCount;
    public final List<GifFrameInfo> frames = new ArrayList<>();
    public int width;
    public int height;
    public int[] gct;
    public int bgIndex;
    public int bgColor;
    public int loopCount = NETSCAPE_LOOP_COUNT_DOES_NOT_EXIST;
}
