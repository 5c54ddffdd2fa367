package com.gallavik.xdrop;

/**
 * Carries out one accepted transfer task (the download queue writes the received item to disk);
 * failures are thrown as Download.
 */
public interface TaskObserver {
    void process(TransferTask task) throws Download;
}
