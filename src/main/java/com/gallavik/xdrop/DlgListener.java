package com.gallavik.xdrop;

/** What a shown BaseDlg holds to close itself; set by the dialog host (see DlgCloser). */
public interface DlgListener {
    /** Takes the dialog off its host's stack and off the screen. */
    void close();
}
