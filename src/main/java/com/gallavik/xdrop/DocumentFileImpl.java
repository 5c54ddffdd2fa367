/*
 * Implements StorageFile on top of BaseTask3 document nodes opened through the content resolver.
 * An instance holds either a resolved document or a rootDocument plus a relative path. Most
 * queries resolve that path lazily by walking findChild and then cache the node in document.
 * setMode opens a read/write descriptor and the streams that read, readAt, writeBytes and setTime
 * use, and delete closes them again. The static readOnly flag is shared by every instance and
 * makes copyTo rename instead of copy.
 */
package com.gallavik.xdrop;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * Document 文件
 */
public final class DocumentFileImpl extends StorageFile {
    /**
     * Resolved node. It stays null for a root-plus-path instance until a lookup, create, or
     * setMode fills it.
     */
    public BaseTask3 document;
    public String path;
    /**
     * Base node that path is resolved against; getParent returns it directly.
     */
    public BaseTask3 rootDocument;
    public FileInputStream inputStream;
    public FileOutputStream outputStream;
    /**
     * Wraps outputStream with a 256 KiB buffer, and all writes go through it.
     */
    public BufferedOutputStream bufferedOutput;
    public ParcelFileDescriptor fileDescriptor;
    /**
     * Static, so setting it changes isVirtual and copyTo for all instances at once.
     */
    public static boolean readOnly;

    public DocumentFileImpl(Uri uri, boolean readonly) {
        Application context = AppContext.application;
        // Resolves the uri, then walks whatever part of its last segment lies beyond the resolved
        // node's own last segment. For example, a node segment "primary:A" and a uri segment
        // "primary:A/B/c.txt" leave "/B/c.txt"; the empty piece is skipped, then B and c.txt are
        // looked up.
        if (readonly) {
            document = BaseTask3.fromUri(context, uri);
            String lastPathStr = uri.getLastPathSegment().substring(this.document.getUri().getLastPathSegment().length());
            String[] paths = lastPathStr.split(File.separator);
            BaseTask3 document = this.document;
            for (String path : paths) {
                if (!TextUtils.isEmpty(path)) {
                    document = document.findChild(path);
                    if (document == null) {
                        // A missing child leaves this.document at the node from fromUri.
                        return;
                    }
                }
            }
            if (document != null) {
                this.document = document;
            }
        } else {
            // Otherwise it wraps the uri as a TreeDocument without any lookup.
            BaseTask3.TreeDocument object = new BaseTask3.TreeDocument(null);
            object.context = context;
            object.uri = uri;
            this.document = object;
        }
    }

    public DocumentFileImpl(BaseTask3 document) {
        this.document = document;
    }

    public DocumentFileImpl() {
    }

    /**
     * Walks path from rootDocument, reusing existing children and creating each missing segment as
     * a directory, the last one included. On success the deepest node is cached. A
     * SecurityException, or a created node that is null or absent, gives false.
     */
    @Override
    public boolean create() {
        if (rootDocument == null || path == null) {
            return false;
        }

        BaseTask3 parentDocument = rootDocument;
        String[] names = path.split(File.separator);
        for (String name : names) {
            BaseTask3 childDocument = parentDocument.findChild(name);
            if (childDocument != null) {
                parentDocument = childDocument;
                continue;
            }

            try {
                parentDocument = parentDocument.createDirectory(name);
            } catch (SecurityException e) {
                // 不开放存储权限
                return false;
            }

            if (parentDocument == null || !parentDocument.exists()) {
                return false;
            }
        }

        this.document = parentDocument;
        return true;
    }

    /**
     * Must run before read, readAt, writeBytes or setTime. If needed it creates the file as one
     * child named by the whole path. The descriptor is always opened "rw". Modes 2 and 3 build
     * output streams, mode 1 an input stream, and any other mode only opens the descriptor.
     */
    @Override
    public void setMode(int mode) throws FileNotFoundException {
        Context context = AppContext.application;
        if (document == null && rootDocument != null && path != null) {
            document = rootDocument.createFile(path);
        }

        if (document == null) {
            throw new IllegalArgumentException("can not create file");
        }

        ParcelFileDescriptor fileDescriptor = context.getContentResolver().openFileDescriptor(document.getUri(), "rw");
        this.fileDescriptor = fileDescriptor;
        if (mode == 3 || mode == 2) {
            outputStream = new FileOutputStream(fileDescriptor.getFileDescriptor());
            bufferedOutput = new BufferedOutputStream(outputStream, 256 * 1024);
        } else if (mode == 1) {
            inputStream = new FileInputStream(fileDescriptor.getFileDescriptor());
        }
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        if (inputStream == null) {
            throw new IOException("Target file do not opened!");
        }
        return inputStream.read(buffer);
    }

    @Override
    public void setTime(int mode, long pos) throws IOException {
        // Mode should match the one given to setMode, since it picks which stream's channel to
        // seek.
        FileChannel channel = null;
        if (mode == 3 || mode == 2) {
            if (bufferedOutput != null) {
                // Flushing first writes out bytes buffered at the old position before the channel
                // moves.
                bufferedOutput.flush();
            }
            channel = outputStream.getChannel();
        } else if (mode == 1) {
            channel = inputStream.getChannel();
        }
        channel.position(pos);
    }

    /**
     * Reads at most off bytes into buf starting at index 0, and returns the count or -1 at end of
     * stream.
     */
    @Override
    public int readAt(byte[] buf, int off) throws IOException {
        if (inputStream == null) {
            throw new IOException("Target file do not opened!");
        }
        return inputStream.read(buf, 0, off);
    }

    @Override
    public void writeBytes(byte[] buffer, int len) throws IOException {
        if (bufferedOutput == null) {
            throw new IOException("Target file do not opened!");
        }
        bufferedOutput.write(buffer, 0, len);
    }

    /**
     * Maps the node's "volume:relative" last segment onto a storage path. For example,
     * "primary:DCIM/a.jpg" becomes the primary volume's path plus DCIM/a.jpg. If there is no match
     * or no node, it returns File("").
     */
    @Override
    public File getFile() {
        if (document == null) {
            // Looks up the whole path as one child name.
            document = rootDocument.findChild(path);
        }

        if (document == null) {
            return new File("");
        }

        String mLastPathSegment = document.getUri().getLastPathSegment();
        String[] paths = mLastPathSegment.split(":");
        if (paths.length == 0) {
            return new File("");
        }

        String key = null;
        List<StorageInfo> storageInfoList = PathUtils.getStorageList(AppContext.application);
        for (StorageInfo storageInfo : storageInfoList) {
            // A volume's name is its uuid if set, else "primary" for the primary volume, else
            // empty. A non-primary volume with no uuid also matches "primary".
            String name = TextUtils.isEmpty(storageInfo.uuid) ? storageInfo.isPrimary ? "primary" : "" : storageInfo.uuid;
            if (name.equals(paths[0]) || ("primary".equals(paths[0]) && TextUtils.isEmpty(storageInfo.uuid) && !storageInfo.isPrimary)) {
                key = storageInfo.path;
                break;
            }
        }

        return key == null ? new File("") : paths.length < 2 ? new File(key) : new File(key, paths[1]);
    }

    @Override
    public Uri getUri() {
        return document == null ? null : document.getUri();
    }

    @Override
    public boolean canRead() {
        if (document == null && rootDocument != null && path != null) {
            document = rootDocument.findChild(path);
        }
        return document != null && document.canRead();
    }

    @Override
    public boolean canWrite() {
        if (document == null && rootDocument != null && path != null) {
            document = rootDocument.findChild(path);
        }
        return document != null && document.canWrite();
    }

    /**
     * Renames this node to file's name, expressed relative to this node's last segment. For
     * current a/b/c and target a/x/y, one leading part matches, so one "../" is added and then
     * x/y, giving ../x/y.
     */
    @Override
    public boolean isDocumentFile(StorageFile file) {
        String mPath = file.getName();
        String mLastPathSegment = document.getUri().getLastPathSegment();
        String[] targetParts = mPath.split(File.separator);
        String[] currentParts = mLastPathSegment.split(File.separator);
        int index = 0;
        while (index < targetParts.length - 1 && index < currentParts.length - 1 && targetParts[index].equals(currentParts[index])) {
            index++;
        }
        StringBuilder builder = new StringBuilder();
        // Adds one ".." per remaining directory level of the current path beyond the common
        // prefix.
        for (int i = 0; i < (currentParts.length - 1) - index; i++) {
            builder.append("..");
            builder.append(File.separator);
        }
        while (index < targetParts.length) {
            builder.append(targetParts[index]);
            builder.append(index == targetParts.length - 1 ? "" : File.separator);
            index++;
        }
        try {
            return document.renameTo(builder.toString());
        } catch (SecurityException e) {
            return false;
        }
    }

    @Override
    public boolean renameTo2(String newPath) {
        if (document != null && document.exists()) {
            try {
                return document.renameTo(newPath);
            } catch (SecurityException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Closes the streams and fileDescriptor; the document stays. outputStream is not closed
     * separately because it sits under bufferedOutput.
     */
    @Override
    public void delete() {
        if (bufferedOutput != null) {
            AndroidUtils.closeStreamQuietly(bufferedOutput);
            bufferedOutput = null;
            outputStream = null;
        }
        if (inputStream != null) {
            AndroidUtils.closeStreamQuietly(inputStream);
            inputStream = null;
        }
        if (fileDescriptor != null) {
            try {
                fileDescriptor.close();
            } catch (IOException e) {
            }
            fileDescriptor = null;
        }
    }

    /**
     * Creates path as a file under rootDocument as a side effect, and reports whether a node came
     * back. A null result replaces any cached node. A SecurityException keeps the previous one.
     */
    @Override
    public boolean isDirectory() {
        if (rootDocument == null || path == null) {
            return false;
        }

        try {
            document = rootDocument.createFile(path);
        } catch (SecurityException e) {
            // 不开放存储权限
        }

        return document != null;
    }

    /**
     * A path-only lookup here treats the whole path as one child name, unlike the segment walk in
     * exists.
     */
    @Override
    public boolean isFile() {
        try {
            if (document != null) {
                return document.isFile();
            }

            if (rootDocument != null && path != null) {
                BaseTask3 file = rootDocument.findChild(path);
                document = file;
                return file != null && file.isFile();
            }

            return false;
        } catch (SecurityException e) {
            // 不开放存储权限
        } finally {
            // Every call sleeps 200 ms in finally, early returns included.
            try {
                Thread.sleep(200L);
            } catch (InterruptedException iex) {
            }
        }
        return false;
    }

    /**
     * Walks path segment by segment, skipping empty ones, so "/a//b" looks up a then b. A full
     * match is cached.
     */
    @Override
    public boolean exists() {
        if (document != null) {
            return document.exists();
        }
        if (rootDocument == null || path == null) {
            return false;
        }

        // 逐级查找，会耗时
        BaseTask3 parentDocument = rootDocument;
        String[] names = path.split(File.separator);
        for (String name : names) {
            if (TextUtils.isEmpty(name)) {
                continue;
            }

            parentDocument = parentDocument.findChild(name);
            if (parentDocument == null) {
                return false;
            }
        }

        document = parentDocument;
        return true;
    }

    /**
     * Returns the node's uri string, not a display name. It is empty when the path cannot be
     * resolved.
     */
    @Override
    public String getName() {
        if (document != null) {
            return document.getUri().toString();
        }

        if (rootDocument == null || path == null) {
            return "";
        }

        // 逐级查找，会耗时
        BaseTask3 parentDocument = rootDocument;
        String[] names = path.split(File.separator);
        for (String name : names) {
            if (TextUtils.isEmpty(name)) {
                continue;
            }

            parentDocument = parentDocument.findChild(name);
            if (parentDocument == null) {
                return "";
            }
        }

        document = parentDocument;
        return document.getUri().toString();
    }

    /**
     * Returns the node's display name, or without a node the last non-empty path segment, so
     * "/a/b" gives b.
     */
    @Override
    public String getPath() {
        if (document != null) {
            return document.getName();
        }

        if (rootDocument != null && !TextUtils.isEmpty(path)) {
            String[] names = path.split(File.separator);
            // Happens when path holds only separators, such as "/", and then the raw path is
            // returned.
            if (names.length == 0) {
                return path;
            }

            for (int i = names.length - 1; i >= 0; i--) {
                if (!TextUtils.isEmpty(names[i])) {
                    return names[i];
                }
            }
        }

        return "";
    }

    /**
     * With a rootDocument the parent is always the root itself, whatever depth path has.
     */
    @Override
    public StorageFile getParent() {
        if (rootDocument != null) {
            return new DocumentFileImpl(rootDocument);
        }

        BaseTask3 parentDocument = (BaseTask3) document.parent;
        return parentDocument == null ? null : new DocumentFileImpl(parentDocument);
    }

    /**
     * Reports whether the resolved node is a directory. A missing segment gives false without
     * caching.
     */
    @Override
    public boolean isReadOnly() {
        if (document != null) {
            return document.isDirectory();
        }

        if (rootDocument != null && path != null) {
            // 逐级查找，会耗时
            BaseTask3 parentDocument = rootDocument;
            String[] names = path.split(File.separator);
            for (String name : names) {
                if (TextUtils.isEmpty(name)) {
                    continue;
                }

                parentDocument = parentDocument.findChild(name);
                if (parentDocument == null) {
                    return false;
                }
            }

            document = parentDocument;
        }

        return document != null && document.isDirectory();
    }

    @Override
    public boolean isHidden() {
        // A name starting with "." counts as hidden; without a node, the last non-empty path
        // segment is checked.
        if (document != null) {
            return document.getName().startsWith(".");
        }

        if (TextUtils.isEmpty(path)) {
            return false;
        }

        String[] names = path.split(File.separator);
        if (names.length == 0) {
            return false;
        }

        for (int i = names.length - 1; i >= 0; i--) {
            if (!TextUtils.isEmpty(names[i])) {
                return names[i].startsWith(".");
            }
        }

        return false;
    }

    @Override
    public boolean isVirtual() {
        return readOnly;
    }

    /**
     * Resolves and caches the node like exists. It returns 0 when any segment is missing.
     */
    @Override
    public long lastModified() {
        if (document == null && rootDocument != null && path != null) {
            // 逐级查找，会耗时
            BaseTask3 parentDocument = rootDocument;
            String[] names = path.split(File.separator);
            for (String name : names) {
                if (TextUtils.isEmpty(name)) {
                    continue;
                }

                parentDocument = parentDocument.findChild(name);
                if (parentDocument == null) {
                    return 0;
                }
            }

            document = parentDocument;
        }

        return document == null ? 0 : document.lastModified();
    }

    @Override
    public void setLength(long time) {

    }

    /**
     * Same lazy resolution as lastModified. It returns 0 if unresolved.
     */
    @Override
    public long length2() {
        if (document == null && rootDocument != null && path != null) {
            // 逐级查找，会耗时
            BaseTask3 parentDocument = rootDocument;
            String[] names = path.split(File.separator);
            for (String name : names) {
                if (TextUtils.isEmpty(name)) {
                    continue;
                }

                parentDocument = parentDocument.findChild(name);
                if (parentDocument == null) {
                    return 0;
                }
            }

            document = parentDocument;
        }

        return document == null ? 0 : document.length();
    }

    /**
     * Does not resolve from rootDocument, so a path-only instance returns null until a node is
     * cached. Each child is wrapped without a root or path.
     */
    @Override
    public StorageFile[] listFiles() {
        if (document == null) {
            return null;
        }

        BaseTask3[] documents = document.listFiles();
        if (documents == null) {
            return null;
        }

        List<StorageFile> files = new ArrayList<>();
        for (BaseTask3 doc : documents) {
            files.add(new DocumentFileImpl(doc));
        }
        return files.toArray(new StorageFile[0]);
    }

    @Override
    public StorageFile[] listFilesWithFilter(ItemFilter encode) {
        if (document == null) {
            return null;
        }

        BaseTask3[] documents = document.listFiles();
        if (documents == null) {
            return null;
        }

        List<StorageFile> files = new ArrayList<>();
        for (BaseTask3 doc : documents) {
            DocumentFileImpl file = new DocumentFileImpl(doc);
            // The filter sees each wrapper before it is added.
            if (encode.accept(file)) {
                files.add(file);
            }
        }
        return files.toArray(new StorageFile[0]);
    }

    @Override
    public boolean copyTo(StorageFile dest) {
        if (document == null || !document.exists()) {
            return false;
        }

        // In readOnly mode this moves the node by a relative rename, built as in isDocumentFile,
        // rather than copying bytes.
        if (readOnly) {
            String mPath = dest.getName();
            String mLastPathSegment = document.getUri().getLastPathSegment();
            String[] targetParts = mPath.split(File.separator);
            String[] currentParts = mLastPathSegment.split(File.separator);
            int index = 0;
            while (index < targetParts.length - 1 && index < currentParts.length - 1 && targetParts[index].equals(currentParts[index])) {
                index++;
            }
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < (currentParts.length - 1) - index; i++) {
                builder.append("..");
                builder.append(File.separator);
            }
            while (index < targetParts.length) {
                builder.append(targetParts[index]);
                builder.append(index == targetParts.length - 1 ? "" : File.separator);
                index++;
            }
            try {
                return document.renameTo(builder.toString());
            } catch (SecurityException e) {
                return false;
            }
        }

        try {
            // Otherwise it copies the content through DateUtils.copy. An IOException gives false.
            DateUtils.copy(this, dest);
            return true;
        } catch (IOException ex) {
            return false;
        }
    }
}
