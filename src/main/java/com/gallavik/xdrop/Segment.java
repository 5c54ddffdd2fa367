/*
 * Buffer chunk of 8192 bytes, linked with others in a circular doubly linked list; readable bytes
 * run from pos up to limit. Only a segment that owns its array may receive writes.
 */
package com.gallavik.xdrop;

public final class Segment {
  public final byte[] data;
  public int pos;
  public int limit;
  public boolean shared;
  public final boolean owner;
  public Segment next;
  public Segment prev;

  public Segment() {
    this.data = new byte[8192];
    this.owner = true;
    this.shared = false;
  }

  public Segment(byte[] data, int pos, int limit) {
    this.data = data;
    this.pos = pos;
    this.limit = limit;
    this.shared = true;
    this.owner = false;
  }

  public final Segment pop() {
    // Null when this was the only node in its list.
    Segment result = this.next != this?this.next:null;
    this.prev.next = this.next;
    this.next.prev = this.prev;
    this.next = null;
    this.prev = null;
    return result;
  }

  public final void push(Segment segment) {
    segment.prev = this;
    segment.next = this.next;
    this.next.prev = segment;
    this.next = segment;
  }

  /**
   * Flags this segment shared before handing out a view over the same bytes.
   */
  public final Segment share() {
    this.shared = true;
    return new Segment(this.data, this.pos, this.limit);
  }

  // Moves byteCount bytes from this segment into sink, compacting sink first if needed.
  public final void writeTo(Segment sink, int byteCount) {
    if(!sink.owner) {
      throw new IllegalArgumentException();
    } else {
      int newLimit = sink.limit + byteCount;
      if(newLimit > 8192) {
        if(sink.shared) {
          throw new IllegalArgumentException();
        }

        // Example: sink pos 6000, limit 8000, 1000 more bytes: 9000 exceeds 8192 but 3000 fits, so
        // 2000 bytes move to 0 first.
        if(newLimit - sink.pos > 8192) {
          throw new IllegalArgumentException();
        }

        System.arraycopy(sink.data, sink.pos, sink.data, 0, sink.limit - sink.pos);
        sink.limit -= sink.pos;
        sink.pos = 0;
      }

      System.arraycopy(this.data, this.pos, sink.data, sink.limit, byteCount);
      sink.limit += byteCount;
      this.pos += byteCount;
    }
  }
}
