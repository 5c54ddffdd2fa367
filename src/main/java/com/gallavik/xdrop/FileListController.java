package com.gallavik.xdrop;

/**
 * Owner of a file list on screen: itemListener (usually the list's adapter) is told when the file
 * at a position changed and its row must be drawn again.
 */
public class FileListController {
    public Listener itemListener;

    public interface Listener {
        void notifyItem(int position, FileItem item);
    }
}
