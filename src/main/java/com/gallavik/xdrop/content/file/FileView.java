/*
 * Builds its UI lazily in startLoad: a breadcrumb bar above a body that holds the list, an empty
 * placeholder and a progress spinner. The location is contentType plus either rootPath and
 * currentPath (FILE) or categoryPath. setContentTypeAndPath and openPath set it, and reload lists
 * it on a background BaseTask. On completion the task passes its rows to showRows, which refills
 * the shared rows list, the selection helper, the empty view and the breadcrumbs, then fires the
 * pending callback once. Folder rows are AlbumNodes flagged isFolder. A tap on one goes through
 * openPath, and navigateUp walks toward rootPath.
 */
package com.gallavik.xdrop.content.file;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallavik.xdrop.AlbumNode;
import com.gallavik.xdrop.AppListAdapter;
import com.gallavik.xdrop.BaseTask;
import com.gallavik.xdrop.ContentItem2;
import com.gallavik.xdrop.ContentType;
import com.gallavik.xdrop.ErrorReporter;
import com.gallavik.xdrop.FileItem;
import com.gallavik.xdrop.ItemContainer;
import com.gallavik.xdrop.LoadCallback;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.SearchAdapter;
import com.gallavik.xdrop.TaskExecutor;
import com.gallavik.xdrop.content.BaseLoadView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Files of one category (documents, archives, e-books, big files, APKs: from the content source)
 * or of one folder of the file system, with a breadcrumb bar. Tapping a folder opens it, a long
 * press picks the whole folder (when folders may be picked), tapping a file picks it.
 */
public class FileView extends BaseLoadView {
    public FilePathView pathView;
    public ListView listView;
    public View contentView;
    public View infoView;
    public TextView emptyText;
    /**
     * Built over the rows list itself, so showRows changes rows in place and then notifies the
     * adapter.
     */
    public SearchAdapter adapter;
    /** The rows shown. */
    public final ArrayList rows = new ArrayList();
    /** Folders opened from the root to the one shown. */
    public final ArrayList<AlbumNode> items = new ArrayList<AlbumNode>();
    /**
     * Set to the deepest folder node each time updatePath builds crumbs below the root; cleared by
     * setContentTypeAndPath.
     */
    public ItemContainer currentItem;
    /**
     * Used only for FILE; null while a category is shown.
     */
    public String currentPath;
    /**
     * Upper limit for navigateUp and the first breadcrumb.
     */
    public String rootPath;
    public ContentType contentType = ContentType.FILE;
    /**
     * Group key passed to source.getGroup; when it is null the key "items" is used.
     */
    public String categoryPath;
    public Object objectFrom;
    public AppListAdapter source;
    public LoadCallback callback;
    public boolean supportSelectFolder = true;
    /**
     * Task whose result is awaited; a newer reload cancels it.
     */
    public BaseTask running;

    public FileView(Context context) {
        super(context);
    }

    public FileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean startLoad(Context context) {
        // Views are built only here, and reload returns early until this has run, because infoView
        // and the list would still be null.
        if (loadStarted) {
            return false;
        }
        loadStarted = true;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        pathView = new FilePathView(context);
        pathView.navigator = this;
        root.addView(pathView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        android.widget.FrameLayout body = new android.widget.FrameLayout(context);
        // Height 0 with weight 1 makes the body fill the space left under the breadcrumb bar.
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        listView = new ListView(context);
        contentView = listView;
        adapter = new SearchAdapter(context, ContentType.FILE, rows);
        listView.setAdapter(adapter);
        setList(listView, adapter);
        body.addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout empty = new LinearLayout(context);
        empty.setOrientation(LinearLayout.VERTICAL);
        empty.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.content_files_empty_icon);
        empty.addView(icon);
        emptyText = new TextView(context);
        emptyText.setTextColor(Color.GRAY);
        emptyText.setText(R.string.common_content_no_local_file_info);
        empty.addView(emptyText);
        empty.setVisibility(View.GONE);
        // emptyView is the base class field; showRows shows it when there are no rows.
        emptyView = empty;
        body.addView(empty, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ProgressBar progress = new ProgressBar(context);
        progress.setVisibility(View.GONE);
        infoView = progress;
        body.addView(progress, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(root, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return true;
    }

    public void setObjectFrom(Object objectFrom) {
        this.objectFrom = objectFrom;
    }

    public void setSupportSelectFolder(boolean support) {
        this.supportSelectFolder = support;
    }

    /** Shows a category (its content-source path), or for FILE the folder path. */
    public void setContentTypeAndPath(ContentType type, String path) {
        // Only the state changes here; nothing is listed until load or reload runs. Example:
        // (FILE, null) sets the root and current path to the external storage directory.
        this.contentType = type;
        this.items.clear();
        this.currentItem = null;
        if (type == ContentType.FILE) {
            this.rootPath = path != null ? path : defaultRoot();
            this.currentPath = this.rootPath;
            this.categoryPath = null;
        } else {
            this.categoryPath = path;
            this.currentPath = null;
        }
    }

    public static String defaultRoot() {
        // Falls back to "/" when the platform returns no external storage directory.
        File dir = Environment.getExternalStorageDirectory();
        return dir != null ? dir.getAbsolutePath() : "/";
    }

    public void load(Context context, AppListAdapter source, LoadCallback callback) {
        this.source = source;
        this.callback = callback;
        // startLoad builds the views on the first call and just returns false later, so reload
        // still runs each time.
        startLoad(context);
        reload();
    }

    @Override
    public boolean loadContent(Context context, AppListAdapter source, LoadCallback callback) {
        load(context, source, callback);
        // Always false: the result arrives later through the callback in showRows.
        return false;
    }

    /** Opens a folder of the file system. */
    public void openPath(String path) {
        // Switches to FILE even from a category. An existing rootPath is kept, so the crumbs and
        // the up limit stay the same.
        this.contentType = ContentType.FILE;
        if (rootPath == null) {
            rootPath = defaultRoot();
        }
        this.currentPath = path;
        reload();
    }

    /** One folder up; false when already at the root or not in a folder. */
    public boolean navigateUp() {
        // Example: with root /storage/emulated/0 and current /storage/emulated/0/Download, the
        // parent is the root, which is opened. The next call returns false because the current
        // path then equals the root.
        if (contentType != ContentType.FILE || currentPath == null || rootPath == null
                || new File(currentPath).equals(new File(rootPath))) {
            return false;
        }
        File parent = new File(currentPath).getParentFile();
        if (parent == null) {
            return false;
        }
        openPath(parent.getAbsolutePath());
        return true;
    }

    /** Lists the current location again (after the storage changed). */
    public void refreshToUI(Object unused, int flags, Object unused2) {
        // Both parameters are ignored; nothing happens until the UI has been built.
        if (loadStarted) {
            reload();
        }
    }

    private static FileItem toItem(File file) {
        ErrorReporter params = new ErrorReporter(5);
        String path = file.getAbsolutePath();
        params.putValue(path, "id");
        params.putValue(file.getName(), "name");
        params.putValue(path, "file_path");
        params.putValue(Long.valueOf(file.length()), "file_size");
        params.putValue(Long.valueOf(file.lastModified()), "date_modified");
        return new FileItem(ContentType.FILE, params);
    }

    private static AlbumNode toFolder(File dir) {
        ErrorReporter params = new ErrorReporter(5);
        String path = dir.getAbsolutePath();
        params.putValue(path, "id");
        params.putValue(dir.getName(), "name");
        params.putValue(path, "category_path");
        AlbumNode node = new AlbumNode(ContentType.FILE, params);
        // Setting path and isFolder is what lets onItemClick treat the row as a folder to open.
        node.path = path;
        node.isFolder = true;
        return node;
    }

    /** Lists a folder: subfolders first, then files, each by name; hidden entries are left out. */
    public static ArrayList listFolder(String path) {
        ArrayList folders = new ArrayList();
        ArrayList files = new ArrayList();
        // listFiles gives null for a path that is not a readable directory; that case yields an
        // empty list.
        File[] children = path == null ? null : new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isHidden()) {
                    continue;
                }
                if (child.isDirectory()) {
                    folders.add(toFolder(child));
                } else {
                    files.add(toItem(child));
                }
            }
        }
        // Lower-casing with Locale.US makes the order case-insensitive and the same in every
        // device locale. A null name sorts as "". Example: apk, Backup, camera.
        Comparator<Object> byName = new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                String x = ((ContentItem2) a).name == null ? "" : ((ContentItem2) a).name;
                String y = ((ContentItem2) b).name == null ? "" : ((ContentItem2) b).name;
                return x.toLowerCase(Locale.US).compareTo(y.toLowerCase(Locale.US));
            }
        };
        Collections.sort(folders, byName);
        Collections.sort(files, byName);
        // All folders come before all files.
        ArrayList all = new ArrayList(folders);
        all.addAll(files);
        return all;
    }

    public void reload() {
        if (!loadStarted) {
            return;
        }
        // The check running == this in onPostExecute stops an older task from clearing the
        // reference to a newer one.
        if (running != null) {
            running.cancel();
        }
        infoView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        // Type, path and source are captured now, so the background work uses the location of this
        // reload even if the fields change meanwhile.
        final ContentType type = contentType;
        final String path = type == ContentType.FILE ? currentPath : categoryPath;
        final AppListAdapter src = source;
        BaseTask task = new BaseTask() {
            List result;

            @Override
            public void doInBackground() throws Exception {
                if (type == ContentType.FILE) {
                    result = listFolder(path);
                } else if (src != null) {
                    ItemContainer group = src.getGroup(type, path != null ? path : "items");
                    // The group's children are copied into a new list, and a missing group gives
                    // no rows.
                    result = group == null ? new ArrayList() : new ArrayList(group.getAllChildren());
                } else {
                    result = new ArrayList();
                }
            }

            @Override
            public void onPostExecute(Exception e) {
                if (running == this) {
                    running = null;
                }
                // An exception or a null result shows an empty list, which brings up the empty
                // placeholder.
                showRows(e == null && result != null ? result : new ArrayList());
            }
        };
        running = task;
        TaskExecutor.execute(task);
    }

    public void showRows(List list) {
        rows.clear();
        rows.addAll(list);
        // The selection helper gets the same rows list that the adapter shows.
        selectHelper.setItems(rows);
        adapter.notifyDataSetChanged();
        infoView.setVisibility(View.GONE);
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        // Jumps back to the top for the new location.
        listView.setSelection(0);
        updatePath();
        if (callback != null) {
            // The field is cleared before the call, so each callback fires once, and a load
            // started from inside it keeps its own callback.
            LoadCallback cb = callback;
            callback = null;
            cb.run();
        }
    }

    /** Crumbs from the root folder to the folder shown, or the category name. */
    public void updatePath() {
        // Crumbs and items are rebuilt from scratch on every call.
        pathView.getLinearLayout().removeAllViews();
        items.clear();
        if (contentType != ContentType.FILE || currentPath == null) {
            pathView.setVisibility(View.GONE);
            return;
        }
        pathView.setVisibility(View.VISIBLE);
        String root = rootPath != null ? rootPath : "/";
        // The label is the root's last name, or the whole root when that name is empty; for
        // example "/" is labelled "/".
        pathView.addPath(new File(root).getName().length() > 0 ? new File(root).getName() : root, root);
        // Example: root /storage/emulated/0 and current /storage/emulated/0/DCIM/Camera give the
        // rest "/DCIM/Camera". Its parts "", "DCIM" and "Camera" yield crumbs for the root,
        // .../DCIM and .../DCIM/Camera. A current path that does not start with the root, or that
        // equals it, gets only the root crumb.
        if (!currentPath.startsWith(root) || currentPath.length() <= root.length()) {
            return;
        }
        String rest = currentPath.substring(root.length());
        StringBuilder built = new StringBuilder(root);
        for (String part : rest.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            // A slash is added only if built does not already end in one, so root "/" gives
            // "/DCIM" rather than "//DCIM".
            if (built.length() == 0 || built.charAt(built.length() - 1) != '/') {
                built.append('/');
            }
            built.append(part);
            AlbumNode node = toFolder(new File(built.toString()));
            items.add(node);
            currentItem = node;
            pathView.addPath(part, built.toString());
        }
    }

    @Override
    public void onItemClick(View view, boolean isExpandView, ContentItem2 item) {
        // Folder rows open on tap instead of being selected.
        if (item instanceof AlbumNode && ((AlbumNode) item).isFolder && item.path != null) {
            openPath(item.path);
            return;
        }
        super.onItemClick(view, isExpandView, item);
    }

    @Override
    public void onItemLongClick(View view, boolean isExpandView, ItemContainer container) {
        // When folders may not be picked, a long press on a folder is ignored; files still go to
        // the base handler.
        if (container instanceof AlbumNode && !supportSelectFolder) {
            return;
        }
        super.onItemLongClick(view, isExpandView, container);
    }
}
