package com.gallavik.xdrop;

/** Told when the player's control panel shows (true) or hides (false). */
public interface PanelStateListener {
    void onPanelStateChanged(boolean shown);
}
