package com.gallavik.xdrop;

/**
 * Mutable holder for a transfer's state, byte counts and two attached objects.
 */
public final class TransferSnapshot {

    public int state;
    public long transferred;
    public long total;
    public Object payload;
    public Object extra;

}
