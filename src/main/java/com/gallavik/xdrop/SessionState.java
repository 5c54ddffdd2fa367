/*
 * TransferTask subclass adding one mutable BaseTask field named state.
 */
package com.gallavik.xdrop;

public final class SessionState extends TransferTask {
    public BaseTask state;
}
