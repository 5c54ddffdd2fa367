package com.gallavik.xdrop;

/** Receives user commands (such as a vibrate) from peers on behalf of the session's panel. */
public final class CommandReceiver {
    public final OperatePanel panel;

    public CommandReceiver(OperatePanel panel) {
        this.panel = panel;
    }
}
