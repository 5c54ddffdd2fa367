/*
 * Runs one image load through a small state machine. begin shows the placeholder and obtains a
 * size. onSizeReady answers from the memory cache or queues a prioritized worker task. The result
 * or failure then comes back on the callback executor. The volatile status field is shared by the
 * calling thread, the worker and the callback executor, and each step re-checks it, so a request
 * cleared or cancelled in between delivers nothing.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.concurrent.Executor;

/**
 * One load into one target: shows the placeholder, waits for the target's size, answers from the
 * memory cache or runs the engine on a worker, then hands the image (with its transition) to the
 * target on the callback executor. A failed load starts the error request, if any, into the
 * same target.
 */
public final class SingleRequest implements Request, SizeReadyCallback {
    private static final String TAG = "SingleRequest";

    private final com.bumptech.glide.Glide glide;
    private final Context context;
    private final Object model;
    private final BaseOptions options;
    private final boolean asBitmap;
    private final TransitionOptions transitionOptions;
    private final ImageTarget target;
    private final ImageTarget listener;
    private final RequestBuilder errorBuilder;
    private final Executor callbackExecutor;

    /**
     * Lifecycle: PENDING until begin, WAITING_FOR_SIZE until onSizeReady, RUNNING while loading,
     * then COMPLETE, FAILED or CLEARED.
     */
    private static final int PENDING = 0, WAITING_FOR_SIZE = 1, RUNNING = 2, COMPLETE = 3, FAILED = 4, CLEARED = 5;
    private volatile int status = PENDING;

    SingleRequest(com.bumptech.glide.Glide glide, Context context, Object model, BaseOptions options, boolean asBitmap,
                  TransitionOptions transitionOptions, ImageTarget target, ImageTarget listener,
                  RequestBuilder errorBuilder, Executor callbackExecutor) {
        this.glide = glide;
        this.context = context;
        this.model = model;
        this.options = options;
        this.asBitmap = asBitmap;
        this.transitionOptions = transitionOptions;
        this.target = target;
        this.listener = listener;
        this.errorBuilder = errorBuilder;
        this.callbackExecutor = callbackExecutor;
    }

    /**
     * Resource id 0 means no drawable is set; a resource that fails to load also yields null
     * instead of throwing.
     */
    private Drawable drawable(int resId) {
        if (resId == 0) {
            return null;
        }
        try {
            return context.getResources().getDrawable(resId, context.getTheme());
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public void begin() {
        // A null model fails at once without showing the placeholder; onFailed then gives the
        // target the error drawable or the placeholder.
        if (model == null) {
            onFailed(new IllegalArgumentException("Received null model"));
            return;
        }
        status = WAITING_FOR_SIZE;
        target.onLoadStarted(drawable(options.placeholderId));
        // Both overrides must be positive to skip measuring; for example, 200x0 still asks the
        // target for its size.
        if (options.overrideWidth > 0 && options.overrideHeight > 0) {
            onSizeReady(options.overrideWidth, options.overrideHeight);
        } else {
            target.getSize(this);
        }
    }

    /** Called by the target once it knows its size. */
    public void onSizeReady(final int width, final int height) {
        // Ignores a size that arrives twice or after clear or cancel, so only the first callback
        // while waiting starts a load.
        if (status != WAITING_FOR_SIZE) {
            return;
        }
        status = RUNNING;
        final LoadEngine engine = glide.engine;
        // The key includes width, height, options and asBitmap, so the same model at another size
        // misses the cache.
        final String key = LoadEngine.resultKey(model, width, height, options, asBitmap);
        if (!options.skipMemoryCache) {
            Object cached = engine.getFromMemory(key);
            if (cached != null) {
                deliver(cached, LoadEngine.MEMORY_CACHE);
                return;
            }
        }
        // The sequence number breaks ties between equal priorities, keeping submission order among
        // them.
        final long order = engine.nextSequence();
        engine.executor.execute(new PrioritizedTask(options.priority, order) {
            @Override
            public void run() {
                // A request cleared or cancelled while queued skips the load entirely.
                if (status != RUNNING) {
                    return;
                }
                try {
                    final LoadEngine.Result result = engine.load(model, width, height, options, asBitmap, key);
                    callbackExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the callback thread because clear or cancel may
                            // have run while the worker loaded; a stale result is then neither
                            // cached nor delivered.
                            if (status != RUNNING) {
                                return;
                            }
                            if (!options.skipMemoryCache) {
                                engine.putInMemory(key, cacheable(result.resource));
                            }
                            deliver(result.resource, result.dataSource);
                        }
                    });
                } catch (final Throwable e) {
                    // Any Throwable from the load, errors included, reaches onFailed on the
                    // callback executor, and only while the request is still running.
                    callbackExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (status == RUNNING) {
                                onFailed(e);
                            }
                        }
                    });
                }
            }
        });
    }

    /** The memory cache keeps bitmaps (drawables are recreated around them) and other drawables. */
    private static Object cacheable(Object resource) {
        // For example, a BitmapDrawable is stored as its Bitmap; on a later hit, deliver wraps it
        // in a new BitmapDrawable unless asBitmap is set.
        if (resource instanceof BitmapDrawable) {
            return ((BitmapDrawable) resource).getBitmap();
        }
        return resource;
    }

    private void deliver(Object resource, int dataSource) {
        Object shown = resource;
        // Drawable requests get a Bitmap wrapped in a drawable; bitmap requests receive it
        // unchanged.
        if (!asBitmap && resource instanceof Bitmap) {
            shown = new BitmapDrawable(context.getResources(), (Bitmap) resource);
        } else if (resource instanceof pl.droidsonroids.gif.c && dataSource == LoadEngine.MEMORY_CACHE) {
            shown = ((pl.droidsonroids.gif.c) resource).copy();
        }
        status = COMPLETE;
        ReaderFactory factory = transitionOptions != null ? transitionOptions.getTransitionFactory() : null;
        // The factory picks a transition from the data source; without transition options,
        // EmptyState.INSTANCE is passed.
        Reader transition = factory != null ? factory.select(dataSource, true) : EmptyState.INSTANCE;
        target.onResourceReady(shown, transition);
    }

    private void onFailed(Throwable e) {
        status = FAILED;
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Load failed for " + model, e);
        }
        // The listener is told separately only when it is a different object from the target, so
        // the target never gets this call twice.
        if (listener != null && listener != target) {
            listener.onLoadFailed(drawable(options.errorId));
        }
        // An error request takes over the same target, and this request's own error drawable is
        // then not shown on it.
        if (errorBuilder != null) {
            errorBuilder.startInto(target, callbackExecutor);
            return;
        }
        // Falls back to the placeholder when no error drawable resolves.
        Drawable error = drawable(options.errorId);
        target.onLoadFailed(error != null ? error : drawable(options.placeholderId));
    }

    @Override
    public void clear() {
        // A repeated clear does nothing, so the target receives onLoadCleared only once.
        if (status == CLEARED) {
            return;
        }
        status = CLEARED;
        target.removeCallback(this);
        // Detaches only itself; a target that already holds a newer request keeps it.
        if (target.getRequest() == this) {
            target.setRequest(null);
        }
        target.onLoadCleared(drawable(options.placeholderId));
    }

    /** Stops the load without touching the target (a newer request took it over). */
    void cancel() {
        // Unlike clear, this leaves the target's request and its drawable as they are.
        status = CLEARED;
        target.removeCallback(this);
    }

    @Override
    public boolean isRunning() {
        // Waiting for a size also counts as running.
        return status == RUNNING || status == WAITING_FOR_SIZE;
    }

    @Override
    public boolean isComplete() {
        return status == COMPLETE;
    }

    @Override
    public boolean isCleared() {
        return status == CLEARED;
    }

    /** Worker task ordered by priority, then by submission. */
    abstract static class PrioritizedTask implements Runnable, Comparable<PrioritizedTask> {
        final Priority priority;
        final long order;

        PrioritizedTask(Priority priority, long order) {
            // A null priority is treated as NORMAL.
            this.priority = priority != null ? priority : Priority.NORMAL;
            this.order = order;
        }

        @Override
        public int compareTo(PrioritizedTask o) {
            // Sorts ascending: first by the Priority constant's declaration order, then by the
            // lower sequence number.
            int c = priority.compareTo(o.priority);
            return c != 0 ? c : Long.compare(order, o.order);
        }
    }
}
