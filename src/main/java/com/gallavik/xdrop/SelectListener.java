package com.gallavik.xdrop;

/**
 * Receives the selection of a content pager; the pager keeps it as ContentManager.selectListener
 * and the send screen's content fragment is the one implementation.
 */
public interface SelectListener {
}
