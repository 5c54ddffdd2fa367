package com.gallavik.xdrop;

/** Receives the progress (0-100) of an arc progress view as it changes. */
public interface ProgressListener {
    void onProgressChanged(int progress);
}
