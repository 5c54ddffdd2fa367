package com.gallavik.xdrop;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the photo pager and the rows of its thumbnail strip: fixed views first, then one
 * page per item, then extra views. component loads the images.
 */
public class BaseRequest {
    public final PhotoComponent component;
    public final ArrayList views = new ArrayList();
    public final ArrayList extraViews = new ArrayList();
    public List items;

    public BaseRequest(PhotoComponent component) {
        this.component = component;
    }

    /** Number of items (photos). */
    public final int size() {
        return items == null ? 0 : items.size();
    }

    /** The item at index among the items, or null when out of range. */
    public final Object get(int index) {
        return index >= 0 && index < size() ? items.get(index) : null;
    }

    /** Number of pages: fixed views, items and extra views. */
    public final int getCount() {
        return views.size() + size() + extraViews.size();
    }

    /** The item shown on page position, or null for a fixed or extra view. */
    public final Object getItem(int position) {
        return get(position - views.size());
    }
}
