package com.gallavik.xdrop;

import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A file reached through a path (LocalFile), with java.io-style members (open/read/close,
 * mkdirs, createNewFile, renameTo). It is also a StorageFile: the StorageFile members are
 * answered through the java.io-style ones, so a DataFile can go wherever a StorageFile is taken.
 */
public abstract class DataFile extends StorageFile {

    public abstract boolean createNewFile();

    public abstract boolean mkdirs();

    public abstract long length();

    public abstract boolean isLocal();

    public abstract String getAbsolutePath();

    public abstract void open(int flags) throws FileNotFoundException;

    public abstract int read(byte[] buf, int n) throws IOException;

    public abstract void close();

    public abstract boolean renameTo(DataFile file);

    @Override
    public abstract DataFile getParent();

    @Override
    public abstract DataFile[] listFiles();

    public abstract DataFile[] listFiles(ItemFilter filter);

    /** A file for a plain path or a file:// URI. */
    public static DataFile fromPath(String path) {
        return new LocalFile(path);
    }

    /**
     * A file for a path or URI. Document (SAF) URIs have no path to open and are refused: use
     * StorageFile.fromPathOrUri for those.
     */
    public static DataFile fromPathOrUri(String pathOrUri) {
        Uri uri = Uri.parse(pathOrUri);
        if (isDocumentUri(AppContext.application, uri)) {
            throw new IllegalArgumentException("document uri has no local path: " + pathOrUri);
        }
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            return new LocalFile(uri.getPath());
        }
        return new LocalFile(pathOrUri);
    }

    /** The child called name of parent (not created). A name that climbs out with ".." is refused. */
    public static DataFile createChild(DataFile parent, String name) {
        if (name != null) {
            for (String segment : name.split("[/\\\\]")) {
                if ("..".equals(segment)) {
                    throw new IllegalArgumentException("child name must stay inside its parent: " + name);
                }
            }
        }
        return new LocalFile((LocalFile) parent, name);
    }

    public static DataFile child(DataFile parent, String name) {
        return createChild(parent, name);
    }

    public final DataFile getParentFile() {
        return getParent();
    }

    public final File toFile() {
        return getFile();
    }

    public final Uri toUri() {
        return getUri();
    }

    public final boolean createFile() {
        return createNewFile();
    }

    public final void write(byte[] buf, int n) throws IOException {
        writeBytes(buf, n);
    }

    // StorageFile members, answered through the ones above.

    @Override
    public boolean create() {
        return createNewFile();
    }

    @Override
    public long length2() {
        return length();
    }

    @Override
    public boolean isReadOnly() {
        return !canWrite();
    }

    @Override
    public boolean isFile() {
        return exists() && !isDirectory();
    }

    @Override
    public void setMode(int mode) throws FileNotFoundException {
        open(mode);
    }

    @Override
    public String getPath() {
        return getAbsolutePath();
    }

    @Override
    public int readAt(byte[] data, int length) throws IOException {
        return read(data, length);
    }

    @Override
    public boolean isVirtual() {
        return !isLocal();
    }

    /** The children the filter keeps; null when this is no listable directory. */
    @Override
    public DataFile[] listFilesWithFilter(ItemFilter filter) {
        return listFiles(filter);
    }

    /** Copies the bytes of this file into target, which is created or overwritten. */
    @Override
    public boolean copyTo(StorageFile target) {
        byte[] buf = new byte[64 * 1024];
        try {
            open(1);
            target.create();
            target.setMode(2);
            int n;
            while ((n = read(buf)) > 0) {
                target.writeBytes(buf, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close();
            if (target instanceof DataFile) {
                ((DataFile) target).close();
            }
        }
    }
}
