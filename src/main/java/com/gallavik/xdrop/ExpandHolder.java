package com.gallavik.xdrop;

/**
 * Tag of an app manager row and of its buttons: the row's package and its install state
 * (status 0 not installed or older, install; 1 installed, uninstall; 2 installed, open).
 */
public final class ExpandHolder {
    public ContentItem2 item;
    public int status;
    public int groupPosition;
    public int childPosition;
}
