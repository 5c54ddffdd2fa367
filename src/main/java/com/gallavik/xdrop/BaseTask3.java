package com.gallavik.xdrop;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Shared base of three kinds of object (kept apart by {@link #kind}):
 * <ul>
 * <li>kind 4: a fire-and-forget job. TaskExecutor submits {@link #runnable} (a TaskRunnable of
 * type 3) to a pool, which calls {@link #execute()} on the worker thread and drops any error. A
 * job is also a Runnable that can be handed to an executor directly.</li>
 * <li>kind 0: an HTTP response body (UrlResponseBody): status, headers, length and stream.</li>
 * <li>kind 5: a document from a tree URI, made by {@link #fromUri(Context, Uri)}.</li>
 * </ul>
 * The job step is named differently by the subclasses (execute, run, reportResult, await,
 * searchAll, doRun, perform, reportDuration); each name hands over to the next, so whichever one a
 * subclass overrides is the one that runs.
 */
public abstract class BaseTask3 implements Runnable {
    public final int kind;
    /** The pool entry for a job: runs {@link #execute()} and swallows what it throws. */
    public final Runnable runnable;
    /** Response headers (a HashMap of String to String), filled by the response subclasses. */
    public Object headers;

    public BaseTask3(int kind) {
        this.kind = kind;
        this.runnable = new TaskRunnable(3, this);
    }

    public BaseTask3() {
        this(0);
    }

    // ---- job ----

    public void execute() {
        run();
    }

    @Override
    public void run() {
        reportResult();
    }

    public void reportResult() {
        await();
    }

    public void await() {
        searchAll();
    }

    public void searchAll() {
        doRun();
    }

    public void doRun() {
        perform();
    }

    public void perform() {
        reportDuration();
    }

    /** Last name of the job step; a job with nothing to do leaves it as is. */
    public void reportDuration() {
    }

    // ---- response body ----

    /** Body length in bytes as the response declares it. */
    public long contentLength() {
        throw new UnsupportedOperationException("not a response: kind " + kind);
    }

    /** HTTP status code. */
    public int getResponseCode2() {
        throw new UnsupportedOperationException("not a response: kind " + kind);
    }

    /** The body stream. */
    public InputStream openStream() throws IOException {
        throw new UnsupportedOperationException("not a response: kind " + kind);
    }

    /** A response header from {@link #headers}, or null. */
    public String getHeader(String name) {
        Object map = this.headers;
        if (map instanceof Map) {
            Object v = ((Map) map).get(name);
            return v == null ? null : v.toString();
        }
        return null;
    }

    public final int getStatusCode() {
        return getResponseCode2();
    }

    public final long getContentLength() {
        return contentLength();
    }

    public final InputStream getInputStream() throws IOException {
        return openStream();
    }

    // ---- tree document ----

    /** A document for a tree URI (as granted by ACTION_OPEN_DOCUMENT_TREE). */
    public static BaseTask3 fromUri(Context context, Uri treeUri) {
        return new TreeDocument(context, treeUri);
    }

    /** The directory this document was listed or found in; null for a root. */
    public BaseTask3 parent;

    /** Whether the app may write into this document; false for anything but a tree document. */
    public boolean canWrite() {
        return false;
    }

    // The document members below answer "nothing there" for the kinds that are no document.

    public Uri getUri() {
        return null;
    }

    public String getName() {
        return null;
    }

    public boolean exists() {
        return false;
    }

    public boolean canRead() {
        return false;
    }

    public boolean isDirectory() {
        return false;
    }

    public boolean isFile() {
        return false;
    }

    public long length() {
        return 0;
    }

    public long lastModified() {
        return 0;
    }

    public BaseTask3[] listFiles() {
        return new BaseTask3[0];
    }

    public boolean renameTo(String displayName) {
        return false;
    }

    /** The child reached by name; a name with '/' is walked one segment at a time. */
    public BaseTask3 findChild(String name) {
        BaseTask3 current = this;
        for (String segment : name.split("/")) {
            if (TextUtils.isEmpty(segment)) {
                continue;
            }
            BaseTask3 found = null;
            for (BaseTask3 child : current.listFiles()) {
                if (segment.equals(child.getName())) {
                    found = child;
                    break;
                }
            }
            if (found == null) {
                return null;
            }
            current = found;
        }
        return current;
    }

    public BaseTask3 createDirectory(String name) {
        return null;
    }

    /** Creates the file at name (a '/'-separated path below this directory, missing folders made too). */
    public BaseTask3 createFile(String name) {
        return null;
    }

    static final class TreeDocument extends BaseTask3 {
        Context context;
        Uri uri;

        /** An empty document; the caller sets context and uri. */
        TreeDocument(BaseTask3 parent) {
            super(5);
            this.parent = parent;
        }

        TreeDocument(BaseTask3 parent, Context context, Uri documentUri) {
            this(parent);
            this.context = context;
            this.uri = documentUri;
        }

        TreeDocument(Context context, Uri treeUri) {
            super(5);
            this.context = context;
            Uri doc = treeUri;
            try {
                String id = DocumentsContract.isDocumentUri(context, treeUri)
                        ? DocumentsContract.getDocumentId(treeUri)
                        : DocumentsContract.getTreeDocumentId(treeUri);
                doc = DocumentsContract.buildDocumentUriUsingTree(treeUri, id);
            } catch (Exception ignored) {
                // Not a tree URI: use it as it is.
            }
            this.uri = doc;
        }

        @Override
        public boolean canWrite() {
            if (context.checkCallingOrSelfUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            String type = null;
            int flags = 0;
            Cursor c = null;
            try {
                c = context.getContentResolver().query(uri, new String[]{
                        DocumentsContract.Document.COLUMN_MIME_TYPE,
                        DocumentsContract.Document.COLUMN_FLAGS}, null, null, null);
                if (c != null && c.moveToFirst()) {
                    type = c.isNull(0) ? null : c.getString(0);
                    flags = c.isNull(1) ? 0 : c.getInt(1);
                }
            } catch (Exception e) {
                return false;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            if (TextUtils.isEmpty(type)) {
                return false;
            }
            if ((flags & DocumentsContract.Document.FLAG_SUPPORTS_DELETE) != 0) {
                return true;
            }
            if (DocumentsContract.Document.MIME_TYPE_DIR.equals(type)
                    && (flags & DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE) != 0) {
                return true;
            }
            return (flags & DocumentsContract.Document.FLAG_SUPPORTS_WRITE) != 0;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        private String queryString(String column) {
            Cursor c = null;
            try {
                c = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
                if (c != null && c.moveToFirst() && !c.isNull(0)) {
                    return c.getString(0);
                }
                return null;
            } catch (Exception e) {
                return null;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        private long queryLong(String column) {
            Cursor c = null;
            try {
                c = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
                if (c != null && c.moveToFirst() && !c.isNull(0)) {
                    return c.getLong(0);
                }
                return 0;
            } catch (Exception e) {
                return 0;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        @Override
        public String getName() {
            return queryString(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
        }

        @Override
        public boolean exists() {
            return queryString(DocumentsContract.Document.COLUMN_DOCUMENT_ID) != null;
        }

        @Override
        public boolean canRead() {
            if (context.checkCallingOrSelfUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            return !TextUtils.isEmpty(queryString(DocumentsContract.Document.COLUMN_MIME_TYPE));
        }

        @Override
        public boolean isDirectory() {
            return DocumentsContract.Document.MIME_TYPE_DIR.equals(queryString(DocumentsContract.Document.COLUMN_MIME_TYPE));
        }

        @Override
        public boolean isFile() {
            String type = queryString(DocumentsContract.Document.COLUMN_MIME_TYPE);
            return !DocumentsContract.Document.MIME_TYPE_DIR.equals(type) && !TextUtils.isEmpty(type);
        }

        @Override
        public long length() {
            return queryLong(DocumentsContract.Document.COLUMN_SIZE);
        }

        @Override
        public long lastModified() {
            return queryLong(DocumentsContract.Document.COLUMN_LAST_MODIFIED);
        }

        @Override
        public BaseTask3[] listFiles() {
            java.util.ArrayList<BaseTask3> children = new java.util.ArrayList<BaseTask3>();
            Cursor c = null;
            try {
                Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri,
                        DocumentsContract.getDocumentId(uri));
                c = context.getContentResolver().query(childrenUri,
                        new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID}, null, null, null);
                while (c != null && c.moveToNext()) {
                    Uri child = DocumentsContract.buildDocumentUriUsingTree(uri, c.getString(0));
                    children.add(new TreeDocument(this, context, child));
                }
            } catch (Exception ignored) {
                // unreadable folder: no children
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return children.toArray(new BaseTask3[0]);
        }

        @Override
        public boolean renameTo(String displayName) {
            try {
                Uri renamed = DocumentsContract.renameDocument(context.getContentResolver(), uri, displayName);
                if (renamed == null) {
                    return false;
                }
                uri = renamed;
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        private BaseTask3 create(String mimeType, String name) {
            try {
                Uri created = DocumentsContract.createDocument(context.getContentResolver(), uri, mimeType, name);
                return created == null ? null : new TreeDocument(this, context, created);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public BaseTask3 createDirectory(String name) {
            return create(DocumentsContract.Document.MIME_TYPE_DIR, name);
        }

        @Override
        public BaseTask3 createFile(String name) {
            BaseTask3 dir = this;
            String[] segments = name.split("/");
            int last = segments.length - 1;
            while (last >= 0 && TextUtils.isEmpty(segments[last])) {
                last--;
            }
            if (last < 0) {
                return null;
            }
            for (int i = 0; i < last; i++) {
                if (TextUtils.isEmpty(segments[i])) {
                    continue;
                }
                BaseTask3 next = dir.findChild(segments[i]);
                if (next == null) {
                    next = dir.createDirectory(segments[i]);
                }
                if (next == null) {
                    return null;
                }
                dir = next;
            }
            String fileName = segments[last];
            String mimeType = null;
            int dot = fileName.lastIndexOf('.');
            if (dot >= 0) {
                mimeType = android.webkit.MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase(java.util.Locale.US));
            }
            return ((TreeDocument) dir).create(mimeType == null ? "application/octet-stream" : mimeType, fileName);
        }
    }
}
