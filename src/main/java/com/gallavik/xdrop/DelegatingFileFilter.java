/*
 * Lets an ItemFilter serve where a java.io.FileFilter is required: each File is wrapped in a new
 * LocalFile and the delegate's answer is returned.
 */
package com.gallavik.xdrop;

import java.io.File;
import java.io.FileFilter;

/**
 * File filter wrapping an item filter.
 */
public final class DelegatingFileFilter
        implements FileFilter {

    public final ItemFilter delegate;

    public DelegatingFileFilter(ItemFilter filter) {
        delegate = filter;
    }

    @Override
    public boolean accept(File file) {
        LocalFile it = new LocalFile(file);
        return delegate.accept(it);
    }
}
