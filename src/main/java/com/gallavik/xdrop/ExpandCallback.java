package com.gallavik.xdrop;

/** A page of the app manager that loads its groups on demand. */
public interface ExpandCallback extends AppListListener {
    /** Loads the page's data unless it is there already. */
    void retryLoad();

    /** Builds the page's views once; false when they were built before. */
    boolean initialize();
}
