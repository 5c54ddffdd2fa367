/*
 * Left and right levels for a group id passed to BaseSpec. The constructor rejects with
 * LightweightException any level outside 0..10 inclusive.
 */
package com.gallavik.xdrop;

public final class ChannelLevels extends BaseSpec {
    public final int leftLevel;
    public final int rightLevel;

    public ChannelLevels(int multicastGroupId, int leftLevel, int rightLevel) throws LightweightException {
        super(multicastGroupId);
        if (leftLevel < 0 || leftLevel > 10 || rightLevel < 0 || rightLevel > 10) {
            throw LightweightException.getInstance();
        }
        this.leftLevel = leftLevel;
        this.rightLevel = rightLevel;
    }
}
