package com.gallavik.xdrop;

import android.content.Context;
import android.graphics.RectF;
import android.os.SystemClock;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * FastScroller
 *
 * Section-based fast scroller state for a ListView.
 */

public final class FastScroller {

    // Track state
    public int state = 0, pendingSection = -1, thumbPosition, lastPosition;
    public boolean dragging = false;

    public final float density, scaledDensity, thumbSize, trackPadding, hitSlop;

    public String[] sections;
    public SectionIndexer sectionIndexer;
    public float fadeAlpha;
    public RectF trackRect;
    public final MainHandler handler = new MainHandler(this);
    public final ListView listView;

    /**
     * The sections are read once from the adapter set at construction. If that adapter is not a
     * SectionIndexer, sections stays null and every position maps to section 0.
     */
    public FastScroller(Context context, ListView listView) {
        this.density = context.getResources().getDisplayMetrics().density;
        this.scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        this.listView = listView;
        ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof SectionIndexer) {
            this.sectionIndexer = (SectionIndexer) adapter;
            // The indexer must return an actual String[]; any other array type makes this cast
            // throw.
            this.sections = (String[]) sectionIndexer.getSections();
        }
        // In pixels, 20 dp. For example, density 2.0 gives 40 px.
        this.thumbSize = 20 * density;
        // This is always 0 here, so the section math below works on the full track height.
        this.trackPadding = 0 * density;
        this.hitSlop = 5 * density;
    }

    // Check if touch event is within scroll bar track area
    public final boolean isTouchOnTrack(float x, float y) {
        // trackRect must be assigned before this is called.
        return x >= trackRect.left &&
               y >= trackRect.top &&
               y <= trackRect.top + trackRect.height();
    }

    // Post message 0 to the handler after a delay (in milliseconds)
    public final void scheduleFadeOut(long delayMillis) {
        // Removing first keeps at most one message 0 queued, so a new call replaces the old
        // timing.
        handler.removeMessages(0);
        // sendEmptyMessageAtTime expects the uptimeMillis clock, not wall-clock time.
        handler.sendEmptyMessageAtTime(0, SystemClock.uptimeMillis() + delayMillis);
    }

    // Get section index for a Y position (in pixels)
    public final int getSectionForPosition(float yPos) {
        if (sections == null || sections.length == 0) {
            return 0;
        }
        float top = trackRect.top + trackPadding;
        if (yPos < top) {
            return 0;
        }
        float bottom = trackRect.top + trackRect.height() - trackPadding;
        if (yPos >= bottom) {
            return sections.length - 1;
        }
        // For example, a track at top 100 with height 400 and 4 sections gives sectionHeight 100,
        // so y 250 maps to section 1.
        float sectionHeight = (trackRect.height() - 2 * trackPadding) / (float) sections.length;
        return (int) ((yPos - trackRect.top - trackPadding) / sectionHeight);
    }

// Update fast-scroller state and trigger the corresponding handler behavior for the new state.
    public final void setState(int newState) {
        // Ensure the state is valid (must be within the defined range 0-3)
        if (newState < 0 || newState > 3) {
            return; // Ignore invalid state values
        }
        // Update the internal state
        state = newState;
        // Perform actions based on the new state
        switch (state) {
            // States 0 and 2 only cancel the queued message and leave fadeAlpha unchanged.
            case 0:
                // Remove any pending messages
                handler.removeMessages(0);
                break;

            case 1:
                // Set alpha to 0 and post the message without delay
                fadeAlpha = 0f;
                scheduleFadeOut(0);
                break;

            case 2:
                // Remove any pending messages
                handler.removeMessages(0);
                break;

            // The message is sent at full alpha, 3000 ms after this call.
            case 3:
                // Set alpha to fully visible and post the message after 3 seconds
                fadeAlpha = 1f;
                scheduleFadeOut(3000);
                break;
        }
    } // End of setState method

} //End of FastScroller class
