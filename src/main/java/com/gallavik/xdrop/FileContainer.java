package com.gallavik.xdrop;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered group of content items of one type (the player's playlist), with its sub-groups;
 * creator is the ItemCollector that builds its lists.
 */
public class FileContainer {

    public final ContentType type;
    private final ItemCollector creator;
    private List containers = new ArrayList();
    private List items = new ArrayList();

    public FileContainer(ContentType type, ItemCollector creator) {
        this.type = type;
        this.creator = creator != null ? creator : new ItemCollector();
    }

    /** Replaces the sub-groups (null keeps the current ones) and the items (null keeps them). */
    public void addItems(List containers, List items) {
        if (containers != null) {
            this.containers = this.creator.collect(containers);
        }
        if (items != null) {
            this.items = this.creator.collect(items);
        }
    }

    public List getItems() {
        return items;
    }

    public int getItemCount() {
        return items.size();
    }

    public ItemCollector getCreator() {
        return creator;
    }

    public ContentType getType() {
        return type;
    }
}
