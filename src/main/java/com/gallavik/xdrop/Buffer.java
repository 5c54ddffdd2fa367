package com.gallavik.xdrop;

/**
 * Core of a segmented byte buffer: a circular list of segments starting at head, holding size
 * bytes in total. Buffer2 adds the reading and writing API on top.
 */
public class Buffer {
    public Segment head;
    public long size;

    /** Returns the tail segment, adding a fresh one if it has fewer than minimumCapacity free. */
    public final Segment writableSegment(int minimumCapacity) {
        if (minimumCapacity < 1 || minimumCapacity > 8192) throw new IllegalArgumentException();
        if (head == null) {
            head = new Segment();
            head.next = head;
            head.prev = head;
            return head;
        }
        Segment tail = head.prev;
        if (tail.limit + minimumCapacity > 8192 || !tail.owner) {
            tail.push(new Segment());
            tail = tail.next;
        }
        return tail;
    }

    /** Removes the head segment once it has been read to its limit. */
    final void releaseHeadIfEmpty() {
        if (head != null && head.pos == head.limit) {
            head = head.pop();
        }
    }
}
