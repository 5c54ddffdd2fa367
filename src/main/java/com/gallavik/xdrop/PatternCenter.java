package com.gallavik.xdrop;

/**
 * A QR finder pattern centre: where it is, its estimated module size, and how many scan lines
 * confirmed it.
 */
public final class PatternCenter extends ImagePoint {
    public final int count;
    public final float moduleSize;

    public PatternCenter(int count, float x, float y, float moduleSize) {
        super(x, y);
        this.count = count;
        this.moduleSize = moduleSize;
    }
}
