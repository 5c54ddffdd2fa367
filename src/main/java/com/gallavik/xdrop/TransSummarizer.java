package com.gallavik.xdrop;

import android.os.Handler;
import android.os.Looper;

import com.gallavik.xdrop.trans.session.view.TransStatsView;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Totals of one transfer screen: every item seen (allItems, totalSize), the ones queued, running
 * (activeItems) or waiting for their first progress (pendingItems), the bytes of finished items
 * (doneSize) and the apps received. update() pushes the numbers to the summary view.
 */
public final class TransSummarizer {
    public final CopyOnWriteArrayList allItems = new CopyOnWriteArrayList();
    public final CopyOnWriteArrayList queuedItems = new CopyOnWriteArrayList();
    public final CopyOnWriteArrayList activeItems = new CopyOnWriteArrayList();
    public final CopyOnWriteArrayList pendingItems = new CopyOnWriteArrayList();
    public final CopyOnWriteArrayList receivedApps = new CopyOnWriteArrayList();
    public volatile long totalSize;
    public volatile long doneSize;
    public volatile long transferredBytes;
    public long startTime;
    public long endTime;
    /** Speed samples in bytes per second, one per update at least a second apart. */
    public final CopyOnWriteArrayList<Long> samples = new CopyOnWriteArrayList<>();
    /** Link the items went over (0 unknown); copied into the result summary. */
    public int mode;
    /** Trace entries for the stats report; null or empty when there are none. */
    public CopyOnWriteArrayList extras;
    public long lastSampleTime;
    public long lastSampleBytes;
    public TransStatsView view;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            TransStatsView v = view;
            if (v != null) {
                v.showProgress(TransSummarizer.this);
            }
        }
    };

    /** Finished bytes plus the bytes already moved of every running item, never above totalSize. */
    public long getDoneSize() {
        long done = doneSize;
        for (Object o : activeItems) {
            TransferItem item = (TransferItem) o;
            if (!item.isFinished()) {
                done += Math.max(0L, item.transferred);
            }
        }
        return totalSize > 0 ? Math.min(done, totalSize) : done;
    }

    /** Bytes moved so far. */
    public long total() {
        return getDoneSize();
    }

    public int getPercent() {
        long total = totalSize;
        if (total <= 0) {
            return 0;
        }
        return (int) (getDoneSize() * 100L / total);
    }

    /** Number of items known to this screen. */
    public int getCount() {
        return allItems.size();
    }

    /** True while some item is still waiting or running. */
    public boolean isTransferring() {
        for (Object o : allItems) {
            if (!((TransferItem) o).isFinished()) {
                return true;
            }
        }
        return false;
    }

    /** Milliseconds since the first update, up to the moment all items finished. */
    public long elapsed() {
        if (startTime == 0L) {
            return 0L;
        }
        return (endTime != 0L ? endTime : System.currentTimeMillis()) - startTime;
    }

    public void update() {
        long now = System.currentTimeMillis();
        // The clock starts with the first item, not when the screen opens.
        if (startTime == 0L && !allItems.isEmpty()) {
            startTime = now;
        }
        if (isTransferring()) {
            endTime = 0L;
        } else if (endTime == 0L && startTime != 0L) {
            endTime = now;
        }
        long done = getDoneSize();
        if (startTime != 0L && lastSampleTime == 0L) {
            lastSampleTime = now;
            lastSampleBytes = done;
        } else if (startTime != 0L && now - lastSampleTime >= 1000L) {
            samples.add((done - lastSampleBytes) * 1000L / (now - lastSampleTime));
            lastSampleTime = now;
            lastSampleBytes = done;
        }
        mainHandler.removeCallbacks(refresh);
        mainHandler.post(refresh);
    }
}
