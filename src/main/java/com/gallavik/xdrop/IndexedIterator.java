/*
 * Iterator over one column of a MapCollections. It reads each entry with colGetEntry(index,
 * offset) up to a size captured at construction. remove deletes through colRemoveAt and steps both
 * the cursor and the captured size back by one, so iteration continues with the entry now at the
 * removed index.
 */
package com.gallavik.xdrop;

import java.util.Iterator;
import java.util.NoSuchElementException;

@SuppressWarnings("unchecked")
public final class IndexedIterator
    implements Iterator
{

    public final MapCollections source;
    public final int offset;
    public int number;
    public int cursor;
    /**
     * Set by next and cleared by remove, so remove is allowed only once after each next.
     */
    public boolean canRemove;

    public IndexedIterator(MapCollections source, int offset)
    {
        this.source = source;
        canRemove = false;

        this.offset = offset;
        int j = source.colGetSize();
        // Only this iterator's own remove updates this count, so other changes to the source are
        // not reflected.
        number = j;
    }

    @Override
    public final boolean hasNext()
    {
        int i = cursor;
        int j = number;
        return i < j;
    }

    @Override
    public final Object next()
    {
        if(!hasNext())
            throw new NoSuchElementException();
        MapCollections mapcollections = source;
        int i = cursor;
        int j = offset;
        Object obj = mapcollections.colGetEntry(i, j);
        cursor++;
        canRemove = true;
        return obj;
    }

    @Override
    public final void remove()
    {
        if(!canRemove)
            throw new IllegalStateException();
        // Example: after next returns index 2, cursor is 3. remove moves it back to 2 and lowers
        // the count by one, so the entry now at index 2 comes next.
        int i = --cursor;
        int j = number;
        j--;
        number = j;
        canRemove = false;
        source.colRemoveAt(i);
    }
}
