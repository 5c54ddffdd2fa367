package com.gallavik.xdrop;

/** Life cycle of one transfer record. */
public enum ItemState {
    WAITING,
    PROCESSING,
    COMPLETED,
    ERROR
}
