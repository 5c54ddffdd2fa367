package com.gallavik.xdrop;

/** One frame of a GIF: where it sits on the canvas, how it is disposed and how long it shows. */
public final class GifFrameInfo {
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean interlace;
    public boolean transparency;
    /** Disposal method: 0 unspecified, 1 keep, 2 restore to background, 3 restore to previous. */
    public int dispose;
    public int transIndex;
    /** Display time in ms. */
    public int delay;
    /** Offset of the frame's image data in the GIF bytes. */
    public int bufferFrameStart;
    /** Local color table, or null to use the global one. */
    public int[] lct;
}
