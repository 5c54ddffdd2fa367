package com.gallavik.xdrop;

/**
 * Declaration order runs from LevelDebug to LevelNone. Reordering the constants changes their
 * ordinal() values.
 */
public enum LogLevel {

    LevelDebug,
    LevelInfo,
    LevelWarning,
    LevelError,
    LevelNone;

    LogLevel() {
    }
}
