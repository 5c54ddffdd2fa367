package com.gallavik.xdrop;

import android.content.Context;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the files of the storage whose names end with one of extensions (documents, e-books,
 * archives; kind 0, 1 and 2), newest first, as the "items" of its content type.
 */
public final class ExtensionLoader extends ConfiguredContextHolder {
    public final int kind;
    /** Lower-case name endings with the dot, e.g. ".pdf"; set by the owner after construction. */
    public String[] extensions = new String[0];

    public ExtensionLoader(Context context, AppListAdapter config, int kind) {
        super(context, config);
        this.kind = kind;
    }

    /** Whether the name of path ends with one of the extensions (ignoring case). */
    public final boolean matches(String path) {
        String lower = path.toLowerCase(java.util.Locale.US);
        for (String extension : extensions) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void loadItems(AppGroup group) {
        final List<FileItem> items = new ArrayList<FileItem>();
        final String[] endings = extensions;
        if (endings.length > 0) {
            // One LIKE per extension, each bound as a parameter; hidden folders are skipped.
            StringBuilder selection = new StringBuilder("(");
            String[] args = new String[endings.length];
            for (int i = 0; i < endings.length; i++) {
                if (i > 0) {
                    selection.append(" OR ");
                }
                selection.append("_data LIKE ?");
                args[i] = "%" + endings[i];
            }
            selection.append(") AND _data NOT LIKE '%/.%'");
            final List<String> paths = new ArrayList<String>();
            android.database.Cursor c = null;
            try {
                c = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                        new String[]{"_data"}, selection.toString(), args, "date_modified DESC");
                while (c != null && c.moveToNext()) {
                    String path = c.getString(0);
                    if (path != null) {
                        paths.add(path);
                    }
                }
            } catch (Exception ignored) {
                // a provider that refuses the query lists nothing
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            for (String path : paths) {
                // LIKE ignores case only for ASCII, so the ending is checked again here.
                if (!matches(path) || new File(path).isDirectory()) {
                    continue;
                }
                FileItem item = HtmlUtils.createItem(context, path);
                if (item != null) {
                    items.add(item);
                }
            }
        }
        group.setContents(null, items);
    }
}
