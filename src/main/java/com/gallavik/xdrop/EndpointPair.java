/*
 * Holds two endpoints and an optional channel group in final fields, comparing and hashing them
 * field by field with nulls allowed.
 */
package com.gallavik.xdrop;

public final class EndpointPair {

    public final Endpoint left;
    public final Endpoint right;
    public final ChannelGroup extra;

    public EndpointPair(Endpoint left, Endpoint right, ChannelGroup extra) {
        this.left = left;
        this.right = right;
        this.extra = extra;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof EndpointPair)) {
            return false;
        }
        EndpointPair edp = (EndpointPair) obj;
        return
                (left == null ? edp.left == null : left.equals(edp.left)) &&
                        (right == null ? edp.right == null : right.equals(edp.right)) &&
                        (extra == null ? edp.extra == null : extra.equals(edp.extra));
    }

    @Override
    public int hashCode() {
        // XOR ignores order, so a pair and its swap hash alike and equals tells them apart;
        // identical non-null left and right cancel to zero.
        int result = (left == null ? 0 : left.hashCode()) ^ (right == null ? 0 : right.hashCode());
        result = result ^ (extra == null ? 0 : extra.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // The group prints as its groupId, or "null" when absent.
        return "[ " + left + " , " + right + " : " + (extra == null ? "null" : Integer.valueOf(extra.groupId)) + " ]";
    }
}
