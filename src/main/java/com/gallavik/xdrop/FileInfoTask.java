package com.gallavik.xdrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Offers a selection to peers: files and the loaded files of each chosen group become transfer
 * items, sent as one new session to each peer id in peers. Hidden files (name starting with a
 * dot) go only when showHidden is set.
 */
public final class FileInfoTask implements Runnable {
    public final BatchSender sender;
    public final List peers;
    public final List selection;
    public final boolean showHidden;

    public FileInfoTask(BatchSender sender, List peers, List selection, boolean showHidden) {
        this.sender = sender;
        this.peers = peers;
        this.selection = selection;
        this.showHidden = showHidden;
    }

    @Override
    public void run() {
        try {
            sender.sendContents(new ArrayList(selection), new ArrayList(peers), UUID.randomUUID().toString(),
                    showHidden, null);
        } catch (Exception e) {
            // a failed offer leaves nothing half-sent: sendContents builds each peer's items before sending them
            android.util.Log.w("FileInfoTask", "Offer could not be sent", e);
        }
    }

    /** The files of a selection, each once, with groups expanded into their loaded files. */
    public static ArrayList collectFiles(List selection, boolean showHidden) {
        ArrayList files = new ArrayList();
        for (Object o : selection) {
            if (o instanceof FileItem) {
                addFile((FileItem) o, files, showHidden);
            } else if (o instanceof ContentItem && ((ContentItem) o).getContent() != null) {
                // an item a peer asked for: its file as the peer saw it, never one of this app's own
                FileItem asked = ((ContentItem) o).getContent();
                if (!isPrivate(ApkStorage.getPath(asked))) {
                    addFile(asked, files, showHidden);
                }
            } else if (o instanceof ItemContainer) {
                for (Object inner : ((ItemContainer) o).collectLoadedItems()) {
                    if (inner instanceof FileItem) {
                        addFile((FileItem) inner, files, showHidden);
                    }
                }
            }
        }
        return files;
    }

    /** Whether a path lies in this app's private data folder, which peers may not ask for. */
    public static boolean isPrivate(String path) {
        if (path == null) {
            return true;
        }
        if (path.startsWith("content:")) {
            return false;
        }
        try {
            String own = new File(AppContext.context.getApplicationInfo().dataDir).getCanonicalPath();
            return new File(path).getCanonicalPath().startsWith(own);
        } catch (Exception e) {
            return true;
        }
    }

    private static void addFile(FileItem file, List files, boolean showHidden) {
        String path = ApkStorage.getPath(file);
        if (path == null || files.contains(file)) {
            return;
        }
        if (!showHidden && new File(path).getName().startsWith(".")) {
            return;
        }
        files.add(file);
    }

    /** A SEND record for one local file; its id is given when it is offered. */
    public static ContentItem toItem(FileItem file) {
        ContentItem item = new ContentItem();
        item.direction = TransferDirection.SEND;
        item.file = file;
        item.type = file.type;
        String path = ApkStorage.getPath(file);
        boolean app = file.type == ContentType.APP || file.type == ContentType.APK;
        String name;
        if (app) {
            // an installed app goes as "<label>.apk"
            name = file.name != null && !file.name.isEmpty() ? file.name : "app";
            if (!name.toLowerCase(java.util.Locale.US).endsWith(".apk")) {
                name = name + ".apk";
            }
        } else if (path != null && !path.startsWith("content:")) {
            name = new File(path).getName();
        } else {
            name = file.name != null && !file.name.isEmpty() ? file.name : String.valueOf(file.id);
        }
        item.name = name;
        item.fileName = name;
        item.itemId = file.id;
        item.key = ApkStorage.getKey(file);
        long size = file.getSize();
        if (size <= 0 && path != null && !path.startsWith("content:")) {
            size = new File(path).length();
        }
        item.size = size;
        return item;
    }
}
