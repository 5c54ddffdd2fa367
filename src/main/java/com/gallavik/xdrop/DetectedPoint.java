package com.gallavik.xdrop;

/**
 * A QR alignment pattern centre with its estimated module size.
 */
public final class DetectedPoint extends ChannelPoint {
    public final float moduleSize;

    public DetectedPoint(float x, float y, float moduleSize) {
        super(x, y);
        this.moduleSize = moduleSize;
    }

    /** True when the given position and size are within one module of this pattern. */
    public boolean aboutEquals(float size, float i, float j) {
        if (Math.abs(i - y) <= size && Math.abs(j - x) <= size) {
            float diff = Math.abs(size - moduleSize);
            return diff <= 1.0f || diff <= moduleSize;
        }
        return false;
    }

    /** Averages this pattern with a new sighting. */
    public DetectedPoint combine(float i, float j, float newSize) {
        return new DetectedPoint((x + j) / 2.0f, (y + i) / 2.0f, (moduleSize + newSize) / 2.0f);
    }
}
