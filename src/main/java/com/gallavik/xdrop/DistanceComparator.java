/*
 * Sorts PeerInfo objects around a reference distance, target, with mode choosing the order. Both
 * arguments must be PeerInfo, or the casts throw ClassCastException.
 */
package com.gallavik.xdrop;

import java.io.Serializable;
import java.util.Comparator;

public final class DistanceComparator implements Serializable, Comparator {
    public final int mode;
    public final float target;

    public DistanceComparator(int mode, float target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final int compare(Object left, Object right) {
        switch (mode) {
            case 0:
                PeerInfo priA = (PeerInfo) left;
                PeerInfo priB = (PeerInfo) right;
                // The arguments are swapped so higher priority sorts first. Equal priority falls
                // back to nearness to target, nearest first.
                int dist = Integer.compare(priB.priority, priA.priority);
                if (dist == 0) return Float.compare(Math.abs(priA.distance - target), Math.abs(priB.distance - target));
                return dist;
            default:
                float absA = Math.abs(((PeerInfo) left).distance - target);
                float absB = Math.abs(((PeerInfo) right).distance - target);
                // Swapped to sort descending: with target 5, distances 8 and 3 give 3 and 2, so
                // the peer at 8 comes first.
                return Float.compare(absB, absA);
        }
    }
}
