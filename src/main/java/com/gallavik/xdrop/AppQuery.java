package com.gallavik.xdrop;

import android.content.Context;
import android.content.Intent;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Several small holders under one name (the app code builds each with its own constructor):
 * <ul>
 * <li>the load state of a content group: {@link #AppQuery(LoadState)}, isLoaded, setState;</li>
 * <li>a name-keyed cache of path nodes held by soft references: {@link #AppQuery(int)},
 * getEntry, putEntry;</li>
 * <li>a native library found inside an APK ({@code new AppQuery(1, false)}: file, entry) or the
 * content of a share dialog ({@code new AppQuery(28, false)}: message, listener);</li>
 * <li>the data source of a content view: {@link #AppQuery(ContentType)};</li>
 * <li>a dialog or fragment callback bound to its owner (owner, controller, arg, kind).</li>
 * </ul>
 */
public class AppQuery implements AppSource, ActionCallback {
    /** Shared empty share content. */
    public static final AppQuery defaultInstance = new AppQuery(28, false);

    public final int kind;

    /* load state */
    public volatile LoadState state;

    /* cache */
    public int capacity;
    public Object entries = new HashMap();
    public ReferenceQueue<Object> referenceQueue = new ReferenceQueue<Object>();

    /* library entry */
    public ZipFile file;
    public ZipEntry entry;

    /* share content */
    public String message;
    public ActionCallback listener;

    /* data source */
    public ContentType contentType;

    /* bound callback */
    public Object owner;
    public Object controller;
    public Object arg;
    /** For a peer-data callback: the controller's transfer service, and the session to fetch into. */
    public Object binder;
    public Object sessionId;

    public AppQuery(LoadState state) {
        this.kind = -1;
        this.state = state;
    }

    /** A cache holding up to capacity entries (older ones are dropped first when full). */
    public AppQuery(int capacity) {
        this.kind = -1;
        this.capacity = capacity;
    }

    public AppQuery(int kind, boolean unused) {
        this.kind = kind;
    }

    public AppQuery(ContentType contentType) {
        this.kind = -1;
        this.contentType = contentType;
    }

    /** A callback for owner (an activity or controller) with an argument; kind says which. */
    public AppQuery(Object owner, Object arg, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.controller = owner;
        this.arg = arg;
        if (owner instanceof SharePeerController) {
            this.binder = ((SharePeerController) owner).service;
        }
    }

    public final boolean isLoaded() {
        return state == LoadState.LOADED;
    }

    /** Loading has ended, well or not. */
    public final boolean isComplete() {
        return state == LoadState.LOADED || state == LoadState.ERROR;
    }

    public final void setState(LoadState state) {
        this.state = state;
    }

    /** The cached value under name, or null when absent or already collected. */
    public final synchronized Object getEntry(String name) {
        purge();
        Reference<?> ref = (Reference<?>) ((HashMap) entries).get(name);
        return ref != null ? ref.get() : null;
    }

    public final synchronized void putEntry(String name, Object value) {
        purge();
        HashMap map = (HashMap) entries;
        if (!map.containsKey(name) && capacity > 0 && map.size() >= capacity) {
            // Drop one entry to stay within capacity.
            Object first = map.keySet().iterator().next();
            map.remove(first);
        }
        map.put(name, new SoftReference<Object>(value, referenceQueue));
    }

    /** Removes the entries whose values the collector has reclaimed. */
    private void purge() {
        Reference<?> ref;
        while ((ref = referenceQueue.poll()) != null) {
            ((HashMap) entries).values().remove(ref);
        }
    }

    /**
     * A media or package change makes a loaded group stale: it goes back to UNLOAD, so the next
     * view of it loads again.
     */
    public static void handleBroadcast(AppQuery query, Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return;
        }
        if (Intent.ACTION_MEDIA_MOUNTED.equals(action) || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
                || Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action)
                || action.endsWith("media_state_changed") || action.endsWith("package_state_changed")) {
            if (query.state != LoadState.LOADING) {
                query.setState(LoadState.UNLOAD);
            }
        }
    }

    /** Share content: passes the user's choice on to the dialog's listener. */
    @Override
    public void onConfirm() {
        // Kind 18: the "new version from a peer" prompt; confirming opens the installer for it.
        if (kind == 18 && owner instanceof Context && arg instanceof UpdateInfo
                && ((UpdateInfo) arg).input != null) {
            Context context = (Context) owner;
            try {
                AppUtils2.installApk(context, FileUtils.toContentUri(context,
                        new java.io.File(((UpdateInfo) arg).input.toString())));
            } catch (Exception ignored) {
                // No installer available.
            }
            return;
        }
        if (listener != null) {
            listener.onConfirm();
        }
    }

    @Override
    public void onReject() {
        if (listener != null) {
            listener.onReject();
        }
    }
}
