/*
 * Immutable, serializable pair compared field by field, with a matching hash and a "(first,
 * second)" text form.
 */
package com.gallavik.xdrop;

import java.io.Serializable;

public final class Pair2 implements Serializable {
    public final Object first;
    public final Object second;

    public Pair2(Serializable first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Pair2)) {
            return false;
        }
        Pair2 pair = (Pair2) obj;
        return SizeFormatter.equal(this.first, pair.first) && SizeFormatter.equal(this.second, pair.second);
    }

    @Override
    public final int hashCode() {
        Object first = this.first;
        // Combines hashes as 31 times the first hash plus the second, with null counting as 0. For
        // hashes 2 and 5 the result is 67, so swapping the fields usually changes the hash.
        int hashCode = (first == null ? 0 : first.hashCode()) * 31;
        Object second = this.second;
        return hashCode + (second != null ? second.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "(" + this.first + ", " + this.second + ")";
    }
}
