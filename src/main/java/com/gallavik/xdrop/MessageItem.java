package com.gallavik.xdrop;

/** A row of a list that is no content but a message, such as the "more" entry of a paged list. */
public final class MessageItem extends BaseItem {
    public final String key;

    public MessageItem(String key) {
        this.key = key;
    }
}
