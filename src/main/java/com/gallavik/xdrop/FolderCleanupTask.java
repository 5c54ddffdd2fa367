/*
 * Deletes path through the given callback once execute runs, passing true, but only while the list
 * held by ErrorReporter's target is empty. The two constructors differ only in the mode they
 * record (0 or 1), and both branches of execute run the same steps. The Context, name, value and
 * map arguments are not stored.
 */
package com.gallavik.xdrop;

import android.content.Context;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public final class FolderCleanupTask extends BaseTask3 {
    /**
     * Chosen by the constructor; execute does the same thing for either value.
     */
    public final int mode;
    public final Preferences callback;
    public final String path;

    public FolderCleanupTask(Context context, String name, String value, Preferences callback, String path) {
        super(4);
        this.mode = 0;
        this.callback = callback;
        this.path = path;
    }

    @Override
    public final void execute() {
        switch (this.mode) {
            case 0: {
                Iterator iterator = ((List) ErrorReporter.getInstance().target).iterator();
                // any registered entry aborts the task
                if (iterator.hasNext()) {
                    ModeUtils.logValue(iterator.next());
                    throw null;
                }
                // Reached only when the list was empty.
                this.callback.delete(this.path, true);
                return;
            }
            default: {
                Iterator iterator = ((List) ErrorReporter.getInstance().target).iterator();
                if (iterator.hasNext()) {
                    ModeUtils.logValue(iterator.next());
                    throw null;
                }
                this.callback.delete(this.path, true);
                return;
            }
        }
    }

    public FolderCleanupTask(Context context, LinkedHashMap map, Preferences callback, String path) {
        super(4);
        this.mode = 1;
        this.callback = callback;
        this.path = path;
    }
}
