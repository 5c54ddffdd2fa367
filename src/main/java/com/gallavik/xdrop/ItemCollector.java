package com.gallavik.xdrop;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/** Builds the lists of a FileContainer: keeps the order given, drops nulls and repeats. */
public class ItemCollector {

    public ItemCollector() {
    }

    /** The entries of source that go into a container, in order. */
    public List collect(List source) {
        List result = new ArrayList();
        if (source == null) {
            return result;
        }
        LinkedHashSet seen = new LinkedHashSet();
        for (Object o : source) {
            if (o != null && seen.add(o)) {
                result.add(o);
            }
        }
        return result;
    }
}
