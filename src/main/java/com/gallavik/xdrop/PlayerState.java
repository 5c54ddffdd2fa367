package com.gallavik.xdrop;

/** States of a PlayerController's MediaPlayer, following MediaPlayer's own state machine. */
public enum PlayerState {
    IDLE,
    PREPARING,
    PREPARED,
    STARTED,
    PAUSED,
    COMPLETED,
    STOPPED,
    ERROR
}
