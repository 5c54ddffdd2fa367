package com.gallavik.xdrop;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Sort orders of the content lists, by kind: 4 date groups by their date name, newest first;
 * 5 albums, folders and files by name as the user's language sorts it; 7 songs by their index
 * key (the letter the index bar shows), then by name; 8 items to send grouped by content type.
 */
public final class IndexComparator implements Comparator<Object> {
    public final int kind;
    private final Collator collator = Collator.getInstance(Locale.getDefault());

    public IndexComparator(int kind) {
        this.kind = kind;
    }

    private static String nameOf(Object o) {
        String name = o instanceof ContentItem ? ((ContentItem) o).name : null;
        return name == null ? "" : name;
    }

    @Override
    public int compare(Object a, Object b) {
        switch (kind) {
            case 4:
                return nameOf(b).compareTo(nameOf(a));
            case 7: {
                String ka = a instanceof MusicItem ? ((MusicItem) a).getSortKey() : nameOf(a);
                String kb = b instanceof MusicItem ? ((MusicItem) b).getSortKey() : nameOf(b);
                int r = (ka == null ? "" : ka).compareTo(kb == null ? "" : kb);
                return r != 0 ? r : collator.compare(nameOf(a), nameOf(b));
            }
            case 8: {
                ContentType ta = a instanceof ContentItem ? ((ContentItem) a).type : null;
                ContentType tb = b instanceof ContentItem ? ((ContentItem) b).type : null;
                int oa = ta == null ? -1 : ta.ordinal();
                int ob = tb == null ? -1 : tb.ordinal();
                return Integer.compare(oa, ob);
            }
            default:
                return collator.compare(nameOf(a), nameOf(b));
        }
    }
}
