package com.gallavik.xdrop;

/**
 * What changed in an observed model, passed as the argument of notifyObservers. Row views redraw
 * only the part named: THUMBNAIL the icon, PROGRESS the progress bar, STATE the whole row,
 * SUBTITLE the group counts; COMPLETE marks a finished task.
 */
public enum CompleteEvent {
    THUMBNAIL,
    PROGRESS,
    STATE,
    COMPLETE,
    SUBTITLE
}
