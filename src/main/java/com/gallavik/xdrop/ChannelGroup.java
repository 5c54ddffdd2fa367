/*
 * Holds a group id, its channel array and two points built from the second and third constructor
 * arguments, both using the fourth as a float; equality and hashing use only groupId, so groups
 * with equal ids compare equal whatever their channels.
 */
package com.gallavik.xdrop;

public final class ChannelGroup {

    public final int groupId;

    public final int[] channels;

    public final ChannelPoint[] points;

    public ChannelGroup(int i, int i2, int i3, int i4, int[] iArr) {

        this.groupId = i;
        this.channels = iArr;
        this.points = new ChannelPoint[]{new ChannelPoint(i2, (float) i4), new ChannelPoint(i3, (float) i4)};
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof ChannelGroup) {
            return this.groupId == ((ChannelGroup) obj).groupId;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.groupId;
    }
}
