package com.gallavik.xdrop;

import android.app.ActivityManager;
import android.content.Context;

/** Device facts the downloader sizes its buffers by. */
public final class CommonUtils {
    private CommonUtils() {
    }

    /** Memory the system has free, in MiB; the heap's free room when the system can't say. */
    public static long getMemoryMb() {
        try {
            Context context = AppContext.context;
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                manager.getMemoryInfo(info);
                if (info.availMem > 0) {
                    return info.availMem / (1024L * 1024L);
                }
            }
        } catch (Exception ignored) {
        }
        Runtime runtime = Runtime.getRuntime();
        return (runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory()) / (1024L * 1024L);
    }
}
