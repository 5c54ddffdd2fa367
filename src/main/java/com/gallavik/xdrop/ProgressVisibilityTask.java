/*
 * On run, hides the progress bar (8, View.GONE) when mode is 0 and shows it (0, View.VISIBLE) for
 * any other mode.
 */
package com.gallavik.xdrop;

import androidx.core.widget.ContentLoadingProgressBar;

public final class ProgressVisibilityTask implements Runnable {
    public final int mode;
    public final ContentLoadingProgressBar progressBar;

    public ProgressVisibilityTask(ContentLoadingProgressBar contentLoadingProgressBar, int mode) {
        this.mode = mode;
        this.progressBar = contentLoadingProgressBar;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.progressBar.setVisibility(8);
                return;
            default:
                System.currentTimeMillis();
                this.progressBar.setVisibility(0);
                return;
        }
    }
}
