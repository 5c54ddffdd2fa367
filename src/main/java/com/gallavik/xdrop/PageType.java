package com.gallavik.xdrop;

/**
 * The pages of the transfer screen, in the order TransActivity.openPage counts them: picking the
 * content, finding the other device, the transfer session.
 */
public enum PageType {
    CONTENT,
    FOUND,
    SESSION
}
