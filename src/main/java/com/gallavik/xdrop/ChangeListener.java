package com.gallavik.xdrop;

/**
 * A listener that keeps the object it reports to. Its owner is, by caller: the status-bar
 * background view of HostActivity (window insets), HistoryTransActivity (history list changes),
 * SharePeerController (MessageRegistry changes), WebTransActivity (WifiConnector events) and the
 * gift-box controller (item images). The owner is reachable as {@link #activity} and
 * {@link #owner}.
 */
public class ChangeListener {
    public final Object owner;
    public final Object activity;

    public ChangeListener(Object owner) {
        this.owner = owner;
        this.activity = owner;
    }
}
