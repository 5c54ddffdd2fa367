package com.gallavik.xdrop;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The decoding state of one GIF: its bytes (rawData), parsed header, the index of the current
 * frame and the working buffers frames are decoded into. The frame loader advances frameIndex
 * and asks for each next frame; clear gives the buffers back.
 */
public final class GifFrameDecoder {
    public final ProviderHolder bitmapProvider;
    public GifHeader header;
    public ByteBuffer rawData;
    public int frameIndex = -1;
    /** Current data block (up to 255 bytes). */
    public byte[] block;
    /** Pixels of the frame being composed, one ARGB int each. */
    public int[] pixels;
    /** Color indexes of the frame being decoded. */
    public byte[] frameData;
    /** The frame kept for disposal method 3 (restore to previous). */
    public Bitmap previousImage;
    /** Read-ahead buffer over rawData, from the array pool; null when none is held. */
    public byte[] workBuffer;

    public GifFrameDecoder(ProviderHolder bitmapProvider) {
        this.bitmapProvider = bitmapProvider;
    }

    /** Starts over on data described by header; frameIndex goes back before the first frame. */
    public void setData(GifHeader header, ByteBuffer data) {
        this.header = header;
        this.rawData = data.asReadOnlyBuffer();
        this.rawData.position(0);
        this.rawData.order(ByteOrder.LITTLE_ENDIAN);
        this.frameIndex = -1;
        this.block = new byte[255];
        this.pixels = new int[header.width * header.height];
        this.frameData = new byte[header.width * header.height];
    }

    /** Display time of frame n in ms, or -1 for no such frame. */
    public int getDelay(int n) {
        return n >= 0 && n < header.frameCount ? header.frames.get(n).delay : -1;
    }

    /** Gives the previous frame back to the pool and drops the data and buffers. */
    public void clear() {
        header = null;
        if (previousImage != null) {
            bitmapProvider.release(previousImage);
        }
        previousImage = null;
        rawData = null;
        block = null;
        pixels = null;
        frameData = null;
        workBuffer = null;
    }
}
