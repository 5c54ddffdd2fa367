/*
 * File abstraction with local-file and document-URI implementations, plus static factories.
 * createChild checks a child name and builds the matching child type for the parent.
 * createUniqueFile uses createChild to probe for a free name. fromPathOrUri decides between a
 * document or a local file from the string given.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;

public abstract class StorageFile {

    public abstract Uri getUri();

    public abstract File getFile();

    public abstract boolean create();

    public abstract boolean exists();

    public abstract long length2();

    public abstract boolean isDirectory();

    public abstract boolean isReadOnly();

    public abstract boolean isHidden();

    public abstract boolean isFile();

    public abstract StorageFile[] listFiles();

    public abstract void setLength(long length);

    public abstract void setMode(int mode) throws FileNotFoundException;

    public abstract String getName();

    public abstract String getPath();

    public abstract int read(byte[] data) throws IOException;

    public abstract int readAt(byte[] data, int position) throws IOException;

    public abstract void writeBytes(byte[] data, int length) throws IOException;

    public abstract void delete();

    public abstract long lastModified();

    public abstract void setTime(int seconds, long lastModified) throws IOException;

    public abstract StorageFile getParent();

    public abstract boolean canRead();

    public abstract boolean canWrite();

    public abstract boolean isVirtual();

    public abstract StorageFile[] listFilesWithFilter(ItemFilter filter);

    public abstract boolean copyTo(StorageFile target);


    /**
     * Base implementation always throws; only a subclass that overrides it supports renaming.
     */
    public boolean renameTo2(String newName) {
        throw new IllegalArgumentException("only document support renameTo(displayName) method");
    }

    public boolean isDocumentFile(StorageFile other) {
        return other instanceof LocalFile;
    }

    /**
     * Tries "name", then "base (1).ext", "base (2).ext" and so on until a child does not exist; a
     * name without an extension gets "base (1)". The parent must be a LocalFile or
     * DocumentFileImpl, since createChild returns null for others and exists() would then fail.
     */
    public static StorageFile createUniqueFile(StorageFile parent, String name) {
        String ext = FileUtils.getExtension(name);
        String basename = FileUtils.getBaseName(name);
        StorageFile newFile;
        int i = 0;

        while (true) {
            newFile = createChild(parent, name);
            if (!newFile.exists())
                break;

            i++;

            name = basename + " (" + i + ")" + (ext.length() > 0 ? "." + ext : ext);
        }

        return newFile;

    }

    public static StorageFile createChild(StorageFile parent, String name) {
        // Any ".." segment is rejected (for example "a/../b"), so the child cannot point outside
        // its parent; a null name skips the check.
        if (name != null && leavesParent(name)) {
            throw new IllegalArgumentException("child name must stay inside its parent: " + name);
        }

        if (parent instanceof LocalFile) {
            return new LocalFile((LocalFile) parent, name);
        }

        if (parent instanceof DocumentFileImpl) {
            DocumentFileImpl child = new DocumentFileImpl();
            DocumentFileImpl documentParent = (DocumentFileImpl) parent;
            // A document child keeps the parent's document as its root and stores the name as its
            // path, with one leading separator removed.
            child.rootDocument = documentParent.document;
            child.path = name.startsWith(File.separator) ? name.substring(1) : name;
            return child;
        }

        // Other parent types produce no child.
        return null;
    }

    private static boolean leavesParent(String name) {
        // Splits on both forward slashes and backslashes, so "a\..\b" is caught as well.
        for (String segment : name.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    public static StorageFile fromPathOrUri(String uriString) {
        Uri uri = Uri.parse(uriString);
        // Strings that parse to a document URI become DocumentFileImpl; anything else is treated
        // as a local path.
        return isDocumentUri(AppContext.application, uri) ? new DocumentFileImpl(uri, false) : new LocalFile(uriString);
    }

    public static boolean isDocumentUri(Context context, Uri uri) {
        try {
            return DocumentsContract.isDocumentUri(context, uri);
        } catch (NoClassDefFoundError e) {
            try {
                LinkedHashMap info = new LinkedHashMap();
                info.put("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
                info.put("release", Build.VERSION.RELEASE);
                info.put("model", Build.MODEL);
                info.put("manufacturer", Build.MANUFACTURER);
                ErrorReporter.reportEvent(context, "ERR_C_DocContract_NotFound", info);
            } catch (Exception e2) {
                // reporting is best effort
            }
            return false;
        }

    }
}
