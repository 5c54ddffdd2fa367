/*
 * Mutable integer point with a fixed type code. toPoint copies it into a ChannelPoint, and
 * toString prints type 1 as "<3 4>" style.
 */
package com.gallavik.xdrop;

public final class TypedPoint {

    public final int type;

    public int x;
    public int y;

    public TypedPoint(int type) {
        this.type = type;
    }

    public TypedPoint(int x, int y, int type) {
        this.type = type;
        this.x = x;
        this.y = y;
    }

    public ChannelPoint toPoint() {
        return new ChannelPoint(x, y);
    }

    @Override
    public String toString() {
        switch (type) {
            default:
                return super.toString();
            case 1:
                return '<' + String.valueOf(x) + ' ' + y + '>';
        }
    }

}
