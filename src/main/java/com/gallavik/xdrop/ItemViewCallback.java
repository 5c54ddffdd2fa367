/*
 * Declares the hooks an implementer supplies to keep item views, containers and a list of
 * ContentItem2 entries in step. No behavior or call order is fixed here.
 */
package com.gallavik.xdrop;

import android.view.View;

import java.util.List;

public interface ItemViewCallback {
    void attachView(View view, boolean flag, ContentItem2 contentItem);

    void bindItem(ContentItem2 contentItem, ItemContainer itemContainer);

    void detachView(View view, boolean flag, ItemContainer itemContainer);

    List getItems(ContentItem2 contentItem);

    void insertItem(int i, ContentItem2 contentItem);

    void removeItem(ContentItem2 contentItem);

    void reset();
}
