package com.gallavik.xdrop;

/**
 * Receives the actions of the session list rows: an action code on a transfer row (ChildItem)
 * or on a row view (section header, peer request, message).
 */
public interface TransListener {
    void onItemAction(int action, ChildItem item);

    void onViewAction(int action, BaseItemView view);
}
