/*
 * Searches content for a lowercase keyword, run as one pass by searchAll. The stages are app
 * items, then music items, then video albums, then file paths gathered by
 * HtmlUtils.collectMatchingPaths. Every stage appends to the shared results list and checks
 * addedKeys so a path is listed once, and notifyProgress posts the growing list after each stage.
 * An empty keyword or a null listener ends the pass early. The finally block posts a finish event
 * when a listener is set and then clears it.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

public final class SearchTask extends BaseTask3 {

    public final DatabaseHolder fileProvider;

    public final Context appContext;

    /**
     * Matches in the order found. The same list object is handed to every progress event.
     */
    public final ArrayList results;

    /**
     * Paths already added to results, checked before each add.
     */
    public final HashSet addedKeys;

    public final String keyword;

    public ConfirmListener listener;

    public final void notifyFinished() {
        final ConfirmListener listener = this.listener;
        if (listener == null) {
            return;
        }
        try {
            // Posted through the serial executor; a failure to post is ignored.
            TaskExecutor.executeSerial(new ActionTask(2, listener));
        } catch (Exception e) {
        }
    }

    public final void notifyProgress() {
        ConfirmListener listener = this.listener;
        if (listener == null) {
            return;
        }

        try {
            String keyword = this.keyword;

            ArrayList results = this.results;
            TaskExecutor.executeSerial(new SearchResultEvent(listener, results, keyword));
        } catch (Exception e) {
        }
    }

    public final void searchMedia(ArrayList<FileItem> items) {
        Iterator<FileItem> iterator = items.iterator();
        while (true) {
            if (iterator.hasNext()) {
                FileItem next = iterator.next();
                FileItem metadata = next;
                if (metadata == null) {
                    continue;
                }
                // An item matches when any of its keywords contains the keyword. The first hit
                // adds it at most once and ends the inner loop, since one match is enough.
                for (String s : metadata.getKeywords()) {
                    if (TextUtils.isEmpty(s) || !s.contains(keyword))
                        continue;
                    if (addedKeys.contains(next.path))
                        break;
                    results.add(next);
                    addedKeys.add(next.path);
                    break;
                }
                continue;
            }
            return;
        }
    }

    public final void searchPaths(ArrayList<String> items) {
        for (String path : items) {
            File file = new File(path);
            // Directories and paths that no longer exist are skipped. The name is lowercased with
            // Locale.US to match the lowercased keyword, so "Report.PDF" matches "pdf".
            if (file.isDirectory() || !file.exists()) {
                continue;
            }
            if (!file.getName().toLowerCase(Locale.US).contains(keyword)) {
                continue;
            }
            try {
                if (addedKeys.contains(path)) {
                    continue;
                }
                // A path that cannot be turned into an item throws ContentException and is
                // skipped.
                FileItem fileItem = this.fileProvider.getItem(ContentType.FILE, path);
                results.add(fileItem);
                addedKeys.add(fileItem.path);
            } catch (ContentException ignored) {
            }
        }
    }

    @Override
    public final void searchAll() {
        try {
            try {
                ItemContainer itemContainer = this.fileProvider.getContainer(ContentType.APP, "app");
                // Returning here still runs the finally block, so the listener receives its finish
                // event. An empty keyword would match every item, since contains("") is true.
                if (TextUtils.isEmpty(this.keyword) || this.listener == null) {
                    return;
                }
                searchMedia(itemContainer.collectLoadedItems());
            } catch (ContentException ignored) {
            }
            // Posted even when the container lookup failed; the listener then sees the list
            // unchanged.
            notifyProgress();

            try {
                ItemContainer itemContainer = this.fileProvider.getContainer(ContentType.MUSIC, "items");
                if (TextUtils.isEmpty(this.keyword) || this.listener == null) return;
                searchMedia((ArrayList<FileItem>) itemContainer.items);
            } catch (ContentException ignored) {
            }
            notifyProgress();

            try {
                ItemContainer itemContainer = this.fileProvider.getContainer(ContentType.VIDEO, "albums");
                if (TextUtils.isEmpty(this.keyword) || this.listener == null) {
                    return;
                }
                searchMedia(itemContainer.collectLoadedItems());
            } catch (ContentException ignored) {
            }
            notifyProgress();

            if (this.listener == null || TextUtils.isEmpty(this.keyword)) {
                return;
            }
            ArrayList<String> paths = new ArrayList<>();
            HtmlUtils.collectMatchingPaths(paths, this.appContext, new String[]{this.keyword});
            searchPaths(paths);
            notifyProgress();
        } finally {
            notifyFinished();
            this.listener = null;
        }
    }

    public SearchTask(DatabaseHolder contentProvider, Context context, String keyword, ConfirmListener result) {
        super(4);
        this.fileProvider = contentProvider;
        // Only the application context is kept, so the task holds no activity reference.
        this.appContext = context.getApplicationContext();
        // The keyword must be non-null; it is lowercased once here for every later comparison.
        this.keyword = keyword.toLowerCase(Locale.US);
        this.listener = result;
        this.results = new ArrayList<FileItem>();
        this.addedKeys = new HashSet();
    }
}
