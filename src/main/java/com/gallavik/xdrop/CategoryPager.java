package com.gallavik.xdrop;

/**
 * Switches the files page between its category list (mode 1) and the file list of a category or
 * folder (mode 2); the category list calls it when a category is opened.
 */
public interface CategoryPager {
    void setDisplayMode(int mode);
}
