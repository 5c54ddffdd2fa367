package com.gallavik.xdrop;

/** Asked to turn the screen to a requested orientation (ActivityInfo.SCREEN_ORIENTATION_*). */
public interface RotateListener {
    void onRotate(int orientation);
}
