package com.gallavik.xdrop;

/**
 * A located pattern in the image; the QR detector measures module sizes between these.
 */
public class ImagePoint extends ChannelPoint {

    public ImagePoint(float x, float y) {
        super(x, y);
    }
}
