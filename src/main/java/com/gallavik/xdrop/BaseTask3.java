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

    /** Whether the app may write into this document; false for anything but a tree document. */
    public boolean canWrite() {
        return false;
    }

    static final class TreeDocument extends BaseTask3 {
        final Context context;
        final Uri uri;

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
    }
}
