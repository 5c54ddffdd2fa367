package com.gallavik.xdrop;

/**
 * A point of interest in an image, such as a finder pattern centre or the end of a row barcode.
 */
public class ChannelPoint {
    public final float x;
    public final float y;

    public ChannelPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static float distance(ChannelPoint a, ChannelPoint b) {
        float dx = a.x - b.x;
        float dy = a.y - b.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /** Z component of the cross product of (b - a) and (c - a). */
    public static float crossProductZ(ChannelPoint a, ChannelPoint b, ChannelPoint c) {
        return (c.x - b.x) * (a.y - b.y) - (c.y - b.y) * (a.x - b.x);
    }

    /**
     * Orders three finder pattern centres as bottom-left, top-left, top-right. The top-left one is
     * opposite the longest side; the other two are ordered so the turn is clockwise in image space.
     */
    public static void orderBestPatterns(ChannelPoint[] patterns) {
        float zeroOne = distance(patterns[0], patterns[1]);
        float oneTwo = distance(patterns[1], patterns[2]);
        float zeroTwo = distance(patterns[0], patterns[2]);
        ChannelPoint pointA;
        ChannelPoint pointB;
        ChannelPoint pointC;
        if (oneTwo >= zeroOne && oneTwo >= zeroTwo) {
            pointB = patterns[0];
            pointA = patterns[1];
            pointC = patterns[2];
        } else if (zeroTwo >= oneTwo && zeroTwo >= zeroOne) {
            pointB = patterns[1];
            pointA = patterns[0];
            pointC = patterns[2];
        } else {
            pointB = patterns[2];
            pointA = patterns[0];
            pointC = patterns[1];
        }
        if (crossProductZ(pointA, pointB, pointC) < 0.0f) {
            ChannelPoint temp = pointA;
            pointA = pointC;
            pointC = temp;
        }
        patterns[0] = pointA;
        patterns[1] = pointB;
        patterns[2] = pointC;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof ChannelPoint) {
            ChannelPoint point = (ChannelPoint) other;
            return x == point.x && y == point.y;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(x) * 31 + Float.floatToIntBits(y);
    }

    @Override
    public String toString() {
        return "(" + x + ',' + y + ')';
    }
}
