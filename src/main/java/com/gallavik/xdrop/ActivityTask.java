package com.gallavik.xdrop;

import com.gallavik.xdrop.history.HistoryMainActivity;

/**
 * Follow-up work of a screen, picked by kind. Kind 2 (HistoryMainActivity): a history page was
 * selected; after the first selection the remaining pages are loaded too.
 */
public final class ActivityTask extends BaseTask {
    public final int kind;
    public final Object target;
    public final boolean flag;

    public ActivityTask(HistoryMainActivity activity, boolean firstSelection, int kind) {
        this.kind = kind;
        this.target = activity;
        this.flag = firstSelection;
    }

    @Override
    public final void onResult(Exception e) {
        switch (kind) {
            case 2: {
                HistoryMainActivity activity = (HistoryMainActivity) target;
                // Only the first selection loads the other pages; later ones find them loaded.
                if (flag && !activity.isFinishing()) {
                    TaskExecutor.postWithPoolNow(activity.filesTabListener);
                }
                break;
            }
            default:
                break;
        }
    }
}
