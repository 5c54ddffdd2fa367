package com.gallavik.xdrop;

import java.util.List;

/**
 * The children of one section that share a content group (photos, apps, music, videos, others),
 * in display order. It is a live view over the section's list, so counts follow later changes.
 */
public final class ChildGroup {
    public final List children;

    public ChildGroup(List children) {
        this.children = children;
    }

    public int size() {
        return children.size();
    }

    public int getCount() {
        return children.size();
    }

    /** Type of the group's first child, FILE for an empty group. */
    public ContentType getContentType() {
        for (Object child : children) {
            if (child instanceof ChildItem) {
                return ((ChildItem) child).transfer.getContentType();
            }
        }
        return ContentType.FILE;
    }

    /** Children of the given type in this group. */
    public int getTotalCount(ContentType type) {
        int count = 0;
        for (Object child : children) {
            if (child instanceof ChildItem && ((ChildItem) child).transfer.getContentType() == type) {
                count++;
            }
        }
        return count;
    }

    /** Children of the given type in this group whose transfer has completed. */
    public int getDoneCount(ContentType type) {
        int count = 0;
        for (Object child : children) {
            if (child instanceof ChildItem) {
                ChildItem item = (ChildItem) child;
                if (item.transfer.getContentType() == type && item.transfer.state == ItemState.COMPLETED) {
                    count++;
                }
            }
        }
        return count;
    }
}
