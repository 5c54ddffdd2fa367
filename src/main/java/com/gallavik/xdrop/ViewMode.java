package com.gallavik.xdrop;

/** How a browse view shows its content: a flat list, groups that expand, or a folder's files. */
public enum ViewMode {
    LIST,
    EXPAND,
    FILES
}
