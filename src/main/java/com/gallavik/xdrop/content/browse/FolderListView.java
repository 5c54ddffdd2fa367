/*
 * Lists the files and subfolders of one folder level, with the levels kept on a stack whose top
 * list is what RowAdapter shows. setRoot starts a new stack with one level, and goBack pops a
 * level. Tapping a row goes through open. A subfolder goes to openFolder, which loads its children
 * on a background thread and then pushes them onto the stack. A file goes to the browse view's
 * operate listener when the caller handles opening, and otherwise openFile starts a system viewer
 * for it. loadGeneration lets only the newest folder load push its result.
 */
package com.gallavik.xdrop.content.browse;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallavik.xdrop.AlbumNode;
import com.gallavik.xdrop.AppListAdapter;
import com.gallavik.xdrop.ContentItem2;
import com.gallavik.xdrop.DateUtils;
import com.gallavik.xdrop.FileItem;
import com.gallavik.xdrop.FileSizeUtils;
import com.gallavik.xdrop.FileUtils;
import com.gallavik.xdrop.ItemContainer;
import com.gallavik.xdrop.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A folder's files and subfolders as a list. Tapping a subfolder loads and opens it (kept on a
 * stack), goBack returns to the folder before; tapping a file opens it with the system, unless
 * the browse view's caller handles opening.
 */
public class FolderListView extends ListView {
    public final BrowseView owner;
    public AppListAdapter config;
    /** The lists shown, the last one on screen. */
    public final ArrayList<List> stack = new ArrayList<>();
    /**
     * Grows and shrinks together with stack: the root level's entry is an empty string, and each
     * opened folder adds its name.
     */
    public final ArrayList<String> titles = new ArrayList<>();
    public final RowAdapter adapter = new RowAdapter();
    /** Bumped whenever a newer folder load or root replaces the pending one. */
    private int loadGeneration;

    public FolderListView(Context context, BrowseView owner) {
        super(context);
        this.owner = owner;
        setAdapter(adapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes current(), the same top-of-stack list that getCount
                // reads.
                open(view, adapter.getItem(position));
            }
        });
    }

    /** Shows files as the first level, forgetting the folders opened before. */
    public final void setRoot(AppListAdapter config, List files) {
        this.config = config;
        // Makes any folder load that is still running drop its result instead of pushing it onto
        // the new root.
        loadGeneration++;
        stack.clear();
        titles.clear();
        // Null files become an empty level, so the root level is still a list.
        stack.add(files != null ? files : new ArrayList());
        titles.add("");
        adapter.notifyDataSetChanged();
        // Scrolls back to the top.
        setSelection(0);
    }

    /** The items of the folder on screen. */
    public final List current() {
        // The stack is empty only before the first setRoot; a new empty list is returned then, so
        // changes to it are not kept.
        return stack.isEmpty() ? new ArrayList() : stack.get(stack.size() - 1);
    }

    /** Back to the folder opened before this one; false at the first level. */
    public final boolean goBack() {
        // The root level is never popped; returning false there lets the caller handle the back
        // press itself.
        if (stack.size() <= 1) {
            return false;
        }
        stack.remove(stack.size() - 1);
        titles.remove(titles.size() - 1);
        adapter.notifyDataSetChanged();
        return true;
    }

    public final boolean consumeBack() {
        return goBack();
    }

    private void open(View view, Object item) {
        if (item instanceof ItemContainer) {
            openFolder((ItemContainer) item);
            return;
        }
        if (!(item instanceof FileItem)) {
            return;
        }
        FileItem file = (FileItem) item;
        // Both conditions are needed: when there is no listener, the file is opened with the
        // system even if the caller handles opening. The listener receives false as the selected
        // flag.
        if (owner.callerHandleItemOpen && owner.operateListener != null) {
            owner.operateListener.onItemClick(view, false, file);
            return;
        }
        openFile(getContext(), file.path);
    }

    /** Loads folder's children in the background (when not loaded yet) and shows them. */
    public final void openFolder(final ItemContainer folder) {
        // Each open takes a new number. For example, tapping A and then B gives 1 and 2; if A's
        // load finishes after B's, it sees 2 instead of 1 and is dropped. goBack does not bump the
        // counter, so a load started before a back press still pushes its result.
        final int generation = ++loadGeneration;
        new AsyncTask<Void, Void, List>() {
            @Override
            protected List doInBackground(Void... voids) {
                try {
                    // Loads only when a config is set and the folder is not yet loaded. Exceptions
                    // are swallowed, so whatever children the folder already has are shown.
                    if (config != null && (folder.loadState == null || !folder.loadState.isLoaded())) {
                        config.loadContainer(folder);
                    }
                } catch (Exception ignored) {
                }
                // An album's own files list is used when it is not empty; otherwise the
                // container's children are shown.
                return folder instanceof AlbumNode && !((AlbumNode) folder).files.isEmpty()
                        ? ((AlbumNode) folder).files : folder.getAllChildren();
            }

            @Override
            protected void onPostExecute(List children) {
                // onPostExecute runs on the main thread, so this check and the push cannot
                // interleave with setRoot or goBack.
                if (generation != loadGeneration) {
                    return;
                }
                stack.add(children);
                titles.add(folder.name);
                adapter.notifyDataSetChanged();
                setSelection(0);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Opens a local file with the app the system picks for its type. */
    public static void openFile(Context context, String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String mime = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileUtils.toContentUri(context, file), mime != null ? mime : "*/*");
        // The read grant lets the chosen app open the content URI, and NEW_TASK is needed when the
        // context is not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no installed app handles the intent, a short toast is shown and the exception
            // goes no further.
            Toast.makeText(context, R.string.content_file_open_not_support, Toast.LENGTH_SHORT).show();
        }
    }

    private static final class RowHolder {
        TextView name;
        TextView info;
    }

    public final class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return current().size();
        }

        @Override
        public Object getItem(int position) {
            return current().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowHolder holder;
            if (convertView == null) {
                Context context = parent.getContext();
                // Converts 12 dp to pixels for the screen's density; rows use that amount at the
                // sides and half of it above and below.
                int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
                LinearLayout row = new LinearLayout(context);
                row.setOrientation(LinearLayout.VERTICAL);
                row.setPadding(pad, pad / 2, pad, pad / 2);
                holder = new RowHolder();
                holder.name = new TextView(context);
                holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                holder.name.setTextColor(Color.rgb(0x33, 0x33, 0x33));
                holder.name.setSingleLine(true);
                row.addView(holder.name);
                holder.info = new TextView(context);
                holder.info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                holder.info.setTextColor(Color.GRAY);
                row.addView(holder.info);
                row.setTag(holder);
                convertView = row;
            } else {
                // A recycled row carries its holder as its tag, so its text views are reused
                // without a lookup.
                holder = (RowHolder) convertView.getTag();
            }
            Object item = getItem(position);
            if (item instanceof ItemContainer) {
                ItemContainer folder = (ItemContainer) item;
                holder.name.setText(folder.name + "/");
                // The child count is shown only once the folder is loaded; before that the info
                // line is blank.
                holder.info.setText(folder.loadState != null && folder.loadState.isLoaded()
                        ? String.valueOf(folder.getAllChildren().size()) : "");
            } else if (item instanceof FileItem) {
                FileItem file = (FileItem) item;
                holder.name.setText(file.name);
                // The size and the modification date are separated by two spaces.
                holder.info.setText(FileSizeUtils.formatSize(file.getSize()) + "  "
                        + DateUtils.formatDate(file.modifiedTime));
            } else {
                // Any other row shows a ContentItem2's name or, otherwise, the object's string
                // form, with an empty info line.
                holder.name.setText(item instanceof ContentItem2 ? ((ContentItem2) item).name : String.valueOf(item));
                holder.info.setText("");
            }
            return convertView;
        }
    }
}
