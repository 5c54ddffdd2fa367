package com.gallavik.xdrop;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts, sizes and speeds summarising one transfer session.
 */
public final class TransSummaryInfo {
    public boolean isCompleted;
    public int completedCount;
    public long completedSize;
    public int errorCount;
    public long transDuration;
    public long transHighestSpeed;
    public long transAveSpeed;
    public List transInfos;
    /**
     * The completed and error lists are copy-on-write, so iteration works on a snapshot while
     * other threads add entries.
     */
    public CopyOnWriteArrayList completedInfos;
    public CopyOnWriteArrayList errorInfos;
    /** The content types of the session, each once, in the order its sections first show them. */
    public List names;
    /** The peers the session reached (this device not counted); empty unless filled. */
    public List peers = new java.util.ArrayList();
    /** The transfer mode the session's timer recorded. */
    public int mode;
    /** The timer's trace entries, reported after the session; null when there were none. */
    public CopyOnWriteArrayList extras;
    /** Paths of the APKs received in the session (installed or not; PrefUtils checks which are). */
    public final List uninstalledApks = new java.util.ArrayList();

    @Override
    public final String toString() {
        // The lists are left out of the text.
        return "TransSummaryInfo: mIsCompleted = " + this.isCompleted
                + ", mCompletedCount = " + this.completedCount + ", mCompletedSize = " + this.completedSize + ", mErrorCount = "
                + this.errorCount + ", mTransDuration = " + this.transDuration + ", mTransHighestSpeed = " + this.transHighestSpeed
                + ", mTransAveSpeed = " + this.transAveSpeed;
    }
}
