package com.gallavik.xdrop;

/**
 * The paints of an ArcProgressBar, in the order of its getPaint switch: 0 the background ring,
 * 1 the progress arc, 2 the round arc ends, 3 the "%" text, 4 and 5 the progress arc and the
 * background ring at the bar's transparency.
 */
public enum ArcPaintType {
    PROGRESS_BG, PROGRESS, FILL_PROGRESS, PROGRESS_TEXT, PROGRESS_TRANSPARENT, PROGRESS_BG_TRANSPARENT
}
